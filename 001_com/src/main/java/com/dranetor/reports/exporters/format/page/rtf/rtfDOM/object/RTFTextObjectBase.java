/*
 * Converts formatted text and field objects into RTF paragraph markup held in a private buffer,
 * then copies that markup to a writer, wrapping it in a HYPERLINK field when hyperlink text is
 * set. fromFCMObject clears the buffer and sends the object to fromFCMTextObject or
 * fromFCMFieldObject. Each applies bounds and adornments, pushes the document's format record and
 * writes \intbl and rotation. They then walk paragraphs, lines and elements through
 * writeParagraph, writeLine and writeTextElement. Each writer compares against the shared record
 * from getFormatInfo and emits a control word only when a property changes, so output depends on
 * call order. writeContent must follow conversion, because it only copies what the buffer already
 * holds.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.io.IOException;

/**
 * Subclasses inherit the whole conversion and may override applyReportObject, which this class
 * calls after the content is written and which does nothing here.
 */
abstract class RTFTextObjectBase extends RTFObject
{
    /**
     * Holds all RTF output until it is written to an IRTFWriter
     */
    private final RTFStringBuffer buffer;

    /** optional string to include in a field-encoded hyperlink */
    private String hyperlinkText;

    /**
     * flag used when processing tables
     */
    private boolean inTable = false;

    /**
     * Passed to writeEscaped (as its escape-spaces flag) for every run. Only fromFCMFieldObject sets it true, and
     * fromFCMObject clears it before each conversion.
     */
    private boolean numericValue = true;

    /**
     * Passed to writeEscaped as its second argument. It is true only while writeParagraph loops
     * over a paragraph's lines, so field text written by fromFCMFieldObject always gets false.
     */
    private boolean inParagraph = false;

    /** Number of text lines in the current paragraph or field */
    private int lineCount;

    /**
     * Only one buffer is created per object; fromFCMObject and reset clear it, so an object can be
     * reused for several report objects.
     */
    public RTFTextObjectBase(RTFPage ofParent)
    {
        super(ofParent);
        this.buffer = new RTFStringBuffer("for RTFTextObject");
        // The buffer logs through the same logger as this object.
        this.buffer.setLogger(getLogger());
    }

    @Override
    public void fromFCMObject(IFCMObjectInfo fcmObject) throws IOException
    {
        boolean processedFCMObject = false;
        // Without this reset a reused object would append new markup after the previous object's
        // output.
        this.buffer.reset(); // clean up internal buffer

        // reusing RTFTextObject can leave this true
        this.numericValue = false;

        // Objects that are neither text nor field objects leave the buffer empty, and no hyperlink
        // or report-object settings are applied.
        if (fcmObject instanceof IFCMTextObject)
        {
            fromFCMTextObject(fcmObject);
            processedFCMObject = true;
        }
        else if (fcmObject instanceof IFCMFieldObject)
        {
            fromFCMFieldObject(fcmObject);
            processedFCMObject = true;
        }

        if (processedFCMObject)
        {
            // The hyperlink text is stored only after conversion; it is used later by
            // writeContent, not while the text is buffered.
            if (fcmObject instanceof IFCMReportObject)
            {
                applyHyperlink((IFCMReportObject) fcmObject);
                applyReportObject((IFCMReportObject) fcmObject);
            }
        }
    } // fromFCMObject()

    @Override
    public void reset()
    {
        // numericValue, inParagraph and lineCount are not cleared here; fromFCMObject and the
        // paragraph writers set them again before they are read.
        this.buffer.reset();
        this.hyperlinkText = null;
        this.inTable = false;
    }

    @Override
    public void applyHyperlink(IFCMReportObject reportObject)
            throws IOException
    {
        this.hyperlinkText = reportObject.getHyperlinkText();
    }

    @Override
    public void applyReportObject(IFCMReportObject reportObject)
    {
        // does nothing in base class
    }

