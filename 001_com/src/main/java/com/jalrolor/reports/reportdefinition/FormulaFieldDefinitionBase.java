/*
 * Implements a field definition whose value comes from a formula, for many formula kinds told
 * apart by a FormulaType code. The formula text lives in an OwnedFormulaInfo, which keeps
 * dependency links in step: each added operand field gets this formula as a dependent, and each
 * removed one loses it. Change notices come back through onDependeeChanged, which clears or
 * rebuilds the compiled code. compile runs the report's FormulaService, then scans the functions
 * and operand fields it found to set about twenty usage flags and to reject invalid mixes of
 * evaluation times. getEvaluationType derives constant, recurring or print-time from those flags.
 * writeRecord and readRecord archive the operands and flags in one fixed order, and static helpers
 * rewrite field references inside the formula text when a field is renamed.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.ExternalFunction;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaDefinitionBase;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinitionBase;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaInfo.Code;
import com.jalrolor.reports.formulas.FormulaInfo.NullTreatment;
import com.jalrolor.reports.formulas.FormulaInfo.Syntax;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.functions.math.RndFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.alerts.AlertsFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime.EvaluationTimeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.CurrentFieldValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.formatting.GridRowColumnValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildrenFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.NextFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.NextValueFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctionFactory;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.PreviousValueFunctionFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base for every formula-backed field. Subclasses such as FormulaFieldDefinition,
 * FormatFormulaFieldDefinition and the grid formula classes are picked out by casts in getFieldID
 * and compile, so a formula type must be paired with the matching subclass.
 */
public abstract class FormulaFieldDefinitionBase extends FieldDefinition implements FormulaDefinitionBase {
   /**
    * Chooses the field ID, the required result type, the seeded evaluation time and the archived
    * type code. The constructors overwrite this default.
    */
   private FormulaType formulaType = FormulaType.reportFormula;
   /**
    * Holds the text, syntax, operand fields, function list and compiled code. It is created in
    * each constructor before any text is set, because setFormulaText reads it.
    */
   private OwnedFormulaInfo formulaInfo;
   /**
    * Re-entry guard for addToDependencySet. It is true only while this formula's own dependencies
    * are being collected, so meeting it again means a cycle.
    */
   private boolean resolvingDependencies = false;
   /**
    * One of the five flags that getEvaluationType reads. When no print-time flag is set, this one
    * selects RECURRING.
    */
   private boolean whilePrinting;
   /**
    * When true, getEvaluationType returns PRINT_TIME no matter what whilePrinting holds.
    */
   private boolean evaluatedOnce;
   /**
    * This flag and the ones below it are cleared at the start of each compile and then set from
    * the functions and operands that compile finds. Only some are restored by readFlags.
    */
   private boolean specialVarOperand;
   private boolean printTimeOperand;
   private boolean runningTotalDependent;
   private boolean evalTimeSpecialVar;
   private boolean recordNumberUsed;
   private boolean marginStateUsed;
   private boolean printStateUsed;
   private boolean groupStateUsed;
   private boolean previousValueUsed;
   private boolean externalFunctionUsed;
   private boolean impureFunctionUsed;
   private boolean randomUsed;
   private boolean defaultAttributeUsed;
   private boolean currentFieldValueUsed;
   private boolean gridRowColumnUsed;
   private boolean alertsUsed;
   private boolean printDateUsed;
   private boolean groupingLevelUsed;

   /**
    * Sizes the field from its value type. A string gets the fixed size 131070, and every other
    * type gets Utils.getValueSize.
    */
   void updateValueType() {
      ValueType valueType = this.getValueType();
      this.setSize(valueType == ValueType.stringType ? 131070 : Utils.getValueSize(valueType));
   }

   @Override
   public void setValueType(FormulaValueType valueType) {
      // Resizes only when the type really changes, so repeated calls with the same type leave the
      // size alone.
      if (valueType != this.getFormulaValueType()) {
         super.setValueType(valueType);
         this.updateValueType();
      }

   }

   /**
    * The order matters here. The type must be set before resetFormulaName, because types with a
    * fixed name replace formulaName. The value type must be set before the size is computed.
    */
   public FormulaFieldDefinitionBase(FieldManagerBase manager, String formulaName, FormulaType type) {
      super(manager);
      this.formulaType = type;
      this.formulaInfo = new OwnedFormulaInfo(this.fieldManager.reportDefinition.reportDocument.getFormulaService(), this);
      this.name = formulaName;
      this.resetFormulaName();
      // Types whose required result is unknown, such as a report formula, fall back to a string.
      // For example, reportFormula gives unknown, which becomes stringType and so gets size
      // 131070.
      this.setValueType(this.getRequiredFormulaValueType().toValueType());
      if (this.getValueType() == ValueType.unknownType) {
         this.setValueType(ValueType.stringType);
      }

      this.updateValueType();
      // Every new formula starts with empty text in the syntax that syntaxFor picks, which also
      // invalidates any code if the info held different text.
      this.setFormulaText("", syntaxFor(FormulaType.reportFormula));
   }

   /**
    * Copy constructor. It gives the copy its own OwnedFormulaInfo, so dependent registrations name
    * the copy and not the source. Only the type, text and syntax are copied here; the usage flags
    * stay false until compile or readFlags sets them.
    */
   FormulaFieldDefinitionBase(FormulaFieldDefinitionBase source) {
      super(source);
      this.formulaInfo = new OwnedFormulaInfo(source.getFormulaInfo().getFormulaService(), this);
      this.formulaType = source.formulaType;
      this.setFormulaText(source.getFormulaText(), source.getSyntax());
   }

   /**
    * Discards the compiled code before the reset is passed on to the base class.
    */
   @Override
   void notifyReset() {
      this.invalidateCode();
      super.notifyReset();
   }

