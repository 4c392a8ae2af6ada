/*
 * Base for report areas that wrap a chart element section and belong to at most one area pair.
 * setContainingAreaPair keeps the pair's area list and this area's back-reference in step, and it
 * passes the pair's group index to the section's chart data. The section supplies the data
 * options, the chart data and the field references used when references are collected. Persistence
 * reads and writes the base state followed by an extension record. The list records nest record
 * 174 inside record 179, so read and write calls must stay in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ExtensionRecord;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StateChange;
import com.dranetor.reports.common.StateChangeListener;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * 
 * Base class for areas
 */
public abstract class AbstractArea extends ReportObject2 implements StateChangeListener
{
    /**
     * Null until the two-argument constructor or setSection sets it; getSectionNew, getSectionArea
     * and hasContent2 dereference it without a check.
     */
    protected ChartElement section;
    /**
     * Back-reference that setContainingAreaPair keeps in sync with the pair's own area list.
     */
    protected AreaPair containingAreaPair;
    
    AbstractArea(ObjectSource source)
    {
        super(source);
    }

    AbstractArea(ObjectSource source, ChartElement area)
    {
        super(source);
        setSection(area);
    }
    
    public FontColourProperties getFontColour()
    {
        return null;
    }   
    
    public boolean isPrintOnly()
    {
    	return true;
    }
    
    public ChartElement getSection() {
        return section;
    }
    
    void setSection(ChartElement area) {
        section = area;
    }
    
    public PositionKind2 getSectionNew() {
        return getSection().getDataOptions();
    }
    
    public ReportObjectBase getSectionArea() {
        return getSection().getChartData();
    }

    void setSectionRef(ObjectSource os) {
        // The containing pair is taken from the source's section cursor before the base class
        // records the reference.
        setContainingAreaPair(os.getSectionCursor());
    	super.setSectionRef(os);
    }
    
    public int getContainingAreaIndex()
    {
        // With no containing pair the assertion fires and -1 is returned in place of a level.
        if (containingAreaPair == null) {
            CrystalAssert.assertTrue(false, "containingAreaPair == null");
            return -1;
        }
        
        return containingAreaPair.getLevel();
    }
    
    void setContainingAreaPair(AreaPair pair) {
        CrystalAssert.assertTrue(
                pair == null
                    || pair.isReportArea()
                    || pair.isGroupArea(),
                "Failed Assert: pair == null || pair.isReportArea() || pair.isGroupArea()");

        // A pair that is neither a report area nor a group area is ignored after the assertion, so
        // the current pair stays unchanged.
        if (pair == null
                || pair.isReportArea()
                || pair.isGroupArea()) {

            // Returning early when the pair is unchanged keeps the area from being added to the
            // same pair twice.
            if (containingAreaPair == pair)
                return;
                
            if (containingAreaPair != null)
                containingAreaPair.removeArea(this);

            containingAreaPair = pair;

            if (containingAreaPair != null)
                containingAreaPair.addArea(this);
            
            // The chart data takes its group index from the new pair, which may be null.
            ReportObjectBase area = getSectionArea();
            if (area != null)
                area.setGroupIndexFrom(pair);
        }       
    }

    boolean isGridCell() {
        return true;
    }

    public boolean hasContent2() {
        return !getSection().isEmpty();
    }
    
    public void collectReferences(Set objects, ReportOptions options)
    {
        super.collectReferences(objects, options);
        // The section is consulted only when present, so an area without one contributes just the
        // base references.
        if (section != null) {
            section.collectFields(objects, options);
        }
    }
    
    @Override
    public void onStateChange(Object source, StateChange kind, Object extraInfo) {
    }
    
    void readState(ITslvInputRecordArchive reader, ReportDocument report, ObjectSource os)
        throws ReportException, ArchiveException
    {
        super.readState(reader, report, os);
        ExtensionRecord.read(reader);
    }

    void readList(ITslvInputRecordArchive reader, ReportDocument report, ObjectSource os)
        throws ReportException, ArchiveException
    {
        reader.loadRecord(174, 0x700, 101);

        super.readContent(reader, report);
        
        // Leftover bytes after the base content are skipped so that longer records still read, and
        // then the record is closed.
        if (reader.getNBytesLeftInRecord() > 0)
            reader.skipRemaining();
            
        reader.skipRestOfRecord();
    }
    
    void readOptionalList(ITslvInputRecordArchive reader, ReportDocument report, ObjectSource os)
        throws ReportException, ArchiveException
    {
        // The optional list is record 179 enclosing a complete record 174, mirroring
        // writeOptionalList.
        reader.loadRecord(179, 0x700, 101);

        readList(reader, report, os);

        reader.skipRestOfRecord();
    }

    void writeState(ITslvOutputRecordArchive out, ReportDocument report)
            throws ReportException, ArchiveException {
        super.writeState(out, report);
        // An empty extension record follows the base state, matching the ExtensionRecord.read call
        // in readState.
        ExtensionRecord chunk = new ExtensionRecord();
        chunk.write(out);
    }

    void writeList(ITslvOutputRecordArchive out, ReportDocument report)
        throws ReportException, ArchiveException
    {
        out.startRecord(174, 0x700, 1);

        // Record 174 holds only the base header and a 16-bit zero; readList reads the base content
        // and skips whatever remains.
        super.writeHeader(out);
        out.storeInt16s(0);
        out.endRecord();
    }

    void writeOptionalList(ITslvOutputRecordArchive out, ReportDocument report)
            throws ReportException, ArchiveException {
        out.startRecord(179, 0x700, 1);
        writeList(out, report);
        out.endRecord();
    }

    public void notifyVisibility(boolean visible) {
        // Visibility is recorded only when the owner has a saved data manager; otherwise the call
        // does nothing.
        PersistableObject customData = getReportContext().getOwner().getSavedDataManager();
        if (customData != null) {
            customData.setState(this, visible);
            customData.setStateOnly(this);
        }
    }
}
