package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.crosstab.fields.handlers.CrossTabFieldHandler;
import com.jalrolor.reports.formulas.TemplateFieldUpdater;
import com.jalrolor.reports.print.DriverIOException;
import com.jalrolor.reports.print.FontFormat;
import com.jalrolor.reports.print.ReportStyle;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.print.TwipPoint;
import com.jalrolor.reports.print.TwipRect;
import com.jalrolor.reports.print.TwipSize2;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.ObjectReader;
import com.jalrolor.reports.print.io.ObjectWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base class for objects laid out in a cross-tab. Each object may hold a
 * text object and a summary object, and a list of child cells which carry
 * its padding.
 */
public abstract class ReportObject2 {

    /**
     * A constant value which represents the number of twips per inch.
     */
    static final int TWIPS_PER_INCH = 1440;

    //
    // A reference to a container which may contain this object.
    //
    protected CrossTabContainer container = null;

    //
    // The child cells of this object.
    //
    protected List      children = new ArrayList();

    //
    // A flag which indicates whether this object is active.
    //
    protected boolean   active = false;

    //
    // The format state of this object.
    //
    protected FormatState  formatState = null;

    //
    // A variable representing the text content of an object.
    //
    protected String    text = "";

    //
    // The layer of this object.
    //
    protected short     layer = 0;

    //
    // The text object of this object, if any.
    //
    protected TextFieldObject      textObject = null;

    //
    // The summary object of this object, if any.
    //
    protected SummaryFieldObject         summaryObject = null;

    protected int       innerWidth = 0;
    protected int       innerHeight = 0;

    protected boolean   hasText = false;
    protected boolean   hasSummary = false;


    protected Color backgroundColor;

    //
    // A position object denoting the position of the object.
    //
    protected TwipPoint position =
      TwipPoint.ZERO;

    //
    // A size object denoting the size of the object.
    //
    protected TwipSize2 extent =
         TwipSize2.ZERO;

    // Reads the format state and the text and summary objects without
    // resetting the format state.
    protected void readObjectParts(DataReader reader, SummaryException.ReadOptions options)
            throws SerializationException, SaveLoadException2 {
        // This requires the container, its cross-tab and its context, and a format state already
        // assigned. readFormat must run first so that hasText and hasSummary select the parts that
        // follow. The reading order (format state, text, summary) mirrors writeChildren.
        CrossTabBase crossTab = this.container.getCrossTab();
        CrystalAssert.check(crossTab != null);
        ReportContext context = crossTab.getContext();
        CrystalAssert.check(context != null);
        this.getFormatState().read(reader, context, options);
        if (this.hasText) {
            this.textObject = (TextFieldObject) TextFieldObject.read(reader, context, crossTab);
        }
        if (this.hasSummary) {
            this.summaryObject = (SummaryFieldObject) SummaryFieldObject.read(reader, context, (FieldContainer) crossTab);
        }
        // This has to come after the format state is read, because the caption comes from it. An
        // object stored with no text takes the caption's text; a non-empty stored text always
        // wins.
        if (this.getText().equals("")) {
            TextDefinition caption = this.getFormatState().getCaptionDefinition();
            if (caption != null) {
                this.text = caption.getText();
            }
        }
    }



    //==========================================================================
    // Constructor methods.
    //==========================================================================
    protected ReportObject2() { }

    /**
     * Only this constructor sets the container and marks the object active. The no-argument one
     * leaves the container null, so methods that reach the cross-tab need it set first.
     */
    ReportObject2(CrossTabContainer container, short layer) {
        this.container = container;
        this.layer = layer;
        this.active = true;
    }


    //==========================================================================
    // Additional interface methods
    //==========================================================================
    void releaseResources() {
        // The format state is released but stays assigned, so hasFormatState still reports true
        // and getFormatState still returns it. The text and summary objects are released and
        // cleared.
        if (formatState != null) {
            formatState.release();
        }
        if (summaryObject != null) {
            summaryObject.release();
            summaryObject = null;
        }
        if (textObject != null) {
            textObject.release();
            textObject = null;
        }
    }

    boolean hasFormatState() {
        return (formatState != null);
    }


    public abstract boolean isSplittable();

    /**
     * Returns the container of this object.
     *
     * @return CrossTabContainer
     */
    CrossTabContainer getContainer() {
        return container;
    }

    /**
     * Passes the document to this object's text and summary objects.
     *
     * @param visitor
     */
    void applyVisitor(ReportDocument visitor) {
        TextFieldObject theText;
        theText = getTextObject();
        // The text object is visited before the summary object; each is skipped when absent.
        if (theText != null) {
            theText.accept(visitor);
        }

        SummaryFieldObject theSummary;
        theSummary = getSummaryObject();
        if (theSummary != null) {
            theSummary.accept(visitor);
        }
    }

