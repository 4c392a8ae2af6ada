/*
 * A node in a catalog tree, with a name, qualified path, type, property bag and child items.
 * Children can be set directly, or fetched on the first getChildren call from a connection
 * explorer using the qualified path. copyTo and hasContent use getChildrenInternal, so copying or
 * comparing never triggers a fetch. In XML, name and type are text elements, while path,
 * properties and children are nested objects built by the class factory.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IConnectionExplorer;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CatalogItem implements IClone, IXMLSerializable
{
    /**
     * Fields are package-visible. Name starts empty and every other field starts null.
     */
    String name = "";
    Strings qualifiedPath = null;
    CatalogType type = null;
    PropertyBag properties = null;
    CatalogItems children = null;
    /**
     * Not copied by copyTo and not written to XML, so a clone or a deserialized item has no
     * explorer and cannot fetch children.
     */
    IConnectionExplorer connectionExplorer = null;
    
    private static final String TYPE_NAME = "PriteRio.CatalogItem";
    private static final String NAME_TAG = "Name";
    private static final String QUALIFIED_PATH_TAG = "QualifiedPath";    
    private static final String TYPE_TAG = "Type";
    private static final String CHILDREN_TAG = "Children";
    private static final String PROPERTIES_TAG = "Properties";    
    private static final String CLASS_VERSION = "2";

    public CatalogItem( )
    {
    }
    
    public void setConnectionExplorer(IConnectionExplorer ce)
    {
        this.connectionExplorer = ce;
    }

    /**
     * Returns the stored children as they are, without fetching. This may be null.
     */
    public CatalogItems getChildrenInternal() {
        return children;
    }
    
    public CatalogItems getChildren() 
    {
        // children are fetched lazily from the connection explorer
        if( children == null && connectionExplorer != null ) {
            // A fetch runs only while children is null and an explorer is set. A null result is
            // replaced by an empty CatalogItems, so later calls return it instead of fetching
            // again.
            try {
                CatalogItems result = connectionExplorer.getCatalogItemChildren(qualifiedPath);
                if(result!=null)
                    children = result;
                else
                    children = new CatalogItems();            
            }
            catch(ReportSDKException e) {
                // The checked ReportSDKException is wrapped, because this getter declares no
                // checked exceptions.
                throw new ReportSDKRuntimeException(e);
            }            
        }
        return children; 
    }


    /**
     * Passing null makes the next getChildren call fetch again if an explorer is set.
     */
    public void setChildren(CatalogItems children) {
        this.children = children;
    }
    

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public Strings getQualifiedPath() {
        return qualifiedPath;
    }


    public void setQualifiedPath(Strings qualifiedPath) {
        this.qualifiedPath = qualifiedPath;
    }


    public PropertyBag getProperties() {
        return properties;
    }


    public void setProperties(PropertyBag properties) {
        this.properties = properties;
    }


    public CatalogType getType() {
        return type;
    }


    public void setType(CatalogType type) {
        this.type = type;
    }

    public Object clone(boolean lDeep)    
    {
        CatalogItem tmp = new CatalogItem();
        copyTo(tmp,lDeep);
        return tmp;
        
    }

   /**
    * Null throws NullPointerException and a foreign type throws ClassCastException. Children and
    * properties follow the same rule. A deep copy reuses the target's existing object when
    * CloneUtil.canCopyTo allows it, and otherwise installs a clone.
    */
   public void copyTo(Object obj,boolean lDeep)    
   {
           if(obj == null)
               throw new NullPointerException();
   
           if(!(obj instanceof CatalogItem))
               throw new ClassCastException();
   
           CatalogItem other = (CatalogItem)obj;
   
           if(lDeep && this.getChildrenInternal() != null)
           {
               if(CloneUtil.canCopyTo(this.getChildrenInternal(),other.getChildrenInternal()))
               {
                    this.getChildrenInternal().copyTo(other.getChildrenInternal(),lDeep);
               }
               else
               {
                    other.setChildren((CatalogItems)this.getChildrenInternal().clone( lDeep ));
               }
           }
           else
           {
               // Reached on a shallow copy or when this item has no children. The target then
               // shares this reference, or gets null.
               other.setChildren(this.getChildrenInternal());
           }
           
           if(lDeep && this.getProperties() != null)
           {
               if(CloneUtil.canCopyTo(this.getProperties(),other.getProperties()))
               {
                    this.getProperties().copyTo(other.getProperties(),lDeep);
               }
               else
               {
                    other.setProperties((PropertyBag)this.getProperties().clone( lDeep ));
               }
           }
           else
           {
               other.setProperties(this.getProperties());
           }
           
           // Name, qualified path and type are assigned by reference even in a deep copy.
           other.setName(name);
           other.setQualifiedPath(qualifiedPath);
           other.setType(type);
   }


    /**
     * Null or a foreign type gives false. Name uses CloneUtil.equalStrings, type is compared by
     * identity, and path, properties and children use CloneUtil.hasContent. Unfetched children are
     * compared as they are stored.
     */
    public boolean hasContent(Object obj)    
    {
        if(obj == null)
            return false;
        
        if(!(obj instanceof CatalogItem))
            return false;
    
        CatalogItem other = (CatalogItem)obj;
    
        if(!CloneUtil.equalStrings(this.getName(),other.getName()))
            return false;
        
        if(!CloneUtil.hasContent(this.getQualifiedPath(),other.getQualifiedPath()))
            return false;
        
        if(this.getType() != other.getType())
            return false;
    
        if(!CloneUtil.hasContent(this.getProperties(),other.getProperties()))
            return false;
    
        if(!CloneUtil.hasContent(this.getChildrenInternal(),other.getChildrenInternal()))
            return false;
    
       return true;
    
    }
    
    public Object createMember( String name, Attributes attributes,
        XMLSerializationContext xmlContext, Map context,
        boolean[] isInternalObject)
    {
        Object result = null;
        
        // An object is created for every nested element, then stored by tag. A result for an
        // unknown tag is returned but not kept. A mismatched type under a known tag throws
        // ClassCastException.
        result = ClassFactory.createObject( attributes, xmlContext, isInternalObject );
        if(name.equals(CHILDREN_TAG))
            children = (CatalogItems)result;
        else if(name.equals(PROPERTIES_TAG))
            properties = (PropertyBag)result;  
        else if(name.equals(QUALIFIED_PATH_TAG))
            qualifiedPath = (Strings)result;  
    
        return result;
    }

    public void endElement( String name, Map context)
    {
    }

    public void startElement(String name, Map context, Attributes attributes)
    {
    }

    public void readElement( String name, String text, Attributes attributes, Map context)
    {
        if(name.equals(NAME_TAG))
            this.name = text;
        else if(name.equals(TYPE_TAG))
            type = CatalogType.from_string(text);
    }

    public void save( XMLWriter writer, XMLSerializationContext xmlContext)
            throws IOException
    {

        // Writes a standalone root element whose header attributes come from the runtime class
        // name.
        writer.writeStartElement(TYPE_NAME,
                XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ));
        saveContents(writer,xmlContext);
        writer.writeEndElement(TYPE_NAME);
    
    }

    public void save( XMLWriter writer, String tag, XMLSerializationContext xmlContext)
            throws IOException
    {
        
        
        // Writes an element under the caller's tag and passes CLASS_VERSION to the writer along
        // with this object.
        writer.writeStartObjectElement(tag,CLASS_VERSION,this,xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    
    }


    public void saveContents( XMLWriter writer, XMLSerializationContext xmlContext)
            throws IOException
    {

        // Writes in the order name, type, path, properties, children. Children come from the
        // field, so saving never fetches from the explorer.
        writer.writeTextElement(NAME_TAG,name,null);
        writer.writeEnumElement(TYPE_TAG,type,null);
        writer.writeObjectElement(qualifiedPath,QUALIFIED_PATH_TAG,xmlContext);
        writer.writeObjectElement(properties,PROPERTIES_TAG,xmlContext);
        writer.writeObjectElement(children,CHILDREN_TAG,xmlContext);
        
    }
}
