package com.dranetor.sdk.occa.report.exportoptions;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Export options for data-only spreadsheet output; every field has a default, so a fresh instance
 * is usable as it stands.
 */
public class DataOnlyExcelExportFormatOptions implements IDataOnlyExcelExportFormatOptions, IXMLSerializable {

    /**
     * constructor initializes with default values
     */
    public DataOnlyExcelExportFormatOptions() {
        
    }
    
    /**
     * Copy constructor
     */
    public DataOnlyExcelExportFormatOptions( IDataOnlyExcelExportFormatOptions base)
    {
        // The base writes its values into this instance, so a null base throws
        // NullPointerException.
        base.copyTo( this, true );
    }   
    
    /**
     * Gets the BaseAreaGroupNumber property, the number of the group used with the base area.
     * @return int
     */
    public int getBaseAreaGroupNumber()
    {
        return baseAreaGroupNumber;
    }
    
    /**
     * The width of every column when a constant column width is used.
     * @return Twips count
     */
    public int getConstantColWidth()
    {
        return constantColWidth;
    }
    
    /**
     * BaseAreaType defines the base area of the export.
     * @return AreaSectionKind
     */
    public AreaSectionKind getBaseAreaType()
    {
        return baseAreaType;
    }
    
    /**
     * Gets ExportObjectFormatting property
     * @return whether object-level formatting is exported
     */
    public boolean getExportObjectFormatting()
    {
        return exportObjectFormatting;
    }
    

    /**
     * Gets UseConstantColWidth property.
     * @return whether to use constant column width
     */ 	 
    public boolean getUseConstantColWidth()
    {
        return useConstantColWidth;
    }
    
    /** 
     * Gets the ExportPageHeaderAndFooter property.
     * @return whether to export page header and footer.
     */ 	 
    public boolean getExportPageHeaderAndFooter()
    {
        return exportPageHeaderAndFooter;
    }
    
    /** 
     * Gets the ExportImages property
     * @return whether to export images.
     */ 	 
    public boolean getExportImages()
    {
        return exportImages;
    }
    
    /** 
     * Gets the MaintainRelativeObjectPosition property.
     * @return  whether to maintain relative position of object.
     */ 	 
    public boolean getMaintainRelativeObjectPosition()
    {
        return maintainRelativeObjectPosition;
    }
    
    /**
     * Gets UseWorksheetFunctionsForSummaries property.
     * @return whether worksheet functions are used for summaries
     */ 	 
    public boolean getUseWorksheetFunctionsForSummaries()
    {
        return useWorksheetFunctionsForSummaries;
    }
    
    /**
     * Gets the MaintainColumnAlignment property.
     * @return whether to maintain column alignment.
     */ 	 
    public boolean getMaintainColumnAlignment()
    {
        return maintainColumnAlignment;
    }
    
    /**
     * Gets the SimplifyPageHeaders property.
     * @return whether to simplify page headers
     */ 	 
    public boolean getSimplifyPageHeaders()
    {
        return simplifyPageHeaders;
    }
    
    /**
     * Gets the ShowGroupOutlines property.
     * @return whether to show group outlines
     */ 	 
    public boolean getShowGroupOutlines()
    {
        return showGroupOutlines;
    }
    
    /**
     * The width of every column when a constant column width is used.
     * @param width, in unit of twips
     */
    public void setConstantColWidth(int width)
    {
        this.constantColWidth = width;
    }
    
    /**
     * BaseAreaType defines the base area of the export.
     * @param type new kind of AreaSection
     */
    public void setBaseAreaType(AreaSectionKind type)
    {
        this.baseAreaType = type;
    }
    
    /**
     * Sets the BaseAreaGroupNumber property, the number of the group used with the base area.
     * @param number The group number
     */
    public void setBaseAreaGroupNumber(int number)
    {
        this.baseAreaGroupNumber = number;
    }
    
    
    /**
     * Sets ExportObjectFormatting property, whether object-level formatting is exported.
     * @param value
     */
    public void setExportObjectFormatting(boolean value)
    {
        this.exportObjectFormatting = value;
    }   
    
