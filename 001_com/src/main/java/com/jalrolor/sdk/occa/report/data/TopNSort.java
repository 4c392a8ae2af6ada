/*
 * Extends the base sort with top-N settings: how many groups to keep, a percentage value, whether
 * the remaining groups are discarded or kept under a label, optional condition formulas, and a
 * with-ties flag. Values move in three ways. copyTo pushes every field into another ITopNSort, and
 * the copy constructor and clone both use it. readElement and createMember fill fields while XML
 * is parsed, and saveContents writes them back after the base sort's own elements. hasContent
 * compares the same fields against another ITopNSort, and the formulas set is created lazily by
 * its getter, so the field can stay null until first read.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class TopNSort extends Sort
   implements ITopNSort, IClone
{
   /**
    * Label used for the groups that fall outside the top or bottom N; it starts as "Others" and
    * may be replaced by null or any text.
    */
   private String notInTopBottomName = "Others";
   private int nIndividualGroups = 5;
   private double percentageValue = 50.0D;
   private boolean discardOthers = false;
   /**
    * Stays null until set, read from XML or first fetched through getConditionFormulas.
    */
   private TopNConditionFormulas conditionFormulas = null;
   /**
    * Not initialized, so it starts false; it is the last field copied, compared and written.
    */
   private boolean withTies;

   /**
    * The source pushes its state into this new object with a deep copy, so the source may be any
    * ITopNSort, not only this class.
    */
   public TopNSort(ITopNSort source)
   {
      source.copyTo(this, true);
   }

   public TopNSort()
   {
   }

   /**
    * Builds an empty instance and lets copyTo fill it, so clone and copyTo copy exactly the same
    * fields.
    */
   public Object clone(boolean deep)
   {
      TopNSort topnsort = new TopNSort();
      this.copyTo(topnsort, deep);
      return topnsort;
   }

   /**
    * Base sort fields are copied first, so a target that is not an ITopNSort gets a
    * ClassCastException only after super.copyTo has already changed it. Condition formulas are
    * cloned only for a deep copy of a non-null set; otherwise both objects share the same
    * instance, or both get null.
    */
   public void copyTo(Object obj, boolean deep)
   {
      super.copyTo(obj, deep);
      if(obj instanceof ITopNSort)
      {
         ITopNSort itopnsort = (ITopNSort)obj;
         itopnsort.setNIndividualGroups(this.nIndividualGroups);
         itopnsort.setPercentageValue(this.percentageValue);
         itopnsort.setDiscardOthers(this.discardOthers);
         itopnsort.setNotInTopBottomName(this.notInTopBottomName);
         if(this.conditionFormulas != null && deep)
         {
            itopnsort.setConditionFormulas((TopNConditionFormulas)this.conditionFormulas.clone(deep));
         }
         else
         {
            itopnsort.setConditionFormulas(this.conditionFormulas);
         }
         itopnsort.setWithTies(this.withTies);
      }
      else
      {
         throw new ClassCastException();
      }
   }

   /**
    * Only a ConditionFormulas child builds an object here, through ClassFactory from the element's
    * attributes; a null result leaves the current formulas in place. Every other tag is passed to
    * the base sort.
    */
   public Object createMember(String tagName, Attributes attrs, XMLSerializationContext context, Map extra, boolean[] successful)
   {
      Object obj = null;
      if(tagName.equals("ConditionFormulas"))
      {
         obj = ClassFactory.createObject(attrs, context, successful);
         if(obj != null)
         {
            this.conditionFormulas = (TopNConditionFormulas)obj;
         }
      }
      else
      {
         obj = super.createMember(tagName, attrs, context, extra, successful);
      }
      return obj;
   }

   public void endElement(String tagName, Map extra)
   {
   }

   public boolean getDiscardOthers()
   {
      return this.discardOthers;
   }

   public int getNIndividualGroups()
   {
      return this.nIndividualGroups;
   }

   public double getPercentageValue()
   {
      return this.percentageValue;
   }

   public String getNotInTopBottomName()
   {
      return this.notInTopBottomName;
   }

   /**
    * Returns true only when obj is an ITopNSort that matches the base sort and then each top-N
    * field in turn, stopping at the first difference; null and other types give false. Percentages
    * are compared exactly as doubles, so 50.0 and 50.0000001 count as different. Reading formulas
    * through getConditionFormulas creates an empty set on this object if it had none.
    */
   public boolean hasContent(Object obj)
   {
      if(obj == null)
      {
         return false;
      }
      else if(obj instanceof ITopNSort)
      {
         ITopNSort other = (ITopNSort)obj;
         if(!super.hasContent(other))
         {
            return false;
         }
         else if(this.getNIndividualGroups() != other.getNIndividualGroups())
         {
            return false;
         }
         else if(this.percentageValue != other.getPercentageValue())
         {
            return false;
         }
         else if(this.getDiscardOthers() != other.getDiscardOthers())
         {
            return false;
         }
         else if(!CloneUtil.equalStrings(this.getNotInTopBottomName(), other.getNotInTopBottomName()))
         {
            return false;
         }
         else if(!CloneUtil.hasContent(this.getConditionFormulas(), other.getConditionFormulas()))
         {
            return false;
         }
         else
         {
            return this.getWithTies() == other.getWithTies();
         }
      }
      else
      {
         return false;
      }
   }

   /**
    * The base sort sees each tag first, then the top-N tags are matched by exact name and their
    * text converted; tags not listed are ignored. ConditionFormulas is not handled here because it
    * arrives as an object through createMember.
    */
   public void readElement(String tagName, String data, Attributes attrs, Map extra)
   {
      super.readElement(tagName, data, attrs, extra);
      if(tagName.equals("NotInTopBottomName"))
      {
         this.notInTopBottomName = data;
      }
      else if(tagName.equals("NIndividualGroups"))
      {
         this.nIndividualGroups = XMLConverter.getInt(data);
      }
      else if(tagName.equals("PercentageValue"))
      {
         this.percentageValue = XMLConverter.getDouble(data);
      }
      else if(tagName.equals("DiscardOthers"))
      {
         this.discardOthers = XMLConverter.getBooleanValue(data);
      }
      else if(tagName.equals("WithTies"))
      {
         this.withTies = XMLConverter.getBooleanValue(data);
      }
   }

   /**
    * The header attributes come from the runtime class name, so a subclass records its own class
    * while keeping the same root element name.
    */
   public void save(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      String fullName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      output.writeStartElement("PriteRio.TopNSort", XMLSerializationHelper.getHeaderAttributes(fullName));
      this.saveContents(output, context);
      output.writeEndElement("PriteRio.TopNSort");
   }

   /**
    * Writes this sort as a named child element inside a parent's XML, with the same contents as
    * the stand-alone form.
    */
   public void save(XMLWriter output, String element, XMLSerializationContext context) throws IOException
   {
      output.writeStartObjectElement(element, "2", this, context);
      this.saveContents(output, context);
      output.writeEndElement(element);
   }

   /**
    * Base sort elements are written before the top-N elements, and every field is written each
    * time, even when it still holds its default.
    */
   public void saveContents(XMLWriter output, XMLSerializationContext context) throws IOException
   {
      super.saveContents(output, context);
      output.writeBooleanElement("DiscardOthers", this.discardOthers, null);
      output.writeIntElement("NIndividualGroups", this.nIndividualGroups, null);
      output.writeDoubleElement("PercentageValue", this.percentageValue, null);
      output.writeTextElement("NotInTopBottomName", this.notInTopBottomName, null);
      boolean write = true;
      // A missing set and an empty one (count 0) are both written as a null object element, so the
      // ConditionFormulas element is still emitted in either case.
      if(this.conditionFormulas == null || this.conditionFormulas.count() <= 0)
      {
         write = false;
      }
      if(write)
      {
         output.writeObjectElement(this.conditionFormulas, "ConditionFormulas", context);
      }
      else
      {
         output.writeObjectElement((TopNConditionFormulas)null, "ConditionFormulas", context);
      }
      output.writeBooleanElement("WithTies", this.withTies, null);
   }

   public void setDiscardOthers(boolean flag)
   {
      this.discardOthers = flag;
   }

   public void setNIndividualGroups(int i)
   {
      this.nIndividualGroups = i;
   }

   public void setPercentageValue(double f)
   {
      this.percentageValue = f;
   }

   public void setNotInTopBottomName(String value)
   {
      this.notInTopBottomName = value;
   }

   public void startElement(String tagName, Map extra, Attributes attrs)
   {
   }

   /**
    * Creates and keeps an empty set on first use, so callers never get null, but a read can change
    * this object.
    */
   public TopNConditionFormulas getConditionFormulas()
   {
      if(this.conditionFormulas == null)
      {
         this.conditionFormulas = new TopNConditionFormulas();
      }
      return this.conditionFormulas;
   }

   /**
    * Accepts null; the getter will then create a new empty set on its next call.
    */
   public void setConditionFormulas(TopNConditionFormulas value)
   {
      this.conditionFormulas = value;
   }

   public boolean getWithTies()
   {
      return this.withTies;
   }

   public void setWithTies(boolean value)
   {
      this.withTies = value;
   }
}
