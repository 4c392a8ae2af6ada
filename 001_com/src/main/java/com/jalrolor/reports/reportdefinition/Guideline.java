package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base for a guideline on a ruler. It holds the owning ruler in ruler, its position in position,
 * and its GuidelineConnection entries in connections. Subclasses override the -1 fallbacks and the
 * hasDualAnchor()/supportsOffsets() flags that pick the archive format.
 */
public abstract class Guideline
{
    RulerDefinition ruler = null;
    int position = 0;
    static final int BASE_POSITION = 0;
    static final int MAX_EXTENT = 220;
    List connections = new ArrayList();
    
    Guideline() {
        super();
        this.ruler = null;
        this.position = 0;
    }
    
    Guideline(final RulerDefinition ruler) {
        this(ruler, -1);
    }
    
    /**
     * A null ruler registers nothing. An index in [0, ruler.getGuidelineCount()) is inserted there; any other
     * index, including the -1 from the one-argument constructor, goes through ruler.addGuideline. The
     * index is not stored in position, which stays 0.
     */
    Guideline(final RulerDefinition ruler, final int position) {
        super();
        this.ruler = null;
        this.position = 0;
        if ((this.ruler = ruler) != null) {
            if (position >= 0 && position < ruler.getGuidelineCount()) {
                ruler.insertGuideline(this, position);
            }
            else {
                ruler.addGuideline(this);
            }
        }
    }
    
    /**
     * Unregister from the ruler first, then release connections from last to first. Each detach()
     * call removes that connection from connections, so a backward loop keeps the remaining indices valid.
     */
    void detach() {
        if (this.ruler != null) {
            this.ruler.removeGuideline(this);
            this.ruler = null;
        }
        for (int i = this.connections.size() - 1; i >= 0; --i) {
            this.getConnection(i).detach();
        }
        this.connections.clear();
    }
    
    /**
     * Releases the connections from last to first and forgets the ruler; the ruler that calls this
     * empties its own list afterwards, so the guideline does not remove itself from it.
     */
    void dispose() {
        for (int i = this.connections.size() - 1; i >= 0; --i) {
            this.getConnection(i).detach();
        }
        this.connections.clear();
        this.ruler = null;
    }

    /**
     * Requires an attached ruler; a detached guideline throws NullPointerException here.
     */
    IReportDefinition getReportDefinition() {
        return this.ruler.getOwnerReportDefinition();
    }
    
    public boolean supportsOffsets() {
        return false;
    }
    
    public boolean hasDualAnchor() {
        return false;
    }
    
    public RulerDefinition getRuler() {
        return this.ruler;
    }
    
    void setRulerDefinition(final RulerDefinition ruler) {
        this.ruler = ruler;
    }
    
    public Section getSection() {
        return (this.ruler == null) ? null : this.ruler.getSection();
    }
    
    public int getPosition() {
        return this.position;
    }
    
    void setPosition(final int position) {
        this.position = position;
    }
    
    Guideline getPreviousGuideline() {
        return (this.ruler == null) ? null : this.ruler.getPreviousGuideline(this);
    }
    
    Guideline getGuidelineAt(final int index) {
        return (this.ruler == null) ? null : this.ruler.getGuideline(index);
    }
    
    Guideline getNextGuideline() {
        return (this.ruler == null) ? null : this.ruler.getFollowingGuideline(this);
    }
    
    int getMaxPosition() {
        return -1;
    }
    
    int getEffectiveStartOffset() {
        return -1;
    }
    
    int getEffectiveEndOffset() {
        return -1;
    }
    
    /**
     * Distance from the previous guideline, or from 0 when there is none. Example: getPosition() = 720 and
     * the previous getPosition() = 300 gives 420. A detached guideline returns 0.
     */
    int getSpace() {
        if (this.ruler == null) {
            return 0;
        }
        final Guideline previous = this.getPreviousGuideline();
        if (previous != null) {
            return this.getPosition() - previous.getPosition() - 0;
        }
        return this.getPosition() - 0;
    }
    
    void moveTo(final int offset) {
        this.moveObject(offset, null, Integer.MIN_VALUE);
    }
    
    /**
     * This base version stores nothing. It only tells the section to update when the requested
     * offset differs from the current one. reportObject and hint are ignored here.
     */
    void moveObject(final int offset, final ReportObject reportObject, final int hint) {
        final int delta = offset - this.getSpace();
        final Section section = this.getSection();
        if (delta != 0 && section != null) {
            section.getHeight();
        }
    }
    
