package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Defines a special field
 *
 *
 */
public class SpecialField extends Field implements ISpecialField
{
  /**
   * Construct a new SpecialField with the type RecordNumber.
   *
   */
  public SpecialField()
  {
    // The type also sets the name, value type and length, so this field starts as a complete
    // RecordNumber field.
    setSpecialType(SpecialFieldType.recordNumber);
  }

  /**
   * Construct a new SpecialField with the specified
   * {@link com.jalrolor.sdk.occa.report.data.SpecialFieldType special type}.
   *
   * @param specialType - the type of the SpecialField
   *
   */
  public SpecialField(SpecialFieldType specialType)
  {
    setSpecialType(specialType);
  }

  /**
   * Copy constructor
   *
   * @param pSpecialField the source object
   */
  public SpecialField(ISpecialField pSpecialField)
  {
    // Always a deep copy; it also overwrites the record number type set by nothing here, since
    // copyTo sets the type last.
    pSpecialField.copyTo(this, true);
  }

  /**
   * Clones the object.
   *
   * @param deep  Determines if it is a Deep copy or Shallow Copy
   *
   * @return the clone object
   */
  public Object clone(boolean deep)
  {
    // The no-argument constructor first sets the record number type; copyTo then replaces it with
    // this object's type.
    SpecialField tField = new SpecialField();
    copyTo(tField,deep);
    return tField;
  }

  /**
   * Copies the content of this object into <i>tgtObject</i>
   *
   * @param tgtObject  Destination Object
   * @param deep  Determines if it is a Deep copy or Shallow Copy
   */
  public void copyTo(Object tgtObject, boolean deep)
  {
    // The base class copies first; the special type is set last, so its name, value type and
    // length win over what the base copied.
    super.copyTo(tgtObject, deep);
    if (! (tgtObject instanceof ISpecialField) )
    {
      throw new ClassCastException();
    }
    ISpecialField tSField = (ISpecialField) tgtObject;
    // setSpecialType also resets the target's name, value type and length to match the type.
    tSField.setSpecialType(m_SpecialType);
  }

  /**
   * Indicates the end of an element.
   *
   * @param elementName The element name.
   * @param fieldNames must be empty.
   */
  public void endElement(String elementName, Map fieldNames)
  {
  }

  /**
   * Returns the {@link com.jalrolor.sdk.occa.report.data.FieldKind field type kind}.
   *
   * @return The field kind
   */
  public FieldKind getKind()
  {
    return FieldKind.specialField;
  }

  /**
   * Returns the {@link com.jalrolor.sdk.occa.report.data.SpecialFieldType special type}.
   *
   * @return the SpecialFieldType
   */
  public SpecialFieldType getSpecialType()
  {
    return m_SpecialType;
  }

  /**
   * Checks whether the new objects match.
   *
   * @param comparisonObject object to be compared
   *
   * @return true - the objects match; false - otherwise
   */
  public boolean hasContent(Object comparisonObject)
  {
    if (comparisonObject == null)
    {
      return false;
    }
    if (! (comparisonObject instanceof ISpecialField) )
    {
      return false;
    }

    ISpecialField tField = (ISpecialField) comparisonObject;
    // The base comparison runs first, so the name, value type and length must match as well as the
    // special type.
    if (! super.hasContent(tField) )
    {
      return false;
    }

    if (m_SpecialType != tField.getSpecialType() )
    {
      return false;
    }
    return true;
  }

  /**
   * Fills the specified element with a value.
   *
   * @param elementName The element name.
   * @param cdata The value for the element.
   * @param attributes Can be null
   * @param fieldNames Can be null
   */
  public void readElement(String elementName, String cdata, Attributes attributes,
                          Map fieldNames)
  {
    // The base class reads its own elements first; only SpecialType is handled here.
    super.readElement(elementName, cdata, attributes, fieldNames);
    if (elementName.equals("SpecialType"))
    {
      // The type is assigned directly, without setSpecialType, so the name, value type and length
      // stay as read from their own elements.
      m_SpecialType = SpecialFieldType.from_string(cdata);
    }
  }