    @Override
    public boolean isHyperlinkApplied()
    {
        // A null or empty hyperlink text counts as no hyperlink; for example "" gives false, so
        // writeContent writes the buffer without a field wrapper.
        return (null != this.hyperlinkText) && (0 != this.hyperlinkText.length());
    }

    @Override
    public boolean usesFullSize()
    {
        return true;
    }

    public boolean isInTable()
    {
        return this.inTable;
    }

    /**
     * Must be set before fromFCMObject, because \intbl is written into the buffer during
     * conversion, not at output time.
     */
    public void setInTable(boolean inTable)
    {
        this.inTable = inTable;
    }

    /**
     * Order matters: formatting is applied before pushFormatInfo. \intbl and any rotation go into the
     * buffer first, so they precede all paragraph text.
     */
    protected void fromFCMTextObject(IFCMObjectInfo fcmObject)
            throws IOException
    {
        // Bounds and adornments come first so that the format push below captures the state after
        // they are applied.
        applyObjectInfo(fcmObject);
        getLogger().logInfo("RTFTextObject::fromFCMTextInterface()");

        if (fcmObject instanceof IFCMReportObject)
        {
            IFCMAdornments ad = ((IFCMReportObject) fcmObject).getAdornments();
            applyAdornments(ad, (IFCMReportObject) fcmObject);
            applyFillAdornments(ad);
        }

        // Paired with the popFormatInfo call at the end of this method; all format comparisons in
        // between use getFormatInfo.
        getParentDocument().pushFormatInfo();
        if (this.inTable)
        {
            this.buffer.writeControlWord("\\intbl");
        }

        if (fcmObject instanceof IFCMReportObject)
        {
            // The rotation control word is written only when the object's rotation differs from
            // the recorded one; updating the record means a following object with the same
            // rotation writes nothing.
            if (getFormatInfo().getFrameTextRotation() != ((IFCMReportObject) fcmObject)
                    .getObjectRotation())
            {
                // update writer's record of current rotation
                getFormatInfo().setFrameTextRotation(((IFCMReportObject) fcmObject)
                        .getObjectRotation());
                this.buffer.writeControlWord(getFormatInfo().frameTextDirection());
            }
        }

        IFCMTextObject textObject = (IFCMTextObject) fcmObject;
        // Decided once for the whole object, so all paragraphs use the same tab strategy.
        boolean hasVaryingTabs = hasVaryingTabStops(textObject);

        for (int i = 0; i < textObject.getParagraphCount(); i++)
        {
            final IFCMTextParagraph textParagraph = textObject
                    .getTextParagraphByIndex(i);

            if (hasVaryingTabs)
            {
                // With varying tabs, each paragraph writes its own tab stops in a group placed
                // after its text.
                writeParagraph(textParagraph, true, true);
            }
            else
            {
                // With uniform tabs, one tab string is written before the first paragraph, and
                // only when there are at least two paragraphs. For example, three paragraphs that
                // all share one stop get one tab string; a single paragraph gets none here.
                if (0 == i && textObject.getParagraphCount() > 1)
                {
                    // set tabstops at start and remember them from then on
                    final String tabs = tabStopControl(textParagraph);
                    this.buffer.writeControlWord(tabs);
                }

                writeParagraph(textParagraph, false, false);
            }
        }

        getParentDocument().popFormatInfo();
    } // fromFCMTextObject()

