/*
 * Defines the report text object, a ReportObject whose content lives in an attached TextDefinition
 * made of paragraphs and their elements, both plain text and field elements. Editing methods walk
 * that paragraph and element tree to change fonts, colours, alignment and paragraph formats, and
 * to insert or delete fields and text ranges. Whenever field elements may have been added or
 * removed, they call invalidateFieldsInUse on the report definition. There are two persistence
 * paths: the record format (writeRecord and storeBase, read back by readObjectRecord, readHeader
 * and loadDefinition, with separate grid and section layouts) and the contents archive
 * (saveContentsIn and loadContentsFrom). Each reader expects values in exactly the order its
 * writer stores them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

//*************************************************************************//
//  The TextObject class supports text objects in a report.
//*************************************************************************//
public class TextObject extends ReportObject implements IDependeeChangedListener
{
    /**
     * Value holder that carries a font description, colour and rotation between two methods:
     * getFontProperties fills it from the elements, and applyFontProperties merges its font into
     * each element's font.
     */
    public static class TextFontProperties
    {
        /**
         * Starts as an empty description; getFontProperties replaces it with the first element's
         * font and then narrows its mask to the attributes that all elements share.
         */
        private FontDesc font = new FontDesc();
        /**
         * Filled by getFontProperties from the spacing value of the first element.
         */
        private int rotation;

        public int getRotation()
        {
            return this.rotation;
        }

        public void setRotation(int rotation)
        {
            this.rotation = rotation;
        }

        public Color getColour()
        {
            return this.colour;
        }

        public void setColour(Color colour)
        {
            this.colour = colour;
        }

        public FontDesc getFont()
        {
            return this.font;
        }

        public void setFont(FontDesc font)
        {
            this.font = font;
        }

        private Color colour;
    }

