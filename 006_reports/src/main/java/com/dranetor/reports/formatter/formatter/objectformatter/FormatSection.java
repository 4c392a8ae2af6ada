package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.Cursors;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.layout.AreaStyle;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulatedValue;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.jalrolor.reports.reportdefinition.AreaCode;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Map;
import java.util.Stack;

/**
 * Formatted object for a report section.
 */

public class FormatSection extends CompositeFormatter implements
                                                      SectionBuilder
{
    FormatSection(FormatPosition firstPosition,
                  FormatPosition secondPosition,
                  Section section,
                  DataContext dataSection,
                  boolean alwaysVisible,
                  boolean inGroup,
                  SectionProperties sectionProps,
                  SectionProperties parentProps,
                  boolean cursorLocked)
    {
        super(firstPosition, secondPosition);
        this.section = section;
        this.dataSection = dataSection;
        this.alwaysVisible = alwaysVisible;
        this.inGroup = inGroup;
        this.sectionProps = sectionProps;
        this.parentProps = parentProps;
        this.cursorLocked = cursorLocked;
    }

    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Formatted section object (");
        stringBuffer.append(this.section.getName());
        stringBuffer.append(" : ");
        stringBuffer.append(this.section.getDisplayName());
        stringBuffer.append(" : ");
        stringBuffer.append(this.dataSection.toString());
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Returns false since a section is not considered to have any FormattedObjects contained in it.
     */
    public boolean hasChildren()
    {
        // Asking for children is only valid when neither this section nor its parent is
        // suppressed.
        CrystalAssert.check((parentProps.isSuppressed() == false) && (sectionProps.isSuppressed() == false));
        return false;
    }//end method hasChildren

    /**
     * Returns the keep-together setting of the section properties.
     */
    public boolean isSuppressible()
    {
        return sectionProps.isKeepTogether();
    }//end isSuppressible


    /**
     * Returns true if the section is always visible, otherwise the
     * new-page-before setting of the section properties.
     */
    public boolean isStartingChild()
    {
        if (alwaysVisible)
        {
            return true;
        }
        return sectionProps.isNewPageBefore();
    }//end method

    /**
     * Returns the new-page-after setting of the section properties.
     */
    public boolean isEndingChild()
    {
        return sectionProps.isNewPageAfter();
    }//end method

    /**
     * Returns true if the section is printed at the bottom of the page
     * and is not entirely suppressed.
     */
    public boolean isFixedHeight()
    {
        return (sectionProps.isPrintAtBottomOfPage() && (isSuppressedAll() == false));
    }//end isFixedHeight


    /**
     * Returns a description of the section.
     */
    public String getSectionDescription()
    {
        return "Section: " + section.getTitle();
    }//end getSectionDescription

    /**
     * Returns the data context of this section.
     */
    public DataContext getDataSection()
    {
        return dataSection;
    }//end method

    private final Section section;
    private final DataContext dataSection;
    private final SectionProperties sectionProps;
    private final SectionProperties parentProps;
    private String groupKey = null;
    private GroupPath groupPath = null;
    private String sortText = null;
    private GroupPath secondaryGroupPath = null;
    private ColumnWidths sectionMode = ColumnWidths.DEFAULT;
    private boolean inGroup = false;
    private boolean cursorLocked = false;
    private boolean alwaysVisible = false;

    /**
     * The padding is added after unit conversion, so it extends the clip height in device units
     * below the section depth.
     */
    private static int clipPadding = 20;

    public GroupPath getGroupPath()
    {
        return groupPath;
    }

    void setGroupPath(GroupPath path)
    {
        groupPath = path;
    }

    public GroupPath getSecondaryGroupPath()
    {
        return secondaryGroupPath;
    }

    void setSecondaryGroupPath(GroupPath path)
    {
        secondaryGroupPath = path;
    }

    ColumnWidths getSectionMode()
    {
        return sectionMode;
    }

    void setSectionMode(ColumnWidths mode)
    {
        sectionMode = mode;
    }

    /**
     * Returns the section definition.
     */
    public Section getSection() throws DataEngineException
    {
        return section;
    }//end method

    /**
     * return section properties...
     */
    public SectionProperties getSectionProps()
    {
        return sectionProps;
    }//end property

    public SectionProperties getParentProps()
    {
        return parentProps;
    }//end getParentProps

    /**
     * Returns the name of the section.
     */
    public String getSectionName()
    {
        return section.getName();
    }//end method

    /**
     * returns section object
     */
    public Object getSectionObject()
    {
        return section;
    }


    public Section getSectionDefinition()
    {
        return section;
    }

    /**
     * Registers the objects this section needs for encapsulation.
     */
    public void prepare(EncapsulationInfo encapInfo) throws EncapsulationException
    {
        super.prepare(encapInfo);

        if (section != null)
        {
            encapInfo.addSection(section);
        }


        if (encapInfo.usesCss())
        {
            if (sectionProps != null)
            {
                encapInfo.addCssClass(sectionProps.getCssClass());
            }
        }

        if (sectionProps != null)
        {
            encapInfo.addSectionProperties(sectionProps);
        }

        if (encapInfo.includesGroupTree())
        {
            if (shouldShowGroupHeader() )
            {
                // Detail-level sections always add their group path, and group-level ones only
                // when not entirely suppressed; encapsulate() looks these paths up again by index.
                encapInfo.addValue(new EncapsulatedValue(groupPath, groupKey, sortText));
            }
        }

        if (secondaryGroupPath != null)
        {
            // A secondary group path is only expected on sections that support one.
            CrystalAssert.check(section.supportsSecondaryGroupPath());
            encapInfo.addValue(new EncapsulatedValue(secondaryGroupPath, null, null));
        }
    }

    /**
     * Group-level sections are shown unless entirely suppressed;
     * detail-level sections are always shown.
     */
    private boolean shouldShowGroupHeader()
    {
        if (dataSection.getFormat().isGroupLevel())
        {
            if (isSuppressedAll() == false)
            {
                return true;
            }
        }
        else if (dataSection.getFormat().isDetailLevel())
        {
            return true;
        }

        return false;
    }

    /**
     * Writes this section and its children.
     */
    public void encapsulate(EncapsulationInfo encapInfo,
                            ITslvOutputRecordArchive writer) throws ArchiveException,
                                                        EncapsulationException
    {
        //nothing is written without a section definition
        if (section == null)
        {
            return;
        }

        // Opens the section header record (46). It is closed by the empty trailer record (47) at
        // the end, and the children's records are written between the two.
        writer.startRecord(46, encapInfo.getStreamVersion(), 2);

        // The state written in the header carries the size the context had before this section
        // reset it for its children.
        TwipPoint writeState = TwipPoint.ZERO_POSITION.withSize(encapInfo.getCurrentSize());

        TwipSize size = getSize();
        try
        {
            writeState.store(writer);
            size.store(writer);
        }
        catch (ReportException e)
        {
            ExceptionLogger.log(e);
            throw new EncapsulationException(e);
        }

        //writes the back colour for this section
        writer.storeColour(sectionProps == null ? null : sectionProps.getBackgroundColour());

        AreaCode kind = dataSection.getFormat().getAreaPairKind();

        int position = 0;

        // Without a group tree every section gets position 6, the same as area code 4 and an
        // ascending, suppressed-all code 3.
        if (encapInfo.includesGroupTree())
        {
            switch (kind.getKind().getCode())
            {
                case 1:
                    position = (kind.isHeader())?4:5;
                break;

                case 2:
                    position = (kind.isHeader())?2:3;
                break;

                case 3:
                    position = (kind.isHeader())?( (isSuppressedAll())?6:0):1;
                break;

                case 4:
                    position = 6;
                break;

                default:
                {
                    // If the assertion does not stop execution, position stays 0 and bit 0 is
                    // written.
                    CrystalAssert.check(false, "Unknown area pair kind");
                }
            }
        }
        else
        {
            position = 6;
        }

        // Positions run 0 to 6, so the position bit never collides with the 0x80 pending-break
        // bit. Example: code 2 descending gives position 3, so flags is 0x08, or 0x88 with a
        // pending break.
        int flags = 1 << position;

        //flag a pending page break before this section
        if (hasPendingBreak())
        {
            flags |= 0x80;
        }

        writer.storeInt8u(flags);


        if (encapInfo.includesGroupTree())
        {
            // The group path index is written only under this exact condition, so a reader must
            // test the same kind and suppression state to know whether the int is present.
            if (kind.isReport() && (isSuppressedAll() == false))
            {
                int groupPathID = encapInfo.getTotallerNodeIndex(groupPath);
                CrystalAssert.check(groupPathID != -1,
                            "GroupPath not found in encapInfo");
                writer.storeInt32(groupPathID);
            }
        }

        // These lookups depend on prepare() having registered the section and its properties on
        // the same context; otherwise the assertions fail.
        int sectionID = encapInfo.getSectionIndex(section);
        CrystalAssert.check(sectionID != -1, "Section not found in encapInfo");
        writer.storeInt32(sectionID);
        int sectionPropsID = encapInfo.getSectionPropertiesIndex(getSectionProps());
        CrystalAssert.check(sectionPropsID != -1, "Section properties not found in encapInfo");
        writer.storeInt32(sectionPropsID);

        //group depth of this section
        int dataSectionCount = 0;

        // Group depth example: a report-level kind at group level 2 writes 3, and a detail section
        // whose collection has 4 areas writes 5. Any other kind writes 0.
        if (kind.isReport())
        {
            dataSectionCount = kind.getGroupIndex() + 1;
        }
        else if (kind.isDetail())
        {
            IReportDefinition fields = (IReportDefinition)section.getReportPart();
            dataSectionCount = fields.getAreaCount() + 1;
        }

        writer.storeInt32(dataSectionCount);


        // Bit 1 marks a primary group path index and bit 2 a secondary one. The indexes follow in
        // that order, only for the bits that are set.
        int groupPathIndicator = 0;

        boolean containsGroupPath = encapInfo.includesGroupTree() && kind.isDetail();

        //possibly one or more GroupPath indexes follow...
        if (containsGroupPath)
        {
            groupPathIndicator |= 1;
        }

        boolean hasSecondaryGroupPath = (secondaryGroupPath != null);

        if (hasSecondaryGroupPath)
        {
            groupPathIndicator |= 2;
        }

        writer.storeInt8u(groupPathIndicator);

        if (containsGroupPath)
        {
            // For detail-level sections prepare() always adds the group path when the group tree
            // is included, so the lookup matches what was registered there.
            int groupPathID = encapInfo.getTotallerNodeIndex(groupPath);
            CrystalAssert.check(groupPathID != -1,
                        "GroupPath not found in encapInfo");
            writer.storeInt32(groupPathID);
        }

        if (hasSecondaryGroupPath)
        {
            int groupPathID = encapInfo.getTotallerNodeIndex(secondaryGroupPath);
            CrystalAssert.check(groupPathID != -1,
                        "GroupPath not found in encapInfo");
            writer.storeInt32(groupPathID);
        }


        //write the header for this area
        writer.endRecord();

        // Children are written with the current size cleared, and the finally block restores it so
        // that a failure does not leave NONE in place for later sections.
        TwipSize oldSize = encapInfo.getCurrentSize();
        encapInfo.setCurrentSize(TwipSize.ZERO_SIZE);

        try
        {
            super.encapsulate(encapInfo, writer);
        }
        finally
        {
            encapInfo.setCurrentSize(oldSize);
        }


        //write the trailer for this area
        writer.startRecord(47, encapInfo.getStreamVersion(), 0);
        writer.endRecord();
    }


    /**
     * Returns true if the section properties mark this as an underlay section.
     */
    public boolean hasPendingBreak()
    {
        return ((sectionProps != null) && (sectionProps.isUnderlaySection()));
    }


    /**
     * Computes hasPendingBreak() once and returns the cached result.
     */
    public boolean hasNestedSections()
    {
        // The result is computed once; later changes to the section properties are not seen after
        // the first call.
        if (sectionsChecked == false)
        {
            hasNestedSection = hasPendingBreak();
            sectionsChecked = true;
        }

        return hasNestedSection;
    }//end hasNestedSections()


    /**
     * Returns true if the data area of this section is ascending.
     */
    public boolean hasNestedArea()
    {
        return (dataSection.getFormat().getAreaPairKind().isAscending());
    }

    public void render(Graphics2D g, PrintState ps)
                throws FormatException
    {
        // The background is painted only when visible, and children are rendered only when not
        // selected. These two checks are independent.
        if (ps.isVisible())
        {
            paintBackground(g, sectionProps.getBackgroundColour());
        }

        if (ps.isSelected() == false)
        {
            // record the current clip
            Shape savedClip = g.getClip();

            // set the clip to only include the section
            g.clipRect(0, 0,
                       DimensionUtil.toDeviceUnits(getLength()),
                       DimensionUtil.toDeviceUnits(getDepth()) + clipPadding);

            // draw but make sure to re-set the clip afterwards
            try
            {
                super.render(g, ps);
            }
            finally
            {
                // The clip is restored in finally so that clipping to this section never leaks to
                // later drawing, even when a child throws.
                g.setClip(savedClip);
            }
        }
    }

    /**
     * Returns null if 'strict' is false and the data section is at the top;
     * otherwise the data section is returned.
     *
     * @param strict  true to return the data section in every case.
     */
    public DataContext findFirstDataPosition(boolean strict)
    {
        // With strict false, a data section still at its top position reports no data position.
        if ((strict == false) && dataSection.isAtTop())
        {
            return null;
        }

        return dataSection;
    }//end findFirstDataPosition


    /**
     * Same as findFirstDataPosition(boolean).
     *
     * @param strict  true to return the data section in every case.
     */
    public DataContext findLastDataPosition(boolean strict)
    {
        return findFirstDataPosition(strict);
    }//end findLastDataPosition


    public Color getBackgroundColor()
    {
        return (sectionProps == null) ? null : sectionProps.getBackgroundColour();
    }


    /**
     * Returns the area style of this section's data area.
     */
    public AreaStyle getDataAreaStyle()
    {
        return dataSection.getFormat().getAreaPairKind().getArea();
    }//end getDataAreaStyle


    public String getSortText()
    {
        return sortText;
    }
    public void setSortText(String text)
    {
        sortText = text;
    }


    /**
     * Returns the group key, or null if none was set.
     */
    public String getGroupKey()
    {
        return groupKey;
    }

    public void setGroupKey(String key)
    {
        groupKey = key;
    }

    /**
     * Returns the suppressed-all flag given at construction.
     */
    public boolean isSuppressedAll()
    {
        return inGroup;
    }//end isSuppressedAll


    /**
     * Uses the child's section object as its key.
     */
    @Override
    protected Object getCutKey(FormattedObject text)
    {
        return text.getSectionObject();
    }

    @Override
    protected void initSearch(Stack searchStack, SearchOptions opt, String key)
    {
        if (searchStack.isEmpty() == false)
        {
            // A resumed search takes its stored index from the stack, so the stack must hold an
            // Integer there.
            searchIndex = (Integer)searchStack.pop();
        }
        else
        {
            if (matchesAnyStack(searchStack, opt, key))
            {
                searchIndex = selectBestIndex(opt);
            }
            else
            {
                searchIndex = getDefaultIndex(opt);
            }
        }
    }

    private boolean matchesAnyStack(Stack searchStack, SearchOptions opt, String key)
    {
        FormattedObject child = null;

        int counter = getChildCount();
        for (int i = 0; i < counter; i++)
        {
            child = getChild(i);

            // Each child gets a fresh copy of the options with the second flag forced to false.
            // The stack is cleared after every child so one child's entries are not read by the
            // next.
            SearchOptions newOpt = new SearchOptions(opt.searchForRange,
                                                     false,
                                                     opt.leftEdge,
                                                     opt.rightEdge);
            boolean matches = child.matchesSearch(searchStack, newOpt, key);

            // might have been a leftover...
            searchStack.clear();

            if (matches)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the child that comes first in the search direction.
     */
    private int selectBestIndex(SearchOptions opt)
    {
        // Only reached after matchesAnyStack() returned true, which requires at least one child.
        CrystalAssert.check(getChildCount() > 0);
        FormattedObject child = getChild(0);

        int bestIndex = 0;

        int counter = getChildCount();
        for (int i = 1; i < counter; i++)
        {
            // With the left edge set, the child that compares lowest wins; otherwise the one that
            // compares highest wins. On ties the earlier index is kept.
            boolean isBestChild = opt.leftEdge ?
            (compareChildren(i, bestIndex) < 0) :
            (compareChildren(i, bestIndex) > 0);

            if (isBestChild)
            {
                bestIndex = i;
                child = getChild(i);
            }
        }

        return bestIndex;
    }


    @Override
    protected void advanceSearch(Stack s, SearchOptions opt)
    {
        searchIndex = findIndex(searchIndex, opt);
        s.clear();
    }

    private int findIndex(int curIndex, SearchOptions opt)
    {
        boolean exact = false;
        int bestIndex = 0;
        int counter = getChildCount();
        for (int i = 0; i < counter; i++)
        {
            if (exact == false)
            {
                // Once a child lies past curIndex in the search direction, later children replace
                // it only if they fall between curIndex and the current best, so the nearest
                // following child is returned.
                if (precedes(i, curIndex, opt))
                {
                    // We at least have a match for the child
                    exact = true;
                    bestIndex = i;
                }
                else if (fitsBetween(i, curIndex, bestIndex, opt))
                {
                    bestIndex = i;
                }
            }
            else
            {
                if (fitsBetween(i, curIndex, bestIndex, opt))
                {
                    bestIndex = i;
                }
            }
        }

        if (exact)
        {
            return bestIndex;
        }
        else
        {
            // If no child lies past curIndex, the search runs off the end of the children.
            return getDefaultIndex(opt);
        }
    }

    private boolean precedes(int i, int bestIndex, SearchOptions opt)
    {
        if (opt.leftEdge)
        {
            return (compareChildren(i, bestIndex) > 0);
        }
        else
        {
            return (compareChildren(i, bestIndex) < 0);
        }
    }

    private boolean fitsBetween(int i, int curIndex, int bestIndex, SearchOptions opt)
    {
        if (opt.leftEdge)
        {
            return (compareChildren(i, curIndex) > 0) &&
            (compareChildren(i, bestIndex) < 0);
        }
        else
        {
            return (compareChildren(i, curIndex) < 0) &&
            (compareChildren(i, bestIndex) > 0);
        }
    }

    private int getDefaultIndex(SearchOptions opt)
    {
        // The result is an index one beyond the children: childCount when searching from the left
        // edge, otherwise -1. Neither refers to a child.
        if (opt.leftEdge)
        {
            return getChildCount();
        }
        else
        {
            return -1;
        }
    }


    /**
     * Returns the special section cursor if the section uses one
     * and the cursor is not locked.
     */
    public Cursor getCursor()
    {
        if (section.usesSpecialCursor() && cursorLocked == false)
        {
            return Cursors.SECTION_CURSOR;
        }
        return Cursor.getDefaultCursor();
    }


    /**
     * Grows the length of this object to the given value; it never shrinks.
     */
    protected void extendHeight(int newLength)
    {
        // Equal lengths are allowed and leave the length unchanged; a shorter length fails the
        // assertion.
        CrystalAssert.check(newLength >= getLength());
        if (newLength > getLength())
        {
            setLength(newLength);
        }
    }

    protected void addOptions(Map ops) {}

    /**
     * Returns the correct default FormatObject position based on its connection target.
     */
    protected TwipPoint getDefaultPosition(FormattedObject textPos)
    {
        Object connectionTarget = textPos.getSectionObject();
        if ((connectionTarget != null) && (connectionTarget instanceof ReportObject))
        {
            return ((ReportObject)connectionTarget).getContainerPosition();
        }

        return super.getDefaultPosition(textPos);
    }//end method

    /**
     * Return true if the section name of any child appears in the parts name
     * of the passed key.
     */
    public boolean matchesPartsName(ReportPartKey key)
    {
        // The semicolons make the test match whole names in a semicolon-separated list, ignoring
        // case. Example: the parts name "A;Detail" gives ";a;detail;", which matches a child named
        // "detail" but not one named "tail".
        String compare = ";" + key.partsName.toLowerCase() + ";";

        int counter = getChildCount();
        for (int i = 0; i < counter; i++)
        {
            FormattedObject children = getChild(i);

            String checkName = ";" + children.getSectionName().toLowerCase() + ";";
            if (compare.indexOf(checkName) > -1)
            {
                return true;
            }
        }

        return false;
    }
}//end class
