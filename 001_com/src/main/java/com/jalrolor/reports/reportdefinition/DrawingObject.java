/*
 * Abstract base for report objects that run from a start point in one section to an end point in
 * the same or a later section. The end section is held in a two-way link: setEndSection adds this
 * object to the new section's ending objects and removes it from the old one, and onDispose breaks
 * the link. Height and width come from adjustPosition, which adds the heights of visible sections
 * between the start and end to the offset between the two points. Two save paths exist: the record
 * archive stores the end section as an index that onReset resolves later, while the content
 * archive resolves it at once on load.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;

public abstract class DrawingObject extends ReportObject
{
    /**
     * Section holding the end point; null until set, and it matches that section's ending-object
     * list only when changed through setEndSection.
     */
    private Section endSection;

    /**
     * End coordinate measured within the end section, while the start point is measured within the
     * object's own section; it starts at the origin and setEndPoint asserts it is never null.
     */
    private TwipPoint endPoint;

    private boolean fillBackground;

    /**
     * Index of the end section as last written or read by the record methods; -1 until then, and
     * onReset uses it to find the section after a record load.
     */
    private int endSectionIndex;

    @Override
    public void onDispose()
    {
        // Unregistering first means the section no longer lists a disposed object.
        if (this.endSection != null)
        {
            this.endSection.removeEndingObject(this);
            this.endSection = null;
        }
        super.onDispose();
    }

    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    @Override
    public boolean isCrossTabLike()
    {
        return true;
    }

    public Section getEndSection()
    {
        return this.endSection;
    }

    
    void setEndSection(Section section)
    {
        // Passing the current section does nothing, so the ending-object list never gets this
        // object twice.
        if (this.endSection != section)
        {
            // The old section drops this object before the new one adds it; passing null only
            // detaches.
            if (this.endSection != null)
            {
                this.endSection.removeEndingObject(this);
            }
            this.endSection = section;
            if (this.endSection != null)
            {
                this.endSection.addEndingObject(this);
            }
        }
    }

    public TwipPoint getEndPoint()
    {
        return this.endPoint;
    }

    
    void setEndPoint(TwipPoint twipPoint)
    {
        CrystalAssert.assertTrue(twipPoint != null);
        this.endPoint = twipPoint;
    }

    public boolean isFillBackground()
    {
        return this.fillBackground;
    }

    
    void setFillBackground(boolean flag)
    {
        this.fillBackground = flag;
    }

    
    public Color getForeColour()
    {
        return this.adornmentProperties.getForeColour();
    }

    
    void setForeColour(Color color)
    {
        this.adornmentProperties = this.adornmentProperties.withForeColour(color);
    }

    public abstract LineStyle getLineStyle();

    
    abstract void setLineStyle(LineStyle linestyle);

    
    public int getLineWidth()
    {
        return this.adornmentProperties.getLineWidth();
    }

    
    void setLineWidth(int i)
    {
        this.adornmentProperties = this.adornmentProperties.withLineWidth(i);
    }

    
    boolean canBeMoved()
    {
        return true;
    }

    @Override
    public boolean isVisibleInSection()
    {
        return false;
    }

    @Override
    public String getName()
    {
        // A null or empty name falls back to the localized drawing caption, which is also stored
        // through setCachedName.
        String localName = super.getName();
        if (localName == null || localName.length() == 0)
        {
            localName = this.localize("DRAWINGCAPITAL");
            this.setCachedName(localName);
        }
        return localName;
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException
    {
        iTslvOutputRecordArchive.startRecord(169, 1792, 1);
        super.writeRecord(iTslvOutputRecordArchive, reportContext);
        // The end section is written as its index in the report, and that index is kept in
        // endSectionIndex as well.
        this.endSectionIndex = reportContext.getSectionIndex(this.endSection);
        iTslvOutputRecordArchive.writeInt(this.endSectionIndex);
        this.endPoint.writeRecord(iTslvOutputRecordArchive);
        iTslvOutputRecordArchive.writeBoolean(this.fillBackground);
        iTslvOutputRecordArchive.endRecord();
    }

    @Override
    void readRecord(ITslvInputRecordArchive iTslvInputRecordArchive, ReportDefinition reportContext) throws SaveLoadException, ArchiveException
    {
        iTslvInputRecordArchive.startRecord(169, 1792, 101);
        super.readRecord(iTslvInputRecordArchive, reportContext);
        // Only the index is read here; turning it into a section is left to onReset.
        this.endSectionIndex = iTslvInputRecordArchive.loadInt16();
        this.endPoint = TwipPoint.readFrom(iTslvInputRecordArchive);
        this.fillBackground = iTslvInputRecordArchive.readBoolean();
        iTslvInputRecordArchive.endRecord();
    }

    @Override
    void onReset()
    {
        super.onReset();
        IReportDefinition reportDefinition = this.getReportDefinition();
        // Only an unset end section is resolved, so one already linked by a constructor or
        // loadContentsFrom is kept.
        if (this.endSection == null)
        {
            Section section = null;
            // Index 0 and out-of-range indexes are skipped: with 5 sections an index of 3 picks
            // section 3, while -1, 0 or 5 fall back to the object's own section.
            if (this.endSectionIndex > 0 && this.endSectionIndex < reportDefinition.getSectionCount())
            {
                section = reportDefinition.getSection(this.endSectionIndex);
            }
            if (section == null)
            {
                section = this.getSection();
            }
            if (section != this.endSection)
            {
                this.setEndSection(section);
            }
        }
    }

    // Height spans the end offset plus every visible section between the start and end sections.
    void adjustPosition(Section section, TwipPoint twipPoint)
    {
        ReportDefinition reportDefinition = this.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // Example: start y 200 in section 2, end y 300 in section 4, sections 2 and 3 visible with
        // heights 1000 and 500, gives 300 - 200 + 1000 + 500 = 1600; if the end section comes
        // before the start, the loop adds nothing.
        int topEdge = this.endPoint.y - twipPoint.y;
        int sectionIndex = reportDefinition.getSectionIndex(section);
        int sectionIndex2 = reportDefinition.getSectionIndex(this.endSection);
        for (int i = sectionIndex; i < sectionIndex2; ++i)
        {
            final Section section2 = reportDefinition.getSection(i);
            CrystalAssert.assertTrue(section2 != null);
            final Area area = section2.getArea();
            CrystalAssert.assertTrue(area != null);
            // A section counts only if neither it nor its area is suppressed and the area is not
            // hidden.
            if (!section2.getSectionProperties().isSuppress() && !area.getSectionProperties().isSuppress() && !area.getSectionProperties().isHideArea())
            {
                topEdge += section2.getHeight();
            }
        }
        this.setHeight(topEdge);
        // Width is the plain x difference, so an end point left of the start gives a negative
        // width.
        this.setWidth(this.endPoint.x - twipPoint.x);
    }

    @Override
    public void saveContentsIn(IOutputArchive iOutputArchive) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveContentsIn(iOutputArchive);
        ReportDefinition reportDefinition = this.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // Unlike writeRecord, this path leaves endSectionIndex unchanged.
        iOutputArchive.writeInt(reportDefinition.getSectionIndex(this.endSection));
        this.endPoint.writeTo(iOutputArchive);
        iOutputArchive.writeBoolean(this.fillBackground);
    }

    @Override
    void loadContentsFrom(IInputArchive iInputArchive, IReportObjectContainer reportObjectContainer) throws ArchiveException, SaveLoadException
    {
        CrystalAssert.assertTrue(reportObjectContainer instanceof Section);
        super.loadContentsFrom(iInputArchive, reportObjectContainer);
        final int sectionIndex = iInputArchive.readInt();
        ReportDefinition reportDefinition = this.getReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        // The end section is linked right away, so a later onReset finds it set and leaves it
        // alone.
        this.setEndSection(reportDefinition.getSection(sectionIndex));
        this.endPoint = TwipPoint.readFrom(iInputArchive);
        this.fillBackground = iInputArchive.readBoolean();
    }

    DrawingObject(Section section)
    {
        super(section);
        this.endSection = null;
        this.endPoint = TwipPoint.ORIGIN;
        this.fillBackground = false;
        this.endSectionIndex = -1;
    }

    DrawingObject(Section section, TwipPoint twipPoint, Section section2, TwipPoint twipPoint2)
    {
        // Defaults are no line, line width 20, black and no fill.
        this(section, twipPoint, section2, twipPoint2, LineStyle.noLine, 20, Color.black, false);
    }

    DrawingObject(Section section, TwipPoint twipPoint, Section section2, TwipPoint point, LineStyle lineStyle, int iStyle, Color color, boolean fillBackground)
    {
        super(section);
        this.endSection = null;
        this.endPoint = TwipPoint.ORIGIN;
        this.fillBackground = false;
        this.endSectionIndex = -1;
        this.endPoint = point;
        this.fillBackground = fillBackground;
        // The end section must be linked before adjustPosition, whose height loop looks up its
        // index.
        this.setEndSection(section2);
        this.setLeft(twipPoint.x);
        this.setTop(twipPoint.y);
        // The drop shadow is switched off before line width and colour are set, as the com.dranetor
        // DrawingObject does.
        this.adornmentProperties = this.adornmentProperties.setDropShadow(false);
        this.setLineWidth(iStyle);
        this.setForeColour(color);
        this.adjustPosition(section, twipPoint);
    }
}
