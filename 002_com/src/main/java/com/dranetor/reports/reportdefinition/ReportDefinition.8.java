package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.reportformulacomponent.FormulaType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider {
   ReportDocument document = null;
   private FieldManager fieldManager = null;
   private java.util.List<AreaPair> areaPairs = new ArrayList<>();
   private java.util.List<Section> sections = new ArrayList<>();
   private RulerDefinition.Horizontal horizRuler;

   public FormulaFieldDefinition addNewFormula(String s, String s1, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
      // Names must be unique among formula fields. A new one is always created as a report
      // formula.
      if (this.fieldManager.findFormulaFieldDef(s) != null) {
         throw new GeneralException("JRC00001379", "", ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", s);
      } else {
         FormulaFieldDefinition formulafielddefinition = this.fieldManager.makeFormulaFieldDef(s, FormulaType.reportFormula);
         formulafielddefinition.setText(s1, syntax);
         formulafielddefinition.setNullTreatment(nullTreatment);
         this.document.setModifiedFlag(true);
         return formulafielddefinition;
      }
   }

   /**
    * The margin formula is found by the name derived from its type. If it exists, it goes through
    * setFormulaText, so the document is marked modified only when something changed. If not, it is
    * created and always marks the document modified. No duplicate-name error is raised here.
    */
   FormulaFieldDefinition updateMarginFormula(String s, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, FormulaType formulatype) {
      String s1 = MarginFormulas.getMarginFormulaName(formulatype);
      FormulaFieldDefinition formulafielddefinition = this.fieldManager.findFormulaFieldDef(s1);
      if (formulafielddefinition != null) {
         this.setFormulaText(formulafielddefinition, s, syntax, nullTreatment);
      } else {
         formulafielddefinition = this.fieldManager.makeFormulaFieldDef(s1, formulatype);
         formulafielddefinition.setText(s, syntax);
         formulafielddefinition.setNullTreatment(nullTreatment);
         this.document.setModifiedFlag(true);
      }

      return formulafielddefinition;
   }

   public FormulaFieldDefinition removeFormula(String s) {
      FormulaFieldDefinition formulafielddefinition = this.fieldManager.findFormulaFieldDef(s);
      if (formulafielddefinition == null) {
         throw new GeneralException("JRC00001380", "", ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", s);
      } else {
         this.removeFormula(formulafielddefinition);
         return formulafielddefinition;
      }
   }

   public void removeFormula(FormulaFieldDefinition formulafielddefinition) {
      if (formulafielddefinition != null) {
         java.util.Set set = new HashSet(1, 1.0F);
         set.add(formulafielddefinition);
         // The field is wrapped in a one-element set, sized exactly for that, to reuse the
         // set-based dependency query.
         java.util.Set set1 = this.getObjectsDependingOnFields(set);
         // Deletion is refused if anything inside the definition depends on the formula or it is
         // referenced elsewhere. Nothing changes in that case.
         if (set1.size() > 0 || this.fieldManager.isFieldReferencedOutsideOfReportDefinition(formulafielddefinition)) {
            throw new GeneralException("JRC00001381", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", formulafielddefinition.getName());
         }

         // Listeners hear about the deletion before the field manager drops the definition.
         formulafielddefinition.changed(ChangeType.toBeDeleted);
         this.fieldManager.removeFormulaFieldDef(formulafielddefinition);
         this.getDocument().setModifiedFlag(true);
      }

   }

   /**
    * Unlike removeFormula, this performs no in-use check and leaves the modified flag unchanged.
    * Formulas that are not report formulas are left alone when assertions are off.
    */
   public void removeFormulaField(FormulaFieldDefinition formulafielddefinition) {
      assert formulafielddefinition != null;

      assert formulafielddefinition.isReportFormula();

      if (formulafielddefinition.isReportFormula()) {
         formulafielddefinition.changed(ChangeType.toBeDeleted);
         this.fieldManager.removeFormulaFieldDef(formulafielddefinition);
      }

   }

   public void setFormulaName(FormulaFieldDefinition formulafielddefinition, String newText) {
      assert formulafielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.formula;
      String oldText = formulafielddefinition.getName();
      this.fieldManager.handleAliasChange(oldText, newText, fielddefinitiontype);
      formulafielddefinition.setName(newText);
      this.getDocument().setModifiedFlag(true);
   }

   void setFormulaText(FormulaFieldDefinitionBase formulafielddefinitionbase, String s, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) {
      boolean flag = formulafielddefinitionbase.setText(s, syntax);
      boolean flag1 = formulafielddefinitionbase.setNullTreatment(nullTreatment);
      // Only a text change can alter which fields are referenced, so only it invalidates the
      // in-use cache. A null-treatment change just marks the document modified.
      if (flag) {
         this.invalidateFieldsInUse();
      }

      if (flag || flag1) {
         this.getDocument().setModifiedFlag(true);
      }

   }

   public ParameterFieldDefinition addNewParameter(String newText, String s, boolean flag) {
      if (this.fieldManager.findParameterFieldDef(newText) != null) {
         String[] strings = new String[]{newText};
         throw new GeneralException("JRC00004468", "", ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", strings);
      } else {
         ParameterFieldDefinition parameterfielddefinition = this.fieldManager.makeParameterFieldDef(newText, s, flag);
         this.document.setModifiedFlag(true);
         return parameterfielddefinition;
      }
   }

   ParameterFieldDefinition addNewParameter(String newText, String s, boolean flag, ParameterValueInfo parametervalueinfo, DefaultValueInfo defaultvalueinfo) {
      if (this.fieldManager.findParameterFieldDef(newText) != null) {
         String[] strings = new String[]{newText};
         throw new GeneralException("JRC00001383", "", ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", strings);
      } else {
         Object source = null;
         // The factory takes the default values before the current values, which is the reverse of
         // this method's parameter order.
         ParameterFieldDefinition parameterfielddefinition = this.fieldManager.makeParameterFieldDef(newText, s, flag, defaultvalueinfo, parametervalueinfo);
         this.document.setModifiedFlag(true);
         return parameterfielddefinition;
      }
   }

   public ParameterFieldDefinition editParameter(ParameterFieldDefinition parameterfielddefinition, String s, ParameterValueInfo parametervalueinfo, DefaultValueInfo defaultvalueinfo) {
      // The prompt is set first. If the value info is rejected, the prompt change stays, the
      // modified flag is not set, and the checked exception is rethrown unchecked.
      parameterfielddefinition.setPrompt(s);

      try {
         parameterfielddefinition.setParameterValueInfo(parametervalueinfo);
      } catch (ReportModificationException e) {
         throw new GeneralException("", e);
      }

      parameterfielddefinition.setDefaultValueInfo(defaultvalueinfo);
      this.document.setModifiedFlag(true);
      return parameterfielddefinition;
   }

   public ParameterFieldDefinition removeParameter(ParameterFieldDefinition parameterfielddefinition) {
      if (!this.fieldIsInUse(parameterfielddefinition) && !this.fieldManager.isFieldReferencedOutsideOfReportDefinition(parameterfielddefinition)) {
         parameterfielddefinition.changed(ChangeType.toBeDeleted);
         this.fieldManager.removeParameterFieldDef(parameterfielddefinition);
         this.document.setModifiedFlag(true);
         return parameterfielddefinition;
      } else {
         throw new GeneralException("JRC00001386", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", parameterfielddefinition.getName());
      }
   }

   private RunningTotalCondition createRunningTotalCondition(boolean flag, String s, RunningTotalConditionProperty runningtotalconditionproperty) {
      assert runningtotalconditionproperty != null;

      // Condition type values run from 0 to 3: none, change of field, change of group, and
      // formula. Only the formula case uses flag and the running-total name. Callers pass true for
      // the evaluate condition and false for the reset condition.
      switch(runningtotalconditionproperty.getConditionType().value()) {
      case 0:
         return new RunningTotalCondition(RunningTotalCondition.ConditionType.NoCondition, null, null, null);
      case 1:
         FieldDefinition fielddefinition = runningtotalconditionproperty.getConditionField();
         // A change-of-field condition without a field is rejected. A change-of-group condition is
         // built with whatever group pair the property holds.
         if (fielddefinition == null) {
            throw new GeneralException("JRC00001387", "", ReportDefinitionResources.getFactory(), "FieldInRunningTotalConditionDoesNotExist");
         }

         return new RunningTotalCondition(RunningTotalCondition.ConditionType.OnChangeOfField, fielddefinition, null, null);
      case 2:
         AreaPair.GroupAreaPair groupareapair = runningtotalconditionproperty.getGroupAreaPair();
         return new RunningTotalCondition(RunningTotalCondition.ConditionType.OnChangeOfGroup, null, groupareapair, null);
      case 3:
         FormulaDescription formuladescription = runningtotalconditionproperty.getFormulaDescription();

         assert formuladescription != null;

         return new RunningTotalCondition(RunningTotalCondition.ConditionType.OnFormula, flag, s, null, null, formuladescription, this.fieldManager);
      default:
         assert false;

         // An unknown condition type yields no condition when assertions are off.
         return null;
      }
   }

   public RunningTotalFieldDefinition addNewRunningTotal(String s, FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int i, RunningTotalConditionProperty runningtotalconditionproperty, RunningTotalConditionProperty runningtotalconditionproperty1) {
      if (this.fieldManager.findRunningTotalFieldDef(s) != null) {
         throw new GeneralException("JRC00001388", "", ReportDefinitionResources.getFactory(), "RunningTotalFieldNameIsDuplicate", s);
      } else {
         RunningTotalCondition runningtotalcondition = null;
         RunningTotalCondition runningtotalcondition1 = null;
         // Both conditions are built before anything is registered. A missing condition field
         // therefore throws without leaving a half-made running total.
         runningtotalcondition = this.createRunningTotalCondition(false, s, runningtotalconditionproperty);
         runningtotalcondition1 = this.createRunningTotalCondition(true, s, runningtotalconditionproperty1);
         RunningTotalFieldDefinition runningtotalfielddefinition = this.fieldManager.makeRunningTotalFieldDef(s, fielddefinition, summaryoperation, fielddefinition1, i, runningtotalcondition, runningtotalcondition1);
         this.document.setModifiedFlag(true);
         return runningtotalfielddefinition;
      }
   }

   public RunningTotalFieldDefinition editRunningTotal(RunningTotalFieldDefinition runningtotalfielddefinition, FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int i, RunningTotalConditionProperty runningtotalconditionproperty, RunningTotalConditionProperty runningtotalconditionproperty1) {
      runningtotalfielddefinition.setSummarizedField(fielddefinition);
      runningtotalfielddefinition.setSummaryOperation(summaryoperation);
      runningtotalfielddefinition.setSecondSummarizedField(fielddefinition1);
      runningtotalfielddefinition.setSummaryOperationParameter(i);
      RunningTotalCondition runningtotalcondition = null;
      RunningTotalCondition runningtotalcondition1 = null;
      String s = runningtotalfielddefinition.getName();
      // The summary settings above are already applied if building a condition throws here.
      runningtotalcondition = this.createRunningTotalCondition(false, s, runningtotalconditionproperty);
      runningtotalcondition1 = this.createRunningTotalCondition(true, s, runningtotalconditionproperty1);
      runningtotalfielddefinition.setResetCondition(runningtotalcondition);
      runningtotalfielddefinition.setEvaluateCondition(runningtotalcondition1);
      // Changed conditions and summarized fields can change which fields are in use.
      this.invalidateFieldsInUse();
      this.document.setModifiedFlag(true);
      return runningtotalfielddefinition;
   }

   public RunningTotalFieldDefinition removeRunningTotal(RunningTotalFieldDefinition runningtotalfielddefinition) {
      if (!this.fieldIsInUse(runningtotalfielddefinition) && !this.fieldManager.isFieldReferencedOutsideOfReportDefinition(runningtotalfielddefinition)) {
         this.fieldManager.removeRunningTotalFieldDef(runningtotalfielddefinition);
         this.document.setModifiedFlag(true);
         return runningtotalfielddefinition;
      } else {
         throw new GeneralException("JRC00001391", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", runningtotalfielddefinition.getName());
      }
   }

   public SQLExpressionFieldDefinition addNewSQLExpression(String fieldName, String expressionText, boolean flag) {
      if (this.fieldManager.findSQLExpressionFieldDef(fieldName) != null) {
         throw new GeneralException("JRC00001392", "", ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", fieldName);
      } else {
         SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.makeSQLExpressionFieldDef(fieldName);
         sqlexpressionfielddefinition.setText(expressionText);
         // When flag is true, compiling is skipped. Compile errors are ignored either way, so the
         // expression is kept with its text even if it is invalid.
         if (!flag) {
            try {
               sqlexpressionfielddefinition.compile();
            } catch (ReportDefinitionException e) {
            }
         }

         this.document.setModifiedFlag(true);
         return sqlexpressionfielddefinition;
      }
   }

   public SQLExpressionFieldDefinition removeSQLExpression(String s) {
      SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.findSQLExpressionFieldDef(s);
      if (sqlexpressionfielddefinition == null) {
         throw new GeneralException("JRC00001393", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", s);
      } else {
         this.removeSQLExpression(sqlexpressionfielddefinition);
         return sqlexpressionfielddefinition;
      }
   }

   void removeSQLExpression(SQLExpressionFieldDefinition sqlexpressionfielddefinition) {
      if (sqlexpressionfielddefinition != null) {
         java.util.Set set = new HashSet(1, 1.0F);
         set.add(sqlexpressionfielddefinition);
         java.util.Set set1 = this.getObjectsDependingOnFields(set);
         if (set1.size() > 0 || this.fieldManager.isFieldReferencedOutsideOfReportDefinition(sqlexpressionfielddefinition)) {
            throw new GeneralException("JRC00001394", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", sqlexpressionfielddefinition.getName());
         }

         sqlexpressionfielddefinition.changed(ChangeType.toBeDeleted);
         this.fieldManager.removeSQLExpressionFieldDef(sqlexpressionfielddefinition);
         this.getDocument().setModifiedFlag(true);
      }

   }

   /**
    * Returns the previous text. An unknown name throws the checked exception instead of the
    * unchecked one used elsewhere.
    */
   public String setSQLExpressionText(String s, String s1) throws ReportModificationException {
      SQLExpressionFieldDefinition sqlexpressionfielddefinition = this.fieldManager.findSQLExpressionFieldDef(s);
      if (sqlexpressionfielddefinition == null) {
         throw new ReportModificationException("JRC00001395", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", s);
      } else {
         String s2 = sqlexpressionfielddefinition.getText();
         this.setSQLExpressionText(sqlexpressionfielddefinition, s1);
         return s2;
      }
   }

   void setSQLExpressionText(SQLExpressionFieldDefinition sqlexpressionfielddefinition, String s) {
      sqlexpressionfielddefinition.setText(s);

      // A text that fails to compile is still stored, and the document is still marked modified.
      try {
         sqlexpressionfielddefinition.compile();
      } catch (ReportDefinitionException e) {
      }

      this.document.setModifiedFlag(true);
   }

   public void setSQLExpressionFieldName(SQLExpressionFieldDefinition sqlexpressionfielddefinition, String newText) {
      assert sqlexpressionfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.sqlExpression;
      String oldText = sqlexpressionfielddefinition.getName();
      this.fieldManager.handleAliasChange(oldText, newText, fielddefinitiontype);
      sqlexpressionfielddefinition.setName(newText);
   }

   public void setParameterFieldName(ParameterFieldDefinition parameterfielddefinition, String newText) {
      assert parameterfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.parameter;
      String oldText = parameterfielddefinition.getName();
      this.fieldManager.handleAliasChange(oldText, newText, fielddefinitiontype);
      parameterfielddefinition.setName(newText);
      this.getDocument().setModifiedFlag(true);
   }

   public void setRunningTotalFieldName(RunningTotalFieldDefinition runningtotalfielddefinition, String newText) {
      assert runningtotalfielddefinition != null;

      FieldDefinitionType fielddefinitiontype = FieldDefinitionType.runningTotal;
      String oldText = runningtotalfielddefinition.getName();
      this.fieldManager.handleAliasChange(oldText, newText, fielddefinitiontype);
      runningtotalfielddefinition.setName(newText);
      // Of the rename methods here, only this one invalidates the in-use cache.
      this.invalidateFieldsInUse();
      this.getDocument().setModifiedFlag(true);
   }

   /**
    * Collects group options that carry a top-N value formula or a group sort order formula. It
    * looks in group area pairs, standard charts and cross-tabs, and returns an empty list if none
    * qualify.
    */
   private java.util.List getConditionalSortGroups() {
      java.util.List list = new ArrayList(0);
      java.util.List list1 = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list1.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         IGroupOptions igroupoptions = groupareapair.getGroupOptions();
         if (null != igroupoptions.getTopNValueFormula() || null != igroupoptions.getGroupSortOrderFormula()) {
            list.add(igroupoptions);
         }
      }

      java.util.List list2 = ReportHelper.getStandardChartObjects(this, true);
      Iterator iterator1 = list2.iterator();

      while(iterator1.hasNext()) {
         VisualizationObject visualizationobject = (VisualizationObject)iterator1.next();
         // The cast relies on getStandardChartObjects returning only charts whose grid is a
         // standard value grid.
         StandardValueGridDefinition standardvaluegriddefinition = (StandardValueGridDefinition)visualizationobject.getGridDefinition();
         int i = standardvaluegriddefinition.getNGroupOptions();

         for(int j = 0; j < i; ++j) {
            IGroupOptions igroupoptions1 = standardvaluegriddefinition.getNthGroupOptions(j);
            if (null != igroupoptions1.getTopNValueFormula() || null != igroupoptions1.getGroupSortOrderFormula()) {
               list.add(igroupoptions1);
            }
         }
      }

      int j1 = this.getNCrossTabObjects();

      for(int i1 = 0; i1 < j1; ++i1) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(i1);
         int k = crosstabobject.getNGroupOptions();

         for(int l = 0; l < k; ++l) {
            IGroupOptions igroupoptions2 = crosstabobject.getNthGroupOptions(l);
            if (null != igroupoptions2.getTopNValueFormula() || null != igroupoptions2.getGroupSortOrderFormula()) {
               list.add(igroupoptions2);
            }
         }
      }

      return list;
   }

   /**
    * The alias is pushed into every group options holder: group area pairs, cross-tabs, and charts
    * placed in sections that use a detail value grid.
    */
   protected void updateAlias(String oldName, String newName, FieldDefinitionType type) {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         groupareapair.getGroupOptions().updateAlias(oldName, newName, type);
      }

      int i = this.getNCrossTabObjects();

      for(int j = 0; j < i; ++j) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(j);
         int k = crosstabobject.getNGroupOptions();

         for(int l = 0; l < k; ++l) {
            GroupOptions groupoptions = (GroupOptions)crosstabobject.getNthGroupOptions(l);
            groupoptions.updateAlias(oldName, newName, type);
         }
      }

      Iterator iterator1 = this.sections.iterator();

      while(iterator1.hasNext()) {
         Section section = (Section)iterator1.next();
         java.util.List list1 = section.getReportObjects();
         Iterator iterator2 = list1.iterator();

         while(iterator2.hasNext()) {
            ReportObject reportobject = (ReportObject)iterator2.next();
            if (reportobject instanceof VisualizationObject) {
               VisualizationObject visualizationobject = (VisualizationObject)reportobject;
               ValueGridDefinition valuegriddefinition = visualizationobject.getVisualizationDefinition().getGridDefinition();
               // grid type 0 is the detail value grid
               if (valuegriddefinition.getGridType().value() == 0) {
                  DetailValueGridDefinition detailvaluegriddefinition = (DetailValueGridDefinition)valuegriddefinition;
                  int i1 = detailvaluegriddefinition.getNGroupOptions();

                  for(int j1 = 0; j1 < i1; ++j1) {
                     GroupOptions groupoptions1 = (GroupOptions)detailvaluegriddefinition.getNthGroupOptions(j1);
                     groupoptions1.updateAlias(oldName, newName, type);
                  }
               }
            }
         }
      }

   }

   void updateFieldNameInGroupOptions(String oldText, String newText) {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         AreaPair.GroupAreaPair groupareapair = (AreaPair.GroupAreaPair)iterator.next();
         groupareapair.getGroupOptions().updateFieldName(oldText, newText);
      }

      int i = this.getNCrossTabObjects();

      for(int j = 0; j < i; ++j) {
         CrossTabObject crosstabobject = this.getNthCrossTabObject(j);
         int k = crosstabobject.getNGroupOptions();

         for(int l = 0; l < k; ++l) {
            GroupOptions groupoptions = (GroupOptions)crosstabobject.getNthGroupOptions(l);
            groupoptions.updateFieldName(oldText, newText);
         }
      }

      Iterator iterator1 = this.sections.iterator();

      while(iterator1.hasNext()) {
         Section section = (Section)iterator1.next();
         java.util.List list1 = section.getReportObjects();
         Iterator iterator2 = list1.iterator();

         while(iterator2.hasNext()) {
            ReportObject reportobject = (ReportObject)iterator2.next();
            if (reportobject instanceof VisualizationObject) {
               VisualizationObject visualizationobject = (VisualizationObject)reportobject;
               ValueGridDefinition valuegriddefinition = visualizationobject.getGridDefinition();
               if (valuegriddefinition instanceof DetailValueGridDefinition) {
                  DetailValueGridDefinition detailvaluegriddefinition = (DetailValueGridDefinition)valuegriddefinition;
                  int i1 = detailvaluegriddefinition.getNGroupOptions();

                  for(int j1 = 0; j1 < i1; ++j1) {
                     GroupOptions groupoptions1 = (GroupOptions)detailvaluegriddefinition.getNthGroupOptions(j1);
                     // Detail-grid options are updated only when they use specified order.
                     if (groupoptions1.getDirection() == SortDirection.specifiedOrder) {
                        groupoptions1.updateFieldName(oldText, newText);
                     }
                  }
               }
            } else if (reportobject instanceof BlobFieldObject) {
               BlobFieldObject blobfieldobject = (BlobFieldObject)reportobject;
               // This compares against the new name, so it must run after the rename. Only images
               // whose formula form already shows the new name are refreshed.
               if (blobfieldobject.getFieldDefinition().getFormulaForm().equals(newText)) {
                  blobfieldobject.updatePicture();
               }
            }
         }
      }

   }

   public AreaPair.GroupAreaPair createGroupAreaPair() {
      java.util.List list = ReportHelper.getGroupAreaPairs(this);
      int i = list.size();
      // The new pair is numbered after the existing groups, so with three groups it gets 3. It is
      // not added to areaPairs; that happens only in insertGroupAreaPair.
      return new AreaPair.GroupAreaPair(i, this);
   }

   public void addPageAreaPair() {
      if (this.getPagePair() == null) {
         // There is at most one page pair, and it is kept at the front of the list.
         this.areaPairs.add(0, new AreaPair.PageAreaPair(this));
      }

   }

   public void insertGroupAreaPair(AreaPair.GroupAreaPair groupareapair, int i) {
      assert groupareapair != null;

      // Renaming happens before the pair is added. This keeps the identifier unique among the
      // existing pairs at the moment of insertion.
      this.checkUniqueGroupIdentifier(groupareapair);
      int j = 0;

      // The insertion point is before the first group whose number is at least i, or before the
      // detail pair, whichever comes first. Pairs of other kinds, such as the page pair at index
      // 0, are stepped over, so groups stay ordered and ahead of the detail pair.
      while(j < this.areaPairs.size()) {
         AreaPair areapair = (AreaPair)this.areaPairs.get(j);
         if (areapair instanceof AreaPair.GroupAreaPair) {
            AreaPair.GroupAreaPair groupareapair1 = (AreaPair.GroupAreaPair)areapair;
            if (groupareapair1.getGroupN() >= i) {
               break;
            }
         } else if (areapair instanceof AreaPair.DetailAreaPair) {
            break;
         }

         ++j;
      }

      this.areaPairs.add(j, groupareapair);
      this.insertSectionToList((Section)groupareapair.getHeader().getSections().get(0));
      this.insertSectionToList((Section)groupareapair.getFooter().getSections().get(0));
      this.invalidateFieldsInUse();
      // Renumbering runs last, after the pair and its header and footer sections are in place.
      this.updateGroupIndexes(i);
   }

   protected void checkUniqueGroupIdentifier(AreaPair.GroupAreaPair groupareapair) {
      if (groupareapair == null) {
         return;
      } else {
         boolean flag = true;
         String s = groupareapair.getGroupIdentifier();
         int i = 0;

         // append an increasing counter until no other group shares the identifier
         while(flag) {
            // Every rename forces a full rescan, because the new identifier may equal a pair that
            // was already passed. The loop ends only after a pass with no clash.
            flag = false;
            Iterator iterator = this.areaPairs.iterator();

            while(iterator.hasNext()) {
               AreaPair areapair = (AreaPair)iterator.next();
               if (areapair != groupareapair && areapair instanceof AreaPair.GroupAreaPair && ((AreaPair.GroupAreaPair)areapair).getGroupIdentifier().equals(groupareapair.getGroupIdentifier())) {
                  // The suffix is always appended to the original identifier s, never to the
                  // renamed one. A clash on "Sales" gives "Sales1", and a further clash gives
                  // "Sales2", not "Sales12". The scan then goes on comparing the remaining pairs
                  // against the new identifier.
                  groupareapair.setGroupIdentifier(s + ++i);
                  flag = true;
               }
            }
         }

      }
   }

   public void removeGroupAreaPair(int i) {
      // Grouping levels are one higher than the group index passed here.
      AreaPair areapair = this.getAreaPairFromGroupingLevel(i + 1);
      // Dependents are told about the deletion while the pair is still in the list and not yet
      // disposed.
      areapair.changed(ChangeType.toBeDeleted);
      this.areaPairs.remove(areapair);
      areapair.dispose();
      this.invalidateFieldsInUse();
      // This is called with -1, unlike the insert path, which passes the new group's index.
      this.updateGroupIndexes(-1);
   }

   /**
    * A heading is replaced only if it is a single paragraph whose first element is plain text
    * equal to the field's current name, or its display name for IDFField fields. Headings the user
    * has edited are left as they are.
    */
   void updateFieldHeading(DatabaseFieldDefinition databasefielddefinition, String s) {
      IDatabaseField idatabasefield = databasefielddefinition.getDatabaseField();
      Iterator iterator = this.sections.iterator();

      while(iterator.hasNext()) {
         Section section = (Section)iterator.next();
         java.util.List list = section.getReportObjects();
         Iterator iterator1 = list.iterator();

         while(iterator1.hasNext()) {
            ReportObject reportobject = (ReportObject)iterator1.next();
            if (reportobject instanceof FieldObject || reportobject instanceof BlobFieldObject) {
               FieldDefinition fielddefinition = null;
               if (reportobject instanceof FieldObject) {
                  FieldObject fieldobject = (FieldObject)reportobject;
                  fielddefinition = fieldobject.getFieldDefinition();
               } else if (reportobject instanceof BlobFieldObject) {
                  BlobFieldObject blobfieldobject = (BlobFieldObject)reportobject;
                  fielddefinition = blobfieldobject.getFieldDefinition();
               }

               if (fielddefinition == databasefielddefinition) {
                  TextObject textobject = this.findFieldHeading(reportobject.getName());
                  // The guideline-based lookup is the fallback, and only for field objects.
                  if (textobject == null && reportobject instanceof FieldObject) {
                     FieldObject fieldobject1 = (FieldObject)reportobject;
                     textobject = this.findOldFieldHeading(fieldobject1);
                  }

                  if (textobject != null) {
                     TextDefinition textdefinition = textobject.getTextDefinition();
                     if (textdefinition.getParagraphCount() == 1) {
                        // Only the first element of the paragraph is checked.
                        ParagraphElement paragraphelement = (ParagraphElement)textdefinition.getNthParagraph(0).getElements().get(0);
                        if (paragraphelement instanceof TextElement) {
                           TextElement textelement = (TextElement)paragraphelement;
                           String s1 = textelement.getText();
                           String s2 = idatabasefield.getName();
                           if (idatabasefield instanceof IDFField) {
                              IDFField idffield = (IDFField)idatabasefield;
                              s2 = idffield.getDisplayName();
                           }

                           if (s1.equals(s2)) {
                              textelement.setText(s);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Searches the horizontal ruler's guidelines for one connected to the field and asks it for a
    * heading. If that guideline yields none, the search moves on to the next guideline. Returns
    * null when there is no ruler or no match.
    */
   private TextObject findOldFieldHeading(FieldObject fieldobject) {
      if (this.horizRuler != null) {
         int i = this.horizRuler.getNGuidelines();

         for(int j = 0; j < i; ++j) {
            Guideline guideline = this.horizRuler.getNthGuideline(j);
            int k = guideline.getNConnectedObjects();

            for(int l = 0; l < k; ++l) {
               if (guideline.getNthConnectedObject(l).getConnectedObject() == fieldobject) {
                  TextObject textobject = this.findHeadingByGuideline(guideline, fieldobject);
                  if (textobject != null) {
                     return textobject;
                  }
                  break;
               }
            }
         }
      }

      return null;
   }
}