    protected void fromFCMFieldObject(IFCMObjectInfo fcmObject)
            throws IOException
    {
        applyObjectInfo(fcmObject);
        getLogger().logInfo("RTFTextObject::fromFCMFieldInterface()");

       if (fcmObject instanceof IFCMReportObject)
       {
           IFCMAdornments ad = ((IFCMReportObject)fcmObject).getAdornments();
           applyAdornments(ad, ((IFCMReportObject)fcmObject));
           applyFillAdornments(ad);
       }

        getParentDocument().pushFormatInfo();
        // A field has one text line; writeParagraph later overwrites this count for text objects.
        lineCount = 1;

        if (this.inTable)
        {
            this.buffer.writeControlWord("\\intbl");
        }

        if (fcmObject instanceof IFCMReportObject)
        {
            if (getFormatInfo().getFrameTextRotation() != ((IFCMReportObject) fcmObject)
                    .getObjectRotation())
            {
                // update writer's record of current rotation
                getFormatInfo().setFrameTextRotation(((IFCMReportObject) fcmObject)
                        .getObjectRotation());
                this.buffer.writeControlWord(getFormatInfo().frameTextDirection());
            }
        }

        IFCMFieldObject fieldObject = (IFCMFieldObject) fcmObject;

        // if FieldObject is running total etc, it may have a
        // string representation available
        String stringValue = fieldObject.getStringValue();
        // A preformatted string takes priority over the text line: only the font colour is
        // applied, no other font properties, and the string is escaped with the paragraph flag
        // false.
        if (null != stringValue)
        {
            applyFontColour(fieldObject.getFontColour());
            writeAlignment(fieldObject);
            this.buffer.writeEscaped(stringValue, false, this.numericValue);

            if (getLogger().isEnabled(LogLevel.DEBUG))
            {
                getLogger()
                        .logDebugMessage(
                                getParentDocument().getBuilder()
                                        .append(
                                                "processed FCM.getStringValue()  " + "val=")
                                        .append(stringValue));
            }
        }
        else
        {
            // otherwise, it should have a text representation
            CrystalValue rawValue = null;

            // Numeric fields switch on numeric escaping directly; otherwise the raw value's type
            // code is checked against the listed codes.
            if (fieldObject.isNumeric())
            {
                this.numericValue = true;
            }
            else
            {
                rawValue = fieldObject.getRawValue();
                if (null != rawValue)
                {
                    // value types that are written as numeric values
                    switch (rawValue.getValueType().value())
                    {
                    case 8:
                    case 9:
                    case 10:
                    case 15:
                        this.numericValue = true;
                        break;
                    default:
                        break;
                    }
                }
            }

            // Here colour is not written separately; writeTextElement writes it per element
            // through writeFontInfo.
            writeAlignment(fieldObject);

            IFCMTextLine textLine = fieldObject.getTextLine();
            // A field without a text line still gets alignment and the closing \par, which gives
            // an empty paragraph.
            if (null != textLine)
            {
                writeLine(textLine);
            }
        }

        // Both branches end the field's single paragraph here, before the format record is popped.
        this.buffer.writeControlWord("\\par");

        getParentDocument().popFormatInfo();
    } // fromFCMFieldObject()

    /**
     * Tabs across multiple paragraphs need to be specified per paragraph in RTF
     * 
     * @param textObject
     * @return true if neighbouring paragraphs have different tab stops
     */
    protected boolean hasVaryingTabStops(IFCMTextObject textObject)
    {
        // Only neighbouring paragraphs are compared, which is enough: if every pair of neighbours
        // matches, all paragraphs share the same tab stops.
        int paragraphCount = textObject.getParagraphCount();
        if (paragraphCount <= 1)
        {
            // nothing to compare against
            return false;
        }

        boolean hasSameTabs = true;

        // The hasSameTabs test in the loop condition stops the outer loop after the inner break,
        // which on its own exits only the tab loop.
        for (int npara = 0; npara < (paragraphCount - 1) && hasSameTabs; npara++)
        {
            IFCMTextParagraph thisPara = textObject
                    .getTextParagraphByIndex(npara);
            IFCMTextParagraph nextPara = textObject
                    .getTextParagraphByIndex(npara + 1);

            // Different counts end the scan at once. For example, counts 2, 2, 3 pass the first
            // pair and fail the second, so the method returns true.
            if (thisPara.getTabStopCount() != nextPara.getTabStopCount())
            {
                hasSameTabs = false;
                break;
            }

            for (int ntab = 0; ntab < thisPara.getTabStopCount(); ntab++)
            {
                // Position and alignment must both match at each index; tab stops are compared by
                // index, not as sets.
                if (thisPara.getTabStopByIndex(ntab) != nextPara.getTabStopByIndex(ntab)
                        || thisPara.getTabStopAlignmentByIndex(ntab) != nextPara
                                .getTabStopAlignmentByIndex(ntab))
                {
                    hasSameTabs = false;
                    break;
                }
            }
        }

        return !hasSameTabs;
    } // hasVaryingTabStops()

