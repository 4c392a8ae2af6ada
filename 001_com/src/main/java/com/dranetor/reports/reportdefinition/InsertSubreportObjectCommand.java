/*
 * Builds and runs an undoable command that places a subreport object in a section of the host
 * report and attaches the subreport's document to the host. The static factory logs, creates a
 * deleteOleObjectsCommand for the subreport document, constructs the command and checks its object
 * name. prepare must run before execute, because it moves any page-area sections of the subreport
 * into its report area pair and prepares the deletion command. execute attaches the subreport
 * before the base insertion places the object built by createObject, and redo and undo pair the
 * base steps with the deletion command in mirrored order.
 */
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

///Subreport Insertion Command (insert in section)
public class InsertSubreportObjectCommand extends  InsertObjectCommand
{
    /**
     * Used both as the command name given to the base class and as the suffix of the logger name.
     */
    private static final String subreportCommandName = "InsertSubreportObjectCommand";
    private static final Logger logger7 = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + subreportCommandName);
    /**
     * Document of the subreport; its sections are rearranged in prepare, and it is attached to the
     * host in execute and redo.
     */
    private final ReportDocument subreportDocument;
    /**
     * Chooses the object's color and decides whether border lines are applied in createObject.
     */
    private final boolean onDemand;
    /**
     * Built once in the factory for the subreport document, then prepared with this command and
     * executed or redone alongside it.
     */
    private final DeleteOleObjectsCommand deleteOleObjectsCommand;
    /**
     * When true, createObject moves the object rectangle according to the border's full rectangle.
     */
    private final boolean bordered;

    public static ReportCommand createSubreportObject(ReportDocument pDoc, Section section,
            TwipRect bound, ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName, boolean bordered)
    {
        if (logger7.isEnabled(logLevel))
        {
            Object args[] = new Object[5];
            args[0] = "section=" + section;
            args[1] = "bound=" + bound;
            args[2] = "subreportDocument=" + subreportDocument;
            args[3] = "isOnDemandSubreport=" + isOnDemandSubreport;
            args[4] = "objectName=" + objectName;
            CommandLogHelper.logCommand(logger7, logLevel, subreportCommandName,
                    null, true, pDoc, args);
        }
        // These null checks run only when assertions are enabled.
        assert pDoc != null && section != null && bound != null && subreportDocument != null;
        DeleteOleObjectsCommand deleteOleObjectsCmd = DeleteOleObjectsCommand.create(subreportDocument);
        InsertSubreportObjectCommand insertSRptObjectCmd = new InsertSubreportObjectCommand(
                pDoc, section, bound, subreportDocument, isOnDemandSubreport, objectName, bordered, deleteOleObjectsCmd);
        // The name check runs on the built command, so an invalid name fails before the command is
        // returned or logged.
        insertSRptObjectCmd.validateObjectName();
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger7, logLevel, subreportCommandName, insertSRptObjectCmd,
                    false, pDoc, null);
        }
        return insertSRptObjectCmd;
    }
    private InsertSubreportObjectCommand(ReportDocument pDoc, Section section,
            TwipRect bound, ReportDocument subreportDocument, boolean isOnDemandSubreport, String objectName, boolean  bordered, 
            DeleteOleObjectsCommand deleteOleObjectsCmd)
    {
        super(pDoc, subreportCommandName, section, bound, objectName);
        this.subreportDocument = subreportDocument;
        this.onDemand = isOnDemandSubreport;
        this.deleteOleObjectsCommand = deleteOleObjectsCmd;
        this.bordered = bordered;
    }
    /**
     * Always reports true, since the command inserts a new object.
     */
    public boolean isNewObject()
    {
        return true;
    }

    @Override
    protected ReportObject createObject()
    {
        ReportDefinitionModel model = getDocument().getReportDefinition();
        ReportDocument doc = this.subreportDocument;
        Object openOption = null;
        Object helper = null;
        // The section is looked up from the index the base class keeps, at the time the object is
        // created.
        Section section = this.getSection(this.sectionIndex);
        assert doc != null;
        // The subreport's document index is what ties the new object to the attached subreport
        // document.
        int subreportNumber = doc.getDocumentIndex();
        // The font at index 0 of the host model becomes the subreport object's font.
        LogicalFont defaultFont = model.getFont(0);
        assert defaultFont != null;
        SubreportObject subreportObject;
        // On-demand subreports are drawn in blue; others get packed RGB value 0, which is black.
        if(onDemand){
            subreportObject = new SubreportObject(section, defaultFont, Color.blue, subreportNumber);
        }
        else{
            subreportObject = new SubreportObject(section, defaultFont, new Color(0x00), subreportNumber);
        }
        subreportObject.setOnDemand(this.onDemand);
        // Each new subreport object starts with its own new ParameterLinkObject.
        ParameterLinkObject link = new ParameterLinkObject();
        subreportObject.setParameterLinks(link);
        if(bordered){
            AdornmentProperties aprops = new AdornmentProperties();
            TwipRect newRect;
            // Only subreports that are not on demand get the four single-line borders attached;
            // for on-demand ones the shift below is computed from properties that are never
            // attached to the object.
            if(!onDemand){
                aprops.setLeftLineStyle(LineStyle.singleLine);
                aprops.setRightLineStyle(LineStyle.singleLine);
                aprops.setTopLineStyle(LineStyle.singleLine);
                aprops.setBottomLineStyle(LineStyle.singleLine);
                subreportObject.setAdornmentProperties(aprops);
            }
            // shift the object so that the border stays inside the requested bounds
            newRect = aprops.calcFullRect(this.objectRect);
            // If calcFullRect widened the rectangle by 20 on each side, a top-left of (100, 200)
            // would give a full-rect top-left of (80, 180), a difference of (20, 20) and a new
            // top-left of (120, 220); the size stays the same.
            TwipSize differenceSize = new TwipSize((this.objectRect.topLeft().x - newRect.topLeft().x),
                    (this.objectRect.topLeft().y - newRect.topLeft().y));
            TwipPoint newPoint = new TwipPoint(this.objectRect.topLeft().x + differenceSize.cx,
                    this.objectRect.topLeft().y + differenceSize.cy);
            this.objectRect = new TwipRect(newPoint, this.objectRect.getSize());
        }
        return subreportObject;
    }
    /**
     * Moves the contents of srcSection into destSection: its properties, every report object it
     * holds, and the end section of any drawing object in the subreport that ended in srcSection.
     * The last step keeps those objects from pointing at srcSection, which copyAreas removes
     * afterwards.
     */
    private void copySection(Section srcSection, Section destSection)
    {
        destSection.setSectionProperties(srcSection.getSectionProperties());
        for (ReportObject obj : srcSection.getReportObjects())
        {
            destSection.addReportObject(obj);
        }
        // drawing objects that end in the source section now end in the destination section
        for (Iterator secIter = this.subreportDocument.getReportDefinition().getAllSections().iterator(); secIter.hasNext(); )
        {
            Section section = (Section)secIter.next();
            for (ReportObject obj : section.getReportObjects())
            {
                if (obj instanceof DrawingObject)
                {
                    if (((DrawingObject)obj).getEndSection() == srcSection)
                    {
                        ((DrawingObject)obj).setEndSection(destSection);
                    }
                }
            }
        }
        destSection.setSectionProperties(srcSection.getSectionProperties());
    }
    /**
     * Runs twice, first for the primary area and then for the secondary area. Each time it creates
     * one destination section per source section, appended after the sections the destination area
     * already has, copies each one, registers the copy with the model and finally removes the
     * originals. For example, if the destination primary area has 1 section and the source has 2,
     * the copies are created at indices 1 and 2.
     */
    private void copyAreas(AreaPair srcAreaPair, AreaPair destAreaPair)
    {
        ReportDefinitionModel rptDefModel = this.subreportDocument.getReportDefinition();
        Area[] srcAreas = new Area[] { srcAreaPair.getPrimaryArea(), srcAreaPair.getSecondaryArea() };
        // The counts are taken before any section is added, so the append offsets stay fixed
        // throughout the loop.
        int[] destAreaSectionCount = new int[] { destAreaPair.getPrimaryArea().getSections().size(),
                destAreaPair.getSecondaryArea().getSections().size() };
        for (int i = 0; i < 2; ++i)
        {
            List srcSections = srcAreas[i].getSections();
            int srcNumSections = srcSections.size();
            Section[] dupSections = new Section[srcNumSections];
            for (int j = 0; j < srcNumSections; ++j)
            {
                Section srcSection = (Section)srcSections.get(j);
                dupSections[j] = srcSection;
                // i == 0 selects the primary area of the destination pair.
                Section destSection = destAreaPair.createSection(i == 0, j + destAreaSectionCount[i]);
                this.copySection(srcSection, destSection);
                rptDefModel.addSection(destSection);
            }
            // Originals are removed only after every copy exists, so the loop above reads the
            // whole source list before any removal.
            for (int j = 0; j < srcNumSections; ++j)
            {
                rptDefModel.removeSection(dupSections[j]);
            }
        }
    }
    /**
     * Folds the subreport's page area pair into its report area pair and then drops the page pair
     * from the area pair list; with no page area pair, nothing changes.
     */
    private void copyPageArea(ReportDocument subreportDocument)
    {
        IReportDefinition rptDef = this.subreportDocument.getReportDefinition();
        AreaPair.PageAreaPair srcPageAreaPair = rptDef.getPageAreaPair();
        if (srcPageAreaPair != null)
        {
            AreaPair destPageAreaPair = rptDef.getReportAreaPair();
            this.copyAreas(srcPageAreaPair, destPageAreaPair);
            rptDef.getAreaPairList().remove(srcPageAreaPair);
        }
    }
    @Override
    protected void prepare()
    {
        super.prepare();
        this.copyPageArea(this.subreportDocument);
        this.deleteOleObjectsCommand.prepare();
    }
    @Override
    protected void execute()
    {
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger7, logLevel, subreportCommandName, this, true, this.getDocument());
        }
        try
        {
            // The attach must succeed before super.execute runs; otherwise the object would refer
            // to a subreport the host does not hold.
            this.getDocument().attachSubDocument(this.subreportDocument);
        }
        catch (IOException e)
        {
            // An attach failure becomes a GeneralException carrying the command name and subreport
            // name, and the base insertion is skipped.
            String[] args = {this.getCommandName(), this.subreportDocument.getReportName()};
            throw new GeneralException("JRC00001220", "", ReportDefinitionResources.getFactory(),
                    "ErrorAttachingSubreport", args);
        }
        super.execute();
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger7, logLevel, subreportCommandName, this, false, this.getDocument());
        }
    }
    /**
     * Redo first replays the OLE deletion on the subreport, attaches the subreport again, then
     * repeats the base insertion.
     */
    @Override
    protected void redo()
    {
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger7, logLevel, subreportCommandName, this, true, this.getDocument());
        }
        this.deleteOleObjectsCommand.execute();
        try
        {
            // The base undo took the subreport out of the host document: it is attached again, as
            // in execute, before the object that refers to it is re-inserted.
            this.getDocument().attachSubDocument(this.subreportDocument);
        }
        catch (IOException e)
        {
            // The message code differs from the one in execute, which tells the two attach paths
            // apart.
            String[] args = {this.getCommandName(), this.subreportDocument.getReportName()};
            throw new GeneralException("JRC00001221", "", ReportDefinitionResources.getFactory(),
                    "ErrorAttachingSubreport", args);
        }
        super.redo();
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger7, logLevel, subreportCommandName, this, false, this.getDocument());
        }
    }
    /**
     * Reverses the base insertion first and then calls redo on deleteOleObjectsCommand, the mirror
     * of the order used in redo.
     */
    @Override
    protected void undo()
    {
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger7, logLevel, subreportCommandName, this, true, this.getDocument());
        }
        super.undo();
        this.deleteOleObjectsCommand.redo();
        if (logger7.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger7, logLevel, subreportCommandName, this, false, this.getDocument());
        }
    }
}
