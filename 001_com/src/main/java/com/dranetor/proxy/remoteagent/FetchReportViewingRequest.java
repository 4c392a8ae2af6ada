/*
 * Holds every input of a report viewing request and moves it to and from XML: page position,
 * navigation and search group paths, search text and direction, totaller branch, subreport and
 * containing-page details, export format and options, tree limits, parameters and client
 * capability. Int, boolean and string values arrive through readElement by exact tag. The
 * group-path, export-option, Fields and PropertyBag values arrive through createMember, built by
 * ClassFactory. saveContents writes the base contents and then each serialized field in a fixed
 * order. exportFormatId, exportOptionsPropertyBag and exportOutputStream are never read or written
 * as XML, so they exist only on the in-memory object and are reached only through their accessors.
 */
package com.dranetor.proxy.remoteagent;

import java.util.Properties;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.exportoptions.IExportFormatOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.xml.sax.Attributes;

public class FetchReportViewingRequest extends RequestBase
{
  private IGroupPath groupPath;
  private int pageN;
  private String searchString;
  private IGroupPath searchPath;
  private int xOffset;
  private int yOffset;
  private int exportFormat;
  private IGroupPath totallerBranch;
  /**
   * Serialized as its string form, "TSLV" or "RAW", under the FetchPageNumFormat tag.
   */
  private FetchPageNumberFormat fetchPageNumberFormat;
  private String subreportName;
  /**
   * Starts at -1 rather than 0 like the other numbers, and saveContents always writes it.
   */
  private int subreportPrintRecordNumber;
  private String containingGroupName;
  private IGroupPath containingGroupPath;
  private int containingPageN;
  private int containingXOffset;
  private int containingYOffset;
	private IExportFormatOptions exportFormatOptions;
	private IGroupPath maxNodes;
	private int numberOfLevelPastRoot;
	private int startChildNumber;
	private Fields parameterFields;
  private PropertyBag clientCapability;
	/**
	 * Both flags start as true through their initializers, so a request that never sets or reads
	 * them saves them as true.
	 */
	private boolean useDefaultExportOptions = true;
  private boolean searchForward = true;
  /**
   * Only the first two of these five fields are serialized. The id, the property bag and the
   * output stream are only held for callers.
   */
  private String exportFormatName = null;
  private String exportInfoType = null;
  private String exportFormatId = null;
  private PropertyBag exportOptionsPropertyBag = null;
  private OutputStream exportOutputStream = null;
	
  public FetchReportViewingRequest()
  {
    groupPath = null;
    pageN = 0;
    searchString = null;
    searchPath = null;
    xOffset = 0;
    yOffset = 0;
    exportFormat = 0;
    totallerBranch = null;
    // Starts as TSLV. getFetchPageNumberFormat substitutes RAW only if the field later becomes
    // null, for example after setFetchPageNumberFormat(null) or after reading a FetchPageNumFormat
    // element with null text.
    fetchPageNumberFormat = FetchPageNumberFormat.TSLV;
    subreportName = null;
		subreportPrintRecordNumber = -1;
    containingGroupName = null;
    containingGroupPath = null;
    containingPageN = 0;
    containingXOffset = 0;
    containingYOffset = 0;
    exportFormatOptions = null;
    maxNodes = null;
    numberOfLevelPastRoot = 0;
		startChildNumber = 0;
		parameterFields = null;
    clientCapability = null;    
  }

  public Object createMember(final String tag, Attributes attrs, final XMLSerializationContext xml, Map createMap, final boolean[] bAlreadyRead)
  {
    // Created for every tag and returned even when no tag below matches; a created object of the
    // wrong type makes the matching cast throw ClassCastException.
    Object created = ClassFactory.createObject(attrs, xml, bAlreadyRead);
    if (tag.equals("SearchPath"))
    {
      searchPath = (IGroupPath) created;
    }
    else if (tag.equals("GroupPath"))
    {
      groupPath = (IGroupPath) created;
    }
    else if (tag.equals("TotallerBranch"))
    {
      totallerBranch = (IGroupPath) created;
    }
    else if (tag.equals("ContainingGroupPath"))
    {
      containingGroupPath = (IGroupPath) created;
    }
    else if (tag.equals("ExportOptions"))
    {
      exportFormatOptions = (IExportFormatOptions) created;
    }
    else if (tag.equals("MaxNodes"))
    {
      this.maxNodes = (IGroupPath) created;
    }
    else if (tag.equals("ParameterFields"))
    {
      parameterFields = (Fields) created;
    }
    else if (tag.equals("ClientCapability"))
    {
      clientCapability = (PropertyBag) created;
    }
    return created;
  }

