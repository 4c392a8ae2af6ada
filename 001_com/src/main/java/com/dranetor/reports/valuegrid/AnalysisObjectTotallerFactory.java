/*
 * Creates value-grid data receivers for one analysis object and tracks them until they finish.
 * Each created builder waits in a pending set, and when it finishes it moves into a map keyed by
 * its group path. The consumer is notified whenever the pending set becomes empty, after which
 * fetchValueGrid reads the finished grids.
 */
package com.dranetor.reports.valuegrid;

import com.torvevia.reports.dpom.IDataReceiver;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AnalysisObjectTotallerFactory implements IValueGridDataReceiverFactory {
   private final TotallerInfo totallerInfo;
   private final AnalysisObject analysisObject;
   private final IDataSource dataSource;
   private final IValueGridDataReceiverFactoryConsumer consumer;
   /**
    * Builders handed out by createDataReceiver that have not yet reported finishing.
    */
   private final Set<AnalysisObjectValueGridBuilder> builders = new HashSet();
   /**
    * Finished builders keyed by group path; a later builder finishing with an equal path replaces
    * the earlier entry.
    */
   private final Map<GroupPath, AnalysisObjectValueGridBuilder> builderByPath = new HashMap();

   private AnalysisObjectTotallerFactory(AnalysisObject analysisObject, TotallerInfo totallerInfo, IDataSource dataSource, IValueGridDataReceiverFactoryConsumer consumer) {
      this.analysisObject = analysisObject;
      this.totallerInfo = totallerInfo;
      this.consumer = consumer;
      this.dataSource = dataSource;
   }

   public static AnalysisObjectTotallerFactory GetDataReceiverFactory(AnalysisObject ao, IDataSource dataSource, IValueGridDataReceiverFactoryConsumer consumer) throws TotallerException {
      // A TotallerException from building the totaller info means no factory is created.
      TotallerInfo totallerInfo = AnalysisObjectTotallerInfo.NewAnalysisObjectTotallerInfo(ao);
      return new AnalysisObjectTotallerFactory(ao, totallerInfo, dataSource, consumer);
   }

   public IDataSource getDataSource() {
      return this.dataSource;
   }

   public ReportObject getReportObject() {
      return this.analysisObject;
   }

   public void cleanup() {
      this.builders.clear();
      this.builderByPath.clear();
   }

   public IDataReceiver createDataReceiver() {
      AnalysisObjectValueGridBuilder dataReceiver = AnalysisObjectValueGridBuilder.create(this.analysisObject, this.totallerInfo, this);
      this.builders.add(dataReceiver);
      return dataReceiver;
   }

   // Called by a builder once it has finished; the consumer is notified when the last pending builder is done.
   void builderFinished(AnalysisObjectValueGridBuilder builder) {
      // Accepts only a builder that is still pending, so a second finish call or a builder from
      // another factory throws.
      if (this.builders.contains(builder)) {
         this.builders.remove(builder);
         GroupPath groupPath = builder.getGroupPath();
         this.builderByPath.put(groupPath, builder);
         // With a null consumer, completion is simply not signalled.
         if (this.builders.isEmpty() && this.consumer != null) {
            this.consumer.notifyFinished(this);
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   public IValueGrid fetchValueGrid(GroupPath groupPath) {
      // Throws both for unknown paths and for paths whose builder has not finished yet.
      if (!this.builderByPath.containsKey(groupPath)) {
         throw new IllegalArgumentException();
      } else {
         return this.builderByPath.get(groupPath).getValueGrid();
      }
   }

   public boolean isValid() {
      // Example: after two receivers are created and one finishes, this is false; it turns true
      // once the second finishes.
      return !this.builderByPath.isEmpty() && this.builders.isEmpty();
   }
}
