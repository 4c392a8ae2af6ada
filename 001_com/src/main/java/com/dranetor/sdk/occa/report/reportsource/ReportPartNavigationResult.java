package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * 
 * <p>The ReportPartNavigationResult class contains the information returned when a report part request context
 * is processed by the report source: the page number, the section number and the drill down context.</p>
 *
 */
public class ReportPartNavigationResult implements IReportPartNavigationResult, IClone, IXMLSerializable
{
	// CONSTANTS
	//
	private static final String CLASS_NAME			 	= "PriteRio.ReportPartNavigationResult";
	/**
	 * Element names written by saveContents and matched by readElement and createMember; renaming
	 * one breaks reading of XML written before the change.
	 */
	private static final String PAGE_NUMBER_TAG			= "PageNumber";
	private static final String SECTION_NUMBER_TAG		= "SectionNumber";	
	private static final String DRILL_DOWN_CONTEXT_TAG 	= "DrillDownContext";	
	
	// FIELDS
	//
	private int 			 	pageNumber 		= 1;
	/**
	 * Page and section both default to 1, so a freshly built result that nothing has set reads as
	 * the first page and first section.
	 */
	private int 			 	sectionNumber 	= 1;
	private ITotallerNodeID 	drillDownContext= null;
		
		
	// CONSTRUCTORS
	//	
	public ReportPartNavigationResult()
	{
	}

	/**
	 * Creates a copy of the given navigation result.
	 * @param navResult the navigation result to copy
	 */
	public ReportPartNavigationResult( IReportPartNavigationResult navResult )
	{
		// The copy is deep: drill down context is cloned rather than shared, because cloneAll is
		// passed as true. A null navResult throws NullPointerException here.
		navResult.copyTo( this, true );
	}
	     
	// METHODS
	//

	/*
	 * Returns a clone of this object.
	 * See com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	public Object clone( boolean cloneAll )
	{
		ReportPartNavigationResult partNavResult = new ReportPartNavigationResult();
		
		// copyTo sets every field on the new object, so the clone does not depend on the
		// constructor defaults.
		copyTo( partNavResult, cloneAll );
		
		return partNavResult;
	}

	/*
	 * Copies the contents of this object into the specified object.
	 * See com.dranetor.sdk.occa.report.lib.IClone#copyTo(java.lang.Object, boolean)
	 */
	public void copyTo( Object obj, boolean cloneAll )
	{
		if ( obj == null )
		{
			throw new NullPointerException();
		}
		
		// Any IReportPartNavigationResult is accepted as target, not only this class, so only the
		// interface setters are used below.
		if ( ! ( obj instanceof IReportPartNavigationResult ) )
		{
			throw new ClassCastException();
		}
		
		IReportPartNavigationResult partNavResult = (IReportPartNavigationResult)obj;
		
		partNavResult.setPageNumber( pageNumber );		
		partNavResult.setSectionNumber( sectionNumber );	
		
		// With cloneAll false, or with no context, the target shares the same drill down context
		// reference (possibly null). The cast to IClone assumes every ITotallerNodeID held here
		// implements IClone.
		if ( drillDownContext != null && cloneAll ) 
		{
			partNavResult.setDrillDownContext( (ITotallerNodeID)((IClone) drillDownContext ).clone( cloneAll ) );
		}
		else
		{
			partNavResult.setDrillDownContext( drillDownContext );
		}
	}

	/**
	 * Returns the drill down context describing the part being returned.
	 * @return the drill down context for this result
	 */
	public ITotallerNodeID getDrillDownContext()
	{
		return drillDownContext;
	}

	/**
	 * Get the Page Number of this result.
	 * @return the page number for this result
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}

	/**
	 * Get the Section Number of this result.
	 * @return the section number for this result
	 */
	public int getSectionNumber()
	{
		return sectionNumber;
	}

