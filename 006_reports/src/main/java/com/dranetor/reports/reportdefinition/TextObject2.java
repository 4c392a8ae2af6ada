/*
 * Implements a report text object whose content is a paragraph list of elements, such as text
 * fragments and embedded field objects. Bulk editors like setColor, setAlignment and
 * applyTextOptions walk every paragraph and element, while range editors map a character position
 * to a paragraph, an element and an offset before they split or delete. The object is saved in two
 * forms, each read back in the order it is written: a record archive (writeObject, storeHeader and
 * storeSections, against createFromReader, loadHeading and loadBody) and a property stream
 * (writeProperties against loadFields). Several methods behave differently when the object sits in
 * a section container.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.FontDesc;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.PropertyWriteException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.notifications.ColourTextCommandHelper;
import com.dranetor.reports.reportdefinition.notifications.ReferenceValueHolder;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

public class TextObject2 extends ConnectionTarget implements ReportSerializable {

    /**
     * The paragraph list is changed only through setSections, so attach and detach stay paired.
     * Most methods use it without a null check and so need it set; isPopulated and
     * collectReferences accept null.
     */
    private ParagraphList sections;
    /**
     * Written as an unsigned byte in the record header but as a 32-bit int in the property stream.
     */
    private int alignFlags;
    /**
     * Also reported by getRowCount.
     */
    private int maxLines;
    private boolean canGrow;
    private boolean wordWrap;

    protected TextObject2(ReportObjectHolder container) {
        super(container);
    }

    public boolean isTextObject() {
        return true;
    }

    public boolean isFlexible() {
        return this.isPopulated();
    }

    protected String getKindName() {
        return this.isInSectionContainer()? "": "Text";
    }

    /**
     * The paragraph list is detached first, so it no longer points back at this object when the
     * base state is reset.
     */
    public void reset() {
        setSections(null);
        super.reset();
    }

    /**
     * Not meant to be reached: the assertion fires, and if it does not throw, the caller gets 0.
     */
    int getUnsupportedInt() {
        CrystalAssert.check(false);
        return 0;
    }

    protected int getKind() {
        return 2;
    }

    public FormatSettings getUnsupportedFormat() {
        CrystalAssert.check(false);
        return null;
    }

    /**
     * The first element of the first paragraph stands for the whole text; the result is null when
     * that paragraph or element is missing.
     */
    public FontColourProperties getFontColourProperties() {
        ParagraphList ls = this.sections;
        Paragraph para = ls.getParagraph(0);
        if (para != null) {
            ParagraphElement el = para.getElement(0);
            if (el != null) {
                return el.getFontColourProperties();
            }

        }

        return null;
    }

    /**
     * Every element is visited even after a change is found, and the result is true if any element
     * reported a change. An element that still holds the default properties first gets its own
     * copy, so the formats land on that copy and not on the default instance.
     */
    boolean applyFormats(Collection formats) {
        boolean hasChanged = false;
        ParagraphList ps = this.getSections();
        int i = 0;

        for (int k = ps.getParagraphCount(); i < k; ++i) {
            Paragraph par = ps.getParagraph(i);
            int j = 0;

            for (int m = par.getElementCount(); j < m; ++j) {
                ParagraphElement el = par.getElement(j);
                FontColourProperties pr = el.getFontColourProperties();
                if (pr.isDefault()) {
                    pr = (FontColourProperties)pr.copy();
                    el.setFontColour(pr);
                }

                if (pr.applyFormats(formats, this.getReport(), this)) {
                    hasChanged = true;
                }
            }
        }

        return hasChanged;
    }

    void setColor(Color c) {
        ParagraphList ps = this.getSections();
        int i = 0;

        for (int k = ps.getParagraphCount(); i < k; ++i) {
            Paragraph par = ps.getParagraph(i);
            int j = 0;

            for (int m = par.getElementCount(); j < m; ++j) {
                ParagraphElement el = par.getElement(j);
                el.setColour(c);
            }
        }

    }

    /**
     * Collapses the text to one paragraph with one element before the new text is appended.
     * Removal runs from the end down to index 1 so earlier indices stay valid; with three
     * paragraphs, index 2 goes and then index 1. The remaining element is swapped for an empty
     * fragment that carries its font, colour and flags, so appendText inherits that formatting.
     * Needs at least one paragraph with one element.
     */
    void setText(String text) {
        ParagraphList ps = this.getSections();

        int j;
        for (j = ps.getParagraphCount() - 1; j > 0; --j) {
            ps.removeParagraph(j);
        }

        Paragraph paragraph = ps.getParagraph(0);

        for (j = paragraph.getElementCount() - 1; j > 0; --j) {
            paragraph.removeElement(paragraph.getElement(j));
        }

        ParagraphElement e = paragraph.getElement(0);
        TextFragment frag = new TextFragment("", e.getFontColourProperties(), e.getFlags());
        paragraph.removeElement(e);
        paragraph.appendElement(frag);
        ps.appendText(text, true);
    }

    /**
     * The same properties object is handed to every element of every paragraph.
     */
    void setFontColourProperties(FontColourProperties props) {
        ParagraphList ps = this.getSections();
        int i = 0;

        for (int k = ps.getParagraphCount(); i < k; ++i) {
            Paragraph p = ps.getParagraph(i);
            int j = 0;

            for (int m = p.getElementCount(); j < m; ++j) {
                ParagraphElement e = p.getElement(j);
                e.setFontColour(props);
            }
        }

    }

    void setAlignment(Alignment alignment) {
        ParagraphList ps = this.getSections();
        int i = 0;

        for (int k = ps.getParagraphCount(); i < k; ++i) {
            Paragraph p = ps.getParagraph(i);
            p.setAlignment(alignment);
        }

    }

    /**
     * Each element's font is rebuilt: its current font becomes a FontDesc, the state's format is
     * applied over it, and the document's FontManager resolves the result to a logical font. The
     * colour is set on both the properties and the element. With no paragraph list or no report,
     * nothing is changed.
     */
    void applyTextOptions(FontColourState colors) {
        ParagraphList ps = this.getSections();
        if (ps == null) {
            return;
        }

        int int2 = 0;

        for (int int1 = ps.getParagraphCount(); int2 < int1; ++int2) {
            Paragraph para = ps.getParagraph(int2);
            ReportDocument2 doc = this.getReport();
            if (doc == null) {
                return;
            }

            FontManager options = doc.getReportLog();
            int int3 = 0;

            for (int int4 = para.getElementCount(); int3 < int4; ++int3) {
                ParagraphElement el = para.getElement(int3);
                FontColourProperties pr = el.getFontColourProperties();
                FontDesc fmt = pr.getFont().toFontDesc();
                fmt.apply(colors.getFormat());
                pr.setFont(options.getLogicalFont(fmt));
                pr.setColour(colors.getColor());
                el.setColour(pr.getColour());
            }
        }

    }

    /**
     * Gathers what all elements share. The first element seeds format, colour and alignment, and
     * each later one narrows the format by intersection. Colour and alignment come from the first
     * element only. Returns null on a missing paragraph or element. With no paragraphs the result
     * holds a new FontDesc and a null colour.
     */
    FontColourState collectOptions() {
        ParagraphList ps = this.getSections();
        FontColourState result = new FontColourState();
        int int2 = 0;

        for (int int1 = ps.getParagraphCount(); int2 < int1; ++int2) {
            Paragraph para = ps.getParagraph(int2);
            if (para == null) {
                return null;
            }

            int int3 = 0;

            for (int int4 = para.getElementCount(); int3 < int4; ++int3) {
                ParagraphElement el = para.getElement(int3);
                if (el == null) {
                    return null;
                }

                FontColourProperties pr = el.getFontColourProperties();
                FontDesc fmt = pr.getFont().toFontDesc();
                if (int2 == 0 && int3 == 0) {
                    result.setFormat(fmt);
                    result.setColor(pr.getColour());
                    result.setAlignment(el.getFlags());
                } else if (result.getFormat().mask != 0) {
                    result.getFormat().clearMatching(fmt);
                }

                // Nothing left in common, no need to look further
                if (result.getFormat().mask == 0) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Starts from paragraph 0's layout and intersects it with each paragraph's layout, beginning
     * again at paragraph 0. It stops early once none of alignment, line spacing, indents and
     * reading order is still common. With no paragraphs the loop is skipped and the result is
     * whatever getRowLayout(0) returned.
     */
    ParagraphFormatSource getCommonLayout() {
        ParagraphFormatSource src = this.getRowLayout(0);
        int lc = this.getSections().getParagraphCount();

        for (int i = 0; i < lc; ++i) {
            src.intersect(this.getRowLayout(i));
            if (!src.hasCommonAlignment() && !src.hasCommonLineSpacing() && !src.hasCommonIndents() && !src.hasCommonReadingOrder()) {
                return src;
            }
        }

        return src;
    }

    /**
     * Builds a new snapshot of one paragraph: alignment, line spacing type and value, first-line,
     * left and right indents, and the line rule as reading order. Returns null for a negative
     * index or when getParagraph gives null.
     */
    ParagraphFormatSource getRowLayout(int int1) {
        if (int1 < 0) {
            return null;
        }

        Paragraph para = this.getSections().getParagraph(int1);
        if (para == null) {
            return null;
        }

        ParagraphFormatSource result = new ParagraphFormatSource();
        result.setAlignment(para.getAlignment());
        result.setLineSpacing(para.getLineSpacingType(), para.getLineSpacing());
        result.setIndents(para.getFirstLineIndent(), para.getLeftIndent(), para.getRightIndent());
        result.setReadingOrder(para.getLineRule());
        return result;
    }

    void applyLayout(ParagraphFormatSource base, boolean preserve) {
        int int1 = 0;

        for (int int2 = this.getSections().getParagraphCount(); int1 < int2; ++int1) {
            ParagraphFormatSource ps = this.getRowLayout(int1);
            ps.mergeFrom(base);
        }

    }

    public ParagraphList getSections() {
        return this.sections;
    }

    /**
     * The assertion rejects setting the list already held. The old list is detached before the new
     * one is attached, and null is accepted so that reset can simply detach.
     */
    public void setSections(ParagraphList list) {
        CrystalAssert.check(this.sections != list);
        if (this.sections != null) {
            this.sections.detach(this);
        }

        this.sections = list;
        if (this.sections != null) {
            this.sections.attach(this);
        }

    }

    public boolean isWordWrap() {
        return this.wordWrap;
    }

    public boolean isCanGrow() {
        return this.canGrow;
    }

    void setWordWrap(boolean newVal) {
        this.wordWrap = newVal;
    }

    void setCanGrow(boolean newVal) {
        this.canGrow = newVal;
    }

    void setMaxLines(int newVal) {
        this.maxLines = newVal;
    }

    /**
     * Returns false when there is no list or the list has no content; isFlexible answers the same
     * way.
     */
    public boolean isPopulated() {
        return this.sections != null && this.sections.hasContent();
    }

    public void collectReferences(Set doc) {
        if (this.sections != null) {
            this.sections.collectReferences(doc);
        }

    }

    /**
     * Chooses the reader by container type: a GroupSection hands the whole read to ElementBinding,
     * a grid container goes through loadHeading, and any other container goes through loadBody
     * with its owner section. The returned object need not be the one created here, because
     * ElementBinding or loadBody may return another.
     */
    static ConnectionTarget createFromReader(ITslvInputRecordArchive inp, ReportDocument2 doc, ReportObjectHolder cont) throws ReportException, ArchiveException {
        if (cont instanceof GroupSection) {
            return ElementBinding.read(inp, doc, (GroupSection)cont);
        } else {
            TextObject2 newObj = new TextObject2(cont);
            if (cont instanceof ReportGridBase) {
                return newObj.loadHeading(inp, doc, (ReportGridBase)cont);
            } else {
                Formatting format = newObj.getContainerRef().getOwnerSection();
                return newObj.loadBody(inp, doc, format);
            }
        }
    }

    /**
     * Mirrors the in-section branch of writeObject: the outer record and the header record are
     * loaded in that order and the rest of both is skipped, then the format data, the paragraphs
     * (counted by the header) and the closing record follow. A negative stored width becomes 0 and
     * the height is kept. Outside a section container nothing is read and this object is returned.
     */
    TextObject2 loadHeading(ITslvInputRecordArchive inp, ReportDocument2 doc, ReportGridBase container) throws ReportException, ArchiveException {
        CrystalAssert.check(this.isInSectionContainer());
        if (this.isInSectionContainer()) {
            inp.loadRecord(167, 1792, 101);
            inp.loadRecord(165, 1792, 101);
            Formatting section = this.getObjectContainer().getSection();
            TextObject2.HeadingInfo heading = this.readHeader(inp, doc, section);
            CrystalAssert.check(!heading.isHeading, "Failed Assert: info.isHeading == false");
            inp.skipRestOfRecord();
            inp.skipRestOfRecord();
            if (this.position.width < 0) {
                this.position = new TwipSize(0, this.position.height);
            }

            super.readFormatData(inp, doc, section);
            this.setSectionsFrom(inp, heading.index);
            inp.loadRecord(168, 1792, 101);
            inp.skipRestOfRecord();
            this.completeLoad();
        }

        return this;
    }

    /**
     * The last boolean in the header, written from isPictureLike, says whether a field heading
     * block follows the paragraphs. If it does, TextElement.readFrom reads that block and its
     * result is returned in place of this object. The closing record comes last either way.
     */
    TextObject2 loadBody(ITslvInputRecordArchive inp, ReportDocument2 doc, Formatting section) throws ReportException, ArchiveException {
        TextObject2.HeadingInfo heading = this.readHeader(inp, doc, section);
        inp.skipRestOfRecord();
        super.readFormatData(inp, doc, section);
        this.setSectionsFrom(inp, heading.index);
        TextObject2 tii = null;
        if (heading.isHeading) {
            tii = TextElement.readFrom(inp, this);
        }

        inp.loadRecord(166, 1792, 101);
        inp.skipRestOfRecord();
        return heading.isHeading? tii: this;
    }

    /**
     * The in-section form wraps the header in an extra outer record and closes with a different
     * record id than the plain form; loadHeading and loadBody read these two forms back.
     */
    void writeObject(ITslvOutputRecordArchive outp, ReportDocument2 doc) throws ReportException, ArchiveException {
        if (this.isInSectionContainer()) {
            outp.startRecord(167, 1792, 4);
        }

        this.storeHeader(outp, doc);
        if (this.isInSectionContainer()) {
            outp.endRecord();
        }

        this.writeFormatData(outp, doc);
        this.storeSections(outp);
        // The flag stored last in the header is this same isPictureLike value, so the reader knows
        // to expect this block.
        if (this.isPictureLike()) {
            this.storeFieldHeading(outp);
        }

        if (this.isInSectionContainer()) {
            outp.startRecord(168, 1792, 0);
        } else {
            outp.startRecord(166, 1792, 0);
        }

        outp.endRecord();
    }

    /**
     * Field order must match readHeader exactly. The leading boolean is always false and is read
     * back and dropped. The paragraph count tells readParagraphs how many paragraphs to load, and
     * the last boolean decides whether loadBody reads a field heading block.
     */
    void storeHeader(ITslvOutputRecordArchive outp, ReportDocument2 doc) throws ReportException, ArchiveException {
        outp.startRecord(165, 1792, 4);
        super.writeObject(outp, doc);
        outp.storeBoolean(false);
        outp.storeBoolean(this.wordWrap);
        outp.storeBoolean(this.canGrow);
        outp.storeInt32(this.maxLines);
        outp.storeInt32(this.sections.getParagraphCount());
        outp.storeInt8u(this.alignFlags);
        outp.storeBoolean(this.isPictureLike());
        outp.endRecord();
    }

    /**
     * Sets wordWrap, canGrow, maxLines and alignFlags directly, and returns the paragraph count
     * and the trailing flag so the caller can steer the rest of the load.
     */
    TextObject2.HeadingInfo readHeader(ITslvInputRecordArchive inp, ReportDocument2 doc, Formatting section) throws ReportException, ArchiveException {
        TextObject2.HeadingInfo result = new TextObject2.HeadingInfo();
        super.readObject(inp, doc);
        inp.loadBoolean();
        this.wordWrap = inp.loadBoolean();
        this.canGrow = inp.loadBoolean();
        this.maxLines = inp.loadInt32();
        result.index = inp.loadInt32();
        this.alignFlags = inp.loadInt8u();
        result.isHeading = inp.loadBoolean();
        return result;
    }

    void storeSections(ITslvOutputRecordArchive outp) throws ReportException, ArchiveException {
        CrystalAssert.check(this.sections != null);
        this.sections.writeParagraphs(outp);
    }

    /**
     * Needs no list to be set yet. The new list is attached to this object before reading, so the
     * paragraphs are read with this object as owner; int1 is the paragraph count from the header.
     */
    void setSectionsFrom(ITslvInputRecordArchive inp, int int1) throws ReportException, ArchiveException {
        CrystalAssert.check(this.sections == null);
        this.setSections(new ParagraphList());
        this.sections.readParagraphs(inp, this, int1);
    }

    /**
     * writeObject calls this only when isPictureLike is true; this version only asserts, so such
     * an object relies on an override.
     */
    protected void storeFieldHeading(ITslvOutputRecordArchive outp) throws ReportException {
        CrystalAssert.check(false, "Should call the store in FieldHeadingObject.");
    }

    /**
     * Property-stream form; loadFields reads the same values in this order, and here alignFlags is
     * a 32-bit int rather than the header's byte.
     */
    public void writeProperties(ITslvOutputRecordArchive b) throws ReportException, ArchiveException, PropertyWriteException {
        super.writeProperties(b);
        b.storeBoolean(this.wordWrap);
        b.storeBoolean(this.canGrow);
        b.storeInt32(this.maxLines);
        this.sections.writeTo(b);
        b.storeInt32(this.alignFlags);
    }

    /**
     * Inside a grid, the container reference is marked grid-owned before the fields are read.
     * setSections replaces any existing list and detaches it first.
     */
    void loadFields(ITslvInputRecordArchive inp, ReportObjectHolder tables) throws ArchiveException, ReportException {
        super.loadFields(inp, tables);
        if (tables instanceof ReportGridBase) {
            PositionRef pref = (PositionRef)this.getContainerRef();
            pref.markGridOwned();
        }

        Formatting section = this.containerRef.getOwnerSection();
        this.wordWrap = inp.loadBoolean();
        this.canGrow = inp.loadBoolean();
        this.maxLines = inp.loadInt32();
        this.setSections(new ParagraphList());
        this.getSections().readFrom(inp, section);
        this.alignFlags = inp.loadInt32();
    }

    /**
     * When the base name is null or empty, the TEXTOBJECTCAPITAL resource is fetched and also
     * stored as the override name, so this call changes state as well as answering.
     */
    public String getEffectiveName() {
        String ns = super.getEffectiveName();
        if (ns != null && ns.length() > 0) {
            return ns;
        } else {
            ns = getResourceString("TEXTOBJECTCAPITAL");
            this.setOverrideName(ns);
            return ns;
        }
    }

    /**
     * Never a barcode inside a section container.
     */
    public boolean isBarcode() {
        return this.isInSectionContainer()? false: super.isBarcode();
    }

    /**
     * Inside a section container, a parent with a custom format allows the break outright;
     * otherwise the answer is this object's own custom-format flag.
     */
    public boolean allowsBreak() {
        if (this.isInSectionContainer()) {
            ReportGridBase parent = this.getObjectContainer();
            CrystalAssert.check(parent != null);
            if (parent.hasCustomFormat()) {
                return true;
            }
        }

        return super.hasCustomFormat();
    }

    /**
     * Inside a section container, the parent is resized to fit a rectangle built from the
     * container position and the new size, before the size is stored.
     */
    public void setPosition(TwipSize pos) {
        if (this.isInSectionContainer()) {
            TwipRect ncoord = new TwipRect(this.getContainerPosition(), pos);
            ReportGridBase parent = this.getObjectContainer();
            CrystalAssert.check(parent != null);
            parent.resizeToFit(this, ncoord);
        }

        this.position = pos;
    }

    /**
     * Acts only on element-changed notices. For the two handled kind codes, a changed element that
     * is a field object is removed from the text, and the document is then told this object was
     * modified even if nothing was removed. A missing section only asserts.
     */
    public void handleEvent(Object sender, ObjectKey param1, Object param2) {
        if (param1 != ObjectKey.ELEMENT_CHANGED) {
            return;
        }

        ReferenceValueHolder vm = (ReferenceValueHolder)param2;
        ParagraphElement elm = vm.getValue();
        Formatting cont = this.getSection();
        if (cont == null) {
            CrystalAssert.check(false);
        } else {
            ReportDocument doc = cont.getReportPart().getReportRoot();
            switch(vm.getKind().getCode()) {
                case 2:
                case 15:
                    if (elm instanceof ReportObjectDefinition) {
                        this.removeElement((ReportObjectDefinition)elm);
                    }
                    doc.onStateChange(ObjectKey.OBJECT_MODIFIED, new ColourTextCommandHelper(this));
                    break;
                default:
            }
        }
    }

    /**
     * Needs the paragraph list set; each element's dependencies are resolved after the base ones.
     */
    public void collectDependencies(Set resolved, DependencyCollector dds) {
        super.collectDependencies(resolved, dds);
        this.sections.resolveEach(resolved, dds);
    }

    static TextObject2 createWithText(ReportGridBase parent, String text) {
        TextObject2 res = createWithFormat(parent, text, null);
        return res;
    }

    /**
     * Takes font and colour from format when one is given; otherwise createWithColor fills in the
     * defaults. The alignment goes on paragraph 0, the only paragraph createWithColor makes, with
     * DEFAULT turned into LEFT.
     */
    static TextObject2 createWithFormat(ReportGridBase parent, String text, FormatHolder format) {
        LogicalFont post = null;
        Color color = null;
        if (format != null) {
            post = format.getProperties().getFont();
            color = format.getProperties().getColor();
        }

        TextObject2 res = createWithColor(parent, text, post, color);
        if (format != null) {
            Alignment align = format.getAlignment();
            ParagraphList pl = res.getSections();
            if (align == Alignment.DEFAULT) {
                align = Alignment.LEFT;
            }

            Paragraph p = pl.getParagraph(0);
            p.setAlignment(align);
            res.setFormatProps(format.getFormatProps());
        }

        return res;
    }

    public int getRowCount() {
        return this.maxLines;
    }

    /**
     * Uses the report part's font at index 1 and black. A null parent fails the assertion and, if
     * that returns, raises NullPointerException.
     */
    public static TextObject2 createDefault(ReportObjectHolder parent) {
        Object sect = null;
        CrystalAssert.check(parent != null);
        if (parent == null) {
            throw new NullPointerException();
        } else {
            return createWithColor(parent, "", parent.getReportPart().getFont(1), Color.BLACK);
        }
    }

    /**
     * A null font becomes the report part's font at index 1, and a null colour becomes black.
     */
    public static TextObject2 createWithColor(ReportObjectHolder parent, String text, LogicalFont post, Color color) {
        TextObject2 res = new TextObject2(parent);
        if (post == null) {
            post = parent.getReportPart().getFont(1);
        }

        if (color == null) {
            color = Color.BLACK;
        }

        res.initialize(text, post, color);
        return res;
    }

    /**
     * Replaces any list with one paragraph holding a single text fragment with flags 0, whose
     * properties are built from the report's FontManager, the font and the colour.
     */
    void initialize(String text, LogicalFont post, Color color) {
        CrystalAssert.check(post != null);
        this.setSections(new ParagraphList());
        Paragraph p = new Paragraph(this.getReport());
        this.sections.addParagraph(p);
        FontManager opt = this.getReport().getReportLog();
        FontColourProperties props = new FontColourProperties(opt, post, color);
        p.appendElement(new TextFragment(text, props, 0));
    }

    /**
     * Measures the plain text with the report part's font at index 1, not with the elements' own
     * fonts.
     */
    TwipSize getInitialPosition() {
        Formatting sect = this.getSection();
        ReportPart root = sect.getReportPart();
        LogicalFont pp = root.getFont(1);
        ParagraphList defs = this.getSections();
        String text = defs.getText();
        return pp.getStringSize(text);
    }

    /**
     * Compares by identity and removes only the first match, passing its index; returns whether
     * anything was removed.
     */
    boolean removeElement(ReportObjectDefinition df) {
        for(int k = 0; k < this.sections.getParagraphCount(); ++k) {
            Paragraph para = this.sections.getParagraph(k);

            for(int j = 0; j < para.getElementCount(); ++j) {
                ParagraphElement fd = para.getElement(j);
                if (fd == df) {
                    para.removeFieldElement(df, j);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing for null or empty text. Until setSections runs at the end,
     * getFontColourProperties still reads the old list, so inserted text takes the formatting of
     * the old first element. Inserting "abc" at offset 2 into "xyz" gives "xy", then "abc", then
     * "z".
     */
    void setTextContent(String text, int offset, boolean readSlideText) {
        if (text != null && !text.equals("")) {
            // New list is built from the text before offset, the inserted text and the text after offset
            ParagraphList nps = new ParagraphList();
            ParagraphList fps = new ParagraphList();
            ParagraphList ps = this.getSections();
            Paragraph tp = new Paragraph(this.getReport());
            tp.applyFormatting(null);
            nps.addParagraph(tp);
            nps.appendTextLines("", this.getFontColourProperties(), 0, true);
            nps.copyRange(ps, 0, offset);
            // The layout of the last paragraph copied so far, the one at the insertion point,
            // becomes the paragraph format for imported HTML or RTF.
            Paragraph pstart = nps.getParagraph(nps.getParagraphCount() - 1);
            ParagraphFormatSource par_fmt = new ParagraphFormatSource(pstart.getAlignment(), pstart.getLineSpacingType(), pstart.getLineSpacing(), pstart.getFirstLineIndent(), pstart.getLeftIndent(), pstart.getRightIndent(), pstart.getLineRule());
            TextImport.Format type = RtfHtmlImporter.detectFormat(text);
            // Without readSlideText the text is always plain. Otherwise HTML and RTF are parsed
            // into fps, anything else is appended as plain text, and any exception during parsing
            // falls back to plain text.
            if (!readSlideText) {
                nps.appendTextLines(text, this.getFontColourProperties(), 0, true);
            } else {
                try {
                    if (type == TextImport.Format.HTML) {
                        RtfHtmlImporter impor = new RtfHtmlImporter(fps, this.getFontColourProperties(), par_fmt, this.getReport());
                        impor.parseHtml(text);
                    } else if (type == TextImport.Format.RTF) {
                        RtfHtmlImporter impor = new RtfHtmlImporter(fps, this.getFontColourProperties(), par_fmt, this.getReport());
                        impor.loadRtf(text);
                    } else {
                        nps.appendTextLines(text, this.getFontColourProperties(), 0, true);
                    }
                } catch (Exception ex) {
                    nps.appendTextLines(text, this.getFontColourProperties(), 0, true);
                }
            }

            // fps stays empty unless an importer filled it.
            nps.copyRange(fps, 0, fps.getLength());
            nps.copyRange(ps, offset, ps.getLength());
            this.setSections(nps);
        }
    }

    /**
     * The file length in bytes sizes the buffer, and the loop stops once that many chars are read
     * or read returns no more. So count can be smaller when characters take several bytes: ten
     * bytes holding eight characters give count 8. FileReader uses the platform default charset.
     * The text is inserted with readSlideText set, so HTML and RTF are detected.
     */
    public void loadFromFile(String fileName, int offset) throws IOException {
        File file = new File(fileName);
        FileReader inputStream = new FileReader(file);
        int len = (int)file.length();
        char[] chars = new char[len];
        int count = 0;
        int read;
        while (count < len && (read = inputStream.read(chars, count, len - count)) > 0) {
            count += read;
        }
        inputStream.close();
        this.setTextContent(new String(chars, 0, count), offset, true);
    }

    /**
     * Both positions map to a paragraph, an element and an offset within that element. Within one
     * element, a single split applies font and alignment between the two offsets. Otherwise the
     * start element is split from its offset to its end (-1), every element after it, across
     * paragraph boundaries, takes the font and the alignment flags, and the end element is split
     * from its start (-1) to the end offset. Failing to reach the end element asserts.
     */
    public void applyFormatRange(FontColourProperties font, int alignment, int startPos, int endPos) {
        ParagraphList paragraphs = this.getSections();
        if (paragraphs == null) {
            throw new IllegalArgumentException("text definition is null");
        } else if (startPos > endPos) {
            throw new IllegalArgumentException("start pos > end pos");
        } else {
            Paragraph startParagraph = paragraphs.findParagraphAt(startPos);
            int offsetWithinStartParagraph = paragraphs.offsetWithin(startPos);
            Paragraph endParagraph = paragraphs.findParagraphAt(endPos);
            int offsetWithinEndParagraph = paragraphs.offsetWithin(endPos);
            ParagraphElement el_start = startParagraph.getElementAtOffset(offsetWithinStartParagraph);
            int offset_start = startParagraph.getOffsetWithinElement(offsetWithinStartParagraph);
            ParagraphElement el_end = endParagraph.getElementAtOffset(offsetWithinEndParagraph);
            int offset_end = endParagraph.getOffsetWithinElement(offsetWithinEndParagraph);
            if (el_start == el_end) {
                startParagraph.splitTextElement(el_start, font, alignment, offset_start, offset_end);
            } else {
                startParagraph.splitTextElement(el_start, font, alignment, offset_start, -1);
                ParagraphElement el_prev = startParagraph.getNextElement(el_start);
                Paragraph paragraph_prev = startParagraph;
                if (el_prev == null) {
                    paragraph_prev = paragraphs.nextParagraph(paragraph_prev);
                    el_prev = paragraph_prev.getNextElement(null);
                }

                while(el_prev != null && el_prev != el_end) {
                    el_prev.setFontColour(font);
                    el_prev.setFlags(alignment);
                    el_prev = paragraph_prev.getNextElement(el_prev);
                    if (el_prev == null) {
                        paragraph_prev = paragraphs.nextParagraph(paragraph_prev);
                        if (paragraph_prev != null) {
                            el_prev = paragraph_prev.getNextElement(null);
                        }
                    }
                }

                if (el_prev != null && el_prev == el_end) {
                    endParagraph.splitTextElement(el_end, font, alignment, -1, offset_end);
                } else {
                    CrystalAssert.check(false);
                }
            }

        }
    }

    /**
     * The non-short-circuit | evaluates both null checks. The field object is built with the given
     * font and colour, and the report layout is then rebuilt and refreshed.
     */
    void insertElement(FieldDefinition2 def, LogicalFont pos, Color color, int position) {
        if (this.getSections() == null | def == null) {
            throw new IllegalArgumentException();
        } else {
            ReportDocument2 root = this.getReport();
            FontManager opt = root.getReportLog();
            ReportObjectDefinition ob = new ReportObjectDefinition(def, opt, pos, color);
            this.getSections().insertElementAt(ob, position);
            this.getReport().rebuildLayout();
            this.getReport().refreshAll();
        }
    }

    void insertObject(FieldDefinition2 field, int position) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            // The character before the insertion point supplies the formatting: position 5 looks
            // at offset 4, and position 0 looks at offset 0.
            int offsetPos = position > 0? position - 1: 0;
            Paragraph paragraph = this.getSections().findParagraphAt(offsetPos);
            int offsetWithinParagraph = this.getSections().offsetWithin(offsetPos);
            if (paragraph != null) {
                ParagraphElement el = paragraph.getElementAtOffset(offsetWithinParagraph);
                paragraph.getOffsetWithinElement(offsetWithinParagraph);
                // When no paragraph or element is found, nothing is inserted, but the layout is
                // still rebuilt and refreshed.
                if (el != null) {
                    FontColourProperties props = new FontColourProperties(el.getFontColourProperties());
                    FormatSettings props2 = new FormatSettings();
                    ReportObjectDefinition ob = new ReportObjectDefinition(field, props, props2);
                    this.getSections().insertElementAt(ob, position);
                }
            }

            this.getReport().rebuildLayout();
            this.getReport().refreshAll();
        }
    }

    /**
     * Reversed bounds are swapped first, so (7, 3) removes the same range as (3, 7).
     */
    void removeRange(int start, int end) {
        ParagraphList paragraphList = this.getSections();
        if (start > end) {
            int nTmp = start;
            start = end;
            end = nTmp;
        }

        int offsetWithinStartParagraph = 0;
        int offsetWithinEndParagraph = 0;
        Paragraph startParagraph = paragraphList.findParagraphAt(start);
        offsetWithinStartParagraph = paragraphList.offsetWithin(start);
        Paragraph endParagraph = paragraphList.findParagraphAt(end);
        offsetWithinEndParagraph = paragraphList.offsetWithin(end);
        int el_offset = 0;
        int el_start_offset = 0;
        ParagraphElement el_start = startParagraph.getElementAtOffset(offsetWithinStartParagraph);
        int offset_start = startParagraph.getOffsetWithinElement(offsetWithinStartParagraph);
        ParagraphElement el_end = endParagraph.getElementAtOffset(offsetWithinEndParagraph);
        int offset_end = endParagraph.getOffsetWithinElement(offsetWithinEndParagraph);
        // When both ends fall in one element, a single delete runs between the two offsets.
        if (el_start == el_end) {
            startParagraph.deleteTextRange(el_start, offset_start, offset_end);
        } else {
            // Pull the following paragraphs into the start paragraph and drop whole elements up to the end element
            ParagraphElement el_prev;
            for(el_prev = null; el_prev != el_end; el_prev = startParagraph.getNextElement(el_start)) {
                for(el_prev = startParagraph.getNextElement(el_start); el_prev == null; el_prev = startParagraph.getNextElement(el_start)) {
                    paragraphList.moveContentsInto(startParagraph);
                }

                if (el_prev == el_end) {
                    break;
                }

                startParagraph.deleteElement(el_prev);
            }

            // The loop has moved el_end into the start paragraph, so both trims go through
            // startParagraph: the start element loses everything after its offset, and the end
            // element loses everything before its offset.
            startParagraph.deleteTextRange(el_start, offset_start, -1);
            startParagraph.deleteTextRange(el_end, -1, offset_end);
        }

    }

    /**
     * The font format, colour and alignment index gathered by collectOptions and applied by
     * applyTextOptions. Until set, the format is a new FontDesc and the colour is null.
     */
    public static class FontColourState {
        private FontDesc format = new FontDesc();
        private Color color;
        private int alignment;

        public int getAlignment() {
            return this.alignment;
        }

        public void setAlignment(int newVal) {
            this.alignment = newVal;
        }

        public Color getColor() {
            return this.color;
        }

        public void setColor(Color newVal) {
            this.color = newVal;
        }

        public FontDesc getFormat() {
            return this.format;
        }

        public void setFormat(FontDesc newVal) {
            this.format = newVal;
        }
    }

    /**
     * index carries the paragraph count from the header, and isHeading carries the trailing flag
     * that makes loadBody read a field heading block.
     */
    private class HeadingInfo {
        public int index;
        public boolean isHeading;
    }
}
