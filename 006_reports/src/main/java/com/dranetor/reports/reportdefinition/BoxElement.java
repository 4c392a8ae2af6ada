/*
 * Represents a formula field in a report definition. It compiles and evaluates its formula through
 * the formula service that its FormulaInfo holds, and it reads and writes itself in record
 * archives. Loading first builds a plain instance and fills it from one record. It then replaces
 * that instance with a FormulaAttribute or a FieldElement when the stored formula kind calls for
 * it. An optional second formula, parent2, is deep-copied with the field, included in dependency
 * collection, and stored behind a presence flag by writeParent and readParent.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoxElement extends Format2 implements FormulaDefinition
{
    public static final char FORMULA_PREFIX = '@';
    /**
     * A shared set built by Collections.singleton, so it cannot be modified; callers of
     * getAllowedFormulaValueTypes must not add to the set they get back in the unknown case.
     */
    private static final Set<FormulaValueType> UNKNOWN_ONLY = Collections.singleton(FormulaValueType.unknown);
    /**
     * Optional second formula, may be null; the copy constructor gives each copy its own instance
     * through copyOf instead of sharing the source's.
     */
    private BoxElement parent2;

    public BoxElement(FieldManagerBase fieldManagerBase, String string, FormatType formatType) {
        super(fieldManagerBase, string, formatType);
        // A newly built field starts by treating nulls as exceptions; the copy constructor instead
        // takes the source's treatment.
        this.applyNullTreatment(FormulaInfo.NullTreatment.asExceptions);
    }

    /**
     * The copy takes over the source's null treatment rather than the constructor default, and
     * copies parent2 through copyOf, which yields null when the source has none.
     */
    BoxElement(BoxElement boxElement) {
        super(boxElement);
        this.applyNullTreatment(boxElement.getNullTreatment());
        this.parent2 = BoxElement.copyOf(boxElement.parent2);
    }

    /**
     * Meant only for report formulas: it wraps the field name in a named-string expression; for
     * any other formula the assertion fires and, if execution goes on, null is returned.
     */
    public Expression getFormulaSource() {
        if (this.isReportFormula()) {
            return NamedStringElement.create(this.fieldName);
        }
        Assertions.check(false);
        return null;
    }

    public boolean isSummary() {
        return true;
    }

    /**
     * The required type alone, or the shared set holding only unknown when no type is required.
     */
    public Set<FormulaValueType> getAllowedFormulaValueTypes() {
        // For any required type T other than unknown, each call allocates a new one-element
        // mutable set holding T, unlike the shared set returned for unknown.
        FormulaValueType requiredFormulaValueType = this.getRequiredFormulaValueType();
        if (requiredFormulaValueType == FormulaValueType.unknown) {
            return UNKNOWN_ONLY;
        }
        Set<FormulaValueType> set = new HashSet<FormulaValueType>();
        set.add(requiredFormulaValueType);
        return set;
    }

    void applyNullTreatment(FormulaInfo.NullTreatment nullTreatment) {
        this.getFormulaInfo().setNullTreatment(nullTreatment);
    }

    void setParent(BoxElement boxElement) {
        this.parent2 = boxElement;
    }

    BoxElement getParent2() {
        return this.parent2;
    }

    /**
     * Null maps to null. A FormulaAttribute is copied by its own copyFormula, so its subclass
     * state is kept. Any other field is copied with the copy constructor and then registered with
     * the field manager the copy holds, before it is returned.
     */
    static BoxElement copyOf(BoxElement boxElement) {
        if (boxElement == null) {
            return null;
        }
        if (boxElement instanceof FormulaAttribute) {
            return FormulaAttribute.copyFormula((FormulaAttribute)boxElement);
        }
        BoxElement copy = new BoxElement(boxElement);
        copy.parent.addFormulaField(copy);
        return copy;
    }

    /**
     * The superclass compiles first, so getFormulaValueType reports the new result type. A range
     * or array result invalidates the formula info and then throws a FormulaException keyed
     * FormulaResultTypeNotAllowed.
     */
    public void compile(FormulaContext formulaContext) throws FormulaException {
        super.compile(formulaContext);
        FormulaValueType formulaValueType = this.getFormulaValueType();
        if (formulaValueType.isRange() || formulaValueType.isArray()) {
            this.getFormulaInfo().invalidate();
            throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaResultTypeNotAllowed", this.getFormulaInfo());
        }
    }

    public FieldExpression getFieldExpression2(FormulaContext formulaContext, boolean flag, FieldExpression.Options mode) {
        return this.getFormulaInfo().getFormulaService().getFieldExpression(this, formulaContext, flag, mode);
    }

    /**
     * Treats a missing field the same as one without usable code, so an optional formula such as
     * parent2 can be tested in one call.
     */
    public static boolean isNullOrInvalid(BoxElement boxElement) {
        return boxElement == null || boxElement.hasNoValidCode();
    }

    public boolean hasNoValidCode() {
        // Either condition is enough: code that is not valid, or no code at all.
        return !this.getFormulaInfo().hasValidCode() || this.getFormulaInfo().hasNoCode();
    }

    public FormulaValue evaluate(FormulaContext formulaContext) throws FormulaException {
        // Both evaluate and evaluateFormula go through the formula service with this field, so
        // they always give the same result.
        return this.evaluateFormula(formulaContext);
    }

    public FormulaValue evaluateFormula(FormulaContext formulaContext) throws FormulaException {
        return this.getFormulaInfo().getFormulaService().evaluate(this, formulaContext);
    }

    @Override
    public void collect(Set set, DependencyCollector criteria) {
        super.collect(set, criteria);
        // The parent formula's dependencies are added after the field's own, so whatever depends
        // on this field also picks up what parent2 uses.
        FieldDefinition2.collectField(this.parent2, set, criteria);
    }

    // A presence flag precedes the optional formula.
    public static void writeParent(ITslvOutputRecordArchive xmlWriter, BoxElement boxElement) throws ReportException, ArchiveException {
        boolean present = boxElement != null;
        xmlWriter.storeBoolean(present);
        if (present) {
            boxElement.writeType(xmlWriter);
        }
    }

    /**
     * Order after the superclass data: field name, text, syntax value, formula type code, syntax
     * kind code, internal flag, editable flag; enums are stored as their int codes.
     */
    void writeType(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        super.writeType(xmlWriter);
        xmlWriter.storeString(this.fieldName);
        xmlWriter.storeString(this.getText());
        xmlWriter.storeInt32(this.getSyntax().value());
        xmlWriter.storeInt32(this.getFormulaType().getCode());
        xmlWriter.storeInt32(this.getSyntaxKind().getCode());
        xmlWriter.storeBoolean(this.isInternal());
        xmlWriter.storeBoolean(this.isEditable());
    }

    /**
     * Mirrors writeParent. A false presence flag yields null. Otherwise the field is read through
     * the context and passed to replaceField with a null old field and the owning object. The
     * result is cast, so the stream must hold a BoxElement at that point.
     */
    static BoxElement readParent(ITslvInputRecordArchive reportDataReader, FormulaContext2 formulaContext2, Object object) throws ReportException, ArchiveException {
        Assertions.check(formulaContext2 != null);
        BoxElement boxElement = null;
        if (reportDataReader.loadBoolean()) {
            boxElement = (BoxElement)FieldDefinition2.replaceField(boxElement, formulaContext2.readFieldFromStream(reportDataReader, null), object);
        }
        return boxElement;
    }

    @Override
    void writeField(ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException {
        // The record is opened before the superclass writes, so the superclass data and the two
        // trailing flags share one record that endRecord closes.
        binaryWriter.startRecord(119, 1792, 4);
        super.writeField(binaryWriter);
        binaryWriter.storeBoolean(this.isInternal());
        binaryWriter.storeBoolean(this.isEditable());
        binaryWriter.endRecord();
    }

    /**
     * Trace: a stored kind of notAFormatFormula with no selection formula stays a plain
     * BoxElement; any other kind becomes a FormulaAttribute; a selection formula is then wrapped
     * in a FieldElement.
     */
    public static BoxElement loadFormulaField(ITslvInputRecordArchive binaryReader, FieldManagerBase fieldManagerBase, List list) throws ReportException, ArchiveException {
        BoxElement boxElement = new BoxElement(fieldManagerBase, "", FormatType.REPORT);
        boxElement.loadContents(binaryReader, fieldManagerBase, list);
        // Promote to the subclass that matches the stored formula kind.
        if (boxElement.getSyntaxKind() != FormulaAttribute.ValueKind.notAFormatFormula) {
            boxElement = new FormulaAttribute(boxElement);
        }
        // This check runs on the possibly promoted object, so a FormulaAttribute can be wrapped
        // again as a FieldElement.
        if (boxElement.isSelectionFormula()) {
            boxElement = new FieldElement(boxElement);
        }
        return boxElement;
    }

    void loadContents(ITslvInputRecordArchive binaryReader, FieldManagerBase fieldManagerBase, List list) throws ReportException, ArchiveException {
        this.parent = fieldManagerBase;
        // Requires a non-null field manager before the record is read.
        Assertions.check(this.parent != null);
        binaryReader.loadRecord(119, 1792, 101);
        super.readOperands(binaryReader, list);
        // The two flags are read only while bytes remain in the record, so a record without them
        // still loads and the flags keep their current values; skipRestOfRecord drops any bytes
        // left after them.
        if (binaryReader.getNBytesLeftInRecord() > 0) {
            this.setInternal(binaryReader.loadBoolean());
        }
        if (binaryReader.getNBytesLeftInRecord() > 0) {
            this.setEditable(binaryReader.loadBoolean());
        }
        binaryReader.skipRestOfRecord();
    }

    /**
     * Works like loadFormulaField but takes no operand list, reads through readField, and never
     * promotes to a FieldElement.
     */
    public static BoxElement loadFormulaFieldSimple(ITslvInputRecordArchive binaryReader, FieldManagerBase fieldManagerBase) throws ReportException, ArchiveException {
        BoxElement boxElement = new BoxElement(fieldManagerBase, "", FormatType.REPORT);
        boxElement.loadContentsSimple(binaryReader, fieldManagerBase);
        if (boxElement.getSyntaxKind() != FormulaAttribute.ValueKind.notAFormatFormula) {
            boxElement = new FormulaAttribute(boxElement);
        }
        return boxElement;
    }

    void loadContentsSimple(ITslvInputRecordArchive binaryReader, FieldManagerBase fieldManagerBase) throws ReportException, ArchiveException {
        this.parent = fieldManagerBase;
        Assertions.check(this.parent != null);
        binaryReader.loadRecord(119, 1792, 101);
        super.readField(binaryReader);
        if (binaryReader.getNBytesLeftInRecord() > 0) {
            this.setInternal(binaryReader.loadBoolean());
        }
        if (binaryReader.getNBytesLeftInRecord() > 0) {
            this.setEditable(binaryReader.loadBoolean());
        }
        binaryReader.skipRestOfRecord();
    }
}