    /** 
     * Sets UseConstantColWidth property.  Indicates whether to use a constant
     * column width.
     * @param value boolean
     */ 	 
    public void setUseConstantColWidth(boolean value)
    {
        this.useConstantColWidth = value;
    }
    
    /** 
     * Sets the ExportPageHeaderAndFooter property.
     * @param value boolean
     */ 	 
    public void setExportPageHeaderAndFooter(boolean value)
    {
        this.exportPageHeaderAndFooter = value;
    }
    
    /** 
     * Sets the ExportImages property.
     * @param value
     */ 	 
    public void setExportImages(boolean value)
    {
        this.exportImages = value;
    }
    
    /** 
     * Sets the MaintainRelativeObjectPosition property.
     * @param value boolean
     */ 	 
    public void setMaintainRelativeObjectPosition(boolean value)
    {
        this.maintainRelativeObjectPosition = value;
    }
    
    /**
     * Sets UseWorksheetFunctionsForSummaries property.
     * @param value whether to use worksheet functions for summaries       
     */ 
    public void setUseWorksheetFunctionsForSummaries(boolean value)
    {
        this.useWorksheetFunctionsForSummaries = value;
    }
    
    /**
     * Sets the MaintainColumnAlignment property.
     * @param value
     */ 	 
    public void setMaintainColumnAlignment(boolean value)
    {
        this.maintainColumnAlignment = value;
    }
    
    /**
     * Sets the SimplifyPageHeaders property.
     * @param value
     */ 	 
    public void setSimplifyPageHeaders(boolean value)
    {
        this.simplifyPageHeaders = value;
    }
    
    /**
     * Sets the ShowGroupOutlines property.
     * @param value
     */ 	 
    public void setShowGroupOutlines(boolean value)
    {
        this.showGroupOutlines = value;
    }
    
    
    /**
     * Throws NullPointerException for null and ClassCastException for a non-matching type; deep is
     * ignored because all fields are primitives or enum values.
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        if (!(obj instanceof IDataOnlyExcelExportFormatOptions))
        {
            throw new ClassCastException();
        }    
        
        IDataOnlyExcelExportFormatOptions rtfEditableOpts = (IDataOnlyExcelExportFormatOptions) obj;   
        

        // Every field must be listed here, in hasContent, in readElement and in saveContents; a
        // field missing from any of these is silently lost when copying, comparing or
        // round-tripping.
        rtfEditableOpts.setBaseAreaGroupNumber(this.baseAreaGroupNumber);        
        rtfEditableOpts.setBaseAreaType(this.baseAreaType);
        rtfEditableOpts.setConstantColWidth(this.constantColWidth);
        rtfEditableOpts.setExportObjectFormatting(this.exportObjectFormatting);
        rtfEditableOpts.setUseConstantColWidth(this.useConstantColWidth);
        rtfEditableOpts.setExportPageHeaderAndFooter(this.exportPageHeaderAndFooter);
        rtfEditableOpts.setExportImages(this.exportImages);
        rtfEditableOpts.setMaintainRelativeObjectPosition(this.maintainRelativeObjectPosition);
        rtfEditableOpts.setUseWorksheetFunctionsForSummaries(this.useWorksheetFunctionsForSummaries);
        rtfEditableOpts.setMaintainColumnAlignment(this.maintainColumnAlignment);
        rtfEditableOpts.setSimplifyPageHeaders(this.simplifyPageHeaders);
        rtfEditableOpts.setShowGroupOutlines(this.showGroupOutlines);
        
        
    }
    
    /**
     * Creates a copy of these options
     */
    public Object clone(boolean deep)
    {
        // Starts from the defaults, then copyTo overwrites every field.
        DataOnlyExcelExportFormatOptions  clone = new DataOnlyExcelExportFormatOptions();
        copyTo( clone, deep );
        return clone;
    }
   
