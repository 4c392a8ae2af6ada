package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * InsertSubreportObjectCommand is a Command to add a SubreportObject to a Report
 * Definition's Section.
 */
public class InsertSubreportObjectCommand extends InsertObjectCommand
{
    private static final String commandName = "InsertSubreportObjectCommand";
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.InsertSubreportObjectCommand");
    private final ReportDocument subreportDocument;
    private final boolean isOnDemandSubreport;
    private final DeleteOleObjectsCommand deleteOleObjectsCmd;
    private final boolean addAdornment; // true to add adornment around created object, false otherwise

    /**
     * @param document ReportDocument to operate on
     * @param section Section to draw the object on
     * @param bounds Bounds of the created object
     * @param subreportDocument ReportDocument representing the subreport
     * @param isOnDemandSubreport Whether this SubreportObject represents
     * a QuickView on Demand subreport
     * @return The Command that will perform the action
     */
    public static ReportCommand CreateCommand(
        ReportDocument document,
        Section section,
        TwipRect bounds,
        ReportDocument subreportDocument,
        boolean isOnDemandSubreport,
        String objectName,
        boolean addAdornment)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params = { "section=" + section, "bound=" + bounds, "subreportDocument=" + subreportDocument,
                "isOnDemandSubreport=" + isOnDemandSubreport, "objectName=" + objectName };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, params);
        }

        assert (document != null && section != null && bounds != null && subreportDocument != null);

        // Create the command to delete any dangling OLE containers in the subreport
        DeleteOleObjectsCommand deleteOleObjectsCmd = DeleteOleObjectsCommand.CreateCommand(subreportDocument);

        InsertObjectCommand cmd = new InsertSubreportObjectCommand(document, section, bounds,
            subreportDocument, isOnDemandSubreport, objectName, addAdornment, deleteOleObjectsCmd);
        cmd.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, document, null);
        }

        return cmd;
    }

    /**
     * Private Constructor
     *
     * @see InsertSubreportObjectCommand#CreateCommand
     */
    private InsertSubreportObjectCommand(
        ReportDocument document,
        Section section,
        TwipRect bounds,
        ReportDocument subreportDocument,
        boolean isOnDemandSubreport,
        String objectName,
        boolean addAdornment,
        DeleteOleObjectsCommand deleteOleObjectsCmd)
    {
        super(document, commandName, section, bounds, objectName);
        this.subreportDocument = subreportDocument;
        this.isOnDemandSubreport = isOnDemandSubreport;
        this.deleteOleObjectsCmd = deleteOleObjectsCmd;
        this.addAdornment = addAdornment;
    }

    /**
     * Returning true lets the command stack record this insertion; undo and redo re-run the
     * subreport attach and the OLE cleanup along with the base insertion.
     */
    public boolean canUndo()
    {
        return true;
    }

    protected ReportObject createObject()
    {
        IReportDefinition reportDef = getDocument().getReportDefinition();
        // The subreport document is final and set once in the constructor, so createObject, setup,
        // perform, undo and redo all work on the same subreport instance.
        ReportDocument subreportDoc = subreportDocument;
        IReportDefinition subreportReportDef = null; // not used, can be null

        // The target section is looked up again by its stored index rather than held directly, so
        // the object is built in whichever section currently sits at that index.
        Section sect = getSection(sectionIndex);
        assert (subreportDoc != null);
        // The object refers to the subreport by its document ID, not by a reference to the
        // document, so the ID must be fixed before the object is created.
        int id = subreportDoc.getID();
        LogicalFont font = reportDef.getDefaultFont(0);
        assert (font != null);
        SubreportObject subrepObj = null;
        // On-demand subreports are drawn in blue and all others in black (RGB 0), so the colour
        // alone tells the two kinds apart in the layout.
        if (isOnDemandSubreport)
        {
            subrepObj = new SubreportObject(sect, font, Color.BLUE, id);
        }
        else
        {
            subrepObj = new SubreportObject(sect, font, new Color(0), id);
        }
        // The on-demand flag is set on the object here as well as being used above for the colour
        // choice.
        subrepObj.setOnDemandSubreport(isOnDemandSubreport);
        // Every new subreport object starts with an empty parameter link object.
        subrepObj.setParameterLinkObject(new SubreportParameterLinkObject());

        // add adornment around created object
        if (addAdornment)
        {
            // An empty AdornmentProperties is still built for on-demand subreports so that the
            // contentRect adjustment below runs in both cases.
            AdornmentProperties adornProps = new AdornmentProperties();

            // on-demand subreports (represented by QuickView on Demand objects) get no adornment;
            // all others get LineStyle.singleLine on all four sides
            if (!isOnDemandSubreport)
            {
                adornProps.setLeftLineStyle(LineStyle.singleLine);
                adornProps.setRightLineStyle(LineStyle.singleLine);
                adornProps.setTopLineStyle(LineStyle.singleLine);
                adornProps.setBottomLineStyle(LineStyle.singleLine);
                subrepObj.setAdornment(adornProps);
            }

            // the full rectangle around the <i>contentRect</i>, including the adornment
            TwipRect bodyRect = adornProps.calcFullRect(contentRect);

            // calculate the <i>origin</i> point as the difference of the
            // <i>contentRect</i> and <i>bodyRect</i> top-left corner locations
            TwipSize origin = new TwipSize(contentRect.getTopLeft().x - bodyRect.getTopLeft().x,
                contentRect.getTopLeft().y - bodyRect.getTopLeft().y);
            // adjust the <i>contentRect</i> by adding the <i>origin</i>
            // to the <i>contentRect</i> top-left corner location
            contentRect = new TwipRect(
                new TwipPoint(contentRect.getTopLeft().x + origin.cx, contentRect.getTopLeft().y + origin.cy),
                contentRect.getSize());
        }
        return subrepObj;
    }

    /**
     * Helper method for prepareSubreport, to copy a given section from a source subreport to a destination
     * subreport.
     * @param srcSect Source Section
     * @param destSect Destination Section
     */
    private void copySection(Section srcSect, Section destSect)
    {
        // Set the height
        destSect.setHeight(srcSect.getHeight());

        // Copy all the objects
        Iterator objIt = srcSect.getReportObjects().iterator();
        // Each source object is handed to the destination section. Any other ownership effects of
        // addReportObject are not visible here.
        while (objIt.hasNext())
        {
            ReportObject ro = (ReportObject) objIt.next();
            destSect.addReportObject(ro);
        }
        // Drawing objects that end in the source section now end in the destination section
        Iterator sectIt = subreportDocument.getReportDefinition().getSections().iterator();
        // The scan covers every section of the subreport, not only srcSect, because a drawing
        // object can start in one section and end in another; without it such objects would still
        // end in a section that is about to be removed.
        while(sectIt.hasNext())
        {
            Section sect = (Section) sectIt.next();
            Iterator objIt2 = sect.getReportObjects().iterator();
            while(objIt2.hasNext())
            {
                ReportObject ro = (ReportObject) objIt2.next();
                if(ro instanceof DrawingObject)
                {
                    if(((DrawingObject)ro).getBottomRightSection() == srcSect)
                        ((DrawingObject)ro).setBottomRightSection(destSect);
                }
            }

        }

        // Copy the section properties
        destSect.setSectionProperties(srcSect.getSectionProperties());
    }

    /**
     * Helper method for prepareSubreport, to copy a given source area pair to a given destination
     * area pair, including all its sections. The source sections are removed afterwards.
     *
     * @param srcAP Source area pair
     * @param destAP Destination area pair
     */
    private void copyAreaPair(AreaPair srcAP, AreaPair destAP)
    {
        // Get the destination ReportDefinition
        ReportDefinition destDef = (ReportDefinition) subreportDocument.getReportDefinition();
        // Index 0 is the header and index 1 is the footer; makeSection(i == 0, ...) relies on this
        // order.
        Area[] srcAreas = new Area[]{srcAP.getHeader(), srcAP.getFooter()};
        // The sizes are read before anything is inserted, so new sections are numbered after the
        // existing ones. For example, a report header with 1 section that receives 2 page header
        // sections gets them at indices 1 and 2.
        int[] destAsize = new int[]{destAP.getHeader().getSections().size(), destAP.getFooter().getSections().size()};

        for (int i = 0; i < 2; i++)
        {
            // Get the list of sections from the source
            List sectionList = srcAreas[i].getSections();
            int size = sectionList.size();
            // The source sections are held in a separate array and removed only after every copy
            // is done, so the list being read does not shrink while it is walked.
            Section [] tempSections = new Section[size];
            // Append copies of the source sections to the destination area,
            // then remove the source sections
            for (int j = 0; j < size; j++)
            {
                Section srcSect = (Section) sectionList.get(j);
                tempSections[j] = srcSect;
                Section destSect = destAP.makeSection(i == 0, j + destAsize[i]);
                copySection(srcSect, destSect);
                destDef.insertSection(destSect);
            }
            for (int j = 0; j < size; j++)
            {
                // Removal goes through the definition, so section bookkeeping is updated as well
                // as the area's list.
                destDef.removeSection(tempSections[j]);
            }

        }
    }


    /**
     * A subreport needs to be prepared for attaching to a report. Preparation
     * consists of copying the page area into the report area, so that a Page
     * Header/Footer in the subreport becomes a Report Header/Footer. The page
     * area is also removed. If the page area is not present, this method does nothing
     * @param subrptDoc the subreport document
     */
    private void prepareSubreport(ReportDocument subrptDoc)
    {
        // This reads the field subreportDocument rather than the subrptDoc parameter, so the
        // argument passed in has no effect.
        IReportDefinition subrptDef = subreportDocument.getReportDefinition();
        AreaPair.PageAreaPair pp = subrptDef.getPagePair();
        // If there is no page area pair, the subreport is left unchanged.
        if (pp != null)
        {
            // Copy the page area pair into the report area pair
            copyAreaPair(pp, subrptDef.getReportPair());

            // Remove the page area pair from the subreport definition
            subrptDef.getAreaPairList().remove(pp);
        }
    }

    /**
     * Perform setup
     */
    protected void setup()
    {
        // Base setup runs before the subreport is restructured, and the OLE deletion setup runs
        // after it, so that command sees the final section layout.
        super.setup();

        // Prepares subreport for attaching to a report if necessary
        prepareSubreport(subreportDocument);

        // Perform setup on the command to delete any dangling
        // OLE containers in the subreport
        deleteOleObjectsCmd.setup();
    }

    /**
     * Main action code goes here
     */
    protected void perform()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

        // The subreport must be attached before super.perform inserts an object that refers to it
        // by ID.
        try
        {
            // attach the subreport before the object is inserted
            getDocument().attachSubreport(subreportDocument);
        }
        catch (IOException ex)
        {
            String resName = "ErrorAttachingSubreport";
            // array replaces {0} and {1} placeholders with 2 args: description and report name.
            String[] args = { this.getDescription(), this.subreportDocument.getReportName() };
            // The two arguments fill the description and report-name placeholders. The IOException
            // is not chained into the thrown exception.
            throw new GeneralException("JRC00001220", "", ReportDefinitionResources.getFactory(), resName,
                args);
        }
        // Perform the object insertion
        super.perform();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }

    }

    /**
     * Undo the change done by INSERT
     */
    protected void undo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, true, getDocument());
        }

        // Delete any OLE Containers in this subreport, before the superclass's undo()
        this.deleteOleObjectsCmd.perform();

        // undo the insertion
        super.undo();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Redo Insertion
     */
    protected void redo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, true, getDocument());
        }

        // Redo attaches the subreport again before re-inserting the object, for the same reason as
        // in perform.
        try
        {
            // attach the subreport before the object is re-inserted
            getDocument().attachSubreport(subreportDocument);
        }
        catch (IOException ex)
        {
            String resName = "ErrorAttachingSubreport";
            // array replaces {0} and {1} placeholders with 2 args: description and report name.
            String[] args = { this.getDescription(), this.subreportDocument.getReportName() };
            // This error code differs from the one in perform, so the log shows which step failed.
            throw new GeneralException("JRC00001221", "", ReportDefinitionResources.getFactory(), resName,
                args);
        }

        super.redo();

        // Reverse the OLE container deletion done in undo(), after the superclass's redo()
        this.deleteOleObjectsCmd.undo();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, false, getDocument());
        }

    }

}
