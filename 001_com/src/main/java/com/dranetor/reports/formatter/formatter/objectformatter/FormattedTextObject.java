/*
 * Formats a report text object. If the object's text definition embeds fields, it is rebuilt for
 * each data row by swapping each field for its formatted value; otherwise it is used as it is.
 * Encapsulation writes one record: a header chosen by grid placement and text mode, the inherited
 * data, the shown line range, the grid position, text, name, first-line position, interactive-sort
 * flags and format properties. When the text is written in full, the rendered lines and a closing
 * record follow.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TextEncapsulationTags;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TagElement;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextDefinitionBuilder;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.Locale;

public class FormattedTextObject extends AbstractFormattedTextualObject {
    protected FormattedTextObject(FormattedObjectState originalState, FormattedObjectState resumptionState, TextObject reportObject, FormattingContext context) {
        super(originalState, resumptionState, reportObject, context);
    }

    @Override
    protected void encapsulateReportObject(EncapsulationInfo encapInfo) {
        // Registers this formatted object against its report object, and only when a report object
        // is present.
        if (this.reportObject != null) {
            encapInfo.putReportObject(this.reportObject, this);
        }
    }

    @Override
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException {
        // A text definition must already exist, so format has to run before encapsulate.
        CrystalAssert.ASSERT(this.getTextDefinition() != null);
        int recordType = 1360;

        // Full text mode is chosen when the text object has formatted text or a non-zero rotation.
        boolean useText = ((TextObject) this.reportObject).hasFormattedText() || this.getObjectFormat().getRotation() != 0.0 || 0 != 0;
        this.writeTextRecordHeader(archive, useText, recordType);

        super.encapsulate(encapInfo, archive);

        FormattedTextDefinition textDefinition = this.getTextDefinition();

        int absTopLine = 0;
        int absBottomLine = 0;

        // An object cut below its text keeps 0 and 0 and writes no lines; otherwise the lines it
        // shows are written: from its first line, as many as it shows (TextRenderer.encapsulate
        // takes a first line and a line count, as in FormattedOnDemandSubreportObject).
        if (!this.isCutBelowText()) {
            absTopLine = this.getCutTop();
            absBottomLine = this.getCutHeight();
        }

        // Line numbers are written one-based. In full text mode the range starts at 1; otherwise
        // at the cut top plus one, so a cut top of 3 gives 4.
        int topLine = useText ? 1 : absTopLine + 1;

        int bottomLine = topLine + this.getLineCount(absTopLine);
        CrystalAssert.ASSERT(bottomLine < 32767);

        archive.storeInt16Compressed(topLine);
        archive.storeInt16Compressed(bottomLine);

        // Grid objects write their row and column here as 16-bit values, and again as 32-bit
        // values after the format properties.
        if (this.getTextObject().isInGrid()) {
            this.writeGridPosition16(encapInfo, archive);
        }

        this.storeText(archive);
        archive.storeString(this.getObjectName());

        int firstLinePosition = 0;
        // The vertical position of the first line, which the viewer draws the line baselines from
        // (as the string field writes it), is only looked up when the object starts after line 0.
        if (absTopLine > 0) {
            firstLinePosition = textDefinition.getLinePosition(absTopLine, false);
        }

        archive.storeInt32Compressed(firstLinePosition);

        // bit 1 and bit 2 describe the interactive sort state of this object
        int sortFlag = 0;
        // Sort flags are written only for unsorted output. An active ascending control sets bit 1
        // and an active descending control sets bit 2. A control that exists but is not active
        // sets both bits, and no control leaves the flag at 0.
        if (!encapInfo.isSortedOutput()) {
            InteractiveSortManager sortMgr = this.getSortManager();
            String reportObjName = this.getTextObject().getName();
            if (sortMgr.hasControl(reportObjName)) {
                if (sortMgr.isControlActive(reportObjName)) {
                    if (sortMgr.isAscending(reportObjName)) {
                        sortFlag = BitVector.setBit(sortFlag, 1);
                    } else {
                        sortFlag = BitVector.setBit(sortFlag, 2);
                    }
                } else {
                    sortFlag = BitVector.setBit(BitVector.setBit(sortFlag, 1), 2);
                }
            }
        }

        archive.storeInt8u(sortFlag);

        this.encapsulateFormatProperties(encapInfo, archive);

        if (this.getTextObject().isInGrid()) {
            this.writeGridPosition32(encapInfo, archive);
        }

        archive.endRecord();

        // The rendered lines go out after the main record is closed, covering the cut range
        // absTopLine and absBottomLine, or 0 and 0 when the object is cut below its text. An empty
        // record of the same type then closes them.
        if (useText) {
            TextRenderer textRenderer = new TextRenderer(textDefinition);
            textRenderer.encapsulate(encapInfo, archive, TextEncapsulationTags.DEFAULT_TAGS, absTopLine, absBottomLine);
            this.writeTextRecordStart(archive, recordType);
        }

    }

    private void writeTextRecordStart(ITslvOutputRecordArchive archive, int recordType) throws ArchiveException {
        if (this.getTextObject().isInGrid()) {
            // Record tag 60 closes a grid object's text and 50 any other; the record holds no
            // data.
            archive.startRecord(60, recordType, 0);
        } else {
            archive.startRecord(50, recordType, 0);
        }

        archive.endRecord();
    }

    private void writeTextRecordHeader(ITslvOutputRecordArchive archive, boolean useText, int recordType) throws ArchiveException {
        // The header tag depends on placement and mode: 49 or 51 outside a grid, and 59 or 61 in
        // one, for full text or line-range records.
        if (!this.getTextObject().isInGrid()) {
            if (useText) {
                archive.startRecord(49, recordType, 2);
            } else {
                archive.startRecord(51, recordType, 2);
            }
        } else if (useText) {
            archive.startRecord(59, recordType, 2);
        } else {
            archive.startRecord(61, recordType, 2);
        }

    }

    private void writeGridPosition16(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws ArchiveException {
        CrystalAssert.ASSERT(this.getTextObject().isInGrid(), "Text objet not in grid");
        // The row and column come from the encapsulation info, not from the object.
        RowColNumberPair position = encapInfo.getRowColNumber();
        archive.storeInt16Compressed(position.getRowNumber());
        archive.storeInt16Compressed(position.getColumnNumber());
    }

    private void writeGridPosition32(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws ArchiveException {
        CrystalAssert.ASSERT(this.getTextObject().isInGrid(), "Text objet not in grid");
        RowColNumberPair position = encapInfo.getRowColNumber();
        archive.storeInt32Compressed(position.getRowNumber());
        archive.storeInt32Compressed(position.getColumnNumber());
    }

    /**
     * Writes every line, from 0 to the definition's line count, with no cut applied.
     */
    public void encapsulateText(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws ArchiveException {
        FormattedTextDefinition textDefinition = this.getTextDefinition();
        TextRenderer textRenderer = new TextRenderer(textDefinition);
        textRenderer.encapsulate(encapInfo, archive, TextEncapsulationTags.DEFAULT_TAGS, 0, textDefinition.getLineCount());
    }

    @Override
    protected TextDefinition createTextDefinition(IRow dataSourceRow) throws GeneralException {
        TextDefinition originalTextDefinition = this.getTextObject().getTextDefinition();
        // A definition without fields is returned unchanged, so every row shares it; one with
        // fields is rebuilt for the given row.
        return originalTextDefinition.hasFields() ? this.expandEmbeddedFields(originalTextDefinition, this.getTextObject().getObjectProperties().isExpand(), dataSourceRow) : this.getTextObject().getTextDefinition();
    }

    private static boolean isPageNumberField(FieldElement element) {
        FieldDefinition definition = element.getFieldDefinition();
        // True only for a special-variable field whose type is the page number.
        if (!definition.isSpecialVarField()) {
            return false;
        } else {
            return ((SpecialVarFieldDefinition) definition).getSpecialVarFieldType() == SpecialVarFieldType.hPageNumber;
        }
    }

    /**
     * Rebuilds the definition paragraph by paragraph. Text elements are copied, and each field
     * element becomes its formatted value for the row; page-number fields are wrapped in tag
     * elements 1 and 2. The paragraph formats are taken from the original paragraphs.
     */
    protected TextDefinition expandEmbeddedFields(TextDefinition originalTextDefinition, boolean bExpanded, IRow dataSourceRow) throws GeneralException {
        CrystalAssert.ASSERT(originalTextDefinition.hasFields(), "Failed Assert: originalDefinition.hasEmbeddedFields ()");
        TextDefinitionBuilder textDefinitionBuilder = new TextDefinitionBuilder();

        for (int nPara = 0; nPara < originalTextDefinition.paragraphCount(); ++nPara) {
            boolean bFieldFound = false;
            Paragraph originalPara = originalTextDefinition.getParagraph(nPara);
            textDefinitionBuilder.appendParagraph(originalPara);

            for (ParagraphElement paragraphElement : originalPara.getElements()) {
                if (paragraphElement instanceof TextElement) {
                    textDefinitionBuilder.appendElement(paragraphElement);
                } else {
                    bFieldFound = true;
                    // Every element that is not a text element must be a field element; the cast
                    // relies on it.
                    CrystalAssert.ASSERT(paragraphElement instanceof FieldElement);
                    FieldElement fieldElement = (FieldElement) paragraphElement;
                    boolean bUsePageNumberTags = isPageNumberField(fieldElement);
                    if (bUsePageNumberTags) {
                        textDefinitionBuilder.appendElement(new TagElement(1, paragraphElement));
                    }

                    this.appendFieldValue(fieldElement, textDefinitionBuilder, dataSourceRow);
                    if (bUsePageNumberTags) {
                        textDefinitionBuilder.appendElement(new TagElement(2, paragraphElement));
                    }
                }
            }

            // An expanded object gets a line break after each paragraph that held a field, except
            // a last paragraph when the builder has one paragraph. With one field paragraph no
            // break is added; with two, both get one, since the builder then holds more than one
            // paragraph.
            if (bFieldFound && bExpanded && (nPara != originalTextDefinition.paragraphCount() - 1 || textDefinitionBuilder.getParagraphCount() > 1)) {
                textDefinitionBuilder.addLineBreak();
            }
        }

        return textDefinitionBuilder.build();
    }

    /**
     * Appends one field's text for the row. A null value appends empty text in the element's base
     * font. A non-null value first resolves the row's conditional font and field properties, then
     * is formatted with the report's locale.
     */
    private void appendFieldValue(FieldElement fieldElement, TextDefinitionBuilder textDefinitionBuilder, IRow dataSourceRow) throws GeneralException {
        CrystalValue fieldValue = null;
        String textToUse = "";
        ValueType type = fieldElement.getFieldDefinition().getValueType();
        FontColourProperties fontColourProperties = fieldElement.getFontColourProperties();
        FieldProperties fieldProperties = fieldElement.getFieldProperties();

        try {
            fieldValue = dataSourceRow.getValue(fieldElement.getFieldDefinition());
            if (null != fieldValue) {
                fontColourProperties = fontColourProperties.getCurrentFontColourProperties(dataSourceRow);
                fieldProperties = fieldProperties.getCurrentFieldProperties(dataSourceRow);
            }
        } catch (FieldFetchException e) {
            FormatExceptionLogger.logException(e);
            // A fetch failure is logged and rethrown as a GeneralException, so expansion stops at
            // the first failing field.
            throw new GeneralException("JRC00002185", "", e);
        }

        if (null == fieldValue) {
            textDefinitionBuilder.appendText(textToUse, fontColourProperties, fieldElement.getFlags(), false);
        } else {
            Locale fieldLocale = this.getTextObject().getReportDefinition().getLocale();
            FormattedFieldValue formattedValue = FormattedFieldValue.create(fieldValue, type, fieldProperties, this.getObjectFormat(), fieldLocale, true);
            if (null != formattedValue) {
                // If formatting yields no value, the text stays empty but is still appended with
                // the resolved properties.
                textToUse = formattedValue.getFormattedText();
            }

            StringFieldProperties stringFieldProperties = fieldProperties.getStringProperties();
            textDefinitionBuilder.appendInterpretedText(textToUse, fontColourProperties, fieldElement.getFlags(), false, this.getTextObject().getDefinition(), stringFieldProperties.getTextInterpretationType());
        }

    }

    private InteractiveSortManager getSortManager() {
        return this.getTextObject().getReportDefinition().getInteractiveSortManager();
    }

    public TextObject getTextObject() {
        return (TextObject) this.getReportObject();
    }

    @Override
    public int getMaxLineCount() {
        // The line limit is the text object's own, not a field's.
        return this.getTextObject().getMaxLineCount();
    }
}
