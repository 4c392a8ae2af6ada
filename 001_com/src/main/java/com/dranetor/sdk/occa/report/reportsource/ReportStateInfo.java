package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p> The ReportStateInfo object holds database logon information, parameter
 * fields, selection formulas, interactive sort information and the client
 * caching flag of a report.</p>
 */
public class ReportStateInfo implements IReportStateInfo, IClone, IXMLSerializable
{
    // CONSTANTS
    //
    private static final String CLASS_NAME                          = "PriteRio.ReportStateInfo";
    /**
     * Element names are part of the XML format, used by saveContents, readElement and createMember
     * alike.
     */
    private static final String CONNECTION_INFOS_TAG                = "ConnectionInfos";
    private static final String SELECTION_FORMULA_TAG               = "SelectionFormula";
    private static final String PARAMETER_FIELDS_TAG                = "ParameterFields";
    private static final String VIEW_TIME_SELECTION_FORMULA_TAG     = "ViewTimeSelectionFormula";
    private static final String GROUP_SELECTION_FORMULA_TAG = "GroupSelectionFormula";
    private static final String SORT_INFOS_TAG                      = "SortInfos";
    private static final String CLIENT_SUPPORTS_CACHING_TAG         = "ClientSupportsCaching";
    
    // FIELDS

    /**
     * The database logon information.
     */
    private ConnectionInfos         databaseLogOnInfos      = null;

    /**
     * The selection formula.
     */
    private String                  selectionFormula        = null;
    
    /**
     * The definition of parameter fields.
     */
    private Fields<IParameterField> parameterFields         = null;
    
    /**
     * The view time selection formula.
     */
    private String                  viewTimeSelectionFormula = null;
    
    /**
     * The group selection formula.
     */
    private String                  groupSelectionFormula    = null;

    /**
     * The interactive sort order field definitions to apply.
     */
    private SortInfos               interactiveSortInfos    = null;

    /**
     * This flag indicates whether the client supports caching or not.
     */
    private boolean                 clientSupportsCaching   = false;

    
  // CONSTRUCTORS
  //
  public ReportStateInfo()
  {
  }

  /**
   * Clone constructor.
   */
  public ReportStateInfo( IReportStateInfo reportStateInfo )
  {
    // A null source leaves every field at its default: null formulas, null collections and caching
    // off.
    if ( reportStateInfo == null ) 
    {
        return;
    }

    if ( reportStateInfo.getSelectionFormula() != null )
    {
        selectionFormula = reportStateInfo.getSelectionFormula();
    }

    if ( reportStateInfo.getViewTimeSelectionFormula() != null )
    {
        viewTimeSelectionFormula = reportStateInfo.getViewTimeSelectionFormula();
    }
    
    if ( reportStateInfo.getGroupSelectionFormula() != null )
    {
        groupSelectionFormula = reportStateInfo.getGroupSelectionFormula();
    }

    if ( reportStateInfo.getParameterFields() != null )
    {
        // Parameter fields are read through the IReportStateInfo interface and deep copied.
        parameterFields = (Fields<IParameterField>)reportStateInfo.getParameterFields().clone( true );
    }

    if ( reportStateInfo.getDatabaseLogOnInfos() != null )
    {
        // Logon infos and sort infos are deep copied so the new object does not share them with
        // the source.
        databaseLogOnInfos = (ConnectionInfos)reportStateInfo.getDatabaseLogOnInfos().clone( true );
    }
    
    if ( reportStateInfo.getInteractiveSortInfos() != null )
    {
        interactiveSortInfos = (SortInfos)reportStateInfo.getInteractiveSortInfos().clone( true );
    }

    // The caching flag is copied even when the source's other fields are null.
    clientSupportsCaching = reportStateInfo.getClientSupportsCaching();
  }

  // METHODS
  //

  /*
   * Returns a clone of this object.
   * See com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
   */
  public Object clone( boolean cloneMode )
  {
    ReportStateInfo reportStateInfo = new ReportStateInfo();
    
    copyTo( reportStateInfo, cloneMode );

    return reportStateInfo;
  }

