package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
*   This class is base class of  ReportPartRequestContext for all Report Part Request.
**
*/
abstract public class ReportPartRequestContextBase extends RequestContextBase implements IReportPartRequestContextBase, IClone, IXMLSerializable
{
// CONSTANTS
  //
  private static final String REPORT_PART_IDS_TAG         = "ReportPartIDs";
  
  // FIELDS
  //
  private ReportPartIDs ReportPartIDs                     = null;
  
  // CONSTRUCTORS
    //
    public ReportPartRequestContextBase()
    {
    }
    
  /**
  * Copy Constructor for class.
  */
  public ReportPartRequestContextBase(ReportPartRequestContextBase pContext)
  {
     // Report part IDs are deep copied, so changes to the copy do not reach the source's IDs.
     super(pContext);
     if (pContext != null && pContext.getReportPartIDs() != null)
     {
        ReportPartIDs = (ReportPartIDs)pContext.getReportPartIDs().clone(true); 
     }
  } 
  
  /**
   * Creates a new ReportPartRequestContextBase object from the given RequestContextBase object.
   * @param context A RequestContextBase object containing information about a certain
   * part request.
   */
  public ReportPartRequestContextBase(RequestContextBase context)
  {
    // Only the RequestContextBase fields are taken; report part IDs stay null.
    super(context);
  }

    // METHODS
    //

    /*
     * Always returns null; subclasses create their own clones.
     * See com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
     */
    public Object clone(boolean cloneMode)
    { 
        // Returns null; concrete subclasses such as ReportPartRequestContext override this and
        // build their own instance.
        return null;
    }
    
    /**
    * Returns the report parts IDs for this request.
    * @return A ReportPartIDs object representing the IDs for all report parts.
    */
    public ReportPartIDs getReportPartIDs()
    {
        return ReportPartIDs;
    }

    /**
    * Returns a boolean value return by the comparison of this ReportPartRequestContextBase
    * with the specified one.
    * @param requestContext A RequestContextBase object containing information about a certain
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

        if ( ! (requestContext instanceof IReportPartRequestContextBase) )
        {
            return false;
        }

        IReportPartRequestContextBase context = (IReportPartRequestContextBase)requestContext;
        
        if ( ! super.hasContent(context) )
        {
        	return false;
        }  
            
        // CloneUtil compares the IDs, so two null ID sets can be equal.
        if ( ! CloneUtil.hasContent( ReportPartIDs, context.getReportPartIDs() ) )
        {
            return false;
        }

        return true;
    }
    
    /**
    * Sets the report parts IDs for this request.
    * @param pIds The ReportPartIDs object representing the IDs for all report parts.
    */
    public void setReportPartIDs(ReportPartIDs pIds)
    {
        ReportPartIDs = pIds;
    }

    public void copyTo(Object requestContext, boolean cloneMode )
    {
        if (requestContext == null)
        {
            throw new NullPointerException();
        }

        // Parent fields are copied before the type check, so a target of the wrong type has
        // already been partly written when ClassCastException is thrown.
        super.copyTo(requestContext, cloneMode);
        
        if ( ! (requestContext instanceof IReportPartRequestContextBase) )
        {
            throw new ClassCastException();
        }

        IReportPartRequestContextBase context = (IReportPartRequestContextBase)requestContext;

        // With cloneMode false, or no IDs, the target shares the same ReportPartIDs reference.
        if ( ReportPartIDs != null && cloneMode ) 
        {
            context.setReportPartIDs( (ReportPartIDs)ReportPartIDs.clone(cloneMode) );
        }
        else
        {
            context.setReportPartIDs(ReportPartIDs);
        }
    }
     
    //========================================================================================
    // SERIALIZATION
    //========================================================================================    

     /**
      * called by createObject, to create the objects encapsulated in this object.
      */
    public Object createMember( String tag, Attributes attributes, XMLSerializationContext context, Map map, boolean[] readflag)
    {
         Object object = super.createMember(tag, attributes, context, map, readflag);
         if (tag.equals(REPORT_PART_IDS_TAG))
         {
              // The cast assumes the object created for this tag is a ReportPartIDs.
              ReportPartIDs = (ReportPartIDs)object;
         }   
                 
         return object;
    }

   /**
    * Called by startElement after the object is created with data from the element.
    */
    public void readElement(String tag, String value, Attributes attributes, Map map)
    {               
         super.readElement(tag, value, attributes, map);
    }

    /**
    * Placeholder to satisfy interface abstract method; writes nothing.
    * @param xmloutputstream The XMLWriter object
    * @param context the serialization context
    * @throws java.io.IOException
    */
    public void save(XMLWriter xmloutputstream, XMLSerializationContext context) throws java.io.IOException{}

    /**
    * Writes the contents of this object to xml.
    * @param xmloutputstream The XMLWriter object
    * @param name the tag name
    * @param context The XMLSerialization context
    * @throws java.io.IOException
    */
    public void save(XMLWriter xmloutputstream, String name, XMLSerializationContext context) throws java.io.IOException
    {
        // The name is not used and no wrapper element is written; only the contents go out,
        // leaving the wrapping to subclasses.
        saveContents(xmloutputstream, context);
    }

  /**
  * Saves the contents of this object.  Called by save().  This is
  * the heart of serialization.  It writes the actual values to the XML.
  * @param xmloutputstream The XMLWriter object
  * @param context The XMLSerialization context
  * throws java.io.IOException
  */
  public void saveContents(XMLWriter xmloutputstream, XMLSerializationContext context) throws java.io.IOException
  {
    super.saveContents(xmloutputstream, context);
    // Report part IDs follow the parent's contents; subclasses write their own fields after this.
    xmloutputstream.writeObjectElement(    ReportPartIDs,              REPORT_PART_IDS_TAG,      context);
  }

}
