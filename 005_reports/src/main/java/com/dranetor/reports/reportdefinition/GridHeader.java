/*
 * Models one header cell of a cross-tab grid. It holds an optional label (the text object), an
 * optional value object (the body object), a frame, a position and size, and a list of padding
 * cells. Every outer dimension is the inner dimension plus twice each padding on that axis. Each
 * padding getter reads the first padding cell; if the list is empty it asks the parent header, and
 * if there is no parent it uses a default. Saving is done in two steps that must be matched on
 * load: writeTo/readFrom handle the scalar record, including flags for which objects exist, and
 * writeLayout/readObjects then handle the frame and those objects. Subclasses supply layout,
 * parenting and padding creation.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.FontInfo;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class GridHeader
{
    /**
     * 1440 twips make one inch. createBody uses the same number as its default body width, so a
     * new body is one inch wide.
     */
    static final int TWIPS_PER_INCH = 1440;
    static final String TOTAL_NAME = "Total";
    protected CrossTabBase document;
    /**
     * Holds CrossTabCell entries. Only the first entry is read for padding values, while the
     * padding setters write to every entry.
     */
    protected List paddings;
    protected boolean suppressed;
    /**
     * May be null. getFrame asserts that it is present, so call hasFrame first where a header may
     * lack one.
     */
    protected ReportElementBase frame;
    /**
     * Starts empty. readObjects fills it from the frame's primary source when it is still empty
     * after loading.
     */
    protected String formulaText;
    protected short zOrder;
    protected LayoutElement textObject;
    protected TextObject bodyObject;
    /**
     * The inner width and height, without padding. getOuterWidth and getOuterHeight add twice the
     * padding back on.
     */
    protected int width;
    protected int height;
    /**
     * Only meaningful around persistence: writeTo refreshes both flags from the current objects,
     * and readObjects reads an object only when its flag is set.
     */
    protected boolean hasTextObject;
    protected boolean hasBodyObject;
    protected ScreenPoint position;
    protected TwipSize size;
    /**
     * Stays null until setColor or readFrom assigns it; writeTo stores whatever value it holds.
     */
    protected Color color;
    
    /**
     * Leaves the document null. Anything that goes through document.getContext(), such as
     * getReportDocument, setFormulaText, createBody, createTextObject and readObjects, needs a
     * document assigned first.
     */
    protected GridHeader() {
        super();
        this.document = null;
        this.paddings = new ArrayList();
        this.suppressed = false;
        this.frame = null;
        this.formulaText = "";
        this.zOrder = 0;
        this.textObject = null;
        this.bodyObject = null;
        this.width = 0;
        this.height = 0;
        this.hasTextObject = false;
        this.hasBodyObject = false;
        this.position = ScreenPoint.ORIGIN;
        this.size = TwipSize.ZERO_SIZE;
    }
    
    /**
     * Resets every field to the same defaults as the no-argument constructor, then stores the
     * owning document and z-order.
     */
    GridHeader(final CrossTabBase document, final short zOrder) {
        super();
        this.document = null;
        this.paddings = new ArrayList();
        this.suppressed = false;
        this.frame = null;
        this.formulaText = "";
        this.zOrder = 0;
        this.textObject = null;
        this.bodyObject = null;
        this.width = 0;
        this.height = 0;
        this.hasTextObject = false;
        this.hasBodyObject = false;
        this.position = ScreenPoint.ORIGIN;
        this.size = TwipSize.ZERO_SIZE;
        this.document = document;
        this.zOrder = zOrder;
    }
    
    boolean hasFrame() {
        return this.frame != null;
    }
    
    CrossTabBase getDocument() {
        return this.document;
    }
    
    public ReportElementBase getFrame() {
        CrystalAssert.check(this.frame != null);
        return this.frame;
    }
    
    void setFrame(final ReportElementBase frame) {
        this.frame = frame;
    }
    
    public ScreenPoint getPosition() {
        return this.position;
    }
    
    /**
     * Replaces the whole point instead of changing it. The current position.x is kept as the first
     * coordinate and n becomes the second.
     */
    protected void setX(final int n) {
        this.position = new ScreenPoint(this.position.x, n);
    }
    
    protected void setY(final int n) {
        this.position = new ScreenPoint(n, this.position.y);
    }
    
    public TwipSize getSize() {
        return this.size;
    }
    
    /**
     * Builds a new rectangle from the current position and size each time, so changing the result
     * does not move the header.
     */
    TwipRect getBounds() {
        return new TwipRect(this.position, this.size);
    }
    
    /**
     * Returns null when there is no body object, or when either the larger of the body width and
     * the stored width, or the larger of the heights, is zero. n sums the left and right padding
     * and is both subtracted from the origin and added twice to the size. For example, a body 1000
     * wide with width 800, left padding 20 and right padding 30 gives n = 50, an origin shifted 50
     * left, and an outer width of 1000 + 100 = 1100.
     */
    private TwipRect computeBodyBounds() {
        final int n = this.getLeftPadding() + this.getRightPadding();
        final int n2 = this.getTopPadding() + this.getBottomPadding();
        TwipRect bounds = null;
        if (this.bodyObject != null) {
            final int max = Math.max(this.bodyObject.getWidth(), this.width);
            final int max2 = Math.max(this.bodyObject.getSizeHeight(), this.height);
            if (max != 0 && max2 != 0) {
                final ScreenPoint origin = this.bodyObject.getPosition().translate(-n, -n2);
                final TwipSize outerSize = new TwipSize(max + 2 * n, max2 + 2 * n2);
                bounds = new TwipRect(origin, outerSize);
            }
        }
        return bounds;
    }
    
    /**
     * Returns null without a text object. The origin is moved up and left by the summed paddings,
     * while the rectangle keeps the text object's own size.
     */
    private TwipRect computeTextBounds() {
        final int n = this.getLeftPadding() + this.getRightPadding();
        final int n2 = this.getTopPadding() + this.getBottomPadding();
        TwipRect bounds = null;
        if (this.textObject != null) {
            final ScreenPoint origin = this.textObject.getPosition().translate(-n, -n2);
            final TwipSize textSize = this.textObject.getSize();
            new TwipSize(textSize.cx + 2 * n, textSize.cy + 2 * n2);
            bounds = new TwipRect(origin, textSize);
        }
        return bounds;
    }
    
    /**
     * False here. canDrawBorder only considers the container border setting when a subclass
     * returns true.
     */
    public boolean isContainer() {
        return false;
    }
    
    public boolean isSpecial() {
        return false;
    }
    
    short getZOrder() {
        return this.zOrder;
    }
    
    /**
     * Re-applies the frame format after storing the new z-order, so a frame must already be set.
     */
    void setZOrder(final short zOrder) {
        this.zOrder = zOrder;
        this.getFrame().applyFormat(this);
    }
    
    public Color getColor() {
        return this.color;
    }
    
    void setColor(final Color color) {
        this.color = color;
    }
    
    void setBodyObject(final TextObject bodyObject) {
        this.bodyObject = bodyObject;
    }
    
    void setTextObject(final LayoutElement textObject) {
        this.textObject = textObject;
    }
    
    public LayoutElement getTextObject() {
        return this.textObject;
    }
    
    public TextObject getBodyObject() {
        return this.bodyObject;
    }
    
    private boolean isActive() {
        return true;
    }
    
    /**
     * Adds to the inner width with no clamping; a negative n shrinks it.
     */
    void growWidth(final int n) {
        this.width += n;
    }
    
    void growHeight(final int n) {
        this.height += n;
    }
    
    /**
     * Computes n as the header height minus twice the top and twice the bottom padding, then
     * applies it as a height. For example, height 300 with top 40 and bottom 20 gives 300 - 80 -
     * 40 = 180. The body height is clamped at zero, but the text object receives n even when it is
     * negative.
     */
    void updateTextWidths() {
        final int n = this.getSize().getHeight() - 2 * this.getTopPadding() - 2 * this.getBottomPadding();
        if (this.bodyObject != null) {
            if (n >= 0) {
                this.bodyObject.setHeight(n);
            }
            else {
                this.bodyObject.setHeight(0);
            }
        }
        if (this.textObject != null) {
            this.textObject.setHeight(n);
        }
    }
    
    /**
     * Does the same as updateTextWidths on the horizontal axis: n is the header width minus twice
     * the left and right padding, it is applied as a width, the body is clamped at zero and the
     * text object is not.
     */
    void updateHeights() {
        final int n = this.getSize().getWidth() - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
        if (this.bodyObject != null) {
            if (n >= 0) {
                this.bodyObject.setWidth(n);
            }
            else {
                this.bodyObject.setWidth(0);
            }
        }
        if (this.textObject != null) {
            this.textObject.setWidth(n);
        }
    }
    
    /**
     * Takes a total width and stores it with the padding removed. For example, n = 1000 with left
     * 20 and right 30 stores 1000 - 40 - 60 = 900, and getOuterWidth returns 1000 again as long as
     * the paddings are unchanged.
     */
    void setInnerWidth(final int n) {
        this.width = n - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
    }
    
    int getOuterWidth() {
        return this.width + 2 * this.getLeftPadding() + 2 * this.getRightPadding();
    }
    
    /**
     * Applies the same conversion as setInnerWidth, using the top and bottom padding.
     */
    void setInnerHeight(final int n) {
        this.height = n - 2 * this.getTopPadding() - 2 * this.getBottomPadding();
    }
    
    int getOuterHeight() {
        return this.height + 2 * this.getTopPadding() + 2 * this.getBottomPadding();
    }
    
    /**
     * Measures the text object plus padding and returns 0 when there is no text object. It ignores
     * the stored width field.
     */
    public int getMinWidth() {
        if (this.textObject == null) {
            return 0;
        }
        return this.textObject.getWidth() + 2 * this.getLeftPadding() + 2 * this.getRightPadding();
    }
    
    public int getMinHeight() {
        if (this.textObject == null) {
            return 0;
        }
        return this.textObject.getSizeHeight() + 2 * this.getTopPadding() + 2 * this.getBottomPadding();
    }
    
    /**
     * Measures the body object plus padding, not the stored width field, and returns 0 when there
     * is no body.
     */
    public int getWidth() {
        if (this.bodyObject == null) {
            return 0;
        }
        return this.bodyObject.getWidth() + 2 * this.getLeftPadding() + 2 * this.getRightPadding();
    }
    
    public int getHeight() {
        if (this.bodyObject == null) {
            return 0;
        }
        return this.bodyObject.getSizeHeight() + 2 * this.getTopPadding() + 2 * this.getBottomPadding();
    }
    
    /**
     * Removes padding from n and sets the body width, clamped at zero. It does nothing without a
     * body and leaves the stored width field unchanged.
     */
    void setOuterWidth(final int n) {
        if (this.bodyObject != null) {
            final int n2 = n - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
            if (n2 >= 0) {
                this.bodyObject.setWidth(n2);
            }
            else {
                this.bodyObject.setWidth(0);
            }
        }
    }
    
    void setOuterHeight(final int n) {
        if (this.bodyObject != null) {
            final int n2 = n - 2 * this.getTopPadding() - 2 * this.getBottomPadding();
            if (n2 >= 0) {
                this.bodyObject.setHeight(n2);
            }
            else {
                this.bodyObject.setHeight(0);
            }
        }
    }
    
    /**
     * Falls back along the getParent chain until some header has a padding cell; at the root with
     * no cells it returns the default top padding.
     */
    public int getTopPadding() {
        if (this.paddings.size() == 0) {
            final GridHeader parent = this.getParent();
            if (parent != null) {
                return parent.getTopPadding();
            }
            return CrossTabCell.DEFAULT_TOP_PADDING;
        }
        else {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(0);
            CrystalAssert.check(crossTabCell != null);
            return crossTabCell.getTopPadding();
        }
    }
    
    /**
     * Uses the same lookup chain as getTopPadding, but the final fallback is 0 rather than a
     * default constant.
     */
    public int getBottomPadding() {
        if (this.paddings.size() == 0) {
            final GridHeader parent = this.getParent();
            if (parent != null) {
                return parent.getBottomPadding();
            }
            return 0;
        }
        else {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(0);
            CrystalAssert.check(crossTabCell != null);
            return crossTabCell.getBottomPadding();
        }
    }
    
    /**
     * Writes to every padding cell. With an empty list nothing changes, and the getter keeps
     * inheriting from the parent.
     */
    void setTopPadding(final int n) {
        for (int size = this.paddings.size(), i = 0; i < size; ++i) {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(i);
            CrystalAssert.check(crossTabCell != null);
            crossTabCell.setTopPadding(n);
        }
    }
    
    public int getLeftPadding() {
        if (this.paddings.size() == 0) {
            final GridHeader parent = this.getParent();
            if (parent != null) {
                return parent.getLeftPadding();
            }
            return CrossTabCell.DEFAULT_LEFT_PADDING;
        }
        else {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(0);
            CrystalAssert.check(crossTabCell != null);
            return crossTabCell.getLeftPadding();
        }
    }
    
    /**
     * Uses the same lookup chain as getLeftPadding, but the final fallback is 0 rather than a
     * default constant.
     */
    public int getRightPadding() {
        if (this.paddings.size() == 0) {
            final GridHeader parent = this.getParent();
            if (parent != null) {
                return parent.getRightPadding();
            }
            return 0;
        }
        else {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(0);
            CrystalAssert.check(crossTabCell != null);
            return crossTabCell.getRightPadding();
        }
    }
    
    void setBottomPadding(final int n) {
        for (int size = this.paddings.size(), i = 0; i < size; ++i) {
            final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(i);
            CrystalAssert.check(crossTabCell != null);
            crossTabCell.setBottomPadding(n);
        }
    }
    
    /**
     * Asserts that the font manager can be reached whenever a body object exists.
     */
    protected void checkBorderSupport() {
        if (this.textObject != null) {
        }
        if (this.bodyObject != null) {
            CrystalAssert.check(this.getReportDocument() != null);
        }
    }
    
    /**
     * Returns the font manager of the report that the owning document's context belongs to. It
     * needs both the document and its context.
     */
    protected FontManager getReportDocument() {
        final GridSection context = this.document.getContext();
        CrystalAssert.check(context != null);
        return context.getReportDocument().getFontManager();
    }
    
    /**
     * False without a frame; otherwise it reflects the frame's interactive state.
     */
    boolean hasVisibleFrame() {
        return (this.frame != null) ? this.frame.isInteractive() : false;
    }
    
    public String getFormulaText() {
        return this.formulaText;
    }
    
    boolean isSuppressed() {
        return this.suppressed;
    }
    
    private void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
    }
    
    void addPadding(final CrossTabCell crossTabCell) {
        this.paddings.add(crossTabCell);
    }
    
    /**
     * An index of -1, or any index at or past the end, appends the cell. For example, with two
     * cells and n = 5 the cell lands at index 2. Otherwise the cell is inserted and later cells
     * shift up by one.
     */
    void insertPadding(final int n, final CrossTabCell crossTabCell) {
        if (n == -1 || n >= this.paddings.size()) {
            this.addPadding(crossTabCell);
        }
        else {
            this.paddings.add(n, crossTabCell);
        }
    }
    
    void removePadding(final CrossTabCell crossTabCell) {
        this.removePaddingFor(crossTabCell, false);
    }
    
    /**
     * List.remove(Object) drops only the first entry equal to the given cell and does nothing if
     * none matches.
     */
    void removePaddingFor(final CrossTabCell crossTabCell, final boolean b) {
        this.paddings.remove(crossTabCell);
    }
    
    int getPaddingCount() {
        return this.paddings.size();
    }
    
    CrossTabCell getPadding(final int index) {
        return (CrossTabCell)this.paddings.get(index);
    }
    
    /**
     * Exchanges the entries at the two indices; both must lie within the list.
     */
    private void swapPaddings(final int index, final int n) {
        final CrossTabCell crossTabCell = (CrossTabCell)this.paddings.get(index);
        this.paddings.set(index, this.paddings.get(n));
        this.paddings.set(n, crossTabCell);
    }
    
    protected abstract void layoutContents();
    
    protected abstract boolean applyBounds(final ReportObject2 p0, final TwipRect p1);
    
    protected abstract void applySize(final TwipRect p0);
    
    protected abstract void applyPosition(final ScreenPoint p0);
    
    public abstract boolean isResizable(final int p0);
    
    protected abstract CrossTabCell createPadding(final GridHeader p0);
    
    /**
     * A null result ends the padding inheritance chain, and the padding getters then use their own
     * fallbacks.
     */
    protected abstract GridHeader getParent();
    
    public abstract boolean isEnabledMain();
    
    /**
     * Pushes the text object into the frame as its source. When a text object exists, a frame is
     * required.
     */
    void refreshFrame() {
        if (this.textObject != null) {
            this.getFrame().applySource(this.textObject);
        }
    }
    
    /**
     * Always true when the frame is suppressed. Otherwise a border needs either a special header
     * with the special border setting on, or a container header with the container border setting
     * on, and in both cases isEnabledMain must hold. With the default isSpecial and isContainer
     * this is false.
     */
    protected boolean canDrawBorder() {
        if (this.getFrame().isSuppressed()) {
            return true;
        }
        final CrossTabDefinition crossTabDefinition = this.document.getDefinition();
        CrystalAssert.check(crossTabDefinition != null);
        return (this.isSpecial() && crossTabDefinition.isSpecialBorderEnabled() && this.isEnabledMain()) || (this.isContainer() && crossTabDefinition.isContainerBorderEnabled() && this.isEnabledMain());
    }
    
    /**
     * Gives each object that exists the same section reference; a missing object is skipped.
     */
    protected void propagateContext(final ObjectSource sectionRef) {
        final LayoutElement textObject = this.getTextObject();
        if (textObject != null) {
            textObject.setSectionRef(sectionRef);
        }
        final TextObject bodyObject = this.getBodyObject();
        if (bodyObject != null) {
            bodyObject.setSectionRef(sectionRef);
        }
    }
    
    /**
     * Runs the pre-render hook on the body object only; the text object is not touched here.
     */
    protected void clearBody() {
        final TextObject bodyObject = this.getBodyObject();
        if (bodyObject != null) {
            bodyObject.onPreRender();
        }
    }
    
    /**
     * Runs the post-render hook on the text object and then on the body object, skipping either
     * one if absent.
     */
    protected void resetLayout() {
        final LayoutElement textObject = this.getTextObject();
        if (textObject != null) {
            textObject.onPostRender();
        }
        final TextObject bodyObject = this.getBodyObject();
        if (bodyObject != null) {
            bodyObject.onPostRender();
        }
    }
    
    /**
     * Calls equals on the stored body and text objects, so both must be set. Returns true when the
     * argument matches either one.
     */
    protected boolean applyPosition(final ReportObject2 reportObject2) {
        if (this.bodyObject.equals(reportObject2) || this.textObject.equals(reportObject2)) {
            return true;
        }
        return false;
    }
    
    /**
     * Uses borderInfo.paddingBottom as a tag, 0 for the body and 1 for the text object, and
     * ownerOf reads the tag back. The body is checked first.
     */
    protected boolean matchOwner(final ReportObject2 reportObject2, final BorderInfo borderInfo) {
        if (reportObject2.equals(this.bodyObject)) {
            borderInfo.paddingBottom = 0;
            return true;
        }
        if (reportObject2.equals(this.textObject)) {
            borderInfo.paddingBottom = 1;
            return true;
        }
        return false;
    }
    
    /**
     * Any tag other than 0 or 1 yields null.
     */
    protected ReportObject2 ownerOf(final BorderInfo borderInfo) {
        ReportObject2 reportObject2 = null;
        if (borderInfo.paddingBottom == 0) {
            reportObject2 = this.bodyObject;
        }
        else if (borderInfo.paddingBottom == 1) {
            reportObject2 = this.textObject;
        }
        return reportObject2;
    }
    
    /**
     * Does nothing without a frame; otherwise the frame adds its references to the set.
     */
    void collectFrameNames(final Set set, final boolean b) {
        if (this.frame != null) {
            this.frame.collectReferences(set, b);
        }
    }
    
    /**
     * Asserts that the context, the report and its field manager exist. The old text is captured
     * before the new text is assigned inside the argument, so replaceText receives the old value
     * followed by the new one.
     */
    void setFormulaText(final String formulaText) {
        final GridSection context = this.document.getContext();
        CrystalAssert.check(context != null);
        final ReportDocument reportDocument = context.getReportDocument();
        CrystalAssert.check(reportDocument != null);
        CrystalAssert.check(reportDocument.getFieldManager() != null);
        final String formulaText2 = this.formulaText;
        context.replaceText(formulaText2, this.formulaText = formulaText);
    }
    
    /**
     * Prepares the context before creating a body named "Total" with the given format, then turns
     * expansion off. The height comes from the border font and the width is 1440 twips. Copying
     * the body's resulting size into width and height keeps the inner dimensions equal to the
     * body.
     */
    void createBody(final GridFormat gridFormat) {
        final GridSection context = this.document.getContext();
        CrystalAssert.check(context != null);
        context.prepareForNewObject();
        this.bodyObject = TextObject.createNamedWithFormat(context, "Total", gridFormat);
        CrystalAssert.check(this.bodyObject != null);
        final ReportObjectProperties formatting = this.bodyObject.getFormatting();
        formatting.setExpand(false);
        this.bodyObject.setFormatting(formatting);
        final FontInfo font = gridFormat.getBorderSettings().getFont();
        this.bodyObject.setHeight(font.getHeight());
        this.bodyObject.setWidth(1440);
        this.width = this.bodyObject.getWidth();
        this.height = this.bodyObject.getSizeHeight();
    }
    
    /**
     * Requires a frame with a secondary source. The font and colour come from the format's border
     * settings. A null format leaves the font null, which fails the assertion, and the colour then
     * stays black. Formatting is copied into a new properties object before expansion is turned
     * off.
     */
    void createTextObject(final GridFormat gridFormat) {
        final CellValue secondarySource = this.getFrame().getSecondarySource();
        CrystalAssert.check(secondarySource != null);
        final GridSection context = this.document.getContext();
        CrystalAssert.check(context != null);
        CrystalAssert.check(context.getReportDocument() != null);
        FontInfo font = null;
        Color black = Color.black;
        if (gridFormat != null) {
            font = gridFormat.getBorderSettings().getFont();
            black = gridFormat.getBorderSettings().getColor();
        }
        CrystalAssert.check(font != null);
        this.textObject = new LayoutElement(context, secondarySource, font, black);
        CrystalAssert.check(this.textObject != null);
        final ReportObjectProperties formatting = new ReportObjectProperties(this.textObject.getFormatting());
        formatting.setExpand(false);
        this.textObject.setFormatting(formatting);
    }
    
    /**
     * Writes the fields in the exact order readFrom loads them. The presence flags are set from
     * the current objects while they are stored, so the saved flags always match what writeLayout
     * writes next.
     */
    void writeTo(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ReadException {
        reportEventListener.startRecord(203, 1792, 1);
        reportEventListener.storeColour(this.color);
        this.size.store(reportEventListener);
        this.position.write(reportEventListener);
        reportEventListener.storeInt32(this.width);
        reportEventListener.storeInt32(this.height);
        reportEventListener.storeBoolean(this.suppressed);
        reportEventListener.storeInt16s(this.zOrder);
        reportEventListener.storeBoolean(this.hasTextObject = (this.textObject != null));
        reportEventListener.storeBoolean(this.hasBodyObject = (this.bodyObject != null));
        reportEventListener.storeString(this.formulaText);
        reportEventListener.endRecord();
    }
    
    /**
     * Writes the frame contents, then the text object, then the body, which is the order
     * readObjects reads them. A frame is required.
     */
    protected void writeLayout(final ITslvOutputRecordArchive reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        this.getFrame().writeContents(reportEventListener, reportDocument);
        if (this.textObject != null) {
            this.textObject.writeContent(reportEventListener, reportDocument);
        }
        if (this.bodyObject != null) {
            this.bodyObject.writeContent(reportEventListener, reportDocument);
        }
    }
    
    /**
     * Must run before readObjects, because it loads the presence flags that decide which objects
     * are read. The formula text is read only if the record has bytes left, so a shorter record
     * keeps the empty default. Any trailing data is skipped.
     */
    void readFrom(final ITslvInputRecordArchive reportInputStream) throws ReportException, ReadException {
        reportInputStream.loadRecord(203, 1792, 101);
        this.color = reportInputStream.loadColour();
        this.size = TwipSize.Load(reportInputStream);
        this.position = ScreenPoint.read(reportInputStream);
        this.width = reportInputStream.loadInt32();
        this.height = reportInputStream.loadInt32();
        this.suppressed = reportInputStream.loadBoolean();
        this.zOrder = (short)reportInputStream.loadInt16s();
        this.hasTextObject = reportInputStream.loadBoolean();
        this.hasBodyObject = reportInputStream.loadBoolean();
        if (reportInputStream.getNBytesLeftInRecord() > 0) {
            this.formulaText = reportInputStream.loadString();
        }
        reportInputStream.skipRestOfRecord();
    }
    
    /**
     * Reads the frame contents first, then each object whose flag readFrom set. If no formula text
     * was loaded, it takes the resolved name of the frame's primary source, when one exists.
     */
    protected void readObjects(final ITslvInputRecordArchive reportInputStream, final ReportReader.GroupAreaPair groupAreaPair) throws ReportException, ReadException {
        final GridSection context = this.document.getContext();
        CrystalAssert.check(context != null);
        final ReportDocument reportDocument = context.getReportDocument();
        CrystalAssert.check(reportDocument != null);
        this.getFrame().readContents(reportInputStream, reportDocument, groupAreaPair);
        if (this.hasTextObject) {
            this.textObject = (LayoutElement)LayoutElement.readFromStreamWithContext(reportInputStream, reportDocument, context);
        }
        if (this.hasBodyObject) {
            this.bodyObject = (TextObject)TextObject.createFromStreamWithParent(reportInputStream, reportDocument, context);
        }
        if (this.getFormulaText().equals("")) {
            final CellValue primarySource = this.getFrame().getPrimarySource();
            if (primarySource != null) {
                this.formulaText = primarySource.getResolvedName();
            }
        }
    }
}