  /*
   * Copies the contents of this object into the specified object.
   * See com.dranetor.sdk.occa.report.lib.IClone#copyTo(java.lang.Object, boolean)
   */
  public void copyTo( Object obj, boolean cloneMode )
  {
    if ( obj == null )
    {
        throw new NullPointerException();
    }
    
    if ( ! ( obj instanceof IReportStateInfo ) )
    {
        throw new ClassCastException();
    }
    
    IReportStateInfo reportStateInfo = (IReportStateInfo)obj;
    
    // With cloneMode false, logon infos, parameter fields and sort infos are shared by reference
    // with the target; with true they are cloned when present.
    if ( databaseLogOnInfos != null && cloneMode ) 
    {
        reportStateInfo.setDatabaseLogOnInfos( (ConnectionInfos)databaseLogOnInfos.clone( cloneMode ) );
    }
    else
    {
        reportStateInfo.setDatabaseLogOnInfos( databaseLogOnInfos );
    }

    if ( parameterFields != null && cloneMode ) 
    {
        reportStateInfo.setParameterFields( (Fields<IParameterField>)parameterFields.clone( cloneMode ) );
    }
    else
    {
        reportStateInfo.setParameterFields( parameterFields );
    }
    
    // Formulas are Strings and are always passed by reference, whatever the clone mode.
    reportStateInfo.setSelectionFormula( selectionFormula );
    reportStateInfo.setViewTimeSelectionFormula( viewTimeSelectionFormula );
    reportStateInfo.setGroupSelectionFormula( groupSelectionFormula );
    
    if ( interactiveSortInfos != null && cloneMode )
    {
        reportStateInfo.setInteractiveSortInfos( (SortInfos)interactiveSortInfos.clone( cloneMode ) );
    }
    else
    {
        reportStateInfo.setInteractiveSortInfos( interactiveSortInfos );
    }

    reportStateInfo.setClientSupportsCaching( clientSupportsCaching );
  }

  /* (non-Javadoc)
   * @see com.dranetor.sdk.occa.report.reportsource.IReportStateInfo#getDatabaseLogOnInfos()
   */
  public ConnectionInfos getDatabaseLogOnInfos()
  {
    return databaseLogOnInfos;
  }

  /*
   * Returns parameter fields with data.
   * See com.dranetor.sdk.occa.report.reportsource.IReportStateInfo#getParameterFields()
   */
  public Fields<IParameterField> getParameterFields()
  {
    return parameterFields;
  }

  /**
   * Returns the selection formula value.
   * @return A string containing the selection formula for a report.
   */
  public String getSelectionFormula()
  {
    return selectionFormula;
  }

  /**
   * Returns the view time selection formula valuefor a report.
   * @return A string containing the view time selection formula.
   */
  public String getViewTimeSelectionFormula()
  {
    return viewTimeSelectionFormula;
  }

  /**
   * Returns the group selection formula.
   * @return A string containing the group selection formula. 
   */
  public String getGroupSelectionFormula()
  {
    return groupSelectionFormula;
  }

  /**
   * Returns interactive sort order field definitions.
   * @return The interactive sort order field definitions set on this object.
   */
  public SortInfos getInteractiveSortInfos()
  {
    return interactiveSortInfos;
  }
  
  /**
   * Returns a indicator of what the client caching supports.
   * @return A flag indicating client caching support: true - caching supported, false - caching not supported.
   */
  public boolean getClientSupportsCaching()
  {
    return clientSupportsCaching;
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
    
    if ( ! ( obj instanceof IReportStateInfo ) )
    {
        return false;
    }
    
    IReportStateInfo reportStateInfo = (IReportStateInfo)obj;
    
    // Collections are compared through CloneUtil, so two nulls count as equal content.
    if ( ! CloneUtil.hasContent( databaseLogOnInfos, reportStateInfo.getDatabaseLogOnInfos() ) )
    {
        return false;
    }
    
    if ( ! CloneUtil.hasContent( parameterFields, reportStateInfo.getParameterFields() ) )
    {
        return false;
    }

    // All three formulas compare without regard to case, so formulas differing only in letter case
    // count as the same state.
    if ( ! CloneUtil.equalStringsIgnoreCase( selectionFormula, reportStateInfo.getSelectionFormula() ) )
    {
        return false;
    }
    
    if ( ! CloneUtil.equalStringsIgnoreCase( viewTimeSelectionFormula, reportStateInfo.getViewTimeSelectionFormula() ) )
    {
        return false;
    }
    
    if ( ! CloneUtil.equalStringsIgnoreCase( groupSelectionFormula, reportStateInfo.getGroupSelectionFormula() ) )
    {
        return false;
    }
    
    if ( ! CloneUtil.hasContent( interactiveSortInfos, reportStateInfo.getInteractiveSortInfos() ) )
    {
        return false;
    }

    if ( clientSupportsCaching != reportStateInfo.getClientSupportsCaching() )
    {
        return false;
    }
     
    return true;
  }

  /**
   * Sets the new database logon information
   * @param connectionInfos The new database logon information
   */
  public void setDatabaseLogOnInfos( ConnectionInfos connectionInfos ) 
  {
    this.databaseLogOnInfos = connectionInfos;
  }

  /*
   * Sets the new parameter fields with data.
   * See com.dranetor.sdk.occa.report.reportsource.IReportStateInfo#setParameterFields(com.dranetor.sdk.occa.report.data.Fields)
   */
  public void setParameterFields( Fields<IParameterField> fields ) 
  {
    this.parameterFields = fields;
  }

