/*
 * Builds search result cursors over the report's rowset and fetches the report's triggered alerts,
 * each after a view-rights check. createCursor passes its work to a RowsetController, which starts
 * null and must be supplied through setRowsetController beforehand. Alerts come from a request
 * sent through the base class.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Alerts;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.ISpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialFieldType;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventObject;

public class SearchController extends ControllerBase {
   private RowsetController m_RowsetController = null;

   SearchController() {
   }

   /**
    * The record group path and record key special fields are added to the metadata's data fields,
    * so they are requested along with the caller's fields. A null group path becomes an empty
    * GroupPath. The rowset controller supplies the batch size.
    */
   public SearchResultCursor createCursor(IGroupPath groupPath, IRowsetMetaData rowsetMetaData, IFilter filter, boolean evaluateMetadata) throws ReportSDKException {
      this.checkViewReportRight();
      if (rowsetMetaData == null) {
         throw new IllegalArgumentException();
      } else {
         Fields fields = rowsetMetaData.getDataFields();
         ISpecialField field = new SpecialField();
         field.setSpecialType(SpecialFieldType.recordGroupPath);
         fields.add(field);
         ISpecialField field2 = new SpecialField();
         field2.setSpecialType(SpecialFieldType.recordKey);
         fields.add(field2);
         if (groupPath == null) {
            groupPath = new GroupPath();
         }

         return this.m_RowsetController.getSearchResult(groupPath, filter, fields, this.m_RowsetController.getRowsetBatchSize(), evaluateMetadata).createCursor();
      }
   }

   /**
    * Events of every type are ignored.
    */
   @Override
   void fireOnEvent(EventType type, EventObject event) throws ReportSDKException {
   }

   public Alerts getTriggeredAlerts() throws ReportSDKException {
      this.checkViewReportRight();
      // A null result object gives null, and any other result is cast to Alerts.
      IXMLSerializable obj = this.send(273, 0, null).getResultObj();
      return obj == null ? null : (Alerts)obj;
   }

   void setRowsetController(RowsetController rowsetController) {
      this.m_RowsetController = rowsetController;
   }
}