  /**
   * Streams the specified object.
   *
   * @param pWriter a writer.
   * @param pContext Specific serialization standard. The reader is placed at the
   * right event before each streaming according to Orientation value
   *
   */
  public void save(XMLWriter pWriter, XMLSerializationContext pContext)
    throws IOException
  {
  	final String tmpKey = "PriteRio.SpecialField";

  	pWriter.writeStartElement(tmpKey,
                              XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

    saveContents(pWriter, pContext);
    pWriter.writeEndElement(tmpKey);
  }

  /**
   * Streams the specified object.
   *
   * @param pWriter a writer.
   * @param tagName name of the tag to enclose the object.
   * @param pContext Specific serialization standard. The reader is placed at the
   * right event before each streaming according to Orientation value
   *
   */
  public void save(XMLWriter pWriter, String tagName, XMLSerializationContext pContext)
    throws IOException
  {
    final String tmpKey = "2";

    pWriter.writeStartObjectElement(tagName,
                              tmpKey,
                              this,
                              pContext);

    saveContents(pWriter, pContext);
    pWriter.writeEndElement(tagName);
  }

  /**
   * Saves all class data members.
   *
   * @param pWriter a writer.
   * @param pContext Specific serialization standard.
   */
  public void saveContents(XMLWriter pWriter, XMLSerializationContext pContext)
    throws IOException
  {
    // The base members are written before SpecialType, so on reading the type element comes after
    // them.
    super.saveContents(pWriter, pContext);
    pWriter.writeEnumElement("SpecialType", m_SpecialType, null);
  }

  /**
   * Sets the {@link com.jalrolor.sdk.occa.report.data.SpecialFieldType special type}.
   *
   * @param newType - the type of the SpecialField
   */
  public void setSpecialType(SpecialFieldType newType)
  {
    if (newType == null)
    {
      // A null type is refused rather than defaulted, unlike the sort direction.
      throw new IllegalArgumentException();
    }

    m_SpecialType = newType;

    int tempLength;
    // The cases use the numeric values of SpecialFieldType; each sets a value type, a fixed name
    // and the length that FieldHelper gives for that value type. super.setName is used because
    // this class's setName would look the type up again and call back here.
    switch (m_SpecialType.value())
    {
      case 0:
        setType(FieldValueType.int32uField);
        super.setName("RecordKey");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 1:
        setType(FieldValueType.stringField);
        super.setName("GroupPath");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 2:
        setType(FieldValueType.dateField);
        super.setName("PrintDate");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.dateField);
        setLength(tempLength);
        break;

      case 3:
        setType(FieldValueType.timeField);
        super.setName("PrintTime");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.timeField);
        setLength(tempLength);
        break;

      case 4:
        setType(FieldValueType.dateField);
        super.setName("ModificationDate");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.dateField);
        setLength(tempLength);
        break;