   @Override
   public final FieldID getFieldID() {
      switch(this.formulaType.getCode()) {
      case 0:
      case 12:
      case 13:
         return NamedFormulaFieldID.create(this.name);
      case 1:
         return RecordSelectionFormulaFieldID.getInstance();
      case 2:
         return GroupSelectionFormulaFieldID.getInstance();
      case 3:
         return RecordSearchFormulaFieldID.getInstance();
      case 4:
         return GroupSearchFormulaFieldID.getInstance();
      case 5:
      case 9:
      case 15:
      case 16:
         return GroupOptionsFormulaFieldID.of((FormulaFieldDefinition)this);
      case 6:
         return FormatFormulaFieldID.create((FormatFormulaFieldDefinition)this);
      case 7:
         // A dictionary view restriction has no field ID. The assertion fires and null is
         // returned.
         CrystalAssert.assertTrue(false);
         return null;
      case 8:
         return RunningTotalConditionFormulaFieldID.forFormula((FormulaFieldDefinition)this);
      case 10:
         return ViewTimeRecordSelectionFormulaFieldID.getInstance();
      case 11:
         return CustomFunctionFieldID.forName(this.name);
      // A reserved formula has no ID.
      case 17:
         return null;
      // A value grid gets its ID from whichever grid subclass this object is, and null if it is
      // neither.
      case 18:
         if (this instanceof FlashGridFormulaFieldDefinition) {
            return FlashGridFormulaFieldId.fromDefinition((FlashGridFormulaFieldDefinition)this);
         } else if (this instanceof CrossTabGridFormulaFieldDefinition) {
            return CrossTabGridFormulaFieldId.forFormulaField((CrossTabGridFormulaFieldDefinition)this);
         }

         return null;
      case 19:
      case 20:
      case 21:
      case 22:
         return MarginFormulaFieldID.forDefinition((FormulaFieldDefinition)this);
      case 23:
         return SavedDataSelectionFormulaFieldID.getInstance();
      case 24:
         return CrossTabEmbeddedSummaryFormulaFieldId.fromFormula((FormulaFieldDefinition)this);
      default:
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   /**
    * Gives the result type that the formula kind forces. Selection and search formulas must be
    * bool, while group order, top N, sort order and margins must be numbers. A code with no case
    * trips the assertion and then falls through to case 0, so it also returns unknown.
    */
   public FormulaValueType getRequiredFormulaValueType() {
      switch(this.formulaType.getCode()) {
      default:
         CrystalAssert.assertTrue(false);
      case 0:
      case 11:
      case 6:
      case 17:
      case 8:
         return FormulaValueType.unknown;
      case 9:
      case 13:
         return FormulaValueType.string;
      case 5:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
      case 22:
         return FormulaValueType.number;
      case 1:
      case 2:
      case 3:
      case 4:
      case 10:
      case 12:
      case 23:
         return FormulaValueType.bool;
      case 18:
      case 24:
         return FormulaValueType.unknown;
      }
   }

   @Override
   public EvaluationType getEvaluationType() {
      return !this.printTimeOperand && !this.runningTotalDependent && !this.alertsUsed && !this.evaluatedOnce ? (this.whilePrinting ? EvaluationType.RECURRING : EvaluationType.CONSTANT) : EvaluationType.PRINT_TIME;
   }

   @Override
   public void onDependeeChanged(Object source, ChangeType changeType, Object oldValue) {
      if (source instanceof FieldDefinition) {
         FieldDefinition changedField = (FieldDefinition)source;
         Set operandFields = this.formulaInfo.getOperandFields();
         // For record and group search formulas, change codes 2 and 15 wipe the text and recompile
         // with the null context, whether or not the source is an operand.
         if ((changeType.getCode() == 2 || changeType.getCode() == 15) && (this.formulaType == FormulaType.recordSearchFormula || this.formulaType == FormulaType.groupSearchFormula)) {
            this.setFormulaText("", Syntax.crystalSyntax);

            try {
               // A compile failure here is caught and ignored, so the caller never sees it.
               this.compile(this.fieldManager.getReportDefinition().getReportDocument().getNullReportFormulaContext());
            } catch (FormulaException e) {
            }
         } else if (changeType.getCode() == 2) {
            this.invalidateCode();
         } else if (operandFields.contains(changedField)) {
            ReportDefinition context = (ReportDefinition)this.fieldManager.getReportDefinition();
            // While the report structure is changing, the code is only invalidated; no compile
            // runs in the middle of the change.
            if (context.isChangingStructure()) {
               this.invalidateCode();
            } else if (changeType == ChangeType.RECOMPILE_REQUIRED) {
               try {
                  this.compile(this.fieldManager.getReportDefinition().getReportDocument().getNullReportFormulaContext());
               } catch (FormulaException e) {
               }
            } else if (changeType == ChangeType.FORMULA_TEXT_CHANGED) {
               this.invalidateCode();
            } else {
               this.invalidateCode();
            }

            // Alert formulas pass the change on, so their own dependents also learn that an
            // operand changed.
            if (this.isAlertCondition() || this.isAlertMessage()) {
               this.notifyDependents(changeType, oldValue);
            }
         }
      }

   }

   @Override
   public boolean isFormulaEvaluated() {
      return this.getEvaluationType() == EvaluationType.CONSTANT;
   }

   @Override
   public boolean isEvaluatedWhileReading() {
      return this.getEvaluationType() == EvaluationType.RECURRING;
   }

   @Override
   public boolean isEvaluatedInGroup() {
      return this.getEvaluationType() == EvaluationType.PRINT_TIME;
   }

   public FormulaType getFormulaType() {
      return this.formulaType;
   }

   /**
    * Changes only the type. The name, value type and compiled code are not updated here.
    */
   void setFormulaType(FormulaType type) {
      this.formulaType = type;
   }

   public boolean isCustomFunction() {
      return this.formulaType == FormulaType.customFunctionFormula;
   }

   public boolean isTopNOrSortOrder() {
      // True for top N value and group sort order formulas, the two kinds that getFieldID also
      // maps to group-options IDs.
      return this.formulaType == FormulaType.topNValueFormula || this.formulaType == FormulaType.groupSortOrderFormula;
   }

   public boolean isReportFormula() {
      return this.formulaType == FormulaType.reportFormula;
   }

   public boolean isRunningTotalCondition() {
      return this.formulaType == FormulaType.runningTotalConditionFormula;
   }

   public boolean isRecordSelection() {
      return this.formulaType == FormulaType.recordSelectionFormula;
   }

   public boolean isGroupSelection() {
      return this.formulaType == FormulaType.groupSelectionFormula;
   }

   public boolean isViewTimeRecordSelection() {
      return this.formulaType == FormulaType.viewTimeRecordSelectionFormula;
   }

   public boolean isRecordSearch() {
      return this.formulaType == FormulaType.recordSearchFormula;
   }

   public boolean isGroupSearch() {
      return this.formulaType == FormulaType.groupSearchFormula;
   }

   public boolean isGroupOrder() {
      return this.formulaType == FormulaType.groupOrderFormula;
   }

   public boolean isGroupName() {
      return this.formulaType == FormulaType.groupNameFormula;
   }

   public boolean isFormatFormula() {
      return this.formulaType == FormulaType.formatFormula;
   }

   public boolean isDictViewRestriction() {
      return this.formulaType == FormulaType.dictViewRestrictionFormula;
   }

   public boolean isAlertCondition() {
      return this.formulaType == FormulaType.alertConditionFormula;
   }

   public boolean isAlertMessage() {
      return this.formulaType == FormulaType.alertMessageFormula;
   }

   public boolean isTopNValue() {
      return this.formulaType == FormulaType.topNValueFormula;
   }

   public boolean isValueGrid() {
      return this.formulaType == FormulaType.valueGridFormula;
   }

   public boolean isGroupSortOrder() {
      return this.formulaType == FormulaType.groupSortOrderFormula;
   }

   public boolean isCrosstabEmbeddedSummary() {
      return this.formulaType == FormulaType.crosstabEmbeddedSummaryFormula;
   }

   /**
    * The layout kind of the formula's result; only format formulas have one, so 0 (none) here.
    */
   int getLayoutKind() {
      return 0;
   }

   /**
    * Written as a placeholder int by writeFlags. readFlags reads the value back and throws it
    * away.
    */
   int getArchiveReserved() {
      return 0;
   }

   public boolean isWhilePrinting() {
      return this.whilePrinting;
   }

   public boolean isMarginFormula() {
      // True for the four margin kinds, codes 19 to 22, which require a number result and share
      // MarginFormulaFieldID.
      return this.formulaType == FormulaType.leftMarginFormula || this.formulaType == FormulaType.topMarginFormula || this.formulaType == FormulaType.rightMarginFormula || this.formulaType == FormulaType.bottomMarginFormula;
   }

   void setWhilePrinting(boolean value) {
      // Takes the evaluation type before the change, so that it can be compared with the type
      // after the change.
      EvaluationType previousType = this.getEvaluationType();
      this.whilePrinting = value;
      this.updateEvaluationType(previousType);
   }

   public boolean isEvaluatedOnce() {
      return this.evaluatedOnce;
   }

   void setEvaluatedOnce(boolean value) {
      EvaluationType previousType = this.getEvaluationType();
      this.evaluatedOnce = value;
      this.updateEvaluationType(previousType);
   }

   /**
    * Sets all twenty flags at once with a single before-and-after evaluation-type comparison. The
    * Boolean arguments are auto-unboxed, so a null argument throws NullPointerException. The
    * parameters follow a different order from the fields, so match them by name.
    */
   public void setDependencyFlags(Boolean recordNumber, Boolean currentFieldValue, Boolean defaultAttribute, Boolean printDate, Boolean externalFunction, Boolean gridRowColumn, Boolean groupingLevel, Boolean impureFunction, Boolean printState, Boolean specialVar, Boolean previousValue, Boolean once, Boolean evalTimeSpecial, Boolean random, Boolean printing, Boolean alerts, Boolean runningTotal, Boolean printTime, Boolean groupState, Boolean marginState) {
      EvaluationType previousType = this.getEvaluationType();
      this.recordNumberUsed = recordNumber;
      this.currentFieldValueUsed = currentFieldValue;
      this.defaultAttributeUsed = defaultAttribute;
      this.printDateUsed = printDate;
      this.externalFunctionUsed = externalFunction;
      this.gridRowColumnUsed = gridRowColumn;
      this.groupingLevelUsed = groupingLevel;
      this.impureFunctionUsed = impureFunction;
      this.printStateUsed = printState;
      this.specialVarOperand = specialVar;
      this.previousValueUsed = previousValue;
      this.evaluatedOnce = once;
      this.evalTimeSpecialVar = evalTimeSpecial;
      this.randomUsed = random;
      this.whilePrinting = printing;
      this.alertsUsed = alerts;
      this.runningTotalDependent = runningTotal;
      this.printTimeOperand = printTime;
      this.groupStateUsed = groupState;
      this.marginStateUsed = marginState;
      this.updateEvaluationType(previousType);
   }

   private void updateEvaluationType(EvaluationType previousType) {
      if (this.getEvaluationType() != previousType) {
      }

   }

   public boolean hasSpecialVarOperand() {
      return this.specialVarOperand;
   }

   public boolean hasPrintTimeOperand() {
      return this.printTimeOperand;
   }

   @Override
   public boolean isEvaluatedBeforeRecords() {
      return this.isFormulaEvaluated();
   }

   public boolean hasEvalTimeSpecialVar() {
      return this.evalTimeSpecialVar;
   }

   public boolean usesRecordNumber() {
      return this.recordNumberUsed;
   }

   public boolean usesMarginState() {
      return this.marginStateUsed;
   }

   public boolean usesPrintState() {
      return this.printStateUsed;
   }

   public boolean usesGroupState() {
      return this.groupStateUsed;
   }

   public boolean usesPrintDate() {
      return this.printDateUsed;
   }

   public boolean dependsOnDateTime() {
      // The info's date-time flag is set by compile for some special-variable operands and is
      // restored from the archive by readFlags.
      return this.formulaInfo.dependsOnDateTime();
   }

   /**
    * True when one of the formula's operand fields is a parameter field.
    */
   public boolean dependsOnParameter() {
      // Stops at the first parameter operand. An empty operand set gives false.
      for (Object operand : this.formulaInfo.getOperandFields()) {
         if (operand instanceof ParameterFieldDefinition) {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean isEditable() {
      return this.formulaInfo.dependsOnStringComparison();
   }

   public boolean usesPreviousValue() {
      return this.previousValueUsed;
   }

   public boolean usesDefaultAttribute() {
      return this.defaultAttributeUsed;
   }

   public boolean usesCurrentFieldValue() {
      return this.currentFieldValueUsed;
   }

   public boolean usesGridRowColumn() {
      return this.gridRowColumnUsed;
   }

   public boolean usesAlerts() {
      return this.alertsUsed;
   }

   void setUsesAlerts(boolean value) {
      // Sets the flag directly, without taking the previous evaluation type, and setting it true
      // makes getEvaluationType return PRINT_TIME.
      this.alertsUsed = value;
   }

   public boolean dependsOnGlobalVariables() {
      return this.formulaInfo.dependsOnGlobalVariables();
   }

   public boolean dependsOnSharedVariables() {
      return this.formulaInfo.dependsOnSharedVariables();
   }

   public boolean hasExtraDependency() {
      // The base class reports no extra dependency; subclasses may override this.
      return false;
   }

   public boolean usesExternalFunction() {
      return this.externalFunctionUsed;
   }

   public boolean hasImpureFunction() {
      return this.impureFunctionUsed;
   }

   public boolean usesRandom() {
      return this.randomUsed;
   }

   /**
    * True when the formula uses an impure function or a random number, so its value may differ
    * on every evaluation.
    */
   public boolean isVolatile() {
      return this.impureFunctionUsed || this.randomUsed;
   }

   public boolean usesGroupingLevel() {
      return this.groupingLevelUsed;
   }

   public boolean hasSideEffectsOnVariables() {
      return this.formulaInfo.hasSideEffectsOnVariables();
   }

   @Override
   public boolean isSuppressed() {
      return this.formulaInfo.hasSideEffectsOnSharedVariables();
   }

   void setSideEffectsOnSharedVariables(boolean value) {
      this.formulaInfo.hasSideEffectsOnSharedVariables(value);
   }

   public boolean isPureFormula() {
      // Pure means none of these six holds: variable side effects, an impure function,
      // previous-value use, global variables, shared variables, or random numbers. A formula that
      // calls a random function fails only the last test, and that is enough to make it impure.
      return !this.hasSideEffectsOnVariables() && !this.hasImpureFunction() && !this.usesPreviousValue() && !this.dependsOnGlobalVariables() && !this.dependsOnSharedVariables() && !this.usesRandom();
   }

   @Override
   String getRawName() {
      // The char '@' joined with the name gives a string. For example, the name Total gives
      // "@Total".
      return '@' + this.name;
   }

   @Override
   public String getBaseName() {
      return this.getFormulaIdentifier();
   }

   @Override
   public String getDescriptionOrName() {
      // Uses the alias with its '@' prefix removed.
      return super.getAliasWithoutPrefix('@');
   }

   public String getFormulaText() {
      return this.formulaInfo.getText();
   }

   /**
    * True when the formula has text.
    */
   public boolean hasFormulaText() {
      String text = this.getFormulaText();
      // Null text and empty text both count as having no text.
      return text != null && text.length() != 0;
   }

   void setFormulaText(String text, Syntax syntax) {
      // The old text and syntax are read before the new ones are stored, because the comparison
      // and the notice below need them.
      String oldText = this.formulaInfo.getText();
      Syntax oldSyntax = this.formulaInfo.getSyntax();
      this.formulaInfo.setText(text, syntax);
      // This comparison handles null: two nulls count as unchanged, and null against any string
      // counts as changed.
      boolean textChanged = (oldText != null ? oldText.equals(text) : text == null) ? false : true;
      // Dependents are notified and the code is invalidated only on a real change. Setting the
      // same text with a different syntax still counts as a change.
      if (textChanged || syntax != oldSyntax) {
         this.notifyDependents(ChangeType.FORMULA_TEXT_CHANGED, oldText);
         this.invalidateCode();
      }

   }

   public Syntax getSyntax() {
      return this.formulaInfo.getSyntax();
   }

   public final NullTreatment getNullTreatment() {
      // Custom functions have no null treatment and get null. All other kinds read it from the
      // info.
      return this.isCustomFunction() ? null : this.formulaInfo.getNullTreatment();
   }

   private static Syntax syntaxFor(FormulaType type) {
      // Every branch, including default, returns crystalSyntax, so the result is the same for
      // every type.
      switch(type.getCode()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 7:
      case 10:
      case 23:
         return Syntax.crystalSyntax;
      case 5:
      case 6:
      case 8:
      case 9:
      default:
         return Syntax.crystalSyntax;
      }
   }

   public FormulaInfo getFormulaInfo() {
      return this.formulaInfo;
   }

   public void formulaInfoUpdated() {
      // Copies the type computed by the info, and through setValueType the size changes only if
      // the type differs.
      this.setValueType(this.formulaInfo.getFormulaValueType());
   }

   public void resetFormulaName() {
      // Kinds with a fixed name from FormulaNameManager replace the current name. Kinds for which
      // it gives an empty string keep the name they were given.
      String fixedName = FormulaNameManager.getFormulaName(this.formulaType);
      if (fixedName.length() != 0) {
         this.name = fixedName;
      }

   }

   public void invalidateCode() {
      this.formulaInfo.invalidate();
   }

   public boolean hasValidCode2() {
      return this.formulaInfo.hasValidCode();
   }

   public boolean hasSameCodeAs(Code code) {
      return this.formulaInfo.hasSameCode(code);
   }

   public Code duplicateCode() {
      return this.formulaInfo.duplicateCode();
   }

   /**
    * Compiles the text and derives the usage flags and evaluation time. It throws FormulaException
    * when a function or operand conflicts with the evaluation time that the type or an earlier
    * function already fixed; in that case the info is invalidated.
    */
   public void compile(FormulaContext context) throws FormulaException {
      FormulaService service = this.fieldManager.getReportDefinition().getReportDocument().getFormulaService();
      ReportFormulaClient client = (ReportFormulaClient)service.getClient();
      // All flags are cleared before compiling, so results from an earlier compile cannot survive.
      // The fields are written directly, without the setters' before-and-after bookkeeping.
      this.whilePrinting = false;
      this.evaluatedOnce = false;
      this.specialVarOperand = false;
      this.printTimeOperand = false;
      this.runningTotalDependent = false;
      this.evalTimeSpecialVar = false;
      this.recordNumberUsed = false;
      this.marginStateUsed = false;
      this.printStateUsed = false;
      this.groupStateUsed = false;
      this.previousValueUsed = false;
      this.externalFunctionUsed = false;
      this.impureFunctionUsed = false;
      this.randomUsed = false;
      this.defaultAttributeUsed = false;
      this.currentFieldValueUsed = false;
      this.gridRowColumnUsed = false;
      this.alertsUsed = false;
      this.printDateUsed = false;
      this.groupingLevelUsed = false;
      // Seeds the evaluation time from the type. Kinds with no case here (codes 0, 3, 4, 5, 8 and
      // 17) keep null, which means no time is imposed yet and the first evaluation-time function
      // decides. For example, a record selection formula starts as RECURRING, so calling
      // whilePrintingRecords in it throws.
      EvaluationType evaluationType = null;
      switch(this.formulaType.getCode()) {
      case 1:
      case 23:
         evaluationType = EvaluationType.RECURRING;
         break;
      case 2:
         evaluationType = EvaluationType.PRINT_TIME;
         break;
      case 6:
         evaluationType = EvaluationType.PRINT_TIME;
         break;
      case 7:
         evaluationType = EvaluationType.RECURRING;
         break;
      case 9:
         evaluationType = EvaluationType.RECURRING;
         break;
      case 10:
         evaluationType = EvaluationType.RECURRING;
         break;
      case 11:
         evaluationType = EvaluationType.CONSTANT;
         break;
      case 12:
         evaluationType = EvaluationType.PRINT_TIME;
         break;
      case 13:
         evaluationType = EvaluationType.PRINT_TIME;
         break;
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
      case 22:
         evaluationType = EvaluationType.CONSTANT;
         break;
      case 18:
      case 24:
         evaluationType = EvaluationType.PRINT_TIME;
      }

      // The text is compiled here, as the twin's FormulaCompiler.compileFormula does; the function
      // list read below is the one this compile fills in.
      service.compile(this, context);
      // Any FormulaException from here on is caught at the end of the method, which invalidates
      // the info before rethrowing.
      try {
         FormulaFunctionDefinition impureFunction = null;
         // Walks the function list that the service compile just filled.
         Iterator iterator = this.formulaInfo.getFunctions().iterator();

         // These two unbounded loops end only through the return after the operand scan or through
         // an exception. The labelled loop handles one function per pass.
         while(true) {
            while(true) {
               functionLoop:
               while(iterator.hasNext()) {
                  FormulaFunctionDefinition function = (FormulaFunctionDefinition)iterator.next();
                  // Only the first impure function is kept. The error it may cause is raised
                  // later, once the final evaluation type is known.
                  if (impureFunction == null && FormulaFunctionDefinitionBase.isImpure(function)) {
                     impureFunction = function;
                  }

                  // Each of the three evaluation-time functions requests its own time, and
                  // hierarchy level and count of hierarchical children request print time.
                  // resolveEvaluationType rejects a second, different request.
                  if (function == EvaluationTimeFunctionFactory.beforeReadingRecords) {
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.CONSTANT, function);
                  } else if (function == EvaluationTimeFunctionFactory.whileReadingRecords) {
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.RECURRING, function);
                  } else if (function == EvaluationTimeFunctionFactory.whilePrintingRecords) {
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.PRINT_TIME, function);
                  } else if (function == HierarchyLevelFunctionFactory.function) {
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.PRINT_TIME, function);
                  } else if (function == CountHierarchicalChildrenFunctionFactory.function) {
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.PRINT_TIME, function);
                  } else if (function == GroupingLevelFunctionFactory.function) {
                     this.groupingLevelUsed = true;
                  } else if (function != IsNullFunctionFactory.previousIsNullFunction && function != IsNullFunctionFactory.nextIsNullFunction && function != PreviousFunctionFactory.previousFunction && function != PreviousValueFunctionFactory.previousValueFunction && function != NextFunctionFactory.function && function != NextValueFunctionFactory.nextValueFunction) {
                     if (function == DefaultAttributeFunctionFactory.defaultAttributeFunction) {
                        this.defaultAttributeUsed = true;
                     } else if (function == CurrentFieldValueFunctionFactory.function) {
                        this.currentFieldValueUsed = true;
                     } else if (function == GridRowColumnValueFunctionFactory.rowColumnValueFunction) {
                        this.gridRowColumnUsed = true;
                     } else if (function != AlertsFunctionFactory.isAlertEnabledFunction && function != AlertsFunctionFactory.isAlertTriggeredFunction && function != AlertsFunctionFactory.alertMessageFunction) {
                        if (function instanceof ExternalFunction) {
                           this.externalFunctionUsed = true;
                        } else {
                           // Compares the function against each instance held by the
                           // random-function factory.
                           RndFunctionFactory rndFactory = RndFunctionFactory.getInstance();
                           int index = 0;

                           while(true) {
                              if (index >= rndFactory.getNFunctionInstances()) {
                                 // No instance matched, so the scan moves on to the next function.
                                 continue functionLoop;
                              }

                              if (function == rndFactory.getFunctionInstance(index)) {
                                 this.randomUsed = true;
                                 // Leaves only the instance search. Control returns to the
                                 // labelled loop for the next function.
                                 break;
                              }

                              ++index;
                           }
                        }
                     } else {
                        // An alert formula must not call alert functions itself; only other
                        // formulas may.
                        CrystalAssert.assertTrue(!this.isAlertCondition() && !this.isAlertMessage());
                        this.alertsUsed = true;
                     }
                  } else {
                     this.previousValueUsed = true;
                     evaluationType = this.resolveEvaluationType(evaluationType, EvaluationType.PRINT_TIME, function);
                  }
               }

               // When the grouping-level function is used, a copy of the matching subclass is
               // built (a sort formula copy keeps its sort value), and the service names the
               // operands to drop. Each one is removed through OwnedFormulaInfo, which also
               // unregisters this formula as its dependent.
               if (this.groupingLevelUsed && this instanceof FormulaFieldDefinition) {
                  FormulaFieldDefinition thisFormula = (FormulaFieldDefinition)this;
                  Object copy;
                  if (this instanceof ConditionalGroupSortFormulaFieldDefinition) {
                     ConditionalGroupSortFormulaFieldDefinition thisSortFormula = (ConditionalGroupSortFormulaFieldDefinition)this;
                     ConditionalGroupSortFormulaFieldDefinition sortCopy = new ConditionalGroupSortFormulaFieldDefinition(thisFormula);
                     sortCopy.setSortValue(thisSortFormula.getSortValue(), false);
                     copy = sortCopy;
                  } else if (this instanceof FormatFormulaFieldDefinition) {
                     copy = new FormatFormulaFieldDefinition((FormatFormulaFieldDefinition)thisFormula);
                  } else {
                     copy = new FormulaFieldDefinition(thisFormula);
                  }

                  List operandsToRemove = service.getOperandsToBeRemoved((FormulaFieldDefinition)copy, GroupingLevelFunctionFactory.function);
                  if (operandsToRemove != null) {
                     for(int i = 0; i < operandsToRemove.size(); ++i) {
                        this.formulaInfo.removeOperandField((OperandField)operandsToRemove.get(i));
                     }
                  }
               }

               // Turns the seeded or requested time into flags: PRINT_TIME sets evaluatedOnce and
               // RECURRING sets whilePrinting. For null or CONSTANT, neither flag is set here.
               if (evaluationType == EvaluationType.PRINT_TIME) {
                  this.setEvaluatedOnce(true);
               } else if (evaluationType == EvaluationType.RECURRING) {
                  this.setWhilePrinting(true);
               }

               // The same iterator variable now walks the operand fields. The return inside this
               // loop is the only normal exit from compile.
               iterator = this.formulaInfo.getOperandFields().iterator();

               while(true) {
                  if (!iterator.hasNext()) {
                     // Shared variables force print time. A formula whose type or function fixed
                     // CONSTANT or RECURRING is rejected, and the first shared variable is named
                     // in the error.
                     if (this.formulaInfo.dependsOnSharedVariables()) {
                        if (evaluationType == EvaluationType.CONSTANT || evaluationType == EvaluationType.RECURRING) {
                           FormulaVariable sharedVariable = (FormulaVariable)this.formulaInfo.getSharedVariables().iterator().next();
                           throw new FormulaException(ReportDefinitionResources.getFactory(), "SharedVariableCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, sharedVariable);
                        }

                        this.setEvaluatedOnce(true);
                     }

                     // Random use or a global variable in an unconstrained formula must not be
                     // treated as constant, so it is at least read time (the twin's formula with
                     // variables is not static, so recurring, and the v12 converter says so).
                     if (null == evaluationType && (this.randomUsed || this.formulaInfo.dependsOnGlobalVariables())) {
                        this.setWhilePrinting(true);
                     }

                     // Checked after all operands, so that getEvaluationType reflects every flag.
                     // An impure function in a formula that ends up print-time is rejected.
                     if (impureFunction != null) {
                        this.impureFunctionUsed = true;
                        if (this.getEvaluationType() == EvaluationType.PRINT_TIME) {
                           throw new FormulaException(ReportDefinitionResources.getFactory(), "ImpureFunctionCannotBeUsedInPrintTimeFormula", this.formulaInfo, impureFunction);
                        }
                     }

                     return;
                  }

                  // Every operand is expected to be a FieldDefinition; any other kind would throw
                  // ClassCastException here.
                  FieldDefinition operand = (FieldDefinition)iterator.next();
                  // An operand with evaluation code 1 is refused in a CONSTANT formula and
                  // otherwise sets whilePrinting. Code 2 is refused in CONSTANT and RECURRING
                  // formulas and otherwise sets evaluatedOnce. A report formula seeded with null
                  // accepts both; for example, a code 2 operand makes it PRINT_TIME.
                  switch(operand.getEvaluationType().getCode()) {
                  case 1:
                     if (evaluationType == EvaluationType.CONSTANT) {
                        throw new FormulaException(ReportDefinitionResources.getFactory(), "FieldCannotBeUsedInConstantFormula", this.formulaInfo, operand);
                     }

                     this.setWhilePrinting(true);
                     break;
                  case 2:
                     if (evaluationType == EvaluationType.CONSTANT || evaluationType == EvaluationType.RECURRING) {
                        throw new FormulaException(ReportDefinitionResources.getFactory(), "FieldCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, operand);
                     }

                     this.setEvaluatedOnce(true);
                  }

                  if (operand.isSpecialPurpose()) {
                     this.specialVarOperand = true;
                  }

                  // A summary operand sets printTimeOperand, which by itself makes
                  // getEvaluationType return PRINT_TIME.
                  if (operand.isSummaryField()) {
                     this.printTimeOperand = true;
                  }

                  if (operand.isRunningTotalField()) {
                     // Walks the running total's dependencies with a fresh set. A
                     // DependencyCycleException during the walk is reported as a running total
                     // that refers back to a formula.
                     try {
                        operand.addToDependencySet(new HashSet(), new DependencyFieldSetOptions());
                     } catch (DependencyCycleException e) {
                        throw new FormulaException(ReportDefinitionResources.getFactory(), "RunningTotalOperandCannotReferToFormula", this.formulaInfo, operand);
                     }

                     this.runningTotalDependent = true;
                  }

                  if (operand.isSpecialVariableField()) {
                     SpecialVarFieldDefinition specialVar = (SpecialVarFieldDefinition)operand;
                     // Print-time special variables set evalTimeSpecialVar, and constant ones set
                     // recordNumberUsed.
                     if (specialVar.getEvaluationType() == EvaluationType.PRINT_TIME) {
                        this.evalTimeSpecialVar = true;
                     } else if (specialVar.getEvaluationType() == EvaluationType.CONSTANT) {
                        this.recordNumberUsed = true;
                     }

                     // Groups special-variable type indices. Indices 0 to 5 mark date-time
                     // dependence in the info, 7 and 17 set printStateUsed, 9 and 17 set
                     // groupStateUsed, 19 to 21 set marginStateUsed, and 29 sets printDateUsed.
                     // The other listed indices set nothing.
                     switch(specialVar.getType().getIndex()) {
                     case 0:
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                        this.formulaInfo.dependsOnDateTime(true);
                        break;
                     case 7:
                        this.printStateUsed = true;
                        break;
                     case 9:
                        this.groupStateUsed = true;
                        break;
                     case 17:
                        this.printStateUsed = true;
                        this.groupStateUsed = true;
                        break;
                     case 19:
                     case 20:
                     case 21:
                        this.marginStateUsed = true;
                        break;
                     case 29:
                        this.printDateUsed = true;
                     case 8:
                     case 10:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                     case 18:
                     case 22:
                     case 23:
                     case 24:
                     case 25:
                     case 26:
                     case 27:
                     case 28:
                     }
                  }
               }
            }
         }
      } catch (FormulaException e) {
         // Drops any code left by the service compile, so a rejected formula never reports valid
         // code, then passes the error on.
         this.formulaInfo.invalidate();
         throw e;
      }
   }

   @Override
   public void addToDependencySet(Set fields, DependencyFieldSetOptions options) throws DependencyCycleException {
      try {
         // Entering again while already resolving means the operands lead back to this formula,
         // which is reported as a cycle.
         if (this.resolvingDependencies) {
            this.throwDependencyCycle();
         }

         this.resolvingDependencies = true;
         if (!this.isFormatFormulaField() || options.includeFormatFormulas) {
            super.addToDependencySet(fields, options);
         }

         if (options.includeOperands) {
            Iterator iterator = this.formulaInfo.getOperandFields().iterator();

            while(iterator.hasNext()) {
               FieldDefinition operand = (FieldDefinition)iterator.next();
               FieldDefinition.collectDependencies(operand, fields, options);
            }
         }
      } finally {
         // Cleared in finally, so a thrown cycle does not leave the guard set for later calls.
         this.resolvingDependencies = false;
      }

   }

   @Override
   void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.startRecord(118, 1792, 4);
      super.writeRecord(archive);
      this.writeOperandFields(archive);
      this.writeFlags(archive);
      archive.endRecord();
   }

   void writeOperandFields(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      // Special-variable operands are left out of the archive. The operand count is written first,
      // so that the reader knows how many fields follow.
      Set operands = this.nonSpecialOperandFields();
      archive.storeCount(operands.size());
      Iterator iterator = operands.iterator();

      while(iterator.hasNext()) {
         FieldDefinition operand = (FieldDefinition)iterator.next();
         ((FieldDefinitionArchiver)this.fieldManager).saveFieldDefinition(operand, archive);
      }

   }

   /**
    * Builds a new set on each call, so callers may change it without touching the info's operands.
    */
   public Set nonSpecialOperandFields() {
      HashSet result = new HashSet();
      Iterator iterator = this.formulaInfo.getOperandFields().iterator();

      while(iterator.hasNext()) {
         Object operand = iterator.next();
         if (!(operand instanceof SpecialVarFieldDefinition)) {
            result.add(operand);
         }
      }

      return result;
   }

   void writeFlags(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      // The write order is fixed: text, type code, reserved int, seven booleans, syntax, null
      // treatment, grouping-level flag. readFlags relies on this order and treats the last three
      // as optional.
      archive.storeString(this.formulaInfo.getText());
      archive.storeInt(this.formulaType.getCode());
      archive.storeInt(this.getArchiveReserved());
      archive.storeBoolean(this.whilePrinting);
      archive.storeBoolean(this.printTimeOperand);
      archive.storeBoolean(this.evaluatedOnce);
      archive.storeBoolean(this.dependsOnDateTime());
      archive.storeBoolean(this.isEditable());
      archive.storeBoolean(this.hasSideEffectsOnVariables());
      archive.storeBoolean(this.runningTotalDependent);
      archive.storeInt(this.formulaInfo.getSyntax().value());
      archive.storeInt(this.formulaInfo.getNullTreatment().getValue());
      archive.storeBoolean(this.usesGroupingLevel());
   }

   @Override
   void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.startRecord(118, 1792, 101);
      super.readRecord(archive);
      this.readOperandFields(archive);
      this.readFlags(archive);
      archive.endRecord();
   }

