/*
 * Turns formatted sections into line-model layout, one section per modelSection call. That call
 * loads the section's geometry and colour and routes each child that shouldModelObject accepts to
 * a graphic, text, field, grid or in-place subreport path. Text and field objects come back
 * through layoutTextObject and layoutRect, which widen the running minTop/maxBottom extent and
 * record a LayoutUnit for each rect. A modeller with no parent then shifts its units to
 * section-relative positions and calls finishSection, or adds a plain line for an empty section. A
 * modeller that has a parent leaves placement to that parent, which collects its units through
 * mergeSubModeller.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObjectContainer;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.LayoutUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class AbstractLMSectionModeller
{
    private IFCMSection section;
    protected LMPageLineCollection pageLines;
    /**
     * Units recorded for the current section; with merging on they are kept across modelSection
     * calls, and they are cleared only by a non-merging section, an all-suppressed section or
     * reset.
     */
    protected final List<LayoutUnit> layoutUnits;
    protected final Properties properties;
    private final SectionInfo sectionInfo;
    private final CurrentStatusInfo currentStatus;
    private final ModellingAttributes modellingAttributes;
    /**
     * Modeller for an in-place subreport's sections; subclasses create it, and initSubModeller and
     * mergeSubModeller dereference it without a null check.
     */
    protected AbstractLMSectionModeller subModeller;
    private final AbstractLMSectionModeller parentModeller;
    protected final ILineAlgorithm lineAlgorithm;
    /**
     * Both object modellers are built once by the factory and bound to this modeller, so their
     * rects come back through layoutTextObject here.
     */
    private final ILMTextualObjectModeller textObjectModeller;
    private final ILMTextualObjectModeller fieldObjectModeller;
    /**
     * Created lazily by the first grid object or grid container, then reused for every later one,
     * including after reset.
     */
    private IGridObjectModeller gridObjectModeller;
    /**
     * Set to the current section in loadSectionInfo; modelChildObjects reads children from it by
     * index.
     */
    private IFCMObjectContents sectionContents;
    protected final ILMModellersFactory modellersFactory;
    private final boolean includeImages;
    /**
     * With minimumHeight, the inclusive lower limits used by fitsMinimumSize, read once from
     * properties.
     */
    private final int minimumWidth;
    private final int minimumHeight;
    /**
     * Left false unless the IncludeSuppressedObjects property is present.
     */
    public boolean includeSuppressed;
    private ColourValue inheritedColour = ColourValue.noColour;
    private ColourValue subreportColour = ColourValue.noColour;
    
    /**
     * These package-level setters let a parent configure a sub-modeller before it models sections;
     * see initSubModeller.
     */
    final void setPageLines(final LMPageLineCollection pageLines) {
        this.pageLines = pageLines;
    }
    
    final void setOffsetTop(final int offsetTop) {
        this.modellingAttributes.offsetTop = offsetTop;
    }
    
    final void setMergeEnabled(final boolean mergeEnabled) {
        this.modellingAttributes.mergeEnabled = mergeEnabled;
    }
    
    protected final void setContinuation(final boolean continuation) {
        this.modellingAttributes.continuation = continuation;
    }
    
    protected final ModellingAttributes getModellingAttributes() {
        return this.modellingAttributes;
    }
    
    protected final SectionInfo getSectionInfo() {
        return this.sectionInfo;
    }
    
    protected final CurrentStatusInfo getCurrentStatus() {
        return this.currentStatus;
    }
    
    /**
     * The override then replaces each later section's own background in loadSectionInfo, until
     * clearOverrideBackground or reset.
     */
    protected final void setOverrideBackground(final ColourValue overrideBackground) {
        this.sectionInfo.overrideBackground = overrideBackground;
        this.sectionInfo.overrideActive = true;
    }
    
    protected final void clearOverrideBackground() {
        this.sectionInfo.overrideBackground = ColourValue.noColour;
        this.sectionInfo.overrideActive = false;
    }
    
    public final void setSectionForeground(final ColourValue foregroundColour) {
        this.sectionInfo.foregroundColour = foregroundColour;
    }
    
    public final void setSectionBorder(final ColourValue borderColour) {
        this.sectionInfo.borderColour = borderColour;
    }
    
    final int getLastHeight() {
        return this.modellingAttributes.lastHeight;
    }
    
    final boolean isSectionOpen() {
        return this.modellingAttributes.sectionOpen;
    }
    
    /**
     * Both limits are inclusive: with a 10 by 10 minimum, a rect 10 wide and 5 high fails on
     * height.
     */
    public final boolean fitsMinimumSize(final TwipRect twipRect) {
        return twipRect != null && twipRect.getWidth() >= this.minimumWidth && twipRect.getHeight() >= this.minimumHeight;
    }
    
    protected final boolean hasParent() {
        return this.parentModeller != null;
    }
    
    /**
     * Colours a parent modeller hands to the modeller of an in-place subreport; they are kept
     * across reset, since the parent sets them once for all the subreport's sections.
     */
    public final void setInheritedColour(final ColourValue inheritedColour) {
        this.inheritedColour = inheritedColour;
    }
    
    protected final ColourValue getInheritedColour() {
        return this.inheritedColour;
    }
    
    public final void setSubreportColour(final ColourValue subreportColour) {
        this.subreportColour = subreportColour;
    }
    
    protected final ColourValue getSubreportColour() {
        return this.subreportColour;
    }
    
    final ILineAlgorithm getLineAlgorithm() {
        return this.lineAlgorithm;
    }
    
    /**
     * Makes getObjectRect return this rect, instead of the object's own location and size, for the
     * next object only; modelObject clears it afterwards.
     */
    public void startCurrentRect(final TwipRect currentRect) {
        this.currentStatus.setRect(currentRect);
    }
    
    public AbstractLMSectionModeller(final Properties properties, final AbstractLMSectionModeller parentModeller, final ILineAlgorithm lineAlgorithm, final ILMModellersFactory modellersFactory) {
        this.layoutUnits = new ArrayList<LayoutUnit>();
        this.sectionInfo = new SectionInfo();
        this.currentStatus = new CurrentStatusInfo();
        this.modellingAttributes = new ModellingAttributes();
        this.section = null;
        this.lineAlgorithm = lineAlgorithm;
        this.pageLines = null;
        this.properties = properties;
        this.subModeller = null;
        this.parentModeller = parentModeller;
        this.modellersFactory = modellersFactory;
        // The factories receive this partly built modeller; the minimum sizes and the image flag
        // are assigned only after these calls.
        this.fieldObjectModeller = this.modellersFactory.createFieldObjectModeller(this.properties, this);
        this.textObjectModeller = this.modellersFactory.createTextObjectModeller(this.properties, this);
        this.gridObjectModeller = null;
        this.sectionContents = null;
        if (this.properties.getProperty("IncludeSuppressedObjects") != null) {
            this.includeSuppressed = Boolean.parseBoolean(this.properties.getProperty("IncludeSuppressedObjects"));
        }
        // MinimumObjectWidth and MinimumObjectHeight must be present and numeric, since
        // Integer.parseInt throws NumberFormatException otherwise.
        this.minimumWidth = Integer.parseInt(properties.getProperty("MinimumObjectWidth"));
        this.minimumHeight = Integer.parseInt(properties.getProperty("MinimumObjectHeight"));
        this.includeImages = Boolean.parseBoolean(this.properties.getProperty("IncludeImages"));
    }
    
    /**
     * Drops the page-line collection as well as per-section state; the inherited and subreport
     * colours and the grid modeller survive.
     */
    public void reset() {
        this.clearPageLines();
        this.clearState();
    }
    
    private void clearPageLines() {
        this.pageLines = null;
    }
    
    /**
     * Also clears the merge and continuation flags, offsetTop and pendingHeight. It restores
     * minTop to Integer.MAX_VALUE and maxBottom to 0, so the next rect laid out defines the extent
     * afresh.
     */
    protected void clearState() {
        this.section = null;
        this.layoutUnits.clear();
        this.sectionInfo.reset();
        this.modellingAttributes.reset();
        this.currentStatus.reset();
    }
    
    public LayoutUnit layoutTextObject(final ILMTextualObjectModeller ilmTextualObjectModeller, final TwipRect twipRect, final LMUserData lmUserData, final LayoutUnit layoutUnit) {
        // When assertions are enabled this checks that the object modeller belongs to this section
        // modeller; otherwise the call just delegates to layoutRect.
        assert ilmTextualObjectModeller.getSectionModeller() == this;
        return this.layoutRect(twipRect, lmUserData, layoutUnit);
    }
    
    protected LayoutUnit layoutRect(final TwipRect twipRect, final LMUserData lmUserData, final LayoutUnit layoutUnit) {
        // minTop and maxBottom track the vertical extent of everything laid out since the last
        // reset; rects spanning 200 to 400 and then 100 to 300 leave minTop at 100 and maxBottom
        // at 400.
        if (twipRect.getTop() < this.getMinTop()) {
            this.setMinTop(twipRect.getTop());
        }
        if (twipRect.getBottom() > this.getMaxBottom()) {
            this.setMaxBottom(twipRect.getBottom());
        }
        LayoutUnit unit = null;
        // With object grouping on, each rect becomes a child of the object's detached unit, read
        // back at the index equal to the child count before adding.
        if (null != layoutUnit) {
            // add to the grouped unit and take the part for the new item
            final int itemCount = layoutUnit.getChildCount();
            layoutUnit.addChild(twipRect, lmUserData);
            unit = layoutUnit.getChild(itemCount);
        }
        else {
            // Without grouping, the line algorithm creates a standalone unit; the third argument
            // is true only for unsuppressed objects.
            unit = this.lineAlgorithm.addUnit(twipRect, lmUserData, !lmUserData.suppressed);
        }
        // Both paths record the unit here, so grouped children are shifted and checked for
        // suppression individually.
        this.layoutUnits.add(unit);
        return unit;
    }
    
    public void modelSection(final IFCMSection section) {
        // Cleared first, so isSectionOpen reports true only when this call placed or finished the
        // section.
        this.modellingAttributes.sectionOpen = false;
        this.section = section;
        this.loadSectionInfo();
        // With merging on, units from earlier sections are kept so that several sections are
        // finished together.
        if (!this.modellingAttributes.mergeEnabled) {
            this.layoutUnits.clear();
        }
        // An empty section adds no units; a top-level modeller still places it as a line, while a
        // sub-modeller leaves it to its parent.
        if (this.sectionInfo.isEmpty()) {
            if (!this.hasParent()) {
                this.placeSection();
            }
            return;
        }
        this.modelChildObjects();
        // If every unit is suppressed, or none was produced, the section is treated as empty: its
        // units and object count are cleared, so placeSection's emptiness assertion holds.
        if (this.allUnitsFinished()) {
            this.resetSectionChildren();
            if (!this.hasParent()) {
                this.placeSection();
            }
            return;
        }
        // A sub-modeller stops here; its parent collects the units through mergeSubModeller.
        if (this.hasParent()) {
            return;
        }
        // Continuation sections, and sections for which the line algorithm holds no units, are
        // neither shifted nor finished here.
        if (!this.modellingAttributes.continuation && 0 != this.lineAlgorithm.getUnitCount()) {
            this.shiftLayoutUnits();
            this.finishSection();
            this.modellingAttributes.sectionOpen = true;
        }
    }
    
    protected void loadSectionInfo() {
        final AreaPairKind sectionType = this.section.getSectionType();
        final boolean header = this.section.isHeader();
        this.sectionInfo.sectionType = LMTypes.LMSectionType.fromAreaPairKind(sectionType, header);
        // sectionContents refers to the same section; objectCount is captured once here and bounds
        // the child loop.
        this.sectionContents = this.section;
        this.sectionInfo.objectCount = this.sectionContents.getChildObjects().size();
        this.sectionInfo.backgroundColour = ColourValue.fromColor(this.section.getBackgroundColour());
        final TwipPoint location = this.section.getLocation();
        this.sectionInfo.left = location.x;
        this.sectionInfo.top = location.y;
        final TwipSize size = this.section.getSize();
        this.sectionInfo.width = size.getWidth();
        final int height = size.getHeight();
        // With merging on the stored height only grows, so merged sections share the tallest: 300
        // followed by 200 keeps 300.
        if (this.modellingAttributes.mergeEnabled) {
            if (height > this.sectionInfo.height) {
                this.sectionInfo.height = height;
            }
        }
        else {
            this.sectionInfo.height = height;
        }
        // An active override is applied after the section's own colour is read, so it always wins.
        if (this.sectionInfo.overrideActive) {
            this.sectionInfo.backgroundColour = this.sectionInfo.overrideBackground;
        }
    }
    
    private void placeSection() {
        assert this.sectionInfo.isEmpty() && !this.hasParent();
        // A continuation adds no line and records a last height of zero.
        if (this.modellingAttributes.continuation) {
            this.modellingAttributes.lastHeight = 0;
            return;
        }
        // With merging on and units pending, the merged units are shifted and finished instead of
        // adding a plain line.
        if (this.modellingAttributes.mergeEnabled && 0 != this.lineAlgorithm.getUnitCount()) {
            this.shiftLayoutUnits();
            this.finishSection();
        }
        else {
            final int height = this.sectionInfo.height;
            // Otherwise one line carrying the section's height and background is added; the first
            // argument is offsetTop plus height, so an offset of 1000 and a height of 240 give
            // 1240.
            this.pageLines.addLine(this.modellingAttributes.offsetTop + this.sectionInfo.height, height, this.sectionInfo.backgroundColour);
            this.modellingAttributes.lastHeight = height;
        }
        this.modellingAttributes.sectionOpen = true;
    }
    
    private void shiftLayoutUnits() {
        // Units move up by the section top, or by minTop when content starts above the section; a
        // top of 500 with minTop 450 shifts by 450, while minTop 600 shifts by 500 and leaves
        // content starting at 100.
        int top = this.sectionInfo.top;
        if (this.currentStatus.minTop < this.sectionInfo.top) {
            top -= this.sectionInfo.top - this.currentStatus.minTop;
        }
        final Iterator<LayoutUnit> iterator = this.layoutUnits.iterator();
        while (iterator.hasNext()) {
            iterator.next().offsetBounds(0, -top, false);
        }
    }
    
    /**
     * Subclass hook, called only by modellers without a parent and only after shiftLayoutUnits has
     * run.
     */
    protected abstract void finishSection();
    
    private void modelChildObjects() {
        // Children are visited in index order up to the count loaded in loadSectionInfo;
        // subclasses filter them through shouldModelObject.
        for (int i = 0; i < this.sectionInfo.objectCount; ++i) {
            final IFCMObjectInfo nthObject = this.sectionContents.getChildObjects().get(i);
            if (this.shouldModelObject(nthObject)) {
                this.modelObject(nthObject);
            }
        }
    }
    
    protected abstract boolean shouldModelObject(final IFCMObjectInfo p0);
    
    public void modelObject(final IFCMObjectInfo ifcmObjectInfo) {
        // Graphic and flash objects are modelled only when IncludeImages is true; a flash object
        // is modelled through its formatted fallback image.
        if (ifcmObjectInfo instanceof IFCMGraphicObject) {
            if (this.includeImages) {
                this.modelGraphicObject((IFCMGraphicObject)ifcmObjectInfo);
            }
        }
        else if (ifcmObjectInfo instanceof IFCMFlashObject) {
            if (this.includeImages) {
                this.modelGraphicObject(((IFCMFlashObject)ifcmObjectInfo).getFormattedFallBackImage());
            }
        }
        else if (ifcmObjectInfo instanceof IFCMTextObject) {
            this.textObjectModeller.modelTextualObject((IFCMTextObject)ifcmObjectInfo);
        }
        else if (ifcmObjectInfo instanceof IFCMGridObject) {
            // Grid objects, and every member of a grid container, all go to one lazily created
            // grid modeller.
            if (this.gridObjectModeller == null) {
                this.gridObjectModeller = this.modellersFactory.createGridObjectModeller(this);
            }
            this.gridObjectModeller.addObject(ifcmObjectInfo);
        }
        else if (ifcmObjectInfo instanceof IFCMGridObjectContainer) {
            if (this.gridObjectModeller == null) {
                this.gridObjectModeller = this.modellersFactory.createGridObjectModeller(this);
            }
            final IFCMGridObjectContainer ifcmGridObjectContainer = (IFCMGridObjectContainer)ifcmObjectInfo;
            for (int i = 0; i < ifcmGridObjectContainer.getGridObjectCount(); ++i) {
                this.gridObjectModeller.addObject(ifcmGridObjectContainer.getNthGridObject(i));
            }
        }
        else if (ifcmObjectInfo instanceof IFCMFieldObject) {
            this.fieldObjectModeller.modelTextualObject((IFCMFieldObject)ifcmObjectInfo);
        }
        else if (ifcmObjectInfo instanceof IFCMInPlaceSubreportObject) {
            this.modelInPlaceSubreport(ifcmObjectInfo);
        }
        // Cleared after every object, whatever its type, so a rect set by startCurrentRect never
        // applies to a second object.
        this.currentStatus.clearRect();
    }
    
    protected abstract void modelGraphicObject(final IFCMGraphicObject p0);
    
    protected abstract void modelInPlaceSubreport(final IFCMObjectInfo p0);
    
    protected void initSubModeller() {
        // The sub-modeller shares this modeller's page lines and runs as a continuation with
        // merging off, starting from this modeller's current vertical extent.
        this.subModeller.setPageLines(this.pageLines);
        this.subModeller.setContinuation(true);
        this.subModeller.setMergeEnabled(false);
        this.subModeller.setMinTop(this.getMinTop());
        this.subModeller.setMaxBottom(this.getMaxBottom());
    }
    
    /**
     * Widens this modeller's extent to include the sub-modeller's, then appends its units by
     * reference, so they are shifted and finished with this section.
     */
    protected void mergeSubModeller() {
        if (this.subModeller.getMinTop() < this.getMinTop()) {
            this.setMinTop(this.subModeller.getMinTop());
        }
        if (this.subModeller.getMaxBottom() > this.getMaxBottom()) {
            this.setMaxBottom(this.subModeller.getMaxBottom());
        }
        final Iterator<LayoutUnit> iterator = this.subModeller.layoutUnits.iterator();
        while (iterator.hasNext()) {
            this.layoutUnits.add(iterator.next());
        }
    }
    
    /**
     * getObjectRect moves every object's rect down by this amount.
     */
    public final void setPendingHeight(final int pendingHeight) {
        this.modellingAttributes.pendingHeight = pendingHeight;
    }
    
    public final void setBottomLimit(final int bottomLimit) {
        this.modellingAttributes.bottomLimit = bottomLimit;
    }
    
    protected final void setMinTop(final int minTop) {
        this.currentStatus.minTop = minTop;
    }
    
    protected final int getMinTop() {
        return this.currentStatus.minTop;
    }
    
    protected final void setMaxBottom(final int maxBottom) {
        this.currentStatus.maxBottom = maxBottom;
    }
    
    protected final int getMaxBottom() {
        return this.currentStatus.maxBottom;
    }
    
    /**
     * Prefers a rect set by startCurrentRect; otherwise it builds one with corners at the location
     * and at location plus size. Either way the rect is moved down by pendingHeight: location
     * (100, 200), size 50 by 30 and pending 1000 give 100,1200 to 150,1230.
     */
    protected TwipRect getObjectRect(final IFCMObjectInfo ifcmObjectInfo) {
        TwipRect currentRect = null;
        if (this.currentStatus.isRectSet()) {
            currentRect = this.currentStatus.currentRect;
        }
        else {
            final TwipPoint location = ifcmObjectInfo.getLocation();
            final TwipSize size = ifcmObjectInfo.getSize();
            currentRect = new TwipRect(location.x, location.y, size.getWidth() + location.x, size.getHeight() + location.y);
        }
        return currentRect.offset(0, this.modellingAttributes.pendingHeight);
    }
    
    /**
     * Also true when no units were recorded.
     */
    private boolean allUnitsFinished() {
        for (final LayoutUnit layoutUnit : this.layoutUnits) {
            if (!layoutUnit.getUserData().suppressed) {
                return false;
            }
        }
        return true;
    }
    
    private void resetSectionChildren() {
        this.layoutUnits.clear();
        this.sectionInfo.objectCount = 0;
    }
    
    /**
     * Running state for the current section: an optional rect to use for the next object, and the
     * vertical extent of laid-out content.
     */
    public static final class CurrentStatusInfo
    {
        public boolean rectSet;
        public TwipRect currentRect;
        public int minTop;
        public int maxBottom;
        
        public CurrentStatusInfo() {
            this.reset();
        }
        
        public void reset() {
            this.rectSet = false;
            this.currentRect = null;
            this.maxBottom = 0;
            // minTop starts at Integer.MAX_VALUE and maxBottom at 0, so the first rect with a
            // positive bottom sets both.
            this.minTop = Integer.MAX_VALUE;
        }
        
        public final boolean isRectSet() {
            return this.rectSet;
        }
        
        public final void clearRect() {
            this.rectSet = false;
            this.currentRect = null;
        }
        
        public final void setRect(final TwipRect currentRect) {
            this.rectSet = true;
            this.currentRect = currentRect;
        }
    }
    
    /**
     * Flags and offsets that steer section placement; callers or a parent modeller set them
     * between sections, and modelSection updates sectionOpen and lastHeight.
     */
    public static final class ModellingAttributes
    {
        public boolean mergeEnabled;
        public boolean continuation;
        public boolean sectionOpen;
        public int lastHeight;
        public int offsetTop;
        public int pendingHeight;
        public int bottomLimit;
        
        public ModellingAttributes() {
            this.reset();
        }
        
        public void reset() {
            this.sectionOpen = false;
            this.continuation = false;
            this.mergeEnabled = false;
            this.pendingHeight = 0;
            this.offsetTop = 0;
            this.lastHeight = 0;
            this.bottomLimit = Integer.MAX_VALUE;
        }
    }
    
    /**
     * Geometry and colours of the current section, reloaded by loadSectionInfo. The override
     * fields, the foreground and border colours, and the merged height carry over between sections
     * until reset.
     */
    public static final class SectionInfo
    {
        public LMTypes.LMSectionType sectionType;
        public ColourValue backgroundColour;
        public ColourValue foregroundColour;
        public ColourValue borderColour;
        public int objectCount;
        public int left;
        public int top;
        public int width;
        public int height;
        public boolean overrideActive;
        public ColourValue overrideBackground;
        
        public SectionInfo() {
            this.reset();
        }
        
        /**
         * Emptiness is judged by child count alone, so a tall section with no children still
         * counts as empty.
         */
        public final boolean isEmpty() {
            return 0 == this.objectCount;
        }
        
        public void reset() {
            this.sectionType = LMTypes.LMSectionType.LMST_UNKNOWN;
            this.backgroundColour = ColourValue.noColour;
            this.foregroundColour = ColourValue.noColour;
            this.borderColour = ColourValue.noColour;
            this.objectCount = 0;
            this.width = 0;
            this.top = 0;
            this.left = 0;
            this.height = 0;
            this.overrideActive = false;
            this.overrideBackground = ColourValue.noColour;
        }
    }
}
