/*
 * Evaluable formula field that extends FormulaType with a null-treatment setting kept in its
 * FormulaInfo, an optional base formula and two persisted shared-variable flags. Compilation,
 * evaluation and field-expression building go through the formula service reached from the data
 * definition's report owner. compile additionally rejects range and array results. The static
 * readers create an empty instance, fill it from an archive record and replace it with a
 * ConditionalFormula when the loaded compile mode marks a format formula.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.EvaluableField;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.List;
import java.util.Set;

public class FormulaUtil extends FormulaType implements EvaluableField {

    public boolean isEvaluable()
    {
        return true;
    }

    public FormulaInfo.NullTreatment getNullTreatment()
    {
        return getFormulaInfo().getNullTreatment();
    }

    void setNullTreatment(FormulaInfo.NullTreatment treatment)
    {
        getFormulaInfo().setNullTreatment(treatment);
    }

    /**
     * Starts with no base formula and the default null treatment.
     */
    public FormulaUtil(DataDefinition datadefinition, String s, FormulaType.Kind kind) {
        super(datadefinition, s, kind);
        baseFormula = null;
        setNullTreatment(FormulaInfo.NullTreatment.DEFAULT);
    }

    /**
     * Copies the null treatment and, through copyFormula, the base formula, so the copy does not
     * share its base with the source formula.
     */
    FormulaUtil(FormulaUtil formulaUtil) {
        super(formulaUtil);
        baseFormula = null;
        setNullTreatment(formulaUtil.getNullTreatment());
        baseFormula = copyFormula(formulaUtil.getBaseFormula());
    }

    void setBaseFormula(FormulaUtil formulaUtil)
    {
        baseFormula = formulaUtil;
    }

    FormulaUtil getBaseFormula()
    {
        return baseFormula;
    }

    /**
     * A null input gives null, and a ConditionalFormula is cloned by its own routine. Any other
     * formula is copied and registered as a formula field of the copy's data definition.
     */
    static FormulaUtil copyFormula(FormulaUtil formulaUtil)
    {
        if(formulaUtil == null)
            return null;
        if(formulaUtil instanceof ConditionalFormula)
            return ConditionalFormula.cloneFormula((ConditionalFormula)formulaUtil);
        FormulaUtil formulaUtil1 = new FormulaUtil(formulaUtil);
        formulaUtil1.dataDefinition.addFormulaField(formulaUtil1);
        return formulaUtil1;
    }

    public void compile(FormulaContext formulacontext)
        throws FormulaException
    {
        super.compile(formulacontext);
        FormulaValueType formulavaluetype = getFormulaValueType();
        // The code is invalidated before throwing, so a formula whose result is a range or an
        // array does not keep code that could be run.
        if(formulavaluetype.isRange() || formulavaluetype.isArray())
        {
            getFormulaInfo().invalidateCode();
            throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaResultTypeNotAllowed", getFormulaInfo());
        } else
        {
            return;
        }
    }

    @Override
    public FieldExpression buildFieldExpression(FormulaContext formulacontext, boolean flag, FieldExpression.Mode mode)
    {
        return dataDefinition.createReport().getOwner().getFormulaService().getFieldExpression(this, formulacontext, flag, mode);
    }

    /**
     * A missing formula is treated the same as one without usable code.
     */
    public static boolean isNullOrInvalid(FormulaUtil formulaUtil)
    {
        return formulaUtil == null || formulaUtil.isInvalid();
    }

    public boolean isInvalid()
    {
        // Invalid when the compiled code is not valid or when there is no code at all.
        return !getFormulaInfo().hasValidCode() || getFormulaInfo().hasNoCode();
    }

    @Override
    public FormulaValue evaluate(FormulaContext formulacontext)
        throws FormulaException
    {
        return dataDefinition.createReport().getOwner().getFormulaService().evaluate(this, formulacontext);
    }

    public void collectSelf(Set set, FieldCollectionOptions options)
    {
        super.collectSelf(set, options);
        // Also collects the fields of the base formula, if one is set.
        CellValue.collectFields(baseFormula, set, options);
    }

    void writeFieldRecord(ITslvOutputRecordArchive writer)
        throws SaveLoadException, ArchiveException
    {
        // The superclass record is nested inside this record and followed by the two
        // shared-variable flags, which the readers load only if bytes remain.
        writer.startRecord(119, 1792, 4);
        super.writeFieldRecord(writer);
        writer.storeBoolean(usesSharedVariableFlagValue());
        writer.storeBoolean(hasSideEffectsOnSharedVariables());
        writer.endRecord();
    }

    // Format formulas are wrapped in a ConditionalFormula after reading.
    public static FormulaUtil readFormulaWithOperands(ITslvInputRecordArchive reader, DataDefinition datadefinition, List list)
        throws SaveLoadException, ArchiveException
    {
        // Begins from an empty formula text and default kind, which readBodyWithOperands then
        // fills from the archive.
        FormulaUtil formula = new FormulaUtil(datadefinition, "", FormulaType.Kind.DEFAULT);
        formula.readBodyWithOperands(reader, datadefinition, list);
        if(formula.getCompileMode() != ConditionalFormula.FormatFormulaType.NOT_A_FORMAT)
            formula = new ConditionalFormula(formula);
        return formula;
    }

    void readBodyWithOperands(ITslvInputRecordArchive reader, DataDefinition datadefinition, List list)
        throws SaveLoadException, ArchiveException
    {
        // The data definition is assigned before loading, so the formula belongs to the definition
        // it is read into.
        dataDefinition = datadefinition;
        CrystalAssert.check(dataDefinition != null);
        reader.loadRecord(119, 1792, 101);
        super.readBodyWithOperands(reader, list);
        // The two trailing booleans are optional: each is read only when the record still has
        // bytes, so older records leave the flags unchanged.
        if(reader.getNBytesLeftInRecord() > 0)
            setSharedVariableFlag(reader.loadBoolean());
        if(reader.getNBytesLeftInRecord() > 0)
            setSideEffectsOnSharedVariables(reader.loadBoolean());
        reader.skipRestOfRecord();
    }

    /**
     * Same as readFormulaWithOperands, but loads a plain field record without an operand list.
     */
    public static FormulaUtil readFormula(ITslvInputRecordArchive reader, DataDefinition datadefinition)
        throws SaveLoadException, ArchiveException
    {
        FormulaUtil formula = new FormulaUtil(datadefinition, "", FormulaType.Kind.DEFAULT);
        formula.readFieldRecord(reader, datadefinition);
        if(formula.getCompileMode() != ConditionalFormula.FormatFormulaType.NOT_A_FORMAT)
            formula = new ConditionalFormula(formula);
        return formula;
    }

    void readFieldRecord(ITslvInputRecordArchive reader, DataDefinition datadefinition)
        throws SaveLoadException, ArchiveException
    {
        dataDefinition = datadefinition;
        CrystalAssert.check(dataDefinition != null);
        reader.loadRecord(119, 1792, 101);
        super.readFieldRecord(reader);
        if(reader.getNBytesLeftInRecord() > 0)
            setSharedVariableFlag(reader.loadBoolean());
        if(reader.getNBytesLeftInRecord() > 0)
            setSideEffectsOnSharedVariables(reader.loadBoolean());
        reader.skipRestOfRecord();
    }

    public static final char FORMULA_MARKER = 64;
    private FormulaUtil baseFormula;
}