    /**
     * Compares every option of this class with the given object
     * @param obj
     * @return false if any option differs or obj is not a matching options object.
     */                
    public boolean hasContent(Object obj)
    {
        // Null or a non-matching type returns false instead of throwing.
        if ( obj == null )
        {
            return false;
        }
        
        if ( (obj instanceof IDataOnlyExcelExportFormatOptions) == false )
        {
            return false;
        }
   
        IDataOnlyExcelExportFormatOptions opts = (IDataOnlyExcelExportFormatOptions) obj;
        
        if (  this.exportObjectFormatting != opts.getExportObjectFormatting() )
        {
            return false;
        }
        else if (  this.baseAreaGroupNumber != opts.getBaseAreaGroupNumber() )
        {
            return false;
        }
        else if (  this.baseAreaType != opts.getBaseAreaType() )
        {
            return false;
        }
        else if (  this.constantColWidth != opts.getConstantColWidth() )
        {
            return false;
        }
        else if (  this.useConstantColWidth != opts.getUseConstantColWidth() )
        {
            return false;
        }
        else if (  this.exportPageHeaderAndFooter != opts.getExportPageHeaderAndFooter() )
        {
            return false;
        }
        else if (  this.exportImages != opts.getExportImages() )
        {
            return false;
        }
        else if (  this.maintainRelativeObjectPosition != opts.getMaintainRelativeObjectPosition() )
        {
            return false;
        }
        else if (  this.useWorksheetFunctionsForSummaries != opts.getUseWorksheetFunctionsForSummaries() )
        {
            return false;
        }
        else if (  this.maintainColumnAlignment != opts.getMaintainColumnAlignment() )
        {
            return false;
        }
        else if (  this.simplifyPageHeaders != opts.getSimplifyPageHeaders() )
        {
            return false;
        }
        else if (  this.showGroupOutlines != opts.getShowGroupOutlines() )
        {
            return false;
        }
        
                    
        return true;
    }
    
    public void checkValidity(Locale locale)
    {
    }
    
    public Object createMember(String name,
                               Attributes attrs,
                               XMLSerializationContext serializationContext,
                               Map namespaces, 
                               boolean[] push) 
    {
        return null;
    }
    
    public void endElement(String name, Map namespaces)
    {
    }
    
    /**
     * Names that match no constant are ignored, so the field keeps its current value.
     */
    public void readElement(String name,
                            String value, 
                            Attributes attrs, 
                            Map namespaces)
    {
        if (name.equals(BASEAREAGROUPNUMBER))
        {
            // Group numbers and widths are parsed as integers from the element text.
            this.baseAreaGroupNumber = XMLConverter.getInt(value);
        } 
        else if (name.equals(BASEAREATYPE))
        {
            this.baseAreaType = AreaSectionKind.from_string(value);
        } 
        else if (name.equals(CONSTANTCOLUMNWIDTH))
        {
            this.constantColWidth = XMLConverter.getInt(value);
        }         
        else if (name.equals(EXPORTOBJECTFORMATTING))
        {
            this.exportObjectFormatting = XMLConverter.getBooleanValue(value);
        } 
        else if (name.equals(USECONSTANTCOLUMNWIDTH))
        {
            this.useConstantColWidth = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(EXPORTPAGEHEADERANDFOOTER))
        {
            this.exportPageHeaderAndFooter = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(EXPORTIMAGES))
        {
            this.exportImages = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(MAINTAINRELATIVEOBJECTPOSITION))
        {
            this.maintainRelativeObjectPosition = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(USEWORKSHEETFUNCTIONSFORSUMMARIES))
        {
            this.useWorksheetFunctionsForSummaries = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(MAINTAINCOLUMNALIGNMENT))
        {
            this.maintainColumnAlignment = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(SIMPLIFYPAGEHEADERS))
        {
            this.simplifyPageHeaders = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals(SHOWGROUPOUTLINES))
        {
            this.showGroupOutlines = XMLConverter.getBooleanValue(value);
        }
        
    }
    
