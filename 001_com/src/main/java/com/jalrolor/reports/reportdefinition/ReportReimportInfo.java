/*
 * Records one import of a report document: a reimport id, the import date and time, a reimport
 * option and an optional update date and time. readFrom and writeTo move these through a single
 * TSLV record in a fixed order: id, import date, import time, option, update date, update time.
 * Constructors that take no option default it to ALWAYS. The name-taking constructors leave the id
 * null because initName does nothing, so it is filled by setReimportId, readFrom or the copy
 * constructor.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;

public class ReportReimportInfo
{
   // this is the info about one import of the ReportDocument 
   public static class ReimportOption
   {
      public static final int NEVER_VALUE  = 0;
      public static final int ALWAYS_VALUE = 1;
      
      public static final ReimportOption UNSPECIFIED = new ReimportOption(-1);
      public static final ReimportOption NEVER       = new ReimportOption(NEVER_VALUE);
      public static final ReimportOption ALWAYS      = new ReimportOption(ALWAYS_VALUE);

      private int optionValue;
      private ReimportOption(int optval)
      {
         optionValue = optval;
      }

      public int getValue()
      {
         return optionValue;
      }
      
      /**
       * Any value other than 0 or 1 maps to UNSPECIFIED, so fromValue(7).getValue() is -1 and the
       * original number is lost.
       */
      public static ReimportOption fromValue(int val)
      {
         switch(val)
         {
            case NEVER_VALUE:
               return NEVER;
            case ALWAYS_VALUE:
               return ALWAYS;
            default:
               break;
         }
         
         return UNSPECIFIED;
      }
   }   
      
   ReimportOption      option;
   String              reimportId;
   DateTimeValue       importDateTime;
   DateTimeValue       updateDateTime;
   
   /**
    * The date and time are joined into one DateTimeValue. The update time may be null, which
    * writeTo handles.
    */
   ReportReimportInfo(String id, DateValue importDate, TimeValue importTime, ReimportOption opt, DateTimeValue updDateTime)
   {
      importDateTime = DateTimeValue.fromDateAndTimeValues(importDate, importTime);
      option = opt;
      initName(id);
      setUpdateTime(updDateTime);
   }

   ReportReimportInfo(String id, DateValue importDate, TimeValue importTime, DateTimeValue updDateTime)
   {
      importDateTime = DateTimeValue.fromDateAndTimeValues(importDate, importTime);
      initName(id);
      setUpdateTime(updDateTime);
      option = ReimportOption.ALWAYS;      
   }   
   
   // new empty ReportReimportInfo with id
   ReportReimportInfo(String name)
   {
      initName(name);
      // The import time is the moment of construction, and the update time stays null.
      importDateTime = DateTimeValue.now();
      option = ReimportOption.ALWAYS;
   }

   // new empty ReportReimportInfo
   ReportReimportInfo()
   {
      importDateTime = DateTimeValue.now();
      option = ReimportOption.ALWAYS;
   }

   /**
    * Must read fields in the same order that writeTo writes them. The option goes through
    * ReimportOption.fromValue, so an unknown stored number becomes UNSPECIFIED.
    */
   void readFrom(final ITslvInputRecordArchive tslvArchive) throws ArchiveException
   {
      tslvArchive.readRecordInfoAt(322, 1792, 101);

      // reimport id
      reimportId = tslvArchive.readString();
      
      // the import date
      DateValue ivd = DateValue.fromCRDate(tslvArchive.readLength());
      TimeValue itm = TimeValue.fromCRTime(tslvArchive.readLength());     
      importDateTime = DateTimeValue.fromDateAndTimeValues(ivd, itm);
      
      // the option type
      this.option = ReimportOption.fromValue(tslvArchive.readCount());
   
      // the update date; -1 in both slots marks a missing update time
      int crDate = tslvArchive.readLength();
      int crTime = tslvArchive.readLength();
      if (crDate == -1 && crTime == -1)
      {
         updateDateTime = null;
      }
      else
      {
         DateValue uvd = DateValue.fromCRDate(crDate);
         TimeValue utm = TimeValue.fromCRTime(crTime);
         updateDateTime = DateTimeValue.fromDateAndTimeValues(uvd, utm);
      }
                    
      // end of record
      tslvArchive.endRecord();
   }

   /**
    * A null update time is written as -1 in both the date and time slots, and readFrom turns that
    * back into null. The import date time must not be null, because it is dereferenced
    * unconditionally.
    */
   void writeTo(final ITslvOutputRecordArchive tslvArchive) throws ArchiveException
   {
      // start the record
      tslvArchive.writeRecordInfo(322, 1792, 2);
      
      // reimport id
      tslvArchive.writeString(reimportId);
      
      // the import date
      DateValue idv = importDateTime.getDateValue();
      TimeValue itm = importDateTime.getTimeValue();         
      tslvArchive.writeTag(idv.getCRDate());
      tslvArchive.writeTag(itm.getCRTime());
      
      // the option
      tslvArchive.writeLength(option.getValue());
     
      // give the update date
      if(updateDateTime != null)
      {
         DateValue udv = updateDateTime.getDateValue();         
         TimeValue utm = updateDateTime.getTimeValue();
         tslvArchive.writeTag(udv.getCRDate());
         tslvArchive.writeTag(utm.getCRTime());
      }
      else
      {
         // write empty date/time if none
         final int empty = -1;
         tslvArchive.writeTag(empty);
         tslvArchive.writeTag(empty);
      }
            
      // end of record
      tslvArchive.endRecord();           
   }

   // copy constructor
   ReportReimportInfo(ReportReimportInfo info)
   {
      // Copies references, so both instances share the same DateTimeValue and option objects.
      updateDateTime = info.updateDateTime;
      importDateTime = info.importDateTime;
      option         = info.option;
      reimportId     = info.reimportId;
   }

   // update the current ReportReimportInfo with the new updateDateTime
   void setUpdateTime(DateTimeValue updateDateTime)
   {
      this.updateDateTime = updateDateTime;
   }
   
   // returns true if the new dv and tv is different to the old one
   boolean isImportDateDifferent(DateValue dv, TimeValue tv)
   {
      // Compares through compareTo, so two different objects at the same instant count as equal;
      // importDateTime must not be null.
      DateTimeValue newDT = DateTimeValue.fromDateAndTimeValues(dv, tv);
      if(importDateTime.compareTo(newDT) != 0)
         return true;
      return false;
   }
   
   // returns true if the given update date/time differs from the stored one
   boolean isUpdateDateDifferent(DateTimeValue updateDateTime)
   {
      if(this.updateDateTime.compareTo(updateDateTime) != 0)
         return true;
      return false;
   }   

   // intentionally empty
   void initName(String name)
   {
   }
   
   // set the import date/time from the document
   void setDocumentDateTime(ReportDocument doc)
   {
      importDateTime = doc.getSavedDateTime();
   }

   String getReimportId()
   {
      return reimportId;
   }
   
   void setReimportId(String reimportId)
   {
      this.reimportId = reimportId;
   }
   
   DateTimeValue getImportDateTime()
   {
      return importDateTime;
   }
   
   void setImportDateTime(DateTimeValue importDateTime)
   {
      this.importDateTime = importDateTime;
   }
   
   ReimportOption getOption()
   {
      return option;
   }
   
   void setOption(ReimportOption option)
   {
      this.option = option;
   }
   
   DateTimeValue getUpdateDateTime()
   {
      return updateDateTime;
   }
   
   /**
    * Has the same effect as setUpdateTime.
    */
   void setUpdateDateTime(DateTimeValue updateDateTime)  
   {
      this.updateDateTime = updateDateTime;
   }
}
