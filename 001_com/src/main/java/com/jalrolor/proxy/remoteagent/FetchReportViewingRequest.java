/*
 * Holds the parameters for fetching report page content for viewing or export, and converts them
 * to and from XML. While parsing, createMember builds every child object through ClassFactory and
 * keeps those named for group paths, export options, parameter fields and client capability.
 * readElement lets RequestBase read first and then parses simple elements into int, boolean,
 * string or page-number-format fields. Both save overloads pass the work to saveContents, which
 * writes the inherited content and then every field in a fixed order. Several getters store an
 * empty or default value when their field is null, so reading a request before saving can change
 * what is written.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Requests the contents of a report page for viewing or export.
 */

public class FetchReportViewingRequest extends RequestBase
{
	/**
	 * The IGroupPath fields have no lazy default, so their getters return null until the field is
	 * set or parsed.
	 */
	private IGroupPath groupPath = null;
	/**
	 * The int fields default to 0, and saveContents writes each of them on every save, whether or
	 * not it was set.
	 */
	private int pageN=0;
	/**
	 * getSearchString replaces null with an empty string and keeps it.
	 */
	private String searchString = null;
	private IGroupPath searchPath = null;
	private int xOffset=0;
	private int yOffset=0;
	/**
	 * This int is read and written as it stands, and this class does no range check on it.
	 */
	private int exportFormat=0;
	private IGroupPath totallerBranch = null;
	/**
	 * Starts as TSLV; the getter falls back to defaultFormat only once the field has been set to
	 * null.
	 */
	private FetchPageNumberFormat fetchPageNumberFormat = FetchPageNumberFormat.TSLV;
	/**
	 * subreportName and containingGroupName follow the same rule: null until set or parsed, then
	 * an empty string once their getter has run.
	 */
	private String subreportName = null;
	private String containingGroupName = null;
	private IGroupPath containingGroupPath = null;
	private int containingPageN=0;
	private int containingXOffset=0;
	private int containingYOffset=0;
	/**
	 * The field is typed Object, but saveContents casts it to IXMLSerializable. A non-null value
	 * that does not implement that interface makes the save throw ClassCastException.
	 */
	private Object exportFormatOptions = null;
	private IGroupPath maxNodes = null;
	private int numberOfLevelPastRoot=0;
	private int startChildNumber=0;
	/**
	 * Stays null until it is parsed or set, or until getParameterFields creates and stores an
	 * empty Fields.
	 */
	private Fields parameterFields = null;
	private PropertyBag clientCapability = null;
	/**
	 * Starts true. Only the UseDefaultExportOptions element or its setter changes it.
	 */
	private boolean useDefaultExportOptions = true;

	/**
	 * Starts true. Only the SearchForward element or setSearchForward changes it, and it is
	 * written on every save.
	 */
	private boolean searchForward=true;

	public FetchReportViewingRequest()
	{
	}


