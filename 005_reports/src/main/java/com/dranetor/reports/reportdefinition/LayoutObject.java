/*
 * Wraps one CellValue as a paragraph element, together with the field formatting used to render
 * it, and moves both to and from a record archive. The constructors and copyWith build instances
 * in memory. load instead starts from an empty instance and lets readContent fill the element,
 * alignment, font/colour and layout in the order writeContent stores them. The element is only
 * ever set through assignElement, so CellValue.swapFieldRefs always sees both the old and the new
 * value.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.AssemblerVisitor;
import com.dranetor.reports.common.FontDescriptor;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TextStyle;
import com.dranetor.reports.common.Visitable;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.awt.Color;
import java.util.Set;

public class LayoutObject extends ParagraphElement implements Visitable {
    private CellValue element = null;
    private FieldProperties layout = null;

    /**
     * Leaves element and layout null until readContent fills them, because collectReferences and
     * writeContent dereference both.
     */
    LayoutObject() {
    }

    LayoutObject(CellValue cellValue, FontDescriptor fontDescriptor, TextStyle textStyle, Color color) {
        super(fontDescriptor, textStyle, color, 0);
        this.layout = new FieldProperties();
        this.assignElement(cellValue);
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.layout != null);
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(cellValue != null);
    }

    LayoutObject(CellValue cellValue, FontColourProperties fontColourProperties, FieldProperties fieldProperties) {
        super(fontColourProperties);
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(cellValue != null);
        // Stores a new FieldProperties built from the argument, so this object never holds the
        // caller's instance itself.
        this.layout = new FieldProperties(fieldProperties);
        this.assignElement(cellValue);
    }

    static LayoutObject copy(LayoutObject source) {
        return copyWith(source, null, null);
    }

    /**
     * A null properties argument is replaced by a new instance built from the source's own; copy
     * passes null for both. Alignment is set afterwards because no constructor takes it, so a
     * source aligned 2 yields a copy aligned 2.
     */
    static LayoutObject copyWith(LayoutObject source, FontColourProperties fontColourProperties, FieldProperties fieldProperties) {
        if (fontColourProperties == null) {
            FontColourProperties sourceFontColour = source.getFontColour();
            fontColourProperties = new FontColourProperties(sourceFontColour);
        }

        if (fieldProperties == null) {
            fieldProperties = new FieldProperties(source.getLayout());
        }

        LayoutObject layoutObject = new LayoutObject(source.getElement(), fontColourProperties, fieldProperties);
        layoutObject.setAlignment(source.getAlignment());
        return layoutObject;
    }

    public void visit(Object target, AssemblerVisitor assemblerVisitor, Object argument) {
    }

    public CellValue getElement() {
        return this.element;
    }

    void assignElement(CellValue cellValue) {
        // swapFieldRefs receives the current element (null on first assignment), the new one and
        // this owner, and its result becomes the element.
        this.element = CellValue.swapFieldRefs(this.element, cellValue, this);
    }

    public FieldProperties getLayout() {
        return this.layout;
    }

    void setLayout(FieldProperties fieldProperties) {
        this.layout = fieldProperties;
    }

    /**
     * Hands the value to the formulas in both the font/colour and the layout properties, skipping
     * whichever is null.
     */
    void propagateElement(CellValue cellValue) {
        if (this.getFontColour() != null) {
            this.getFontColour().visitFormulas(cellValue);
        }

        if (this.layout != null) {
            this.layout.visitFormulas(cellValue);
        }

    }

    String getText() {
        return "";
    }

    public int getType() {
        return 2;
    }

    void collectReferences(Set set, ReportOptions reportOptions) {
        super.collectReferences(set, reportOptions);
        this.layout.collectFields(set, reportOptions);
        CellValue.collectFields(this.element, set, reportOptions);
    }

    /**
     * Writes an opening record with the field definition, a zero word and the alignment, then the
     * base font/colour, then the layout, and closes with an empty record. readContent reads them
     * in this order, so the two methods must change together. The element's data definition must
     * be a FormulaSerializer, or the cast fails.
     */
    protected void writeContent(ITslvOutputRecordArchive output, ReportDocument reportDocument) throws ReportException, ReadException {
        output.startRecord(196, 1792, 1);
        ((FormulaSerializer)this.element.getDataDefinition()).writeFieldDefinition(this.element, output);
        output.storeInt16u(0);
        output.storeInt16u(this.getAlignment());
        output.endRecord();
        super.writeTo(output, reportDocument);
        this.layout.serialize(output, reportDocument);
        output.startRecord(197, 1792, 0);
        output.endRecord();
    }

    static ParagraphElement load(ITslvInputRecordArchive input, ParagraphDef paragraphDef, ReportDocument reportDocument) throws ReportException, ReadException {
        LayoutObject layoutObject = new LayoutObject();
        layoutObject.readContent(input, paragraphDef, reportDocument);
        return layoutObject;
    }

    protected void readContent(ITslvInputRecordArchive input, ParagraphDef paragraphDef, ReportDocument reportDocument) throws ReportException, ReadException {
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.element == null);
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(reportDocument != null);
        CellValue cellValue = reportDocument.getFieldManager().readFieldDefinition(input);
        this.assignElement(cellValue);
        input.loadInt16u();
        // The alignment is read only if the record still has bytes; otherwise it keeps its
        // default.
        if (input.getNBytesLeftInRecord() > 0) {
            this.setAlignment(input.loadInt16u());
        }

        input.skipRestOfRecord();
        super.loadFontColour(input, reportDocument);
        this.layout = FieldProperties.read(input, reportDocument);
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.layout != null);
        // A layout flagged for system default formatting is replaced by defaults for the report's
        // locale and the element's value type.
        if (this.layout.isSystemDefaultFormatting() && cellValue != null) {
            this.layout = Formatter.applySystemDefaults(reportDocument.getLocale(), this.element.getValueTypeCopy(), this.layout);
        }

        this.propagateElement(this.element);
        // The closing record must come next, and any extra bytes in it are skipped.
        input.loadRecord(197, 1792, 101);
        input.skipRestOfRecord();
    }

    void bind(Section section) {
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false);
    }
}