	/*
	 * Returns true if the given object has the same content as this object.
	 * See com.dranetor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
	 */
	public boolean hasContent( Object obj )
	{
		if ( obj == null )
		{
			return false;
		}
		
		if ( ! ( obj instanceof IReportPartNavigationResult ) )
		{
			return false;
		}
		
		IReportPartNavigationResult partNavResult = (IReportPartNavigationResult)obj;
		
		// Page and section are compared as plain ints; the drill down context is compared last
		// through CloneUtil so that two null contexts can match.
		if ( pageNumber != partNavResult.getPageNumber() )
		{
			return false;
		}
		
		if ( sectionNumber != partNavResult.getSectionNumber() )
		{
			return false;
		}
		
		// Use CloneUtil to compare the drill down contexts
		//
		if ( ! CloneUtil.hasContent( drillDownContext, partNavResult.getDrillDownContext() ) )
		{
			return false;
		}
		
		return true;
	}

	/*
	 * Sets the drill down context describing the part being returned.
	 * See com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult#setDrillDownContext(com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID)
	 */
	public void setDrillDownContext( ITotallerNodeID id )
	{
		drillDownContext = id;
	}
	
	/*
	 * Sets the page number of this result.
	 * See com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult#setPageNumber(int)
	 */
	public void setPageNumber(int page)
	{
		pageNumber = page;
	}
	
	/*
	 * Sets the section number of this result.
	 * See com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult#setSectionNumber(int)
	 */
	public void setSectionNumber(int section)
	{
		sectionNumber = section;
	}
	     

	//========================================================================================
	// SERIALIZATION
	//========================================================================================    
	     
	/*
	 * Called by createObject to create the objects encapsulated in this object.
	 * See com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
	 */
	public Object createMember( String tag, Attributes attributes, XMLSerializationContext context, Map map, boolean[] readflag)
	{
		// The member object is created for any tag, but only the DrillDownContext tag is kept;
		// other tags are returned to the reader and not stored here.
		Object object = ClassFactory.createObject( attributes, context, readflag);
		
		if ( tag.equals( DRILL_DOWN_CONTEXT_TAG ) )
		{
			// The cast assumes the created object for this tag is an ITotallerNodeID; anything
			// else throws ClassCastException while reading.
			drillDownContext = (ITotallerNodeID) object;
		}
		
		return object;
	}

	/*
	 * Called by startElement after the object is created with data from the element.
	 * See com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
	 */
	public void readElement(String tag, String value, Attributes attributes, Map map)
	{   
		if ( tag.equals( PAGE_NUMBER_TAG ) )
		{
			// Unknown tags are ignored, so fields missing from the XML keep their current values,
			// for example the default of 1.
			pageNumber = XMLConverter.getInt( value );
		}
		else if ( tag.equals( SECTION_NUMBER_TAG ) )
		{
			sectionNumber = XMLConverter.getInt( value );
		}
	}
	
	/*
	 * Serializes this object. 
	 * See com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save( XMLWriter xmlwriter, XMLSerializationContext context ) throws java.io.IOException
	{
		xmlwriter.writeStartElement( 	CLASS_NAME, 
										XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
		
		saveContents( xmlwriter, context );
		
		xmlwriter.writeEndElement( CLASS_NAME );
	}

	/*
	 * Serializes this object. 
	 * See com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save( XMLWriter xmlwriter, String s, XMLSerializationContext context ) throws java.io.IOException
	{
		// Shared wrapper used when this object is nested under another element named s; only the
		// outer tag differs from the standalone save.
		xmlwriter.writeStartObjectElement( s, "2", this, context );
		
		saveContents( xmlwriter, context );
		
		xmlwriter.writeEndElement( s );
	} 

	/*
	 * Saves the contents of this object.
	 * See com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void saveContents( XMLWriter xmlwriter, XMLSerializationContext context ) throws java.io.IOException
	{
		xmlwriter.writeIntElement( PAGE_NUMBER_TAG, pageNumber, null );
		
		xmlwriter.writeIntElement( SECTION_NUMBER_TAG, sectionNumber, null );
		
		// Element order here is page, section, then drill down context; readElement matches by tag
		// name, so order matters only to readers that expect it.
		xmlwriter.writeObjectElement( (IXMLSerializable) drillDownContext, DRILL_DOWN_CONTEXT_TAG, context );
	}
	    
	/*
	 * Called by startElement to indicate the object and its data are being created.
	 * See com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
	 */
	public void startElement(String s, Map map, Attributes attributes)
	{
	}

	/*
	 * Called at the end of endElement after the object and its data are created.
	 * See com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
	 */
	public void endElement(String s, Map map)
	{
	}

}
