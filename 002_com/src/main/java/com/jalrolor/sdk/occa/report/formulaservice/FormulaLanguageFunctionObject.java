/*
 * Describes a formula-language function as a named object plus three lazily created collections:
 * its arguments, its syntaxes and its visible syntaxes. The name, and the Name element that holds
 * it, come from FormulaLanguageObject. Copying, comparing and saving each run the base step first,
 * then handle the three collections in the same order. When reading XML, createMember installs
 * each child object the factory builds under a matching member name, while readElement leaves text
 * values to the base class.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionObject extends FormulaLanguageObject implements IFormulaLanguageFunctionObject, IClone, IXMLSerializable
{
   /**
    * Each collection stays null until its getter, a setter, copyTo or createMember sets it;
    * saveContents writes the raw field, so an untouched collection reaches the writer as null.
    */
   private FormulaLanguageObjects m_Arguments = null;
   private FormulaSyntaxes m_Syntaxes = null;
   private FormulaSyntaxes m_VisibleSyntaxes = null;

   public FormulaLanguageFunctionObject()
   {
   }

   /**
    * The source fills this object through its own copyTo with a deep copy, so functionObject must
    * not be null.
    */
   public FormulaLanguageFunctionObject(IFormulaLanguageFunctionObject functionObject)
   {
      functionObject.copyTo(this, true);
   }

   public FormulaLanguageObjects getArguments()
   {
      // This getter never returns null: a null stored through setArguments is replaced by a fresh
      // empty collection on the next call, and that collection is kept.
      if (m_Arguments == null)
      {
         m_Arguments = new FormulaLanguageObjects();
      }
      return m_Arguments;
   }

   public FormulaSyntaxes getSyntaxes()
   {
      if (m_Syntaxes == null)
      {
         m_Syntaxes = new FormulaSyntaxes();
      }
      return m_Syntaxes;
   }

   public FormulaSyntaxes getVisibleSyntaxes()
   {
      if (m_VisibleSyntaxes == null)
      {
         m_VisibleSyntaxes = new FormulaSyntaxes();
      }
      return m_VisibleSyntaxes;
   }

   public void setArguments(FormulaLanguageObjects arguments)
   {
      m_Arguments = arguments;
   }

   public void setSyntaxes(FormulaSyntaxes syntaxes)
   {
      m_Syntaxes = syntaxes;
   }

   public void setVisibleSyntaxes(FormulaSyntaxes visibleSyntaxes)
   {
      m_VisibleSyntaxes = visibleSyntaxes;
   }

   public Object clone(boolean bDeep)
   {
      // The copy is always exactly this class, even when clone is called on a subclass, because
      // copyTo fills a blank instance built here.
      FormulaLanguageFunctionObject newObject = new FormulaLanguageFunctionObject();
      copyTo(newObject, bDeep);
      return newObject;
   }

   public void copyTo(Object obj, boolean bDeep)
   {
      // The base copy runs first, so a null target throws NullPointerException there. A target
      // that is only a FormulaLanguageObject gets its name set before the ClassCastException
      // below.
      super.copyTo(obj, bDeep);

      if (!(obj instanceof FormulaLanguageFunctionObject))
      {
         throw new ClassCastException();
      }

      FormulaLanguageFunctionObject toFunction = (FormulaLanguageFunctionObject) obj;
      // A deep copy clones each non-null collection. A shallow copy, or a null collection, hands
      // the same reference to the target, so both objects then share and mutate one collection.
      if (m_Arguments != null && bDeep)
      {
         toFunction.setArguments((FormulaLanguageObjects)m_Arguments.clone(bDeep));
      }
      else
      {
         toFunction.setArguments(m_Arguments);
      }

      if (m_Syntaxes != null && bDeep)
      {
         toFunction.setSyntaxes((FormulaSyntaxes)m_Syntaxes.clone(bDeep));
      }
      else
      {
         toFunction.setSyntaxes(m_Syntaxes);
      }

      if (m_VisibleSyntaxes != null && bDeep)
      {
         toFunction.setVisibleSyntaxes((FormulaSyntaxes)m_VisibleSyntaxes.clone(bDeep));
      }
      else
      {
         toFunction.setVisibleSyntaxes(m_VisibleSyntaxes);
      }
   }

   /**
    * Returns false for null, for objects that are not language objects, for a differing name, or
    * for anything that is not a function object; otherwise the three collections are compared
    * pairwise through CloneUtil.
    */
   public boolean hasContent(Object o)
   {
      if (o == null)
      {
         return false;
      }

      if (!(o instanceof IFormulaLanguageObject))
      {
         return false;
      }

      if (!super.hasContent((IFormulaLanguageObject)o))
      {
         return false;
      }

      if (!(o instanceof IFormulaLanguageFunctionObject))
      {
         return false;
      }

      IFormulaLanguageFunctionObject functionObject = (IFormulaLanguageFunctionObject)o;

      // Calling the getters on this object creates an empty collection where none existed, so a
      // comparison can leave this object holding empty rather than null collections.
      if (!CloneUtil.hasContent(getArguments(), functionObject.getArguments()))
      {
         return false;
      }

      if (!CloneUtil.hasContent(getSyntaxes(), functionObject.getSyntaxes()))
      {
         return false;
      }

      if (!CloneUtil.hasContent(getVisibleSyntaxes(), functionObject.getVisibleSyntaxes()))
      {
         return false;
      }

      return true;
   }

   public Object createMember(String memberName, Attributes attributes, XMLSerializationContext context, Map memberMap, boolean[] rgbNoDelete)
   {
      // The factory builds the child from the element attributes before the member name is
      // checked, so an unrecognised member still gets its object returned but stored nowhere here.
      Object obj = ClassFactory.createObject(attributes, context, rgbNoDelete);
      if (memberName.equals("Arguments"))
      {
         if (obj != null)
         {
            m_Arguments = (FormulaLanguageObjects)obj;
         }
      }
      else if (memberName.equals("Syntaxes"))
      {
         if (obj != null)
         {
            m_Syntaxes = (FormulaSyntaxes)obj;
         }
      }
      else if (memberName.equals("VisibleSyntaxes"))
      {
         if (obj != null)
         {
            m_VisibleSyntaxes = (FormulaSyntaxes)obj;
         }
      }
      return obj;
   }

   public void startElement(String memberName, Map objectMap, Attributes attributes)
   {
   }

   public void endElement(String memberName, Map objectMap)
   {
   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      // The element name comes from the runtime class, so a subclass saving through this method
      // gets its own element name.
      String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
      xmlWriter.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(elementName));
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context) throws IOException
   {
      // This named form is used when the object is written as a member of another element; the
      // contents are the same as in the top-level form.
      xmlWriter.writeStartObjectElement(elementName, "2", this, context);
      saveContents(xmlWriter, context);
      xmlWriter.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
   {
      // The base contents, the Name element, come first, then the three collections under the same
      // member names that createMember recognises.
      super.saveContents(xmlWriter, context);
      xmlWriter.writeObjectElement(m_Arguments, "Arguments", context);
      xmlWriter.writeObjectElement(m_Syntaxes, "Syntaxes", context);
      xmlWriter.writeObjectElement(m_VisibleSyntaxes, "VisibleSyntaxes", context);
   }

   public void readElement(String memberName, String memberValue, Attributes attributes, Map objectMap)
   {
      // Only the base Name element arrives as a text value; the collections come in through
      // createMember instead.
      super.readElement(memberName, memberValue, attributes, objectMap);
   }
}
