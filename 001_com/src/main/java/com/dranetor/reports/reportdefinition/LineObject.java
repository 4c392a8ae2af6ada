/*
 * Represents a straight line drawn in a report, either horizontal or vertical. Its style is kept
 * in the inherited adornment properties on a single edge: the top edge for horizontal lines, the
 * left edge otherwise. A line is horizontal only when both ends are in the same section at the
 * same y. Lines are saved and loaded through two archive formats. The record format wraps the
 * drawing data in a start record and an empty closing record, with references written in between.
 * After loading, afterLoad makes the end points consistent with the orientation and the section
 * heights.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public class LineObject extends DrawingObject
{

    public LineObject(Section section, TwipPoint position1, Section section2, TwipPoint position2)
    {
        // The public constructor uses no line style, a width of 20 pixels, black and no vertical
        // rule.
        this(section, position1, section2, position2, LineStyle.noLine, 20, Color.black, false);
    }

    /**
     * Builds an empty line that loadLine then fills from an archive. The horizontal flag keeps its
     * false default until it is loaded.
     */
    LineObject(Section section)
    {
        super(section);
    }

    LineObject(Section section, TwipPoint position1, Section section2, TwipPoint position2, LineStyle lineStyle, 
            int linePixelWidth, Color lineColor, boolean vrule)
    {
        super(section, position1, section2, position2, lineStyle, linePixelWidth, lineColor, vrule);
        // Two end points in one section with equal y make a horizontal line. Any other
        // combination, including two different sections, is treated as vertical.
        if(section == section2 && position1.y == position2.y)
            horizontal = true;
        // The horizontal flag must be set before this call, because it decides which edge receives
        // the style.
        setLineStyle(lineStyle);
        adornmentProperties.setDrawingType(com.dranetor.reports.reportdefinition.AdornmentProperties.AdornmentDrawingType.line);
        if(section != null)
        {
            // A name is generated only when the line has a section.
            generateName();
        }
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public boolean isVertical()
    {
        return !horizontal;
    }

    @Override
    public LineStyle getLineStyle()
    {
        if(usesTopEdge())
            return adornmentProperties.getTopLineStyle();
        else
            return adornmentProperties.getLeftLineStyle();
    }

    @Override
    public void setLineStyle(LineStyle lineStyle)
    {
        if(usesTopEdge())
            adornmentProperties.setTopLineStyle(lineStyle);
        else
            adornmentProperties.setLeftLineStyle(lineStyle);
    }

    public boolean usesTopEdge()
    {
        return horizontal;
    }

    @Override
    void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel context)
        throws SaveLoadException, ArchiveException
    {
        // The order is: start record, inherited drawing data, the horizontal flag, end of record,
        // references, then an empty closing record. loadFromArchive reads these back in the same
        // order.
        archive.startRecord(8512, 3072, 1);
        super.saveTslv(archive, context);
        archive.storeBoolean(horizontal);
        archive.endRecord();
        super.saveReferences(archive, context);
        archive.startRecord(8513, 3072, 0);
        archive.endRecord();
    }

    static ReportObject loadLine(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section)
        throws SaveLoadException, ArchiveException
    {
        LineObject line = new LineObject(section);
        line.loadFromArchive(archive, context, section);
        return line;
    }

    void loadFromArchive(ITslvInputRecordArchive archive, ReportDefinitionModel context, Section section)
        throws SaveLoadException, ArchiveException
    {
        super.loadTslv(archive, context);
        horizontal = archive.loadBoolean();
        archive.skipRestOfRecord();
        super.loadTslvWithSection(archive, context, section);
        // This reads the empty closing record written by saveTslv and skips its content.
        archive.loadNextRecord(8513, 3072, 8001);
        archive.skipRestOfRecord();
    }

    // Keeps the end points consistent with the line's orientation and its sections after loading.
    @Override
    void afterLoad()
    {
        super.afterLoad();
        TwipPoint p2 = getEndPoint();
        // Horizontal case: for a start at (500, 100) and an end at (200, 150), the end first
        // becomes (200, 100). The x values are then swapped, giving a start x of 200 and an end at
        // (500, 100). The end section is also forced to the start section.
        if(horizontal)
        {
            if(p2.y != getY())
            {
                p2 = new TwipPoint(p2.x, getY());
                setEndPoint(p2);
            }
            if(getSection() != getEndSection())
                setEndSection(getSection());
            if(p2.x < getX())
            {
                int tempX = getX();
                setX(p2.x);
                setEndPoint(new TwipPoint(tempX, p2.y));
            }
        } else
        {
            if(p2.x != getX())
            {
                p2 = new TwipPoint(getX(), p2.y);
                setEndPoint(p2);
            }
            // Vertical case within one section: the end x is aligned to the start x, and an end
            // above the start is swapped. For example, a start y of 800 and an end y of 300 become
            // 300 and 800.
            if(getSection() == getEndSection() && p2.y < getY())
            {
                int tempY = getY();
                setY(p2.y);
                p2 = new TwipPoint(p2.x, tempY);
                setEndPoint(p2);
            }
            // Start and end y are clamped to their section heights. This happens when the line
            // spans sections, or when it lies in one section and starts above that section's
            // height. For example, with a section height of 1000 and a start y of 400, an end y of
            // 1200 becomes 1000.
            if(getSection() == getEndSection() && getY() < getSection().getHeight() || getSection() != getEndSection())
            {
                if(getSection().getHeight() < getY())
                    setY(getSection().getHeight());
                if(getEndSection().getHeight() < p2.y)
                {
                    p2 = new TwipPoint(p2.x, getEndSection().getHeight());
                    setEndPoint(p2);
                }
            }
        }
    }

    @Override
    public void saveToArchive(IOutputArchive outputArchive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveToArchive(outputArchive);
        // horizontal is written after the inherited data. loadFrom reads it at the same position.
        outputArchive.storeBoolean(horizontal);
    }

    @Override
    void loadFrom(IInputArchive inputArchive, IReportObjectContainer container)
        throws ArchiveException, SaveLoadException
    {
        // A line must be loaded into a Section. Other object containers are excluded, though this
        // is checked only with Java assertions enabled.
        assert container instanceof Section;
        super.loadFrom(inputArchive, container);
        horizontal = inputArchive.loadBoolean();
    }

    @Override
    protected String getDefaultNameBase()
    {
        return "Line";
    }

    @Override
    protected int getNameStartIndex()
    {
        return 3;
    }

    static final String LINE_TYPE_NAME = "Line";
    private boolean horizontal = false;

}
