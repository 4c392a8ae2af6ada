package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A vector of <code>IField</code> objects.
 */
public class Fields<E extends IField>
  extends ReportSDKVectorInternal<E>
  implements IXMLSerializable, IClone
{
  /**
   * Create another Fields object and copy this Fields object to it
   * @param fields the Fields to copy
   */
  public Fields( Fields<E> fields )
  {
    // Copies every element of the source into this new instance; a null source throws before
    // anything is copied.
    fields.copyTo( this, true );
  }

  /**
   * Creates a new Fields object
   */
  public Fields()
  {
  }

  /**
   * @see IXMLSerializable#createMember
   */
  public Object createMember( java.lang.String elementToken
                            , Attributes elementAttributes
                            , XMLSerializationContext context
                            , Map xmlVersionRange
                            , boolean[] isVersionedObject 
                            )
  {
    // The member is built from the element's attributes whatever the token is, and it is returned
    // even when it is not added here.
    Object member = ClassFactory.createObject( elementAttributes, context, isVersionedObject );
    // Only "Field" elements join the collection; any other token, or a factory result of null,
    // leaves this vector unchanged.
    if( elementToken.equals("Field") && member != null )
    {
      // The cast is unchecked because of erasure, so a member of the wrong field type only fails
      // later, when it is read back as E.
      @SuppressWarnings("unchecked")
      E f = (E)member;
      add( f );
    }
    return member;
  }

  /**
   * @see IXMLSerializable#endElement
   */
  public void endElement( java.lang.String elementToken
                        , java.util.Map nameSpaceEnv
                        )
  {
  }

  /**
   * @see IXMLSerializable#readElement
   */
  public void readElement( java.lang.String elementToken
                         , java.lang.String elementValue
                         , Attributes elementAttributes
                         , java.util.Map nameSpaceEnv
                         )
  {
  }

  /**
   * @see IXMLSerializable#save
   */
  public void save( XMLWriter writer
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartElement("PriteRio.Fields",
        XMLSerializationHelper.getHeaderAttributes(
            XMLConverter.getXMLFromClassName(this.getClass().getName())));
    saveContents( writer, context );
    writer.writeEndElement("PriteRio.Fields");
  }

  /**
   * @see IXMLSerializable#save
   */
  public void save( XMLWriter writer
                  , String elementToken
                  , XMLSerializationContext context
                  ) throws java.io.IOException
  {
    writer.writeStartObjectElement( elementToken, "2", this, context );
    saveContents( writer, context );
    writer.writeEndElement( elementToken );
  }

  /**
   * @see IXMLSerializable#saveContents
   */
  public void saveContents( XMLWriter writer
                          , XMLSerializationContext context
                          ) throws java.io.IOException
  {
    // The size is read once, so it must not change while the loop writes the elements.
    for( int i=0, cnt=size(); i<cnt; i++ )
    {
      // Each element must implement IXMLSerializable; any other element throws ClassCastException
      // here.
      writer.writeObjectElement( (IXMLSerializable) get(i), "Field", context );
    }
  }

  /**
   * @see IXMLSerializable#startElement
   */
  public void startElement( java.lang.String elementToken
                          , java.util.Map nameSpaceEnv
                          , Attributes elementAttributes 
                          )
  {
  }

  /**
   * Find a field in this collection.
   * @param nameOrDescription the name or description of the field to find
   * @param desiredKind if FieldDisplayNameType.fieldName, find a field by it's name, if
   *    FieldDisplayNameType.fieldDescription, find a field by it's description
   * @param locale the locale to use.  Only specify when desiredKind is fieldDescription.
   *    Use <code>new java.util.Locale("en","US")</code> for English/USA
   * @return The index (zero-based) of the field in this collection, or
   *    -1 if that field is not in this collection
   */
  public int find( String nameOrDescription, FieldDisplayNameType desiredKind, Locale locale )
  {
    // Stays -1 when nothing matches, including on an empty collection.
    int result = -1;
    int cnt = size();
    for( int i=0; i<cnt; i++ )
    {
      IField field = getField( i );
      String currentName = field.getDisplayName( desiredKind, locale );
      // Fields with no display name of the requested kind are skipped rather than compared.
      if( currentName != null )
      {
        // The match ignores case, and the first match wins, so with duplicate names the lowest
        // index is returned.
        if( currentName.equalsIgnoreCase( nameOrDescription ) )
        {
          result = i;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Find a field in this collection and return the field object if found.
   * @param nameOrDescription the name or description of the field to find
   * @param desiredKind if FieldDisplayNameType.fieldName, find a field by it's name, if
   *    FieldDisplayNameType.fieldDescription, find a field by it's description
   * @param locale the locale to use.  Only specify when desiredKind is fieldDescription.
   *    Use <code>new java.util.Locale("en","US")</code> for English/USA
   * @return The field, or <code>null</code> if that field is not in this collection
   */
  public IField findField( String nameOrDescription, FieldDisplayNameType desiredKind, Locale locale )
  {
    // Uses the same case-insensitive, first-match rules as find.
    int ndx = find( nameOrDescription, desiredKind, locale );
    IField result = null;
    if( ndx >= 0 )
    {
      result = getField( ndx );
    }
    return result;
  }

  /**
   * Gets a field object
   * @param index the zero-based index of the field to retrieve
   * @return The field object
   */
  public IField getField( int index )
  {
    return (IField)get( index );
  }

  /**
   * Forwards an add to the controller that owns whichever data definition list this vector is,
   * found by identity.
   */
  protected void doControllerAdd( int index, E toAdd ) throws ReportSDKException
  {
    IEROMControllerInterface controller = (IEROMControllerInterface)
      m_controllableMixin.getControllerInterface();
    // Formula, parameter and running total lists only accept appends; the result field list below
    // honours the requested index.
    if( this == controller.getDataDefController().getDataDefinition().getFormulaFields() )
    {
      // For example, with three formula fields only index 3 is accepted, and any other index
      // throws.
      if( index != controller.getDataDefController().getDataDefinition().getFormulaFields().size() )
      {
        Object[] params = { "FormulaField" };
        ReportSDKException.
          throwReportSDKException(
            -2147467259,
            SDKResourceManager.getStringWithParams(
              "Error_MustAddToEndOfVector",
              m_controllableMixin.getControllerInterface().getLocale(),
              params ) );
      }
      controller.getFormulaFieldController().add((IFormulaField) toAdd );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getParameterFields() )
    {
      if( index != controller.getDataDefController().getDataDefinition().getParameterFields().size() )
      {
        Object[] params = { "ParameterField" };
        ReportSDKException.
          throwReportSDKException(
            -2147467259,
            SDKResourceManager.getStringWithParams(
              "Error_MustAddToEndOfVector",
              m_controllableMixin.getControllerInterface().getLocale(),
              params ) );
      }
      controller.getParameterFieldController().add((IParameterField) toAdd );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getRunningTotalFields() )
    {
      if( index != controller.getDataDefController().getDataDefinition().getRunningTotalFields().size() )
      {
        Object[] params = { "RunningTotalField" };
        ReportSDKException.
          throwReportSDKException(
            -2147467259,
            SDKResourceManager.getStringWithParams(
              "Error_MustAddToEndOfVector",
              m_controllableMixin.getControllerInterface().getLocale(),
              params ) );
      }
      controller.getRunningTotalFieldController().add((IRunningTotalField) toAdd );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getResultFields() )
    {
      controller.getResultFieldController().add( index, toAdd );
    }
    else
    {
      // Reached only when this vector is not one of the four lists, which should not happen for a
      // controllable Fields.
      assert( false );
    }
  }

  /**
   * Hands the removal of the element at this index to the matching controller, which receives the
   * object rather than the index.
   */
  protected void doControllerRemove( int index ) throws ReportSDKException
  {
    IEROMControllerInterface controller = (IEROMControllerInterface)
      m_controllableMixin.getControllerInterface();
    if( this == controller.getDataDefController().getDataDefinition().getFormulaFields() )
    {
      // The element is read before the controller acts, so the index must still be valid here.
      controller.getFormulaFieldController().remove((IFormulaField) get( index ) );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getParameterFields() )
    {
      controller.getParameterFieldController().remove((IParameterField) get( index ) );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getRunningTotalFields() )
    {
      controller.getRunningTotalFieldController().remove((IRunningTotalField) get( index ) );
    }
    else if( this == controller.getDataDefController().getDataDefinition().getResultFields() )
    {
      controller.getResultFieldController().remove((IField) get( index ) );
    }
    else
    {
      assert( false );
    }
  }

  /**
   * Only parameter fields get a modify call with the old and new values; every other list takes
   * the inherited behaviour.
   */
  protected void doControllerSet( int index, E toSet ) throws ReportSDKException
  {
    IEROMControllerInterface controller = (IEROMControllerInterface)
      m_controllableMixin.getControllerInterface();
    if( this == controller.getDataDefController().getDataDefinition().getParameterFields() )
    {
      IParameterField existing = (IParameterField) get( index );
      controller.getParameterFieldController().modify( existing, (IParameterField) toSet );
    }
    else
    {
      super.doControllerSet( index, toSet );
    }
  }

  /**
   * True only when the immediate ancestor is a DataDefinition, so nested field lists are not
   * directly controllable.
   */
  public boolean isDirectlyControllable()
  {
    return ( ( m_controllableMixin.getAncestor(0) ) instanceof DataDefinition );
  }

  /**
   * Decides whether this collection owns a member; an owned member is treated as a child, while an
   * unowned one is only a reference.
   */
  public boolean isOwner( Object member )
  {
    // Result fields and detail chart fields own only summary fields;
    // procedure parameters and index fields own nothing.
    java.lang.Object parent = m_controllableMixin.getAncestor(0);
    // The check is by identity, so it applies only to the definition's own result field list.
    if( parent instanceof DataDefinition && this == ((DataDefinition)parent).getResultFields() && !(member instanceof SummaryField) )
    {
      return false;
    }
    else if( parent instanceof ChartDefinition && ((ChartDefinition)parent).getChartType() == ChartType.detail && !(member instanceof SummaryField) )
    {
      return false;
    }
    else if( parent instanceof Procedure && this == ((Procedure)parent).getParameters() )
    {
      return false;
    }
    else if( parent instanceof Index )
    {
      return false;
    }
    return true;
  }

}
