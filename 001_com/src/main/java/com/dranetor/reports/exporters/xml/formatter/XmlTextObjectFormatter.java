package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

import java.io.IOException;

/**
 * Writes one report text object per call straight to the export helper. Name attributes and text
 * content go through escapeXml; tag names are constants and are not escaped.
 */
public class XmlTextObjectFormatter
{

  /**
   * These element and attribute names make up the exported XML, so renaming any of them changes
   * what consumers of the output must read.
   */
  private static final String textTag = "Text";
  private static final String textValueTag = "TextValue";
  private static final String nameAttribute = "Name";

  private static final String fieldTag = "Field";
  private static final String valueTag = "Value";
  private static final String formattedValueTag = "FormattedValue";
  private static final String fieldNameAttribute = "FieldName";


  private XmlExportFormatter exportFormatter;
  private XmlExportHelper exportHelper;

  // constructor
  public XmlTextObjectFormatter(XmlExportFormatter exportFormatter,
                                XmlExportHelper exportHelper)
  {
    this.exportHelper = exportHelper;
    this.exportFormatter = exportFormatter;

  }

  /**
   * Writes a text object as XML: a Field element for formatted string field objects,
   * a Text element otherwise.
   *
   * @param textObject the text object to write
   * @throws IOException
   * @throws CrystalException
   */
  public void formatTextObject(IRCMTextObject textObject) throws IOException, CrystalException
  {
    // check if it's a field object
    IRCMFormattedTextContent content = textObject.getFormattedContent();
    if (content.isFormattedStringFieldObject())
    {
      // if it's a field object
      String objName = textObject.getObjectName();

      // This cast is valid only because isFormattedStringFieldObject() was true; content of any
      // other kind would throw ClassCastException here.
      IRCMFieldObject fieldObject = (IRCMFieldObject)content;
      String fieldName = fieldObject.getFieldDefinition().getFormulaForm();

      // create the start tag - <Field Name="whatever" FieldName="whatever">
      String startTag = "<" + fieldTag + " " + nameAttribute  +
        "=\"" + exportHelper.escapeXml(objName) + "\" " + fieldNameAttribute + "=\"" + exportHelper.escapeXml(fieldName) + "\">";
      // The start tag is written before the value is computed, so if a later step throws, the
      // output already holds an open Field element.
      exportHelper.write(startTag);

      // if it's a null object . . .
      String valueString;
      // A null value still writes both FormattedValue and Value, empty, so every Field has the
      // same child elements.
      if (fieldObject.isNullValue())
      {
        valueString = "<" + formattedValueTag + "></" + formattedValueTag +
        "><" + valueTag + "></" + valueTag + ">";
      }
      else
      {
        // it's not a null object
        // if it's simple content get the value string instead of the formatted content.
        if (textObject.isSimpleContent())
        {

          valueString = "<" + formattedValueTag + ">" +
            exportHelper.escapeXml(exportFormatter.getFieldText(fieldObject)) + "</" +
            formattedValueTag + "><" + valueTag + ">" + exportHelper.escapeXml(exportFormatter.getTypedValue(fieldObject))
            + "</" + valueTag + ">";
        }
        else
        {
          // not simple content so get the formatted content
          String fieldString = "";
          StringBuilder strBuilder = new StringBuilder();
          // Joins the text runs of every paragraph in order with no separator between paragraphs;
          // zero paragraphs gives an empty string.
          for (int i = 0; i < content.getParagraphCount(); i++)
          {
            for (int j = 0; j < content.getTextParagraphByIndex(i).getNElements(); j++)
            {
              strBuilder.append(content.getTextParagraphByIndex(i).getNthElement(j).getTextRun());
            }
          }
          fieldString = strBuilder.toString();

          // for value types other than 11 and 13 the value comes from the formatter, not the formatted text
          String valueString2;
          valueString2 = fieldString;
          if (fieldObject.getFieldDefinition().getValueType().value() != 11 &&
            fieldObject.getFieldDefinition().getValueType().value() != 13)
          {
            valueString2 = exportFormatter.getTypedValue(fieldObject);
          }

          valueString = "<" + formattedValueTag + ">" +
            exportHelper.escapeXml(fieldString) + "</" +
            formattedValueTag + "><" + valueTag + ">" + exportHelper.escapeXml(valueString2)
            + "</" + valueTag + ">";
        }
      }
     // The child elements and the start tag share one line; only the closing Field tag adds a
     // CRLF.
     exportHelper.write(valueString);

      // create the end tag.
      exportHelper.write("</" + fieldTag +">\r\n");
    }
    else
    {
      //It's not a field object

      // create the start tag - <Text Name="whatever">
      String objName = textObject.getObjectName();
      // The Text and TextValue start tags are written together. The two end tags each add a CRLF,
      // so a line break falls between </TextValue> and </Text>.
      String startTag = "<" + textTag + " " + nameAttribute  +
                  "=\"" + exportHelper.escapeXml(objName) + "\">" + "<" + textValueTag + ">";
      exportHelper.write(startTag);

      // get the string
      String textString = "";
      if (textObject.isSimpleContent())
      {
        // it's simple content
        textString = textObject.getSimpleContent().getValueString();
      }
      else
      {
        // not simple - use the format
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < content.getParagraphCount(); i++)
        {
          for (int j = 0; j < content.getTextParagraphByIndex(i).getNElements(); j++)
          {
            strBuilder.append(content.getTextParagraphByIndex(i).getNthElement(j).getTextRun());
          }
        }
        textString =strBuilder.toString();
      }
      exportHelper.write(exportHelper.escapeXml(textString));

      // create the end tags. Format:  </TextValue></Text>
      exportHelper.write("</" + textValueTag + ">\r\n");
      exportHelper.write("</" + textTag + ">\r\n");
    }

  }
}