    /**
     * @param paragraph
     * @return the RTF control words for the paragraph's tab stops
     */
    protected String tabStopControl(IFCMTextParagraph paragraph)
    {
        // A fresh RTFTextFormat keeps the tab string limited to this paragraph and leaves the
        // document's current format record unchanged.
        final RTFTextFormat opt = new RTFTextFormat();
        // Tab stops are added in the paragraph's index order, so the control string follows that
        // order.
        final int tabCount = paragraph.getTabStopCount();
        for (int ntab = 0; ntab < tabCount; ntab++)
        {
            opt.addTabStop(paragraph
                    .getTabStopAlignmentByIndex(ntab), paragraph
                    .getTabStopByIndex(ntab));
        }
        return opt.tabStopControls();
    }

    /**
     * 
     * @param inlineTabs
     *            write the tab stops of this paragraph
     * @param ctlTabStops
     *            write the tab stops in a group after the text instead of
     *            before it
     */
    protected void writeParagraph(final IFCMTextParagraph fcmParagraph,
            boolean inlineTabs, boolean ctlTabStops) throws IOException
    {
        Object ctl = null;

        // Write alignment or indent settings if changed
        writeParagraphIndents(fcmParagraph);
        writeAlignment(fcmParagraph);
        // Line spacing is written only when the type or value differs from the record. For a type
        // other than exact or multiple, the record is left unchanged, but its current spacing
        // control is still written.
        if (!getFormatInfo().matchesLineSpacing(fcmParagraph.getLineSpacingType(),
                fcmParagraph.getExactLineSpacing(), fcmParagraph
                        .getMultipleLineSpacing()))
        {
            switch (fcmParagraph.getLineSpacingType())
            {
            case exact:
            {
                getFormatInfo().setLineSpacingExact(fcmParagraph.getExactLineSpacing());
                break;
            }
            case multiple:
            {
                getFormatInfo()
                        .setLineSpacingMultiple(fcmParagraph
                                .getMultipleLineSpacing());
                break;
            }
            default:
                break;
            } // switch

            this.buffer.writeControlWord(getFormatInfo().lineSpacingControl());
        }

        // write the textLine(s) associated with the paragraph
        if (getLogger().isEnabled(LogLevel.DEBUG))
        {
            getLogger()
                    .logDebugMessage(
                            getParentDocument().getBuilder().append(
                                    "textLineCount=").append(
                                    fcmParagraph
                                    .getTextLineCount()));
        }

        // The paragraph's line count bounds the loop below, and the field keeps it afterwards.
        this.lineCount = fcmParagraph.getTextLineCount();

        // Tabs written before the text need inlineTabs without ctlTabStops; fromFCMTextObject
        // passes the two flags with equal values.
        if (inlineTabs && !ctlTabStops)
        {
            // set tabstops at start and remember them from then on
            final String tabs = tabStopControl(fcmParagraph);
            this.buffer.writeControlWord(tabs);
        }

        // Set only around the line loop, so every run in this paragraph is escaped with the
        // paragraph flag true.
        this.inParagraph = true;
        for (int i = 0; i < this.lineCount; i++)
        {
            final IFCMTextLine line = fcmParagraph.getTextLineByIndex(i);
            writeLine(line);
        }
        
        // The braces limit the tab controls to the group, and the \par inside it ends this
        // paragraph with those tabs. A paragraph without tab stops just gets a plain \par.
        if (inlineTabs && ctlTabStops && fcmParagraph.getTabStopCount() > 0)
        {
            this.buffer.writeControlWord("{");
            final String tabs = tabStopControl(fcmParagraph);
            this.buffer.writeControlWord(tabs);
            this.buffer.writeControlWord("\\par}");
        }
        else
        {
            this.buffer.writeControlWord("\\par");
        }

        // Cleared so later field text written through writeLine is escaped with the paragraph flag
        // false.
        this.inParagraph = false;
    }

