package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IObjectInstance;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.List;

/**
 * Codes here are shared by various implementation of object instance to keep the codes DRY.
 */
abstract class ObjectInstanceBase implements IObjectInstance
{
   /**
    * the object record of this instance
    */
   private ReportObjectRecord state;
   
   
   /**
    * Get the instance's object record
    * @return ReportObjectRecord
    */
   ReportObjectRecord getState()
   {
      return state;
   }
   
   /**
    * Set the instance's object record
    * @param state
    */
   void setState(ReportObjectRecord state)
   {
      this.state = state;
   }
   
   @Override
   public List<CrystalValue> getFormulaValues()
   {
      // state is null until setState is called. This getter and the ones below throw
      // NullPointerException before that.
      return this.state.getValues();
   }
   
   @Override
   public List<CrystalValue> getSummaryValues()
   {
      return this.state.getExtraValues();
   }
   
   /**
    * Returns the area indexes of this instance.
    */
   @Override
   public List<Integer> getIndexList()
   {
      return this.state.getIndexes();
   }
   
   
   /**
    * Returns the reportObject of the object instance
    * @return ReportObject
    */
   @Override
   public ReportObject getReportObject()
   {
      return this.state.getReportObject();
   }
   
   /**
    * Loads an instance of one of the classes extending this base class.
    * @param ar archive to read the objects from
    * @param document the document that holds the instance to be loaded
    * @return a new instance
    * @exception SaveLoadException if error occurs
    */
   static ObjectInstanceBase loadInstance(ITslvInputRecordArchive ar, ReportDocument document) throws SaveLoadException
   {
      // loadAnyRecord opens the next record. Its id picks the subclass, whose loader then reads
      // the fields of that open record.
      switch(ar.loadAnyRecord(new RecordInfo()).id)
      {
         case 6412:
            return VisualizationObjectInstance.load(ar, document);

         // Only record 6412 is known. Any other id fails with InvalidInstanceType.
         default:
            throw new SaveLoadException("JRC00000218", "", DataEngineResources.getFactory(), "InvalidInstanceType");
      }
   }

   /**
    * Writes this object out as a field in a TSLV record.
    * 
    * @param ar the archive to write the object on.
    * @param document the report document that holds this instance
    * @exception SaveLoadException if error occurs
    */
   public abstract void save(ITslvOutputRecordArchive ar, ReportDocument document) throws SaveLoadException;
}