    boolean canGrow() {
        return this.adjust(Integer.MIN_VALUE, Integer.MIN_VALUE, null, Integer.MIN_VALUE);
    }
    
    // Integer.MIN_VALUE for extent or size means: derive it from the connected objects.
    boolean adjust(int extent, int size, final ReportObject reportObject, final int hint) {
        // Example: extent 200 and the previous guideline's getBottomExtent() of 40 give newOffset 240. The
        // guideline moves only if 240 differs from the current offset. A zero or negative result
        // never moves to that value.
        boolean moved = true;
        final int offset = this.getSpace();
        final int maxPosition = this.getMaxPosition();
        int newOffset = 0;
        if (extent == Integer.MIN_VALUE) {
            extent = this.getTopExtent();
        }
        if (size == Integer.MIN_VALUE) {
            final Guideline previous = this.getPreviousGuideline();
            if (previous != null) {
                size = previous.getBottomExtent();
            }
            else {
                size = 0;
            }
        }
        newOffset = extent + size;
        if (newOffset > 0 && newOffset != offset) {
            this.moveObject(newOffset, reportObject, hint);
        }
        else if (newOffset == 0 && offset < maxPosition) {
            this.moveObject(maxPosition, reportObject, hint);
        }
        else {
            moved = false;
        }
        return moved;
    }
    
    /**
     * Largest getEffectiveHeight() + getAdornmentMargins().getTop() over the connected objects. Example: getEffectiveHeight() 100 with getTop() 20 gives
     * 120. With no connections, or a maximum of 0 or less, it falls back to getEffectiveStartOffset(), which is -1 in
     * this class.
     */
    int getTopExtent() {
        int max = 0;
        for (final GuidelineConnection connection : (List<GuidelineConnection>)this.connections) {
            final ReportObject object = connection.getObject();
            final int extent = object.getEffectiveHeight() + object.getAdornmentMargins().getTop();
            if (extent > max) {
                max = extent;
            }
        }
        if (max == 0) {
            max = this.getEffectiveStartOffset();
        }
        return max;
    }
    
    /**
     * Largest getBaseHeight() - getEffectiveHeight() + getAdornmentMargins().getBottom() over the connected objects. With no connections, or a
     * maximum of 0 or less, it falls back to getEffectiveEndOffset().
     */
    int getBottomExtent() {
        int max = 0;
        for (final GuidelineConnection connection : (List<GuidelineConnection>)this.connections) {
            final ReportObject object = connection.getObject();
            final int size = object.getBaseHeight() - object.getEffectiveHeight() + object.getAdornmentMargins().getBottom();
            if (size > max) {
                max = size;
            }
        }
        if (max == 0) {
            max = this.getEffectiveEndOffset();
        }
        return max;
    }
    
    /**
     * Offset this guideline needs: its own extent plus the previous guideline's size.
     */
    int getTotalExtent() {
        int total = this.getTopExtent();
        final Guideline previous = this.getPreviousGuideline();
        if (previous != null) {
            total += previous.getBottomExtent();
        }
        return total;
    }
    
    /**
     * Acts only on objects where isFieldObject() or isTextObject() holds and
     * getProperties().isLocking() does not. If grow is set, it first widens the guideline to cover
     * the object, then shifts the object by getPosition() minus its offset.
     * Both paths return false.
     */
    boolean placeObject(final ReportObject reportObject, final boolean grow) {
        if ((reportObject.isFieldObject() && !reportObject.getProperties().isLocking()) || (reportObject.isTextObject() && !reportObject.getProperties().isLocking())) {
            final int objectOffset = reportObject.getEffectiveHeight();
            final int required = objectOffset + reportObject.getAdornmentMargins().getTop();
            if (grow && this.getSpace() < required) {
                this.moveTo(required);
            }
            reportObject.setTop(this.getPosition() - objectOffset);
            return false;
        }
        return false;
    }
    
    void onObjectPlaced(final ReportObject reportObject, final boolean grow) {
    }
    
    public int getConnectionCount() {
        return this.connections.size();
    }
    
    public List<GuidelineConnection> getConnections() {
        // Read-only view; add and remove entries through addConnection and removeConnection instead.
        return Collections.unmodifiableList((List<? extends GuidelineConnection>)this.connections);
    }
    
    GuidelineConnection getConnection(final int index) {
        return (GuidelineConnection)this.connections.get(index);
    }
    
    public void addConnection(final GuidelineConnection guidelineConnection) {
        this.connections.add(guidelineConnection);
    }
    
