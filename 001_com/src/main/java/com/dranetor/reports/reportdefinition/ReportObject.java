/*
 * Abstract base for report objects. Each object keeps its own size, a ContainerRef that supplies
 * its section, its absolute position and any enclosing grid, its object and adornment properties,
 * an XML tag, an optional bookmark and a list of guideline connections. Position, section and
 * definition all come through the ContainerRef, so once unregisterName clears that ref, the
 * queries built on it answer null, zero or false. Objects persist along two paths whose field
 * orders must match between save and load. The TSLV record path runs saveTslv/loadTslv, then
 * saveReferences/loadTslvWithSection, with loadObjectByType choosing the subclass from the record
 * id. The generic archive path runs saveToArchive/loadFrom through ReportObjectFactory, and
 * cloneObject reuses it by saving into a stream and reading back. Most members here are hooks with
 * constant answers that subclasses may override.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.HyperlinkType;
import com.dranetor.reports.enterpriserepository.CEURIUtil;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.priterio.reportformulacomponent.RFCReportObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses must supply getFontColourProperties. Naming and registration come from
 * CDObjectWithName, with the report document acting as name manager through getNameManager.
 */
public abstract class ReportObject extends CDObjectWithName implements RFCReportObject {
    static boolean isLegacy() {
        return false  ;

    }

    /**
     * Needs a section: getDefinition is null for an object without a container ref or section, so
     * this call is only valid on a placed object.
     */
    ReportDocument getReportDocument() {
        return getDefinition().getReportDocument()  ;

    }

    /**
     * Every constructor passes through here, so xmlTag is non-null from construction until
     * unregisterName or a load replaces it.
     */
    private ReportObject() {
        initXmlTag();
    }

    ReportObject(IReportObjectContainer container) {
        this(container, null, null);
    }

    /**
     * The object starts at the container's zero position. Null property arguments give default
     * property objects; otherwise new property objects are built from the given ones.
     */
    ReportObject(IReportObjectContainer container, ReportObjectProperties objectProperties, AdornmentProperties adornment) {
        this()  ;
        this.containerRef = ContainerRef.create(container, TwipPoint.ZERO_POSITION)  ;
        if (objectProperties == null) {
            this.properties = new ReportObjectProperties()  ;
        } else {
            this.properties = new ReportObjectProperties(objectProperties)  ;
        }

        if (adornment == null) {
            this.adornmentProperties = new AdornmentProperties()  ;
        } else {
            this.adornmentProperties = new AdornmentProperties(adornment)  ;
        }

    }

    @Override
    public void unregisterName() {
        // Read before the container ref is cleared below, because isVisible answers false once
        // containerRef is null.
        boolean wasVisible = this.isVisible()  ;
        // Listeners are told before any state is dropped, so they still see the object's section,
        // properties and name.
        this.notifyChanged(ChangeType.toBeDeleted)  ;
        int index = this.guidelineConnections.size()  ;

        // Walks the connections from last to first by index and detaches each, then empties the
        // list in one step.
        while(index >= 1) {
            GuidelineConnection connection = this.guidelineConnections.get(index - 1)  ;
            connection.detach()  ;
            --index  ;
        }

        this.guidelineConnections.clear()  ;
        this.containerRef = null  ;
        this.properties = null  ;
        this.adornmentProperties = null  ;
        this.xmlTag = null  ;
        // setBookmark clears the contents of the current bookmark before dropping it.
        this.setBookmark(null)  ;
        // Only objects that were not held through a grid ref release their name here; register and
        // unregister below do nothing for grid-ref objects, so the two sides stay paired.
        if (!wasVisible) {
            super.unregisterName()  ;
        }

    }

    /**
     * Package-level access to the shared ContainerRef; null after unregisterName.
     */
    ContainerRef getContainerRef() {
        return this.containerRef  ;
    }

    void setContainerRef(ContainerRef containerRef) {
        this.containerRef = containerRef  ;
    }

    boolean isPositionable() {
        return true  ;

    }

    boolean isFloating() {
        return false  ;

    }

    public boolean isLinked() {
        return false  ;

    }

    public boolean isCollapsed() {
        return false  ;

    }

    public boolean isSuppressed() {
        // Reads the flag from the object properties, so it fails after unregisterName has nulled
        // them.
        return this.properties.isSuppressed()  ;

    }

    public void setSuppressed(boolean suppressed) {
        this.properties.setSuppressed(suppressed)  ;
    }

    /**
     * Null when the object has no container ref or its ref has no section.
     */
    public IReportDefinition getReportDefinition() {
        Section section = this.getSection()  ;
        return section == null ? null : section.getReportDefinition()  ;

    }

    /**
     * The cast assumes every section hands back a ReportDefinitionModel; null passes through
     * unchanged.
     */
    public ReportDefinitionModel getDefinition() {
        return (ReportDefinitionModel)this.getReportDefinition()  ;

    }

    /**
     * Brings an object's own definition (grid, visualization) up to date with the section it now
     * sits in. Objects without such a definition have nothing to refresh.
     */
    void refreshDefinition() {
    }

    /**
     * A constructor that is given its section hooks the object's own definition up to it.
     */
    void attachToSection() {
        refreshDefinition();
    }

    /**
     * Analysis objects (charts, maps, visualizations) answer true.
     */
    boolean isAnalysisObject() {
        return false;
    }

    /**
     * Whether objects take the old (8.0) base names, a fixed "Field" for every field object, rather
     * than names made from their definitions. The old convention is off, as in the other copy of
     * this class (Use80BaseNamingConvention).
     */
    boolean isDefaultNamed() {
        return false  ;
    }

    /**
     * Whether the object's content is text; field and text objects say so.
     */
    public boolean isTextual() {
        return false  ;
    }

    public boolean isSizeFixed() {
        return this.getObjectProperties().isFixedSize()  ;
    }

    /**
     * Whether the object must be evaluated even where its section isn't printed; plain objects
     * need not be.
     */
    public boolean isAlwaysEvaluated() {
        return false  ;
    }

    /**
     * Brings properties that follow the system defaults up to date; plain objects have none.
     */
    void updateSystemProperties() {
    }

    /**
     * The text the object shows; plain objects show their display name.
     */
    String getFormattedText() {
        return this.getDisplayName()  ;
    }

    /**
     * Readies the object's formatting before its text is formatted; plain objects need nothing.
     */
    void prepareFormatting() {
    }

    /**
     * Whether the object may be cut at the given offset from its top, so that its rest goes on in
     * the next part of the section (SectionFormatter): unless it is kept together; the offset does
     * not matter (as the 002 copy's canCutObject).
     */
    public boolean canSplitAt(int offset) {
        return !this.getObjectProperties().isKeepObjectTogether()  ;
    }

    /**
     * A hyperlink is a non-empty constant hyperlink text or a hyperlink formula with code.
     */
    public boolean hasHyperlink() {
        // A constant text counts only when it has at least one character; otherwise a formula
        // decides, and a null formula or one without code means no hyperlink.
        String hyperlinkText = this.properties.getHyperlinkText()  ;
        if (hyperlinkText != null && hyperlinkText.length() > 0) {
            return true  ;
        }
        return !FormulaFieldDefinition.isNullOrNoCode(this.properties.getHyperlinkTextFormula())  ;
    }

    /**
     * The width the object's text can take: its own width.
     */
    public int getTextWidth() {
        return this.getWidth()  ;
    }

    /**
     * Renames the object; false when the name is taken or not valid.
     */
    public boolean applyNameChange(String newName) {
        return this.setName(newName)  ;
    }