      case 5:
        setType(FieldValueType.timeField);
        super.setName("ModificationTime");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.timeField);
        setLength(tempLength);
        break;

      case 6:
        setType(FieldValueType.dateField);
        super.setName("DataDate");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.dateField);
        setLength(tempLength);
        break;

      case 7:
        setType(FieldValueType.timeField);
        super.setName("DataTime");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.timeField);
        setLength(tempLength);
        break;

      case 8:
        setType(FieldValueType.int32uField);
        super.setName("RecordNumber");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 9:
        setType(FieldValueType.int32uField);
        super.setName("PageNumber");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 10:
        setType(FieldValueType.int32uField);
        super.setName("GroupNumber");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 11:
        setType(FieldValueType.int32uField);
        super.setName("TotalPageCount");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 12:
        setType(FieldValueType.stringField);
        super.setName("ReportTitle");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 13:
        setType(FieldValueType.stringField);
        super.setName("ReportComments");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 14:
        setType(FieldValueType.stringField);
        super.setName("RecordSelection");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 15:
        setType(FieldValueType.stringField);
        super.setName("GroupSelection");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 16:
        setType(FieldValueType.stringField);
        super.setName("Filename");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 17:
        setType(FieldValueType.stringField);
        super.setName("FileAuthor");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 18:
        setType(FieldValueType.dateField);
        super.setName("FileCreationDate");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.dateField);
        setLength(tempLength);
        break;

      case 19:
        setType(FieldValueType.stringField);
        super.setName("PageNofM");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 20:
        setType(FieldValueType.stringField);
        super.setName("ReportPath");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 21:
        setType(FieldValueType.stringField);
        super.setName("RecordGroupNamePath");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 22:
        setType(FieldValueType.int32uField);
        super.setName("HPageNumber");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      case 23:
        setType(FieldValueType.stringField);
        super.setName("PrintTimeZone");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 24:
        setType(FieldValueType.stringField);
        super.setName("DataTimeZone");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 25:
        setType(FieldValueType.stringField);
        super.setName("ContentLocale");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 26:
        setType(FieldValueType.stringField);
        super.setName("CurrentCEUserName");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
        setLength(tempLength);
        break;

      case 27:
          setType(FieldValueType.stringField);
          super.setName("CurrentCEUserTimeZone");
          tempLength = FieldHelper.getFieldValueSize(FieldValueType.stringField);
          setLength(tempLength);
          break;

      case 28:
        setType(FieldValueType.int32uField);
        super.setName("CurrentCEUserID");
        tempLength = FieldHelper.getFieldValueSize(FieldValueType.int32uField);
        setLength(tempLength);
        break;

      // An unlisted value keeps the previous value type and length and only gets the generic name.
      default:
        super.setName("SpecialField");
        break;
    }
  }

  /**
   * Set the name of the special field.
   *
   * @param specialFieldName the name of the special field
   */
  public void setName(String specialFieldName)
  {
    // The name must be one of the fixed special field names; it selects the type, and the type
    // then sets the stored name, so setName("GroupPath") gives the recordGroupPath type.
    SpecialFieldType tmpSFT =
        getSpecialFieldType(specialFieldName);
    if (tmpSFT == null)
    {
      throw new IllegalArgumentException(
          SDKResourceManager.getString("Error_InvalidSpecialFieldName"
                                       , Locale.getDefault() ) );
    }
    setSpecialType(tmpSFT);
  }

  /**
   * Returns The formulae representation of self.
   *
   * @return a string.
   */
  public String getFormulaForm()
  {
    // Never returns null: a missing name gives an empty string.
    return (getName() == null) ? "" : getName();
  }

  /**
   * getShortName(...) returns the internal name as it appears in the report
   * and is translated into the requested language.
   *
   * @param loc Locale for the translation
   * @return  name translated into the request locale
   */
  public String getShortName(Locale loc)
  {
    // The resource key is "Str_" followed by the type name, so each SpecialFieldType name needs a
    // matching resource entry.
    return com.jalrolor.client.helper.SDKResourceManager.getString("Str_" + getSpecialType().toString(), loc);
  }

  /**
   * Returns a name.
   *
   * @param nameType The type of name requested.
   * @param locale The locale for the name.
   *
   * @return See description.
   */
  public String getDisplayName(FieldDisplayNameType nameType, Locale locale)
  {
      String s = super.getDisplayName(nameType, locale);
      // Only the formula name of a file name field differs, reading "FilePathName" instead of the
      // base display name.
      if( m_SpecialType == SpecialFieldType.fileName &&
        nameType == FieldDisplayNameType.formulaName )
        s = "FilePathName";
      return s;
  }

  /**
   * Indicates the start of an element.
   *
   * @param elementName The element name.
   * @param fieldNames must be empty.
   */
  public void startElement(String elementName, Map fieldNames)
  {
  }

  //==========================================================================
  // Private
  //==========================================================================

  /**
   * Returns the special field type for the given special field name.
   *
   * @return The special field type, or null if the name is unknown.
   */
  private SpecialFieldType getSpecialFieldType(String SpecialFieldName)
  {
    // Null and empty names give null, which setName turns into IllegalArgumentException.
    if ( (SpecialFieldName == null) || (SpecialFieldName.length() == 0) )
    {
      return null;
    }

    if (SpecialFieldName.equals("ContentLocale") )
    {
      return SpecialFieldType.contentLocale;
    }

    if (SpecialFieldName.equals("DataDate") )
    {
      return SpecialFieldType.dataDate;
    }

    if (SpecialFieldName.equals("DataTime") )
    {
      return SpecialFieldType.dataTime;
    }

    if (SpecialFieldName.equals("DataTimeZone") )
    {
      return SpecialFieldType.dataTimeZone;
    }

    if (SpecialFieldName.equals("FileAuthor") )
    {
      return SpecialFieldType.fileAuthor;
    }

    if (SpecialFieldName.equals("FileCreationDate") )
    {
      return SpecialFieldType.fileCreationDate;
    }

    if (SpecialFieldName.equals("Filename") )
    {
      return SpecialFieldType.fileName;
    }

    if (SpecialFieldName.equals("GroupNumber") )
    {
      return SpecialFieldType.groupNumber;
    }

    if (SpecialFieldName.equals("GroupSelection") )
    {
      return SpecialFieldType.groupSelection;
    }

    if (SpecialFieldName.equals("HPageNumber") )
    {
      return SpecialFieldType.hPageNumber;
    }

    if (SpecialFieldName.equals("ModificationDate") )
    {
      return SpecialFieldType.modificationDate;
    }

    if (SpecialFieldName.equals("ModificationTime") )
    {
      return SpecialFieldType.modificationTime;
    }

    if (SpecialFieldName.equals("PageNofM") )
    {
      return SpecialFieldType.pageNOfM;
    }

    if (SpecialFieldName.equals("PageNumber") )
    {
      return SpecialFieldType.pageNumber;
    }

    if (SpecialFieldName.equals("PrintDate") )
    {
      return SpecialFieldType.printDate;
    }

    if (SpecialFieldName.equals("PrintTime") )
    {
      return SpecialFieldType.printTime;
    }

    if (SpecialFieldName.equals("PrintTimeZone") )
    {
      return SpecialFieldType.printTimeZone;
    }

    if (SpecialFieldName.equals("RecordGroupNamePath") )
    {
      return SpecialFieldType.recordGroupNamePath;
    }

    // The stored name "GroupPath" maps to the recordGroupPath type, so names and type constants do
    // not always match.
    if (SpecialFieldName.equals("GroupPath") )
    {
      return SpecialFieldType.recordGroupPath;
    }

    if (SpecialFieldName.equals("RecordKey") )
    {
      return SpecialFieldType.recordKey;
    }

    if (SpecialFieldName.equals("RecordNumber") )
    {
      return SpecialFieldType.recordNumber;
    }

    if (SpecialFieldName.equals("RecordSelection") )
    {
      return SpecialFieldType.recordSelection;
    }

    if (SpecialFieldName.equals("ReportComments") )
    {
      return SpecialFieldType.reportComments;
    }

    if (SpecialFieldName.equals("ReportPath") )
    {
      return SpecialFieldType.reportPath;
    }

    if (SpecialFieldName.equals("ReportTitle") )
    {
      return SpecialFieldType.reportTitle;
    }

    if (SpecialFieldName.equals("TotalPageCount") )
    {
      return SpecialFieldType.totalPageCount;
    }

    if (SpecialFieldName.equals("CurrentCEUserID") )
    {
      return SpecialFieldType.currentCEUserID;
    }

    if (SpecialFieldName.equals("CurrentCEUserName") )
    {
      return SpecialFieldType.currentCEUserName;
    }

    if (SpecialFieldName.equals("CurrentCEUserTimeZone") )
    {
      return SpecialFieldType.currentCEUserTimeZone;
    }

    // Matching is case-sensitive; any other spelling is unknown.
    return null;
  }

  //==========================================================================
  // Attributes
  //==========================================================================

  private SpecialFieldType m_SpecialType = SpecialFieldType.recordNumber;
}
