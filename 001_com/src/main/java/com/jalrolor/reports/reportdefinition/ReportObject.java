/*
 * Holds the state shared by every object placed in a report section: its position through a
 * PositionHolder link to its container, its size, margins, formatting and adornment properties, an
 * XML tag, a bookmark and its guideline connections. Subclasses override the is... type queries
 * and the empty hook methods, and the base answers describe a plain object. Saving uses two
 * formats. TSLV records pair writeRecord with readRecord and writeProperties with loadContainer,
 * and readObjectRecord picks the subclass loader by record type id. The generic archive pairs
 * saveContentsIn with loadObject and loadContentsFrom, and each reader must take fields in the
 * order its writer puts them. Disposing notifies dependents, detaches connections and nulls the
 * properties, and releases the name unless the object sits in a grid; isDeleted then reports true.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.INamedObjectManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The name lives in CDObjectWithName and is registered with the manager returned by
 * getNameManager, which is the owning document.
 */
public abstract class ReportObject
extends CDObjectWithName
{
    /**
     * Used only for the debug line readRecord logs as each object loads; the category is set in
     * the static block at the end of the class.
     */
    private static final Logger logger;
    /**
     * Links the object to its container and holds its point within it. It is null before the
     * public constructors set it and again after dispose. getPosition and getPointLocation then
     * fall back to TwipPoint.ORIGIN, but setPosition, setSection and writeProperties dereference
     * it.
     */
    PositionHolder containerRef = null;
    /**
     * Raw list of GuidelineConnection entries, filled by addConnection. dispose and
     * clearConnections detach every entry before emptying the list.
     */
    List guidelineConnections = new ArrayList();
    /**
     * Optional. A null value is written to TSLV as a pair of -1 ints, and the generic archive does
     * not save it at all.
     */
    DateTimeValue dateTime = null;
    /**
     * Written by both save formats. When readRecord finds it non-empty, it raises a
     * missing-feature flag on the document.
     */
    String text = "";
    int styleFlags = 0;
    int renderFlags = 0;
    String description = "";
    /**
     * Starts as ZERO_SIZE. readRecord stores the absolute values of the width and height it reads.
     */
    TwipSize size;
    Margins margins;
    /**
     * Each public constructor gives the object its own instance. It is null only after dispose,
     * which is what isDeleted tests, and many methods here dereference it without a check.
     */
    ReportObjectProperties properties;
    /**
     * Set up like properties. getFullRect and getAdornmentMargins treat a null value as having no
     * adornment.
     */
    AdornmentProperties adornmentProperties;
    /**
     * Created by the private constructor through initXmlTag, so readRecord can read into it at
     * once. loadContentsFrom replaces it only when the archive says a tag was saved.
     */
    XmlTag xmlTag;
    ReportPartBookmark bookmark;
    /**
     * The fallback that getName returns when the inherited name is null or empty, or when the
     * object has been disposed; clearCache drops it.
     */
    private String cachedName;
    
    static boolean alwaysFalse() {
        return false;
    }
    
    /**
     * Goes section, then report definition, then document, so the object must already sit in a
     * section; with no section getReportDefinition returns null and the call fails.
     */
    public ReportDocument getDocument() {
        return this.getReportDefinition().getReportDocument();
    }
    
    /**
     * Every public constructor chains through here, so defaults and a fresh XML tag are in place
     * before the container and properties are set.
     */
    private ReportObject() {
        this.size = TwipSize.ZERO_SIZE;
        this.margins = Margins.ZERO_MARGINS;
        this.properties = null;
        this.adornmentProperties = null;
        this.xmlTag = null;
        this.bookmark = null;
        this.cachedName = null;
        this.initXmlTag();
    }
    
    ReportObject(final IReportObjectContainer reportObjectContainer) {
        this(reportObjectContainer, null, null);
    }
    
    /**
     * The object starts at the container's origin. Null properties or adornments get default
     * instances; otherwise a new instance is built from the given one instead of sharing the
     * caller's reference.
     */
    ReportObject(final IReportObjectContainer containerRef, final ReportObjectProperties properties, final AdornmentProperties adornmentProperties) {
        this();
        this.containerRef = PositionHolder.create(containerRef, TwipPoint.ORIGIN);
        if (properties == null) {
            this.properties = new ReportObjectProperties();
        }
        else {
            this.properties = new ReportObjectProperties(properties);
        }
        if (adornmentProperties == null) {
            this.adornmentProperties = new AdornmentProperties();
        }
        else {
            this.adornmentProperties = new AdornmentProperties(adornmentProperties);
        }
    }
    
    @Override
    public void dispose() {
        // Read before containerRef is nulled below, because isInGrid needs containerRef to answer.
        // Grid-based objects skip both releaseName and super.dispose.
        final boolean inGrid = this.isInGrid();
        // The name goes back to the document's name manager while the object can still give it,
        // so a later object may take it.
        if (!inGrid) {
            this.releaseName();
        }
        this.notifyDependentsOfType(ChangeType.REMOVED);
        // Walks from the last connection to the first, so indexes stay valid if a detach takes its
        // own entry out of this list; clear then empties whatever remains.
        for (int i = this.guidelineConnections.size(); i >= 1; --i) {
            ((GuidelineConnection)this.guidelineConnections.get(i - 1)).detach();
        }
        this.guidelineConnections.clear();
        this.containerRef = null;
        this.properties = null;
        this.adornmentProperties = null;
        this.xmlTag = null;
        // Goes through setBookmark so the old bookmark's values are cleared before the reference
        // is dropped.
        this.setBookmark(null);
        if (!inGrid) {
            super.dispose();
        }
    }
    
    PositionHolder getContainerRef() {
        return this.containerRef;
    }
    
    void setContainerRef(final PositionHolder containerRef) {
        this.containerRef = containerRef;
    }
    
    boolean isEnabled() {
        return true;
    }
    
    public boolean isFieldObject() {
        return false;
    }
    
    public boolean isSpecialObject() {
        return false;
    }
    
    public boolean isTextObject() {
        return false;
    }
    
    boolean isNotLinked() {
        return false;
    }
    
    public boolean isCrossTabLike() {
        return false;
    }
    
    public boolean isLineObject() {
        return false;
    }
    
    public boolean isBoxObject() {
        return false;
    }
    
    public boolean isOleObject() {
        return false;
    }
    
    public boolean isSubreportObject() {
        return false;
    }
    
    public boolean isBlobObject() {
        return false;
    }
    
    public boolean isChartLike() {
        return false;
    }
    
    public boolean isGridLike() {
        return false;
    }
    
    public boolean isOlapObject() {
        return false;
    }
    
    public boolean isPictureLike() {
        return false;
    }
    
    /**
     * A non-null holder is not enough; it must also report itself linked.
     */
    public boolean hasContainerRef() {
        if (this.containerRef == null) {
            return false;
        }
        return this.containerRef.isLinked();
    }
    
    public boolean isMapLike() {
        return false;
    }
    
    public boolean isFlashLike() {
        return false;
    }
    
    public boolean isMapObject() {
        return false;
    }

    public boolean isChart() {
        return false;
    }

    public boolean isFieldHeading() {
        return false;
    }

    public boolean isBlobFieldObject() {
        return this instanceof BlobFieldObject;
    }
    
    public boolean isDrawn() {
        return false;
    }
    
    public boolean isOpaque() {
        return false;
    }
    
    /**
     * Reads the suppress flag alone. A suppress formula is not evaluated here; hasDynamicContent
     * reports it instead.
     */
    public boolean isHidden() {
        return this.properties.isSuppress();
    }
    
    boolean isInFooterSection() {
        final Section section = this.getSection();
        // Covers group and report footers only; page footers are handled by isInHeaderOrFooter.
        return section.isGroupFooter() || section.isReportFooter();
    }
    
    boolean isQueryFormatted() {
        return this.getReportDefinition().isQueryFormatted();
    }
    
    public void setHiddenFlag(final boolean hidden) {
        // setSuppress returns the properties to keep, and that result replaces the field.
        this.properties = this.properties.setSuppress(hidden);
    }
    
    public ReportDefinition getReportDefinition() {
        final Section section = this.getSection();
        // Returns null when the object has no section, for example after dispose has cleared
        // containerRef.
        return (section == null) ? null : section.getReportDefinition();
    }
    
    /**
     * Needs a report definition, so it works only while the object sits in a section.
     */
    protected String localize(final String s) {
        return ReportDefinitionResources.loadString(this.getReportDefinition().getLocale(), s);
    }
    
    public Section getSection() {
        return (this.containerRef == null) ? null : this.containerRef.getSection();
    }
    
    void setSection(final Section section) {
        this.containerRef.setSection(section);
    }
    
    public boolean isInGrid() {
        if (this.containerRef == null) {
            return false;
        }
        return this.containerRef.isGridBased();
    }
    
    /**
     * A grid reference gives the grid directly; a grid section heading reference is reached
     * through the OlapGridHeadingOffset cast. Any other container gives null.
     */
    public GridObject getGridObject() {
        if (this.isInGrid()) {
            return ((GridObjectRef)this.containerRef).getGridObject();
        }
        if (this.hasContainerRef()) {
            return ((OlapGridHeadingOffset)this.containerRef).getGridObject();
        }
        return null;
    }
    
    int getConnectionCount() {
        return this.guidelineConnections.size();
    }
    
    GuidelineConnection getGuidelineConnection(final int index) {
        return (GuidelineConnection)this.guidelineConnections.get(index);
    }
    
    void addConnection(final GuidelineConnection guidelineConnection) {
        this.guidelineConnections.add(guidelineConnection);
    }
    
    /**
     * Searches the guideline's connection list, not this object's list, and matches by identity,
     * so it returns the first connection whose object is this instance, or null.
     */
    GuidelineConnection findConnection(final Guideline guideline) {
        for (int count = guideline.getConnectionCount(), i = 0; i < count; ++i) {
            final GuidelineConnection connection = guideline.getConnection(i);
            if (connection.getObject() == this) {
                return connection;
            }
        }
        return null;
    }
    
    public TwipPoint getPosition() {
        // An object with no container reports the origin instead of failing.
        return (this.containerRef == null) ? TwipPoint.ORIGIN : this.containerRef.getPoint();
    }
    
    public void setPosition(final TwipPoint position) {
        this.containerRef.setPoint(position);
    }
    
    public TwipSize getSize() {
        return this.size;
    }
    
    void setSize(final TwipSize size) {
        this.size = size;
    }
    
    public TwipRect getBounds() {
        // Combines the container-relative position with the stored size; adornments are not
        // included here (see getFullRect).
        return new TwipRect(this.getPosition(), this.getSize());
    }
    
    void setBounds(final TwipRect twipRect) {
        this.setPosition(twipRect.topLeft());
        this.setSize(twipRect.getSize());
    }
    
    /**
     * Integer.MIN_VALUE is a sentinel for "no default height". getEffectiveHeight tests for
     * exactly this value before falling back to the stored height.
     */
    int getDefaultHeight() {
        return Integer.MIN_VALUE;
    }
    
    /**
     * The bounds grown by the adornment; with no adornment properties it is the same as getBounds.
     */
    public TwipRect getFullRect() {
        if (this.adornmentProperties == null) {
            return this.getBounds();
        }
        return this.adornmentProperties.calcFullRect(new TwipRect(this.getPosition(), this.getSize()));
    }
    
    public int getFullLeft() {
        final TwipRect fullRect = this.getFullRect();
        // Returns the Integer.MIN_VALUE sentinel if no full rect is available.
        return (fullRect == null) ? Integer.MIN_VALUE : fullRect.getLeft();
    }
    
    public int getFullTop() {
        final TwipRect fullRect = this.getFullRect();
        return (fullRect == null) ? Integer.MIN_VALUE : fullRect.getTop();
    }
    
    public int getEffectiveHeight() {
        int defaultHeight = this.getDefaultHeight();
        // Integer.MIN_VALUE means no default height, so fall back to the stored height
        if (defaultHeight == Integer.MIN_VALUE) {
            defaultHeight = this.getBaseHeight();
        }
        return defaultHeight;
    }
    
    public int getBaseHeight() {
        return this.size.getHeight();
    }
    
    public void setHeight(final int n) {
        // Keeps the current width and replaces the immutable size with a new TwipSize.
        this.size = new TwipSize(this.size.getWidth(), n);
    }
    
    public int getBaseWidth() {
        return this.size.getWidth();
    }
    
    public void setWidth(final int n) {
        this.size = new TwipSize(n, this.size.getHeight());
    }
    
    /**
     * Moves the object only when its container is a plain position; a null holder or a grid
     * heading offset triggers the CrystalAssert below instead of a move. The y coordinate is kept
     * as it was.
     */
    void setLeft(final int n) {
        if (this.containerRef != null && !(this.containerRef instanceof OlapGridHeadingOffset)) {
            this.containerRef.setPoint(new TwipPoint(n, this.containerRef.getPoint().y));
            return;
        }
        CrystalAssert.assertTrue(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
    }
    
    /**
     * Same rule as setLeft, keeping x and replacing y.
     */
    void setTop(final int n) {
        if (this.containerRef != null && !(this.containerRef instanceof OlapGridHeadingOffset)) {
            this.containerRef.setPoint(new TwipPoint(this.containerRef.getPoint().x, n));
            return;
        }
        CrystalAssert.assertTrue(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
    }
    
    public int getLeft() {
        return this.getPosition().x;
    }
    
    public int getTop() {
        return this.getPosition().y;
    }
    
    public Margins getMargins() {
        return this.margins;
    }
    
    public int getMarginBottom() {
        return this.margins.getBottom();
    }
    
    public int getMarginLeft() {
        return this.margins.getLeft();
    }
    
    public int getMarginRight() {
        return this.margins.getRight();
    }
    
    public int getMarginTop() {
        return this.margins.getTop();
    }
    
    void setMargins(final Margins margins) {
        this.margins = margins;
    }
    
    /**
     * Bounds left minus full-rect left: with bounds left 1000 and full left 940 the adornment is
     * 60 twips wide on the left.
     */
    int getLeftAdornmentWidth() {
        return this.getBounds().getLeft() - this.getFullRect().getLeft();
    }
    
    /**
     * Bounds top minus full-rect top; a full top of 470 against a bounds top of 500 gives 30.
     */
    int getTopAdornmentHeight() {
        return this.getBounds().getTop() - this.getFullRect().getTop();
    }
    
    /**
     * Computed as full rect minus bounds, so on the bottom and right edges the value is zero or
     * positive when the adornment extends outward.
     */
    int getBottomAdornmentHeight() {
        return this.getFullRect().getBottom() - this.getBounds().getBottom();
    }
    
    /**
     * Full-rect right minus bounds right: with full right 2060 and bounds right 2000 the result is
     * 60.
     */
    int getRightAdornmentWidth() {
        return this.getFullRect().getRight() - this.getBounds().getRight();
    }
    
    /**
     * Objects with no adornment properties report zero margins rather than null.
     */
    public Margins getAdornmentMargins() {
        if (this.adornmentProperties == null) {
            return Margins.ZERO_MARGINS;
        }
        return this.adornmentProperties.getAdornmentSize();
    }
    
    /**
     * True when the display string is non-empty or a valid display string formula is set. An empty
     * display string with a null formula gives false.
     */
    public boolean hasFormula() {
        final String textValue = this.properties.getDisplayString();
        return (textValue != null && textValue.length() > 0) || !FormulaFieldDefinition.isNullOrInvalid(this.properties.getDisplayStringFormula());
    }
    
    public ReportObjectProperties getProperties() {
        return this.properties;
    }
    
    void setProperties(final ReportObjectProperties properties) {
        // The properties can be replaced but never cleared this way; only dispose leaves the field
        // null.
        CrystalAssert.assertTrue(properties != null);
        this.properties = properties;
    }
    
    public AdornmentProperties getAdornmentProperties() {
        return this.adornmentProperties;
    }
    
    void setAdornmentProperties(final AdornmentProperties adornmentProperties) {
        CrystalAssert.assertTrue(this.adornmentProperties != null);
        this.adornmentProperties = adornmentProperties;
    }
    
    /**
     * The base form ignores the colour.
     */
    void setColor(final Color color) {
    }
    
    /**
     * The base form holds no font or colour settings, so it only raises an assertion naming the
     * object.
     */
    void setFontColourProperties(final FontColourProperties fontColourProperties) {
        CrystalAssert.assertTrue(false, "Setting FontColourProperties to " + this.toString());
    }
    
    /**
     * hasDynamicContent treats a null result as having no font formulas to check.
     */
    public abstract FontColourProperties getFontColourProperties();
    
    LogicalFont getLogicalFont() {
        return null;
    }
    
    public boolean isAnalysisObject() {
        return this instanceof AnalysisObject;
    }

    public boolean hasFieldDefinition() {
        return getFieldDefinition() != null;
    }

    public FieldDefinition getFieldDefinition() {
        return null;
    }
    
    /**
     * Adds the fields referenced by the properties, the adornments and a non-empty bookmark into
     * the caller's set. Parts already null are skipped, and the options are passed through
     * unchanged to each part.
     */
    public void addDependentFields(final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) {
        if (this.properties != null) {
            this.properties.collectDependencies(set, dependencyFieldSetOptions);
        }
        if (this.adornmentProperties != null) {
            this.adornmentProperties.collectDependencies(set, dependencyFieldSetOptions);
        }
        if (this.bookmark != null && !this.bookmark.isEmpty()) {
            this.bookmark.collectDependencies(set, dependencyFieldSetOptions);
        }
    }
    
    void refreshBookmark() {
        if (this.bookmark != null) {
            this.bookmark.refreshFormulas();
        }
    }
    
    /**
     * Must stay in the same order as readRecord: size, margins written as a rect, name, a -1 tag,
     * XML tag, bookmark, text, style and render flags, description, then date and time.
     */
    void writeRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        tslvOutputRecordArchive.startRecord(158, 1792, 4);
        tslvOutputRecordArchive.writeTag(this.size.getWidth());
        tslvOutputRecordArchive.writeTag(this.size.getHeight());
        Margins.toTwipRect(this.margins).writeRecord(tslvOutputRecordArchive);
        super.writeNameTslv(tslvOutputRecordArchive);
        // readRecord reads this value back and discards it, which keeps the two methods in step.
        tslvOutputRecordArchive.writeTag(-1);
        this.xmlTag.writeToTslv(tslvOutputRecordArchive);
        ReportPartBookmark.writeBookmark(tslvOutputRecordArchive, this.bookmark);
        tslvOutputRecordArchive.writeString(this.text);
        tslvOutputRecordArchive.writeTag(this.styleFlags);
        tslvOutputRecordArchive.writeTag(this.renderFlags);
        tslvOutputRecordArchive.writeString(this.description);
        // A missing dateTime is stored as two -1 ints so the record keeps a fixed shape;
        // readRecord turns this -1 pair back into a null dateTime through fromCRDate/fromCRTime.
        if (this.dateTime == null) {
            tslvOutputRecordArchive.writeTag(-1);
            tslvOutputRecordArchive.writeTag(-1);
        }
        else {
            tslvOutputRecordArchive.writeTag(DateValue.getCRDate(this.dateTime.getDateValue()));
            tslvOutputRecordArchive.writeTag(TimeValue.getCRTime(this.dateTime.getTimeValue()));
        }
        tslvOutputRecordArchive.endRecord();
    }
    
    void readRecord(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        // Size, margins, name and the discarded tag are always read; each later part is read only
        // while the record still has data, so shorter records leave the constructor defaults.
        tslvInputRecordArchive.startRecord(158, 1792, 101);
        int width = tslvInputRecordArchive.readLength();
        int height = tslvInputRecordArchive.readLength();
        // stored sizes may be negative; only their magnitude is used
        if (width < 0) {
            width = -width;
        }
        if (height < 0) {
            height = -height;
        }
        this.size = new TwipSize(width, height);
        this.margins = Margins.fromTwipRect(TwipRect.readRecord(tslvInputRecordArchive));
        super.readNameTslv(tslvInputRecordArchive, context.getReportDocument());
        if (ReportObject.logger.isDebugEnabled()) {
            ReportObject.logger.debug((Object)("# Loading " + this.getName()));
        }
        // Takes the value writeRecord wrote as -1 and ignores it.
        tslvInputRecordArchive.readLength();
        // the remaining parts are optional and only read while the record has data left
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.xmlTag.readFromTslv(tslvInputRecordArchive);
        }
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.bookmark = ReportPartBookmark.readBookmark(tslvInputRecordArchive, context, this);
        }
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.text = tslvInputRecordArchive.readString();
            // A non-empty text here marks the document as using a feature flagged as missing
            // (the reserved feature); an empty string leaves the flag untouched.
            if (this.text != null && !this.text.equals("")) {
                context.getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature, true);
            }
            // The style and render flags follow the text in the same block, so they are read only
            // when the text was.
            CrystalAssert.assertTrue(tslvInputRecordArchive.getRemainingRecordLength() > 0);
            this.styleFlags = tslvInputRecordArchive.readLength();
            CrystalAssert.assertTrue(tslvInputRecordArchive.getRemainingRecordLength() > 0);
            this.renderFlags = tslvInputRecordArchive.readLength();
        }
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            this.description = tslvInputRecordArchive.readString();
        }
        if (tslvInputRecordArchive.getRemainingRecordLength() > 0) {
            // Date and time come as a pair and are always read together.
            final int crDate = tslvInputRecordArchive.readLength();
            final int crTime = tslvInputRecordArchive.readLength();
            this.dateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
        }
        tslvInputRecordArchive.endRecord();
    }
    
    /**
     * Reads the record type id and hands the archive to the matching subclass loader. Most loaders
     * take the container cast to Section, so for those types it must be a Section; text and field
     * objects accept any container. Before loading an OLAP grid or a map, the matching
     * missing-feature flag is raised on the document. An unknown id triggers an assertion and then
     * a SaveLoadException.
     */
    static ReportObject readObjectRecord(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context, final IReportObjectContainer reportObjectContainer) throws SaveLoadException, ArchiveException {
        switch (tslvInputRecordArchive.readRecordType(new RecordInfo()).typeId) {
            case 165: {
                return TextObject.readObjectRecord(tslvInputRecordArchive, context, reportObjectContainer);
            }
            case 159: {
                return FieldObject.readObjectRecord(tslvInputRecordArchive, context, reportObjectContainer);
            }
            case 180: {
                return ChartObject.loadChartObject(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 175: {
                return OleObject.readObject(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 185: {
                return CrossTabObject.load(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            // Three record ids all load as an OLAP grid.
            case 187:
            case 351:
            case 353: {
                context.getReportDocument().setMissingFeature(MissingFeatureType.olapGridObjectFeature, true);
                return OlapGridObject.load(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 172: {
                return BoxObject.fromRecord(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 170: {
                return LineObject.read(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 163: {
                return SubreportObject.loadSubreportObject(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 177: {
                return BlobFieldObject.load(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            case 386: {
                return FlashObject.load(tslvInputRecordArchive, context, (IReportObjectContainer)(Section)reportObjectContainer);
            }
            case 182: {
                context.getReportDocument().setMissingFeature(MissingFeatureType.mapObjectFeature, true);
                return MapObject.load(tslvInputRecordArchive, context, (Section)reportObjectContainer);
            }
            default: {
                CrystalAssert.assertTrue(false, "Unexpected Report Object Type");
                throw new SaveLoadException(ReportDefinitionResources.getFactory(), "UnexpectedReportObjectType");
            }
        }
    }
    
    /**
     * Writes the position holder, then the properties, then the adornments; loadContainer reads
     * them back in this order.
     */
    void writeProperties(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        this.containerRef.writeToArchive(tslvOutputRecordArchive);
        this.properties.saveTslvRecords(tslvOutputRecordArchive, context);
        this.adornmentProperties.writeRecords(tslvOutputRecordArchive, context);
    }
    
    /**
     * Copies the loaded position into the existing holder instead of replacing it, so the holder
     * from the constructor must already exist. The freshly read properties and adornments are
     * given this object as owner.
     */
    void loadContainer(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context, final Section section) throws SaveLoadException, ArchiveException {
        CrystalAssert.assertTrue(this.containerRef != null);
        final PositionHolder loadedRef = PositionHolder.readFromArchive(tslvInputRecordArchive);
        this.containerRef.copyFrom(loadedRef);
        // The loaded holder must name the section the caller is loading into.
        CrystalAssert.assertTrue(this.containerRef.getSection().equals(section), "Failed Assert: containerRef.getSection().equals (section)");
        this.properties = ReportObjectProperties.readTslv(tslvInputRecordArchive, context);
        this.properties.setOwner(this);
        this.adornmentProperties = AdornmentProperties.load(tslvInputRecordArchive, context);
        this.adornmentProperties.setOwner(this);
    }
    
    void onReset() {
    }
    
    public DateTimeValue getDateTime() {
        return this.dateTime;
    }
    
    void setText(final String text) {
        this.text = text;
    }
    
    void setDateTime(final DateTimeValue dateTime) {
        this.dateTime = dateTime;
    }
    
    /**
     * Removes the first entry equal to the given connection; an absent connection leaves the list
     * unchanged.
     */
    void removeConnection(final Connection connection) {
        this.guidelineConnections.remove(connection);
    }
    
    boolean overlaps(final ReportObject reportObject) {
        return false;
    }
    
    boolean overlapsReference(final ReportObject reportObject, final ReportObjectReference reportObjectReference) {
        return false;
    }
    
    ReportObject findObject(final ReportObjectReference reportObjectReference) {
        return null;
    }
    
    boolean isMovable() {
        return true;
    }
    
    void beginUpdate() {
    }
    
    void endUpdate() {
    }
    
    void setSuppressed(final boolean suppressed) {
        this.properties = this.properties.setSuppress(suppressed);
    }
    
    /**
     * True when any suppress, keep-together or expand formula is valid. Failing that, adornment
     * formulas decide. For objects that are not text objects, a valid font size or font name
     * formula also counts. For example, a field object with none of the first three formulas and
     * no adornment formulas, but with a font size formula, gives true.
     */
    boolean hasDynamicContent() {
        final FormatFormulaFieldDefinition suppressFormula = this.properties.getSuppressFormula();
        final FormatFormulaFieldDefinition keepTogetherFormula = this.properties.getKeepObjectTogetherFormula();
        final FormatFormulaFieldDefinition canGrowFormula = this.properties.getExpandFormula();
        if (FormulaFieldDefinition.isNullOrInvalid(suppressFormula) && FormulaFieldDefinition.isNullOrInvalid(keepTogetherFormula) && FormulaFieldDefinition.isNullOrInvalid(canGrowFormula)) {
            if (this.getAdornmentProperties().hasFormulaProperties()) {
                return true;
            }
            if (!this.isTextObject()) {
                final FontColourProperties fontColourProperties = this.getFontColourProperties();
                if (fontColourProperties != null) {
                    final FormatFormulaFieldDefinition fontSizeFormula = fontColourProperties.getFontSizeFormula();
                    final FormatFormulaFieldDefinition fontNameFormula = fontColourProperties.getFontNameFormula();
                    return !FormulaFieldDefinition.isNullOrInvalid(fontSizeFormula) || !FormulaFieldDefinition.isNullOrInvalid(fontNameFormula);
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * A growable, chart-like or subreport object varies in size unless it has a fixed size. A
     * cross-tab-like object with the expand flag set therefore gives false, because hasFixedSize
     * is true for it.
     */
    boolean hasVariableSize() {
        return (this.properties.isExpand() || this.isChartLike() || this.isSubreportObject()) && !this.hasFixedSize();
    }
    
    public boolean needsFormatting() {
        return this.hasVariableSize() || this.hasDynamicContent();
    }
    
    boolean hasFixedSize() {
        return this.isCrossTabLike();
    }
    
    public boolean isExportable() {
        return true;
    }
    
    boolean isAnchored() {
        return false;
    }
    
    boolean isResizable() {
        return true;
    }
    
    /**
     * Turns on format formulas, adornments and bookmarks, so any field reached by
     * addDependentFields makes the result true.
     */
    boolean hasDependentFields() {
        final HashSet set = new HashSet();
        final DependencyFieldSetOptions dependencyFieldSetOptions = new DependencyFieldSetOptions();
        dependencyFieldSetOptions.includeFormatFormulas = true;
        dependencyFieldSetOptions.includeAdornments = true;
        dependencyFieldSetOptions.includeBookmarks = true;
        this.addDependentFields(set, dependencyFieldSetOptions);
        return !set.isEmpty();
    }
    
    public boolean isDeletable() {
        return true;
    }
    
    public boolean isReadOnly() {
        return false;
    }
    
    /**
     * After dispose, when properties is null, the inherited name is ignored. A null or empty name
     * falls back to cachedName: an empty inherited name with a cached "Text1" gives "Text1", and
     * with no cached name the result is null.
     */
    public String getName() {
        String s = (this.properties == null) ? "" : super.getName();
        if (s == null || s.length() == 0) {
            s = this.cachedName;
        }
        return s;
    }
    
    void setCachedName(final String cachedName) {
        this.cachedName = cachedName;
    }
    
    /**
     * Also makes the adornments drop their cached margins; this dereferences adornmentProperties,
     * so it cannot be called after dispose.
     */
    public void clearCache() {
        this.cachedName = null;
        this.adornmentProperties.discardCachedMargins();
    }
    
    boolean isRepeated() {
        return false;
    }
    
    /**
     * Page header and footer only; a null section gives false.
     */
    boolean isInHeaderOrFooter() {
        final Section section = this.getSection();
        return section != null && (section.isPageHeader() || section.isPageFooter());
    }
    
    public boolean isInHeaderOrFooterSection() {
        return this.isInHeaderOrFooter();
    }
    
    /**
     * XML-type reports get a localized name made unique by the report definition, and other
     * reports get the formatted type name. The chosen name is recorded as used either way. Detail
     * sections, group areas and cross-tab, OLE, flash and map objects become separate elements.
     * This method sets that flag to true but never back to false.
     */
    void updateXmlTag() {
        final ReportDefinition reportDefinition = this.getReportDefinition();
        final String xmlTagName;
        if (reportDefinition.isXmlTypeReport()) {
            xmlTagName = this.buildLocalizedXmlTagName();
        }
        else {
            xmlTagName = this.getFormattedTypeName();
        }
        this.xmlTag.setName(xmlTagName);
        reportDefinition.addUsedName(xmlTagName);
        final Section section = this.getSection();
        final Area area = section.getArea();
        if (section.isDetail() || area.isGroup() || this.isCrossTabLike() || this.isOleObject() || this.isFlashLike() || this.isMapObject()) {
            this.xmlTag.setSeparateElement(true);
        }
    }
    
    XmlTag getXmlTag() {
        return this.xmlTag;
    }
    
    /**
     * The first check that matches wins, so an object that is both grid-like and OLAP gets
     * XML_CROSSTABOBJ, and flash-like objects share the chart key.
     */
    String getXmlTagName() {
        this.getReportDefinition().getLocale();
        if (this.isTextObject()) {
            return this.localize("XML_TEXTOBJ");
        }
        if (this.isSubreportObject()) {
            return this.localize("XML_SUBREPORTOBJ");
        }
        if (this.isGridLike()) {
            return this.localize("XML_CROSSTABOBJ");
        }
        if (this.isOlapObject()) {
            return this.localize("XML_OLAPOBJ");
        }
        if (this.isOleObject()) {
            return this.localize("XML_OLEOBJ");
        }
        if (this.isFieldObject()) {
            return this.localize("XML_FIELDOBJ");
        }
        if (this.isFlashLike()) {
            return this.localize("XML_CHARTOBJ");
        }
        if (this.isMapObject()) {
            return this.localize("XML_MAPOBJ");
        }
        if (this.isLineObject()) {
            return this.localize("XML_LINEOBJ");
        }
        if (this.isBoxObject()) {
            return this.localize("XML_BOXOBJ");
        }
        return this.localize("XML_REPORTOBJ");
    }
    
    /**
     * Field objects replace the generic tag name with their field definition's plain name, and
     * isField tells makeUniqueXmlTagName which kind of name it is making unique.
     */
    String buildLocalizedXmlTagName() {
        final ReportDefinition reportDefinition = this.getReportDefinition();
        boolean isField = false;
        String xmlTagName = this.getXmlTagName();
        if (this.isFieldObject()) {
            xmlTagName = this.getFieldDefinition().getPlainName();
            isField = true;
        }
        return reportDefinition.makeUniqueXmlTagName(xmlTagName, isField);
    }
    
    /**
     * Checks run in order and the first match wins. A field object gives FormattedField only for
     * the listed value-type codes and falls through to UnknownObject otherwise; code 12, for
     * example, gives UnknownObject. OLE, flash and map objects map to FormattedPicture only when
     * they are not field objects.
     */
    String getFormattedTypeName() {
        if (this.isTextObject()) {
            return "FormattedText";
        }
        if (this.isSubreportObject()) {
            return "FormattedSubreport";
        }
        if (this.isGridLike()) {
            return "FormattedGrid";
        }
        if (this.isOlapObject()) {
            return "FormattedGrid";
        }
        if (this.isFieldObject()) {
            final FieldDefinition fieldDefinition = this.getFieldDefinition();
            switch (fieldDefinition.getValueType().getCode()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                case 15: {
                    return "FormattedField";
                }
            }
        }
        else if (this.isOleObject() || this.isFlashLike() || this.isMapObject()) {
            return "FormattedPicture";
        }
        return "UnknownObject";
    }
    
    public ReportPartBookmark getBookmark() {
        return this.bookmark;
    }
    
    /**
     * The previous bookmark's values are cleared even when the same bookmark is passed back in.
     */
    void setBookmark(final ReportPartBookmark bookmark) {
        if (this.bookmark != null) {
            this.bookmark.clearValues();
        }
        this.bookmark = bookmark;
    }
    
    /**
     * A new tag is not a separate element; updateXmlTag may turn that on later.
     */
    void initXmlTag() {
        (this.xmlTag = new XmlTag()).setSeparateElement(false);
    }
    
    @Override
    protected INamedObjectManager getNameManager() {
        // The owning document serves as the name manager, reached through the section and the
        // report definition.
        return this.getDocument();
    }
    
    /**
     * The argument is not used; only the read-only property decides.
     */
    public boolean isEnabledFor(final int n) {
        return !this.getProperties().isReadOnly();
    }
    
    TwipSize getDefaultSize() {
        return TwipSize.ZERO_SIZE;
    }
    
    /**
     * Field order must match loadContentsFrom: object type, size, margins, properties, adornments,
     * name, a flag and the XML tag, a flag and the bookmark, render flags, style flags, text,
     * description. The date and time are not part of this format.
     */
    public void saveContentsIn(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException, NotImplementedException {
        ReportObjectFactory.writeObjectType(this, outputArchive);
        this.size.saveContentsIn(outputArchive);
        this.margins.store(outputArchive);
        this.properties.save(outputArchive);
        this.adornmentProperties.save(outputArchive);
        super.writeNameTo(outputArchive);
        final boolean hasXmlTag = this.xmlTag != null;
        outputArchive.writeBoolean(hasXmlTag);
        if (hasXmlTag) {
            this.xmlTag.writeToArchive(outputArchive);
        }
        final boolean hasBookmark = this.bookmark != null;
        outputArchive.writeBoolean(hasBookmark);
        if (hasBookmark) {
            this.bookmark.save(outputArchive);
        }
        outputArchive.writeInt(this.renderFlags);
        outputArchive.writeInt(this.styleFlags);
        outputArchive.writeString(this.text);
        outputArchive.writeString(this.description);
    }
    
    static ReportObject loadObject(final IInputArchive inputArchive, final Section section) throws ArchiveException, SaveLoadException {
        // The factory reads the object type and creates the instance, and the rest of the stream
        // is read into it against the given section.
        final ReportObject reportObject = ReportObjectFactory.readObject(inputArchive, section);
        reportObject.loadContentsFrom(inputArchive, (IReportObjectContainer)section);
        return reportObject;
    }
    
    /**
     * The container link is rebuilt at the origin, and the report definition's field manager, cast
     * to FieldDefinitionArchiver, resolves field references while the properties and adornments
     * load. Missing XML tag or bookmark flags leave the constructor's tag and the current bookmark
     * in place.
     */
    void loadContentsFrom(final IInputArchive inputArchive, final IReportObjectContainer reportObjectContainer) throws ArchiveException, SaveLoadException {
        this.containerRef = PositionHolder.create(reportObjectContainer, TwipPoint.ORIGIN);
        final FieldDefinitionArchiver fieldDefinitionArchiver = (FieldDefinitionArchiver)reportObjectContainer.getReportDefinition().getFieldManager();
        this.size = TwipSize.LoadFrom(inputArchive);
        this.margins = Margins.Load(inputArchive);
        (this.properties = new ReportObjectProperties()).load(inputArchive, fieldDefinitionArchiver);
        (this.adornmentProperties = new AdornmentProperties()).load(inputArchive, fieldDefinitionArchiver);
        super.readNameFrom(inputArchive);
        if (inputArchive.readBoolean()) {
            (this.xmlTag = new XmlTag()).readFromArchive(inputArchive);
        }
        if (inputArchive.readBoolean()) {
            this.bookmark = ReportPartBookmark.loadBookmark(inputArchive, this);
        }
        this.renderFlags = inputArchive.readByte();
        this.styleFlags = inputArchive.readByte();
        this.text = inputArchive.readString();
        this.description = inputArchive.readString();
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReportObject:");
        if (this.isInGrid()) {
            sb.append("<reportObjectReference=");
            final ReportDefinition reportDefinition = this.getReportDefinition();
            if (reportDefinition == null) {
                sb.append("null");
            }
            else {
                final ReportObjectReference reference = reportDefinition.getReportObjectReference(this);
                if (reference == null) {
                    sb.append("null");
                }
                else {
                    sb.append(reference.toString());
                }
            }
        }
        else {
            sb.append("<name=");
            sb.append(this.getName());
        }
        sb.append(">");
        return sb.toString();
    }
    
    public TwipPoint getPointLocation() {
        // Gives the same point as getPosition, with the origin when no container is set.
        return (this.getContainerRef() != null) ? this.containerRef.getPoint() : TwipPoint.ORIGIN;
    }
    
    /**
     * Detaches every connection like dispose does, but leaves the object otherwise usable.
     */
    void clearConnections() {
        for (int i = this.getConnectionCount() - 1; i >= 0; --i) {
            this.getGuidelineConnection(i).detach();
        }
        this.guidelineConnections.clear();
    }
    
    public String getText() {
        return this.text;
    }
    
    // Base forms of members that subclasses override (GridObject, CrossTabObject,
    // OlapGridSectionHeadingObject, SubreportObject) and that callers ask any report object for.

    public boolean isGridObject() {
        return false;
    }

    public boolean isVisible() {
        // The negation of isHidden, so only the suppress flag decides.
        return !this.isHidden();
    }

    /**
     * Objects are printed unless a subclass says otherwise.
     */
    public boolean isPrintable() {
        return true;
    }

    boolean isLayoutFixed() {
        return false;
    }

    /**
     * A plain object holds no references to other objects to refresh.
     */
    void refreshReferences() {
    }

    /**
     * A plain object keeps no section references of its own.
     */
    void resetSectionRefs() {
    }

    protected String getObjectTypeName() {
        return this.getDefaultBaseName();
    }

    protected int getMinHeight() {
        return 0;
    }

    /**
     * Drops the object's name from the document's name registry.
     */
    void unregisterName() {
        this.releaseName();
    }

    /**
     * Called by the section that deletes the object, before its dependents are told; a plain
     * object has nothing to detach.
     */
    void onRemoved() {
    }

    /**
     * The last step of deleting an object from its section: the object is disposed.
     */
    public void onDispose() {
        this.dispose();
    }

    /**
     * A disposed object has no properties left.
     */
    boolean isDeleted() {
        return this.properties == null;
    }

    /**
     * Objects can be selected unless a subclass says otherwise.
     */
    /**
     * Objects are shown in their section unless a subclass says otherwise.
     */
    public boolean isVisibleInSection() {
        return true;
    }

    /**
     * Objects whose content depends on their section; a plain object is not.
     */
    public boolean isSectionBound() {
        return false;
    }

    /**
     * Objects that must stay inside their section when the layout changes; a plain object need
     * not.
     */
    public boolean isInSection() {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * A plain object keeps no layout of its own; grids override these.
     */
    void resetLayout() {
    }

    void refreshLayout() {
    }

    /**
     * Called by a grid group once its objects are placed. A plain object keeps no state that
     * waits on its placement; grids override refreshLayout for that.
     */
    void finish() {
    }

    static {
        // All of this class's log output goes to this category.
        logger = Logger.getLogger("com.jalrolor.reports.reportdefinition.reportobject");
    }

    /**
     * A plain object placed in a grid lies within one group; it spans no groups.
     */
    boolean spansGroups() {
        return false;
    }
}
