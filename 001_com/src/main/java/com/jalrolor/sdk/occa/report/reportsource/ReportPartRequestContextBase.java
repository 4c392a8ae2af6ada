/*
 * Abstract layer that adds a set of report part IDs to the request state kept by
 * RequestContextBase, and carries it through copying, comparison and XML. Each method first
 * delegates to RequestContextBase and then handles the IDs. copyTo clones them when deep is set,
 * hasContent compares them through CloneUtil.hasContent, createMember captures the object built
 * for the ReportPartIDs element, and saveContents writes it after the inherited contents.
 * Subclasses such as ReportPartRequestContext reach these methods through super and add their own
 * element wrapping.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.definition.ReportPartIDs;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class ReportPartRequestContextBase
		extends RequestContextBase implements IReportPartRequestContextBase, IClone, IXMLSerializable {

	/**
	 * Null until it is set, copied or read from a ReportPartIDs element.
	 */
	private ReportPartIDs reportPartIDs = null;
	
	private static final String REPORT_PART_IDS_ELEMENT = "ReportPartIDs";

	public ReportPartRequestContextBase() {
	}

	public ReportPartRequestContextBase( RequestContextBase requestContextBase ) {
		super( requestContextBase );
	}
	
	/**
	 * The copy gets its own deep clone of the IDs rather than the original's reference. A null
	 * argument or null IDs leaves the field null.
	 */
	public ReportPartRequestContextBase( ReportPartRequestContextBase requestContextBase ) {
		super( requestContextBase );
		
		if( requestContextBase != null && requestContextBase.getReportPartIDs() != null )
			this.reportPartIDs = (ReportPartIDs)requestContextBase.getReportPartIDs().clone( true );
	}

	public Object clone( boolean deep ) {
		
		return null;
	}
	
	public void copyTo( Object targetObject, boolean deep ) {

		if( targetObject == null )
			throw new NullPointerException();
			
		super.copyTo( targetObject, deep );
		
		if( !(targetObject instanceof IReportPartRequestContextBase) )
			throw new ClassCastException();
			
		IReportPartRequestContextBase targetReportPartRequestContextBase = (IReportPartRequestContextBase)targetObject;
		// With deep set and IDs present, the target gets a clone. Otherwise it receives the same
		// reference, which may be null.
		if( reportPartIDs != null && deep )
			targetReportPartRequestContextBase.setReportPartIDs( (ReportPartIDs)reportPartIDs.clone( deep ) );
		else
			targetReportPartRequestContextBase.setReportPartIDs( reportPartIDs );
			
	}

	public ReportPartIDs getReportPartIDs() {
		return reportPartIDs;
	}

	/**
	 * Returns false for null or for an object that is not an IReportPartRequestContextBase. It
	 * then requires both the inherited content and the IDs, compared through CloneUtil.hasContent,
	 * to match.
	 */
	public boolean hasContent( Object hasContentObject ) {

		boolean returnValue = false;
	
		if( hasContentObject == null )
			return false;	
		
		if( !(hasContentObject instanceof IReportPartRequestContextBase) )
			return false;
			
		IReportPartRequestContextBase testingReportPartRequestContextBase = (IReportPartRequestContextBase)hasContentObject;
	
		returnValue = super.hasContent( testingReportPartRequestContextBase );
		if( !returnValue )
			return false;
	
		returnValue = CloneUtil.hasContent( reportPartIDs, testingReportPartRequestContextBase.getReportPartIDs() );
		if( !returnValue )
			return false;
	
		return true;
	
	}

	public void setReportPartIDs( ReportPartIDs reportPartIDs ) {
		this.reportPartIDs = reportPartIDs;
	}

	 //methods from IXMLSerializable

     public Object createMember( String elementQName, Attributes attribs, XMLSerializationContext context,
         Map elementPath, boolean[] createForTopLevelMember ) {
          
         // The base builds the nested object for every element. It is stored only for the
         // ReportPartIDs element, which needs a ReportPartIDs instance for the cast.
         Object nestedObject = super.createMember( elementQName, attribs, context, 
         	elementPath, createForTopLevelMember );

      	if( elementQName.equals(REPORT_PART_IDS_ELEMENT) )
    		reportPartIDs = (ReportPartIDs)nestedObject;

		return nestedObject;
     }

     /**
      * Adds no text elements of its own, because the IDs arrive only through createMember.
      */
     public void readElement( String elementQName, String elemValue, Attributes attribs, Map elementPath ) {
          
         super.readElement( elementQName, elemValue, attribs, elementPath );

     }


	public void save( XMLWriter writer, XMLSerializationContext context) throws IOException {

	}


    /**
     * Writes only the contents, with no enclosing element for qualifiedName.
     * ReportPartRequestContext overrides this to add the wrapper.
     */
    public void save( XMLWriter writer, String qualifiedName, XMLSerializationContext context ) throws IOException {
    	saveContents( writer, context );
    }
     
     public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException {
     	super.saveContents( writer, context );
     	
     	// Written after the inherited contents, under the same ReportPartIDs name that
     	// createMember matches when reading.
     	writer.writeObjectElement( reportPartIDs, REPORT_PART_IDS_ELEMENT, context );
	}
	
}