    protected void writeLine(final IFCMTextLine textLine) throws IOException
    {
        Object ctl = null;
        // write the textElements(s) associated with the text line
        if (getLogger().isEnabled(LogLevel.DEBUG))
        {
            getLogger()
                    .logDebugMessage(
                            getParentDocument().getBuilder().append(
                                    "textElementCount=").append(
                                    textLine.getElementCount()));
        }

        final int elementCount = textLine.getElementCount();
        // Elements are written in index order, each first writing any font or spacing change it
        // needs.
        for (int k = 0; k < elementCount; k++)
        {
            final IFCMTextElement elem = textLine.getTextElementByIndex(k);
            writeTextElement(elem);
        }

    } // writeLine()

   /**
     * 
     * @param tabUnit
     */
    protected void writeTabUnit(IFCMTabUnit tabUnit) throws IOException
    {
        int leadingTabCount = tabUnit.getLeadingTabElementCount();
        int trailingTabCount = tabUnit.getTrailingTabElementCount();
        Object tabElementNode = null;

        if (getLogger().isEnabled(LogLevel.DEBUG))
        {
            getLogger().logDebugMessage(
                    getParentDocument()
                            .getBuilder().append(
                                    "processtabUnit()  ")
                            .append("elementCount=").append(
                                    tabUnit.getElementCount()));
        }

        for (int k = 0; k < tabUnit.getElementCount(); k++)
        {
            // The first leadingTabCount and the last trailingTabCount elements become \tab; the
            // rest are written as text. For example, five elements with 1 leading and 2 trailing
            // give tab, text, text, tab, tab.
            if ((k < leadingTabCount)
                    || (k >= (tabUnit.getElementCount() - trailingTabCount)))
            {
                this.buffer.writeText("\\tab");
            }
            else
            {
                final IFCMTextElement elem = tabUnit.getTextElementByIndex(k);
                writeTextElement(elem);
            }
        }
    }

    protected void writeTextElement(IFCMTextElement elem) throws IOException
    {
        // Font changes are written before the run so that they apply to it.
        final IFCMFontInfo fontInfo = elem.getFont();
        writeFontInfo(fontInfo);

        final int charSpacing = elem.getCharacterSpacing();
        // Character spacing is written only when it changes, and the record is updated so that
        // equal spacing in later runs writes nothing.
        if (getFormatInfo().getExpansion() != charSpacing)
        {
            getFormatInfo()
                    .setExpansion(charSpacing);
            this.buffer.writeControlWord(getFormatInfo().getExpansionControl());
        }

        // write text
        final String textRun = elem.getTextRun();
        // Right-to-left runs are wrapped in a group, so \rtlch applies only to this run and ends
        // at the closing brace.
        if (elem.isRTLReadingOrder())
        {
            this.buffer.writeControlWord("{\\rtlch");
            this.buffer.writeEscaped(textRun, this.inParagraph, this.numericValue);
            this.buffer.writeControlWord("}");
        }
        else
        {
            this.buffer.writeEscaped(textRun, this.inParagraph, this.numericValue);
        }

        if (getLogger().isEnabled(LogLevel.DEBUG))
        {
            getLogger().logDebugMessage(
                    getParentDocument().getBuilder().append("processTextElemnet()  rtl:").append(
                            elem.isRTLReadingOrder()).append(" char sp:").append(
                            elem.getCharacterSpacing()).append("  textrun:").append(
                            textRun));
        }
    } // writeTextElement()