    public String getCaption() {
        return this.caption  ;
    }

    public void setCaption(String caption) {
        this.caption = caption  ;
    }

    /**
     * The object spans the full usable width of the page from its left edge.
     */
    public boolean isFullWidth() {
        ReportDefinitionModel definition = this.getDefinition()  ;
        // Example: with a usable page width of 10080, an object at x 0 and width 10080 is full
        // width, while the same object at x 60 is not. An object without a definition never is.
        return definition != null && this.getX() <= 0 && this.getWidth() >= definition.getUsablePageWidth()  ;
    }

    /**
     * The width of the object with its border.
     */
    public int getBoundingWidth() {
        return this.getFullRect().getWidth()  ;
    }

    /**
     * The hyperlink settings (type and text) are kept with the object's properties.
     */
    public ReportObjectProperties getHyperlinkProperties() {
        return this.getObjectProperties()  ;
    }

    /**
     * True if the object can repeat on horizontal pages; subclasses that cannot (grids) return
     * false. Moved from the 002 copy of this class.
     */
    public boolean canRepeatOnHorizontalPages() {
        return true;
    }

    /**
     * True when the object may grow past its designed size to show all of its contents. A grid
     * (cross-tab) or subreport object always grows with its data, whatever its can-grow flag, as
     * in the 002 copy of this class.
     */
    public boolean canGrow() {
        // An object whose expand flag is off still grows when it is a GridObject or
        // SubreportObject.
        return this.getObjectProperties().isExpand() || this instanceof GridObject || this instanceof SubreportObject;
    }

    /**
     * True for an object that stands in a grid (cross tab or value grid).
     */
    public boolean isInGrid() {
        return this.getGridObject() != null;
    }

    /**
     * True for an object that shows text: a text object (the SDK's Text property) or a field
     * object (whose display string formula is a field format formula).
     */
    public boolean hasTextProperty() {
        return this instanceof TextObject || this instanceof FieldObject;
    }

    /**
     * An object inside a grid (cross tab) has the grid as its parent object.
     */
    public boolean hasParentObject() {
        return this.getParentObject() != null  ;
    }

    public GridObject getParentObject() {
        // Same answer as getGridObject: the grid only when the container ref is a grid ref, else
        // null.
        return this.isVisible() ? this.getGridObject() : null  ;
    }

    static ReportObject loadObject(IInputArchive archive, Section section) throws ArchiveException, SaveLoadException {
        // Same as createFromArchive: the factory reads the type and builds the object, then
        // loadFrom fills it.
        return createFromArchive(archive, section)  ;
    }

    /**
     * Grid objects hold other objects (GridObject overrides this).
     */
    boolean containsObject(ReportObject object) {
        return false;
    }

    /**
     * Releases the bookmark before the section deletes the object.
     */
    void prepareForDelete() {
        releaseBookmark();
    }

    /**
     * Whether the storage the object keeps in the document can be released; plain objects keep
     * none. Objects holding an embedded storage (OLE, flash) release it here.
     */
    boolean isReleasable() {
        return true;
    }

    /**
     * The change the object is marked for (e.g. toBeDeleted once its section deletes it).
     */
    void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    protected String loadResourceString(String key) {
        // Needs a definition, so only objects placed in a section can load resource strings; the
        // definition's locale picks the language.
        return ReportDefinitionResources.loadString(this.getDefinition().getLocale(), key)  ;

    }

    public Section getSection() {
        // Null when the object has no container ref, for instance after unregisterName.
        return this.containerRef == null ? null : this.containerRef.getSection()  ;

    }

    void setSection(Section section) {
        // Requires a container ref; unlike getSection, this does not check for null.
        this.containerRef.setSection(section)  ;
    }

    @Override
    public boolean isVisible() {
        // In this class "visible" means the container ref is a grid ref, that is, the object sits
        // inside a grid; a missing ref answers false.
        if (this.containerRef == null) {
            return false  ;

        } else {
            return this.containerRef.isGridObjectRef()  ;

        }
    }

    @Override
    public GridObject getGridObject() {
        if (this.isVisible()) {
            // The cast holds because isVisible has just confirmed the ref is a grid ref.
            return ((GridContainerRef)this.containerRef).getGridObject()  ;

        } else {
            return null  ;

        }
    }

    int getConnectionCount() {
        return this.guidelineConnections.size()  ;

    }

    GuidelineConnection getConnection(int index) {
        return this.guidelineConnections.get(index)  ;
    }

    void addConnection(GuidelineConnection connection) {
        this.guidelineConnections.add(connection)  ;
    }

    /**
     * Searches the guideline's connection list, not this object's own list, for the first
     * connection that points back to this object; null when there is none.
     */
    GuidelineConnection findConnection(Guideline guideline) {
        int count = guideline.getConnectionCount()  ;

        for(int index = 0  ; index < count  ; ++index) {
            GuidelineConnection connection = guideline.getConnection(index)  ;
            if (connection.getReportObject() == this) {
                return connection  ;

            }
        }

        return null  ;

    }

    /**
     * Tries to attach this object to one guideline. The position must match one of the object's
     * edges or centres exactly; otherwise nothing is connected and the answer is false.
     */
    boolean connectGuideline(Guideline guideline) {
        if (!assertionsDisabled && guideline == null) {
            throw new AssertionError()  ;

        } else {
            TwipRect rect = this.getRect()  ;
            int unsetValue = this.getUnsetValue()  ;
            int position = guideline.getPosition()  ;
            // A guideline that is not horizontal is matched against x values. Left is tested
            // before right, so a zero-width object connects by LEFT.
            if (!guideline.isHorizontal()) {
                Connection.XConnectionKind xKind  ;
                if (position == rect.left) {
                    xKind = Connection.XConnectionKind.LEFT  ;
                } else if (position == rect.right) {
                    xKind = Connection.XConnectionKind.RIGHT  ;
                } else {
                    // The centre uses integer division. Example: left 100 and right 301 give
                    // (401)/2 = 200, so a guideline at 200 connects as CENTER and one at 201 is
                    // refused.
                    if (position != (rect.left + rect.right) / 2) {
                        return false  ;

                    }

                    xKind = Connection.XConnectionKind.CENTER  ;
                }

                // The connection is made with an x kind that matched and a vertical CENTER, and no
                // offsets.
                Connection.ConnectionPoint point = new Connection.ConnectionPoint(xKind, Connection.YConnectionKind.CENTER)  ;
                new GuidelineConnection(this, point, guideline, 0, 0)  ;
                return true  ;
            } else if (guideline.isHorizontal()) {
                // Drawing objects never connect to horizontal guidelines through this method.
                if (this instanceof DrawingObject) {
                    return false  ;
                } else {
                    Connection.YConnectionKind yKind  ;
                    if (unsetValue != Integer.MIN_VALUE && position == rect.top + unsetValue) {
                        yKind = Connection.YConnectionKind.HEIGHT_BOTTOM  ;
                    } else if (position == rect.top) {
                        yKind = Connection.YConnectionKind.TOP  ;
                    } else if (position == rect.bottom) {
                        yKind = Connection.YConnectionKind.BOTTOM  ;
                    } else {
                        // Same integer centre rule as for x: top 0 and bottom 241 give a centre of
                        // 120.
                        if (position != (rect.top + rect.bottom) / 2) {
                            return false  ;
                        }

                        yKind = Connection.YConnectionKind.CENTER  ;
                    }

                    Connection.ConnectionPoint point = new Connection.ConnectionPoint(Connection.XConnectionKind.CENTER, yKind)  ;
                    new GuidelineConnection(this, point, guideline, 0, 0)  ;
                    return true  ;
                }
            } else {
                return false  ;

            }
        }
    }