    public int getLineSpacing()
    {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing)
    {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Can Grow flag, false for a new object; it is persisted both in the record header and in the
     * contents archive.
     */
    private boolean canGrow = false;
    private boolean canShrink = false;
    /**
     * Max lines value, 0 for a new object; it is persisted in both formats next to the grow and
     * shrink flags.
     */
    private int maxLines = 0;
    /**
     * Line spacing value; the record format stores it as a 16-bit integer, while the contents
     * archive stores it as a 32-bit integer.
     */
    private int lineSpacing = 0;
    //*************************************************************************//
    //   The text for a text object. This may be a static string, a field,
    //   or a combination of both.
    //*************************************************************************//
    private TextDefinition textDefinition;

    //*************************************************************************//
    //   Used to create an empty text object. TextDefinition is not
    //   assigned at this point and will be assigned at a later time.
    //*************************************************************************//
    protected TextObject(IReportObjectContainer container)
    {
        // Leaves textDefinition null, so callers must follow with initText, loadDefinition or
        // setTextDefinition before using any method that walks paragraphs.
        super(container);
    }

    //   Returns true as the object is a text object.
    @Override
    public boolean isTextObject()
    {
        return true;
    }

    //   Returns true if the object is linked to a field, or contains
    //   static text.
    @Override
    public boolean isNotLinked()
    {
        // Delegates to hasContent, so the answer depends on whether the attached definition
        // reports field paragraphs, and it is false while no definition is attached.
        return hasContent();
    }

    //Returns the string used to create a default name for the object.
    @Override
    protected String getDefaultBaseName()
    {
        //Grid objects do not use the default name.
        if (isInGrid())
        {
            return "";
        }
        else
        {
            return "Text";
        }
    }

    //This first destroys the text definition for the text object and then
    //the object itself is destroyed.
    @Override
    public void dispose()
    {
        // Passing null makes setTextDefinition detach and clear the current definition, and
        // invalidate fields in use if it held field paragraphs, before the base object is
        // released.
        setTextDefinition((TextDefinition)null);
        super.dispose();
    }

    /* package */ int getFieldDefault()
    {
        CrystalAssert.assertTrue(false);
        return 0;
    }

    //This is the index to the table containing the defaults for a particular
    //object.
    @Override
    protected int getSerialType()
    {
        return 2;
    }

    public FieldProperties getFieldProperties()
    {
        CrystalAssert.assertTrue(false);
        return null;
    }

    //Also assigns the section to the text definition.
    @Override
    /* package */ void setSection(Section section)
    {
        if (getSection() == section)
        {
            // Returning early when the section is unchanged avoids pushing the same section into
            // the text definition again.
            return;
        }
        super.setSection(section);
        if (textDefinition != null)
        {
            // Keeps the definition on the same section as this object; this step is skipped while
            // no definition is attached.
            textDefinition.assignSection(section);
        }
    }

    //Returns the font and colour properties of the first paragraph element in the
    //text object.
    @Override
    public FontColourProperties getFontColourProperties()
    {
        // Reads only the first element of the first paragraph, so fonts in later elements are not
        // reflected; null comes back when either is absent. A definition must already be attached.
        Paragraph paragraph = textDefinition.getParagraph(0);
        if (paragraph != null)
        {
            ParagraphElement element = paragraph.getElement(0);
            if (element != null)
            {
                return element.getFontColourProperties();
            }
        }
        return null;
    }

    /* package */ boolean updateFormatFonts(Collection fonts)
    {
        // Walks every element of every paragraph and returns true if applyAttributes reported a
        // change on at least one of them.
        boolean applied = false;
        TextDefinition tDef = getTextDefinition();
        for (int p = 0; p < tDef.getParagraphCount(); p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            for (int col = 0; col < paragraph.getElementCount(); col++)
            {
                ParagraphElement el = paragraph.getElement(col);
                FontColourProperties formatCharAttr = el.getFontColourProperties();
                // An element still holding the default format gets its own copy before attributes
                // are applied, so the changes land on that copy, which is stored on the element,
                // instead of on the default properties object.
                if (formatCharAttr.isDefaultFormat())
                {
                    formatCharAttr = new FontColourProperties(formatCharAttr);
                    el.setFontColourProperties(formatCharAttr);
                }
                if (formatCharAttr.applyAttributes(fonts, getReportDefinition(), this))
                {
                    applied = true;
                }
            }
        }
        return applied;
    }

    /* package */ void setTextColour(Color newColour)
    {
        // Sets the same colour on every element of every paragraph.
        TextDefinition tDef = getTextDefinition();
        for (int p = 0; p < tDef.getParagraphCount(); p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            for (int col = 0; col < paragraph.getElementCount(); col++)
            {
                ParagraphElement el = paragraph.getElement(col);
                el.setColor(newColour);
            }
        }
    }

    /* package */ void replaceText(String newText)
    {
        TextDefinition tDef = getTextDefinition();
        // Captured before the paragraphs are removed, because afterwards the field elements behind
        // this flag are gone.
        boolean deleteFormulaFields = tDef.hasFieldParagraphs();

//      Delete all paragraphs except the first
        for (int p = tDef.getParagraphCount() - 1; p > 0; p--)
        {
            // Descending order keeps lower indices valid while removing: with four paragraphs,
            // indices 3, 2 and 1 go and 0 stays.
            tDef.removeParagraphAt(p);
        }

//      Delete all elements except the first
        Paragraph pe = tDef.getParagraph(0);
        for (int col = pe.getElementCount() - 1; col > 0; col--)
        {
            ParagraphElement el = pe.getElement(col);
            pe.removeElement(el);
        }

//      Replace the first element by an empty text element with its format
        ParagraphElement element = pe.getElement(0);
        // The replacement element copies the old first element's font and spacing, so the new text
        // keeps the formatting the object started with even when that element was a field.
        TextElement textElm = new TextElement("", element.getFontColourProperties(), element.getSpacing());
        pe.removeElement(element);
        pe.appendElement(textElm);

        tDef.appendTextAtEnd(newText, true);

//      If the text definition had formula fields, invalidate the fields in use
//      so they'll be recalculated
        if (deleteFormulaFields)
        {
            getReportDefinition().invalidateFieldsInUse();
        }
    }

    @Override
    /* package */ void setFontColourProperties(FontColourProperties newFormatChar)
    {
        // Hands the same properties object to every element of every paragraph.
        TextDefinition tDef = getTextDefinition();
        for (int p = 0; p < tDef.getParagraphCount(); p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            for (int col = 0; col < paragraph.getElementCount(); col++)
            {
                ParagraphElement el = paragraph.getElement(col);
                el.setFontColourProperties(newFormatChar);
            }
        }
    }

    /* package */ void setAlignment(AlignmentType newAlignment)
    {
        // Alignment is a paragraph property, so only paragraphs are visited, not their elements.
        TextDefinition tDef = getTextDefinition();
        for (int p = 0; p < tDef.getParagraphCount(); p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            paragraph.setAlignment(newAlignment);
        }
    }

    /* package */ void applyFontProperties(TextFontProperties newFontProps)
    {
        TextDefinition tDef = getTextDefinition();
        // A missing definition or report definition ends the call silently; the report definition
        // check sits inside the loop, so it only runs when there is at least one paragraph.
        if (tDef == null)
        {
            return;
        }

//  Update all the paragraph elements
        int pCount = tDef.getParagraphCount();
        for (int p = 0; p < pCount; p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            ReportDefinition rd = getReportDefinition();
            if (rd == null)
            {
                return;
            }
            FontManager fm = rd.getFontManager();
            int eCount = paragraph.getElementCount();
            for (int col = 0; col < eCount; col++)
            {
                ParagraphElement el = paragraph.getElement(col);
                FontColourProperties props = el.getFontColourProperties();

//      Copy the font and apply the changes to it
                FontDesc fontDesc = props.getFont().toFontDesc();
                fontDesc.mergeFrom(newFontProps.getFont());
                // The merged description is converted back into a logical font through the
                // report's font manager before being stored on the element's properties.
                props.setFont(fm.getLogicalFont(fontDesc));
                props.setColour(newFontProps.getColour());
                // The colour is set both on the properties object and directly on the element.
                el.setColor(props.getColour());
            }
        }
    }

    /* package */ TextFontProperties getFontProperties()
    {
        TextDefinition tDef = getTextDefinition();

        // The first element seeds the font, colour and rotation. Each later element only clears
        // from the font mask the attributes in which it differs, so colour and rotation always
        // reflect the first element alone.
        TextFontProperties newFontProps = new TextFontProperties();

        int pCount = tDef.getParagraphCount();
        for (int p = 0; p < pCount; p++)
        {
            Paragraph paragraph = tDef.getParagraph(p);
            // A missing paragraph or element aborts with null rather than a partial result.
            if (paragraph == null)
            {
                return null;
            }

            int eCount = paragraph.getElementCount();
            for (int col = 0; col < eCount; col++)
            {
                ParagraphElement el = paragraph.getElement(col);
                if (el == null)
                {
                    return null;
                }
                FontColourProperties props = el.getFontColourProperties();

                FontDesc fontDesc = props.getFont().toFontDesc();
                if (p == 0 && col == 0)
                {
                    newFontProps.setFont(fontDesc);
                    newFontProps.setColour(props.getColour());
                    newFontProps.setRotation(el.getSpacing());
                }
                else
                {
                    FontDesc deltaFont = newFontProps.getFont();
                    // Once the mask is zero no further narrowing is done, and the check below
                    // returns at once.
                    if (deltaFont.mask != 0)
                    {
                        deltaFont.clearDifferences(fontDesc);
                    }
                }
//              Nothing in common any more
                if (newFontProps.getFont().mask == 0)
                {
                    return newFontProps;
                }
            }
        }

        return newFontProps;
    }

    public ParagraphFormat getCommonParagraphFormat()
    {
        // Starts from the first paragraph's format and narrows it with each paragraph in turn; the
        // pass at index 0 compares the first paragraph with itself. The loop stops early once
        // alignment, line spacing, indents and reading order are all no longer common.
        ParagraphFormat newParagraph = getParagraphFormat(0);

        int pCount = getTextDefinition().getParagraphCount();
        for (int p = 0; p < pCount; p++)
        {
            newParagraph.retainCommon(getParagraphFormat(p));

//      If none of the format parts is common any more, just exit
            if (!newParagraph.hasAlignment() && 
                !newParagraph.hasLineSpacing() && 
                !newParagraph.hasIndents() && 
                !newParagraph.hasReadingOrder())
            {
                break;
            }
        }

        return newParagraph;
    }

    public ParagraphFormat getParagraphFormat(int index)
    {
        // Negative indices and indices the definition cannot resolve both yield null. Otherwise a
        // new snapshot object holding the paragraph's alignment, line spacing, indents and reading
        // order is returned.
        if (index < 0)
        {
            return null;
        }

        Paragraph paragraph = getTextDefinition().getParagraph(index);
        if (paragraph == null)
        {
            return null;
        }

        ParagraphFormat pFormat = new ParagraphFormat();

        pFormat.setAlignment(paragraph.getAlignment());
        pFormat.setLineSpacing(paragraph.getLineSpacingType(), paragraph.getLineSpacingValue());
        pFormat.setIndents(paragraph.getFirstLineIndent(), paragraph.getLeftIndent(), paragraph.getRightIndent());
        pFormat.setReadingOrder(paragraph.getReadingOrder());

        return pFormat;
    }

    /* package */ void applyParagraphFormat(ParagraphFormat format, boolean indentAllParagraphs)
    {
        int pCount = getTextDefinition().getParagraphCount();
        for (int p = 0; p < pCount; p++)
        {
            // Each paragraph's own current format is merged with the requested one and written
            // back, so paragraphs are updated one by one rather than all being set to a single
            // format.
            ParagraphFormat paraFormat = getParagraphFormat(p);
            paraFormat.merge(format);
            getTextDefinition().getParagraph(p).applyFormat(paraFormat);
        }
    }

    //Returns the text definition for the text object.
    public TextDefinition getTextDefinition()
    {
        return textDefinition;
    }

    //Sets the text definition for the text object.
    /* package */ void setTextDefinition(TextDefinition newTextDef)
    {
        // Re-attaching the definition already held is rejected, because the detach steps below
        // would clear it and then attach the emptied definition again.
        CrystalAssert.assertTrue(textDefinition != newTextDef);
        boolean hadFormulas = false;
        if (textDefinition != null)
        {
            // Read before clear(), so a definition that had field paragraphs still triggers
            // invalidation after it is emptied.
            hadFormulas = textDefinition.hasFieldParagraphs();
            textDefinition.removeTextObject(this);
            textDefinition.clear();
        }

        textDefinition = newTextDef;
        if (textDefinition != null)
        {
            // Links the new definition back to this object, mirroring the removeTextObject call
            // made on the old one.
            textDefinition.setTextObject(this);
        }

//  If the text definition had formula fields, or now has formula fields,
//  invalidate the fields in use so they'll be recalculated
        if (hadFormulas || (textDefinition != null && textDefinition.hasFieldParagraphs()))
        {
            // A change on either side alters the set of fields the report uses, so both the old
            // and the new definition are checked.
            getReportDefinition().invalidateFieldsInUse();
        }
    }

    //Returns true if the Can Grow property is set on this specific object.
    public boolean isCanGrow()
    {
        return canGrow;
    }

    //Returns true if the Can Shrink property is set on this specific object.
    public boolean isCanShrink()
    {
        return canShrink;
    }

    //Set the Can Grow property.
    /* package */ void setCanGrow(boolean val)
    {
        canGrow = val;
    }

    //Set the Can Shrink property.
    /* package */ void setCanShrink(boolean newVal)
    {
        canShrink = newVal;
    }

    //Set the Max Number of Lines property.
    /* package */ void setMaxLines(int newVal)
    {
        maxLines = newVal;
    }

    //Returns true if the text definition contains field paragraphs.
    /**
     * Called by a grid group before its objects are finished. The text lives in the text
     * definition's paragraphs and needs no rebuilding here.
     */
    void updateText()
    {
    }

    /**
     * Called after a grid text object's records are read. A text object in a section ends its
     * load with the closing record alone, so nothing more is done here either.
     */
    void finishLoading()
    {
    }

    public boolean hasContent()
    {
        // True only when a definition is attached and it reports field paragraphs. It drives
        // isNotLinked and decides whether loadTextObjectInSection returns a field heading instead
        // of this object.
        return textDefinition != null && textDefinition.hasFieldParagraphs();
    }

    public void collectDependencies(Set fieldNames)
    {
        // Adds field names from the definition into the caller's set; with no definition the set
        // is left unchanged.
        if (textDefinition != null)
        {
            textDefinition.collectFieldNames(fieldNames);
        }
    }

    //*************************************************************************//
    //   Reads the RPT record for a text report object.
    //*************************************************************************//
    /* package */ static ReportObject readObjectRecord(ITslvInputRecordArchive archive, ReportDefinition readContext, IReportObjectContainer container)
                         throws SaveLoadException, ArchiveException
    {
        // Chooses the reader by container type. OLAP grid section headings are handed to
        // SectionHeadingTextObject before any TextObject is built, other grid containers use the
        // grid layout, and everything else uses the section layout with the container's section.
        if (container instanceof OlapGridSectionHeadingObject)
        {
            return SectionHeadingTextObject.readObjectRecord(archive, readContext, (OlapGridSectionHeadingObject)container);
        }
        TextObject textObject = new TextObject(container);
        if (container instanceof GridObject)
        {
            return textObject.loadGridTextObject(archive, readContext, (GridObject)container);
        }
        else
        {
            return textObject.loadTextObjectInSection(archive, readContext, textObject.getContainerRef().getSection());
        }

    }

    /* package */ TextObject loadGridTextObject(ITslvInputRecordArchive archive, ReportDefinition readContext, GridObject container)
                          throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(isInGrid());
        // The if repeats the asserted condition, so outside a grid nothing is read and the object
        // is returned as constructed.
        if (isInGrid())
        {
            // The outer record opened here and the inner one opened next mirror writeRecord, which
            // wraps storeBase's record inside the grid record; both are closed right after the
            // header is read.
            archive.startRecord(167, 1792, 101); //grid text object
            archive.startRecord(165, 1792, 101);
            // The section comes from the grid object, not from the container reference used by the
            // section path.
            Section section = getGridObject().getSection();

            RecordInfo2 info = readHeader(archive, readContext, section);
            CrystalAssert.assertTrue(!info.isHeading, "Failed Assert: info.isHeading == false");

            archive.endRecord();
            archive.endRecord();

            // A negative width read from the header is clamped to zero and the height is kept: a
            // size of (-120, 240) becomes (0, 240).
            if (size.cx < 0)
            {
                size = new TwipSize(0, size.cy);
            }

            super.loadContainer(archive, readContext, section);
            // info.index is the paragraph count that storeBase wrote, and it tells loadDefinition
            // how many paragraphs to read.
            loadDefinition(archive, info.index);

            // Consumes the empty additional-properties record that writeRecord writes at the end
            // of every grid text object.
            archive.startRecord(168, 1792, 101);
            archive.endRecord();

            finishLoading();
        }
        return this;
    }

