package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Provides access to the properties of a DBField.
 *
 * @see Field
 * @see FormulaField 
 * @see SummaryField 
 */
public class DBField extends Field implements IDBField
{     
    /**
     * Joins the table alias to the field name in getLongName, so alias "Orders" and name "ID" give
     * "Orders.ID".
     */
    final private static char separator = '.';
    
    /**
     * Null and empty both mean no alias; getLongName omits the prefix and separator in either
     * case.
     */
    private String tableAlias = null;

    /*
        public methods
    */
    
    /** 
     * Copy constructor.
     *
     * @param source The source object from which to copy. Must not be 
     *     null.
     */
    public DBField(IDBField source)
    {
        // The source writes a deep copy into this new object, so a null source throws
        // NullPointerException before any state is set.
        source.copyTo(this, true);
    }

    public DBField()
    {
        super();
    }


    /*
        IClone
    */

    /* (non-Javadoc)
     * @see IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        DBField dbf = new DBField();
        copyTo(dbf, deep);
        return dbf;
    }

    public void copyTo(Object dest, boolean deep)
    {
        // A null dest gets a fresh local DBField, which is filled and then discarded, so the
        // caller receives nothing from this call.
        if (dest == null)
        {
            dest = new DBField();
        }
        // Checked before super.copyTo so that a dest of the wrong type is rejected before any base
        // fields are written into it.
        if (!(dest instanceof IDBField))
        {
            throw new ClassCastException();
        }

        super.copyTo(dest, deep);

        IDBField dbf = (IDBField)dest;

        // Goes through setTableAlias rather than the field, so the copy passes through the
        // target's change mechanism.
        dbf.setTableAlias(this.tableAlias);

    }

    /*
        IField
    */
    
    /**
     ** Get a value indicating whether this field is a recurring field. 
     ** 
     ** @return boolean Always returns true to indicate that DB fields
     **         are repeated for every record read from the data source.
     **  
     **/
    public boolean getIsRecurring()
    {
        return true;
    }

    /**
     ** Get the field kind.
     ** 
     ** @return FieldKind Always returns FieldKind.DBField.
     **  
     **/
    public FieldKind getKind()
    {
        return FieldKind.DBField;
    }
    
    public String getLongName( Locale locale )
    {
        // An empty alias is treated like null, so the result never begins with a bare separator.
        boolean includePrefix = ( ( this.tableAlias != null ) && 
                                  ( this.tableAlias.length() > 0 ) );
        String name = this.getName();
        // The extra 1 reserves room for the separator; alias "T1" and name "Amount" give 3 + 6 = 9
        // characters, "T1.Amount".
        int prefixLength = includePrefix? this.tableAlias.length() + 1 : 0;
        int nameLength = ( name != null ) ? name.length() : 0;
        int finalStringLength = prefixLength + nameLength;
        StringBuilder builder = new StringBuilder( finalStringLength );
        if ( includePrefix )
        {
            builder.append( this.tableAlias );
            builder.append( DBField.separator );
        }
        // With no name the result is the alias plus separator, or an empty string when there is no
        // alias either.
        if ( name != null )
        {
            builder.append( name );
        }
        return builder.toString();
    }

    /**
     ** Get the alias of the table, if any, from which this field was read. 
     ** 
     ** @return The table alias of this field.
     **  
     **/
    public String getTableAlias()
    {
        return this.tableAlias;
    }
    
    /*
        IXMLSerializable
    */

    /**
     * Returns true if this object is equivalent to the second object
     * (all content within the objects is the same).
     * 
     * @param other The other object.
     * @return True is the objects are equivalent.
     */
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (!(other instanceof IDBField))
        {
            return false;
        }

        IDBField otherDBField = (IDBField)other;  

        if (!super.hasContent(otherDBField))
        {
            return false;
        }

        // Aliases are compared ignoring case, so "orders" and "ORDERS" count as the same content.
        if (!CloneUtil.equalStringsIgnoreCase(this.tableAlias,
                otherDBField.getTableAlias()))
        {
            return false;
        }

        return true;
    }


    public void readElement(
        final String tagName, 
        final String value,
        final Attributes attributes, 
        final Map callBackTable)
    {
        // always call inherited method first
        super.readElement(tagName, value, attributes, callBackTable);

        // process this field
        if (tagName.equals("TableAlias"))
        {
            // The element text is stored directly, bypassing setTableAlias and its change
            // tracking.
            this.tableAlias = value;
        }
    }

    public void save(
        final XMLWriter writer, 
        final XMLSerializationContext context) 
        throws IOException
    {
        // write start element
        String typeName = this.getClass().getName();
        String tagName = XMLConverter.getXMLFromClassName( typeName );
        Properties attributes = XMLSerializationHelper.getHeaderAttributes(
            tagName);
        // The start tag is fixed as "PriteRio.DBField", so the computed tagName only feeds
        // the header attributes and subclasses are still written under this tag.
        writer.writeStartElement(
            "PriteRio.DBField", 
            attributes);

        // write contents
        this.saveContents(writer, context);

        // write end element
        writer.writeEndElement("PriteRio.DBField");
    }

    public void save(
        final XMLWriter writer, 
        final String tagName, 
        final XMLSerializationContext context)
        throws IOException
    {
        // The "2" passed here differs from the "1" that DataConditionFormula passes to the same
        // writer call.
        writer.writeStartObjectElement(
            tagName, 
            "2", 
            this, 
            context);
        this.saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    public void saveContents(
        final XMLWriter writer, 
        final XMLSerializationContext context) 
        throws IOException
    {
        super.saveContents(writer, context);
        // Written after the inherited contents, matching readElement, which lets the base class
        // handle a tag first.
        writer.writeTextElement("TableAlias",
                this.tableAlias,
                null);
    }
    
    public void enumerateMembers( IMemberVisitor visitor )
    {
    }


    /*
        IDBField
    */
    
    /**
     ** Set the table alias for this field.
     ** 
     ** @param tableAlias The alias of the table from which the data is read.
     **  
     **/
    public void setTableAlias(final String tableAlias)
    {
        
        // The assignment runs inside an IChange so the mixin can wrap it; the field is updated
        // only if the mixin runs the change.
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                DBField.this.tableAlias = tableAlias;
            }
        });

    }

    
    /*
        EROM controller interface
    */

    public void doControllerModification(Object newValue)
        throws ReportSDKException
    {
        // Only checked with assertions enabled; this class always reports itself as directly
        // controllable.
        assert this.isDirectlyControllable();

        IDBField dbFieldNewValues = (IDBField) newValue;

        // raise error if user attempts to change any values other than the
        //   field heading
        IEROMControllerInterface eromCI =
            (IEROMControllerInterface)this.controllableMixin.getControllerInterface();
        
        // Heading text can be changed
        if (!CloneUtil.equalStrings(dbFieldNewValues.getHeadingText(),
                this.getHeadingText()))
        {
            // The heading change is sent to the database controller before the full comparison
            // below, so it is applied even when that comparison then throws.
            eromCI.getDatabaseController().
                modifyFieldHeading(this, dbFieldNewValues.getHeadingText());
        }

        // only the heading can be modified; any change to other values
        //   is an error

        if (!this.hasContent(newValue))
        {
            // Any difference other than the heading ends here, including a newValue that is not an
            // IDBField, because hasContent returns false for it.
            String message = SDKResourceManager.getString(
                "Error_OnlyDBFieldHeadingCanBeModified",
                 this.controllableMixin.getControllerInterface().getLocale());
            throw new ReportSDKRuntimeException(message);
        }
        
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }
}
