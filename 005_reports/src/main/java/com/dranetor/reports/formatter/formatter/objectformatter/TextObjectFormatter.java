/*
 * Turns a TextObject definition into text content and archive records. getParagraphList returns
 * the definition's layout, or, when it has embedded fields, an expanded copy in which each field's
 * value is read through the formula key and formatted with the report's locale. encapsulate
 * assumes layout runs already exist. It starts a header record whose code depends on grid
 * membership and layout, writes cell range, attributes, text and start offset, then, with a
 * layout, the runs through a TextRenderer. encodeCharacters writes every cell of the runs.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.formatter.formatter.encapsulation.TagSet;
import com.dranetor.reports.formatter.formatter.drawing.TextRenderer;
import com.dranetor.reports.reportdefinition.ElementStack;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.GridPosition;
import com.dranetor.reports.reportdefinition.LayoutObject;
import com.dranetor.reports.reportdefinition.ParagraphDef;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphList;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextFormatProperties;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.util.Locale;

/**
 * Formats a text object and writes it to a ITslvOutputRecordArchive as records: one header record,
 * then, with an active layout, the layout runs and a closing record.
 */
public class TextObjectFormatter extends CutTextObject
{
    protected TextObjectFormatter(FormatState2 topBorder, FormatState2 bottomBorder, TextObject def, FieldKey formula) throws FormatterException
    {
        super(topBorder, bottomBorder, def, formula);
    }

    /**
     * Registers the object with its format only when a report object is present.
     */
    protected void doFormat(FormatterContext context)
    {
        if (this.reportObject != null) 
		{
            context.registerReportObjectWithFormat(this.reportObject, this);
        }
    }

    public void encapsulate(FormatterContext context, ITslvOutputRecordArchive dest) throws EncapsulationException, ArchiveException
    {
        CrystalAssert.assertTrue(getLayoutRuns() != null);
        // The same value is used for the header record and for the closing record after the runs.
        int tag = 1360;
        // This flag chooses the record code and decides whether runs and a closing record follow.
        boolean layout = ((TextObject)reportObject).hasActiveLayout() || false;
        this.writeTextCode(dest, layout, tag);
        // Runs after writeTextCode, so the superclass fields land inside the header record just
        // started.
        super.encapsulate(context, dest);
        LayoutRunList layoutRuns = getLayoutRuns();
        int startIndex = 0;
        int endIndex = 0;
        // A single run keeps both indices at 0.
        if (!isSingleRun()) 
		{
            startIndex = getStartIndex();
            endIndex = getEndIndex();
        }
        // Without a layout the range starts at startIndex+1, so startIndex 4 gives firstCell 5 and
        // lastCell 5 plus getTrailingSpace(4); with a layout it always starts at 1.
        int firstCell = !layout?startIndex+1:1;
        int lastCell = firstCell+this.getTrailingSpace(startIndex);
        // Both values are stored as signed 16-bit integers next.
        CrystalAssert.assertTrue(lastCell < 32767);
        dest.storeInt16s(firstCell);
        dest.storeInt16s(lastCell);
        // Only the grid record variants chosen in writeTextCode carry a row and column.
        if (this.getFieldDefinition().isGridContainer()) 
		{
            this.writeGridPosition(context, dest);
        }
        this.writeCommonAttributes(dest);
        dest.storeString(this.getFormatText());
        int i = 0;
        if (startIndex > 0) 
		{
            // Character offset where the start run begins; 0 when output starts at the first run.
            i = layoutRuns.getOffsetAt(startIndex, false);
        }
        dest.storeInt32(i);
        dest.storeInt8u(0);
        dest.endRecord();
        // Writes runs from startIndex to endIndex, then an empty record with the same tag to close
        // them.
        if (layout != false) 
		{
            TextRenderer layoutRenderer = new TextRenderer(layoutRuns);
            layoutRenderer.writeTo(context, dest, TagSet.defaultTags, startIndex, endIndex);
            dest.startRecord(50, tag, 0);
            dest.endRecord();
        }

    }

    // The record code depends on whether the object sits in a grid and has an active layout.
    private void writeTextCode(ITslvOutputRecordArchive dest, boolean layout, int objectId) throws ArchiveException
    {
        if (!this.getFieldDefinition().isGridContainer()) 
		{
            if (layout) 
			{
                dest.startRecord(49, objectId, 2);
            }
			else 
			{
                dest.startRecord(51, objectId, 2);
            }
        }
		else if (layout) 
		{
            dest.startRecord(59, objectId, 2);
        }
		else 
		{
            dest.startRecord(61, objectId, 2);
        }

    }

    private void writeGridPosition(FormatterContext context, ITslvOutputRecordArchive dest) throws ArchiveException
    {
        CrystalAssert.assertTrue(this.getFieldDefinition().isGridContainer(), "Text objet not in grid");
        // Row and column come from the GridPosition the context returns.
        GridPosition gridLocation = context.getPageSize();
        dest.storeInt16s(gridLocation.getRow());
        dest.storeInt16s(gridLocation.getColumn());
    }

