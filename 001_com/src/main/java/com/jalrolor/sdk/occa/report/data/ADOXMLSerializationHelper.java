/*
 * Reads and writes an ADO-style XML rowset made of a "Schema" element and a "data" element. When
 * the parser reaches either element, createMember builds the matching object and keeps it in
 * schema or rows. Every other element is passed on to both objects, so each picks out its own
 * children. Column questions go to the schema and row questions go to rows, and parse turns cell
 * text into Java values using the column type name and the time zone given to the constructor. The
 * schema has to be read before the column accessors are used, and reset clears both parts so the
 * helper can be reused.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.TimeZone;

import org.xml.sax.Attributes;

final class ADOXMLSerializationHelper extends ADOXMLSerializableBase
{
    /**
     * Set only by createMember and cleared by reset. Until the "Schema" element has been read, the
     * column accessors and getSchemaDef throw NullPointerException.
     */
    private ADOXMLSchema schema   = null;
    private ADOXMLData   rows     = null;

    // attribute name for the schema element
    private static final String       idAttributeName   = "ID";
    // attribute value for the schema element
    private static final String       rowsetSchemaName  = "RowsetSchema";

    // time zone used when parsing dateTime values
    private TimeZone        timeZone    = null;

    /**
     * A null localeName leaves timeZone null, and that null is what parse hands to
     * XMLConverter.getDate. TimeZone.getTimeZone falls back to GMT for an ID it does not
     * recognise.
     */
    public ADOXMLSerializationHelper(String localeName)
    {
        if(localeName != null) {
            timeZone = TimeZone.getTimeZone(localeName);            
        }
    }
    
    /**
     * Delegates to the schema, so the valid column indexes are whatever the schema defines.
     */
    public String columnName(int column) 
    {        
        if(this.schema == null) {
            throw new NullPointerException();  
        }      
        return this.schema.columnName(column);  
    }
    
    public String columnType(int column) 
    {        
        if(this.schema == null) {
            throw new NullPointerException();  
        }      
        return this.schema.columnType(column);  
    }
    
    /**
     * Builds the node class mapped from an element name and links it back to helper so it can
     * reach column and type data while it parses. If no class is mapped, the class cannot be
     * loaded, or it cannot be instantiated, the result is null.
     */
    public static Object createADOXMLObject(String name, IADOXMLSerializable helper)
    {
        Object retObj = null;
        
        Object pNode = null;
        String className;
        className = XMLConverter.getClassNameFromXML(name);
        if(className != null) {
	        try {
				pNode = Class.forName(className).newInstance();
				// The instanceof test is false for null, so only a node that was actually created
				// and implements IADOXMLSerializable gets the helper.
				if(pNode != null && pNode instanceof IADOXMLSerializable) {
				    ((IADOXMLSerializable)pNode).setHelper(helper);
	        	}
	        } catch (MissingResourceException e) {
	            System.out.println(e);
			} catch (InstantiationException dummy) {
			} catch (IllegalAccessException dummy) {
			} catch (ClassNotFoundException e) {
	            // class not found
	            System.out.println(e);
			}
        }
		retObj = pNode;
		return retObj;
    }
    
   
    /**
     * Only "Schema" and "data" create anything; any other name returns null. The created object
     * replaces any schema or rows read before, so a second "Schema" element overrides the first.
     */
    public Object createMember(String name, Attributes attrs, XMLSerializationContext factory, Map hash, boolean[] pbUseFallBack)
    {
        Object retObj = null;
        if(isKnownElement(name) == true) {
            retObj = createADOXMLObject(name, this);
            if(retObj != null) {
                // Add the new object
                if(name.equals("Schema") == true) {
                    schema = (ADOXMLSchema)retObj;
                }else if(name.equals("data") == true) {
                    rows = (ADOXMLData)retObj;
                }
            }
        }

        return retObj;
    
   }
  
    
    public void readElement(String name, String data, Attributes attrs, Map hash)
    {
    
    }
    
    
    /**
     * A known element is created here with null attributes and factory, which createMember does
     * not use. Any other element goes to both schema and rows, and whichever of them exists at
     * that point receives it.
     */
    public void startElement(String name, Map hash, Attributes attrs)
    {
        if(isKnownElement(name) == true) {
                createMember(name, null, null, hash, null);
        } else {
            if(schema != null) {
                schema.startElement(name, hash, attrs);
            }
            if(rows != null) {
                rows.startElement(name, hash, attrs);
            }
        }
    }
    
    
    /**
     * End tags for "Schema" and "data" themselves are not forwarded; only their inner elements
     * reach schema and rows.
     */
    public void endElement(String name, Map hash)
    {
        if((isKnownElement(name) == false) 
        && (name != null)
        && (name.length() > 0)
        )
        {
            if(schema != null) {
                schema.endElement(name, hash);
            }

            if(rows != null) {
                rows.endElement(name, hash);
            }
        }
    }

    
    /**
     * Fields are appended as plain numbers without zero padding. Calendar.MONTH counts from 0,
     * which is why 1 is added: a fourth-month value prints its month as "4", and a minute of 5
     * prints as "5", not "05".
     */
    public static String formatDateTime(Date value)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        // Setting the zone after the time makes Calendar recompute the fields, so every printed
        // field is in the default zone of the JVM.
        cal.setTimeZone(TimeZone.getDefault());
        
        StringBuilder s = new StringBuilder();
        
        s.append(cal.get(Calendar.YEAR));
        s.append('-');
        s.append(cal.get(Calendar.MONTH) + 1);
        s.append('-');
        s.append(cal.get(Calendar.DAY_OF_MONTH));
        s.append('T');

        s.append(cal.get(Calendar.HOUR_OF_DAY));
        s.append(':');
        s.append(cal.get(Calendar.MINUTE));
        s.append(':');
        s.append(cal.get(Calendar.SECOND));
        s.append('.');
        s.append(cal.get(Calendar.MILLISECOND));
        return s.toString();
    }

    public int getColumnCount()
    {
        if(this.schema == null) {
            throw new NullPointerException();  
        }      
        return this.schema.getColumnCount();  
    }

    /**
     * Requires that "data" has been read. An entry that is not an ADOXMLRow causes a
     * ClassCastException rather than a wrong cast later on.
     */
    public ADOXMLRow getRow(int index)
    {
        Object row = this.rows.get(index);
        if(row instanceof ADOXMLRow == false) {
            throw new ClassCastException();
        }
        return (ADOXMLRow)row;
    }

    /**
     * Returns 0 when no "data" element has been seen, so this is safe to call before or after
     * reset.
     */
    public int getRowCount()
    {
        if(this.rows == null)
        {
            return 0;
        } else {
            return this.rows.size();
        }    
    }

    public ADOXMLElementType getSchemaDef(
    )
    {
        if(this.schema == null) {
            throw new NullPointerException();  
        }
        return this.schema.getElementType();
    }
    
    /**
     * Builds a new Properties object on every call, holding the single ID=RowsetSchema pair for
     * the schema element, so a caller can change it without affecting other calls.
     */
    public static Properties getSchemaXMLAttributes(
    )
    {
        Properties properties = new Properties();
        properties.setProperty(idAttributeName, rowsetSchemaName);
        return properties;
    }

   
    /**
     * Decides which element names become members here; every other name is forwarded to schema and
     * rows. A null name throws NullPointerException.
     */
    static boolean isKnownElement(String name)
    {
        if(name.equals("Schema") == true) {
            return true;
        }
        if(name.equals("data") == true) {
            return true;
        }
        return false;
    }

    /**
     * Maps a type name to the class used to hold its values; an unrecognised name yields null. For
     * example, "ui4" maps to Long because its range can exceed int, and "r8", "i8" and "ui8" share
     * the general Number class.
     */
    public static Class nameToObjectType(
        String pItemTypeName
    )
    {
        Class retType = null;        
        if(pItemTypeName == null) {
            throw new NullPointerException();  
        }
       
        if((pItemTypeName.equals("int"))
        || (pItemTypeName.equals("i1"))
        || (pItemTypeName.equals("ui1"))
        || (pItemTypeName.equals("i2"))
        || (pItemTypeName.equals("ui2"))
        || (pItemTypeName.equals("i4"))
            )
        {
            retType = Integer.class;
        } else if(pItemTypeName.equals("ui4")) {
            retType = Long.class;
        } else if((pItemTypeName.equals("float"))
                || (pItemTypeName.equals("r4"))            
        ) {
            retType = Double.class;
        } else if ((pItemTypeName.equals("number"))
                || (pItemTypeName.equals("r8"))
                || (pItemTypeName.equals("i8"))
                || (pItemTypeName.equals("ui8"))
        ) {
            retType = Number.class;
        } else if(pItemTypeName.equals("boolean")) {
            retType = Boolean.class;
        } else if(pItemTypeName.equals("dateTime")) {
            retType = Calendar.class;
        } else if(pItemTypeName.equals("string")) {
            retType = String.class;
        } else if(pItemTypeName.equals("bin.hex")) {
            retType = ByteArray.class;
        } else {
        	retType = null;
        }
        return retType;
    }
    
   
    /**
     * Converts cell text by type name; a type name it does not recognise returns null. The Byte,
     * Short and Long branches throw NumberFormatException on bad text. For example, parse("i4",
     * "42") goes through XMLConverter.getInteger, and parse("bin.hex", s) fills a new ByteArray
     * from the text.
     */
    public Object parse(String pItemTypeName, String s)
    {
        Object retObj = null;
        
        if(pItemTypeName == null) {
                throw new NullPointerException();  
        } else if(pItemTypeName.equals("i1")) {
            retObj = new Byte(Byte.parseByte(s));
        } else if(pItemTypeName.equals("boolean")) {
            retObj = XMLConverter.getBoolean(s);
        } else if(pItemTypeName.equals("dateTime")) {
            // dateTime text is read in the zone chosen by the constructor.
            retObj = XMLConverter.getDate(s, timeZone);
        } else if(pItemTypeName.equals("string")) {
            retObj = s;
        }else if((pItemTypeName.equals("ui1"))
        || (pItemTypeName.equals("i2"))
           ) {
            retObj = new Short(Short.parseShort(s));
        } else if((pItemTypeName.equals("i4"))
        || (pItemTypeName.equals("ui2"))
        || (pItemTypeName.equals("int"))
           ){
            retObj = XMLConverter.getInteger(s);
        } else if((pItemTypeName.equals("ui4"))
        || (pItemTypeName.equals("i8"))
            ) {
            retObj = new Long(Long.parseLong(s));
        } else if((pItemTypeName.equals("number"))
        || (pItemTypeName.equals("float"))
        || (pItemTypeName.equals("r4"))
        || (pItemTypeName.equals("r8"))
        || (pItemTypeName.equals("ui8"))
        ) {
            retObj = XMLConverter.getDouble(s);
        } else if(pItemTypeName.equals("bin.hex")) {
            retObj = new ByteArray();
            ((ByteArray)retObj).fromString(s);
        }
        return retObj;
    }    
    
    /**
     * Drops both parts, so the column accessors throw again and getRowCount returns 0 until new
     * XML is read.
     */
    public void reset()
    {
        schema = null;
        rows = null;
    }
    
   
    /**
     * Wraps schema then rows in an "xml" root element; a part that was never read is simply left
     * out.
     */
    public void save(XMLWriter writer, XMLSerializationContext factory)throws IOException
    {
        writer.writeStartElement("xml", XMLSerializationHelper.getHeaderAttributes(""));
        saveContents(writer, factory);
        writer.writeEndElement("xml");
    }
  
    public void save(XMLWriter writer, String tag, XMLSerializationContext factory)throws IOException
    {
        // Only the untagged save is supported; this form always throws InternalError.
        throw new InternalError();
    }
    
    /**
     * Schema is written before rows, the same order in which the reader expects them.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext factory)throws IOException
    {
        if(schema != null) {
            schema.save(writer, factory);
        }
        if(rows != null) {
            rows.save(writer, factory);
        }
        
    }
    


}