  /**
   * Sets the new selection formula value.
   * @param selectionFormula The new selection formula.
   */
  public void setSelectionFormula( String selectionFormula )
  {
    this.selectionFormula = selectionFormula;
  }

  /**
   * Sets the new view time selection formula.
   * @param viewTimeSelectionFormula The new view time selection formula.
   */
  public void setViewTimeSelectionFormula( String viewTimeSelectionFormula )
  {
    this.viewTimeSelectionFormula = viewTimeSelectionFormula;
  }

  /**
   * Sets the new group selection formula.
   * @param groupSelectionFormula The new group selection formula.
   */
  public void setGroupSelectionFormula( String groupSelectionFormula)
  {
    this.groupSelectionFormula = groupSelectionFormula;
  }

  /**
   * Sets interactive sort order field definitions.
   * @param sortInfos The new interactive sort order field definitions.
   */
  public void setInteractiveSortInfos( SortInfos sortInfos )
  {
      interactiveSortInfos = sortInfos;
  }

  /**
   * Sets the specified indicator of what the client caching supports.
   * @param  clientCachingSupport A flag indicating client caching support: true - caching supported, false - caching not supported.
   */
  public void setClientSupportsCaching( boolean clientCachingSupport )
  {
    clientSupportsCaching = clientCachingSupport;
  }

  //========================================================================================
  // SERIALIZATION
  //========================================================================================    

  /**
   * Called by startElement to indicate the object and its data are being
   * created.
   */
  public void startElement(String s, Map map, Attributes attributes)
  {
  }

  /**
   * Saves the contents of this object.
   * @param xmloutputstream The XMLWriter object.
   * @param context The XMLSerialization context.
   * @throws java.io.IOException
   */
  public void saveContents( XMLWriter xmloutputstream, XMLSerializationContext context) throws java.io.IOException
  {
    // Parameter fields are written before connection infos; readers here match by tag name, not
    // position.
    xmloutputstream.writeObjectElement( parameterFields, PARAMETER_FIELDS_TAG, context );
    xmloutputstream.writeObjectElement( databaseLogOnInfos, CONNECTION_INFOS_TAG, context );
    xmloutputstream.writeTextElement( SELECTION_FORMULA_TAG, selectionFormula, null );
    xmloutputstream.writeTextElement( VIEW_TIME_SELECTION_FORMULA_TAG, viewTimeSelectionFormula, null );
    xmloutputstream.writeTextElement( GROUP_SELECTION_FORMULA_TAG, groupSelectionFormula, null );
    xmloutputstream.writeObjectElement( interactiveSortInfos, SORT_INFOS_TAG, context );
    // The caching flag is written here and read back by readElement.
    xmloutputstream.writeBooleanElement( CLIENT_SUPPORTS_CACHING_TAG, clientSupportsCaching, null );
  }

    /*
     * Called by createObject to create the objects encapsulated in this object.
     * See com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
     */
    public Object createMember( String tag, Attributes attributes, XMLSerializationContext context, Map map, boolean[] readflag)
    {
        // The member object is created for any tag; only connection infos, parameter fields and
        // sort infos are stored, and other tags are just returned.
        Object object = ClassFactory.createObject( attributes, context, readflag);
        if ( tag.equals( CONNECTION_INFOS_TAG ) )
        {
            databaseLogOnInfos = (ConnectionInfos)object;
        }
        else if (tag.equals( PARAMETER_FIELDS_TAG ))
        {
            parameterFields = (Fields<IParameterField>)object;
        }
        else if (tag.equals( SORT_INFOS_TAG ))
        {
            interactiveSortInfos = (SortInfos)object;
        }

        return object;
    }

  /*
   * Called by startElement after the object is created with data from the element.
   * See com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
   */
  public void readElement( String tag, String value, Attributes attributes, Map map )
  {   
    // The three formula tags and the caching flag are read here; the object members arrive through createMember.
    if (tag.equals( SELECTION_FORMULA_TAG ))
    {
        selectionFormula = value;
    }
    else if (tag.equals( VIEW_TIME_SELECTION_FORMULA_TAG ))
    {
        viewTimeSelectionFormula = value;
    }
    else if (tag.equals( GROUP_SELECTION_FORMULA_TAG ))
    {
        groupSelectionFormula = value;
    }
    else if (tag.equals( CLIENT_SUPPORTS_CACHING_TAG ))
    {
        clientSupportsCaching = Boolean.valueOf( value ).booleanValue();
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
  public void save(XMLWriter xmlwriter, String s, XMLSerializationContext context) throws java.io.IOException
  {
    // Nested form used when this state sits inside another element named s.
    xmlwriter.writeStartObjectElement( s, "2", this, context );
    
    saveContents( xmlwriter, context );
    
    xmlwriter.writeEndElement( s );
  }

  /**
   * Called at the end of endElement after the object and its data are created.
   */
  public void endElement( String s, Map map )
  {
  }


}