    /**
     * @param obj
     *            either IFCMTextParagraph or IFCMFieldObject
     */
    protected void writeAlignment(final Object obj) throws IOException
    {
        Object ctl = null;

        AlignmentType align = null;
        // Only paragraphs and field objects carry alignment; any other argument returns without
        // writing.
        if (obj instanceof IFCMTextParagraph)
        {
            align = ((IFCMTextParagraph) obj).getHorizontalAlignment();
        }
        else if (obj instanceof IFCMFieldObject)
        {
            align = ((IFCMFieldObject) obj).getHorizontalAlignment();
        }
        else
        {
            return;
        }

        // Written only when it differs from the recorded alignment, after the record has been
        // updated to match.
        if (align != getFormatInfo().getAlignment())
        {
            getFormatInfo().setAlignment(align);
            this.buffer.writeControlWord(getFormatInfo().getAlignmentControl());
        }
    }

    /**
     * @param paragraph
     */
    protected void writeParagraphIndents(IFCMTextParagraph paragraph)
            throws IOException
    {
        final int firstIndent = paragraph.getFirstLineIndent();
        final int leftIndent = paragraph.getLeftIndent();
        final int rightIndent = paragraph.getRightIndent();
        // Write indent settings if changed

        if (!getFormatInfo().matchesIndents(firstIndent, leftIndent, rightIndent))
        {
            getFormatInfo().setIndents(firstIndent, leftIndent,
                    rightIndent);
            this.buffer.writeControlWord(getFormatInfo()
                    .indentControl());
        }
    }

    /**
     * 
     * @param fontInfo
     */
    /**
     * Writes only the font colour of fontInfo (black when it has none), as writeFontInfo does
     * first; \cf is written only when the colour index changes.
     */
    protected void applyFontColour(IFCMFontInfo fontInfo) throws IOException
    {
        final Color fg = fontInfo.getFontColour();
        // A missing colour registers black, so the colour index is always a valid entry in the
        // document's colour table.
        final int colorIndex = getParentDocument().addColor((fg != null) ? fg : Color.black);
        if (colorIndex != getFormatInfo().getColorIndex())
        {
            getFormatInfo().setColorIndex(colorIndex);
            this.buffer.writeControlWord(RTFTextObjectBase.colorControl + colorIndex);
        }
    }

