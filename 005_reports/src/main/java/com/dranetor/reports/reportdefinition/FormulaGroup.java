/*
 * Holds three text sources for a report object (text, name and URL). For each source that begins
 * with '{', a single quote or a double quote, it also holds a string-typed format formula compiled
 * against the report's field manager and the owning object's field definition. Each setter stores
 * its source and then drops, keeps or recompiles the cached formula, so a formula exists only
 * while its source looks like formula text. writeTo and readFrom persist only the three strings.
 * readFrom assigns them directly, so the formulas stay null until refreshFormulas runs the setters
 * again.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.formulas.FormulaCompileMode;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Set;

public class FormulaGroup {
    private final ReportDocument2 report;
    private final ReportObject2 formulaContext;
    private ConditionalFormula textFormula = null;
    private ConditionalFormula nameFormula = null;
    private ConditionalFormula urlFormula = null;
    private String textSource = "";
    private String nameSource = "";
    private String urlSource = "";

    public FormulaGroup(ReportDocument2 report, ReportObject2 formulaContext) {
        this.report = report;
        this.formulaContext = formulaContext;
    }

    /**
     * Shares the report and context of rhs but sends each source through its setter, so the copy
     * compiles its own formula objects instead of sharing those of rhs.
     */
    public FormulaGroup(FormulaGroup rhs) {
        this(rhs.report, rhs.formulaContext);
        setTextSource(rhs.getTextSource());
        setNameSource(rhs.getNameSource());
        setUrlSource(rhs.getUrlSource());
    }

    void reset() {
        clearAll();
    }

    public String getTextSource() {
        return this.textSource;
    }

    public String getNameSource() {
        return this.nameSource;
    }

    public String getUrlSource() {
        return this.urlSource;
    }

    public ConditionalFormula getTextFormula() {
        return this.textFormula;
    }

    public ConditionalFormula getUrlFormula() {
        return this.urlFormula;
    }

    public ConditionalFormula getNameFormula() {
        return this.nameFormula;
    }

    /**
     * The source must not be null, because isFormulaText calls length() on it. A formula is
     * compiled only when none is cached or its getText2() differs from the new source. Example:
     * setting '{Orders.Amount}' twice compiles once if getText2() returns that text, while setting
     * Total clears the formula.
     */
    public void setTextSource(String textSource) {
        this.textSource = textSource;
        if (!isFormulaText(this.textSource)) {
            this.textFormula = null;
        } else if (this.textFormula == null || !this.textSource.equals(this.textFormula.getText2())) {
            this.textFormula = compileFormula(this.textSource);
        }
    }

    public void setNameSource(String nameSource) {
        this.nameSource = nameSource;
        if (!isFormulaText(this.nameSource)) {
            this.nameFormula = null;
        } else if (this.nameFormula == null || !this.nameSource.equals(this.nameFormula.getText2())) {
            this.nameFormula = compileFormula(this.nameSource);
        }
    }

    public void setUrlSource(String urlSource) {
        this.urlSource = urlSource;
        if (!isFormulaText(this.urlSource)) {
            this.urlFormula = null;
        } else if (this.urlFormula == null || !this.urlSource.equals(this.urlFormula.getText2())) {
            this.urlFormula = compileFormula(this.urlSource);
        }
    }

    /**
     * The record start and end are always written, but the strings are stored only for a non-null
     * group with a non-empty name. A group with text and a URL but an empty name is therefore
     * written as an empty record and read back as null.
     */
    public static void writeTo(ITslvOutputRecordArchive strm, FormulaGroup obj) throws ReportException, ReadException {
        strm.startRecord(357, 1792, 2);
        if (obj != null && !obj.isEmptyName()) {
            strm.storeString(obj.getTextSource());
            strm.storeString(obj.getNameSource());
            strm.storeString(obj.getUrlSource());
        }
        strm.endRecord();
    }

    /**
     * Returns null when the record has no bytes after its header, which matches what writeTo emits
     * for a null or nameless group. The sources bypass the setters, so refreshFormulas must run
     * before the formulas are used. A non-empty record with a null report raises
     * NullPointerException.
     */
    public static FormulaGroup readFrom(ITslvInputRecordArchive strm, ReportDocument2 report, ReportObject2 formulaContext) throws ReportException, ReadException {
        FormulaGroup obj = null;
        strm.loadRecord(357, 1792, 101);
        if (strm.getNBytesLeftInRecord() > 0) {
            if (report == null) {
                throw new NullPointerException();
            }
            obj = new FormulaGroup(report, formulaContext);
            obj.textSource = strm.loadString();
            obj.nameSource = strm.loadString();
            obj.urlSource = strm.loadString();
        }
        strm.skipRestOfRecord();
        return obj;
    }

    public boolean isEmptyName() {
        if (this.nameSource == null || this.nameSource.length() == 0) {
            return true;
        }
        return false;
    }

    public void clearAll() {
        this.textSource = "";
        this.nameSource = "";
        this.urlSource = "";
        this.textFormula = null;
        this.nameFormula = null;
        this.urlFormula = null;
    }

    public ReportDocument2 getReport() {
        return this.report;
    }

    public ReportObject2 getFormulaContext() {
        return this.formulaContext;
    }

    /**
     * Compiles formulas left null by readFrom or by an earlier failed compile. A source whose
     * cached formula already carries the same text is left alone.
     */
    void refreshFormulas() {
        setTextSource(this.textSource);
        setNameSource(this.nameSource);
        setUrlSource(this.urlSource);
    }

    public void collectFormulaFields(Set setRefs, ReportOptions options) {
        CellValue.collectFields(this.textFormula, setRefs, options);
        CellValue.collectFields(this.nameFormula, setRefs, options);
        CellValue.collectFields(this.urlFormula, setRefs, options);
    }

    /**
     * Only the first character decides. Example: 'abc' (quotes included) is formula text, abc is
     * not, and an empty string never is.
     */
    private boolean isFormulaText(String text) {
        if (text.length() == 0) {
            return false;
        }
        char firstChar = text.charAt(0);
        if (firstChar != '{' && firstChar != '\'' && firstChar != '\"') {
            return false;
        }
        return true;
    }

    /**
     * Returns null both when report or formulaContext is missing and when neither syntax compiles,
     * so a null result does not tell the two cases apart.
     */
    private ConditionalFormula compileFormula(String text) {
        if (this.report == null || this.formulaContext == null) {
            return null;
        }
        CellValue fieldDef = null;
        if (this.formulaContext != null) {
            fieldDef = this.formulaContext.getFieldDefinition();
        }
        ConditionalFormula formula = new ConditionalFormula((DataDefinition) this.report.getFieldManager(), "", FormulaType.FormulaKind.FORMAT, ConditionalFormula.FormatFormulaType.STRING, FormulaTypeId.STRING, fieldDef, this.formulaContext);
        if (!tryCompile(formula, text)) {
            formula = null;
        }
        return formula;
    }

    // tries the default syntax first and falls back to the alternate one
    private boolean tryCompile(ConditionalFormula formula, String formulaSyntax) {
        // The owning object is attached as field owner only when the formula has no field yet, and
        // this happens before either compile attempt.
        if (formula.getFormulaField() == null && this.formulaContext != null) {
            ConditionalFormula.setFieldOwner(formula, this.formulaContext);
        }
        formula.setText(formulaSyntax, FormulaInfo.Syntax.DEFAULT);
        try {
            formula.compile(FormulaCompileMode.DEFAULT);
            return true;
        } catch (FormulaException e) {
            // The same formula object is reused with its text reset under the alternate syntax. If
            // this attempt also fails, compileFormula discards the formula.
            formula.setText(formulaSyntax, FormulaInfo.Syntax.ALTERNATE);
            try {
                formula.compile(FormulaCompileMode.DEFAULT);
                return true;
            } catch (FormulaException e2) {
                return false;
            }
        }
    }
}