    /**
     * Reconnects to every ruler guideline whose position equals one of the stored bounds. The
     * findConnection test skips guidelines that are already connected, so calling this twice adds
     * no duplicates.
     */
    boolean connectGuidelines(Guideline.Bounds bounds) {
        ReportDefinitionModel definition = this.getDefinition()  ;
        // Without a definition no ruler can be reached, and nothing is connected.
        if (definition == null) {
            return false  ;

        } else {
            RulerDefinition.Horizontal horizontalRuler = definition.getHorizontalRuler()  ;
            Guideline guideline  ;
            int position  ;
            if (horizontalRuler != null) {
                for(int index = 0  ; index < horizontalRuler.getGuidelineCount()  ; ++index) {
                    guideline = horizontalRuler.getGuideline(index)  ;
                    if (!assertionsDisabled && guideline == null) {
                        throw new AssertionError()  ;

                    }

                    position = guideline.getPosition()  ;
                    // Guidelines from the definition's horizontal ruler are compared with the top,
                    // left, right and bottom bounds. connectGuideline's answer is ignored, so a
                    // guideline that matches a bound but no current edge stays unconnected.
                    if ((position == bounds.top || position == bounds.left || position == bounds.right || position == bounds.bottom) && this.findConnection(guideline) == null) {
                        this.connectGuideline(guideline)  ;
                    }
                }
            }

            Section section = this.getSection()  ;
            // When the object has no section, the answer is false even if guidelines from the
            // horizontal ruler were already connected above.
            if (section == null) {
                return false  ;

            } else {
                RulerDefinition.Vertical verticalRuler = section.getVerticalRuler()  ;
                if (verticalRuler != null) {
                    for(int index = 0  ; index < verticalRuler.getGuidelineCount()  ; ++index) {
                        guideline = verticalRuler.getGuideline(index)  ;
                        if (!assertionsDisabled && guideline == null) {
                            throw new AssertionError()  ;

                        }

                        position = guideline.getPosition()  ;
                        // Guidelines from the section's vertical ruler are compared with the
                        // width, height, minWidth and minHeight bounds instead.
                        if ((position == bounds.width || position == bounds.height || position == bounds.minWidth || position == bounds.minHeight) && this.findConnection(guideline) == null) {
                            this.connectGuideline(guideline)  ;
                        }
                    }
                }

                return true  ;

            }
        }
    }

    /**
     * Writes the position of each connected guideline into the Bounds field chosen by its
     * connection point. Only guideline connections are considered, and kind codes other than 0 to
     * 3 leave the bounds unchanged.
     */
    void fillGuidelineIds(Guideline.Bounds bounds) {
        for(int index = 0  ; index < this.getConnectionCount()  ; ++index) {
            Connection connection = this.getConnection(index)  ;
            if (connection.isGuidelineConnection()) {
                GuidelineConnection guidelineConnection = (GuidelineConnection)connection  ;
                Connection.ConnectionPoint point = guidelineConnection.getConnectionPoint()  ;
                Guideline guideline = guidelineConnection.getGuideline()  ;
                int position = guideline.getPosition()  ;
                if (guideline.isHorizontal()) {
                    // For a horizontal guideline, the code of the x kind picks the field.
                    switch (point.getXKind().getCode()) {
                        case 0:
                            bounds.width = position  ;
                            break  ;
                        case 1:
                            bounds.minHeight = position  ;
                            break  ;
                        case 2:
                            bounds.height = position  ;
                            break  ;
                        case 3:
                            bounds.minWidth = position  ;
                    }
                } else if (!guideline.isHorizontal()) {
                    // For any other guideline, the code of the y kind picks the field.
                    switch (point.getYKind().getCode()) {
                        case 0:
                            bounds.top = position  ;
                            break  ;
                        case 1:
                            bounds.bottom = position  ;
                            break  ;
                        case 2:
                            bounds.left = position  ;
                            break  ;
                        case 3:
                            bounds.right = position  ;
                    }
                }
            }
        }

    }

    /**
     * Requires a non-null guideline; the answer comes from findConnection, which searches the
     * guideline's own list.
     */
    boolean hasConnection(Guideline guideline) {
        if (!assertionsDisabled && guideline == null) {
            throw new AssertionError()  ;

        } else {
            boolean connected = false  ;
            GuidelineConnection connection = this.findConnection(guideline)  ;
            if (connection != null) {
                connected = true  ;

            }

            return connected  ;

        }
    }

    boolean disconnectGuidelines(Guideline.Bounds bounds) {
        // Walks backwards because removeConnection shrinks the list; walking forward would skip
        // the entry after each removal.
        for(int index = this.getConnectionCount() - 1  ; index >= 0  ; --index) {
            Connection connection = this.getConnection(index)  ;
            if (connection.isGuidelineConnection()) {
                GuidelineConnection guidelineConnection = (GuidelineConnection)connection  ;
                Guideline guideline = guidelineConnection.getGuideline()  ;
                // With assertions on, each connection in this object's list must be the same one
                // the guideline reports for this object.
                if (!assertionsDisabled && guidelineConnection != this.findConnection(guideline)) {
                    throw new AssertionError()  ;

                }

                int position = guideline.getPosition()  ;
                if (!guideline.isHorizontal()) {
                    // A guideline that is not horizontal is removed when its position equals the
                    // top, left, right or bottom bound. A horizontal one is removed when it equals
                    // width, height, minWidth or minHeight.
                    if (position == bounds.top || position == bounds.left || position == bounds.right || position == bounds.bottom) {
                        guidelineConnection.detach()  ;
                        this.removeConnection(guidelineConnection)  ;

                    }
                } else if (guideline.isHorizontal() && (position == bounds.width || position == bounds.height || position == bounds.minWidth || position == bounds.minHeight)) {
                    guidelineConnection.detach()  ;
                    this.removeConnection(guidelineConnection)  ;
                }
            }
        }

        // Always true, whether or not anything was removed.
        return true  ;

    }

    /**
     * The clear commands keep the connected guideline positions in the Bounds holder while the
     * object is taken out, and connect the object again from that holder.
     */
    void detachGuidelines(Guideline.Bounds bounds) {
        // The fill must run first: it loads the bounds with the connected positions, which the
        // disconnect step then matches to decide what to detach.
        this.fillGuidelineIds(bounds)  ;
        this.disconnectGuidelines(bounds)  ;
    }

    void attachGuidelines(Guideline.Bounds bounds) {
        // Reconnects only guidelines whose positions appear in the bounds, so it relies on those
        // bounds having been filled by detachGuidelines.
        this.connectGuidelines(bounds)  ;
    }

    void restoreGuidelines(Guideline.Bounds bounds) {
        this.connectGuidelines(bounds)  ;
    }

    /**
     * The object's name (FieldObject overrides it).
     */
    public String getObjectName() {
        return this.getName()  ;
    }