   /**
    * Like readRecord, but the operands are kept as references in the list and resolved later by
    * addDependencyList.
    */
   void readRecordWithList(ITslvInputRecordArchive archive, List references) throws SaveLoadException, ArchiveException {
      archive.startRecord(118, 1792, 101);
      super.readRecord(archive);
      this.readOperandFieldsInto(archive, references);
      this.readFlags(archive);
      archive.endRecord();
   }

   void readOperandFields(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      // Each operand is read and added at once. addOperandField also registers this formula as its
      // dependent.
      int count = archive.loadCount();
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)this.getFieldManager();
      CrystalAssert.assertTrue(archiver != null);

      for(int i = 0; i < count; ++i) {
         FieldDefinition operand = archiver.readField(archive);
         this.formulaInfo.addOperandField(operand);
      }

   }

   /**
    * Only records references here; no operand is added until addDependencyList runs.
    */
   void readOperandFieldsInto(ITslvInputRecordArchive archive, List references) throws SaveLoadException, ArchiveException {
      int count = archive.loadCount();
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)this.getFieldManager();
      CrystalAssert.assertTrue(archiver != null);

      for(int i = 0; i < count; ++i) {
         archiver.readFieldReference(references, archive, this);
      }

   }

   void readFlags(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      // A future report may hold type codes this class does not know. fromCode then builds a new
      // FormulaType instead of throwing IllegalArgumentException.
      boolean futureReport = this.getFieldManager().getReportDefinition().getReportDocument().isFutureReport();
      String text = archive.loadString();
      this.formulaType = FormulaType.fromCode(archive.loadInt(), futureReport);
      // Skips the reserved int that writeFlags stored from getArchiveReserved.
      archive.loadInt();
      this.whilePrinting = archive.loadBoolean();
      this.printTimeOperand = archive.loadBoolean();
      this.evaluatedOnce = archive.loadBoolean();
      // These three flags belong to the info, not to this object, so they are held in locals and
      // stored on the info below.
      boolean dateTime = archive.loadBoolean();
      boolean stringComparison = archive.loadBoolean();
      boolean sideEffects = archive.loadBoolean();
      this.runningTotalDependent = archive.loadBoolean();
      this.formulaInfo.dependsOnDateTime(dateTime);
      this.formulaInfo.dependsOnStringComparison(stringComparison);
      this.formulaInfo.hasSideEffectsOnVariables(sideEffects);
      Syntax syntax = Syntax.crystalSyntax;
      // Older, shorter records end before the syntax value. Each optional trailing value is read
      // only if record bytes remain, and otherwise a default is used.
      if (archive.getRemainingRecordLength() > 0) {
         syntax = Syntax.fromInt(archive.loadInt());
      }

      this.setFormulaText(text, syntax);
      // Syntax value 1 marks the document as using the vbSyntaxFormulaFeature missing feature.
      if (syntax.value() == 1) {
         this.fieldManager.getReportDefinition().getReportDocument().setMissingFeature(MissingFeatureType.vbSyntaxFormulaFeature, true);
      }

      // Records without a null-treatment value get asExceptions.
      NullTreatment nullTreatment = NullTreatment.asExceptions;
      if (archive.getRemainingRecordLength() > 0) {
         nullTreatment = NullTreatment.fromInt(archive.loadInt());
      }

      this.formulaInfo.setNullTreatment(nullTreatment);
      if (archive.getRemainingRecordLength() > 0) {
         this.groupingLevelUsed = archive.loadBoolean();
      }

   }

   @Override
   void addDependencyList(List references) throws SaveLoadException, ArchiveException {
      super.addDependencyList(references);
      FieldDefinitionArchiver archiver = (FieldDefinitionArchiver)this.getFieldManager();
      CrystalAssert.assertTrue(archiver != null);
      int size = references.size();

      for(int i = 0; i < size; ++i) {
         FieldDefinitionReference reference = (FieldDefinitionReference)references.get(i);
         CrystalAssert.assertTrue(reference.definition != null && this == reference.definition);
         Object resolved = null;
         // A reference whose index equals maxByteSize is skipped. An index that names no field is
         // dropped without an error.
         if (reference.index != maxByteSize) {
            FieldDefinition operand = archiver.getFieldByType(reference.type, reference.index);
            if (operand != null) {
               this.formulaInfo.addOperandField(operand);
            }
         }
      }

   }

   /**
    * Accepts the request when no time is set yet or when it is the same time, and throws
    * otherwise. For example, PRINT_TIME followed by Previous (also PRINT_TIME) is accepted, but
    * RECURRING followed by PRINT_TIME throws FormulaAlreadySpecifiesEvalTime.
    */
   EvaluationType resolveEvaluationType(EvaluationType current, EvaluationType requested, FormulaFunctionDefinition function) throws FormulaException {
      if (current != null && current != requested) {
         throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaAlreadySpecifiesEvalTime", this.formulaInfo, function);
      } else {
         return requested;
      }
   }

   public void replaceReferences(String oldName, String newName, boolean enabled, boolean unsupportedFirst, boolean unsupportedSecond, boolean wholeFieldName) {
      // Empty text is skipped. The text is stored back only when the replacement changed it, so
      // dependents are notified only on a real rename.
      String text = this.getFormulaText();
      if (!text.equals("")) {
         String replaced = replaceFieldReference(text, oldName, newName, enabled, unsupportedFirst, unsupportedSecond, wholeFieldName);
         if (replaced != null && !replaced.equals(text)) {
            this.setFormulaText(replaced, this.getSyntax());
         }
      }

   }

   // Matches case-insensitively; without wholeFieldName only ".name}" column suffixes are replaced.
   static String replaceFieldReference(String text, String oldName, String newName, boolean enabled, boolean unsupportedFirst, boolean unsupportedSecond, boolean wholeFieldName) {
      // A disabled rename returns null, and callers treat null as no change.
      if (!enabled) {
         return null;
      } else {
         CrystalAssert.assertTrue(!unsupportedFirst && !unsupportedSecond);
         // The names are compared with case, so a rename that only changes letter case still runs.
         if (oldName.equals(newName)) {
            return null;
         } else {
            String oldReference;
            String newReference;
            // With wholeFieldName, the bare name is searched. Otherwise the pattern is ".old}", so
            // "{Orders.Amount}" renamed from Amount to Total becomes "{Orders.Total}".
            if (wholeFieldName) {
               oldReference = oldName;
               newReference = newName;
            } else {
               oldReference = '.' + oldName + '}';
               newReference = '.' + newName + '}';
            }

            // The search runs on a lower-case copy, but the pieces are cut from the original text,
            // so text outside a match keeps its case. Both strings are shortened together after
            // each match.
            String lowerText = text.toLowerCase();
            StringBuilder result = new StringBuilder(text.length());
            int length = oldReference.length();
            String lowerOldReference = oldReference.toLowerCase();

            while(!text.equals("")) {
               int index = lowerText.indexOf(lowerOldReference);
               if (index == -1) {
                  result.append(text);
                  break;
               }

               String before = text.substring(0, index);
               String after = text.substring(index + length);
               String lowerAfter = lowerText.substring(index + length);
               // A whole-name match must sit inside braces with only spaces between, as in "{
               // sales }". A suffix match must belong to a brace that has no '#', '%', '?' or '@'
               // marker, so "{@x.Amount}" stays unchanged.
               if (wholeFieldName && isBlankBeforeBrace(before) && isBlankAfterBrace(after) || !wholeFieldName && isFieldBrace(before)) {
                  result.append(text.substring(0, index));
                  result.append(newReference);
               } else {
                  // A match that fails the checks is copied unchanged, and the search continues
                  // after it.
                  result.append(text.substring(0, index + length));
               }

               text = after;
               lowerText = lowerAfter;
            }

            return result.toString();
         }
      }
   }

   /**
    * Same write-back rule as replaceReferences, but it uses the pattern for the given field type.
    */
   public void replaceReferencesOfType(String oldName, String newName, FieldDefinitionType fieldType) {
      String text = this.getFormulaText();
      if (!text.equals("")) {
         String replaced = replaceFieldReferenceOfType(text, oldName, newName, fieldType);
         if (replaced != null && !replaced.equals(text)) {
            this.setFormulaText(replaced, this.getSyntax());
         }
      }

   }

   /**
    * Unlike replaceFieldReference, this match is case-sensitive. Null arguments trip the assertion
    * and return null. Empty text, or the very same name object, returns the text unchanged.
    */
   public static String replaceFieldReferenceOfType(String text, String oldName, String newName, FieldDefinitionType fieldType) {
      CrystalAssert.assertTrue(text != null && oldName != null && newName != null && fieldType != null);
      if (text != null && oldName != null && newName != null && fieldType != null) {
         if (text.equals("")) {
            return text;
         } else if (oldName == newName) {
            return text;
         } else {
            String oldReference = null;
            String newReference = null;
            // Builds the reference pattern for each field type code. Code 0 matches the prefix
            // "{name.", and codes 1, 5, 9 and 10 match a full "{@name}", "{?name}", "{#name}" or
            // "{%name}". For example, with code 1, "{@Tax} * 2" becomes "{@VAT} * 2".
            switch(fieldType.getCode()) {
            case 0:
               oldReference = '{' + oldName + '.';
               newReference = '{' + newName + '.';
               break;
            case 1:
               oldReference = "{@" + oldName + "}";
               newReference = "{@" + newName + "}";
               break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            default:
               // Codes with no pattern trip the assertion and leave the patterns null, so null is
               // returned below.
               CrystalAssert.assertTrue(false);
               break;
            case 5:
               oldReference = "{?" + oldName + "}";
               newReference = "{?" + newName + "}";
               break;
            case 9:
               oldReference = "{#" + oldName + "}";
               newReference = "{#" + newName + "}";
               break;
            case 10:
               oldReference = "{%" + oldName + "}";
               newReference = "{%" + newName + "}";
               break;
            case 11:
               CrystalAssert.assertTrue(false);
               return text;
            }

            if (oldReference == null || newReference == null) {
               return null;
            } else {
               String remaining = text;
               String result = "";
               int length = oldReference.length();

               // Replaces every occurrence from left to right. Inserted text is never searched
               // again, so a new name that contains the old one cannot loop.
               while(true) {
                  while(!remaining.equals("")) {
                     int index = remaining.indexOf(oldReference);
                     if (index == -1) {
                        result = result + remaining;
                        remaining = "";
                     } else {
                        result = result + remaining.substring(0, index) + newReference;
                        remaining = remaining.substring(index + length);
                     }
                  }

                  return result;
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Decides whether a ".name}" match belongs to a plain field reference. 123 is the code of '{'.
    * No brace, or a brace at the very end, counts as plain; a '#', '%', '?' or '@' right after the
    * last brace does not.
    */
   private static boolean isFieldBrace(String text) {
      int braceIndex = text.lastIndexOf(123);
      if (braceIndex == -1) {
         return true;
      } else if (text.length() > braceIndex + 1) {
         char marker = text.charAt(braceIndex + 1);
         switch(marker) {
         case '#':
         case '%':
         case '?':
         case '@':
            return false;
         default:
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * True only when the text has a '{' and everything after the last one is spaces. An empty gap,
    * as in "{", also counts.
    */
   private static boolean isBlankBeforeBrace(String text) {
      int braceIndex = text.lastIndexOf(123);
      if (braceIndex == -1) {
         return false;
      } else {
         for(int i = braceIndex + 1; i < text.length(); ++i) {
            if (text.charAt(i) != ' ') {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * True only when there is a '}' (code 125) and everything before the first one is spaces.
    */
   private static boolean isBlankAfterBrace(String text) {
      int braceIndex = text.indexOf(125);
      if (braceIndex == -1) {
         return false;
      } else {
         for(int i = 0; i < braceIndex; ++i) {
            if (text.charAt(i) != ' ') {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Fixed set of formula kinds, each compared by identity. Code 14 has no constant. fromCode
    * returns the shared instances, but a future-report code gets a new object that equals none of
    * them, so getFieldID and getRequiredFormulaValueType take their default branches for it.
    */
   public static final class FormulaType {
      public static final int reportFormulaCode = 0;
      public static final int recordSelectionFormulaCode = 1;
      public static final int groupSelectionFormulaCode = 2;
      public static final int recordSearchFormulaCode = 3;
      public static final int groupSearchFormulaCode = 4;
      public static final int groupOrderFormulaCode = 5;
      public static final int formatFormulaCode = 6;
      public static final int dictViewRestrictionFormulaCode = 7;
      public static final int runningTotalConditionFormulaCode = 8;
      public static final int groupNameFormulaCode = 9;
      public static final int viewTimeRecordSelectionFormulaCode = 10;
      public static final int customFunctionFormulaCode = 11;
      public static final int alertConditionFormulaCode = 12;
      public static final int alertMessageFormulaCode = 13;
      public static final int topNValueFormulaCode = 15;
      public static final int groupSortOrderFormulaCode = 16;
      public static final int reservedFormulaCode = 17;
      public static final int valueGridFormulaCode = 18;
      public static final int leftMarginFormulaCode = 19;
      public static final int topMarginFormulaCode = 20;
      public static final int rightMarginFormulaCode = 21;
      public static final int bottomMarginFormulaCode = 22;
      public static final int savedDataSelectionFormulaCode = 23;
      public static final int crosstabEmbeddedSummaryFormulaCode = 24;
      public static final FormulaType reportFormula = new FormulaType(0);
      public static final FormulaType recordSelectionFormula = new FormulaType(1);
      public static final FormulaType groupSelectionFormula = new FormulaType(2);
      public static final FormulaType recordSearchFormula = new FormulaType(3);
      public static final FormulaType groupSearchFormula = new FormulaType(4);
      public static final FormulaType groupOrderFormula = new FormulaType(5);
      public static final FormulaType formatFormula = new FormulaType(6);
      public static final FormulaType dictViewRestrictionFormula = new FormulaType(7);
      public static final FormulaType runningTotalConditionFormula = new FormulaType(8);
      public static final FormulaType groupNameFormula = new FormulaType(9);
      public static final FormulaType viewTimeRecordSelectionFormula = new FormulaType(10);
      public static final FormulaType customFunctionFormula = new FormulaType(11);
      public static final FormulaType alertConditionFormula = new FormulaType(12);
      public static final FormulaType alertMessageFormula = new FormulaType(13);
      public static final FormulaType topNValueFormula = new FormulaType(15);
      public static final FormulaType groupSortOrderFormula = new FormulaType(16);
      public static final FormulaType reservedFormula = new FormulaType(17);
      public static final FormulaType valueGridFormula = new FormulaType(18);
      public static final FormulaType savedDataSelectionFormula = new FormulaType(23);
      public static final FormulaType crosstabEmbeddedSummaryFormula = new FormulaType(24);
      public static final FormulaType leftMarginFormula = new FormulaType(19);
      public static final FormulaType topMarginFormula = new FormulaType(20);
      public static final FormulaType rightMarginFormula = new FormulaType(21);
      public static final FormulaType bottomMarginFormula = new FormulaType(22);
      private final int code;

      private FormulaType(int code) {
         this.code = code;
      }

      /**
       * Strict lookup: any unknown code throws IllegalArgumentException.
       */
      public static FormulaType ofCode(int code) {
         int unused = 0;
         return fromCode(code, false);
      }

      /**
       * Maps an archived code back to its shared instance. With allowUnknown set, codes with no
       * constant, such as 14, give a new instance instead of throwing.
       */
      public static FormulaType fromCode(int code, boolean allowUnknown) {
         switch(code) {
         case 0:
            return reportFormula;
         case 1:
            return recordSelectionFormula;
         case 2:
            return groupSelectionFormula;
         case 3:
            return recordSearchFormula;
         case 4:
            return groupSearchFormula;
         case 5:
            return groupOrderFormula;
         case 6:
            return formatFormula;
         case 7:
            return dictViewRestrictionFormula;
         case 8:
            return runningTotalConditionFormula;
         case 9:
            return groupNameFormula;
         case 10:
            return viewTimeRecordSelectionFormula;
         case 11:
            return customFunctionFormula;
         case 12:
            return alertConditionFormula;
         case 13:
            return alertMessageFormula;
         case 14:
         default:
            if (!allowUnknown) {
               throw new IllegalArgumentException("Argument " + code + " not a recognized value for a formula type.");
            } else {
               return new FormulaType(code);
            }
         case 15:
            return topNValueFormula;
         case 16:
            return groupSortOrderFormula;
         case 17:
            return reservedFormula;
         case 18:
            return valueGridFormula;
         case 19:
            return leftMarginFormula;
         case 20:
            return topMarginFormula;
         case 21:
            return rightMarginFormula;
         case 22:
            return bottomMarginFormula;
         case 23:
            return savedDataSelectionFormula;
         case 24:
            return crosstabEmbeddedSummaryFormula;
         }
      }

      public int getCode() {
         return this.code;
      }

      @Override
      public String toString() {
         switch(this.code) {
         case 0:
            return "reportFormula";
         case 1:
            return "recordSelectionFormula";
         case 2:
            return "groupSelectionFormula";
         case 3:
            return "recordSearchFormula";
         case 4:
            return "groupSearchFormula";
         case 5:
            return "groupOrderFormula";
         case 6:
            return "formatFormula";
         case 7:
            return "dictViewRestrictionFormula";
         case 8:
            return "runningTotalConditionFormula";
         case 9:
            return "groupNameFormula";
         case 10:
            return "viewTimeRecordSelectionFormula";
         case 11:
            return "customFunctionFormula";
         case 12:
            return "alertConditionFormula";
         case 13:
            return "alertMessageFormula";
         case 14:
         case 17:
         default:
            return "";
         case 15:
            return "topNValueFormula";
         case 16:
            return "groupSortOrderFormula";
         case 18:
            return "valueGridFormula";
         case 19:
            return "leftMarginFormula";
         case 20:
            return "topMarginFormula";
         case 21:
            return "rightMarginFormula";
         case 22:
            return "bottomMarginFormula";
         case 23:
            return "savedDataSelectionFormula";
         case 24:
            return "crosstabEmbeddedSummaryFormula";
         }
      }
   }

   /**
    * Inner class, so it can reach the owning formula's info. It keeps each operand's dependent
    * list in step with the operand set.
    */
   class OwnedFormulaInfo extends FormulaInfo {
      protected OwnedFormulaInfo(FormulaService service, FormulaDefinitionBase owner) {
         super(service, owner);
      }

      @Override
      public boolean addOperandField(OperandField field) {
         // Registers the formula as a dependent only when the base class really added the field,
         // so a duplicate operand is not registered twice.
         if (!super.addOperandField(field)) {
            return false;
         } else {
            if (field instanceof FieldDefinition) {
               FieldDefinition definition = (FieldDefinition)field;
               definition.addDependent(this.getFormula());
            }

            return true;
         }
      }

      @Override
      public boolean removeOperandField(OperandField field) {
         // Unregisters only when the field was really present.
         if (!super.removeOperandField(field)) {
            return false;
         } else {
            if (field instanceof FieldDefinition) {
               FieldDefinition definition = (FieldDefinition)field;
               definition.removeDependent(this.getFormula());
            }

            return true;
         }
      }

      @Override
      protected void clearOperandFields() {
         // Every FieldDefinition operand drops the formula as a dependent before the set is
         // cleared. A null set clears nothing and skips the base call.
         Set operandFields = FormulaFieldDefinitionBase.this.formulaInfo.getOperandFields();
         if (operandFields != null) {
            Iterator iterator = operandFields.iterator();

            while(iterator.hasNext()) {
               Object operand = iterator.next();
               if (operand instanceof FieldDefinition) {
                  ((FieldDefinition)operand).removeDependent(this.getFormula());
               }
            }

            super.clearOperandFields();
         }
      }
   }
}
