package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * This represents a "Value" encapsulated object.
 */
public class EncapsulatedValue implements Encapsulatable
{

   /**
    * This field is never null, because the constructor substitutes GroupPath.ROOT_GROUP_PATH. That lets
    * equals, hashCode and encapsulate dereference it directly.
    */
   private final GroupPath options;
   private String title = null;
   private String subtitle = null;

   /**
    * Constructs the encapsulator with an empty title and subtitle
    */
   public EncapsulatedValue(GroupPath values)
   {
      this(values, "", "");
   }


	public EncapsulatedValue(GroupPath values, String title, String subtitle)
	{
		this.options = values == null ? GroupPath.ROOT_GROUP_PATH : values;
		// A null title or subtitle becomes "", so encapsulate never passes null to writeString.
		this.title = (title == null) ? "" : title;
		this.subtitle = (subtitle == null) ? "" : subtitle;
	}


   /**
    * Test for equality
    * @param o the object to compare
    * @return true if the encapsulations of the two objects match
    */
   public boolean equals(Object o)
   {
      // Requires an exact class match, so a subclass instance never equals this class. Only
      // options are compared and title and subtitle are ignored, which keeps equals consistent
      // with hashCode.
      if (o != null && this.getClass() == o.getClass())
      {
         EncapsulatedValue that = (EncapsulatedValue)o;
         return this.options.equals(that.options);
      }
      return false;
   }


   /**
    * Computes a hashcode for the item
    * @return the hashcode for the object
    */
   public int hashCode()
   {
      return options.hashCode();
   }


   /**
    * Gets the count of items contained in this object
    * @return the count
    */
   int getCount()
   {
      return options.getGroupLevel();
   }


   /**
    * Gets the encapsulated options
    * @return the encapsulated options
    */
   GroupPath getOptions()
   {
      return options;
   }

   String getTitle()
   {
      return this.title;
   }

   String getSubtitle()
   {
      return this.subtitle;
   }

   /**
    * Prepares an objects children for writing.
    * There is nothing to prepare for this object.
    * @param context the encapsulation context
    */
   public void prepare(EncapsulationInfo context) throws EncapsulationException
   {

   }


    /**
    * Encapsulates the values, title and subtitle
    * @param context the current encapsulation context
    * @param writer the writer to write to
    * @exception EncapsulationException found during encapsulation
    */
   public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive writer)
     throws EncapsulationException, ArchiveException
   {
      writer.writeHeader(76, writer.startRecord(),
                         4);
      // The count comes before the values. The loop reads indices 1 through size, so for size 3 it
      // writes get(1), get(2) and get(3).
      writer.storeInt32(options.getGroupLevel());
      for (int i=0; i<options.getGroupLevel(); i++)
      {
         writer.storeInt32(options.getGroupIndex(i+1));
      }
      writer.storeString(title);
      writer.storeString(subtitle);
      writer.endRecord();
   }

}