    /**
     * Returns the first horizontal guideline in this object's connection order, or null when there
     * is none. The cast assumes horizontal guidelines are OffsetGuideline instances.
     */
    OffsetGuideline findHorizontalGuideline() {
        int count = this.getConnectionCount()  ;

        for(int index = 0  ; index < count  ; ++index) {
            Connection connection = this.getConnection(index)  ;
            if (connection.isGuidelineConnection()) {
                GuidelineConnection guidelineConnection = (GuidelineConnection)connection  ;
                Guideline guideline = guidelineConnection.getGuideline()  ;
                if (!assertionsDisabled && guidelineConnection != this.findConnection(guideline)) {
                    throw new AssertionError()  ;

                }

                if (guideline.isHorizontal()) {
                    return (OffsetGuideline)guideline  ;

                }
            }
        }

        return null  ;

    }

    public TwipPoint getPosition() {
        // Absolute position as given by the container ref; an object without a ref reports the
        // zero position.
        return this.containerRef == null ? TwipPoint.ZERO_POSITION : this.containerRef.getAbsolutePosition()  ;

    }

    public void setPosition(TwipPoint position) {
        // Requires a container ref; the position is handed to it, since the ref owns the object's
        // placement.
        this.containerRef.setPosition(position)  ;
    }

    public TwipSize getSize() {
        return this.size  ;
    }

    public void setSize(TwipSize size) {
        // The size is replaced as a whole; setWidth and setHeight likewise build new TwipSize
        // values.
        this.size = size  ;
    }

    public TwipRect getRect() {
        // Builds a new rectangle on each call from the absolute position and the stored size.
        return new TwipRect(this.getPosition(), this.getSize())  ;

    }

    void setRect(TwipRect rect) {
        // The position goes through the container ref and the size is stored on the object, so
        // this also requires a ref.
        this.setPosition(rect.topLeft())  ;
        this.setSize(rect.getSize())  ;
    }

    private int getUnsetValue() {
        return Integer.MIN_VALUE  ;

    }

    public TwipRect getFullRect() {
        // Without adornment the full rectangle is just the object's rectangle; with it, the
        // adornment properties extend the rectangle by whatever their calcFullRect computes.
        if (this.adornmentProperties == null) {
            return this.getRect()  ;

        } else {
            TwipRect rect = new TwipRect(this.getPosition(), this.getSize())  ;
            return this.adornmentProperties.calcFullRect(rect)  ;

        }
    }

    public int getFullRectRight() {
        TwipRect rect = this.getFullRect()  ;
        return rect == null ? Integer.MIN_VALUE : rect.getHeight()  ;

    }

    public int getFullRectBottom() {
        TwipRect rect = this.getFullRect()  ;
        return rect == null ? Integer.MIN_VALUE : rect.getWidth()  ;

    }

    int getHeightOrDefault() {
        // Integer.MIN_VALUE acts as the "unset" marker; when it is returned, the stored height is
        // used instead.
        int height = this.getUnsetValue()  ;
        if (height == Integer.MIN_VALUE) {
            height = this.getHeight()  ;

        }

        return height  ;

    }

    public int getHeight() {
        return this.size.getHeight()  ;

    }

    void setHeight(int height) {
        // Keeps the width and swaps in a new TwipSize with the new height.
        this.size = new TwipSize(this.size.getWidth(), height)  ;
    }

    public int getWidth() {
        return this.size.getWidth()  ;

    }

    void setWidth(int width) {
        this.size = new TwipSize(width, this.size.getHeight())  ;
    }

    void setX(int x) {
        // A call without a container ref throws with assertions on; with them off it changes
        // nothing.
        if (this.containerRef == null) {
            if (!assertionsDisabled) {
                throw new AssertionError("containerRef == null")  ;
            }
        } else {
            // Keeps the current absolute y and replaces only x, through the container ref.
            this.containerRef.setPosition(new TwipPoint(x, this.containerRef.getAbsoluteY()))  ;
        }

    }

    void setY(int y) {
        if (this.containerRef == null) {
            if (!assertionsDisabled) {
                throw new AssertionError("containerRef == null")  ;
            }
        } else {
            // Keeps the current absolute x and replaces only y.
            this.containerRef.setPosition(new TwipPoint(this.containerRef.getAbsoluteX(), y))  ;
        }

    }

    public int getX() {
        return this.getPosition().x  ;

    }

    public int getY() {
        return this.getPosition().y  ;

    }

    public Margins getMargins() {
        // Zero margins when there is no adornment, for example after unregisterName.
        return this.adornmentProperties == null ? Margins.ZERO_MARGINS : this.adornmentProperties.getAdornmentSize()  ;

    }

    public boolean hasFormula() {
        String formulaText = this.properties.getFormulaText()  ;
        // Formula text with at least one character is enough. Otherwise the formula definition
        // must exist and contain code.
        if (formulaText == null || formulaText.length() <= 0) {
            FormulaFieldDefinition formula = this.properties.getFormulaDefinition()  ;
            return !FormulaFieldDefinition.isNullOrNoCode(formula)  ;
        } else {
            return true  ;
        }
    }

    public FormatFormulaFieldDefinition getFormatFormula(Enum property) {
        // The enum's declaring class decides which property set is asked: object properties,
        // adornment properties or font colour properties. Any other enum gives null, and the
        // property must not be null.
        if (property.getDeclaringClass() == ReportObjectPropertiesEnum.class) {
            ReportObjectProperties objectProperties = this.getObjectProperties()  ;
            return objectProperties.getFormulaDefinition((ReportObjectPropertiesEnum)property)  ;
        } else {
            if (property.getDeclaringClass() == AdornmentPropertiesEnum.class) {
                AdornmentProperties adornment = this.getAdornmentProperties()  ;
                return adornment.getFormulaDefinition((AdornmentPropertiesEnum)property)  ;
            } else if (property.getDeclaringClass() == FontColourPropertiesEnum.class) {
                FontColourProperties fontColour = this.getFontColourProperties()  ;
                // Objects without font colour properties answer null instead of failing.
                return fontColour == null ? null : fontColour.getFormulaDefinition((FontColourPropertiesEnum)property)  ;
            } else {
                return null  ;
            }
        }
    }

    public ReportObjectProperties getObjectProperties() {
        return this.properties  ;
    }

    void setObjectProperties(ReportObjectProperties objectProperties) {
        // With assertions on, null is rejected; with them off, null would be stored.
        if (!assertionsDisabled && objectProperties == null) {
            throw new AssertionError()  ;
        } else {
            this.properties = objectProperties  ;
        }
    }

    public AdornmentProperties getAdornmentProperties() {
        return this.adornmentProperties  ;
    }

    void setAdornmentProperties(AdornmentProperties adornment) {
        if (!assertionsDisabled && adornment == null) {
            throw new AssertionError()  ;
        } else {
            this.adornmentProperties = adornment  ;
        }
    }

    void setFontColour(FontColourProperties fontColour) {
        // The base class accepts no font colour: with assertions on it throws, and otherwise it
        // does nothing.
        if (!assertionsDisabled) {
            throw new AssertionError("Setting FontColourProperties to " + this.toString())  ;
        }
    }

    public abstract FontColourProperties getFontColourProperties()  ;