    public void setChildPadding(int left, int right) {
        // Inactive objects keep their children's insets unchanged.
        if (!this.isActive()) {
            return;
        }
        int childCount = this.getChildCount();
        int index = 0;
        while (index < childCount) {
            CrossTabCell child = this.getChild(index);

            child.setLeftInset(left);
            child.setRightInset(right);

            ++index;
        }
    }

    public FormatState getFormatState() {
        CrystalAssert.check(formatState != null);
        return formatState;
    }

    /**
     * Assigns a cross-tab format state to this object and releases the
     * previous one.
     *
     * @param formatState
     *
     */
    void setFormatState(FormatState formatState) {
        FormatState old;
        old = this.formatState;
        this.formatState = formatState;
        if (old != null) {
            old.release();
        }
    }



    /**
     * Returns the origin of the object in twips.
     */
    public TwipPoint getPosition() {
        return position;
    }

    protected void setPositionY(int y) {
        // position starts as the shared TwipPoint.ZERO, so it is replaced with a new point rather
        // than modified.
        this.position = new TwipPoint(this.position.x, y);
    }

    protected void setPositionX(int x) {
        this.position = new TwipPoint(x, this.position.y);
    }

    /**
     * Returns the dimensions of the object in twips.
     */
    public TwipSize2 getExtent() {
        return extent;
    }


    /**
     * Returns the dimensions and origin of the object as a rectangle object
     */
    TwipRect getBounds() {
        // A new rectangle is built on each call from the current position and extent.
        return new TwipRect(position, extent);
    }

    /**
     * Returns null when there is no summary object, or when the larger of the summary and inner
     * size is zero in either direction. The origin moves up and left by the summed padding, and
     * the size grows by twice that sum. Example: summary at (500,200) sized 1440x240 with paddings
     * 30/30/20/20 gives origin (440,160) and size 1560x320.
     */
    private TwipRect computeSummaryBounds() {
        int horizontalPadding = this.getLeftPadding() + this.getRightPadding();
        int verticalPadding = this.getTopPadding() + this.getBottomPadding();
        TwipRect bounds = null;
        int width;
        int height;
        if (this.summaryObject != null) {
            width = Math.max(this.summaryObject.getWidth(), this.innerWidth);
            height = Math.max(this.summaryObject.getHeight(), this.innerHeight);
            if (width == 0 || height == 0) {
                return null;
            }
            TwipPoint origin = this.summaryObject.getPosition().offset(-horizontalPadding, -verticalPadding);
            TwipSize2 size = new TwipSize2(width + 2 * horizontalPadding, height + 2 * verticalPadding);
            bounds = new TwipRect(origin, size);
        }

        return bounds;
    }

    /**
     * Returns null when there is no text object. The origin is moved up and left by the summed
     * left+right and top+bottom padding.
     */
    private TwipRect computeTextBounds() {
        int horizontalPadding = this.getLeftPadding() + this.getRightPadding();
        int verticalPadding = this.getTopPadding() + this.getBottomPadding();
        TwipRect bounds = null;
        if (this.textObject != null) {
            TwipPoint origin = this.textObject.getPosition().offset(-horizontalPadding, -verticalPadding);
            TwipSize2 textSize = this.textObject.getSize();
            TwipSize2 size = new TwipSize2(textSize.width + 2 * horizontalPadding, textSize.height + 2 * verticalPadding);
            bounds = new TwipRect(origin, size);
        }

        return bounds;
    }

    public boolean isFlexible() {
        return false;
    }


    public boolean isStretchable() {
        return false;
    }


    short getLayer() {
        return layer;
    }

    void setLayer(short layer) {
        this.layer = layer;
        // The layer is stored before refreshLayer so that the format state sees the new value. A
        // format state must exist, since getFormatState asserts.
        this.getFormatState().refreshLayer(this);
    }


    public Color getBackgroundColor() {
        return this.backgroundColor;
    }


