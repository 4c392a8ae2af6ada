package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.types.SectionType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.jalrolor.reports.reportdefinition.AreaCode;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.awt.Color;

/**
 * <code>SectionAdapter</code> wraps an IFCMSection interface and reroutes calls to the given FormatSection object or its superclasses
 *
 */
class SectionAdapter extends AdapterBase implements IFCMSection, IFCMGroupInfo
{


    /**
     * store of object being decorated
     */
    final FormatSection section;

    /**
     * Creates the adapter and initializes the inherited members.
     * Will save the section for later use.
     *@param modelSection The section to model
     * @param requestContext TwipPoint
     *   @param logger ILoggerService
     */
    public SectionAdapter(FormatSection modelSection, TwipPoint requestContext, ILoggerService logger)
    {
        super(modelSection, requestContext, logger);
        // Kept with its concrete type so section-only calls need no cast on the inherited field.
        section = modelSection;

        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: section object is being created");
        }
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMSection#getBackgroundColour()
     * @return the background colour for this section
     */
    public Color getBackgroundColour()
    {
        return section.getBackgroundColor();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMSection#getSectionType
     * @return the type of section area supplied
     */
    public SectionType getSectionType()
    {
        return this.section.getSectionType();
    }

    public boolean isSuppressed()
    {
        return section.isSuppressed();
    }

    /*---------------------------------------------
     *              TwipSize information
     *---------------------------------------------
     */
    /**
     * The size of the section
     * @return the size of the section area.
     */
    public TwipSize getSize()
    {
        // This is the content size; getFullSize gives the full logical size, and the two can
        // differ.
        return section.getContentSize();
    }

    /**
     * Gets the full logical size of the object
     */
    public TwipSize getFullSize()
    {
        return section.getFullSize();
    }

    /**
     * Object type declaration to help identify this object without need for other checks.
     * always returns FormattedObjectType.section
     */
    public FormattedObjectType getObjectType()
    {
        // logger
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage(
                logger.getSharedStringBuffer().getClearedBuffer()
                    .append("FCM: object type is: ")
                    .append(FormattedObjectType.section));
        }

        return FormattedObjectType.section;
    }

    /**
     * @return int - the defaults vectors for this section
     */
    public int getDefaultsVector()
    {
        // Both this and getCssClass assume getSectionFormat never returns null for a modelled
        // section.
        return section.getSectionFormat().getDefaultsVector();
    }

    /**
     * Returns the CSS class name
     * @return String - CSS class name
     */
    public String getCssClass()
    {
        return section.getSectionFormat().getCssClass();
    }

    /**
     * @return the name of the section
     */
    public String getName()
    {
        // trace
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage(
                logger.getSharedStringBuffer().getClearedBuffer()
                    .append("FCM: ")
                    .append("section object: name is ")
                    .append(section.getName()));
        }

        return section.getName();
    }

    /**
     * is this section drawn underneath its predecessor
     *
     */
    public boolean isUnderlayed()
    {
        return section.isUnderlayed();
    }

    /**
     * is this section a header section
     *
     */
    public boolean isHeader()
    {
        return section.isHeader();
    }

    /**
     * Implements the IFCMGroupInfo for this section by returning 'this'.
     * All the properties in the IFCMGroupInfo interface are derived from the underlying
     * section.
     *
     */
    public IFCMGroupInfo getGroupInfo()
    {
        // return this if there are groups AND THE SECTION REPRESENTS A GROUP
        if (grouped && section.getAreaSection().getArea().isGroupArea() )
        {
            // This adapter doubles as the group info only when the report is grouped and the area
            // is a group area; callers must handle null otherwise.
            return this;
        }
        // otherwise return null
        return null;
    }

    /**
     * This is the DEPTH of the group.
     *
     * @see IFCMGroupInfo#getGroupLevel
     *
     */
    public int getGroupLevel()
    {
        return section.getGroupPosition().getLevel();
    }

    /**
     * The group depth: the group number plus one for group areas, the number of groups
     * plus one for detail areas, otherwise 0
     */
    public int getGroupDepth()
    {
        // default if this section is not a group section
        int depth = 0;
        // Example: a group area of kind group number 1 gives depth 2; a detail area in a report
        // with 3 groups gives depth 4; page headers and other areas give 0.
        AreaCode kind = section.getAreaSection().getArea().getKind();
        if (kind.isGroup())
        {
            depth = kind.getGroupNumber() + 1;
        }
        else if (kind.isDetail())
        {
            // The cast assumes the report definition is always a FieldCollection; any other type
            // throws ClassCastException.
            depth = ((IReportDefinition)section.getReport().getReportDefinition()).getGroupCount() + 1;
        }
        return depth;
    }

    /**
     * @see IFCMGroupInfo#getGroupNamePath
     *
     */
    public String getGroupNamePath()
    {
        return section.getGroupNamePath();
    }

    /**
     * in this case corresp directly to the group name
     */
    public String getGroupName()
    {
        return section.getGroupName();
    }

    /**
     * @see IFCMGroupInfo#getGroupPath
     *
     */
    public int[] getGroupPath()
    {
        // The array comes straight from the group position, so changes to it by a caller are not
        // guarded against here.
        return section.getGroupPosition().getPath();
    }

}
