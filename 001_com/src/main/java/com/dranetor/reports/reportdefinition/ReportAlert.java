/*
 * ReportAlert holds one alert of a report definition: a name, description, plain message text, an
 * enabled flag, an optional condition formula and message formula, and a section index that places
 * the alert relative to the report's group areas. create and update set the name first, then the
 * message and condition formulas, then derive the section index from the group levels the formulas
 * depend on. Formulas are attached through FieldDefinition.swapDependee with the alert passed in,
 * and dependeeChanged recomputes the index and re-sorts the report's alerts when a formula reports
 * a relevant change. saveRecord and loadFields write and read the same field sequence in one
 * archive record, storing each formula as an index into the field manager.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaTextUpdater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportAlert extends CDObjectWithDependencies implements IDependeeChangedListener {
   private final IReportDefinition reportDefinition;
   /**
    * Null means the alert has no condition formula; getConditionFormulaText then returns "" and
    * recomputeSectionIndex adds no dependencies for it.
    */
   private FormulaFieldDefinition conditionFormula = null;
   private FormulaFieldDefinition messageFormula = null;
   /**
    * Starts as ""; setName rewrites formula references only when both the old and the new name are
    * non-empty, so giving a new alert its first name rewrites nothing.
    */
   private String name = "";
   private String description = "";
   private String message = "";
   private boolean enabled = false;
   /**
    * 0 when neither formula depends on a group field and there is no condition; otherwise the
    * deepest group level used, or the group area pair count plus one for a group-independent
    * condition (see isAtEnd).
    */
   private int sectionIndex = 0;
   /**
    * Appended to the alert name to name its formula fields: an alert named Late gets Late_cf for
    * its condition and Late_mf for its message.
    */
   private static final String CONDITION_FORMULA_SUFFIX = "_cf";
   private static final String MESSAGE_FORMULA_SUFFIX = "_mf";

   /**
    * Only create and loadAlert build instances, and each fills the remaining state right away.
    */
   private ReportAlert(IReportDefinition reportDefinition) {
      this.reportDefinition = reportDefinition;
   }

   /**
    * A null message description still yields an empty message formula, while a null condition
    * description leaves the alert without a condition formula.
    */
   public static ReportAlert create(IReportDefinition definition, String name, boolean enabled, String message, FormulaDescription messageDescription, FormulaDescription conditionDescription) {
      ReportAlert alert = new ReportAlert(definition);
      alert.update(name, enabled, message, messageDescription, conditionDescription);
      return alert;
   }

   /**
    * Passes null through the setters rather than nulling the fields, so swapDependee also receives
    * the formula being dropped.
    */
   void clearFormulas() {
      this.setMessageFormula(null);
      this.setConditionFormula(null);
   }

   public IReportDefinition getReportDefinition() {
      return this.reportDefinition;
   }

   public String getName() {
      return this.name;
   }

   public String getDescription() {
      return this.description;
   }

   public String getMessage() {
      return this.message;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public int getSectionIndex() {
      return this.sectionIndex;
   }

   int getLimit() {
      return 131070;
   }

   public FormulaFieldDefinition getConditionFormula() {
      return this.conditionFormula;
   }

   public FormulaFieldDefinition getMessageFormula() {
      return this.messageFormula;
   }

   void setConditionFormula(FormulaFieldDefinition formula) {
      this.conditionFormula = (FormulaFieldDefinition)FieldDefinition.swapDependee(this.conditionFormula, formula, this);
   }

   /**
    * With an existing formula and a description, the formula is edited in place and recompiled;
    * otherwise the formula is replaced by createFormula's result, so a null description removes
    * the condition formula.
    */
   void updateConditionFormula(FormulaDescription formulaDescription) {
      if (this.conditionFormula != null && formulaDescription != null) {
         this.conditionFormula.setText(formulaDescription.formulaText, formulaDescription.formulaSyntax);
         this.conditionFormula.setNullTreatment(formulaDescription.nullTreatment);
         // Any exception from compile is caught and ignored, so the new text and null treatment
         // stay set even if compilation fails.
         try {
            this.conditionFormula.compile(this.reportDefinition.getReportDocument().getNullFormulaContext());
         } catch (Exception e) {
         }
      } else {
         this.setConditionFormula(this.createFormula(formulaDescription, "_cf", FormulaType.alertConditionFormula));
      }

   }

   public String getConditionFormulaText() {
      return this.conditionFormula == null ? "" : this.conditionFormula.getFormulaText();
   }

   void setMessageFormula(FormulaFieldDefinition formula) {
      this.messageFormula = (FormulaFieldDefinition)FieldDefinition.swapDependee(this.messageFormula, formula, this);
   }

   /**
    * Unlike the condition variant, the description is used without a null check; update always
    * passes a non-null one.
    */
   void updateMessageFormula(FormulaDescription formulaDescription) {
      if (this.messageFormula != null) {
         this.messageFormula.setText(formulaDescription.formulaText, formulaDescription.formulaSyntax);
         this.messageFormula.setNullTreatment(formulaDescription.nullTreatment);
         try {
            this.messageFormula.compile(this.reportDefinition.getReportDocument().getNullFormulaContext());
         } catch (Exception e) {
         }
      } else {
         this.setMessageFormula(this.createFormula(formulaDescription, "_mf", FormulaType.alertMessageFormula));
      }

   }

   public String getMessageFormulaText() {
      return this.messageFormula == null ? "" : this.messageFormula.getFormulaText();
   }

   /**
    * Returns null for a null description and also when the field manager returns no field; the new
    * field is compiled against the document's null formula context.
    */
   private FormulaFieldDefinition createFormula(FormulaDescription formulaDescription, String suffix, FormulaType type) {
      if (formulaDescription == null) {
         return null;
      } else {
         // The field name comes from getName() at call time, which is why update sets the name
         // before creating formulas.
         FormulaFieldDefinition formula = this.reportDefinition.getFieldManager().createFormulaField(this.getName() + suffix, type);
         if (formula != null) {
            formula.setText(formulaDescription.formulaText, formulaDescription.formulaSyntax);
            formula.setNullTreatment(formulaDescription.nullTreatment);
            try {
               formula.compile(this.reportDefinition.getReportDocument().getNullFormulaContext());
            } catch (Exception e) {
            }
         }

         return formula;
      }
   }

   /**
    * Equal names return early, so repeated updates with an unchanged name skip the formula
    * rewrite.
    */
   void setName(String name) {
      if (!this.name.equals(name)) {
         if (this.name.length() > 0 && name.length() > 0) {
            // formulas that refer to the alert by its old name are rewritten to the new one
            FormulaTextUpdater.updateAlternateFunctionArguments(((FieldManagerBase)this.reportDefinition.getFieldManager()).formulaFields, this.name, name, null, this.reportDefinition.getReportDocument().getNullFormulaContext());
         }

         this.name = name;
      }

   }

   public void setDescription(String description) {
      this.description = description;
   }

   void setMessage(String message) {
      this.message = message;
   }

   void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * The report's alert list is re-sorted only when the index really changes.
    */
   void setSectionIndex(int sectionIndex) {
      if (this.sectionIndex != sectionIndex) {
         this.sectionIndex = sectionIndex;
         ((ReportDefinitionModel) this.reportDefinition).sortReportAlerts();
      }

   }

   /**
    * Order matters: the name is set before formulas so new formula fields carry it, and the
    * section index is recomputed last because it reads both formulas.
    */
   public void update(String name, boolean enabled, String message, FormulaDescription messageDescription, FormulaDescription conditionDescription) {
      this.setName(name);
      this.setEnabled(enabled);
      this.setMessage(message);
      if (messageDescription != null) {
         this.updateMessageFormula(messageDescription);
      } else {
         this.updateMessageFormula(new FormulaDescription("", FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
      }

      this.updateConditionFormula(conditionDescription);
      this.recomputeSectionIndex();
   }

   public boolean isNotAtEnd() {
      return !this.isAtEnd();
   }

   /**
    * Example: with 3 group area pairs, an alert is at the end when its section index is 4, the
    * value recomputeSectionIndex gives a condition without group fields.
    */
   public boolean isAtEnd() {
      return this.getSectionIndex() == ReportHelper.getGroupAreaPairs(this.getReportDefinition()).size() + 1;
   }

   void clearDescription() {
      this.description = "";
   }

   /**
    * The two formulas' dependencies go into separate sets so each gets its own deepest group
    * level; the alert takes the larger one.
    */
   public void recomputeSectionIndex() {
      DependencyFieldSetOptions options = new DependencyFieldSetOptions();
      options.includeInternal = false;
      options.includeByte = false;
      options.includeFor = true;
      options.includeTry = true;
      options.includeNew = true;
      boolean foundGroupField = false;
      List dependencySets = new ArrayList(2);
      dependencySets.add(0, new HashSet());
      dependencySets.add(1, new HashSet());
      FieldDefinition.buildDependencySet(this.conditionFormula, (Set)dependencySets.get(0), options);
      FieldDefinition.buildDependencySet(this.messageFormula, (Set)dependencySets.get(1), options);
      // levels[0] belongs to the condition formula, levels[1] to the message formula.
      int[] levels = new int[]{0, 0};

      for(int setIndex = 0; setIndex < 2; ++setIndex) {
         Iterator iterator = ((Set)dependencySets.get(setIndex)).iterator();

         while(iterator.hasNext()) {
            FieldDefinition field = (FieldDefinition)iterator.next();
            if (field.isSummary() || field.isGroupNameField()) {
               foundGroupField = true;
               if (field.isSummary()) {
                  SummaryFieldDefinition summaryField = (SummaryFieldDefinition)field;
                  // A summary counts with its group level as is.
                  if (summaryField.getGroupLevel() > levels[setIndex]) {
                     levels[setIndex] = summaryField.getGroupLevel();
                  }
               } else if (field.isGroupNameField()) {
                  GroupNameFieldDefinition groupNameField = (GroupNameFieldDefinition)field;
                  // Group indexes are zero-based, so one is added to match summary levels; a group
                  // name field at index 2 counts as level 3.
                  if (groupNameField.getGroupIndex() + 1 > levels[setIndex]) {
                     levels[setIndex] = groupNameField.getGroupIndex() + 1;
                  }
               }
            }
         }
      }

      // Example: condition with a level 2 summary and message with a group name field at index 2
      // give levels {2, 3}, so the index becomes 3.
      if (levels[1] > levels[0]) {
         levels[0] = levels[1];
      }

      // a condition without group-dependent fields is evaluated after the last group
      if (!foundGroupField && this.conditionFormula != null) {
         // Reached only when neither formula uses a summary or group name field, so both levels
         // are still 0 here.
         levels[0] = ReportHelper.getGroupAreaPairs(this.reportDefinition).size() + 1;
      }

      // With no condition formula and no group fields the result stays 0.
      this.setSectionIndex(levels[0]);
   }

   /**
    * Unlike recomputeSectionIndex, both formulas' dependencies go into one caller-supplied set,
    * filtered by the caller's options.
    */
   public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options) {
      FieldDefinition.buildDependencySet(this.conditionFormula, fields, options);
      FieldDefinition.buildDependencySet(this.messageFormula, fields, options);
   }

   /**
    * Only formula dependees matter; group changes recompute the index, discard the formula's
    * compiled code and re-sort, while condition text or parameter option changes only re-sort. A
    * message formula text change triggers neither.
    */
   public void dependeeChanged(Object dependee, ChangeType type, Object detail) {
      if (dependee instanceof FormulaFieldDefinition) {
         FormulaFieldDefinition formula = (FormulaFieldDefinition)dependee;
         boolean groupsChanged = type == ChangeType.changeAreaGroupN || type == ChangeType.changeGroupOptions;
         boolean conditionChanged = dependee == this.conditionFormula && (type == ChangeType.changeParameterOptions || type == ChangeType.changeFormulaText);
         if (groupsChanged) {
            this.recomputeSectionIndex();
            formula.invalidateCode();
         }

         if (groupsChanged || conditionChanged) {
            ((ReportDefinitionModel)this.getReportDefinition()).sortReportAlerts();
         }

      }
   }

   /**
    * The write sequence must match loadFields item for item; formula references are stored as
    * unsigned 16-bit indexes from the field manager, each written only when its flag is true.
    */
   void saveRecord(ITslvOutputRecordArchive archive, IReportDefinition definition) throws SaveLoadException, ArchiveException {
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)definition.getFieldManager();
      boolean hasCondition = this.conditionFormula != null;
      boolean hasMessage = this.messageFormula != null;
      archive.startRecord(8995, SavedDataSchema.reportAlert.getVersion(), 2);
      archive.storeString(this.name);
      archive.storeString(this.message);
      archive.storeString(this.description);
      archive.storeBoolean(this.enabled);
      // Written as a fixed false; loadFields reads and discards the boolean at this same position.
      archive.storeBoolean(false);
      archive.storeBoolean(hasCondition);
      archive.storeBoolean(hasMessage);
      if (hasCondition) {
         archive.storeInt16u(archiver.getFieldIndex(this.conditionFormula));
      }

      if (hasMessage) {
         archive.storeInt16u(archiver.getFieldIndex(this.messageFormula));
      }

      // The section index and two zero 32-bit values close the record; loadFields reads each of
      // them only if bytes remain.
      archive.storeInt16s(this.sectionIndex);
      archive.storeInt32(0);
      archive.storeInt32(0);
      archive.endRecord();
   }

   /**
    * The loaded alert keeps the stored section index; nothing is recompiled or recomputed here.
    */
   static ReportAlert loadAlert(ITslvInputRecordArchive archive, IReportDefinition definition) throws SaveLoadException, ArchiveException {
      ReportAlert alert = new ReportAlert(definition);
      alert.loadFields(archive, definition);
      return alert;
   }

   private void loadFields(ITslvInputRecordArchive archive, IReportDefinition definition) throws SaveLoadException, ArchiveException {
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)definition.getFieldManager();
      archive.loadNextRecord(8995, SavedDataSchema.reportAlert.getVersion(), 8003);
      this.name = archive.loadString();
      this.message = archive.loadString();
      this.description = archive.loadString();
      this.enabled = archive.loadBoolean();
      archive.loadBoolean();
      boolean hasCondition = archive.loadBoolean();
      boolean hasMessage = archive.loadBoolean();
      if (hasCondition) {
         int fieldIndex = archive.loadInt16u();
         // Indexes resolve among formula fields only; an index that resolves to null leaves the
         // formula unset while the reading position still advances.
         FieldDefinition field = archiver.getFieldByIndex(FieldDefinitionType.FORMULA, fieldIndex);
         if (field != null) {
            this.setConditionFormula((FormulaFieldDefinition)field);
         }
      }

      if (hasMessage) {
         int fieldIndex = archive.loadInt16u();
         FieldDefinition field = archiver.getFieldByIndex(FieldDefinitionType.FORMULA, fieldIndex);
         if (field != null) {
            this.setMessageFormula((FormulaFieldDefinition)field);
         }
      }

      // Shorter records leave sectionIndex at 0, and skipRestOfRecord consumes any bytes past the
      // known fields.
      if (archive.getNBytesLeftInRecord() > 0) {
         this.sectionIndex = archive.loadInt16s();
      }

      if (archive.getNBytesLeftInRecord() > 0) {
         archive.loadInt32();
      }

      if (archive.getNBytesLeftInRecord() > 0) {
         archive.loadInt32();
      }

      archive.skipRestOfRecord();
   }

   /**
    * Built from the same fields equals compares, so equal alerts hash alike; 1231 and 1237 are the
    * values Boolean.hashCode uses. Editing any field but the definition changes the hash.
    */
   @Override
   public int hashCode() {
      int prime = 31;
      int result = 1;
      result = 31 * result + (this.conditionFormula == null ? 0 : this.conditionFormula.hashCode());
      result = 31 * result + (this.description == null ? 0 : this.description.hashCode());
      result = 31 * result + (this.messageFormula == null ? 0 : this.messageFormula.hashCode());
      result = 31 * result + (this.message == null ? 0 : this.message.hashCode());
      result = 31 * result + this.sectionIndex;
      result = 31 * result + (this.enabled ? 1231 : 1237);
      result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
      result = 31 * result + (this.reportDefinition == null ? 0 : this.reportDefinition.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (object == null) {
         return false;
      } else if (this.getClass() != object.getClass()) {
         return false;
      } else {
         ReportAlert other = (ReportAlert)object;
         if (this.conditionFormula == null) {
            if (other.conditionFormula != null) {
               return false;
            }
         } else if (!this.conditionFormula.equals(other.conditionFormula)) {
            return false;
         }

         if (this.description == null) {
            if (other.description != null) {
               return false;
            }
         } else if (!this.description.equals(other.description)) {
            return false;
         }

         if (this.messageFormula == null) {
            if (other.messageFormula != null) {
               return false;
            }
         } else if (!this.messageFormula.equals(other.messageFormula)) {
            return false;
         }

         if (this.message == null) {
            if (other.message != null) {
               return false;
            }
         } else if (!this.message.equals(other.message)) {
            return false;
         }

         if (this.sectionIndex != other.sectionIndex) {
            return false;
         } else if (this.enabled != other.enabled) {
            return false;
         } else {
            if (this.name == null) {
               if (other.name != null) {
                  return false;
               }
            } else if (!this.name.equals(other.name)) {
               return false;
            }

            if (this.reportDefinition == null) {
               if (other.reportDefinition != null) {
                  return false;
               }
            } else if (!this.reportDefinition.equals(other.reportDefinition)) {
               return false;
            }

            return true;
         }
      }
   }
}
