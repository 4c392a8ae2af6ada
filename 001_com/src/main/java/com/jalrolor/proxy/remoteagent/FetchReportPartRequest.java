/*
 * Holds the settings for a request that fetches one part of a report page, and moves them to and
 * from XML through the serialization callbacks. While parsing, createMember is called for each
 * child object element and readElement for each simple element, and each matches by name, so
 * fields fill in whatever order the elements arrive. Both save overloads pass the work to
 * saveContents. It writes the inherited RequestBase content first and then every field in a fixed
 * order. The String and Fields getters turn a null field into an empty value and store it, so
 * calling a getter before a save changes what is written.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Fetch Report Part Request
 */
public class FetchReportPartRequest extends RequestBase 
{
  /**
   * The paging values start at 0 and searchForward starts true. saveContents writes all of them on
   * every save, whether or not they were set.
   */
  private int yOffset             = 0;
  private int xOffset             = 0;
  private int pageSize            = 0;
  private int pageNumber          = 0;
  private boolean searchForward   = true;

  /**
   * These strings stay null until they are parsed or set. Their getters replace null with an empty
   * string and store it in the field.
   */
  private String bookmarkDataContext = null;
  private String dataContext = null;
	
  private String objectNames = null;
  /**
   * Stays null until a ParameterFields element is parsed, the setter is called, or
   * getParameterFields creates an empty Fields.
   */
  private Fields parameterFields = null;
    
  /**
   * Unlike parameterFields, this has no lazy default, so getClientCapability can return null.
   */
  private PropertyBag clientCapability = null; 
  
  
  public String getBookmarkDataContext()
  {
    // The empty string is stored, not just returned. After this call, saveContents passes "" to
    // the writer instead of null.
    if (this.bookmarkDataContext == null)
    {
      this.bookmarkDataContext = "";
    }
    return this.bookmarkDataContext;
  }

  /**
   * Gets the DataContext
   * 
   * @returns java.lang.String
   */
  public String getDataContext()
  {
    if (this.dataContext == null)
    {
      this.dataContext = "";
    }
    return this.dataContext;
  }

  /**
   * Gets the IsSearchForward property.
   * 
   * @returns the SearchForward
   */
  public boolean getIsSearchForward()
  {
    return this.searchForward;
  }

  /**
   * Gets the object names
   * 
   * @returns java.lang.String
   */
  public String getObjectNames()
  {
    if (this.objectNames == null)
    {
      this.objectNames = "";
    }
    return this.objectNames;
  }

  /**
   * Gets the page number
   * 
   * @returns the PageNumber
   */
  public int getPageNumber()
  {
    return this.pageNumber;
  }

  /**
   * Gets the page size
   * 
   * @returns the PageSize
   */
  public int getPageSize()
  {
    return this.pageSize;
  }

  /**
   * Gets the parameter fields
   * 
   * @returns com.jalrolor.sdk.occa.report.data.Fields
   */
  public Fields getParameterFields()
  {
    // The new Fields is kept, so a caller can add to the returned collection and those entries are
    // saved. Before this call, writeObjectElement receives null.
    if (this.parameterFields == null)
    {
      this.parameterFields = new Fields();
    }
    return this.parameterFields;
  }

  /**
   * Gets the x offset
   * 
   * @returns the XOffset
   */
  public int getXOffset()
  {
    return this.xOffset;
  }

  /**
   * Gets the y offset
   * 
   * @returns the YOffset
   */
  public int getYOffset()
  {
    return this.yOffset;
  }

  /*
   * Reading
   */

  public Object createMember( String name, Attributes attributes, XMLSerializationContext context, Map xmlSaveElement, boolean[] bHasClassId )
  {
    // ClassFactory builds a member for every child object element, whatever its name, and the
    // member is returned for the parser to fill. Only the two names below keep a reference. A
    // member of another type under either name raises ClassCastException at the cast.
    Object member = ClassFactory.createObject( attributes, context, bHasClassId );

    if (name.equals("ParameterFields") )
    {
      this.parameterFields = (Fields)member;
    }
    else if ( name.equals("ClientCapability") )
    {
      this.clientCapability = (PropertyBag)member;
    }
    return member;
  }

  public void endElement( String name, Map xmlSaveElement )
  {
  }

  public void readElement( String name, String body, Attributes attributes, Map xmlSaveElement )
  {
    // RequestBase handles each element first. Any name not matched below is ignored by this class.
    super.readElement( name, body, attributes, xmlSaveElement );
    if ( name.equals("YOffset") ) {
			// XMLConverter parses the element body. For example, YOffset with body 120 sets
			// yOffset to 120.
			this.yOffset = XMLConverter.getInt(body);
    } else if (name.equals("XOffset")) {
      this.xOffset = XMLConverter.getInt(body);
    } else if (name.equals("PageSize")) {
      this.pageSize = XMLConverter.getInt(body);
    } else if (name.equals("PageNumber")) {
      this.pageNumber = XMLConverter.getInt(body);
    } else if (name.equals("SearchForward")) {
      this.searchForward = XMLConverter.getBooleanValue(body);
    } else if (name.equals("BookmarkDataContext")) {
      // Text bodies are stored as they arrive, with no trimming or defaulting here.
      this.bookmarkDataContext = body;
    } else if (name.equals("DataContext")) {
      this.dataContext = body;
    } else if (name.equals("ObjectNames")) {
      this.objectNames = body;
    }
  }

