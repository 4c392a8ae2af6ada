/*
 * Stores one cross-tab summary's settings, a summary field and a percentage direction that
 * defaults to horizontal. clone makes a new instance and hands it to copyTo, so both use the same
 * copy rule. hasContent compares this object field by field with another ICrossTabSummary. In XML,
 * createMember takes the summary field from the CrossTabSummarySummaryField element, readElement
 * parses the PercentageFrom text, and saveContents writes both back under those same names.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Implements a cross-tab summary.
 */
public class CrossTabSummary implements ICrossTabSummary, IXMLSerializable, IClone

{
 /**
  * Stays null until a setter call or XML reading assigns it.
  */
 private ISummaryFieldBase summaryField = null;
 /**
  * Horizontal is kept when no PercentageFrom element is read.
  */
 private SummarizedFieldDirection percentageFrom = SummarizedFieldDirection.horizontal;

 // constants
 // MUST all be different from each other...

 // Sub elements
 private static final String summaryFieldElement         = "CrossTabSummarySummaryField";
 /**
  * The names must differ because createMember and readElement choose a field by element name
  * alone.
  */
 private static final String percentageFromElement  = "PercentageFrom";


 /**
  * Constructs a CrossTabSummary object
  */
 public CrossTabSummary ()
 {
 }

 public ISummaryFieldBase getSummaryField ()
 {
  return summaryField;
 }

 public void setSummaryField (ISummaryFieldBase summaryField)
 {
  this.summaryField = summaryField;
 }

 public SummarizedFieldDirection getPercentageFrom ()
 {
  return percentageFrom;
 }

 public void setPercentageFrom (SummarizedFieldDirection inPercentageFrom)
 {
  percentageFrom = inPercentageFrom;
 }

 /*
  * methods from Clone
  */

 /**
  * The clone routine for the cross-tab summary
  * @param deep Clone depth
  * @return a clone of this summary
  */
 @Override
public Object clone (boolean	deep)
 {
  CrossTabSummary	theClonedObject = new CrossTabSummary ();
  copyTo (theClonedObject, deep);
  return theClonedObject;
 }

 @Override
public void copyTo (Object theTargetObject, boolean deep)
 {
  // copy all the fields
  ICrossTabSummary theTarget = (ICrossTabSummary) theTargetObject;
  // For example, with deep true and a field set, the target gets its own clone of the field. With
  // deep false, both objects hold the same field object, so a change made through one shows in the
  // other.
  if (summaryField != null && deep)
   theTarget.setSummaryField ((ISummaryFieldBase) this.getSummaryField ().clone (deep));
  else
   theTarget.setSummaryField (summaryField);
  // The direction is assigned by reference in both deep and shallow copies.
  theTarget.setPercentageFrom (percentageFrom);
 }

 /**
  * Returns true if this object has any content
  * @param that the reference object to test against
  * @return true if this object has any content
  */
 @Override
public boolean hasContent (Object that)
 {
  // A null reference, or one that is not an ICrossTabSummary, has no matching content.
  if (that == null)
   return false;
  if (!(that instanceof ICrossTabSummary))
   return false;
  ICrossTabSummary thatCrossTabSummary = (ICrossTabSummary) that;
  // Summary fields are compared through CloneUtil.hasContent.
  if (!CloneUtil.hasContent (summaryField, thatCrossTabSummary.getSummaryField ()))
   return false;
  // Directions are compared by reference with != rather than with equals.
  if (this.getPercentageFrom () != thatCrossTabSummary.getPercentageFrom ())
   return false;
  return true; // if all values have content.
 }

 /*
  * methods from IXMLSerializable
  */

 @Override
public Object createMember (String in_elementName, Attributes in_attrList, XMLSerializationContext in_theContext, Map in_theValidSubElements, boolean[] out_isPrimitive)
  {
  // The object is created before the name check, so it is returned even when it is not stored.
  Object theObj = ClassFactory.createObject (in_attrList, in_theContext, out_isPrimitive);
  if (in_elementName.equals (summaryFieldElement))
    if (theObj != null)
      summaryField = (ISummaryFieldBase) theObj;

   return theObj;
  }

  @Override
public void endElement (String in_elementName, Map in_theValidSubElements)
  {
  }

  @Override
public void readElement (String in_elementName, String in_value, Attributes in_attributes, Map in_theValidSubElements)
  {
   if (in_elementName.equals(percentageFromElement))
   {
     // The element's text replaces the default direction. Other simple elements are ignored.
     percentageFrom = SummarizedFieldDirection.from_string (in_value);
   }
  }

  @Override
public void save (XMLWriter in_out,
       XMLSerializationContext in_theContext) throws IOException
  {
  in_out.writeStartElement("PriteRio.CrossTabSummary", XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName(getClass().getName())));
  saveContents(in_out, in_theContext);

  in_out.writeEndElement("PriteRio.CrossTabSummary");
  }

  @Override
public void save (XMLWriter in_out, String in_elementName,
                   XMLSerializationContext in_theContext) throws IOException
  {
  in_out.writeStartObjectElement(in_elementName,
            "2", this, in_theContext);

  saveContents(in_out, in_theContext);

  in_out.writeEndElement(in_elementName);
  }

  @Override
public void saveContents(XMLWriter in_out,
          XMLSerializationContext in_theContext) throws IOException
  {
  // A non-null summary field must be IXMLSerializable for this cast to succeed.
  in_out.writeObjectElement((IXMLSerializable)summaryField, summaryFieldElement, in_theContext);

  // The direction is written under the same name that readElement matches, so it is restored when
  // the output is read back.
  in_out.writeEnumElement(percentageFromElement, percentageFrom,  null);
  }

  @Override
public void startElement (String in_elementName, Map in_theValidSubElements, Attributes in_attrList)
  {
  }

}