    public void encodeCharacters(FormatterContext context, ITslvOutputRecordArchive dest) throws EncapsulationException, ArchiveException
    {
        LayoutRunList layoutRuns = this.getLayoutRuns();
        TextRenderer layoutRenderer = new TextRenderer(layoutRuns);
        // Covers every cell, unlike encapsulate, which writes only the startIndex to endIndex
        // range.
        layoutRenderer.writeTo(context, dest, TagSet.defaultTags, 0, layoutRuns.getTotalCells());
    }

    protected ParagraphList getParagraphList(FieldKey formulaField) throws FormatterException
    {
        ParagraphList layout = this.getFieldDefinition().getTextLayout();
        // Without embedded fields the definition's layout is returned unchanged; otherwise
        // CanShrink decides whether trailing paragraph marks are dropped.
        if (layout.hasEmbeddedFields()) 
		{
            return this.expandEmbeddedFields(layout, this.getFieldDefinition().isCanShrink(), formulaField);
        }
		else 
		{
            return this.getFieldDefinition().getTextLayout();
        }
    }

    /**
     * Each paragraph goes onto the stack. Text elements are appended to it, and every other
     * element must be a LayoutObject, which is replaced by its formatted value.
     */
    private ParagraphList expandEmbeddedFields(ParagraphList originalDefinition, boolean removeLastParagraphMark, FieldKey formula) throws FormatterException
    {
        CrystalAssert.assertTrue(originalDefinition.hasEmbeddedFields(), "Failed Assert: originalDefinition.hasEmbeddedFields ()");
		ElementStack stack = new ElementStack();

        for (int iPara = 0; iPara < originalDefinition.size(); ++iPara) 
		{
            boolean containsLayout = false;
            ParagraphDef p = originalDefinition.getParagraph(iPara);
            stack.add(p);

            for (int iElement = 0; iElement < p.getElementCount(); ++iElement) 
			{
                ParagraphElement pe = p.getElement(iElement);
                if (pe instanceof TextElement) 
				{
                    stack.addToLast((TextElement)pe);
                }
				else 
				{
                    containsLayout = true;
                    CrystalAssert.assertTrue(pe instanceof LayoutObject);
                    this.addLayoutElement((LayoutObject)pe, stack, formula);
                }
            }

            // flushLast runs only for a paragraph holding a field when shrinking is allowed,
            // unless it is the last paragraph and the stack holds one entry; a single paragraph
            // with a field therefore keeps its mark.
            if (containsLayout && removeLastParagraphMark && (iPara != originalDefinition.size()-1 || stack.size() > 1)) 
			{
                stack.flushLast();
            }
        }

        return stack.detach();
    }

    private void addLayoutElement(LayoutObject lo, ElementStack stack, FieldKey formula) throws FormatterException
    {
        ValueType valueType = lo.getElement().getValueType();
        FontColourProperties fc = lo.getFontColour();
        FieldProperties fF = lo.getLayout();
        Value value;
        try 
		{
            value = formula.readValue(lo.getElement());
            if (value != null) 
			{
                // Font, colour and field properties get formula-specific copies only when a value
                // was read.
                fc = fc.copyForStyle(formula);
                fF = fF.transformed(formula);
            }
        }
		catch (FormatException ex) {
            // The failure is logged and then rethrown wrapped, so formatting stops.
            ExceptionLogger.logError(ex);
            throw new FormatterException(ex);
        }

        if (value == null) 
		{
            // A missing value still adds an empty entry with the base font and colour.
            stack.addEntry("", fc, lo.getEntryAttributes(), false);
        }
		else {
            Locale locale = ((ReportDefinition)this.getFieldDefinition().getReportContext()).getLocale();
            ValueFormatter fmt = ValueFormatter.createFormatter(value, valueType, fF, this.objectFormat, locale, true);
            String text = "";
            // A null formatter leaves the text empty.
            if (fmt != null) 
			{
                text = fmt.getAffixedText();
            }

            com.dranetor.reports.reportdefinition.TextFormatProperties.TextInterpretationMode interp = fF.getNumberFormat().getTextInterpretation();
            if (interp != TextFormatProperties.TextInterpretationMode.HTML_TEXT && interp == TextFormatProperties.TextInterpretationMode.RTF_TEXT) 
			{
                ;
            }

            // Only plainly interpreted text is added to the paragraph.
            if (interp == TextFormatProperties.TextInterpretationMode.PLAIN_TEXT) 
			{
                stack.addEntry(text, fc, lo.getEntryAttributes(), false);
            }

        }
    }

    public TextObject getFieldDefinition()
    {
        return (TextObject)this.getReportObject();
    }

    int getFieldIndex()
    {
        return this.getFieldDefinition().getLineCount();
    }
}
