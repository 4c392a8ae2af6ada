/*
 * Holds the paging and search settings of a report-part request: page number, page size, search
 * direction and bookmark. The report part IDs and request fields it inherits come from its base
 * classes. Copying runs through copyTo, which first lets the base chain copy its fields and then
 * sets the four values through the target's setters; clone builds an empty instance and calls
 * copyTo. When XML is read, createMember and readElement first pass each element up the base chain
 * and then pick out this class's own elements, and endElement may then overwrite the four values
 * from a nested Options context.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportPartRequestContext extends ReportPartRequestContextBase
		implements IReportPartRequestContext, IClone, IXMLSerializable {

	/**
	 * Defaults for the no-argument constructor and for any constructor that does not copy these
	 * fields: no bookmark, forward search, page 1 with a page size of 1.
	 */
	private String bookmark = null;
	private boolean isSearchForward = true;
	private int pageNumber = 1;
	private int pageSize = 1;

	/**
	 * Nested "Options" context; its values are copied into this context
	 * when an element with an empty name ends.
	 */
	private IReportPartRequestContext options = null;
	
	/**
	 * Used only by the top-level save, which writes its own start and end tags around the
	 * contents.
	 */
	private static final String REPORT_PART_REQUEST_CONTEXT_ELEMENT =
		"PriteRio.ReportPartRequestContext";	

	private static final String BOOKMARK_ELEMENT = "Bookmark";
	private static final String IS_SEARCH_FORWARD_ELEMENT = "IsSearchForward";
	private static final String PAGE_NUMBER_ELEMENT = "PageNumber";
	private static final String PAGE_SIZE_ELEMENT = "PageSize";
	private static final String OPTIONS_ELEMENT = "Options";

	/**
	 * Delegates all copying to the original's copyTo with deep set to true. The argument must also
	 * implement IClone, or the cast throws ClassCastException; a null argument throws
	 * NullPointerException when copyTo is called on it.
	 */
	public ReportPartRequestContext( IReportPartRequestContext original ) {
		((IClone)original).copyTo( this, true );
	}

	public ReportPartRequestContext() {
	}

	/**
	 * The base constructor copies the inherited state. The four paging values are copied only when
	 * original is non-null; otherwise they keep their defaults.
	 */
	public ReportPartRequestContext( ReportPartRequestContext original ) {
		super( original );
		
		if( original != null ) {
			this.bookmark = original.getBookmark();
			this.isSearchForward = original.getIsSearchForward();
			this.pageNumber = original.getPageNumber();
			this.pageSize = original.getPageSize();
		}		
	}

 	/**
 	 * Only the base state is taken from the argument, so the paging values stay at their defaults
 	 * of page 1, size 1, forward search and no bookmark.
 	 */
 	public ReportPartRequestContext( ReportPartRequestContextBase requestContextBase ) {
		super( requestContextBase );
	}
	
	/**
	 * As with the base-only constructor, the paging values keep their defaults here.
	 */
	public ReportPartRequestContext( RequestContext original ) {
		super( original );
	}

	public Object clone( boolean deep ) {

		ReportPartRequestContext reportPartRequestContext = new ReportPartRequestContext();
		this.copyTo( reportPartRequestContext, deep );
		return reportPartRequestContext;
	}
	
	/**
	 * The null check runs before the base call, so a null target fails here. Because the four
	 * values are primitives and a String, they are set the same way whatever deep is.
	 */
	public void copyTo( Object targetObject, boolean deep ) {

		if( targetObject == null )
			throw new NullPointerException();
			
		super.copyTo( targetObject, deep );
		
		if( !(targetObject instanceof IReportPartRequestContext) )
			throw new ClassCastException();
			
		IReportPartRequestContext targetReportPartRequestContext = (IReportPartRequestContext)targetObject;
		
		targetReportPartRequestContext.setIsSearchForward( isSearchForward );
		targetReportPartRequestContext.setPageNumber( pageNumber );
		targetReportPartRequestContext.setPageSize( pageSize );
		targetReportPartRequestContext.setBookmark( bookmark );
	}

	public String getBookmark() {
		return bookmark;	
	}

	public boolean getIsSearchForward() {
		return isSearchForward;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Returns true only when the object is an IReportPartRequestContext whose base content matches
	 * and whose direction, page number and page size are equal, and whose bookmark passes
	 * CloneUtil.equalStringsIgnoreCase. The first failed check returns false. Example: the same
	 * base and bookmark but page 2 against page 1 fails at the page-number check.
	 */
	public boolean hasContent( Object hasContentObject ) {
	
		boolean returnValue = false;
		
		if( hasContentObject == null )
			return false;
			
		if( !(hasContentObject instanceof IReportPartRequestContext) )
			return false;
			
		IReportPartRequestContext testingReportPartRequestContext 
			= (IReportPartRequestContext)hasContentObject;
			
		returnValue = super.hasContent( testingReportPartRequestContext );
		if( !returnValue )
			return false;
	
		returnValue = isSearchForward == testingReportPartRequestContext.getIsSearchForward();
		if( !returnValue )
			return false;	
	
		returnValue = pageNumber == testingReportPartRequestContext.getPageNumber();
		if( !returnValue )
			return false;
	
		returnValue = pageSize == testingReportPartRequestContext.getPageSize();
		if( !returnValue )
			return false;
	
		returnValue = CloneUtil.equalStringsIgnoreCase( bookmark, testingReportPartRequestContext.getBookmark() );
		if( !returnValue )
			return false;
	
		return true;	
	}	

	public void setBookmark( String bookmark ) {
		this.bookmark = bookmark;
	}

	public void setIsSearchForward( boolean isSearchForward ) {
		this.isSearchForward = isSearchForward;
	}

	public void setPageNumber( int pageNumber ) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize( int pageSize ) {
		this.pageSize = pageSize;
	}

	//methods from IXMLSerializable
     public Object createMember( String elementQName, Attributes attribs, XMLSerializationContext context, 
         Map elementPath, boolean [] createForTopLevelMember )  {

    	// The base chain builds the nested object for every element. Only for an Options element
    	// is it also kept as the options context, and that cast requires the created object to
    	// implement IReportPartRequestContext.
    	Object nestedObject = super.createMember( elementQName, attribs, context, 
				elementPath, createForTopLevelMember );

    	if( elementQName.equals( OPTIONS_ELEMENT ) )
    		options = (IReportPartRequestContext)nestedObject;
    	return nestedObject;
	}



     public void readElement( String elementQName, String elemValue, Attributes attribs, Map elementPath )
     {
         // Base elements are handled first. The chain below then matches this class's four element
         // names, and any other name leaves these fields unchanged.
         super.readElement( elementQName, elemValue, attribs, elementPath );

         if( elementQName.equals(PAGE_NUMBER_ELEMENT) ) {
        	 pageNumber = XMLConverter.getInt( elemValue );
         }
         else if( elementQName.equals(PAGE_SIZE_ELEMENT) ) {
        	 pageSize = XMLConverter.getInt( elemValue );
         }
         else if( elementQName.equals(BOOKMARK_ELEMENT) ) {
        	 // The bookmark text is stored as read, with no conversion.
        	 bookmark = elemValue;
         }
         else if( elementQName.equals(IS_SEARCH_FORWARD_ELEMENT) ) {
        	 isSearchForward = XMLConverter.getBooleanValue( elemValue );
         }	 
     }


   	/**
   	 * Top-level form: wraps the contents in the PriteRio.ReportPartRequestContext element, with
   	 * header attributes built from the runtime class name, so a subclass writes its own class name
   	 * into the header.
   	 */
   	public void save( XMLWriter writer, XMLSerializationContext context) throws IOException {

    	String eleName = REPORT_PART_REQUEST_CONTEXT_ELEMENT;
    	Attributes attribs =
    		XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));

    	writer.writeStartElement( eleName, attribs );

    	saveContents(writer, context);

    	writer.writeEndElement( eleName );
	}


    /**
     * Nested form: the caller's element name wraps the contents, and this object and the context
     * are passed to writeStartObjectElement.
     */
    public void save( XMLWriter writer, String qualifiedName, XMLSerializationContext context ) throws IOException
	{
		writer.writeStartObjectElement( qualifiedName, "2", this, context  );
		saveContents( writer, context );
		writer.writeEndElement( qualifiedName );
	}
     

     /**
      * Writes the inherited contents first, then page number, page size, search direction and
      * bookmark. readElement matches by name, so it does not rely on this order.
      */
     public void saveContents( XMLWriter writer, XMLSerializationContext context ) throws IOException {

        super.saveContents( writer, context );

        writer.writeIntElement( PAGE_NUMBER_ELEMENT, pageNumber, null );
        writer.writeIntElement( PAGE_SIZE_ELEMENT, pageSize, null );
        writer.writeBooleanElement( IS_SEARCH_FORWARD_ELEMENT, isSearchForward ,null );
        writer.writeTextElement( BOOKMARK_ELEMENT, bookmark, null );
     } 
     
     /**
      * Runs for every ended element but acts only when the name is empty and an Options context
      * was captured. All four values are then replaced, overriding any values read earlier from
      * direct elements. Example: a direct PageNumber of 5 followed by Options with page number 2
      * leaves pageNumber at 2.
      */
     public void endElement( String elemName, Map elementPath ) {
    	 if( elemName != null && elemName.length() == 0 && options != null ) {
    		 bookmark = options.getBookmark();
    		 isSearchForward = options.getIsSearchForward();
    		 pageNumber = options.getPageNumber();
    		 pageSize = options.getPageSize();
    	 }
     }
     
}