    /* package */ TextObject loadTextObjectInSection(ITslvInputRecordArchive archive, ReportDefinition readContext, Section section)
                          throws SaveLoadException, ArchiveException
    {
        // No record is opened before readHeader here, so the text object record must already be
        // open when this is called; this method only closes it.
        RecordInfo2 info = readHeader(archive, readContext, section);
        archive.endRecord();
        super.loadContainer(archive, readContext, section);

        loadDefinition(archive, info.index);

        TextObject heading = null;
        if (info.isHeading)
        {
            // A heading-flagged object without field paragraphs is rebuilt as a FieldHeadingObject
            // from this object. This happens before the end marker is consumed, so fromTextObject
            // receives the archive still positioned ahead of that marker.
            if (!hasContent())
            {
                heading = FieldHeadingObject.fromTextObject(archive, this);
            }
        }
        // Consumes the empty end marker record that writeRecord writes for text objects outside
        // grids.
        archive.startRecord(166, 1792, 101);
        archive.endRecord();

        if (info.isHeading) //A heading without content is returned as the field heading
            if (!hasContent())
            {
                return heading;
            }
        return this;
    }

    @Override
    /* package */ void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition writeContext)
                throws SaveLoadException, ArchiveException
    {
        // For a grid object, the base record from storeBase is nested inside the grid record, and
        // the readers open and close the two records with the same nesting.
        if (isInGrid())
        {
            archive.startRecord(167, 1792, 4); //Grid Text Object
        }
        storeBase(archive, writeContext);
        if (isInGrid())
        {
            archive.endRecord();
        }

        writeProperties(archive, writeContext);

        storeDefinition(archive);

        // storeSelf runs only for drawn objects, and isDrawn is the same flag storeBase writes in
        // the position that readHeader reads back as isHeading; in this class storeSelf only
        // asserts.
        if (isDrawn())
        {
            storeSelf(archive);
        }

        // The closing record differs by layout and must match the one that loadGridTextObject or
        // loadTextObjectInSection consumes.
        if (isInGrid())
        {
            archive.startRecord(168, 1792, 0); //Grid Text Object additional properties
        }
        else
        {
            archive.startRecord(166, 1792, 0); //Text Object end marker
        }
        archive.endRecord();
    }

    /* package */ void storeBase(ITslvOutputRecordArchive archive, ReportDefinition writeContext) throws SaveLoadException, ArchiveException
    {
        // Field order must stay in step with readHeader: the unused flag, Can Grow, Can Shrink,
        // max lines, paragraph count, line spacing as 16 bits, then the drawn flag. An attached
        // definition is needed for the paragraph count.
        archive.startRecord(165, 1792, 4); //Text Object
        super.writeRecord(archive, writeContext);

        archive.storeBoolean(false); //no longer used
        archive.storeBoolean(canGrow);
        archive.storeBoolean(canShrink);
        archive.storeInt32(maxLines);
        archive.storeInt32(textDefinition.getParagraphCount());
        archive.storeInt16(lineSpacing);
        archive.storeBoolean(isDrawn());
        archive.endRecord();
    }

    /**
     * Carries the stored paragraph count and the heading flag from readHeader to the two loaders.
     */
    private class RecordInfo2
    {
        public int index;
        public boolean isHeading;
    }

    /* package */ RecordInfo2 readHeader(ITslvInputRecordArchive archive, ReportDefinition readContext, Section section) throws SaveLoadException, ArchiveException
    {
        RecordInfo2 recordInfo = new RecordInfo2();
        // Reads the base object data first, then the text fields in storeBase order; index
        // receives the stored paragraph count.
        super.readRecord(archive, readContext);
        archive.loadBoolean(); //no longer used
        canGrow = archive.loadBoolean();
        canShrink = archive.loadBoolean();
        maxLines = archive.loadInt32();
        recordInfo.index = archive.loadInt32();

//  Line spacing and heading flag are optional in older records
        if (archive.getRemainingRecordLength() > 0)
        {
            // Each optional value is read only while bytes remain in the record, so a shorter
            // record leaves lineSpacing at its current value and isHeading false.
            lineSpacing = archive.loadInt16();
            if (archive.getRemainingRecordLength() > 0)
            {
//      Is this a heading object
                recordInfo.isHeading = archive.loadBoolean();
            }
        }

        return recordInfo;
    }

    /* package */ void storeDefinition(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(textDefinition != null);
        textDefinition.saveRecords(archive);
    }

    /* package */ void loadDefinition(ITslvInputRecordArchive archive, int index) throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(textDefinition == null);
        // setTextDefinition attaches the fresh definition to this object before loadRecords reads
        // index paragraphs into it.
        setTextDefinition(new TextDefinition());
        textDefinition.loadRecords(archive, this, index);
    }

    //Override to store a non-standard field heading
    protected void storeSelf(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // writeRecord calls this only for drawn objects; this version does nothing but raise an
        // assertion.
        CrystalAssert.assertTrue(false, "Should call the store in FieldHeadingObject.");
    }

    @Override
    public void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // After the base contents, the order is Can Grow, Can Shrink, max lines, the paragraphs,
        // then line spacing as 32 bits; loadContentsFrom must read in the same order, and a
        // definition must be attached.
        super.saveContentsIn(archive);

        archive.storeBoolean(canGrow);
        archive.storeBoolean(canShrink);
        archive.storeInt32(maxLines);

        textDefinition.saveParagraphs(archive);

        archive.storeInt32(lineSpacing);
    }

    @Override
    /* package */ void loadContentsFrom(IInputArchive archive, IReportObjectContainer pRptObjContainer) throws ArchiveException, SaveLoadException
    {
        super.loadContentsFrom(archive, pRptObjContainer);

        Section pSection = containerRef.getSection();

        canGrow = archive.loadBoolean();
        canShrink = archive.loadBoolean();
        maxLines = archive.loadInt32();

        // A fresh definition replaces any existing one through setTextDefinition, and the
        // paragraphs are then loaded against the container reference's section.
        setTextDefinition(new TextDefinition());
        getTextDefinition().loadParagraphs(archive, pSection);

        lineSpacing = archive.loadInt32();
    }

    //If the base object has no name, a localized default name is cached and
    //returned.
    @Override
    public String getName()
    {
        // Any non-empty stored name wins; a null or empty name leads to the localized default,
        // which is stored through setCachedName and then returned.
        String name = super.getName();
        if ((name != null) && (name.length() > 0))
        {
            return name;
        }
        else
        {
            String textobject = localize("TEXTOBJECTCAPITAL");
            setCachedName(textobject);
            return textobject;
        }
    }

    //A text object in a grid is never opaque.
    @Override
    public boolean isOpaque()
    {
        if (isInGrid())
        {
            return false;
        }
        else
        {
            return super.isOpaque();
        }

    }

    //Returns true if this object is auto sized, so that the user cannot
    //directly modify the size.
    public boolean isAutoSized()
    {
        // Only a grid object whose grid is hidden counts as auto sized; objects outside grids
        // always return false.
        if (isInGrid())
        {
            GridObject grid = getGridObject();
            CrystalAssert.assertTrue(grid != null);
            if (grid.isHidden())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSize(TwipSize pSize)
    {
        if (isInGrid())
        {
            // Inside a grid, the grid is asked to place the object at its current position with
            // the new size before the size field is updated; outside a grid only the field
            // changes.
            TwipRect rect = new TwipRect(getPosition(), pSize);
            GridObject grid = getGridObject();
            CrystalAssert.assertTrue(grid != null);
            grid.placeObject(this, rect);
        }
        size = pSize;
    }

    public void onDependeeChanged(Object pDependee, ChangeType eChange, Object pChangeData)
    {
        // Only paragraph element changes are handled; any other change type is ignored.
        if (eChange != ChangeType.PARAGRAPH_ELEMENT_CHANGED)
        {
            return;
        }
        // The change data is cast without a check, so senders of this change type must pass
        // ParagraphElementChangedData.
        ParagraphElementChangedData pcdata = (ParagraphElementChangedData)pChangeData;
        ParagraphElement pUnregisterFromMe = pcdata.getParagraphElement();

        Section pSection = getSection();
        // Without a section there is no document to notify, so the call asserts and returns.
        if (pSection == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        ReportDocument pDoc = pSection.getReportDefinition().getReportDocument();
        switch (pcdata.getChangeType().getCode())
        {
            // For change codes 2 and 15, a changed field element is removed from this object's
            // paragraphs, and for either code all document listeners receive OBJECT_CHANGED for
            // this object; other codes do nothing.
            case 2:
            case 15:
            {
                if (pUnregisterFromMe instanceof FieldElement)
                {
                    removeFieldElement((FieldElement)pUnregisterFromMe);
                }

//      Notify the document to update all objects
                ChangeObjectData esocData = new ChangeObjectData(this);
                pDoc.notifyAllListeners(ChangeType.OBJECT_CHANGED, esocData);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void addDependentFields(Set dependentFieldNames, DependencyFieldSetOptions dependencyOptions)
    {
        // Base dependencies are added first, then the fields referenced by the text definition
        // under the same options.
        super.addDependentFields(dependentFieldNames, dependencyOptions);

        textDefinition.collectDependencies(dependentFieldNames, dependencyOptions);
    }

    /* package */ static TextObject createTextObject(GridObject parent, String name)
    {
        // The second argument becomes the object's text, not its name, and default formatting is
        // used because no options are passed.
        return createGridTextObject(parent, name, null);
    }

	/*package*/ static TextObject createGridTextObject(GridObject parent, String text, ObjectInGridFormatOptions formatOptions)
	{
		TextObject tObj;
		LogicalFont lFont;
		Color c = null;
		// Format options supply the font and colour. Without them, the font is a fixed logical
		// font of the report and the colour stays null, which createTextObjectWithFont turns into
		// black.
		if (formatOptions != null)
		{
			lFont = formatOptions.getFontColourProperties().getFont();
			c = formatOptions.getFontColourProperties().getColour();
		}
		else
		{
			lFont = parent.getReportDefinition().getLogicalFont(6);
		}

		tObj = createTextObjectWithFont(parent, text, lFont, c);
		if (formatOptions != null)
		{
			AlignmentType align = formatOptions.getAlignmentType();
			// A default alignment is stored as left; the options' font and colour properties are
			// then set on every element, replacing those that initText built.
			tObj.getTextDefinition().getParagraph(0).setAlignment(
				align == AlignmentType.defaultAlign ? AlignmentType.left : align);
			tObj.setFontColourProperties(formatOptions.getFontColourProperties());
		}
		return tObj;
	}

    public static TextObject createUnsupportedObject(ReportObject newObj, String errorText)
    {
        // Builds the text as the localized label, a colon and a space, then errorText; with
        // errorText "chart" the text is the label followed by ": chart". The object goes in
        // newObj's section, in red, with the report's fallback font.
        String unsupportedLocalizedStr = ReportDefinitionResources.loadString(newObj.getReportDefinition().getLocale(), "UnsupportedObject");
        String s = unsupportedLocalizedStr + ": " + errorText;

        TextObject textObj = createTextObjectWithFont(newObj.getSection(), s, null, Color.RED);
        // Left, top and name come from newObj; all four borders are drawn dotted, and the size is
        // copied last through setSize.
        copyObjectProperties(newObj, textObj);
        AdornmentProperties properties = textObj.getAdornmentProperties();
        properties.setLeftLineStyle(LineStyle.dotLine);
        properties.setRightLineStyle(LineStyle.dotLine);
        properties.setTopLineStyle(LineStyle.dotLine);
        properties.setBottomLineStyle(LineStyle.dotLine);

        textObj.setSize(newObj.size);
        return textObj;
    }

    static void copyObjectProperties(ReportObject from, TextObject to)
    {
        // Copies the position and name only; the size is left to the caller.
        to.setLeft(from.getLeft());
        to.setTop(from.getTop());
        to.setName(from.getName());
    }

    public int getMaxLines()
    {
        return maxLines;
    }

    protected static TextObject createEmptyTextObject(IReportObjectContainer container)
    {
        // A null container fails the assertion and then throws NullPointerException, so no object
        // is created.
        CrystalAssert.assertTrue(container != null);
        if (container == null)
        {
            throw new NullPointerException();
        }

        return createTextObjectWithFont(container, "", container.getReportDefinition().getLogicalFont(1), Color.BLACK);
    }

    protected static TextObject createTextObjectWithFont(IReportObjectContainer parent, String text, LogicalFont font, Color fontColor)
    {
        // A null font falls back to the report's logical font at index 1 and a null colour to
        // black before initText builds the content.
        TextObject tObj = new TextObject(parent);

        if (font == null)
        {
            font = parent.getReportDefinition().getLogicalFont(1);
        }

        if (fontColor == null)
        {
            fontColor = Color.BLACK;
        }

        tObj.initText(text, font, fontColor);
        return tObj;
    }

    /* package */ void initText(String sText, LogicalFont lFont, Color c)
    {
        CrystalAssert.assertTrue(lFont != null);
        // Replaces any definition with one paragraph holding a single plain text element, with
        // spacing 0, in the given font and colour; the assertion requires a font.
        setTextDefinition(new TextDefinition());

//  Create and append Paragraph
        Paragraph pPara = new Paragraph(getReportDefinition());
        textDefinition.addParagraph(pPara);
        FontManager pFontMgr = getReportDefinition().getFontManager();

//  Create and append PlainText element
        TextElement pPlainTextElem = new TextElement(sText, new FontColourProperties(pFontMgr, lFont, c), 0);
        pPara.appendElement(pPlainTextElem);
    }

    //The default layout size
    @Override
    TwipSize getDefaultSize()
    {
        // Measures the definition's whole plain text in a single logical font of the report,
        // regardless of the fonts set on individual elements.
        return getSection().getReportDefinition().getLogicalFont(1).measureString(getTextDefinition().getPlainText());
    }

    //Deletes the given field element from this text object.
    /* package */ boolean removeFieldElement(FieldElement pFieldEl)
    {
        // Compares elements by identity, deletes the first match through its paragraph using its
        // element index, and returns false when the element is not in this object.
        for (int i = 0; i < textDefinition.getParagraphCount(); i++)
        {
            Paragraph para = textDefinition.getParagraph(i);
            for (int j = 0; j < para.getElementCount(); j++)
            {
                if (para.getElement(j) == pFieldEl)
                {
                    para.deleteFieldElement(pFieldEl, j);
                    return true;
                }
            }
        }
        return false;
    }

    //Parse the supplied text and insert into the text object
    /* package */ void setParsedText(String text, int nStart, boolean parseFormat)
    {
        // Null or empty text leaves the object unchanged.
        if (text == null || text.equals(""))
        {
            return;
        }

        // tmpDef collects the new content (the unchanged prefix, then the inserted text, then the
        // unchanged suffix), while tmpDef2 receives only what the HTML or RTF parser produces.
        TextDefinition tmpDef = new TextDefinition();
        TextDefinition tmpDef2 = new TextDefinition();
        TextDefinition myDef = getTextDefinition();
        Paragraph pPara = new Paragraph(getReportDefinition());
        // Before the prefix is copied in, the new first paragraph gets applyFormat(null) and an
        // empty text element in the object's current first-element font and colour.
        pPara.applyFormat(null);
        tmpDef.addParagraph(pPara);
        tmpDef.appendText("", getFontColourProperties(), 0, true);
        // Copies the characters before nStart from the current definition; an nStart of 0 copies
        // nothing.
        tmpDef.copyRange(myDef, 0, nStart);

//  We will edit from the last paragraph
        pPara = tmpDef.getParagraph(tmpDef.getParagraphCount() - 1);

        // Snapshot of the last paragraph's format, handed to the parser as its starting paragraph
        // format.
        ParagraphFormat pFormat = new ParagraphFormat(pPara.getAlignment(), pPara.getLineSpacingType(), pPara.getLineSpacingValue(), pPara.getFirstLineIndent(), pPara.getLeftIndent(), pPara.getRightIndent(), pPara.getReadingOrder());

        StringFieldProperties.TextInterpretationType interpType = HtmlTextParser.detectTextInterpretation(text);
        if (parseFormat)   
        {
//      Only parse if text is structured
            try
            {
                if (interpType == StringFieldProperties.TextInterpretationType.html)
                {
                    HtmlTextParser pParser = new HtmlTextParser(tmpDef2, getFontColourProperties(), pFormat, getReportDefinition());
                    pParser.parseHtml(text);
                }
                else if (interpType == StringFieldProperties.TextInterpretationType.rtf)
                {
                    HtmlTextParser pParser = new HtmlTextParser(tmpDef2, getFontColourProperties(), pFormat, getReportDefinition());
                    pParser.parseRtf(text);
                }
                else
                {
                    // Text detected as neither HTML nor RTF goes straight into tmpDef, which
                    // leaves tmpDef2 empty.
                    tmpDef.appendText(text, getFontColourProperties(), 0, true);
                }
            }
            catch (Exception e)
            {
//      If exception happens, just append text
                tmpDef2 = new TextDefinition();
                // Resetting tmpDef2 drops whatever the failed parse had already produced, and the
                // raw text is appended instead.
                tmpDef.appendText(text, getFontColourProperties(), 0, true);
            }
        }
        else
        {
            tmpDef.appendText(text, getFontColourProperties(), 0, true);
        }

        // Parsed content is appended after the prefix, then the rest of the current text from
        // nStart on. For plain text "big " inserted at nStart 6 into "Hello world", tmpDef holds
        // "Hello ", then "big ", then "world".
        tmpDef.copyRange(tmpDef2, 0, tmpDef2.getTotalLength());
        tmpDef.copyRange(myDef, nStart, myDef.getTotalLength());
        // Swapping in the new definition clears the old one and triggers field invalidation if
        // either side has field paragraphs.
        setTextDefinition(tmpDef);
        return;
    }

    //Load the content of the text file into the text object.
    public void loadTextFromFile(String sFileName, int nStart) throws IOException
    {
        File file = new File(sFileName);
        FileReader reader = new FileReader(file);
        // The buffer is sized from the file's length in bytes, but FileReader decodes characters
        // with the platform default charset, so fewer characters than bytes may arrive; only the
        // count actually read is used.
        int len = (int)file.length();
        char[] buffer = new char[len];
        int count = 0;
        int read;
        try
        {
            // The loop stops when the buffer is full or when read returns -1 at end of file; a
            // zero-length file skips the loop and passes empty text, which setParsedText ignores.
            while (count < len && (read = reader.read(buffer, count, len - count)) > 0)
            {
                count += read;
            }
        }
        finally
        {
            reader.close();
        }
        // The content is always parsed, so HTML or RTF files are interpreted rather than inserted
        // literally.
        setParsedText(new String(buffer, 0, count), nStart, true);
    }

    //Apply the charFormat Font and Colour to all the characters in the
    //range (start, end).
    public void applyFormatToRange(FontColourProperties charFormat, int orientation, int nStart, int nEnd)
    {
        TextDefinition pDef = getTextDefinition();
        // A missing definition or a start position beyond the end position is rejected with
        // IllegalArgumentException.
        if (pDef == null)
        {
            throw new IllegalArgumentException("text definition is null");
        }

        if (nStart > nEnd)
        {
            throw new IllegalArgumentException("start pos > end pos");
        }
        // Each character position is resolved into a paragraph, an offset in that paragraph, an
        // element and an offset inside that element.
        Paragraph startPara = pDef.getParagraphAt(nStart);
        int startOffsetInPara = pDef.getOffsetInParagraph(nStart);

        Paragraph endPara = pDef.getParagraphAt(nEnd);
        int endOffsetInPara = pDef.getOffsetInParagraph(nEnd);

        ParagraphElement startElem = startPara.getElementAtOffset(startOffsetInPara);
        int startOffsetInElem = startPara.getOffsetInElement(startOffsetInPara);

        ParagraphElement endElem = endPara.getElementAtOffset(endOffsetInPara);
        int endOffsetInElem = endPara.getOffsetInElement(endOffsetInPara);

        if (startElem == endElem)
        {
            // When both ends fall in one element, only that element's slice is reformatted.
            startPara.applyFontToRange(startElem, charFormat, orientation, startOffsetInElem, endOffsetInElem);
        }
        else
        {
//      Apply font to the part of the start element that is part of the selection
            startPara.applyFontToRange(startElem, charFormat, orientation, startOffsetInElem, -1);

            // The walk starts after the start element and moves into the next paragraph when the
            // current one runs out; getNextElement(null) yields a paragraph's first element.
            ParagraphElement currElem = startPara.getNextElement(startElem);
            Paragraph currPara = startPara;
            if (currElem == null)
            {
                currPara = pDef.getNextParagraph(currPara);
                currElem = currPara.getNextElement(null);
            }

//      Apply format to the elements in between
            while ((currElem != null) && (currElem != endElem))
            {
                // Elements lying wholly inside the range take the format and have the orientation
                // stored as their spacing.
                currElem.setFontColourProperties(charFormat);
                currElem.setSpacing(orientation);
                currElem = currPara.getNextElement(currElem);
                if (currElem == null)
                {
                    currPara = pDef.getNextParagraph(currPara);
                    if (currPara != null)
                    {
                        currElem = currPara.getNextElement(null);
                    }
                }
            }
            // The end element receives the format from its start up to endOffsetInElem; reaching
            // the end of the text without meeting it only raises an assertion.
            if ((currElem != null) && (currElem == endElem))
            {
                endPara.applyFontToRange(endElem, charFormat, orientation, -1, endOffsetInElem);
            }
            else
            {
                CrystalAssert.assertTrue(false);
            }
        }
    }

    //Insert the specified field into the paragraph with the given index
    //at the specified offset within that paragraph.
    //Throws an exception if the font or colour is null or the paragraph
    //index is invalid.
    /* package */ void insertFieldElement(int paragraphIndex, int offset, FieldDefinition field, LogicalFont lFont, Color c, int orientation) throws CrystalException
    {
        // A null font or colour raises ReportModificationException, and a paragraph index the
        // definition cannot resolve raises InvalidArgumentException; in both cases nothing
        // changes.
        if (lFont == null || c == null)
        {
            throw new ReportModificationException();
        }
        FieldElement pNewElem = new FieldElement(getReportDefinition(), field, getReportDefinition().getFontManager(), lFont, c, orientation);
        if (pNewElem == null)
        {
            throw new InvalidArgumentException();
        }

        TextDefinition pDef = getTextDefinition();
        Paragraph pPara = pDef.getParagraph(paragraphIndex);
        if (pPara == null)
        {
            throw new InvalidArgumentException();
        }

        // offset is relative to the paragraph, not the whole text; fields in use are invalidated
        // after every successful insert.
        pPara.insertTextAt(pNewElem, offset);
        getReportDefinition().invalidateFieldsInUse();
    }

    //Add the supplied field to the text object.
    /* package */ void addFieldElement(FieldDefinition field, LogicalFont lFont, Color c, int index, int orientation) throws CrystalException
    {
        // Both an attached definition and a field are required; the element is built from the
        // given font, colour and orientation and inserted at index in the definition.
        if (this.getTextDefinition() == null || field == null)
        {
            throw new ReportModificationException();
        }

        FieldElement pFieldElement = new FieldElement(getReportDefinition(), field, getReportDefinition().getFontManager(), lFont, c, orientation);
        getTextDefinition().insertElementAt(pFieldElement, index);
        getReportDefinition().invalidateFieldsInUse();
    }

    /* package */ void replaceWithField(FieldDefinition newFieldDef, int nPos) throws CrystalException
    {
        if (newFieldDef == null)
        {
            throw new ReportModificationException();
        }

//  Back up one character when looking for font information,
//  unless the insertion point is at the beginning of the document
        Paragraph pPara;
        ParagraphElement pPerElem;

        int offset;

        // Font information comes from the character before nPos: for nPos 5, position 4 is looked
        // up, and an nPos of 0 uses position 0.
        int nTargPos = nPos > 0 ? nPos - 1 : 0;

        pPara = getTextDefinition().getParagraphAt(nTargPos);
        offset = getTextDefinition().getOffsetInParagraph(nTargPos);
        if (pPara != null)
        {
            pPerElem = pPara.getElementAtOffset(offset);
            pPara.getOffsetInElement(offset);
            if (pPerElem != null)
            {
                FontColourProperties elementFont = pPerElem.getFontColourProperties();
                // The new field gets a copy of that element's font and colour plus default field
                // properties, and it is inserted at nPos itself.
                FontColourProperties formatFont = new FontColourProperties(elementFont);
                FieldProperties fieldProps = new FieldProperties();

                FieldElement newFieldElem = new FieldElement(newFieldDef, formatFont, fieldProps);
                getTextDefinition().insertElementAt(newFieldElem, nPos);
            }
        }

        // Fields are invalidated even when no paragraph or element was found and nothing was
        // inserted.
        getReportDefinition().invalidateFieldsInUse();
    }

    /* package */ void deleteRange(int nStart, int nEnd)
    {
        TextDefinition pDef = getTextDefinition();
        // Reversed bounds are swapped, so deleting (9, 3) acts like deleting (3, 9).
        if (nStart > nEnd)
        {
            int nTemp = nEnd;
            nEnd = nStart;
            nStart = nTemp;
        }
        int startOffsetInElem = 0;
        int endOffsetInElem = 0;

        Paragraph startPara = pDef.getParagraphAt(nStart);
        int startOffsetInPara = pDef.getOffsetInParagraph(nStart);

        Paragraph endPara = pDef.getParagraphAt(nEnd);
        int endOffsetInPara = pDef.getOffsetInParagraph(nEnd);

        ParagraphElement startElem = startPara.getElementAtOffset(startOffsetInPara);
        startOffsetInElem = startPara.getOffsetInElement(startOffsetInPara);

        ParagraphElement endElem = endPara.getElementAtOffset(endOffsetInPara);
        endOffsetInElem = endPara.getOffsetInElement(endOffsetInPara);

        if (startElem == endElem)
        {
            // With both ends in one element, only that element's characters are removed, and
            // fields are invalidated only if it is a field element.
            startPara.deleteCharacters(startElem, startOffsetInElem, endOffsetInElem);
            if (startElem instanceof FieldElement)
            {
                getReportDefinition().invalidateFieldsInUse();
            }
            return;
        }

        boolean fieldElemDeleted = false;
        ParagraphElement currElem = null;

//  Delete all elements between start and end element
        while (currElem != endElem)
        {
            // The element after the start element is fetched again on each pass, because the
            // previous one has just been deleted.
            currElem = startPara.getNextElement(startElem);
            while (currElem == null)
            {
//  Merge with next and try again
                pDef.mergeNextParagraph(startPara);
                currElem = startPara.getNextElement(startElem);
            }
            if (currElem == endElem)
            {
                break;
            }
            if (currElem instanceof FieldElement)
            {
                fieldElemDeleted = true;
            }
            // Intermediate elements are removed whole; any field among them sets the flag that
            // triggers invalidation at the end.
            startPara.deleteElement(currElem);
        }

//  The end element has been merged into the start paragraph
        startPara.deleteCharacters(startElem, startOffsetInElem, -1);
        // If the end offset lies before the end element's last character, only that element's head
        // up to endOffsetInElem is removed; otherwise the whole element goes. For a 5-character
        // end element, offset 2 trims the head and offset 4 deletes the element.
        if (endOffsetInElem < endElem.getLength() - 1)
        {
            startPara.deleteCharacters(endElem, -1, endOffsetInElem);
        }
        else
        {
            startPara.deleteElement(endElem);
        }
        if (fieldElemDeleted)
        {
            getReportDefinition().invalidateFieldsInUse();
        }
    }

/* package */ void resetParagraph(int nPara)
    {
        TextDefinition pTextDef = getTextDefinition();
        // An index at or past the paragraph count asserts and returns; otherwise the paragraph
        // stays in place but loses all its elements.
        if (nPara >= pTextDef.getParagraphCount())
        {
            CrystalAssert.assertTrue(false, "Incorrect paragraph index");
            return;
        }
        pTextDef.getParagraph(nPara).deleteAllElements();
    }
}
