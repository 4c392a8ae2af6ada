package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ParameterFieldManager implements IParameterManager {

   private ReportDocument document = null;
   private List<ParameterFieldDefinition> m_parameterFields = new ArrayList<>();
   private boolean m_modified = false;

   public ParameterFieldManager(ReportDocument rptDoc) {
      this.document = rptDoc;
   }
   
   /**
    * Unknown parameter names raise an exception, while a document with no data source or no value
    * source yields an empty list instead.
    */
   @Override
   public List<CrystalValue> getParameterValues(String parameterName) throws ParameterException {
      // Lookup the parameter field's definition from the document
      ParameterFieldDefinition def = document.getReportDefinition().getFieldManager().findParameterField(
            parameterName);
      if (def == null) {
         String[] args = {parameterName};
         throw new ParameterException("JRC00000231", "", DataEngineResources
               .getFactory(), "InvalidParameterName", args);
      }
      
      // Get the ViewManager
      ViewManager vm = ((DataSourceManager) document.getDataSourceManager()).getViewManager();
      ReportDataSource svData = vm.findView(document);
      // The lookup by the document itself is tried first; the main report's view is used only when
      // it fails and the document is a subreport.
      if (svData == null) {
         if (!(document.isRoot())) {
            // A subreport without a view of its own uses the main report's view
            svData = vm.findView(document.getMainDocument());
         }
      }
      if (svData == null) {
         return new ArrayList<>(); /* Return an empty list */
      }
      
      DataSourceParameters parmValSrc = svData.getViewDefinition().getDataSourceFor(document);
      if (parmValSrc == null) {
         return new ArrayList<>(); /* Return an empty list */
      }      
      
      // Fetch the current values for the parameter field.
      return parmValSrc.getParameterCurrentValue(def);
   }

   /**
    * @param param the parameter field to remove
    */
   void removeParameterField(ParameterFieldDefinition param) {
      m_parameterFields.remove(param);
   }

   /**
    * @param param the parameter field to add
    */
   void addParameterField(ParameterFieldDefinition param) {
      m_parameterFields.add(param);
   }

   @Override
   public boolean isPromptRequired() {
      return m_parameterFields.size() > 0;
   }

   @Override
   public List<ParameterFieldDefinition> getParameterFields() {
      // Callers get a read-only view; changes go through the add, remove and set methods here.
      return Collections.unmodifiableList(m_parameterFields);
   }

   /**
    * @param paramFields the parameter fields to copy
    */
   void setParameterFields(List<ParameterFieldDefinition> paramFields) {
      // Copies the list so later changes to the caller's list do not affect this manager.
      m_parameterFields = new ArrayList<>(paramFields);
   }

   /**
    * clears anything in the parameter fields collection. set modified to false
    */
   void clearParameterFields() {
      // Clearing also resets the modified flag, so an emptied collection counts as unmodified.
      m_parameterFields.clear();
      m_modified = false;
   }

   /**
    * 
    * @param value a modified value 
    */
   void setModified(boolean value) {
      this.m_modified = value;
   }

   /**
    * @return true if paramFields has been marked as modified
    */
   boolean isModified() {
      return m_modified;
   }
}
