/*
 * Extends the shared request state of RequestContextBase with an optional subreport request
 * context and totaller node ID, and carries both through copying, comparison and XML. Each
 * operation calls the base first and then handles the two extra values. copyTo clones them when
 * deep is set, hasContent compares them with CloneUtil.hasContent, createMember captures them by
 * element name, and saveContents writes them after the inherited contents. Both are stored as
 * interfaces but cast to IClone for cloning, so any value that is cloned must implement IClone as
 * well.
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

public class RequestContext extends RequestContextBase 
		implements IRequestContext, IClone, IXMLSerializable {

	private ISubreportRequestContext subreportRequestContext = null;
	private ITotallerNodeID totallerNodeID = null;
	/**
	 * Protected so that subclasses and same-package code can use it; with the PriteRio. prefix it
	 * forms the top-level element name.
	 */
	protected static final String REQUEST_CONTEXT_TAG 
		= "RequestContext"; 
	
	private static final String REQUEST_CONTEXT_ELEMENT 
		= "PriteRio." + REQUEST_CONTEXT_TAG;
		
	private static final String SUBREPORT_CONTEXT_ELEMENT = "SubreportContext";
	private static final String TOTALLER_NODE_ID_ELEMENT = "TotallerNodeID";


	public RequestContext() {
	}

	/**
	 * Delegates to the original's copyTo with deep set to true. The original must implement
	 * IClone, and a null original throws NullPointerException.
	 */
	public RequestContext( IRequestContext original ) {
		((IClone)original).copyTo( this, true );
	}

	/**
	 * Each nested value that is present is deep-cloned through IClone, so the copy does not share
	 * it with the original. With a null original, only the base constructor's handling applies.
	 */
	public RequestContext( RequestContext original ) {
		super( original );
		
		if( original != null ) {
			ISubreportRequestContext subreportRequestContext = original.getSubreportRequestContext();
			if( subreportRequestContext != null )
				this.subreportRequestContext = (ISubreportRequestContext)((IClone)subreportRequestContext).clone( true );
				
			ITotallerNodeID totallerNodeID = original.getTotallerNodeID();
			if( totallerNodeID != null )
				this.totallerNodeID = (ITotallerNodeID)((IClone)totallerNodeID).clone( true );
		}
		
	}
	
	public Object clone( boolean deep ) {
	
		RequestContext requestContext = new RequestContext();
		this.copyTo( requestContext, deep );
		return requestContext;
	}

	/**
	 * The target must be non-null and also pass the base checks before its own type is checked.
	 */
	public void copyTo( Object targetObject, boolean deep ) {

		if( targetObject == null )
			throw new NullPointerException();
			
		super.copyTo( targetObject, deep );
		
		if( !(targetObject instanceof IRequestContext) )
			throw new ClassCastException();
			
		IRequestContext requestContext = (IRequestContext)targetObject;
		// Non-null values are cloned only when deep is set. Otherwise the target shares the same
		// references, which may be null.
		if( subreportRequestContext != null && deep )
			requestContext.setSubreportRequestContext( (ISubreportRequestContext)((IClone)subreportRequestContext).clone( deep ) );
		else
			requestContext.setSubreportRequestContext( subreportRequestContext );
			
		if( totallerNodeID != null && deep )
			requestContext.setTotallerNodeID( (ITotallerNodeID)((IClone)totallerNodeID).clone( deep ) );
		else
			requestContext.setTotallerNodeID( totallerNodeID ); 
	}

	public ISubreportRequestContext getSubreportRequestContext() {
		return subreportRequestContext;
	}

	public ITotallerNodeID getTotallerNodeID() {
		return totallerNodeID;
	}

	/**
	 * Requires an IRequestContext whose base content matches and whose subreport context and then
	 * totaller node ID pass CloneUtil.hasContent. A null argument or any other type gives false.
	 */
	public boolean hasContent( Object hasContentObject ) {
		
		boolean returnValue = false;
	
		if( hasContentObject == null )
			return false;	
			
		if( !(hasContentObject instanceof IRequestContext) )
			return false;
			
		IRequestContext testingRequestContext = (IRequestContext)hasContentObject;
	
		returnValue = super.hasContent( testingRequestContext );
		if( !returnValue )
			return false;
	
		returnValue = CloneUtil.hasContent( subreportRequestContext, testingRequestContext.getSubreportRequestContext() );
		if( !returnValue )
			return false;
	
		returnValue = CloneUtil.hasContent( totallerNodeID, testingRequestContext.getTotallerNodeID() );
		if( !returnValue )
			return false;
	
		return true;
	}

	public void setSubreportRequestContext( ISubreportRequestContext subreportRequestContext ) {	
		this.subreportRequestContext = subreportRequestContext;
	}

	public void setTotallerNodeID( ITotallerNodeID totallerNodeID ) {
		this.totallerNodeID = totallerNodeID;
	}

 // methods from IXMLSerializable
    public Object createMember( String elementQName, Attributes attribs, XMLSerializationContext context,
        Map elementPath, boolean[] createForTopLevelMember) {
        
        // The base creates the object for every element. The element name decides which field, if
        // either, keeps it, and each cast requires the matching interface.
        Object nestedObject = super.createMember( elementQName, attribs, context, 
        										elementPath, createForTopLevelMember);
		if ( elementQName.equals(SUBREPORT_CONTEXT_ELEMENT) )
		{
			subreportRequestContext = (ISubreportRequestContext)nestedObject;
		}
		else if( elementQName.equals(TOTALLER_NODE_ID_ELEMENT) )
		{
			totallerNodeID = (ITotallerNodeID)nestedObject;
		}
		return nestedObject;

     }

    /**
     * Defines no text elements of its own, because both fields are set in createMember.
     */
    public void readElement( String elementQName, String elemValue, Attributes attribs, Map elementPath )
    {
        super.readElement( elementQName, elemValue, attribs, elementPath );
    } 
    
    
    /**
     * The top-level form wraps the contents in the PriteRio.RequestContext element, with
     * header attributes built from the runtime class name.
     */
    public void save( XMLWriter writer, XMLSerializationContext context) throws IOException {

    	String eleName = REQUEST_CONTEXT_ELEMENT;
    	Attributes attribs =
    		XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));

    	writer.writeStartElement( eleName, attribs );

    	saveContents(writer, context);

    	writer.writeEndElement( eleName );
	}

    /**
     * Nested form: the contents are wrapped in the caller-supplied element name instead of
     * PriteRio.RequestContext.
     */
    public void save( XMLWriter writer, String qualifiedName, XMLSerializationContext context ) throws IOException
	{
		writer.writeStartObjectElement( qualifiedName, "2", this, context  );
		saveContents( writer, context );
		writer.writeEndElement( qualifiedName );
	}

 
    /**
     * Writes the inherited contents first, then the subreport context and totaller node ID under
     * the names createMember matches when reading.
     */
    public void saveContents( XMLWriter writer, XMLSerializationContext context) throws IOException {
		 
        super.saveContents(writer, context);
        writer.writeObjectElement( (IXMLSerializable)subreportRequestContext, SUBREPORT_CONTEXT_ELEMENT, context );
        writer.writeObjectElement( (IXMLSerializable)totallerNodeID, TOTALLER_NODE_ID_ELEMENT, context );
    }     
    
}
