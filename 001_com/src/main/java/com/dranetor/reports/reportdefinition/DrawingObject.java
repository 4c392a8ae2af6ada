/*
 * A report object drawn from a start point in its own section to an end point that can lie in a
 * different, end section. The end section is tracked in m_section, and each change registers this
 * object with the new section and removes it from the old one. calculatePosition turns the two
 * points into width and height, adding the heights of the visible sections in between. The object
 * is saved by section index: saveTslv records the index at save time, and afterLoad turns the
 * loaded index back into a section. The older archive path (saveToArchive and loadFrom) stores and
 * resolves the index directly.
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
import java.util.List;

public abstract class DrawingObject extends ReportObject
{

    /**
     * The end section. It is only changed through setEndSection, so the section's list of drawing
     * objects stays in step with it.
     */
    private Section m_section = null;
    private TwipPoint m_position;
    private boolean m_fixedSize;
    /**
     * Index of the end section among the definition's sections. It is -1 until saveTslv computes
     * it or loadTslv reads it.
     */
    private int m_sectionIndex;
    /**
     * True when assertions are off for this class, in which case the null and type checks below
     * are skipped.
     */
    static final boolean assertionsDisabled = !DrawingObject.class.desiredAssertionStatus();

    DrawingObject(Section section) {
        super(section);
        m_position = TwipPoint.ZERO_POSITION;
        m_fixedSize = false;
        m_sectionIndex = -1;
    }

    DrawingObject(Section section, TwipPoint position, Section section2, TwipPoint position2)
    {
        this(section, position, section2, position2, LineStyle.noLine, 20, Color.black, false);
    }

    /**
     * The order matters: the end point and end section are set before calculatePosition, which
     * reads both of them to size the object.
     */
    DrawingObject(Section section, TwipPoint position, Section section2, TwipPoint position2, LineStyle lineStyle, int lineWidth, 
            Color foregroundColor, boolean fixedWidth)
    {
        super(section);
        m_position = TwipPoint.ZERO_POSITION;
        m_fixedSize = false;
        m_sectionIndex = -1;
        m_position = position2;
        m_fixedSize = fixedWidth;
        setEndSection(section2);
        setX(position.x);
        setY(position.y);
        adornmentProperties.setDropShadow(false);
        setLineWidth(lineWidth);
        setForegroundColour(foregroundColor);
        calculatePosition(section, position);
    }

    @Override
    public void unregisterName()
    {
        // Removes this object from its end section before the base unregistration, so the section
        // keeps no stale reference.
        if(m_section != null)
        {
            m_section.removeDrawingObject(this);
            m_section = null;
        }
        super.unregisterName();
    }

    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    public Section getEndSection()
    {
        return m_section;
    }

    /**
     * Setting the same section does nothing. Otherwise the object leaves the old section (if any)
     * and joins the new one (if not null).
     */
    public void setEndSection(Section section)
    {
        if(m_section != section)
        {
            if(m_section != null)
                m_section.removeDrawingObject(this);
            m_section = section;
            if(m_section != null)
                m_section.addDrawingObject(this);
        }
    }

    public TwipPoint getEndPoint()
    {
        return m_position;
    }

    public void setEndPoint(TwipPoint position)
    {
        if(!assertionsDisabled && position == null)
            throw new AssertionError();
        else
            m_position = position;
    }

    public boolean isFixedSize()
    {
        return m_fixedSize;
    }

    public void setFixedSize(boolean fixedSize)
    {
        m_fixedSize = fixedSize;
    }

    public Color getForegroundColour()
    {
        return adornmentProperties.getForegroundColour();
    }

    public void setForegroundColour(Color color)
    {
        adornmentProperties.setForegroundColour(color);
    }

    public abstract LineStyle getLineStyle();

    public abstract void setLineStyle(LineStyle linestyle);

    public int getLineWidth()
    {
        return adornmentProperties.getLineWidth();
    }

    public void setLineWidth(int lineWidth)
    {
        adornmentProperties.setLineWidth(lineWidth);
    }

    @Override
    public boolean isCopyable()
    {
        return false;
    }

    @Override
    public String getDisplayName()
    {
        String name = super.getDisplayName();
        // If the base class has no name, a resource string is used and cached, so later calls get
        // it from the base class.
        if(name == null || name.length() == 0)
        {
            name = loadResourceString("DRAWINGCAPITAL");
            setCachedName(name);
        }
        return name;
    }

    @Override
    void saveTslv(ITslvOutputRecordArchive archive, ReportDefinitionModel model)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord(8511, 3072, 1);
        super.saveTslv(archive, model);
        // The index is recomputed on every save, so it reflects the end section's current place in
        // the section list.
        m_sectionIndex = model.getSectionIndex(m_section);
        archive.storeInt16s(m_sectionIndex);
        m_position.store(archive);
        archive.storeBoolean(m_fixedSize);
        archive.endRecord();
    }

    @Override
    void loadTslv(ITslvInputRecordArchive archive, ReportDefinitionModel model)
        throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8511, 3072, 8001);
        super.loadTslv(archive, model);
        // Only the index is read here; afterLoad turns it into a section once the definition's
        // sections are available.
        m_sectionIndex = archive.loadInt16s();
        m_position = TwipPoint.Load(archive);
        m_fixedSize = archive.loadBoolean();
        archive.skipRestOfRecord();
    }

    @Override
    void afterLoad()
    {
        super.afterLoad();
        IReportDefinition definition = getDefinition();
        if(m_section == null)
        {
            Section validSection = null;
            // Only an index from 1 up to one less than the section count is used. Otherwise the
            // end section falls back to the object's start section. For example, with 5 sections
            // an index of 3 selects sections.get(3), while an index of 0 or 7 selects
            // getSection().
            if(m_sectionIndex > 0 && m_sectionIndex < definition.getSections().size())
                validSection = definition.getSections().get(m_sectionIndex);
            if(validSection == null)
                validSection = getSection();
            if(validSection != m_section)
                setEndSection(validSection);
        }
    }

    /**
     * Keeps the start point inside its section: negative coordinates are moved to 0. Subclasses
     * order and clip their end point after this.
     */
    void constrainToSection()
    {
        if (getX() < 0)
        {
            setX(0);
        }
        if (getY() < 0)
        {
            setY(0);
        }
    }

    void calculatePosition(Section section, TwipPoint position)
    {
        ReportDefinitionModel definition = getDefinition();
        if(!assertionsDisabled && definition == null)
        {
            throw new AssertionError();
        } else
        {
            // Height starts as the end y minus the start y, then adds the height of each section
            // from the start index up to, but not including, the end index. A section is skipped
            // if it, or its area, is suppressed or hidden. For example, a start y of 100 in
            // section 1 and an end y of 50 in section 3, with visible sections 1 and 2 of heights
            // 400 and 300, give 50 - 100 + 400 + 300 = 650.
            int temp = m_position.y - position.y;
            int sectionIndex = definition.getSectionIndex(section);
            int sectionIndexTemp = definition.getSectionIndex(m_section);
            List sections = definition.getSections();
            // add the heights of the visible sections lying between the start and the end section
            for(int i = sectionIndex; i < sectionIndexTemp; i++)
            {
                Section tempSection = (Section)sections.get(i);
                if(!assertionsDisabled && tempSection == null)
                    throw new AssertionError();
                Area tempArea = tempSection.getArea();
                if(!assertionsDisabled && tempArea == null)
                    throw new AssertionError();
                if(!tempSection.getSectionProperties().isSuppressed() && !tempArea.getSectionProperties().isSuppressed() && !tempArea.getSectionProperties().isHideArea())
                    temp += tempSection.getHeight();
            }

            setHeight(temp);
            // Width is the plain x difference, because sections share the horizontal axis.
            setWidth(m_position.x - position.x);
            return;
        }
    }

    @Override
    public void saveToArchive(IOutputArchive outputArchive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveToArchive(outputArchive);
        ReportDefinitionModel definition = getDefinition();
        if(!assertionsDisabled && definition == null)
        {
            throw new AssertionError();
        } else
        {
            // The end section is written as its index in the definition, followed by the end point
            // and the fixed-size flag. loadFrom reads them back in that order.
            outputArchive.storeInt16s(definition.getSectionIndex(m_section));
            m_position.saveContentsIn(outputArchive);
            outputArchive.storeBoolean(m_fixedSize);
            return;
        }
    }

    @Override
    void loadFrom(IInputArchive inputArchive, IReportObjectContainer reportObjectContainer)
        throws ArchiveException, SaveLoadException
    {
        // The container must be a Section; this is checked only when assertions are on.
        if(!assertionsDisabled && !(reportObjectContainer instanceof Section))
            throw new AssertionError();
        super.loadFrom(inputArchive, reportObjectContainer);
        int sectionIndex = inputArchive.loadInt16s();
        ReportDefinitionModel definition = getDefinition();
        if(!assertionsDisabled && definition == null)
        {
            throw new AssertionError();
        } else
        {
            // The stored index is used directly to pick the end section, which also registers this
            // object with that section.
            setEndSection(definition.getSections().get(sectionIndex));
            m_position = TwipPoint.LoadFrom(inputArchive);
            m_fixedSize = inputArchive.loadBoolean();
            return;
        }
    }

    boolean isPositionable2()
    {
        return true;
    }

    boolean supportsFormatting()
    {
        return false;
    }



}
