/*
 * Holds the state applied when a report is run: database logon infos, parameter fields and three
 * selection formulas, with copying, comparison and XML reading and writing. copyTo sets all five
 * values on any IReportStateInfo target, and clone builds a new instance through it. While
 * reading, createMember builds the two nested objects with ClassFactory and keeps them by element
 * name, and readElement takes the three formula strings from element text. saveContents writes the
 * same five element names, so a saved instance reads back into these fields. Unlike the request
 * context classes, it has no base class and does all of its work itself.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportStateInfo implements IReportStateInfo, IClone, IXMLSerializable {

	/**
	 * All five values start as null and stay null until set, copied or read.
	 */
	private ConnectionInfos databaseLogOnInfos = null;
	private String selectionFormula = null;
	private Fields parameterFields = null;
	private String viewTimeSelectionFormula = null;
	private String groupSelectionFormula = null;
	
	private static final String REPORT_STATE_INFO_ELEMENT 
		= "PriteRio.ReportStateInfo";
		
	private static final String CONNECTION_INFOS_ELEMENT = "ConnectionInfos";
	private static final String SELECTION_FORMULA_ELEMENT = "SelectionFormula";
	private static final String PARAMETER_FIELDS_ELEMENT = "ParameterFields";
	private static final String VIEW_TIME_SELECTION_FORMULA_ELEMENT = "ViewTimeSelectionFormula";
	private static final String GROUP_SELECTION_FORMULA_ELEMENT = "GroupSelectionFormula";

	public ReportStateInfo() {
	}

	/**
	 * Formula strings are shared because Strings are immutable, while the parameter fields and
	 * logon infos are deep-cloned. A null original, or null values in it, leaves the matching
	 * fields null.
	 */
	public ReportStateInfo( IReportStateInfo original ) {
		super();
		
		if( original != null ) {
			if( original.getSelectionFormula() != null )
				this.selectionFormula = original.getSelectionFormula();
			if( original.getViewTimeSelectionFormula() != null )
				this.viewTimeSelectionFormula = original.getViewTimeSelectionFormula();
			if( original.getGroupSelectionFormula() != null )
				this.groupSelectionFormula = original.getGroupSelectionFormula();
			if( original.getParameterFields() != null )
				this.parameterFields = (Fields)original.getParameterFields().clone( true );
			if( original.getDatabaseLogOnInfos() != null )
				this.databaseLogOnInfos = (ConnectionInfos)original.getDatabaseLogOnInfos().clone( true );
		}
	}

	/**
	 * Builds an empty instance and fills it through copyTo, so deep decides whether the nested
	 * objects are cloned or shared.
	 */
	public Object clone( boolean deep ) {
		ReportStateInfo reportStateInfo = new ReportStateInfo();
		this.copyTo( reportStateInfo, deep );
		return reportStateInfo;
	}
	
	/**
	 * A null target throws NullPointerException, and a non-IReportStateInfo target throws
	 * ClassCastException, both before anything is written.
	 */
	public void copyTo( Object targetObject, boolean deep ) {

		if( targetObject == null )
			throw new NullPointerException();
	
		if( !(targetObject instanceof IReportStateInfo) )
			throw new ClassCastException();
			
		IReportStateInfo reportStateInfo = (IReportStateInfo)targetObject;
		
		// Only a non-null value with deep set is cloned. Otherwise the target gets the same
		// reference, or null.
		if( databaseLogOnInfos != null && deep )
			reportStateInfo.setDatabaseLogOnInfos( (ConnectionInfos)databaseLogOnInfos.clone( deep ));
		else
			reportStateInfo.setDatabaseLogOnInfos( databaseLogOnInfos );
			
		if( parameterFields != null && deep )
			reportStateInfo.setParameterFields( (Fields)parameterFields.clone( deep ) );
		else	
			reportStateInfo.setParameterFields( parameterFields );
		
		// The formulas are passed as they are, whatever deep is.
		reportStateInfo.setSelectionFormula( selectionFormula );
		reportStateInfo.setViewTimeSelectionFormula( viewTimeSelectionFormula );
		reportStateInfo.setGroupSelectionFormula( groupSelectionFormula );
	}

	public ConnectionInfos getDatabaseLogOnInfos() {
		return databaseLogOnInfos;
	}

	public Fields getParameterFields() {
		return parameterFields;
	}

	public String getSelectionFormula() {
		return selectionFormula;
	}

	
	public String getViewTimeSelectionFormula() {
		return viewTimeSelectionFormula;
	}

	public String getGroupSelectionFormula() {
		return groupSelectionFormula;
	}

	
	/**
	 * Compares the logon infos and parameter fields with CloneUtil.hasContent, then the three
	 * formulas with CloneUtil.equalStringsIgnoreCase, in field order. It returns false at the
	 * first failed check, and for null or a non-IReportStateInfo argument.
	 */
	public boolean hasContent( Object hasContentObject ) {

		boolean returnValue = false;
		
		if( hasContentObject == null )
			return false;
		
		if( !( hasContentObject instanceof IReportStateInfo ) )
			return false;
			
		IReportStateInfo testingReportStateInfo = (IReportStateInfo)hasContentObject;
			
		returnValue = CloneUtil.hasContent( databaseLogOnInfos, testingReportStateInfo.getDatabaseLogOnInfos() );
		if( ! returnValue )
			return false;	
			
		returnValue = CloneUtil.hasContent( parameterFields, testingReportStateInfo.getParameterFields() );
		if( ! returnValue )
			return false;	
			
		returnValue = CloneUtil.equalStringsIgnoreCase( selectionFormula, testingReportStateInfo.getSelectionFormula() );
		if( ! returnValue )
			return false;

		returnValue = CloneUtil.equalStringsIgnoreCase( viewTimeSelectionFormula, testingReportStateInfo.getViewTimeSelectionFormula() );
		if( ! returnValue )
			return false;
			
		returnValue = CloneUtil.equalStringsIgnoreCase( groupSelectionFormula, testingReportStateInfo.getGroupSelectionFormula() );
		if( ! returnValue )
			return false;
		return true;			
	}

	public void setDatabaseLogOnInfos( ConnectionInfos connectionInfos ) {
		this.databaseLogOnInfos = connectionInfos;
	}

	public void setParameterFields( Fields fields ) {
		parameterFields = fields;
	}

	public void setSelectionFormula( String selectionFormula ) {
		this.selectionFormula = selectionFormula;
	}

	public void setViewTimeSelectionFormula( String viewTimeSelectionFormula ) {
		this.viewTimeSelectionFormula = viewTimeSelectionFormula;
	}

	public void setGroupSelectionFormula( String groupSelectionFormula ) {
		this.groupSelectionFormula = groupSelectionFormula;
	}
	//methods from IXMLSerializable


  	public void startElement( String name, Map elementPath, Attributes attribs ) {
	
	}


    /**
     * Writes the parameter fields before the connection infos, then the three formulas.
     * createMember and readElement match by element name, so reading does not depend on this
     * order.
     */
    public void saveContents( XMLWriter writer, XMLSerializationContext context) throws IOException {

		writer.writeObjectElement( parameterFields, PARAMETER_FIELDS_ELEMENT, context ); 
		
		writer.writeObjectElement( databaseLogOnInfos, CONNECTION_INFOS_ELEMENT, context ); 

		writer.writeTextElement( SELECTION_FORMULA_ELEMENT, selectionFormula, null ); 
		writer.writeTextElement( VIEW_TIME_SELECTION_FORMULA_ELEMENT, viewTimeSelectionFormula, null );
		writer.writeTextElement( GROUP_SELECTION_FORMULA_ELEMENT, groupSelectionFormula, null );
    }


    public Object createMember(
        String elementQName,
        Attributes attribs,
        XMLSerializationContext context,
        Map elementPath,
        boolean [] createForTopLevelMember)
    {
        // ClassFactory builds an object from the element's attributes for every nested element,
        // whatever its name. Only the ConnectionInfos and ParameterFields results are kept, and
        // each cast requires the matching type.
        Object element = ClassFactory.createObject( attribs, context, createForTopLevelMember );
		if( elementQName.equals(CONNECTION_INFOS_ELEMENT)) {
			databaseLogOnInfos = (ConnectionInfos)element;
		}
		else if( elementQName.equals(PARAMETER_FIELDS_ELEMENT) ) {
			parameterFields = (Fields)element;
		} 
		return element;

	} 



    /**
     * Only the three formula elements are taken, their text is stored as is, and other names are
     * ignored.
     */
    public void readElement( String elementQName, String elemValue, Attributes attribs, Map elementPath )
    {
        if (elementQName.equals(SELECTION_FORMULA_ELEMENT))
        {
           selectionFormula = elemValue;
        }
        else if (elementQName.equals(VIEW_TIME_SELECTION_FORMULA_ELEMENT))
        {
            viewTimeSelectionFormula = elemValue;
        }
        else if (elementQName.equals(GROUP_SELECTION_FORMULA_ELEMENT))
        {
            groupSelectionFormula = elemValue;
        }
    	
    }

	/**
	 * Top-level form: wraps the contents in PriteRio.ReportStateInfo, with header attributes built
	 * from the runtime class name.
	 */
	public void save( XMLWriter writer, XMLSerializationContext context) throws IOException {

    	String eleName = REPORT_STATE_INFO_ELEMENT;
    	Attributes attribs =
    		XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));

    	writer.writeStartElement( eleName, attribs );

    	saveContents(writer, context);

    	writer.writeEndElement( eleName );  
	}

    /**
     * Nested form: the caller's element name is used, and this object is passed to
     * writeStartObjectElement with the context.
     */
    public void save( XMLWriter writer, String qualifiedName, XMLSerializationContext context ) throws IOException
	{
		writer.writeStartObjectElement( qualifiedName, "2", this, context  );
		saveContents( writer, context );
		writer.writeEndElement( qualifiedName );
	}

		



	/**
	 * Nothing needs finishing when an element ends, because each value is set as soon as its
	 * element is read or created.
	 */
	public void endElement( String elemName, Map elementPath ) {}

}