  public void startElement( String name, Map xmlSaveElement, Attributes attributes )
  {
  }

  /*
   * Writing
   */

  public void save( XMLWriter writer, XMLSerializationContext context ) throws IOException
  {
    java.util.Properties headerAttrs;
    // The header attributes come from the XML form of the runtime class name, while the element
    // name is a fixed literal. A subclass would therefore get its own attributes under the same
    // element name.
    headerAttrs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
    writer.writeStartElement( "CrystalAnalysis.FetchReportPartRequest",headerAttrs );
    saveContents( writer,context );
    writer.writeEndElement("CrystalAnalysis.FetchReportPartRequest");
  }

  public void save( XMLWriter writer, String name, XMLSerializationContext context ) throws IOException
  {
    // In the nested form the caller picks the element name. The literal "2", this object and the
    // context all go to writeStartObjectElement.
    writer.writeStartObjectElement(name, "2",this,context);
    saveContents( writer,context );
    writer.writeEndElement( name );
  }

  public void saveContents( XMLWriter writer,XMLSerializationContext context ) throws IOException 
  {
    // Save inherited properties
		super.saveContents(writer,context);
    // Elements are written in the order below. readElement matches by name, so reading in this
    // class does not depend on that order.
    writer.writeIntElement( "XOffset", this.xOffset,null);
    writer.writeIntElement( "YOffset", this.yOffset,null );
    writer.writeIntElement( "PageSize", this.pageSize,null );
    writer.writeIntElement( "PageNumber",this.pageNumber,null );
    writer.writeBooleanElement( "SearchForward", this.searchForward, null );
    // The raw fields are passed here. A string never set and never read through its getter reaches
    // the writer as null, not as an empty string.
    writer.writeTextElement( "BookmarkDataContext", this.bookmarkDataContext,null);
    writer.writeTextElement( "DataContext", this.dataContext,null); 
    writer.writeTextElement( "ObjectNames",this.objectNames,null);				
    // Both objects are also passed raw and can be null unless getParameterFields ran first.
    writer.writeObjectElement( this.parameterFields, "ParameterFields",context);     	    
    writer.writeObjectElement( this.clientCapability,"ClientCapability",context);
  }
 
     
 	/**
	 * Sets the bookmark data context.
	 * @param bookmarkDataContext
	 */
	public void setBookmarkDataContext( String bookmarkDataContext ) 
	{
    // A null stored here is turned into an empty string by the getter on its next call.
    this.bookmarkDataContext = bookmarkDataContext;	
	}
  
  /**
   * Sets the DataContext
   * 
   * @param dataContext
   */
  public void setDataContext( String dataContext )
  {
    this.dataContext = dataContext;
  }

  /**
   * Sets the IsSearchForward property.
   * 
   * @param searchForward
   */
  public void setIsSearchForward( boolean searchForward )
  {
    this.searchForward = searchForward;
  }

  /**
   * Sets the object names
   * 
   * @param objectNames
   */
  public void setObjectNames( String objectNames )
  {
    this.objectNames = objectNames;
  }

  /**
   * Sets the page number
   * 
   * @param pageNumber
   */
  public void setPageNumber( 
      int pageNumber )
  {
    this.pageNumber = pageNumber;
  }

  /**
   * Sets the page size
   * 
   * @param pageSize
   */
  public void setPageSize( 
      int pageSize )
  {
    this.pageSize = pageSize;
  }

  /**
   * Sets the parameter fields
   * 
   * @param parameterFields
   */
  public void setParameterFields( Fields parameterFields )
  {
    // A null stored here makes getParameterFields create a fresh empty Fields on its next call.
    this.parameterFields = parameterFields;
  }

  /**
   * Sets the x offset
   * 
   * @param xOffset
   */
  public void setXOffset( int xOffset )
  {
    this.xOffset = xOffset;
  }

  /**
   * Sets the y offset
   * 
   * @param yOffset
   */
  public void setYOffset( int yOffset )
  {
    this.yOffset = yOffset;
  }    
  /**
   *  Sets the client capability
   */
  public void setClientCapability(PropertyBag clientCapability) 
  {
     // The reference is stored as given, and saveContents serializes this same object.
     this.clientCapability = clientCapability;
  }

  /**
   *  Gets the client capability
   */
	public PropertyBag getClientCapability()
	{
		return clientCapability;
	}
}