  public String getContainingGroupName()
  {
    // As with the other string getters here, "" is stored in the field, so after this call the
    // save writes an empty element instead of null.
    if (containingGroupName == null)
    {
      containingGroupName = "";
    }
    return containingGroupName;
  }

  public IGroupPath getContainingGroupPath()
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

  public IExportFormatOptions getExportFormatOptions()
  {
    return exportFormatOptions;
  }
  
  public String getExportFormatId()
  {
    return exportFormatId;
  }

  public PropertyBag getExportOptionsPropertyBag()
  {
    return exportOptionsPropertyBag;
  }
  
  public OutputStream getExportOutputStream()
  {
    return exportOutputStream;
  }

  public FetchPageNumberFormat getFetchPageNumberFormat()
  {
    if (fetchPageNumberFormat == null)
    {
      // Stores RAW rather than the constructor's TSLV, so a format that became null is reported,
      // and afterwards saved, as "RAW".
      fetchPageNumberFormat = FetchPageNumberFormat.RAW;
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

  public int getNumberOfLevelPastRoot()
  {
  	return numberOfLevelPastRoot;
	}

  public int getPageN()
  {
    return pageN;
  }

	public Fields getParameterFields()
	{
		if (parameterFields == null)
		{
			// The new Fields is kept, so parameters added to the returned object go out with the
			// next save.
			parameterFields = new Fields();
		}
		return parameterFields;
	}

  public IGroupPath getSearchPath()
  {
    return searchPath;
  }

  public String getSearchString()
  {
    if (searchString == null)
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
    if (subreportName == null)
    {
      subreportName = "";
    }
    return subreportName;
  }

  public IGroupPath getTotallerBranch()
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
  
  public String getExportFormatName()
  {
    if (null == exportFormatName)
    {
      exportFormatName = "";
    }
    return exportFormatName;
  }
  
  public String getExportInfoType()
  {
    if (null == exportInfoType)
    {
      exportInfoType = "";
    }
    return exportInfoType;
  }

	public int getSubreportPrintRecordNumber()
	{
		return subreportPrintRecordNumber;
	}

  public void readElement(final String tag, final String data, Attributes attrs, Map xmlMemberMap)
  {
    // The base class reads each element first. Each tag below is matched once by exact name, so
    // input order is free. Object tags are left to createMember.
    super.readElement(tag, data, attrs, xmlMemberMap);
    if (tag.equals("ExportFormat"))
    {
      exportFormat = XMLConverter.getInt(data);
    }
    else if (tag.equals("FetchPageNumFormat"))
    {
      // Text other than the exact "TSLV" or "RAW" makes fromString throw IndexOutOfBoundsException
      // out of this method. Null text leaves the field null.
      fetchPageNumberFormat = FetchPageNumberFormat.fromString(data);
    }
    else if (tag.equals("XOffset"))
    {
      xOffset = XMLConverter.getInt(data);
    }
    else if (tag.equals("YOffset"))
    {
      yOffset = XMLConverter.getInt(data);
    }
    else if (tag.equals("SearchString"))
    {
      searchString = data;
    }
    else if (tag.equals("PageN"))
    {
      pageN = XMLConverter.getInt(data);
    }
    else if (tag.equals("SubreportName"))
    {
      subreportName = data;
    }
		else if (tag.equals("ContainingGroupName"))
		{
			containingGroupName = data;
		}
    else if (tag.equals("ContainingPageN"))
    {
      containingPageN = XMLConverter.getInt(data);
    }
    else if (tag.equals("ContainingXOffset"))
    {
      containingXOffset = XMLConverter.getInt(data);
    }
    else if (tag.equals("ContainingYOffset"))
    {
      containingYOffset = XMLConverter.getInt(data);
    }
		else if (tag.equals("NumberOfLevelPastRoot"))
		{
			numberOfLevelPastRoot = XMLConverter.getInt(data);
		}
		else if (tag.equals("StartChildNumber"))
		{
			startChildNumber = XMLConverter.getInt(data);
		}
    else if (tag.equals("UseDefaultExportOptions"))
    {
    	// Read into the field that saveContents writes back under the same tag, so the value
    	// survives a read followed by a save.
    	useDefaultExportOptions =  XMLConverter.getBooleanValue(data);
    }
    else if (tag.equals("SearchForward"))
    {
      this.searchForward =  XMLConverter.getBooleanValue(data);
    }
    else if (tag.equals("ExportFormatName"))
    {
      this.exportFormatName = data;
    }
    else if (tag.equals("ExportInfoType"))
    {
      this.exportInfoType = data;
    }
	  else if (tag.equals("SubreportPrintRecordNumber"))
	  {
      // Overwrites the -1 default only when the element is present.
      subreportPrintRecordNumber = XMLConverter.getInt(data);
	  }



  }


  public void save(XMLWriter xml, XMLSerializationContext ctx) throws IOException
  {
    // The root element name is fixed, while the header attributes come from the XML name derived
    // from the runtime class name.
    Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
    xml.writeStartElement("CrystalAnalysis.FetchReportViewingRequest", headerAttributes);
    this.saveContents(xml, ctx);
    xml.writeEndElement("CrystalAnalysis.FetchReportViewingRequest");
  }

	public void save(XMLWriter xml, String name, XMLSerializationContext xmlSerializationContext) throws IOException
	{
		// Used when the request is nested in another object under the caller's element name.
		xml.writeStartObjectElement(name, "2", this, xmlSerializationContext);
		this.saveContents(xml, xmlSerializationContext);
		xml.writeEndElement(name);
	}

	public void saveContents(XMLWriter xml, XMLSerializationContext ctx) throws IOException
  {
    // The fields are written directly rather than through their getters, so a value never set,
    // read or fetched goes to the writer as null instead of "" or a new Fields.
    super.saveContents(xml, ctx);
    xml.writeIntElement("ExportFormat", exportFormat, null);
    String fetchPageNumberFormatString = null;
    // Guards the toString call. A null format is passed on as null text here, even though the
    // getter would report RAW.
    if (fetchPageNumberFormat != null)
    {
      fetchPageNumberFormatString = fetchPageNumberFormat.toString();
    }
    xml.writeTextElement("FetchPageNumFormat", fetchPageNumberFormatString, null);
    xml.writeIntElement("XOffset", xOffset, null);
    xml.writeIntElement("YOffset", yOffset, null);
    // The group paths are cast to IXMLSerializable for the writer, so any non-null IGroupPath
    // stored in this request must also implement that interface, or the cast throws
    // ClassCastException.
    xml.writeObjectElement((IXMLSerializable) searchPath, "SearchPath", ctx);
    xml.writeTextElement("SearchString", searchString, null);
    xml.writeIntElement("PageN", pageN, null);
    xml.writeObjectElement((IXMLSerializable) groupPath, "GroupPath", ctx);
    xml.writeObjectElement((IXMLSerializable) totallerBranch, "TotallerBranch", ctx);
    xml.writeTextElement("SubreportName", subreportName, null);
    xml.writeTextElement("ContainingGroupName", containingGroupName, null);
    xml.writeObjectElement((IXMLSerializable) containingGroupPath, "ContainingGroupPath", ctx);
    xml.writeIntElement("ContainingPageN", containingPageN, null);
    xml.writeIntElement("ContainingXOffset", containingXOffset, null);
    xml.writeIntElement("ContainingYOffset", containingYOffset, null);
    xml.writeObjectElement((IXMLSerializable) exportFormatOptions, "ExportOptions", ctx);
    xml.writeObjectElement((IXMLSerializable) maxNodes, "MaxNodes", ctx);
    xml.writeIntElement("NumberOfLevelPastRoot", numberOfLevelPastRoot, null);
    xml.writeIntElement("StartChildNumber", startChildNumber, null);
    xml.writeObjectElement(parameterFields, "ParameterFields", ctx);
    xml.writeObjectElement(clientCapability, "ClientCapability", ctx);
    xml.writeBooleanElement("UseDefaultExportOptions", useDefaultExportOptions, null);
    xml.writeBooleanElement("SearchForward", searchForward, null);
    xml.writeTextElement("ExportFormatName", exportFormatName, null);
    xml.writeTextElement("ExportInfoType", exportInfoType, null);
    // Always written, so the -1 default goes out whenever nothing else was set or read.
    xml.writeIntElement("SubreportPrintRecordNumber", subreportPrintRecordNumber, null);
  }

  public void setContainingGroupName(String containingGroupName)
  {
    this.containingGroupName = containingGroupName;
  }

  public void setContainingGroupPath(IGroupPath containingGroupPath)
  {
    this.containingGroupPath = containingGroupPath;
  }

  public void setContainingPageN(final int containingPageN)
  {
    this.containingPageN = containingPageN;
  }

  public void setContainingXOffset(int containingXOffset)
  {
    this.containingXOffset = containingXOffset;
  }

  public void setContainingYOffset(int containingYOffset)
  {
    this.containingYOffset = containingYOffset;
  }

  public void setExportFormat(final int exportFormat)
  {
    this.exportFormat = exportFormat;
  }
	
	public void setExportFormatOptions(IExportFormatOptions exportFormatOptions)
	{
		this.exportFormatOptions = exportFormatOptions;
	}
  
  public void setExportFormatId(String exportFormatId)
  {
    this.exportFormatId = exportFormatId;
  }

  public void setExportOutputStream(OutputStream value)
  {
  	// The stream is only stored; nothing in this class writes to it or closes it.
  	this.exportOutputStream = value;
  }
  
  public void setExportOptionsPropertyBag(PropertyBag propertyBag)
  {
    // The bag is owned by this request. The first call creates it and later calls clear it, and
    // then the argument's entries are added. The stored bag therefore holds exactly the latest
    // argument's entries, never the argument object itself.
    if (null == exportOptionsPropertyBag)
      exportOptionsPropertyBag = new PropertyBag();
    else
      exportOptionsPropertyBag.clear();
      
    exportOptionsPropertyBag.putAll(propertyBag);
  }

  public void setFetchPageNumberFormat(FetchPageNumberFormat fetchPageNumberFormat)
  {
    this.fetchPageNumberFormat = fetchPageNumberFormat;
  }

  public void setGroupPath(IGroupPath groupPath)
  {
    this.groupPath = groupPath;
  }

  public void setMaxNodes(IGroupPath maxNodes)
  {
    this.maxNodes = maxNodes;
  }

	public void setNumberOfLevelPastRoot(int numberOfLevelPastRoot)
	{
		this.numberOfLevelPastRoot = numberOfLevelPastRoot;
	}

  public void setPageN(int pageN)
  {
    this.pageN = pageN;
  }

	public void setParameterFields(Fields parameterFields)
	{
		this.parameterFields = parameterFields;
	}

  public void setSearchPath(final IGroupPath searchPath)
  {
    this.searchPath = searchPath;
  }

  public void setSearchString(String searchString)
  {
    this.searchString = searchString;
  }

	public void setStartChildNumber(int startChildNumber)
	{
		this.startChildNumber = startChildNumber;
	}

  public void setSubreportName(String subreportName)
  {
    this.subreportName = subreportName;
  }

  public void setTotallerBranch(IGroupPath totallerBranch)
  {
    this.totallerBranch = totallerBranch;
  }

  public void setXOffset(int xOffset)
  {
    this.xOffset = xOffset;
  }

  public void setYOffset(int yOffset)
  {
    this.yOffset = yOffset;
  }

  public void setClientCapability(PropertyBag clientCapability)
  {
    this.clientCapability = clientCapability;
  }

  public PropertyBag getClientCapability()
  {
  	return clientCapability;
  }


  public boolean getUseDefaultExportOptions()
  {
  	return useDefaultExportOptions;
	}

  public void setUseDefaultExportOptions(boolean useDefaultOptions)
  {
    useDefaultExportOptions = useDefaultOptions;
  }
  
  public boolean IsSearchForward()
  {
    // Returns the flag from setSearchForward or the SearchForward element; it starts as true.
    return searchForward;
  }

  public void setSearchForward(boolean searchForward)
  {
    this.searchForward = searchForward;
  }

  public void setExportFormatName(String exportFormatName)
  {
    this.exportFormatName = exportFormatName;
  }
  public void setExportInfoType(String exportInfoType)
  {
    this.exportInfoType = exportInfoType;
  }

  public void setSubreportPrintRecordNumber(int subreportPrintRecordNumber)
  {
  	this.subreportPrintRecordNumber = subreportPrintRecordNumber;
  }

}