	public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map xmlSaveElement,
			boolean[] bHasClassId )
	{
		// ClassFactory builds a member for every child object element whatever its name, and the
		// member is returned for the parser to fill. Only the names below keep a reference. A
		// member of the wrong type under a typed name raises ClassCastException at the cast.
		Object member = ClassFactory.createObject( attributes, context, bHasClassId );

		if ( name.equals("SearchPath") ) {
			this.searchPath = (IGroupPath  )member;
		} else if (name.equals("GroupPath") ) {
			this.groupPath = (IGroupPath  )member;
		} else if (name.equals("TotallerBranch") ) {
			this.totallerBranch = (IGroupPath  )member;
		} else if (name.equals("ContainingGroupPath") ) {
			this.containingGroupPath = (IGroupPath )member;
		} else if (name.equals("ExportOptions") ) {
			// ExportOptions is stored without a cast, so any type the factory builds is accepted
			// here. The IXMLSerializable cast happens only at save time.
			this.exportFormatOptions = member;
		} else if (name.equals("MaxNodes") ) {
			this.maxNodes = (IGroupPath  )member;
		} else if (name.equals("ParameterFields") ) {
			this.parameterFields = (Fields)member;
		} else if (name.equals("ClientCapability") ) {
			this.clientCapability = (PropertyBag)member;
		}
		return member;
	}//end of method createMember


	public String getContainingGroupName()
	{
		// Null becomes an empty string that is stored in the field. After this call, the next save
		// writes "" instead of passing null.
		if (containingGroupName==null)
		{
			containingGroupName = "";
		}
		return containingGroupName;
	}

	public IGroupPath  getContainingGroupPath()
	{
		return containingGroupPath;
	}

	public int getContainingPageN()
	{
		return containingPageN;
	}

	public int getContainingXOffset()
	{
		return containingXOffset;
	}

	public int getContainingYOffset()
	{
		return containingYOffset;
	}

	public int getExportFormat()
	{
		return exportFormat;
	}
  
	public Object getExportFormatOptions()
	{
		return this.exportFormatOptions;
	}


  /**
   * @return com.jalrolor.proxy.remoteagent.FetchPageNumberFormat
   */
  public FetchPageNumberFormat getFetchPageNumberFormat() {
    // A null format, set through the setter or fromName, is replaced by TSLV on first
    // read and kept.
    if(this.fetchPageNumberFormat == null) {
      this.fetchPageNumberFormat = FetchPageNumberFormat.TSLV;
    }
    return fetchPageNumberFormat;
  }

	public IGroupPath getGroupPath()
	{
		return groupPath;
	}

	public IGroupPath getMaxNodes()
	{
		return maxNodes;
	}

	public int  getNumberOfLevelPastRoot()
	{
		return numberOfLevelPastRoot;
	}

	public int getPageN()
	{
		return pageN;
	}

	public Fields getParameterFields()
	{
		// The new Fields is kept, so entries added by the caller are saved. Before this call,
		// saveContents passes null.
		if (this.parameterFields == null)
		{
			this.parameterFields = new Fields();
		}
		return this.parameterFields;
	}

	public IGroupPath  getSearchPath()
	{
		return searchPath;
	}

	public String getSearchString()
	{
		if (searchString==null)
		{
			searchString = "";
		}
		return searchString;
	}

	public int getStartChildNumber()
	{
		return startChildNumber;
	}

	public String getSubreportName()
	{
		if (subreportName==null)
		{
			subreportName = "";
		}
		return subreportName;
	}

	public IGroupPath  getTotallerBranch()
	{
		return totallerBranch;
	}

	public int getXOffset()
	{
		return xOffset;
	}

	public int getYOffset()
	{
		return yOffset;
	}


	public void readElement( String name, String body, Attributes attributes, Map xmlSaveElement )
	{
		// RequestBase reads each element first. Names not matched below are ignored by this class.
		super.readElement( name, body, attributes, xmlSaveElement );
		if (name.equals("ExportFormat") )
		{
			exportFormat = XMLConverter.getInt (body);						
		}
		else if (name.equals("FetchPageNumFormat") ) {
			{
				// FetchPageNumberFormat.fromName maps the body text to a format. If it yields
				// null, the getter later substitutes TSLV, but a save made before any getter call
				// writes null.
				fetchPageNumberFormat = FetchPageNumberFormat.fromName(body);
				
			}
      
    } else if (name.equals("XOffset") ){
			this.xOffset = XMLConverter.getInt (body);			
		} else if (name.equals("YOffset") ) {
			this.yOffset = XMLConverter.getInt (body);
		} else if (name.equals("SearchString") ) {
			this.searchString = body;
		} else if (name.equals("PageN") ){
			// XMLConverter parses the element body. For example, PageN with body 3 sets pageN to
			// 3.
			this.pageN = XMLConverter.getInt (body);			
		} else if (name.equals("SubreportName") ) {
			this.subreportName = body;
		} else if (name.equals("ContainingGroupName") ) {
			this.containingGroupName = body;
		} else if (name.equals("ContainingPageN") ){
			this.containingPageN = XMLConverter.getInt (body);
		} else if (name.equals("ContainingXOffset") ){
			this.containingXOffset = XMLConverter.getInt (body);			
		} else if (name.equals("ContainingYOffset") ){
			this.containingYOffset = XMLConverter.getInt (body);			
		} else if (name.equals("NumberOfLevelPastRoot") ){
			this.numberOfLevelPastRoot = XMLConverter.getInt (body);			
		} else if (name.equals("StartChildNumber") ){
			this.startChildNumber= XMLConverter.getInt (body);			
		} else if (name.equals("UseDefaultExportOptions") ) {
			this.useDefaultExportOptions = XMLConverter.getBooleanValue(body);
		} else if (name.equals("SearchForward") ) {
			searchForward = XMLConverter.getBooleanValue(body);
		}
	}//end of method readElement



	public void save( XMLWriter writer, XMLSerializationContext context )
	throws IOException
	{
		// The header attributes come from the runtime class name, while the element name is a
		// fixed literal. A subclass therefore keeps this element name but gets its own attributes.
		writer.writeStartElement( "CrystalAnalysis.FetchReportViewingRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));

		saveContents( writer,context );

		writer.writeEndElement("CrystalAnalysis.FetchReportViewingRequest");
	}//end of method save


	public void save( XMLWriter writer, String name, XMLSerializationContext context )
	throws IOException
	{
		// In the nested form the caller picks the element name. The literal "2", this object and
		// the context all go to writeStartObjectElement.
		writer.writeStartObjectElement( name, "2",this,context);

		saveContents( writer,context );

		writer.writeEndElement( name);
	}//end of method save


	public void saveContents( XMLWriter writer, XMLSerializationContext context )
	throws IOException
	{
		super.saveContents(writer,context);    
		writer.writeIntElement( "ExportFormat", this.exportFormat ,null);
    // Unlike getFetchPageNumberFormat, a null format is passed to the writer as null rather than
    // replaced by TSLV. Otherwise the format's toString() text is written. For example, the
    // default TSLV is written as TSLV's toString().
    String fetchPageNumFormat = null;
    if (this.fetchPageNumberFormat != null) {
      fetchPageNumFormat = this.fetchPageNumberFormat.toString();
    }
    writer.writeTextElement("FetchPageNumFormat", fetchPageNumFormat, null);
    writer.writeIntElement( "XOffset", this.xOffset,null);
		writer.writeIntElement( "YOffset", this.yOffset ,null);
		// Each IGroupPath is cast to IXMLSerializable before it is written. A null path passes
		// through the cast unchanged.
		writer.writeObjectElement( (IXMLSerializable  ) this.searchPath, "SearchPath",context);
		// The string fields are passed raw. A string is null here unless it was set, parsed, or
		// read through its getter first.
		writer.writeTextElement( "SearchString", this.searchString,null);
		writer.writeIntElement( "PageN",this.pageN,null);
		writer.writeObjectElement( (IXMLSerializable  )this.groupPath,"GroupPath",context);
		writer.writeObjectElement( (IXMLSerializable  )this.totallerBranch,"TotallerBranch",context);
		writer.writeTextElement( "SubreportName", this.subreportName,null);
		writer.writeTextElement( "ContainingGroupName", this.containingGroupName,null);
		writer.writeObjectElement( (IXMLSerializable  )this.containingGroupPath,"ContainingGroupPath",context);
		writer.writeIntElement( "ContainingPageN",this.containingPageN,null);
		writer.writeIntElement( "ContainingXOffset",this.containingXOffset,null);
		writer.writeIntElement( "ContainingYOffset",this.containingYOffset,null);
		// The cast throws ClassCastException if a non-null exportFormatOptions does not implement
		// IXMLSerializable.
		writer.writeObjectElement( (IXMLSerializable  )this.exportFormatOptions,"ExportOptions",context );
		writer.writeObjectElement( (IXMLSerializable  )this.maxNodes,"MaxNodes",context);
		writer.writeIntElement( "NumberOfLevelPastRoot",this.numberOfLevelPastRoot,null);
		writer.writeIntElement( "StartChildNumber",this.startChildNumber,null);
		// parameterFields and clientCapability are passed raw and may be null.
		writer.writeObjectElement( this.parameterFields, "ParameterFields",context);
		writer.writeObjectElement( this.clientCapability,"ClientCapability",context);
		writer.writeBooleanElement( "UseDefaultExportOptions", this.useDefaultExportOptions, null);
		writer.writeBooleanElement( "SearchForward", this.searchForward, null );
	}//end of method saveContents


	/**
	 * Sets the containing group name
	 * @param containingGroupName
	 */
	public void setContainingGroupName( String containingGroupName )
	{
		this.containingGroupName = containingGroupName;
	}

	/**
	 * Sets the containing group path
	 * @param groupPath
	 */
	public void setContainingGroupPath( IGroupPath  groupPath )
	{
		// The value is stored in containingGroupPath. The parameter name groupPath does not refer
		// to the groupPath field.
		this.containingGroupPath = groupPath;
	}

	/**
	 * Sets containing page N
	 * @param containingPageN
	 */
	public void setContainingPageN ( int containingPageN )
	{
		this.containingPageN  = containingPageN;
	}

	/**
	 * Sets the containing X offset
	 * @param containingXOffset
	 */
	public void setContainingXOffset( int containingXOffset )
	{
		this.containingXOffset = containingXOffset;
	}

	/**
	 * Sets the containing Y offset
	 * @param containingYOffset
	 */
	public void setContainingYOffset( int containingYOffset )
	{
		this.containingYOffset = containingYOffset;
	}

	/**
	 * Sets the export format
	 * @param exportFormat
	 */
	public void setExportFormat( int exportFormat )
	{
		this.exportFormat = exportFormat;
	}

	/**
	 * Sets the export format options
	 * @param exportFormatOptions
	 */
	public void setExportFormatOptions( Object exportFormatOptions )
	{
		this.exportFormatOptions = exportFormatOptions;
	}
  
  /**
  * @param fetchPageNumberFormat
  */
  public void setFetchPageNumberFormat(FetchPageNumberFormat fetchPageNumberFormat) {
    // Null is accepted. getFetchPageNumberFormat later replaces it with TSLV, but saveContents
    // writes null if the getter has not run first.
    this.fetchPageNumberFormat = fetchPageNumberFormat;
  }

	/**
	 * Sets the group path
	 * @param groupPath
	 */
	public void setGroupPath( IGroupPath  groupPath )
	{
		this.groupPath= groupPath;
	}

	/**
	 * Sets the max nodes
	 * @param maxNodes
	 */
	public void setMaxNodes( IGroupPath  maxNodes )
	{
		this.maxNodes= maxNodes;
	}

	/**
	 * Sets the number of level past root
	 * @param levelPastRoot
	 */
	public void setNumberOfLevelPastRoot( int  levelPastRoot )
	{
		this.numberOfLevelPastRoot= levelPastRoot;
	}

	/**
	 * Sets the page N
	 * @param pageN
	 */
	public void setPageN( int pageN )
	{
		this.pageN= pageN;
	}
 
  /**
  * @param fields
  */
  public void setParameterFields(Fields fields) {
    // A null stored here makes getParameterFields create a fresh empty Fields on its next call.
    parameterFields= fields;
  }

	/**
	 * Sets the groupPath of a search path
	 * @param groupPath
	 */
	public void setSearchPath( IGroupPath  groupPath)
	{
		// The value is stored in searchPath, not groupPath, despite the parameter name.
		searchPath= groupPath;
	}

	/**
	 * Sets the search string
	 * @param searchString
	 */
	public void setSearchString( String searchString)
	{
		this.searchString= searchString;
	}

	/**
	 * Sets the starting child number
	 * @param childNumber
	 */
	public void setStartChildNumber( int childNumber)
	{
		this.startChildNumber= childNumber;
	}

	/**
	 * Sets the subreport name
	 * @param subreportName
	 */
	public void setSubreportName( String subreportName)
	{
		this.subreportName= subreportName;
	}

	/**
	 * Sets the totaller branch
	 * @param totallerBranch
	 */
	public void setTotallerBranch( IGroupPath  totallerBranch)
	{
		this.totallerBranch= totallerBranch;
	}

	/**
	 * Sets the x offset
	 * @param xOffset
	 */
	public void setXOffset( int xOffset)
	{
		this.xOffset= xOffset;
	}

	/**
	 * Sets the y offset
	 * @param yOffset
	 */
	public void setYOffset( int yOffset)
	{
		this.yOffset= yOffset;
	}   
	/**
	 *  Sets the client capability
	 */
	public void setClientCapability(PropertyBag clientCapability) 
	{
		this.clientCapability = clientCapability;
	}

	/**
	 *  Gets the client capability
	 */
	public PropertyBag getClientCapability()
	{
		return this.clientCapability;
	}

	public boolean getUseDefaultExportOptions() {
		return useDefaultExportOptions;
	}

	/**
	 * Sets whether the default export options are used.
	 */
	public void setUseDefaultExportOptions(boolean useDefaultExportOptions) {
		this.useDefaultExportOptions = useDefaultExportOptions;
	}

	/**
	 * This flag indicates whether we search forward or not
	 *
	 * @return boolean
	 */ 
	public boolean IsSearchForward() {
		// Returns the flag that setSearchForward and the SearchForward element set.
		return this.searchForward;
	}

	public void setSearchForward(boolean searchforward )  {
		this.searchForward= searchforward;
	}
}//end of class FetchReportViewingRequest