    void removeConnection(final Connection connection) {
        this.connections.remove(connection);
    }
    
    /**
     * Writes only the position and the connection count. The connections themselves are written
     * later by writeConnections(ITslvOutputRecordArchive, ReportDefinition).
     */
    void write(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        tslvOutputRecordArchive.startRecord(268, 1792, 1);
        tslvOutputRecordArchive.writeTag(this.position);
        tslvOutputRecordArchive.writeCount(this.connections.size());
        tslvOutputRecordArchive.endRecord();
    }
    
    void read(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        tslvInputRecordArchive.startRecord(268, 1792, 101);
        this.position = tslvInputRecordArchive.readTag();
        // Null placeholders only carry the count to readConnections. Nothing may iterate connections as connections
        // before that runs.
        for (int count = tslvInputRecordArchive.readCount(), i = 0; i < count; ++i) {
            this.connections.add(null);
        }
        tslvInputRecordArchive.endRecord();
    }
    
    void writeConnections(final ITslvOutputRecordArchive tslvOutputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        for (final GuidelineConnection connection : (List<GuidelineConnection>)this.connections) {
            connection.saveConnection(tslvOutputRecordArchive, context);
        }
    }
    
    /**
     * The placeholders are cleared before reading because each loaded GuidelineConnection adds
     * itself back through addConnection(GuidelineConnection). This must run after the header read, or the
     * count is 0 and nothing is read.
     */
    void readConnections(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinition context) throws SaveLoadException, ArchiveException {
        final int size = this.connections.size();
        this.connections.clear();
        for (int i = 0; i < size; ++i) {
            GuidelineConnection.load(tslvInputRecordArchive, context, this, this.getSection());
        }
    }
    
    /**
     * Per connection, the layout is: the object reference (both fields when hasDualAnchor(), only the object number when
     * supportsOffsets(), none otherwise), then the connection point. The reader below must keep the same
     * order.
     */
    void save(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        outputArchive.writeTag(this.position);
        outputArchive.writeTag(this.connections.size());
        for (final GuidelineConnection guidelineConnection : this.getConnections()) {
            final ReportObject object = guidelineConnection.getObject();
            if (this.hasDualAnchor()) {
                final ReportObjectReference objectReference = this.getReportDefinition().getObjectReference(object);
                outputArchive.writeCount(objectReference.sectionNumber);
                outputArchive.writeCount(objectReference.objectNumber);
            }
            else if (this.supportsOffsets()) {
                outputArchive.writeCount(this.getReportDefinition().getObjectReference(object).objectNumber);
            }
            guidelineConnection.getPoint().save(outputArchive);
        }
    }
    
    void load(final IInputArchive inputArchive) throws SaveLoadException, ArchiveException {
        this.position = inputArchive.readTag();
        for (int length = inputArchive.readTag(), i = 0; i < length; ++i) {
            ReportObject reportObject = null;
            if (this.hasDualAnchor()) {
                final ReportObjectReference reportObjectReference = new ReportObjectReference();
                reportObjectReference.sectionNumber = inputArchive.readCount();
                reportObjectReference.objectNumber = inputArchive.readCount();
                reportObject = this.getReportDefinition().getReportObject(reportObjectReference);
            }
            else if (this.supportsOffsets()) {
                final ReportObjectReference reportObjectReference = new ReportObjectReference();
                reportObjectReference.objectNumber = inputArchive.readCount();
                reportObject = this.getSection().findObject(reportObjectReference);
            }
            if (reportObject != null) {
                final Connection.ConnectionPoint connectionPoint = new Connection.ConnectionPoint();
                connectionPoint.load(inputArchive);
                // The constructor registers the connection with the object and with this
                // guideline, so the instance is not kept here.
                new GuidelineConnection(reportObject, connectionPoint, this, 0, 0);
            }
        }
    }
    
    /**
     * Vertical rulers get a VerticalGuideline; every other ruler is cast to Horizontal, so another type throws
     * ClassCastException. The position goes into position directly and is not used as an insertion
     * index.
     */
    public static Guideline create(final RulerDefinition rulerDefinition, final int position) {
        final Guideline guideline = (rulerDefinition instanceof RulerDefinition.Vertical) ? new VerticalGuideline((RulerDefinition.Vertical)rulerDefinition) : new HorizontalGuideline((RulerDefinition.Horizontal)rulerDefinition);
        guideline.setPosition(position);
        return guideline;
    }
}
