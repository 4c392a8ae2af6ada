/*
 * Wraps one CVOM graphic instance and lets it be read and written as XML. A GraphicNodeTable turns
 * CVOM nodes into IGraphic wrappers and is rebuilt whenever the wrapped instance is replaced, so
 * wrappers never point at an old graphic. When saving, saveContents writes the serialized CVOM
 * bytes and then the engine locale as language, country and variant. When reading, createMember
 * keeps the Content bytes and readElement keeps the locale parts. The closing endElement call then
 * rebuilds the instance through the VisualizationEngine singleton and frees those buffers. turnTo
 * either goes through the chart object's controller or swaps the instance in place.
 */
package com.dranetor.sdk.occa.report.definition.visualization;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.GraphicNodeTable;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphic;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class GraphicInstance implements IXMLSerializable
{
    /**
     * Rebuilt by resetNodeTable after every change of cvomInstance; null on an empty instance
     * until the first reset.
     */
    private GraphicNodeTable nodeTable;
    private com.torvevia.visualization.GraphicInstance cvomInstance;
    /**
     * Set at most once, while still null, by setChartObject, and handed to each new node table.
     */
    private ChartObject chartObject;
    
    /* Names for XML fields */
    private ByteArray contentBytes; 
    private static final String CONTENT_TAG = "Content";
    /**
     * The locale parts only hold text read between readElement and endElement; endElement sets
     * them back to null after the rebuild.
     */
    private String localeLanguage;
    private String localeCountry;
    private String localeVariant;
    private static final String LOCALE_LANGUAGE_TAG = "LocaleLanguage";
    private static final String LOCALE_COUNTRY_TAG = "LocaleCountry";
    private static final String LOCALE_VARIANT_TAG = "LocaleVariant";
            
    /* Creates an empty instance, used by serialization and clone(). */
    public GraphicInstance() 
    {}

    /* Wraps the given CVOM graphic instance. */
    public GraphicInstance(com.torvevia.visualization.GraphicInstance cvomInstanceNative)
    {
        cvomInstance = cvomInstanceNative;
        // The node table must come after the assignment so getGraphic wraps the new graphic.
        resetNodeTable();        
    }
    
    public IGraphic getGraphic()
    {
    	// An empty instance, for example one built by deserialization before endElement runs, has
    	// no graphic and returns null here.
    	if(cvomInstance != null) {
    		return nodeTable.wrapNode(cvomInstance.getGraphic(),IGraphic.class);
    	}
    	else {
    		return null;
    	}
    }
    
	/**
	 * To convert this graphic instance to a given visualization type
	 */
	public void turnTo(String visualizationType)
	{		
	    // With an enabled controller the change goes through the chart object controller, and this
	    // object's cvomInstance is not touched here. The checked ReportSDKException is rethrown
	    // unchecked.
	    if(ControllableHelper.hasEnabledController(this.chartObject)){
	        try{
	            IEROMControllerInterface controllerInterface = (IEROMControllerInterface)((chartObject).getControllableMixin().getControllerInterface());
	            controllerInterface.getChartObjectController().changeVisualizationType(this.chartObject, visualizationType);
	        }
	        catch (ReportSDKException e){
	            throw new ReportSDKRuntimeException(e);
	        }
	    }
	    else{
			// The new instance comes from the current localized engine, so the locale stays the
			// same.
			com.torvevia.visualization.LocalizedEngine localizedEngine = cvomInstance.getLocalizedEngine();
			cvomInstance = localizedEngine.getGraphicInstance(visualizationType);
	
			// The same template import that LocalizedEngine.getGraphicInstance(String) does for a
			// new graphic id.
			this.cvomInstance.importNativeTemplate(null);
	
			// The new node table keeps wrappers made for the previous graphic from being reused.
			resetNodeTable();
	    }
	}
	
	public GraphicInstance clone()
	{
	    // Starts empty, so copyTo always creates a CVOM instance for the source's graphic id.
	    GraphicInstance rval = new GraphicInstance();
	    copyTo(rval);
	    return rval;
	}
	
	public void copyTo(GraphicInstance other)
	{
	    // A source with no CVOM instance empties the target and gives it a fresh node table.
	    if(this.cvomInstance == null) {
	        other.cvomInstance = null;
	        other.resetNodeTable();
	    }
	    else {
	        // The target keeps its own CVOM instance only when it has one with the same graphic
	        // description id. Otherwise it gets a new one from this instance's localized engine,
	        // which gives it the source's locale. The null check runs first, so other.getGraphic()
	        // is only called on a non-null instance.
	        if(other.cvomInstance == null ||
	                !CloneUtil.equalStrings(this.cvomInstance.getGraphic().getGraphicDescription().getId(),
	                        other.getGraphic().getGraphicDescription().getId())) 
	        {
	            other.cvomInstance = this.cvomInstance.getLocalizedEngine().getGraphicInstance(
	                            this.cvomInstance.getGraphic().getGraphicDescription().getId());
	            other.resetNodeTable();
	        }
	    
	        // and then the big monster where we actually copy all the data across and generate
	        // the structures in the other side which we may have just created
	        this.getGraphic().copyTo(other.getGraphic());
	        // The target's regions are prepared only after the graphic data has been copied into
	        // it.
	        other.nodeTable.prepareRegions();
	    }
	}
    
    private void resetNodeTable()
    {
        // The old table is detached from the chart object before it is dropped.
        if(nodeTable != null) {
            nodeTable.setChartObject(null);
        }
        nodeTable = new GraphicNodeTable();
        nodeTable.setChartObject(this.chartObject);
    }
    
	/**
	 * Two instances with no CVOM instance match. If only one has an instance they differ, and if
	 * both have one their graphics are compared.
	 */
	public boolean hasContent(Object o)
	{
		if(!(o instanceof GraphicInstance)) {
			return false;
		}
		
		GraphicInstance other = (GraphicInstance)o;
		
		if(cvomInstance != null &&
				other.cvomInstance != null) {
			if(!this.getGraphic().hasContent(other.getGraphic())) {
				return false;
			}
		}
		else if(this.cvomInstance != other.cvomInstance) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only the Content tag is handled here; its ByteArray is kept until endElement.
	 */
	public Object createMember(String tagName, Attributes attrs, XMLSerializationContext xmlContext,
			Map namespaceUriToPrefix, boolean[] p_handledFlag)
	{
	    Object newObj = null;
	    
	    if(tagName.equals(CONTENT_TAG)) {
	        newObj = ClassFactory.createObject(attrs, xmlContext, p_handledFlag);
	        if(newObj != null) {
	            this.contentBytes = (ByteArray)newObj;
	        }
	    }
	    
	    return newObj;	    
	}
	
	public void endElement(String tagName, Map namespaceUriToPrefix)
	{	
	    // An empty tag name marks the end of this object's own element. The rebuild happens only
	    // if Content was read; a missing locale part becomes "", so with only LocaleLanguage "en"
	    // read the locale is Locale("en", "", "").
	    if((tagName == null || tagName.length() == 0) &&
		        this.contentBytes != null) {		    
		    VisualizationEngine visEngine = VisualizationEngine.getInstance();
		    
		    Locale locale = new Locale(
		            localeLanguage == null ? "" : localeLanguage, 
		            localeCountry == null ? "" : localeCountry, 
		            localeVariant == null ? "" : localeVariant);
		    
		    // The temporary GraphicInstance built by the engine is thrown away and only its CVOM
		    // instance is kept.
		    GraphicInstance newInstance = visEngine.getLocalizedEngine(locale).getGraphicInstance(
		            new ByteArrayInputStream(contentBytes.getBytes()));
		    this.cvomInstance = newInstance.cvomInstance;
		    resetNodeTable();
		    
		    // free unneeded memory
		    this.contentBytes = null;
		    this.localeLanguage = null;
		    this.localeCountry = null;
		    this.localeVariant = null;
		}
	}
	
	public void readElement(String tagName, String elemValue, Attributes attrs, Map namespaceUriToPrefix)
	{   
	    // Tags other than the three locale tags are ignored.
	    if(tagName.equals(LOCALE_LANGUAGE_TAG)) {
	    	this.localeLanguage = elemValue;
	    }
	    else if (tagName.equals(LOCALE_COUNTRY_TAG)) {
	        this.localeCountry = elemValue;
	    }
	    else if (tagName.equals(LOCALE_VARIANT_TAG)) {
	        this.localeVariant = elemValue;
	    }
	}	
	
	public void save(XMLWriter writer, XMLSerializationContext context)
	throws IOException
	{
		// The element name comes from this class's name and is written with the standard header
		// attributes.
		final String headerName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(headerName, XMLSerializationHelper.getHeaderAttributes(headerName));
        saveContents(writer, context);
        writer.writeEndElement(headerName);
	}
	
	public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
	throws IOException
	{
	    // Writes the same contents as the other save method, but under the tag name the caller
	    // supplies.
	    writer.writeStartObjectElement(tagName, "2", this, context);
	    saveContents(writer, context);
	    writer.writeEndElement(tagName);
	}
	
	public void saveContents(XMLWriter writer, XMLSerializationContext context)
	throws IOException
	{
	    // Without a CVOM instance nothing is written, so reading the XML back leaves cvomInstance
	    // null.
	    if(this.cvomInstance != null) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();	        
	        this.cvomInstance.serialize(baos);
	        
	        ByteArray cvomBytes = new ByteArray(baos.toByteArray());
	        writer.writeObjectElement(cvomBytes, CONTENT_TAG, context);
	        
	        // The locale is written after Content; endElement needs both to rebuild the instance
	        // in that locale.
	        Locale mainLocale = this.cvomInstance.getLocalizedEngine().getLocale();
	        
	        writer.writeTextElement(LOCALE_LANGUAGE_TAG, mainLocale.getLanguage(), null);
	        writer.writeTextElement(LOCALE_COUNTRY_TAG, mainLocale.getCountry(), null);
	        writer.writeTextElement(LOCALE_VARIANT_TAG, mainLocale.getVariant(), null);
	    }
	}
	
	public void setChartObject(ChartObject chartObj)
	{
	    // The first non-null chart object wins and later calls are ignored; a call with null
	    // leaves the field open.
	    if(this.chartObject == null) {
	        this.chartObject = chartObj;
	        
	        if(this.nodeTable != null) {
	            this.nodeTable.setChartObject(this.chartObject);
	        }
	    }
	}
	
	/**
	 * Does nothing; Content is handled in createMember and the locale tags in readElement.
	 */
	public void startElement(String tagName, Map namespaceUriToPrefix, Attributes attrs)
	{     
	}

	/** Returns the wrapped CVOM graphic instance. */	
    public com.torvevia.visualization.GraphicInstance getInternalCVOMObject()
    {
        // Gives the raw instance; CVOMUtils.setPropertyValue uses it to check that a region and
        // property exist before setting a value.
        return cvomInstance;
    }   
}
