package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.ReportHelper;

import java.awt.Color;

/**
 * The lightweight model representation of a section.
 *
 */
class SectionObject extends ContainerObjectInfo implements IFCMSection, IFCMGroupInfo
{
    /**
     * The wrapped formatted section object
     */
    final FormattedSection section;

    /**
     * Constructs a section object
     *
     * @param section The formatted section object
     * @param offset The fixed location of the section relative to the page
     * @param logger Logger service
     */
    public SectionObject(FormattedSection section, TwipPoint offset, ILoggerService logger)
    {
        // The section is the container, so its children are built lazily. In a section, nested
        // objects are flattened in and cross tabs are left out.
        super(section, offset, logger);

        this.section = section;

        if (this.logger.isEnabled(LogLevel.DEBUG)){
            this.logger.logDebugMessage("FCM: section object is being created");
        }
    }

    /**
     * Provides the section background colour.
     *
     * @see IFCMObjectInfo
     *
     * @return The background color of the section
     */
    @Override
    public Color getBackgroundColour()
    {
        return this.section.getBackgroundColour();
    }

    /**
     * Provides the section type.
     *
     * @see IFCMSection#getSectionType()
     *
     * @return The section type
     * @see AreaPairKind
     */
    @Override
    public AreaPairKind getSectionType()
    {
        return this.section.getAreaPairKind();
    }

    /**
     * Indicates whether the section is suppressed.
     *
     * @see IFCMSection
     *
     * @return true if the section is suppressed; false otherwise
     */
    @Override
    public boolean isSuppressed()
    {
        // Suppression is reported as the section being empty.
        return this.section.isEmpty();
    }

    /**
     * Returns the physical size of the object
     *
     * @see IFCMSection#getFullSize()
     *
     * @see IFCMObjectInfo
     *
     * @see TwipSize
     *
     * @return A non-null object representing the size (in twips) of the section
     */
    @Override
    public TwipSize getSize()
    {
        // This is the section's full size, while getFullSize below returns the inner size.
        return this.section.getSize();
    }

    /**
     * Returns the inner size of the section.
     *
     * @see IFCMSection#getFullSize()
     *
     * @see IFCMObjectInfo
     * @see TwipSize
     *
     * @return A non-null object representing the size (in twips) of the section inner size
     */
    @Override
    public TwipSize getFullSize()
    {
        // This returns the inner size, not the value returned by getSize.
        return this.section.getInnerSize();
    }

    /**
     * Provides default formatting of the contents of the section
     *
     * @see IFCMSection
     *
     * @return A section format flag which can be used to determine the default formatting settings
     */
    @Override
    public int getDefaultsVector()
    {
        // The value comes from the section format, not from the section itself.
        return this.section.getSectionProperties().getDefaultsVector();
    }

    /**
     * Returns the css class that is used by this section.
     *
     * @see IFCMSection
     *
     * @return The css class for this section's text
     */
    @Override
    public String getCssClass()
    {
        return this.section.getSectionProperties().getCssClass();
    }

    /**
     * Returns whether the object is underlayed with one or more sections or not.
     *
     * @see IFCMSection
     *
     * @return true if one or more sections underlay this object
     */
    @Override
    public boolean isUnderlayed()
    {
        // Underlay is reported from the section's breaking flag.
        return this.section.isBreaking();
    }

    /**
     * Returns whether the section belongs to a header or not.
     *
     * @see IFCMSection
     *
     * @return true for header sections; false otherwise
     */
    @Override
    public boolean isHeader()
    {
        return !this.section.isAreaBottom();
    }

    /**
     * Returns additional group related information if the section is a
     * group section, otherwise null.
     *
     * @return This object for group sections; <code>null</code> otherwise
     * @see IFCMSection#getGroupInfo()
     * @see IFCMGroupInfo
     * @see #getGroupDepth()
     * @see IFCMGroupInfo#getGroupLevel()
     */
    @Override
    public IFCMGroupInfo getGroupInfo()
    {
        IFCMGroupInfo groupInfo = null;

        // determine if we are a group section or not;
        if(this.section.getSection().getArea().isGroup()){
            // This object is returned because the class itself implements IFCMGroupInfo. For
            // non-group sections the result is null.
            groupInfo = this;
        }

        return groupInfo;
    }

    /**
     * Returns the group path-based level of the section.
     *
     * @see IFCMGroupInfo
     *
     * @return The level of the section's group path.
     */
    @Override
    public int getGroupLevel()
    {
        // This comes from the group path and can differ from getGroupDepth, which is derived from
        // the area code.
        return this.section.getGroupPath().getGroupLevel();
    }

    /**
     * Indicates the level of depth of the section. If the area code reports a
     * group level, the depth is that level plus one; for detail sections it is
     * the number of group area pairs plus one; otherwise 0.
     *
     * @return A group depth value.
     */
    public int getGroupDepth(){
        int groupDepth= 0;

        // grab the AreaPair for for this section
        AreaCode areaCode = this.section.getSection().getArea().getAreaCode();

        // For example, a group level of 2 gives a depth of 3. A detail section in a report with 3
        // group area pairs gets 4, and any other area gets 0.
        if(this.section.getSection().getArea().isGroup()){
            groupDepth = areaCode.getGroupLevel() + 1;
        } else if (areaCode.isDetail()){
            // the group depth for detail sections is the number of group area pairs + 1
            groupDepth = ReportHelper.getGroupAreaPairs(this.section.getSection().getReportDefinition()).size() + 1;
        }

        return groupDepth;
    }

    /**
     * Return the value which identifies the group.
     * Note that the group name path is not the same as the group path.
     *
     * @see IFCMGroupInfo
     *
     * @return The group name path of the section
     */
    @Override
    public String getGroupNamePath()
    {
        return this.section.getTotallerKey();
    }

    /**
     * Return the "group/drill-down name" of the section
     *
     * @see IFCMGroupInfo
     *
     * @return The name of the current group
     */
    @Override
    public String getGroupName() {
        return this.section.getGroupName();
    }

    /**
     * Returns the group path of the section.
     *
     * @see IFCMGroupInfo
     *
     * @see GroupPath
     *
     * @return The group path.
     */
    @Override
    public GroupPath getGroupPath() {
        return this.section.getGroupPath();
    }

    /**
     * Returns the print record number of the section's area.
     *
     * @see IFCMSection
     *
     * @return The print record number
     */
    @Override
    public int getPrintRecordNumber()
    {
        // The record number is taken from the section's area.
        return this.section.getDataPosition().getRecordNumber();
    }

}
