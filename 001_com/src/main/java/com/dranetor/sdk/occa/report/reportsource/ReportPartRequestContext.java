package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
*
* <p>A ReportPartRequestContext object contains all information about a request for a report part.</p>
*
* <p>By default, the search is forward, the page number is 1 and the page size is 1.</p>
*
*/
public class ReportPartRequestContext extends ReportPartRequestContextBase implements IReportPartRequestContext, IClone, IXMLSerializable
{
// CONSTANTS
  //
  private static final String CLASS_NAME                  = "PriteRio.ReportPartRequestContext";
  /**
   * Tag names are part of the XML format and must match between saveContents and readElement.
   */
  private static final String BOOKMARK_TAG                = "Bookmark";
  private static final String IS_SEARCH_FORWARD_TAG       = "IsSearchForward";
  private static final String PAGE_NUMBER_TAG             = "PageNumber";
  private static final String PAGE_SIZE_TAG               = "PageSize";
  private static final String OPTIONS_TAG             = "Options";
  
  // FIELDS
  //
  private String      bookmark                = null;
  private boolean     isSearchForward         = true;
  private int         pageNumber               = 1;
  private int         pageSize                = 1;
  /**
   * Filled only while reading, when an Options member is met, and read back in endElement. It is
   * never written by saveContents.
   */
  private IReportPartRequestContext optionsContext = null; // Temporary, used for reading only
  
  // CONSTRUCTORS
    //
    public ReportPartRequestContext()
    {
    }
    
  /**
  * Clone constructor.
  */
  public ReportPartRequestContext(IReportPartRequestContext reqContext)
  {
    ((IClone) reqContext).copyTo(this, true);
  }

  /**
  * Creates a new ReportPartRequestContext object from the given RequestContext object
  * @param context A RequestContext object containing information about a certain report
  */
  public ReportPartRequestContext(RequestContext context)
  {
    // Only the base fields come from the RequestContext; bookmark, search direction, page number
    // and page size keep their defaults (null, true, 1, 1).
    super(context);
  }
  
  public ReportPartRequestContext(ReportPartRequestContextBase pRequestContextBase)
  {
     super(pRequestContextBase);
  }
  
    /**
    * Copy Constructor for class.
    * @param context ReportPartRequestContext object representing the information
    * about the ReportPartRequest.
    */
    public ReportPartRequestContext( ReportPartRequestContext context )
    {
        super( context );
        
        // The null check guards only this class's fields; whether super accepts null depends on
        // the base constructor.
        if (context != null)
        {
            bookmark         = context.getBookmark();
            isSearchForward  = context.getIsSearchForward();
            // Plain copy: bookmark is a String, so sharing the reference is enough.
            pageNumber       = context.getPageNumber();
            pageSize         = context.getPageSize();
        }
    }
  
    // METHODS
    //

    /*
     * Returns a clone of this object.
     * See com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
     */
    public Object clone( boolean cloneMode )
    {
        ReportPartRequestContext requestContext = new ReportPartRequestContext();
    
        copyTo( requestContext, cloneMode );
    
        return requestContext;
    }

    /**
    * Returns the bookmark of the contents for this part request.
    * @return the bookmark of the contents for this part request
    */
    public String getBookmark()
    {
        return bookmark;
    }

    /**
    * Returns a boolean value to indicate the search order of this part request.
    * @return a boolean value indicates whether this request searching is doing forward
      ** or backward.
    */
    public boolean getIsSearchForward()
    {
        return isSearchForward;
    }

    /**
    * Returns the page number of this part request.
    * @return the page number of this part request
    */
    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
    * Returns the page size of this part request.
    * @return the page size of this part request
    */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
    * Returns a boolean value return by the comparison of this ReportPartRequestContext
    * with the specified ReportPartRequestContext.
    * @param requestContext A ReportPartRequestContext object containing information about a certain
    * record part request
    * @return True if the value of all fields in this request context object is the same as the
      * value of the fields in the specified request context object; false otherwise
    */
    public boolean hasContent(Object requestContext)
    {
        if (requestContext == null)
        {
            return false;
        }

        if ( ! (requestContext instanceof IReportPartRequestContext) )
        {
            return false;
        }

        IReportPartRequestContext context = (IReportPartRequestContext)requestContext;
        
        // Base content, including report part IDs, is compared first; any difference there stops
        // the comparison.
        if ( ! super.hasContent(context) )
        {
        	return false;
        }  
            
        if (isSearchForward != context.getIsSearchForward())
        {
            return false;
        }
    
        if (pageNumber != context.getPageNumber())
        {
            return false;
        }
    
        if (pageSize != context.getPageSize())
        {
            return false;
        }
    
        // Bookmarks compare without regard to case, so "Top" and "TOP" count as the same request.
        if ( ! CloneUtil.equalStringsIgnoreCase( bookmark, context.getBookmark() ) )
        {
            return false;
        }
    
        return true;
    }
    
    /**
    * Sets the bookmark for this part request.
    * @param bookmark A String value representing the bookmark for this part request
    */
    public void setBookmark( String bookmark )
    {
        this.bookmark = bookmark;
    }

