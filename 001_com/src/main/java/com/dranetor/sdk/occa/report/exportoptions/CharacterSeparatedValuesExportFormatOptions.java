package com.dranetor.sdk.occa.report.exportoptions;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.xml.sax.Attributes;

/**
 * Export options for character-separated output; every field has a default, so a fresh instance is
 * usable without any setter being called.
 */
public class CharacterSeparatedValuesExportFormatOptions
    implements ICharacterSeparatedValuesExportFormatOptions, IXMLSerializable
{
    /**
     * constructor
     */
    public CharacterSeparatedValuesExportFormatOptions() 
    {

    }
    
    /**
     * Copy constructor
     */
    public CharacterSeparatedValuesExportFormatOptions( 
        ICharacterSeparatedValuesExportFormatOptions  base )
    {
        // The base writes its values into this new instance, so a null base throws
        // NullPointerException here.
        base.copyTo( this, true );
    }

    /** 
     * Sets the delimiter string. 
     * 
     * @param value String
     */
    public void setDelimiter(String value)
    {
        this.delimiter = value;
    }

    /** 
     * Gets the delimiter string. 
     * 
     * @return String
     */ 	 
    public String getDelimiter()
    {
        return this.delimiter;
    }

    /** 
     * Sets the separator string to place between columns. 
     * 
     * @param value String 
     */
    public void setSeparator(String value)
    {
        this.separator = value;
    }

    /** 
     * Gets the separator string. 
     * 
     * @return String
     */ 	 
    public String getSeparator()
    {
        return this.separator;
    }
    
    /** 
     * Set the PreserveNumberFormatting property
     * 
     * @param value boolean
     */
    public void setPreserveNumberFormatting(boolean value)
    {
        this.preserveNumberFormatting = value;
    }

    /**
    * Get the PreserveNumberFormatting property
    * 
    * @return boolean whether or not to preserve the format of a number.
    */ 	 
    public boolean getPreserveNumberFormatting()
    {
        return this.preserveNumberFormatting;
    }

    
    /** 
     * Sets the PreserveDateFormatting property
     * 
     * @param value boolean 
     */ 	 
    public void setPreserveDateFormatting(boolean value)
    {
        this.preserveDateFormatting = value;
    }

    /** 
     * Gets the PreserveDateFormatting property
     * 
     * @return boolean whether or not to preserve the format of a date/time 
     */
    public boolean getPreserveDateFormatting()
    {
        return this.preserveDateFormatting;
    }

    
    /** 
     * Gets the ExportMode property
     * 
     * @return ExportMode the mode used for exporting
     */
    public ExportMode getExportMode()
    {
        return this.exportMode;
    }

    /** 
     * Sets the ExportMode property.
     * @param mode ExportMode
     */
    public void setExportMode(ExportMode mode)
    {
        exportMode = mode;
    }    

    /** 
     * Get the ReportSectionsOption 
     * 
     * @return ExportSectionsOption by which to export report sections
     *  
     */
    public ExportSectionsOption getReportSectionsOption()
    {
        return this.reportSectionsOption;
    }

    /** 
     * Set the ReportSectionsOption 
     * 
     * @param value ExportSectionsOption by which to export report sections
     *  
     */
    public void setReportSectionsOption(ExportSectionsOption value)
    {
        this.reportSectionsOption = value;
    }
    
    /** 
     * Get the GroupSectionsOption 
     * 
     * @return ExportSectionsOption by which to export group sections
     *  
     */
    public ExportSectionsOption getGroupSectionsOption()
    {
        return this.groupSectionsOption;
    }

    /** 
     * Set the GroupSectionsOption 
     * 
     * @param value ExportSectionsOption by which to export group sections
     *  
     */
    public void setGroupSectionsOption(ExportSectionsOption value)
    {
        this.groupSectionsOption = value;
    }


    public void checkValidity(Locale locale) {
        
    }


    /**
     * For XML Serialization. Writes data out to a XMLWriter
     * @param xmlWriter XMLWriter The Xml writer we are using
     * @param serializationContext 
     * @throws IOException Thrown if there is an error in I/O 
     */
    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext serializationContext)
    throws IOException 
    {
        // The element name comes from the runtime class, so a subclass saved through this method
        // is written under its own name.
        String name  = XMLConverter.getXMLFromClassName( this.getClass().getName() );
        Properties attributes = XMLSerializationHelper.getHeaderAttributes(name);
        xmlWriter.writeStartElement(name, attributes);
        saveContents(xmlWriter, serializationContext);
        xmlWriter.writeEndElement(name);
    }
    
    
    /**
     * Saves this object as a named element
     * @param xmlWriter XMLWriter
     * @param name element name
     * @param serializationContext 
     * @throws IOException
     */
    public void save(XMLWriter xmlWriter, String name, XMLSerializationContext serializationContext) throws IOException
    {
        // The "2" passed here is written with the object element; readers of saved documents may
        // depend on it, so keep it unchanged unless they change too.
        xmlWriter.writeStartObjectElement(name, "2", this, serializationContext);
        saveContents(xmlWriter,serializationContext);
        xmlWriter.writeEndElement(name);
    }


    
    
    /**
     * Helper method for saving this class' contents
     * @param xmlWriter XMLWriter
     * @param serializationContext XMLSerializationContext
     * @throws IOException
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext) throws IOException {

        // Element order here defines the saved layout; readElement matches by name, so reading
        // does not rely on the order, but other readers of the saved XML might.
        xmlWriter.writeTextElement(DELIMITER, delimiter, null);
        
        xmlWriter.writeTextElement(SEPARATOR, separator, null);

        xmlWriter.writeBooleanElement(PRESERVE_NUMBER_FORMATTING, preserveNumberFormatting, null);
                
        xmlWriter.writeBooleanElement(PRESERVE_DATE_FORMATTING, preserveDateFormatting, null);
    
        xmlWriter.writeEnumElement(EXPORT_MODE,exportMode, null);
        
        xmlWriter.writeEnumElement(REPORT_SECTIONS_OPTION,reportSectionsOption, null);
        
        xmlWriter.writeEnumElement(GROUP_SECTIONS_OPTION,groupSectionsOption, null);

    }
    

    
    /**
     * Throws NullPointerException for null and ClassCastException for any object that is not a CSV
     * options instance; the deep flag is ignored because every field is a String, boolean or enum
     * value.
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        if (!(obj instanceof ICharacterSeparatedValuesExportFormatOptions))
        {
            throw new ClassCastException();
        }    
        
        // The target only needs to implement the interface, so any implementation can receive the
        // values through its setters.
        ICharacterSeparatedValuesExportFormatOptions rtfEditableOpts = (ICharacterSeparatedValuesExportFormatOptions) obj;   
        

        rtfEditableOpts.setDelimiter(delimiter);        
        rtfEditableOpts.setSeparator(separator);
        rtfEditableOpts.setPreserveNumberFormatting(preserveNumberFormatting);
        rtfEditableOpts.setPreserveDateFormatting(preserveDateFormatting);
        rtfEditableOpts.setExportMode(exportMode);
        rtfEditableOpts.setReportSectionsOption(reportSectionsOption);
        rtfEditableOpts.setGroupSectionsOption(groupSectionsOption);
    }
    
    /**
     * Creates a copy of these options
     */
    public Object clone(boolean deep)
    {
        // A fresh instance starts with the defaults, and copyTo then overwrites every field.
        CharacterSeparatedValuesExportFormatOptions clone = 
                new CharacterSeparatedValuesExportFormatOptions();
        copyTo(clone, deep);
        return clone;
    }
    
    static final private String DELIMITER = "Delimiter";
    static final private String SEPARATOR = "Separator";
    static final private String PRESERVE_NUMBER_FORMATTING = "PreserveNumberFormatting";
    static final private String PRESERVE_DATE_FORMATTING = "PreserveDateFormatting";
    static final private String EXPORT_MODE = "ExportMode";
    static final private String REPORT_SECTIONS_OPTION = "ReportSectionsOption";
    static final private String GROUP_SECTIONS_OPTION = "GroupSectionsOption";


    public void startElement(String name, Map namespaceUris, Attributes attrs) 
    {

    }
    
    public void readElement(
        String name, 
        String value, 
        Attributes attrs, 
        Map namespaces)
    {
        // Unknown element names fall through without any effect, so extra elements in saved XML
        // are ignored and their fields keep the current values.
        if (name.equals(DELIMITER))
        {
            this.delimiter = value;
        }
        else if (name.equals(SEPARATOR))
        {
            this.separator = value;
        }
        else if (name.equals(PRESERVE_NUMBER_FORMATTING))
        {
            this.preserveNumberFormatting = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(PRESERVE_DATE_FORMATTING))
        {
            this.preserveDateFormatting = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(EXPORT_MODE))
        {
            // The enum is rebuilt from its saved string form, which must match what
            // writeEnumElement produced.
            this.exportMode = ExportMode.from_string(value);
        }
        else if (name.equals(REPORT_SECTIONS_OPTION))
        {
            this.reportSectionsOption = ExportSectionsOption.from_string(value);
        }
        else if (name.equals(GROUP_SECTIONS_OPTION))
        {
            this.groupSectionsOption = ExportSectionsOption.from_string(value);
        }

    }

    public Object createMember(
        String name, 
        Attributes attrs, 
        XMLSerializationContext serializationContext, 
        Map namespaces, 
        boolean[] push)
    {
        // Always null, because this class has no nested member objects; all content arrives
        // through readElement.
        return null;
    }
    
    public void endElement(String name, Map namespaces) 
    {
        
    }

    /**
     * Compares every option of this class with the given object
     * @param obj
     * @return false if any option differs or obj is not a matching options object.
     */                
    public boolean hasContent(Object obj)
    {
        // Null or a non-CSV object never matches, so this returns false rather than throwing.
        if ( obj == null )
        {
            return false;
        }
        
        if ( (obj instanceof ICharacterSeparatedValuesExportFormatOptions) == false )
        {
            return false;
        }
   
        ICharacterSeparatedValuesExportFormatOptions opts = (ICharacterSeparatedValuesExportFormatOptions) obj;
        
        // A null delimiter or separator equals only a null one.
        if (  !Objects.equals(this.delimiter, opts.getDelimiter()) )
        {
            return false;
        }
        else if (  !Objects.equals(this.separator, opts.getSeparator()) )
        {
            return false;
        }
        else if (  this.preserveDateFormatting != opts.getPreserveDateFormatting() )
        {
            return false;
        }
        else if (  this.preserveNumberFormatting != opts.getPreserveNumberFormatting() )
        {
            return false;
        }
        else if (  this.exportMode.value() != opts.getExportMode().value() )
        {
            return false;
        }
        else if (  this.reportSectionsOption.value() != opts.getReportSectionsOption().value() )
        {
            return false;
        }
        else if (  this.groupSectionsOption.value() != opts.getGroupSectionsOption().value() )
        {
            return false;
        }
            
        return true;
    }
       
    
    /**
     * Defaults: a double quote around fields, a comma between columns, and number and date
     * formatting preserved.
     */
    private String delimiter = "\"";
    private String separator = ",";
    private boolean preserveNumberFormatting = true;
    private boolean preserveDateFormatting = true;
    private ICharacterSeparatedValuesExportFormatOptions.ExportMode exportMode = ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode;
    private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption reportSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;
    private ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption groupSectionsOption = ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.export;

}