    public void startElement(String name, Map namespaces, Attributes attrs)
    {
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
            // The element name is taken from the runtime class, so a subclass is written under its
            // own name.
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
     * @param serializationContext XMLSerializationContext
     * @throws IOException
     */
    public void save(XMLWriter xmlWriter, String name, XMLSerializationContext serializationContext) throws IOException
    {
            // Writes the same "2" as the CSV options class; keep it consistent with whatever reads
            // these elements.
            xmlWriter.writeStartObjectElement(name, "2", this, serializationContext);
            saveContents(xmlWriter,serializationContext);
            xmlWriter.writeEndElement(name);
    }

    
    /**
     * Helper method to save the contents of the class
     * @param xmlWriter XMLWriter
     * @param serializationContext XMLSerializationContext
     * @throws IOException
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext serializationContext) throws IOException {

        // The write order sets the saved layout; reading matches by name.
        xmlWriter.writeIntElement(BASEAREAGROUPNUMBER, baseAreaGroupNumber,null);

        xmlWriter.writeEnumElement(BASEAREATYPE,baseAreaType,null);
        
        xmlWriter.writeIntElement(CONSTANTCOLUMNWIDTH, this.constantColWidth,null);

        xmlWriter.writeBooleanElement(EXPORTOBJECTFORMATTING, this.exportObjectFormatting,null);
        
        xmlWriter.writeBooleanElement(USECONSTANTCOLUMNWIDTH, this.useConstantColWidth,null);
        
        xmlWriter.writeBooleanElement(EXPORTPAGEHEADERANDFOOTER, this.exportPageHeaderAndFooter,null);

        xmlWriter.writeBooleanElement(EXPORTIMAGES, this.exportImages, null);
        
        xmlWriter.writeBooleanElement(MAINTAINRELATIVEOBJECTPOSITION, this.maintainRelativeObjectPosition, null);
        
        xmlWriter.writeBooleanElement(USEWORKSHEETFUNCTIONSFORSUMMARIES, this.useWorksheetFunctionsForSummaries, null);
        
        xmlWriter.writeBooleanElement(MAINTAINCOLUMNALIGNMENT, this.maintainColumnAlignment, null);
        
        xmlWriter.writeBooleanElement(SIMPLIFYPAGEHEADERS, this.simplifyPageHeaders, null);
        
        xmlWriter.writeBooleanElement(SHOWGROUPOUTLINES, this.showGroupOutlines, null);

    }
    

    
    private int baseAreaGroupNumber = 1;
    /**
     * Default base area is the whole report, with group number 1.
     */
    private AreaSectionKind baseAreaType = AreaSectionKind.wholeReport;
    /**
     * Width is in twips: 720 twips at 1440 per inch gives half an inch.
     */
    private int constantColWidth = 720; // 1/2 inch
    private boolean exportObjectFormatting = false;
    private boolean useConstantColWidth = false;
    private boolean exportPageHeaderAndFooter = true;
    private boolean exportImages = false;
    private boolean maintainRelativeObjectPosition = false;
    private boolean useWorksheetFunctionsForSummaries = false;
    private boolean maintainColumnAlignment = false;
    private boolean simplifyPageHeaders = true;
    private boolean showGroupOutlines = false;
    

    static final private String BASEAREAGROUPNUMBER = "BaseAreaGroupNumber";
    static final private String BASEAREATYPE = "BaseAreaType";
    static final private String CONSTANTCOLUMNWIDTH = "ConstantColWidth";
    static final private String EXPORTOBJECTFORMATTING = "ExportObjectFormatting";
    static final private String USECONSTANTCOLUMNWIDTH = "UseConstantColWidth";
    static final private String EXPORTPAGEHEADERANDFOOTER = "ExportPageHeaderAndFooter";
    static final private String EXPORTIMAGES = "ExportImages";
    static final private String MAINTAINRELATIVEOBJECTPOSITION = "MaintainRelativeObjectPosition";
    static final private String USEWORKSHEETFUNCTIONSFORSUMMARIES = "UseWorksheetFunctionsForSummaries";
    static final private String MAINTAINCOLUMNALIGNMENT = "MaintainColumnAlignment";
    static final private String SIMPLIFYPAGEHEADERS = "SimplifyPageHeaders";
    static final private String SHOWGROUPOUTLINES = "ShowGroupOutlines";

}