    /**
    * Sets the the boolean value for this request's search order
    * @param forward A boolean value representing the search order for this part request.
    * True indicates that searching is doing in forward direction; False indicates searching
    * is doing in the backward direction.
    */
    public void setIsSearchForward(boolean forward)
    {
        isSearchForward = forward;
    }
    
    /**
    * Sets the page number of this part request.
    * @param pagenumber A integer value representing the page number of this part request
    */
    public void setPageNumber(int pagenumber)
    {
        pageNumber = pagenumber;
    }
    
    /**
    * Sets the the page size value for this request.
    * @param size A integer value representing the page size for this request
    */
    public void setPageSize(int size)
    {
        pageSize = size;
    }

    public void copyTo(Object reqContext, boolean cloneMode )
    {
          if (reqContext == null)
          {
              throw new NullPointerException();
          }

          // The base copy runs before the type check, so a target that is a base context but not
          // an IReportPartRequestContext gets base fields written and then throws
          // ClassCastException.
          super.copyTo(reqContext, cloneMode);
          
          if ( ! (reqContext instanceof IReportPartRequestContext) )
          {
              throw new ClassCastException();
          }

          IReportPartRequestContext context = (IReportPartRequestContext)reqContext;

          context.setIsSearchForward(isSearchForward);
          context.setPageNumber(pageNumber);
         
          context.setPageSize(pageSize);

          context.setBookmark( bookmark );
    }        
     
    //========================================================================================
    // SERIALIZATION
    //========================================================================================    

     /**
      * Called by createObject to create the objects encapsulated in this object; keeps the
      * Options member so that endElement can take its values.
      */
    public Object createMember( String tag, Attributes attributes, XMLSerializationContext context, Map map, boolean[] readflag)
    {
         // The base class creates the member and stores report part IDs; this override only
         // additionally keeps the Options member.
         Object object = super.createMember(tag,attributes,context,map,readflag);
       
         if (tag.equals(OPTIONS_TAG))
              optionsContext = (IReportPartRequestContext)object;
         
         return object;
    }

   /**
    * Called by startElement after the object is created with data from the element.
    */
    public void readElement(String tag, String value, Attributes attributes, Map map)
    {   
        // Base tags are handled first; the tags below are this class's own and do not overlap with
        // them.
        super.readElement(tag, value,attributes,map);
        if (tag.equals(PAGE_NUMBER_TAG) )
            pageNumber =  XMLConverter.getInt( value );
        else if (tag.equals(PAGE_SIZE_TAG) )
            pageSize = XMLConverter.getInt( value );              
        else if (tag.equals( BOOKMARK_TAG) )
            bookmark = value;
        else if (tag.equals(IS_SEARCH_FORWARD_TAG) )
            isSearchForward = XMLConverter.getBooleanValue(value);
    }

    /**
    * Serializes this object. Constructs the outermost wrapper
    * tag.  Calls saveContents() to generate the tags to represent
    * the other methods on this class.
    */
    public void save(XMLWriter xmloutputstream, XMLSerializationContext context) throws java.io.IOException
    {
        xmloutputstream.writeStartElement(
            CLASS_NAME, 
            XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
            
        saveContents(xmloutputstream, context);
        xmloutputstream.writeEndElement( CLASS_NAME );
    }

    /**
    * Called by an instance of a class implementing IXMLSerializable
    * to write out the opening and closing tags for this object, and
    * to call saveContents() for the main tags.  Classes implementing
    * IXMLSerializable call this method and pass in their tagName.
    */
    public void save(XMLWriter xmloutputstream, String tagName, XMLSerializationContext context) throws java.io.IOException
    {
        // Nested form: the caller's tagName wraps the same contents written by the standalone
        // save.
        xmloutputstream.writeStartObjectElement(tagName, "2", this, context);
        saveContents(xmloutputstream, context);
        xmloutputstream.writeEndElement(tagName);
    }

  /**
  * Saves the contents of this object.  Called by save().  This is
  * the heart of serialization.  It writes the actual values to the XML.
  */
  public void saveContents(XMLWriter xmloutputstream, XMLSerializationContext context) throws java.io.IOException
  {
    // Base contents are written first, then page number, page size, search direction and bookmark.
    super.saveContents(xmloutputstream,context);
    xmloutputstream.writeIntElement(   PAGE_NUMBER_TAG,       pageNumber,    null);
    xmloutputstream.writeIntElement(   PAGE_SIZE_TAG,         pageSize,      null);
    xmloutputstream.writeBooleanElement(IS_SEARCH_FORWARD_TAG, isSearchForward,null);
    xmloutputstream.writeTextElement(  BOOKMARK_TAG,          bookmark,      null);
  }

    /**
    * Called at the end of endElement after the object and its data are created.
    */
    public void endElement(String s, Map map)
    {   
       // Values come from the Options member only when endElement gets an empty, non-null name and
       // an Options member was read; they then overwrite anything read from the direct tags.
       if (s != null && s.length() == 0 && optionsContext != null)
       {
            bookmark        = optionsContext.getBookmark();
            isSearchForward = optionsContext.getIsSearchForward();
            pageNumber      = optionsContext.getPageNumber();
            pageSize        = optionsContext.getPageSize();
       }
    }

}