    /**
     * Assigns a background color to this object.
     *
     * @param color A color parameter.
     */
    void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }


    /**
     * Assigns a summary object to this object.
     *
     * @param summaryObject A summary object.
     */
    void setSummaryObject(SummaryFieldObject summaryObject) {
        this.summaryObject = summaryObject;
    }

    void setTextObject(TextFieldObject textObject) {
        this.textObject = textObject;
    }

    /**
     * Retrieves the text object associated with this object, or null if
     * there is none.
     *
     * @return a text object.
     */
    public TextFieldObject getTextObject() {
        return textObject;
    }

    /**
     * Retrieves the summary object associated with this object, or null if
     * there is none.
     *
     * @return a summary object.
     */
    public SummaryFieldObject getSummaryObject() {
        return summaryObject;
    }


    /**
     * Retrieves the enabled flag for this object.
     *
     * @return a boolean result.
     *
     */
    private boolean isEnabled() {
        return true;
    }

    /**
     * Adjusts the inner width of this object by the given value.
     *
     * @param adjustment An integer representing the adjustment
     * in twips.
     */
    void adjustWidth(int adjustment) {
        // There is no clamping, so a negative adjustment can take the inner width below zero.
        innerWidth += adjustment;
    }

    /**
     * Adjusts the inner height of this object by the given value.
     *
     * @param adjustment An integer representing the adjustment
     * in twips.
     */
    void adjustHeight(int adjustment) {
        innerHeight += adjustment;
    }

    /**
     * Inner height is the extent height less twice the top and twice the bottom padding; extent
     * 300 with paddings 20/20 gives 220. Only the summary is clamped at zero. The text object and
     * innerHeight take the raw value, which may be negative.
     */
    void fitWidth() {
        TwipSize2 size = this.getExtent();
        int innerSize = size.getHeight() - 2 * this.getTopPadding() - 2 * this.getBottomPadding();
        if (this.summaryObject != null) {
            if (innerSize >= 0) {
                this.summaryObject.setHeight(innerSize);
            } else {
                this.summaryObject.setHeight(0);
            }
        }

        if (this.textObject != null) {
            this.textObject.setHeight(innerSize);
        }

        this.innerHeight = innerSize;
    }

    /**
     * Inner width is the extent width less twice the left and twice the right padding; extent 1560
     * with paddings 30/30 gives 1440. Only the summary is clamped at zero.
     */
    void fitHeight() {
        TwipSize2 size = this.getExtent();
        int innerSize = size.getWidth() - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
        if (this.summaryObject != null) {
            if (innerSize >= 0) {
                this.summaryObject.setWidth(innerSize);
            } else {
                this.summaryObject.setWidth(0);
            }
        }

        if (this.textObject != null) {
            this.textObject.setWidth(innerSize);
        }

        this.innerWidth = innerSize;
    }

    void setInnerWidth(int width) {
        // This is the inverse of getOuterWidth: each side's padding is counted twice, so an outer
        // 1560 with paddings 30/30 stores 1440.
        this.innerWidth = width - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
    }

    /**
     * Retrieves the width of this object including its padding.
     *
     * @return an integer result.
     */
    public int getOuterWidth() {
        // Example: inner 1440 plus 2*30 left and 2*30 right gives 1560.
        return innerWidth +
                2 * this.getLeftPadding() + 2 * this.getRightPadding();
    }

    void setInnerHeight(int height) {
        this.innerHeight = height -
            2 * this.getTopPadding() - 2 * this.getBottomPadding();
    }

    /**
     * Retrieves the height of this object including its padding.
     *
     * @return an integer result.
     */
    public int getOuterHeight() {
        return innerHeight +  2 * this.getTopPadding()
            + 2 * this.getBottomPadding();
    }

    /**
     * Returns the width of the text object plus padding in twips, or zero
     * if there is no text object.
     *
     * @return an integer result.
     */
    public int getTextWidth() {
        if (textObject == null) {
            return 0;
        }
        return textObject.getWidth()
                + 2 * this.getLeftPadding() + 2 * this.getRightPadding();
    }

    /**
     * Returns the height of the text object plus padding in twips, or zero
     * if there is no text object.
     *
     * @return an integer result.
     */
    public int getTextHeight() {
        if (textObject == null) {
            return 0;
        }
        return textObject.getHeight()
                + 2 * this.getTopPadding() + 2 * this.getBottomPadding();
    }


    /**
     * Returns the width of the summary object plus padding in twips, or
     * zero if there is no summary object.
     *
     * @return an integer result.
     */
    public int getSummaryWidth() {
        if (summaryObject == null) {
            return 0;
        }
        return summaryObject.getWidth() + 2
            * this.getLeftPadding() + 2 * this.getRightPadding();
    }

    /**
     * Returns the height of the summary object plus padding in twips, or
     * zero if there is no summary object.
     *
     * @return an integer result.
     */
    public int getSummaryHeight() {
        if (summaryObject == null) {
            return 0;
        }
        return summaryObject.getHeight() + 2
            * this.getTopPadding() + 2 * this.getBottomPadding();
    }

    void setSummaryHeight(int height) {
        if (summaryObject != null) {
            // The given value is reduced by twice the left and right padding and applied to the
            // summary's width, clamped at zero. Without a summary nothing changes.
            int innerSize = height - 2 * this.getLeftPadding() - 2 * this.getRightPadding();
            if (innerSize >= 0) {
                this.summaryObject.setWidth(innerSize);
            } else {
                this.summaryObject.setWidth(0);
            }
        }
    }

    void setSummaryWidth(int width) {
        if (summaryObject != null) {
            // The given value is reduced by twice the top and bottom padding and applied to the
            // summary's height, clamped at zero.
            int innerSize = width - 2 * this.getTopPadding() - 2 * this.getBottomPadding();
            if (innerSize >= 0) {
                this.summaryObject.setHeight(innerSize);
            } else {
                this.summaryObject.setHeight(0);
            }
        }
    }

    /**
     * Padding is read from the first child cell only. With no children it is taken from the parent
     * object, and at the root it falls back to the CrossTabCell default. The bottom and right
     * getters fall back to 0 instead.
     */
    public int getTopPadding() {
        if (children.size() == 0) {
            ReportObject2 ParentObject=this.getParentObject();
            if (ParentObject!=null) {
                return ParentObject.getTopPadding();
            }
            return CrossTabCell.DEFAULT_TOP_PADDING;
        }
        CrossTabCell dH = (CrossTabCell) children.get(0);
        CrystalAssert.check(dH != null);
        return dH.getTopPadding();
    }

    public int getBottomPadding() {
        if (children.size() == 0) {
            ReportObject2 ParentObject=this.getParentObject();
            if (ParentObject!=null) {
                return ParentObject.getBottomPadding();
            }
            return 0;
        }
        CrossTabCell dH = (CrossTabCell) children.get(0);
        CrystalAssert.check(dH != null);
        return dH.getBottomPadding();
    }

    /**
     * All child cells receive the same value. With no children this does nothing, so the getters
     * keep answering from the parent or the defaults.
     */
    public void setLeftPadding(int padding) {
        int numChildren = children.size();
        CrossTabCell dH;
        for (int i = 0; i < numChildren; ++i) {
            dH = (CrossTabCell) children.get(i);
            CrystalAssert.check(dH != null);
            dH.setLeftPadding(padding);
        }
    }

    public int getLeftPadding() {
        if (children.size() == 0) {
            ReportObject2 ParentObject=this.getParentObject();
            if (ParentObject!=null) {
                return ParentObject.getLeftPadding();
            }
            return CrossTabCell.DEFAULT_LEFT_PADDING;
        }
        CrossTabCell dH = (CrossTabCell) children.get(0);
        CrystalAssert.check(dH != null);
        return dH.getLeftPadding();
    }

    public int getRightPadding() {
        if (children.size() == 0) {
            ReportObject2 ParentObject=this.getParentObject();
            if (ParentObject!=null) {
                return ParentObject.getRightPadding();
            }
            return 0;
        }
        CrossTabCell dH = (CrossTabCell) children.get(0);
        CrystalAssert.check(dH != null);
        return dH.getRightPadding();
    }

    public void setRightPadding(int padding) {
        int numChildren = children.size();
        CrossTabCell dH;
        for (int i = 0; i < numChildren; ++i) {
            dH = (CrossTabCell) children.get(i);
            CrystalAssert.check(dH != null);
            dH.setRightPadding(padding);
        }
    }

    protected void resetSizes() {

        //
        // Restore the text and summary objects to their default sizes.
        //
        if (textObject != null) {
            TwipSize2 preferredSize = textObject.getPreferredSize();
            textObject.setHeight(preferredSize.height);
            textObject.setWidth(preferredSize.width);
        }

        // The summary returns to the line height of default font format 3 and a width of one inch,
        // 1440 twips.
        if (summaryObject != null) {
            FontFormat format =
                summaryObject.getContext().getDefaultFontFormat(3);
            summaryObject.setHeight(format.getLineHeight());
            summaryObject.setWidth(com.jalrolor.reports.crosstab.ReportObject2.TWIPS_PER_INCH);
        }
    }


    protected abstract void layoutContent();

    protected abstract ReportObject2 getParentObject();

    protected void setTopPadding(int padding) {
        int numChildren = children.size();
        CrossTabCell dH;
        for (int i = 0; i < numChildren; ++i) {
            dH = (CrossTabCell) children.get(i);
            CrystalAssert.check(dH != null);
            dH.setTopPadding(padding);
        }
    }

    protected void setBottomPadding(int padding) {
        int numChildren = children.size();
        CrossTabCell dH;
        for (int i = 0; i < numChildren; ++i) {
            dH = (CrossTabCell)children.get(i);
            CrystalAssert.check(dH != null);
            dH.setBottomPadding(padding);
        }
    }

    protected ReportStyle getReportStyle() {

        //
        // Obtain a reference to the cross-tab through the container.
        //
        CrossTabBase crossTab = container.getCrossTab();
        CrystalAssert.check(crossTab != null);

        //
        // Use common settings of the current cross-tab.
        //
        return crossTab.getContext().getReportStyle();
    }

    //==========================================================================
    // Abstract methods
    //==========================================================================
    protected abstract boolean placeObject(FieldObject objectInfo,
        TwipRect objectBounds);
    protected abstract void applyBounds(TwipRect objectBounds);
    protected abstract void applyPosition(TwipPoint objectPosition);
    public abstract boolean canSplitAt(int splitPoint);


    boolean isFormatted() {
        boolean result = false;
        // Returns false when there is no format state, where getFormatState would assert instead.
        if (formatState == null) {
            result = false;
        } else {;
            result = formatState.isFormatted();
        }
        return result;
    }

    /**
     * Retrieves the text associated with the current object.
     *
     * @return a String result.
     */
    public String getText() {
        return text;
    }

    boolean isActive() {
        return active;
    }

    private void setActive(boolean flag) {
        this.active = flag;
    }

    void addChild(CrossTabCell child) {
        children.add(child);
    }

    void addChildAt(int index, CrossTabCell child) {
        // An index of -1, or one at or past the end, appends the child.
        if (index == -1 || index >= children.size()) {
            addChild(child);
        } else {
            children.add(index, child);
        }
    }

    void removeChild(CrossTabCell child) {
        detachChild(child, false);
    }

    void detachChild(CrossTabCell child, boolean ignoreGaps) {
        children.remove(child);
    }

    int getChildCount() {
        return children.size();
    }

    CrossTabCell getChild(int i) {
        CrossTabCell result = null;
        result = (CrossTabCell) children.get(i);
        CrystalAssert.check(result != null);
        return result;
    }

    private void swapChildren(int index1, int index2) {
        CrossTabCell tempRef = (CrossTabCell) children.get(index1);
        children.set(index1, children.get(index2));
        children.set(index2, tempRef);
    }


    /**
     * Returns the cell linked to the given object.
     */
    protected abstract CrossTabCell findChildFor(ReportObject2 obj);



    void refreshTextFormat() {
        if (textObject != null) {
            textObject.setTextDefinition(getFormatState().getTextDefinition());
        }
    }

    /**
     * Determines if this object should be suppressed, either because it is
     * suppressed in its format state or because of the engine's suppression
     * settings.
     *
     * @return True if the object should be suppressed, false if not
     */
    protected boolean shouldSuppress() {
        boolean result = false;

        //
        // Check whether the object is suppressed in the designer.
        //
        if (getFormatState().isSuppressed()) {
            result = true;
            return result;
        }

        //
        // Check the engine's suppression settings.
        //
        EngineSettings engineSettings = container.getEngineSettings();
        CrystalAssert.check(engineSettings != null);

        // Engine settings suppress only objects that are splittable and also stretchable or
        // flexible. The base class answers false to both, so only the designer flag applies unless
        // a subclass overrides them.
        if (isStretchable() &&
            engineSettings.suppressesStretchable() && isSplittable()) {
            result = true;
            return result;
        } else if (isFlexible() &&
                 engineSettings.suppressesFlexible() && isSplittable()) {
            result = true;
            return result;
        }

        return result;
    }

    /**
     * Resets the summary object of this object.
     */
    protected void resetSummary() {
        SummaryFieldObject theSummary;
        theSummary = getSummaryObject();
        if (theSummary != null) {
            theSummary.reset();
        }
    }

    /**
     * Invalidate the text and summary contained by this object.
     *
     */
    protected void invalidate() {
        TextFieldObject theText;
        theText = getTextObject();
        if (theText != null) {
            theText.invalidate();
        }

        SummaryFieldObject theSummary;
        theSummary = getSummaryObject();
        if (theSummary != null) {
            theSummary.invalidate();
        }
    }

    /**
     * @param fieldObject Field object
     *
     * @return True if the field object is the text or summary object of
     * the current object, False otherwise
     */
    protected boolean containsObject(FieldObject fieldObject) {
        CrystalAssert.check(fieldObject != null);
        if ((summaryObject != null && summaryObject.equals(fieldObject)) ||
            (textObject != null && textObject.equals(fieldObject))) {
          return true;
        }
        return false;
    }

    /**
     * Find the slot corresponding to the specified field object.
     *
     */
    protected boolean findSlot(FieldObject fieldObject, TabObjectSlot slot) {
        // Slot 0 is the summary and slot 1 is the text, matching getObjectForSlot. fieldObject
        // must be non-null, and the summary is tested first.
        if (fieldObject.equals(summaryObject)) {
            slot.index = 0;
            return true;
        }
        if (fieldObject.equals(this.textObject)) {
            slot.index = 1;
            return true;
        }
        return false;
    }

    protected FieldObject getObjectForSlot(TabObjectSlot slot) {
        // Any index other than 0 or 1 yields null.
        if (slot.index == 0) {
            return summaryObject;
        }
        if (slot.index == 1) {
            return textObject;
        }
        return null;
    }


    /**
     * @param dataField   Field Data
     * @param nonLocalizedFieldFormulaName  String Formula name
     *
     * @return the summary or text object whose field for the formula name
     * is the given data field, or null
     */
    FieldObject findFieldObject(DataFieldDefinition dataField, String nonLocalizedFieldFormulaName) {
        // Fields are compared by identity with the given definition. The summary is checked before
        // the text, so it wins when both match.
        if (summaryObject != null &&
            summaryObject.getObjectProperties().getFieldForFormula(
                    nonLocalizedFieldFormulaName) == dataField) {
            return summaryObject;
        }

        if (textObject != null &&
            textObject.getObjectProperties().getFieldForFormula(
                    nonLocalizedFieldFormulaName) == dataField) {
            return textObject;
        }

        return null;
    }


    /**
     * @param dataFields Set fields set
     *
     * @param whichFields boolean Collect group summary fields only
     *
     */
    void collectDependencies(Set dataFields, boolean whichFields) {
        if (formatState != null) {
            formatState.collectDependencies(dataFields, whichFields);
        }
    }

    public static class DataSourceRef extends TemplateFieldUpdater.SourceRef {

    CrossTabBase dataSource;

    public DataSourceRef( CrossTabBase dataSource )
    {
        this.dataSource = dataSource;
    }

    public CrossTabBase getDataSource()
    {
        return dataSource;
    }

    }

    /**
     * Assigns the text without touching formula fields, unlike setTextAndRefresh.
     */
    void setText(String text) {
        if (!this.text.equals(text)) {
            this.text = text;
        }
    }


    /**
     * Sets the text and, when both the old and the new text are nonempty,
     * updates the formula fields of the document for the new text.
     *
     * @param text Text String
     *
     */
    void setTextAndRefresh(String text) {

        //
        // Obtain a reference to the cross-tab through the container.
        //
        CrossTabBase crossTab = container.getCrossTab();
        // These lookups are asserted even when the text does not change, so a container without a
        // cross-tab, context or field manager fails here regardless.
        CrystalAssert.check(crossTab != null);

        //
        // Obtain a reference to the context of the cross-tab.
        //
        ReportContext context = crossTab.getContext();
        CrystalAssert.check(context != null);

        //
        // Obtain reference to the field manager linked to the current document.
        //
        FieldManager fieldManager = context.getFieldManager();
        CrystalAssert.check(fieldManager != null);
        
        //
        // Synchronize the existing formulas with the new template string.
        //
        if (!this.text.equals(text)) {
            // Formula fields are rewritten only when both the old and the new text are non-empty.
            // Setting the text to or from "" just replaces it and leaves the fields untouched.
            if (this.text.length() > 0 && text.length() > 0) {

                List existingFields = new ArrayList();

                //
                // Iterate through all existing fields.
                //
                for (int i = 0;
                        i < fieldManager.getFieldCount(false, false); ++i)
                {
                    FieldDefinition fieldDefinition =
                        fieldManager.getField(i, false, false);

                    //
                    // Add the field to the list of existing fields. This is
                    // done only if the field is a data field and a formula
                    // is associated with it.
                    //
                    if (fieldDefinition.isDataField() &&
                        context.isFieldAvailable(fieldDefinition) &&
                        (((DataFieldDefinition)fieldDefinition).getFormula() != null)) {
                        existingFields.add(fieldDefinition);
                    }
                }

                //
                // Update the collected fields from the old text to the new one.
                //
                TemplateFieldUpdater.updateFields(existingFields,
                        this.text, text,
                        new DataSourceRef( crossTab ),
                        new TemplateFieldUpdater.FieldHandler[] { CrossTabFieldHandler.getInstance() },
                        context.getOptions().getFormulaOptions());
            }
            this.text = text;
        }
    }


    private Locale getLocale() {
        return container.getEnvironment().getLocale();
    }



    void createTotal(CrossTabGroup group) {

        //
        // Obtain access to document related entities.
        //
        CrossTabBase crossTab = container.getCrossTab();
        CrystalAssert.check(crossTab != null);

        //
        // Create the total summary for the current group.
        //
        summaryObject = SummaryFieldObject.create(crossTab,
                com.jalrolor.reports.crosstab.ResourceMessages.getString(getLocale(), "Total"), group);
        CrystalAssert.check(summaryObject != null);

        //
        // Assign summary-specific properties to the summary.
        //
        ReportObjectProperties2 properties =
            summaryObject.getObjectProperties().derive(false);
        summaryObject.setObjectProperties(properties);

        //
        // Assign summary-specific formatting.
        //
        ReportStyle reportStyle = getReportStyle();

        FontFormat summaryFormat;
        // With no group, the font comes from default font format 6 instead of the group options.
        if (group != null) {
            summaryFormat = group.getGroupOptions().getFontFormat();
        } else {
            summaryFormat = crossTab.getContext().getDefaultFontFormat(6);
        }
        FieldFormat format = summaryObject.getFormat();
        format.setFontFormat(summaryFormat);
        summaryObject.setFormat(format);

        // The summary starts one inch wide and one line high in the chosen font. Copying that size
        // into innerWidth and innerHeight makes the outer size equal the summary plus twice each
        // padding.
        summaryObject.setHeight(summaryFormat.getLineHeight());
        summaryObject.setWidth(com.jalrolor.reports.crosstab.ReportObject2.TWIPS_PER_INCH);

        innerWidth = summaryObject.getWidth();
        innerHeight = summaryObject.getHeight();
    }

    void createText(CrossTabGroup group) {

        //
        // Obtain the current text definition.
        //
        TextDefinition textFormat = getFormatState().getTextDefinition();
        // Without a text definition no text object is created and any existing one is kept.
        if (textFormat == null) {
            return;
        }

        //
        // Obtain access to document related entities.
        //
        CrossTabBase crossTab = container.getCrossTab();
        ReportContext context = crossTab.getContext();

        //
        // Assign text-specific formatting.
        //
        ReportStyle reportStyle = null;
        FontFormat textFormatPD=null;

        // Black applies only when there is no group; a group supplies its own text colour.
        Color textColor = Color.black;

        if (group != null) {
            textFormatPD = group.getGroupOptions().getFontFormat();
            textColor = group.getGroupOptions().getTextColor();

        } else {
            textFormatPD =context.getDefaultFontFormat(6);

        }

        CrystalAssert.check(textFormatPD != null);

        //
        // Create a new text object from the text definition.
        //

        textObject = TextFieldObject.create(crossTab,
                textFormat, textFormatPD, textColor);
        CrystalAssert.check(textObject != null);

        //
        // Replace the default values with a copy of the object's properties.
        //
        ReportObjectProperties2 properties =
                new ReportObjectProperties2(textObject.getObjectProperties());
        properties.derive(false);
        textObject.setObjectProperties(properties);

        //
        // Size the text object to its preferred size.
        //
        TwipSize2 preferredSize = textObject.getPreferredSize();
        textObject.setHeight(preferredSize.height);
        textObject.setWidth(preferredSize.width);
    }

    void writeFormat(DataWriter dataWriter, ReportContext context)
        throws SerializationException, SaveLoadException2 {

        //
            // Write the marker to denote we're writing format information.
            //
            dataWriter.startRecord(203, 1792, 1);

            dataWriter.writeColor(backgroundColor);
            extent.write(dataWriter);
            position.write(dataWriter);
            dataWriter.writeInt(innerWidth);
            dataWriter.writeInt(innerHeight);
            dataWriter.writeBoolean(active);

            dataWriter.writeShort(layer);

            // These flags are recomputed from the objects at write time because readObjectParts
            // reads a text or summary object only when the flag is set. writeChildren writes each
            // object only when it is non-null, so the flags and that payload must agree.
            hasText = (textObject != null);
            dataWriter.writeBoolean(hasText);

            hasSummary = (summaryObject != null);
            dataWriter.writeBoolean(hasSummary);
            dataWriter.writeString(text);

            dataWriter.endRecord();
    }

    /**
     * Writes the format state and the text and summary objects.
     *
     * @param dataWriter Data writer object
     *
     */
    protected void writeChildren(DataWriter dataWriter, ReportContext context)
        throws SerializationException, SaveLoadException2 {
        getFormatState().write(dataWriter, context);

        // This must agree with hasText and hasSummary as set by writeFormat, because the reader
        // decides from those flags whether these objects are present.
        if (textObject!=null)
            textObject.write(dataWriter, context);
        if (summaryObject!=null)
            summaryObject.write(dataWriter, context);
    }

    /**
     * Reads the format information written by writeFormat.
     *
     * @param dataReader Data reader object
     *
     */
    void readFormat(DataReader dataReader)
        throws SerializationException, SaveLoadException2 {

        //
        // Read the marker to denote we're reading format information.
        //
        dataReader.readRecordStart(203, 1792, 101);

        backgroundColor = dataReader.readColor();
        extent = TwipSize2.read(dataReader);
        position = TwipPoint.read(dataReader);
        innerWidth = dataReader.readInt();
        innerHeight = dataReader.readInt();
        active = dataReader.readBoolean();
        layer = (short) dataReader.readShort();

        hasText = dataReader.readBoolean();
        hasSummary = dataReader.readBoolean();
        // The text is optional at the end of the record. When no bytes remain, the current text is
        // kept, "" on a new object, and readObjectParts may then fill it from the caption.
        if (dataReader.getRemaining() > 0) {
            text = dataReader.readString();
        }

        dataReader.readRecordEnd();
    }

    void resetTextLayout() {
        if (textObject != null) {
            textObject.resetLayout();
        }
    }



    public void writeObject(ObjectWriter writer)
               throws SerializationException,
                      SaveLoadException2,
                      DriverIOException {
        // The field order here is the stream layout that readObject consumes: colour, extent,
        // position, format state, text part, summary part, inner width, inner height, active,
        // text. Both methods must change together. layer is not part of this stream.
        writer.writeColor(backgroundColor);
        extent.write(writer);
        position.write(writer);
        getFormatState().writeObject(writer);
        boolean hasPart = (textObject != null);
        writer.writeBoolean(hasPart);
        if (hasPart) {
            textObject.writeObject(writer);
            textObject.getPosition().write(writer);
            textObject.getSize().write(writer);
        }
        hasPart = (summaryObject != null);
        writer.writeBoolean(hasPart);
        if (hasPart) {
            summaryObject.writeObject(writer);
            summaryObject.getPosition().write(writer);
            summaryObject.getSize().write(writer);
        }
        writer.writeInt(innerWidth);
        writer.writeInt(innerHeight);
        writer.writeBoolean(active);
        writer.writeString(text);
    }

    void readObject(ObjectReader reader)
               throws SaveLoadException2,
                      SerializationException {
        backgroundColor = reader.readColor();
        extent = TwipSize2.read(reader);
        position = TwipPoint.read(reader);
        CrossTabBase crossTab = container.getCrossTab();
        ReportDocument document = crossTab.getDocument();
        FieldManager fieldManager = document.getContext().getFieldManager();
        getFormatState().readObject(reader, fieldManager, this);
        // Each part is preceded by a presence flag, so an absent text or summary leaves the field
        // as it was before reading.
        if (reader.readBoolean()) {
            textObject = (TextFieldObject) FieldObjectReader.read(reader, document);
            textObject.readObject(reader, crossTab);
            // onLoaded runs for the text object only when it has a key and the cross-tab's
            // registry maps that key to this very instance. The summary object below always gets
            // onLoaded.
            if ((textObject.getKey() != null) && (crossTab.getObjectRegistry().lookup(textObject.getKey()) == textObject)) {
                textObject.onLoaded();
            }
            // Position and size follow the object's own data, in the order writeObject emits them.
            // Swapping them desynchronises the rest of the stream.
            textObject.setPosition(TwipPoint.read(reader));
            textObject.setSize(TwipSize2.read(reader));
        }
        if (reader.readBoolean()) {
            summaryObject = (SummaryFieldObject) FieldObjectReader.read(reader, document);
            summaryObject.readObject(reader, crossTab);
            summaryObject.onLoaded();
            summaryObject.setPosition(TwipPoint.read(reader));
            summaryObject.setSize(TwipSize2.read(reader));
        }
        innerWidth = reader.readInt();
        innerHeight = reader.readInt();
        active = reader.readBoolean();
        text = reader.readString();
    }

    public void collectDependencies(Set dependencies, DependencyFilter filter)
    {
        TextFieldObject theText = this.getTextObject();
        if (theText != null) {
            theText.collectDependencies(dependencies, filter);
        }
        SummaryFieldObject theSummary = this.getSummaryObject();
        if (theSummary != null) {
            theSummary.collectDependencies(dependencies, filter);
        }
    }



}
