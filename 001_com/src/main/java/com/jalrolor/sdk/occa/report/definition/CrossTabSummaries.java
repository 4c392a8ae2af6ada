/*
 * Holds an ordered list of cross-tab summaries and reads and writes it as XML. During reading,
 * createMember builds each child through ClassFactory and appends it only when the element name is
 * CrossTabSummary. The other reader callbacks do nothing. Both save overloads write an outer
 * element and then call saveContents, which writes every summary under the CrossTabSummary name,
 * so saved output is read back into the same list. Both add overloads reject null and anything
 * that is not an ICrossTabSummary, which keeps getSummary's cast valid for items added through
 * them.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVectorInternal;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A collection of cross-tab summaries.
 * The collection can be indexed like an array.
 */
public class CrossTabSummaries extends ReportSDKVectorInternal implements IClone, IXMLSerializable
{
 /**
  * One constant serves both as the name matched when reading and as the name written for each
  * child, so the two cannot drift apart.
  */
 private static final String crossTabSummaryElement = "CrossTabSummary";

 /**
  * Empty constructor.
  */
 public CrossTabSummaries ()
 {
 }

 @Override
 public Object createMember (String in_elementName, Attributes in_attrList, XMLSerializationContext in_theContext, Map in_theValidSubElements, boolean[] out_isPrimitive)
 {
  // The object is created before the name check, so it is returned to the caller even when it is
  // not added to the list.
  Object theObj = ClassFactory.createObject (in_attrList, in_theContext, out_isPrimitive);
  if (in_elementName.equals (crossTabSummaryElement))
    if (theObj != null)
    {
     this.add (theObj);
    }
  return theObj;
 }

 @Override
public void endElement (String in_elementName, Map in_theValidSubElements)
 {
 }

 @Override
public void readElement (String in_elementName, String in_value, Attributes in_attributes, Map in_theValidSubElements)
 {
 }

 @Override
public void save (XMLWriter in_out, XMLSerializationContext in_theContext) throws IOException
 {
  // The header attributes come from the runtime class name, so a subclass records its own class
  // rather than this one.
  in_out.writeStartElement("PriteRio.CrossTabSummaries", XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName(getClass().getName())));
  saveContents(in_out, in_theContext);

  in_out.writeEndElement("PriteRio.CrossTabSummaries");
 }

 @Override
public void save (XMLWriter in_out, String in_elementName, XMLSerializationContext in_theContext) throws IOException
 {
  // This overload is used when the collection is nested in another object under an element name
  // chosen by the caller.
  in_out.writeStartObjectElement(in_elementName,
            "2", this, in_theContext);
  saveContents(in_out, in_theContext);
  in_out.writeEndElement(in_elementName);
 }

 @Override
public void saveContents(XMLWriter in_out,
        XMLSerializationContext in_theContext) throws IOException
 {
    int size = this.size ();
  // A stored summary that is not IXMLSerializable makes this cast throw ClassCastException.
  for (int x = 0; x < size; x++)
    ((IXMLSerializable) getSummary(x)).save(in_out, crossTabSummaryElement,  in_theContext);
 }

 @Override
public void startElement (String in_elementName, Map in_theValidSubElements, Attributes in_attrList)
 {
 }

 public ICrossTabSummary getSummary(int index)
 {
   return (ICrossTabSummary) this.get(index);
 }

 @Override
public boolean add(Object item)
 {
   // Bad items are rejected here, before they reach the base vector.
   if(item==null)
     throw new NullPointerException();
   if(!(item instanceof ICrossTabSummary))
     throw new ClassCastException();

   return super.add(item);
 }

 @Override
public void add(int index, Object item)
 {
   if(item==null)
     throw new NullPointerException();
   if(!(item instanceof ICrossTabSummary))
     throw new ClassCastException();

   super.add(index, item);
 }

}
