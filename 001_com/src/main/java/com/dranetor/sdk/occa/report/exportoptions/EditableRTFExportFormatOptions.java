package com.dranetor.sdk.occa.report.exportoptions;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * RTF options that add only the page-break flag to the page-based options inherited from the
 * superclass.
 */
public class EditableRTFExportFormatOptions
    extends PageBasedExportFormatOptions implements IEditableRTFExportFormatOptions
{
    /**
     * Copy constructor
     */
    public EditableRTFExportFormatOptions( 
        IEditableRTFExportFormatOptions  base )
    {
        // The base copies both the inherited page options and the page-break flag into this
        // instance.
        base.copyTo( this, true );
    }
    
    /**
     * constructor
     */
    public EditableRTFExportFormatOptions()
    {
    }
    
    /**
     * Indicates whether to insert page breaks.
     */
    public boolean getInsertPageBreaks()
    {
        return insertPageBreaks;
    }

    /**
     * Sets whether to insert page breaks.
     */
    public void setInsertPageBreaks(boolean value)
    {
        this.insertPageBreaks = value;
    }
    
    /**
     * Clone itself to a clone object
     * @param deep
     * @return clone object
     */
    public Object clone(boolean deep)
    {
        // Starts from the defaults, then copyTo fills in the inherited fields and this class's own
        // field.
        EditableRTFExportFormatOptions clone = new EditableRTFExportFormatOptions();
        copyTo(clone, deep);
        return clone;
    }
    /**
     * Copies these options to the given object
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        // Checked before super.copyTo, so a non-RTF target is rejected before any inherited field
        // is written.
        if (!(obj instanceof IEditableRTFExportFormatOptions))
        {
            throw new ClassCastException();
        }    
        
        // The superclass copies the page-based fields first; this class then adds only its own
        // flag.
        super.copyTo(obj, deep);
        
        IEditableRTFExportFormatOptions rtfEditableOpts = (IEditableRTFExportFormatOptions) obj;   
        
        rtfEditableOpts.setInsertPageBreaks(this.insertPageBreaks);
    }
    
    /**
     * Compares every option of this class with the given object
     * @param obj
     * @return false if any option differs or obj is not a matching options object.
     */                
    public boolean hasContent(Object obj)
    {
        if ( obj == null )
        {
            return false;
        }
        
        if ( (obj instanceof IEditableRTFExportFormatOptions) == false )
        {
            return false;
        }
        
        // Inherited options are compared first; a difference there makes the whole comparison
        // false.
        if ( super.hasContent(obj) == false )
        {
            return false;
        }
   
        IEditableRTFExportFormatOptions opts = (IEditableRTFExportFormatOptions) obj;
                
        if (  this.insertPageBreaks != opts.getInsertPageBreaks() )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Constructs a new member object for the given element.
     *  
     * @param name The element name.
     * @param attrs The element's attributes.
     * @param serializationContext XMLSerializationContext
     * @param namespaces the namespaces
     * @param push Flag that indicates whether the member object should be 
     *        pushed onto the stack of active member variables.
     *
     * @return always null; this class has no member objects.
     */      
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map namespaces, boolean[] push) 
    {
        // Always null: this class has no nested member objects.
        return null;
    }
    
    /**
     * Reports the beginning of an element
     * @param name element name
     * @param namespaces namespaces 
     * @param attrs the element's attributes
     */
    public void startElement(String name, Map namespaces, Attributes attrs)
    {
        
    }
    
    /**
     * Reports the end of an element
     * @param name
     * @param namespaces
     */
    public void endElement(String name, Map namespaces)
    {
        
    }
    
    /**
     * Reads a value from a XML Element
     * @param name String The element name.
     * @param value String value of the element.
     * @param attrs Attributes The element's attributes.
     * @param namespaces the namespaces
     */
    public void readElement(String name,
                            String value,
                            Attributes attrs,
                            Map namespaces)
    {
        // Every element goes to the superclass first so inherited fields are read; only
        // InsertPageBreaks is handled here.
        super.readElement(name, value, attrs, namespaces);
        
        if (name.equals(INSERTPAGEBREAKS))
        {
            this.insertPageBreaks = XMLConverter.getBooleanValue(value);
        }
        
    }
    
    
    /**
     * Helper method for saving this class' contents
     * @param xmlWriter Save to this xmlWriter.
     * @param serializationContext Save to this SerializationContext
     * @throws IOException
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext) throws IOException {

        // Inherited elements are written before this class's own element, so InsertPageBreaks
        // always comes last.
        super.saveContents(xmlWriter, serializationContext);
        
        xmlWriter.writeBooleanElement( INSERTPAGEBREAKS, this.insertPageBreaks, null );
    
    }
    
    /**
     * For XML Serialization. Writes data out to a XMLWriter
     * @param xmlWriter Save to this xmlWriter.
     * @param serializationContext Save to this SerializationContext
     * @throws IOException
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext serializationContext)
        throws IOException 
    {
        // The element name follows the runtime class, so subclasses are saved under their own
        // names.
        String name  = XMLConverter.getXMLFromClassName( this.getClass().getName() );
        Properties attributes = XMLSerializationHelper.getHeaderAttributes(name);
        xmlWriter.writeStartElement(name, attributes);
        saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(name);
    }
    

    /**
     * Saves this object as a named element
     * @param xmlWriter Save to this xmlWriter.
     * @param name element name
     * @param serializationContext Save to this SerializationContext
     * @throws IOException
     */
    public void save(XMLWriter xmlWriter, String name, XMLSerializationContext serializationContext) throws IOException
    {
        // Uses the same "2" as the other option classes.
        xmlWriter.writeStartObjectElement(name, "2", this, serializationContext);
        saveContents(xmlWriter,serializationContext);
        xmlWriter.writeEndElement(name);
    }


    /**
     * Indicates whether to insert page breaks.
     */
    private boolean insertPageBreaks = false;
    
    static final private String INSERTPAGEBREAKS = "InsertPageBreaks";

}