    /**
     * Adds to the given set every field that the properties, the adornment and a non-empty
     * bookmark depend on. The null checks let it run after unregisterName has cleared those
     * members.
     */
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options) {
        if (this.properties != null) {
            this.properties.collectDependencyFields(fields, options)  ;
        }

        if (this.adornmentProperties != null) {
            this.adornmentProperties.collectDependencyFields(fields, options)  ;
        }

        if (this.bookmark != null && !this.bookmark.isEmpty()) {
            this.bookmark.addDependencies(fields, options)  ;
        }

    }

    void releaseBookmark() {
        if (this.bookmark != null) {
            this.bookmark.clearAll()  ;
        }

    }

    /**
     * Field order must match loadTslv exactly: width, height, the base class data, a -1
     * placeholder, XML tag, bookmark, repository name, secondary value, primary value,
     * description, then date and time.
     */
    void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel definition) throws SaveLoadException, ArchiveException {
        archive.startRecord(8500, 3072, 4)  ;
        archive.storeInt32(this.size.getWidth())  ;
        archive.storeInt32(this.size.getHeight())  ;
        super.saveToTslvArchive(archive)  ;
        // Requires an XML tag, which the constructor guarantees but unregisterName clears.
        archive.storeInt32(-1)  ;
        this.xmlTag.saveRecord(archive)  ;
        ReportPartBookmark.saveRecord(archive, this.bookmark)  ;
        archive.storeString(this.repositoryObjectName)  ;
        archive.storeInt32(this.secondaryValue)  ;
        archive.storeInt32(this.primaryValue)  ;
        archive.storeString(this.description)  ;
        // Without a date-time value, -1 is written for both the date and the time.
        if (this.dateTimeValue == null) {
            archive.storeInt32(-1)  ;
            archive.storeInt32(-1)  ;
        } else {
            DateValue dateValue = this.dateTimeValue.getDateValue()  ;
            TimeValue timeValue = this.dateTimeValue.getTimeValue()  ;
            archive.storeInt32(DateValue.getCRDate(dateValue))  ;
            archive.storeInt32(TimeValue.getCRTime(timeValue))  ;
        }

        archive.endRecord()  ;
    }

    /**
     * Reads the fields written by saveTslv. Every group after the base class data is read only
     * while bytes remain in the record, so a record that ends early leaves the remaining fields at
     * their defaults.
     */
    void loadTslv(ITslvInputRecordArchive archive, ReportDefinitionModel definition) throws SaveLoadException, ArchiveException {
        archive.loadNextRecord(8500, 3072, 8001)  ;
        int width = archive.loadInt32()  ;
        int height = archive.loadInt32()  ;
        // Stored sizes may be negative; their magnitude is used, so a stored width of -1440 loads
        // as 1440.
        if (width < 0) {
            width = -width  ;

        }

        if (height < 0) {
            height = -height  ;

        }

        this.size = new TwipSize(width, height)  ;
        // The name data comes after the size, matching the order in saveTslv.
        super.loadFromTslvArchive(archive, definition.getReportDocument())  ;
        if (logger21.isDebugEnabled()) {
            logger21.debug("# Loading " + this.getName())  ;
        }

        // value written as -1 on save; ignored
        archive.loadInt32()  ;
        if (archive.getNBytesLeftInRecord() > 0) {
            this.xmlTag.loadRecord(archive)  ;
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.bookmark = ReportPartBookmark.loadRecord(archive, definition, this)  ;
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.repositoryObjectName = archive.loadString()  ;
            // A non-empty repository name marks the document as using the repository object
            // feature.
            if (this.repositoryObjectName != null && !this.repositoryObjectName.equals("")) {
                definition.getReportDocument().setMissingFeature(MissingFeatureType.repositoryObject, true)  ;
            }

            // With assertions on, the two values must follow the repository name; they are written
            // as a group.
            if (!assertionsDisabled && archive.getNBytesLeftInRecord() <= 0) {
                throw new AssertionError()  ;

            }

            this.secondaryValue = archive.loadInt32()  ;
            if (!assertionsDisabled && archive.getNBytesLeftInRecord() <= 0) {
                throw new AssertionError()  ;

            }

            this.primaryValue = archive.loadInt32()  ;
        }

        if (archive.getNBytesLeftInRecord() > 0) {
            this.description = archive.loadString()  ;
        }

        // Date and time are read together as a pair, matching the two values saveTslv writes.
        if (archive.getNBytesLeftInRecord() > 0) {
            int crDate = archive.loadInt32()  ;
            int crTime = archive.loadInt32()  ;
            DateValue dateValue = DateValue.fromCRDate(crDate)  ;
            TimeValue timeValue = TimeValue.fromCRTime(crTime)  ;
            this.dateTimeValue = DateTimeValue.fromDateAndTimeValues(dateValue, timeValue)  ;
        }

        // Any trailing bytes that this method does not understand are skipped, so the next read
        // starts at the following record.
        archive.skipRestOfRecord()  ;
    }

    /**
     * Reads the next record header of any type and lets the matching subclass loader read the rest
     * of the object. Field and text objects accept any container; every other case casts the
     * container to Section, so those types must load into a section.
     */
    static ReportObject loadObjectByType(ITslvInputRecordArchive archive, ReportDefinitionModel definition, IReportObjectContainer container) throws SaveLoadException, ArchiveException {
        RecordType recordType = archive.loadAnyRecord(new RecordInfo(), 3072)  ;
        switch(recordType.id) {
            case 8501:
                return FieldObject.loadFromTslv(archive, definition, container)  ;
            // An unknown record id fails: with assertions on as an AssertionError, otherwise as a
            // SaveLoadException.
            default:
                if (!assertionsDisabled) {
                    throw new AssertionError("Unexpected Report Object Type")  ;
                }

                throw new SaveLoadException("JRC00001415", "", ReportDefinitionResources.getFactory(), "UnexpectedReportObjectType")  ;
            case 8505:
                return SubreportObject.loadSubreport(archive, definition, (Section)container)  ;
            case 8507:
                return TextObject.load(archive, definition, container)  ;
            case 8512:
                return LineObject.loadLine(archive, definition, (Section)container)  ;
            case 8514:
                return BoxObject.load(archive, definition, (Section)container)  ;
            case 8517:
                return OleObject.readFrom(archive, definition, (Section)container)  ;
            case 8519:
                return BlobFieldObject.readFrom(archive, definition, (Section)container)  ;
            case 8524:
                // Map objects mark the document as using the map feature before they are built.
                definition.getReportDocument().setMissingFeature(MissingFeatureType.mapObject, true)  ;
                return MapObject.create(archive, definition, (Section)container)  ;
            case 8527:
                return CrossTabObject.loadCrossTab(archive, definition, (Section)container)  ;
            case 9102:
                return VisualizationObject.load(archive, definition, (Section)container)  ;
        }
    }

    /**
     * Writes the container ref, then the object properties, then the adornment;
     * loadTslvWithSection reads them back in that same order.
     */
    void saveReferences(ITslvOutputRecordArchive archive, ReportDefinitionModel definition) throws SaveLoadException, ArchiveException {
        this.containerRef.save(archive)  ;
        this.properties.saveToArchive(archive, definition)  ;
        this.adornmentProperties.saveRecords(archive, definition)  ;
    }

    /**
     * Must run on an object that already has a container ref, as the constructors provide. The
     * loaded ref is copied into the existing instance rather than replacing it.
     */
    void loadTslvWithSection(ITslvInputRecordArchive archive, ReportDefinitionModel definition, Section section) throws SaveLoadException, ArchiveException {
        if (!assertionsDisabled && this.containerRef == null) {
            throw new AssertionError()  ;
        } else {
            ContainerRef loadedRef = ContainerRef.load(archive)  ;
            this.containerRef.copyFrom(loadedRef)  ;
            // With assertions on, the loaded section must equal the section the caller is loading
            // into.
            if (!assertionsDisabled && !this.containerRef.getSection().equals(section)) {
                throw new AssertionError("Failed Assert: containerRef.getSection().equals (section)")  ;
            } else {
                this.properties = ReportObjectProperties.loadFromArchive(archive, definition)  ;
                // Both new property sets are bound back to this object so that formatting can
                // reach it.
                this.properties.setReportObjectBeingFormatted(this)  ;
                this.adornmentProperties = AdornmentProperties.fromArchive(archive, definition)  ;
                this.adornmentProperties.setReportObjectBeingFormatted(this)  ;
            }
        }
    }

    void afterLoad() {
    }

    void removeConnection(Connection connection) {
        // Removes the first equal entry and does nothing when the connection is absent.
        this.guidelineConnections.remove(connection)  ;
    }

    boolean isLinkedTo(ReportObject other) {
        return false  ;

    }

    boolean canReferenceObject(ReportObject other, ReportObjectReference reference) {
        return false  ;

    }

    ReportObject findObjectByReference(ReportObjectReference reference) {
        return null  ;

    }

    boolean isPrintable() {
        return true  ;

    }

    void setAutoSize(boolean autoSize) {
        // Sets the expand flag, which canGrow reads.
        this.properties.setExpand(autoSize)  ;
    }

    /**
     * True if any of the three format formulas has code, or a formula drives the adornment. For objects
     * other than text objects, a font size or font name formula also counts.
     */
    boolean hasFormulas() {
        FormatFormulaFieldDefinition firstFormula = this.properties.getFirstFormula()  ;
        FormatFormulaFieldDefinition secondFormula = this.properties.getSecondFormula()  ;
        FormatFormulaFieldDefinition thirdFormula = this.properties.getThirdFormula()  ;
        if (FormulaFieldDefinition.isNullOrNoCode(firstFormula) && FormulaFieldDefinition.isNullOrNoCode(secondFormula) && FormulaFieldDefinition.isNullOrNoCode(thirdFormula)) {
            // Reached only when none of the three format formulas has code.
            if (this.getAdornmentProperties().usesNonDefaultAppearance()) {
                return true  ;

            } else {
                if (!(this instanceof TextObject)) {
                    FontColourProperties fontColour = this.getFontColourProperties()  ;
                    if (fontColour != null) {
                        FormatFormulaFieldDefinition fontSizeFormula = fontColour.getFontSizeFormula()  ;
                        FormatFormulaFieldDefinition fontNameFormula = fontColour.getFontNameFormula()  ;
                        if (!FormulaFieldDefinition.isNullOrNoCode(fontSizeFormula) || !FormulaFieldDefinition.isNullOrNoCode(fontNameFormula)) {
                            return true  ;

                        }
                    }
                }

                return false  ;

            }
        } else {
            return true  ;

        }
    }

    boolean needsFormatting() {
        // The drawing check wins: a drawing object never needs formatting, even with special
        // formatting set. Grid and subreport objects need it regardless of the flag.
        return (this.properties.isSpecialFormatting() || this instanceof GridObject || this instanceof SubreportObject) && !this.isDrawingObject()  ;

    }

    public boolean needsSpecialHandling() {
        return this.needsFormatting() || this.hasFormulas()  ;

    }

    boolean isDrawingObject() {
        return this instanceof DrawingObject  ;

    }

    public boolean isAllowed() {
        return true  ;

    }

    void clearConnections() {
        // Detaches from last to first, then empties the list in one step.
        for(int index = this.getConnectionCount() - 1  ; index >= 0  ; --index) {
            this.getConnection(index).detach()  ;
        }

        this.guidelineConnections.clear()  ;
    }

    boolean isDetached() {
        return false  ;

    }

    boolean isAlwaysVisible() {
        return true  ;

    }

    boolean hasDependentFields() {
        // Builds a fresh set on each call; internal, byte and try fields are included, so any of
        // them makes the answer true.
        Set fields = new HashSet()  ;
        DependencyFieldSetOptions options = new DependencyFieldSetOptions()  ;
        options.includeInternal = true  ;
        options.includeByte = true  ;
        options.includeTry = true  ;
        this.collectDependencies(fields, options)  ;
        return !fields.isEmpty()  ;

    }

    public boolean isCopyable() {
        return true  ;

    }

    public boolean hasCustomFormatting() {
        // && binds before ||, so each property set is tested only when it is present; an object
        // with neither set answers false.
        return this.properties != null && this.properties.hasVolatileProperty() || this.adornmentProperties != null && this.adornmentProperties.hasVolatileProperty()  ;

    }

    public String getDisplayName() {
        // Falls back to the cached name when the display string is missing or empty, so the answer
        // is null when nothing is cached either.
        String displayName = this.properties == null ? "" : this.properties.getDisplayString()  ;
        if (displayName == null || displayName.length() == 0) {
            displayName = this.cachedName  ;
        }

        return displayName  ;

    }

    void setCachedName(String cachedName) {
        this.cachedName = cachedName  ;
    }

    /**
     * Drops the cached name only (resetCache also drops the cached margins).
     */
    public void resetCachedName() {
        this.cachedName = null  ;
    }

    public void resetCache() {
        this.cachedName = null  ;
        // Requires adornment properties, which unregisterName clears.
        this.adornmentProperties.discardCachedMargins()  ;
    }

    boolean isFormattingDeferred() {
        return false  ;

    }

    /**
     * Deletes the object from the report definition: listeners are told (toBeDeleted) and its name
     * and guideline connections are released (see unregisterName). Subclasses that hold more
     * (cross tabs) override this.
     */
    public void delete() {
        this.unregisterName()  ;
    }

    /**
     * Whether the printing of this object waits until the rest of its page is formatted; plain
     * report objects print in place (subreport objects override this).
     */
    public boolean isDeferredPrint() {
        return false  ;
    }

    boolean isInSectionWithFlags() {
        Section section = this.getSection()  ;
        if (section == null) {
            return false  ;

        } else {
            // True when the object's section is hidden or collapsed; an object with no section
            // answers false.
            return section.isHidden() || section.isCollapsedSection()  ;

        }
    }

    public boolean isSectionBased() {
        return this.isInSectionWithFlags()  ;

    }

    /**
     * Names the object's XML tag, registers that name with the definition, and hides the tag for
     * some sections and types. Requires both a definition and a section.
     */
    void prepareXmlTag() {
        ReportDefinitionModel definition = this.getDefinition()  ;
        String tagName  ;
        // The definition decides between normalized resource names (getObjectXmlName) and fixed
        // type names (getFormattedTypeName).
        if (definition.usesObjectXmlNames()) {
            tagName = this.getObjectXmlName()  ;
        } else {
            tagName = this.getFormattedTypeName()  ;
        }

        this.xmlTag.setName(tagName)  ;
        definition.addXmlTag(tagName)  ;
        Section section = this.getSection()  ;
        Area area = section.getArea()  ;
        // Tags in special sections, in areas whose flag is set, or on drawing, OLE, visualization
        // and map objects are hidden; the tag is never unhidden here.
        if (section.isSpecialSection() || area.getFlag() || this instanceof DrawingObject || this instanceof OleObject || this instanceof VisualizationObject || this instanceof MapObject) {
            this.xmlTag.setHidden(true)  ;
        }

    }

    XmlTag getXmlTag() {
        return this.xmlTag  ;

    }

    String getXmlTagName() {
        // The first matching type wins; an object matching none of them uses the generic report
        // object key. Each key is looked up in the definition's locale.
        if (this instanceof TextObject) {
            return this.loadResourceString("XML_TEXTOBJ")  ;
        } else if (this instanceof SubreportObject) {
            return this.loadResourceString("XML_SUBREPORTOBJ")  ;
        } else if (this instanceof CrossTabObject) {
            return this.loadResourceString("XML_CROSSTABOBJ")  ;
        } else if (this instanceof OleObject) {
            return this.loadResourceString("XML_OLEOBJ")  ;
        } else if (this instanceof FieldObject) {
            return this.loadResourceString("XML_FIELDOBJ")  ;
        } else if (this instanceof VisualizationObject) {
            return this.loadResourceString("XML_CHARTOBJ")  ;
        } else if (this instanceof MapObject) {
            return this.loadResourceString("XML_MAPOBJ")  ;
        } else if (this instanceof LineObject) {
            return this.loadResourceString("XML_LINEOBJ")  ;
        } else {
            return this instanceof BoxObject ? this.loadResourceString("XML_BOXOBJ") : this.loadResourceString("XML_REPORTOBJ")  ;

        }
    }

    String getObjectXmlName() {
        String tagName = this.getXmlTagName()  ;
        ReportDefinitionModel definition = this.getDefinition()  ;
        // The raw resource name is passed through the definition's normalizeXmlName before use.
        return definition.normalizeXmlName(tagName, false)  ;

    }

    String getFormattedTypeName() {
        if (this instanceof TextObject) {
            return "FormattedText"  ;
        } else if (this instanceof SubreportObject) {
            return "FormattedSubreport"  ;
        } else if (this instanceof CrossTabObject) {
            return "FormattedGrid"  ;
        } else {
            // OLE, visualization and map objects all count as pictures; every type not listed
            // falls to "UnknownObject".
            return !(this instanceof OleObject) && !(this instanceof VisualizationObject) && !(this instanceof MapObject) ? "UnknownObject" : "FormattedPicture"  ;

        }
    }

    public boolean hasBookmark() {
        // A bookmark that exists but is empty counts as no bookmark.
        ReportPartBookmark currentBookmark = this.getBookmark()  ;
        return currentBookmark != null && !currentBookmark.isEmpty()  ;

    }

    public ReportPartBookmark getBookmark() {
        return this.bookmark  ;
    }

    /**
     * @return true if and only if this object can produce different displays each time a page of
     * the report containing this object gets rendered: objects of the page header and footer.
     */
    public boolean hasPageFormattingSpecificData() {
        Section section = this.getSection()  ;
        if (section == null) {
            return false  ;
        }
        // Only objects in the page area pair answer true; every other area, and an object without
        // a section, answer false.
        return section.getAreaPairKind() == com.dranetor.reports.common.enums.AreaPairKind.page  ;
    }

    void setupReportPartBookmark() {
        // Does nothing when the object has no bookmark.
        if (this.bookmark != null) {
            this.bookmark.setup()  ;
        }
    }

    /**
     * Clears the report part bookmark unless the hyperlink type is a report object or drilldown
     * link. For the type "reportObject", the bookmark's report URI decides whether the type becomes
     * "relative report object" (ceruid) or "absolute report object" (cecuid). An undefined
     * hyperlink gets its text and formula cleared.
     */
    void validateHyperLink() {
        ReportObjectProperties objectProperties = this.getObjectProperties()  ;
        // The type is read once, so the undefined check below uses the type as it was before any
        // change made in this method.
        HyperlinkType hyperLinkType = objectProperties.getHyperlinkType()  ;
        if (hyperLinkType != HyperlinkType.reportObject
            && hyperLinkType != HyperlinkType.reportObjectDisabled
            && hyperLinkType != HyperlinkType.reportObjectAbsolute
            && hyperLinkType != HyperlinkType.reportObjectRelative
            && hyperLinkType != HyperlinkType.drilldown) {
            this.setBookmark(null)  ;
        }

        if (hyperLinkType == HyperlinkType.reportObject) {
            ReportPartBookmark currentBookmark = this.getBookmark()  ;
            if (currentBookmark != null) {
                String reportURI = currentBookmark.getReportUri()  ;
                // A bookmark without a report URI, or with one that is neither form, leaves the
                // type as "reportObject".
                if (reportURI != null && CEURIUtil.isCeruid(reportURI)) {
                    objectProperties.setHyperlinkType(HyperlinkType.reportObjectRelative)  ;
                } else if (reportURI != null && CEURIUtil.isCecuid(reportURI)) {
                    objectProperties.setHyperlinkType(HyperlinkType.reportObjectAbsolute)  ;
                }
            }
        }

        if (hyperLinkType == HyperlinkType.undefined) {
            objectProperties.setHyperlinkText("")  ;
            objectProperties.setHyperlinkTextFormula(null)  ;
        }
    }

    void setBookmark(ReportPartBookmark bookmark) {
        // The previous bookmark's contents are cleared before the field is replaced.
        if (this.bookmark != null) {
            this.bookmark.clearAll()  ;
        }

        this.bookmark = bookmark  ;
    }

    void initXmlTag() {
        // Starts visible; prepareXmlTag may hide it later.
        this.xmlTag = new XmlTag()  ;
        this.xmlTag.setHidden(false)  ;
    }

    @Override
    protected INamedObjectManager getNameManager() {
        return this.getReportDocument()  ;

    }

    public boolean isResizable(int direction) {
        // The direction is not consulted: only the fixed-size flag decides.
        return !this.getObjectProperties().isFixedSize()  ;

    }

    TwipSize getDefaultSize() {
        return TwipSize.ZERO_SIZE  ;
    }

    /**
     * Writes the type through the factory, then size, properties, adornment and the base class
     * data. After that come a present flag for the XML tag and one for the bookmark, then primary
     * value, secondary value, repository name and description. loadFrom reads them back in this
     * order once the factory has read the type.
     */
    @Override
    public void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
        ReportObjectFactory.writeType(this, archive)  ;
        this.size.saveContentsIn(archive)  ;
        this.properties.saveToArchive(archive)  ;
        this.adornmentProperties.saveToArchive(archive)  ;
        super.saveToArchive(archive)  ;
        boolean present = this.xmlTag != null  ;
        archive.storeBoolean(present)  ;
        if (present) {
            this.xmlTag.save(archive)  ;
        }

        present = this.bookmark != null  ;
        archive.storeBoolean(present)  ;
        if (present) {
            this.bookmark.saveToArchive(archive)  ;
        }

        archive.storeInt32(this.primaryValue)  ;
        archive.storeInt32(this.secondaryValue)  ;
        archive.storeString(this.repositoryObjectName)  ;
        archive.storeString(this.description)  ;
    }

    static ReportObject createFromArchive(IInputArchive archive, Section section) throws ArchiveException, SaveLoadException {
        // The factory reads the type and builds an empty object of that class; loadFrom then fills
        // in its fields.
        ReportObject object = ReportObjectFactory.readObject(archive, section)  ;
        object.loadFrom(archive, section)  ;
        return object  ;
    }

    /**
     * Copies an object by writing it with saveToArchive into a stream and reading that stream back
     * into the source's section. A null source gives null.
     */
    public static ReportObject cloneObject(final ReportObject source) {
        if (source == null) {
            return null  ;

        } else {
            StoreHelper.StoreDelegate delegate = new StoreHelper.StoreDelegate() {
                @Override
                public void writeTo(IOutputArchive output) throws SaveLoadException {
                    source.saveToArchive(output)  ;
                }

                @Override
                public CrystalRuntimeException createError() {
                    // The error names the operation and the source object's name.
                    String[] args = new String[]{"Cloning Report Object", source.getName()}  ;
                    return new CrystalRuntimeException("JRC00001062", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", args)  ;
                }
            }  ;
            InputStream stream = StoreHelper.toStream(delegate)  ;
            TslvInputRecordArchive archive = new TslvInputRecordArchive(stream, 3072)  ;

            try {
                // The copy is loaded into the same section as the source, not into a grid, because
                // createFromArchive takes a Section.
                return createFromArchive(archive, source.getSection())  ;
            } catch (ArchiveException e) {
                if (!assertionsDisabled) {
                    throw new AssertionError("Failed to create a copy of the ReportObject.")  ;
                }
            } catch (SaveLoadException e) {
                if (!assertionsDisabled) {
                    throw new AssertionError("Failed to create a copy of the ReportObject.")  ;
                }
            }

            return null  ;

        }
    }

    void loadFrom(IInputArchive archive, IReportObjectContainer container) throws ArchiveException, SaveLoadException {
        // Any previous container ref is replaced by a fresh one at the container's zero position.
        this.containerRef = ContainerRef.create(container, TwipPoint.ZERO_POSITION)  ;
        // The container's definition must provide a FieldManagerBase field manager; it is the
        // context for loading formulas in the properties.
        FieldManagerBase context = (FieldManagerBase)container.getReportDefinition().getFieldManager()  ;
        this.size = TwipSize.LoadFrom(archive)  ;
        this.properties = new ReportObjectProperties()  ;
        this.properties.loadFromArchive(archive, context)  ;
        this.adornmentProperties = new AdornmentProperties()  ;
        this.adornmentProperties.loadFromArchive(archive, context)  ;
        super.loadFromArchive(archive)  ;
        // The XML tag and the bookmark are read only when their present flags were written as
        // true; otherwise the fields keep their current values.
        if (archive.loadBoolean()) {
            this.xmlTag = new XmlTag()  ;
            this.xmlTag.load(archive)  ;
        }

        if (archive.loadBoolean()) {
            this.bookmark = ReportPartBookmark.readFrom(archive, this)  ;
        }

        this.primaryValue = archive.loadInt32()  ;
        this.secondaryValue = archive.loadInt32()  ;
        this.repositoryObjectName = archive.loadString()  ;
        this.description = archive.loadString()  ;
    }

    @Override
    public String toString() {
        // Objects in a grid show their reference from the definition, or "null" when it cannot be
        // found; all others show their name.
        StringBuilder builder = new StringBuilder("ReportObject:")  ;
        if (this.isVisible()) {
            builder.append("<reportObjectReference=")  ;
            ReportDefinitionModel definition = this.getDefinition()  ;
            if (definition == null) {
                builder.append("null")  ;
            } else {
                ReportObjectReference reference = definition.getReportObjectReference(this)  ;
                if (reference == null) {
                    builder.append("null")  ;
                } else {
                    builder.append(reference.toString())  ;
                }
            }
        } else {
            builder.append("<name=")  ;
            builder.append(this.getName())  ;
        }

        builder.append(">")  ;
        return builder.toString()  ;
    }

    public TwipPoint getContainerPosition() {
        // Unlike getPosition, this is the offset held by the container ref, with zero when there
        // is no ref.
        return this.getContainerRef() != null ? this.containerRef.getOffset() : TwipPoint.ZERO_POSITION  ;

    }

    public String getRepositoryObjectName() {
        return this.repositoryObjectName  ;

    }

    public DateTimeValue getDateTimeValue() {
        return this.dateTimeValue  ;

    }

    void setRepositoryObjectName(String repositoryObjectName) {
        this.repositoryObjectName = repositoryObjectName  ;
    }

    void setDateTimeValue(DateTimeValue dateTimeValue) {
        this.dateTimeValue = dateTimeValue  ;
    }

    public boolean hasRepositoryObjectName() {
        // Null and the empty string both count as no repository name.
        return this.repositoryObjectName != null && this.repositoryObjectName.length() != 0  ;

    }

    public String makeUniqueName(String baseName) {
        // The "RO_" prefix is added, and each character that isNamePartChar rejects, including in
        // the prefix, becomes an underscore.
        StringBuilder builder = new StringBuilder("RO_" + baseName)  ;

        for(int index = 0  ; index < builder.length()  ; ++index) {
            char ch = builder.charAt(index)  ;
            if (!this.isNamePartChar(ch)) {
                builder.setCharAt(index, '_')  ;
            }
        }

        long suffix = 2L  ;
        String prefixedName = builder.toString()  ;

        // append "_2", "_3", ... until the name is free
        String candidate  ;
        // Tries the base name first, then appends _2, _3 and so on. Example: when "RO_Total" and
        // "RO_Total_2" are taken, the result is "RO_Total_3".
        for(candidate = prefixedName  ; !this.isNameAvailable(candidate) && suffix < Long.MAX_VALUE  ; candidate = prefixedName + "_" + suffix++) {
            ;
        }

        // Null only when the suffix counter has run up to Long.MAX_VALUE.
        if (suffix == Long.MAX_VALUE) {
            return null  ;

        } else {
            return candidate  ;

        }
    }

    @Override
    protected boolean unregister() {
        // Grid-ref objects answer true without touching the name manager; only other objects
        // unregister through the base class.
        return this.isVisible() ? true : super.unregister()  ;

    }

    @Override
    protected boolean register(INamedObjectManager manager) {
        // Same split as unregister: grid-ref objects report success without registering with the
        // manager.
        return this.isVisible() ? true : super.register(manager)  ;

    }

    /**
     * Used only for the debug line written while a TSLV record loads.
     */
    private static final Logger logger21 = LogManager.getLogger( "com.dranetor.reports.reportdefinition.reportobject");
    private static final String objectNamePrefix = "RO_" ;
    /**
     * Source of the section, absolute position and grid for this object; null after
     * unregisterName.
     */
    ContainerRef containerRef = null  ;
    /**
     * Written only by setChangeType; nothing here reads it.
     */
    ChangeType changeType = null  ;
    String caption = null  ;
    /**
     * This object's side of its guideline links; detach, disconnect and clear methods keep it in
     * step with the guidelines.
     */
    List<GuidelineConnection> guidelineConnections = new ArrayList<>()  ;
    /**
     * Empty by default; a non-empty value loaded from TSLV marks the repository feature as in use.
     */
    String repositoryObjectName = ""  ;
    DateTimeValue dateTimeValue = null  ;
    /**
     * The two formats write this pair in different orders: the TSLV record stores secondary first,
     * and the archive path stores primary first.
     */
    int secondaryValue = 0  ;
    int primaryValue = 0  ;
    String description = ""  ;
    /**
     * Zero until set or loaded; always replaced as a whole, never changed in place.
     */
    TwipSize size = TwipSize.ZERO_SIZE  ;
    /**
     * Set by the constructors and loaders, and null after unregisterName; many getters read it
     * without a check.
     */
    ReportObjectProperties properties = null  ;
    AdornmentProperties adornmentProperties = null  ;
    XmlTag xmlTag = null  ;
    ReportPartBookmark bookmark = null  ;
    /**
     * Fallback for getDisplayName, cleared by resetCachedName and resetCache.
     */
    private String cachedName = null  ;
    /**
     * All assertion branches depend on this flag. When assertions are off, the code falls through
     * instead: setX and setY become no-ops on a detached object, cloneObject returns null, and
     * the base setFontColour does nothing.
     */
    static final boolean assertionsDisabled = !ReportObject.class.desiredAssertionStatus();
}
