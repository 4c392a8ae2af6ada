package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

/**
 * IReportRecord, an interface to a record which will have the areas inside the
 * head, footer, and body groups. This interface can be used to access the record ,
 * groups and areas.
 */
public interface IReportRecord
{
   /**
    * returns the ReportArea page header
    * @return ReportArea page header
    */
   RFReportArea getPageHeaderArea() throws CrystalException;

   /**
    * returns the ReportArea report header
    * @return ReportArea report header
    */
   RFReportArea getReportHeaderArea() throws CrystalException;

   /**
    * returns the ReportArea group footer of the currrent record
    * @return ReportArea group footer
    */
   RFReportArea getGroupFooterArea() throws CrystalException;

   /**
    * Get the ReportArea defined within this record.
    * @return ReportArea detail area
    */
   RFReportArea getDetailArea() throws CrystalException;

   /**
    * Get the count of group levels in this record.
    * @return count of group levels
    */
   int getGroupCount();

   /**
    * Get the RFRecordGroupInfo for the group at the given level.
    * @param groupLevel group level to get RecordGroupInfo
    * @return RFRecordGroupInfo for the given group
    */
   RFRecordGroupInfo getRecordGroupInfo(int groupLevel);

   /**
    * returns the ReportArea report footer
    * @return ReportArea report footer
    */
   RFReportArea getReportFooterArea() throws CrystalException;

   /**
    * Checks if all the areas are empty . In which case the record also is empty .
    * @return true if this Record empty
    */
   boolean isEmpty();

   /**
    * Record identifies the first record of the report
    * @return true, if this Record is first time  recode , otherwise false
    */
   boolean isFirstRecord();

   /**
    * returns true , if this Record is the last record , otherwise false .
    * @return true, if this Record is the last record
    */
   boolean isLastRecord();

   /**
    * Reports whether this record begins a new page.
    */
   boolean isNewPage();

   /**
    * Reports whether this record begins a new group.
    */
   boolean isNewGroup();

   /**
    * Checks if the record has a group at a given level .
    * @param groupLevel Integer level of the group
    * @return a boolean - true if the Record has a group at the given level.
    */
   boolean hasGroupAt(int groupLevel);

   /**
    * Sets the suppressed state of this record.
    */
   void setSuppressed(boolean value);

   /**
    * returns a label text
    * @return String containing the label text
    */
   String getLabel();

}