    protected void writeFontInfo(IFCMFontInfo fontInfo) throws IOException
    {
        // Holds the current format record; the font size, style, and font index checks below read
        // and update it directly.
        final RTFTextFormat opt = getFormatInfo();

        final Color fg = fontInfo.getFontColour();
        final int colorIndex = getParentDocument().addColor((fg != null) ? fg
                : Color.black);
        if (colorIndex != getFormatInfo().getColorIndex())
        {
            // update our record of fontcolor
            getPage().getCurrentFormatInfo(this)
                    .setColorIndex(colorIndex);
            this.buffer.writeControlWord(RTFTextObjectBase.colorControl + colorIndex);
        }

        // \fs specifies font size in half-points
        int ptFontSize = fontInfo.getFontSize() - 10;
        if (ptFontSize != opt.getFontSize())
        {
            // update the writer's record of current fontsize
            opt
                    .setFontSize(ptFontSize);
            // The stored size is treated as twips: with 20 twips per point, a stored 240 gives 12
            // points and writes \fs24.
            int halfPoints = (int) (2.0 * Twip
                    .TwipsToPoints(opt.getFontSize()));
            this.buffer.writeControlWord(RTFTextObjectBase.fontSizeControl + halfPoints);
        }

        // Bold, italic, underline and strike each write their on or off word only when they differ
        // from the record, so a run with unchanged style adds no control words.
        if (fontInfo.isBold() != opt.isBold())
        {
            // update the writer's record of current font bold
            opt.setBold(fontInfo.isBold());

            if (opt.isBold())
            {
                this.buffer.writeControlWord(RTFTextObjectBase.boldOnControl);
            }
            else
            {
                this.buffer.writeControlWord(RTFTextObjectBase.boldOffControl);
            }
        }

        if (fontInfo.isItalic() != opt.isItalic())
        {
            // update the writer's record of current font italic
            opt.setItalic(fontInfo.isItalic());

            if (opt.isItalic())
            {
                this.buffer.writeControlWord(RTFTextObjectBase.italicOnControl);
            }
            else
            {
                this.buffer.writeControlWord(RTFTextObjectBase.italicOffControl);
            }
        }

        if (fontInfo.isUnderlined() != opt.isUnderline())
        {
            // update the writer's record of current font underline
            opt.setUnderline(fontInfo.isUnderlined());

            if (opt.isUnderline())
            {
                this.buffer.writeControlWord(RTFTextObjectBase.underlineOnControl);
            }
            else
            {
                this.buffer.writeControlWord(RTFTextObjectBase.underlineOffControl);
            }    
        }

        if (fontInfo.isStruckOut() != opt.isStrike())
        {
            // update the writer's record of current font strikeout
            opt.setStrike(fontInfo.isStruckOut());

            if (opt.isStrike())
            {
                this.buffer.writeControlWord(RTFTextObjectBase.strikeOnControl);
            }
            else
            {
                this.buffer.writeControlWord(RTFTextObjectBase.strikeOffControl);
            }
        }

        // update the writer's record of current fontname
        final int fontIndex = getParentDocument().addFont(
                RTFFont.RTFFontFamily.NIL, 0, 0, fontInfo.getFontName());
        if (fontIndex != opt.getFontIndex())
        {
            opt
                    .setFontIndex(fontIndex);
            // The index is read back from the record just set, so the written \f matches the
            // record.
            this.buffer.writeControlWord(RTFTextObjectBase.fontControl + opt.getFontIndex());
        }
    }

    /**
     * In the standard RTF field, fldinst holds the HYPERLINK instruction and fldrslt holds the
     * buffered markup as the visible result; the method returns true in both branches.
     */
    protected boolean writeContent(IRTFWriter writer) throws IOException
    {
        if (isHyperlinkApplied())
        {
            // write the field control word with hyperlink inside the instruction
            writer
                    .writeText("{\\field {\\*\\fldinst {HYPERLINK \"" + this.hyperlinkText
                            + "\"}} {\\fldrslt {");
            this.buffer.writeTo(writer);
            writer.writeText("}}}");
        }
        else
        {
            this.buffer.writeTo(writer);
        }

        return true;
    }

    // RTF font/color control words used in all text objects
    final static protected String colorControl = "\\cf"; // set the color

    /**
     * These control words are written with their numeric argument appended directly, for example
     * \cf3, \fs24 or \f2.
     */
    final static protected String fontSizeControl = "\\fs"; // set the font size

    final static protected String fontControl = "\\f"; // set the font (FontName
                                                       // or FontFamily)

    final static protected String boldOnControl = "\\b"; // turn on bold

    final static protected String boldOffControl = "\\b0"; // turn off bold

    final static protected String italicOnControl = "\\i"; // turn on italic

    final static protected String italicOffControl = "\\i0"; // turn off italic

    final static protected String strikeOnControl = "\\strike";// turn on
                                                               // strikethrough

    final static protected String strikeOffControl = "\\strike0";// turn off
                                                                 // strikethrough

    final static protected String underlineOnControl = "\\ul"; // turn on
                                                               // underline

    final static protected String underlineOffControl = "\\ul0";// turn off
                                                                // underline
} // class RTFTextObjectBase
