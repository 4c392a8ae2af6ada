package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeSectionHeightData;

import java.util.ArrayList;

/**
 * Resizes a report object vertically within its section; undo restores the object's previous bounds
 * and the previous section height.
 */
public class AdjustObjectHeightCommand extends ChangeObjectCommand
{
    /**
     * Optional sub-commands. redo runs them after this command's own change, and undo runs them in
     * reverse order before restoring the bounds.
     */
    private ReportCommand heightCommand = null;
    private ReportCommand positionCommand = null;

    private TwipRect originalRect;
    private TwipRect savedRect;
    private TwipRect trackedRect;

    private int originalHeight;
    private int extraHeight;
    private int currentOffset;
    private int savedSectionHeight;
    private boolean updateFlag;

    private AdjustObjectHeightCommand(ReportDocument reportDocument,
        Section section,
        ReportObject objectToSize,
        TwipRect origRect,
        int origHeight,
        int extraHeight,
        boolean update,
        ReportCommand movedown,
        ReportCommand growRight)
    {
        // The section argument is not stored; the section is always read from the object itself.
        super(reportDocument, "AdjustObjectHeightCommand", objectToSize);
        this.originalRect = origRect;
        this.originalHeight = origHeight;
        this.currentOffset = extraHeight;
        this.updateFlag = update;
        this.heightCommand = movedown;
        this.positionCommand = growRight;
    }

    // Returns null unless the object lies in the given section, has exactly one sizing guideline
    // and its height or the section height changed.
    public static Command createForObject(ReportDocument reportDocument,
        Section section,
        ReportObject objectToSize,
        TwipRect origRect,
        TwipRect newRect,
        int origHeight,
        int newHeight,
        int origSectionHeight,
        boolean update)
    {
        // This assertion always fails when assertions are enabled.
        CrystalAssert.assertTrue(false, "check if it is necessary");

        // verify inputs
        if ((!objectToSize.isFormattable()) && (!objectToSize.isInFrame()))
        {
            return null;
        }
        if (objectToSize.isLinked())
        {
            return null;
        }
        if (objectToSize.getSection() != section)
        { // not in section
            return null;
        }
        // find the single sizing guideline of the object
        Guideline theGuideline = null;
        int guidelineCount = 0;
        int connectionCount = objectToSize.getGuidelineConnectionCount();
        for (int i = 0; i < connectionCount; i++)
        {
            GuidelineConnection guideConnection = objectToSize.getGuidelineConnection(i);
            if (guideConnection.getGuideline().isSizingGuideline())
            {
                guidelineCount++;
                theGuideline = guideConnection.getGuideline();
            }
        }
        // Zero or several sizing guidelines make the adjustment ambiguous, so no command is made.
        if (guidelineCount != 1)
        {
            return null;
        }
        // have we actually moved anything?
        if ((origHeight == newHeight) && (section.getHeight() == origSectionHeight))
        {
            return null;
        }

        return createCommand(
            reportDocument,
            section,
            objectToSize,
            theGuideline,
            origRect,
            newRect,
            origHeight,
            newHeight,
            update);
    }

    /**
     * Creates the command for an object connected to the given guideline. The guideline is reset
     * when no bottom or no extent remains on it.
     *
     * @param theGuideline Guideline to affect.
     * @param selectedObject Originally selected object.
     * @param origSelectionRect Original bounds of selected object.
     * @param newHeight New height of selected object.
     * @return The command, or null if any of the document, section, object or guideline is null.
     */
    public static Command createCommand(ReportDocument rd,
        Section section,
        ReportObject selectedObject,
        Guideline theGuideline,
        TwipRect origSelectionRect,
        TwipRect newRect,
        int origHeight,
        int newHeight,
        boolean updateFlag)
    {
        // This assertion always fails when assertions are enabled.
        CrystalAssert.assertTrue(false);

        // verify input objects
        if (rd == null || section == null || selectedObject == null || theGuideline == null)
        {
            return null;
        }

        // Find max of bottom objects
        int maxBottom1 = maxGuidelineBottom(theGuideline, selectedObject);
        // Example: an original top of 100, a new top of 40 and an original height of 50 give 100 -
        // 40 + 50 = 110.
        int l_spaceBelow = origSelectionRect.getTop() - newRect.getTop() + origHeight;
        if (maxBottom1 < l_spaceBelow)
        {
            maxBottom1 = l_spaceBelow;
        }
        // Zero means no other object on the guideline reaches below the top and the computed space
        // is not positive, so the bottom is reset.
        if (maxBottom1 == 0)
        {
            theGuideline.resetBottom();
        }

        // Find max extent of the objects
        int maxHeight1 = newRect.getBottom() - origSelectionRect.getBottom();
        int l_spaceOnRight = origSelectionRect.getHeight() - origHeight + maxHeight1;
        maxHeight1 = maxGuidelineHeight(theGuideline, selectedObject);
        if (maxHeight1 < l_spaceOnRight)
        {
            maxHeight1 = l_spaceOnRight;
        }
        // The extent is reset when neither the other objects nor the computed space give a
        // positive height.
        if (maxHeight1 == 0)
        {
            theGuideline.resetExtent();
        }

        // The new height is passed as extraHeight, which the constructor stores as currentOffset,
        // and no sub-commands are attached.
        return new AdjustObjectHeightCommand(rd,
            section,
            selectedObject,
            origSelectionRect,
            origHeight,
            newHeight,
            updateFlag,
            null,
            null);
    }

    // Largest bottom among the objects on the guideline other than objToExclude; 0 if there are none.
    private static int maxGuidelineBottom(Guideline guideline, ReportObject objToExclude)
    {
        int maxBottom = 0;
        int connectionCount = guideline.getConnectionCount();
        for (int conn = 0; conn < connectionCount; conn++)
        {
            GuidelineConnection guideConnection = guideline.getConnection(conn);
            ReportObject r = guideConnection.getObject();
            if (r != objToExclude)
            {
                int bottom = r.getTop() + r.getBaseHeight();
                if (bottom > maxBottom)
                {
                    maxBottom = bottom;
                }
            }
        }
        return maxBottom;
    }

    // Largest extent among the objects on the guideline other than objToExclude; 0 if there are none.
    private static int maxGuidelineHeight(Guideline guideline, ReportObject objToExclude)
    {
        int maxExtent = 0;
        int connectionCount = guideline.getConnectionCount();
        for (int conn = 0; conn < connectionCount; conn++)
        {
            GuidelineConnection guideConnection = guideline.getConnection(conn);
            ReportObject r = guideConnection.getObject();
            if (r != objToExclude)
            {
                // The extent is the object's height plus its bottom margin, unlike
                // maxGuidelineBottom, which uses top plus height.
                int bottom = r.getBottom() - r.getTop() + r.getBottomMargin();
                if (bottom > maxExtent)
                {
                    maxExtent = bottom;
                }
            }
        }
        return maxExtent;
    }

    // Largest bottom among the objects of the section other than objToExclude; 0 if there are none.
    private static int maxSectionBottom(Section section, ReportObject objToExclude)
    {
        int maxBottom = 0;
        int objCount = section.getObjectCount();
        for (int obj = 0; obj < objCount; obj++)
        {
            ReportObject r = section.getObject(obj);
            if (objToExclude == r)
            {
                continue;
            }
            if (r.isCrossTabLike())
            {
                continue;
            }
            TwipRect r1 = r.getBounds();
            if (maxBottom < r1.getBottom())
            {
                maxBottom = r1.getBottom();
            }
        }
        // for Drawing Object
        ArrayList arrAllDrawingObj = new ArrayList();
        // Drawing objects are skipped in the loop above and measured here by their end point.
        section.collectDrawingObjects(arrAllDrawingObj);
        java.util.Iterator i = arrAllDrawingObj.iterator();
        while (i.hasNext())
        {
            ReportObject dObj = (ReportObject)i.next();
            if (dObj.isCrossTabLike())
            {
                // This reads the end point of objToExclude, not of dObj, and casts objToExclude to
                // DrawingObject.
                TwipPoint r1 = ((DrawingObject)objToExclude).getEndPoint();
                if (maxBottom < r1.y)
                {
                    maxBottom = r1.y;
                }
            }
            else
            {
                CrystalAssert.assertTrue(false, "Not a drawing object");
            }
        }

        return maxBottom;
    }

    /**
     * Releases the sub-commands held by this command.
     */
    @Override
    protected void release()
    {
        heightCommand = null;
        positionCommand = null;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        ReportObject aObject = getReportObject();
        Section aSection = aObject.getSection();

        // The current bounds and section height are captured before any change so that undo can
        // restore them exactly.
        savedRect = aObject.getBounds();
        savedSectionHeight = aSection.getHeight();

        if (heightCommand != null)
        {
            heightCommand.prepare();
        }
        if (positionCommand != null)
        {
            positionCommand.prepare();
        }
    }

    /**
     * Applies the original bounds, offset vertically, to the object and notifies listeners when the
     * section height changed.
     * 
     * @see ReportCommand#redo()
     */
    @Override
    protected void redo() throws CrystalException
    {
        // Get report definition
        ReportDefinition rd = getReportDefinition2();
        CrystalAssert.assertTrue(rd != null);

        // Get report object
        ReportObject aObject = getReportObject();
        CrystalAssert.assertTrue(aObject != null);

        // Get parent section
        Section aSection = aObject.getSection();
        CrystalAssert.assertTrue(aSection != null);

        // currentOffset holds the new height, so the object is moved by the height change.
        // Example: an original height of 200 and a new height of 250 give offsetBy(0, 50).
        int heightMove = originalHeight - currentOffset;
        TwipRect rect = originalRect.offsetBy(0, -heightMove);

        int isResizeNeeded = 0;
        rd.setObjectBounds(aObject, aSection, rect);

        // Setting the bounds may grow the section; listeners are told and the document is marked
        // modified only when the height really changed.
        if (aSection.getHeight() != savedSectionHeight)
        {
            ChangeSectionHeightData data = new ChangeSectionHeightData(aSection, aSection.getHeight());
            getReportDocument().notifyAllListeners(ChangeType.SECTION_HEIGHT_CHANGED, data);
            getReportDocument().setModifiedFlag(true);
        }

        if (heightCommand != null)
        {
            heightCommand.redo();
        }
        if (positionCommand != null)
        {
            positionCommand.redo();
        }
    }

    @Override
    protected void undo() throws CrystalException
    {
        // Sub-commands are undone in the reverse of the order used by redo, before the saved
        // bounds are restored.
        if (positionCommand != null)
        {
            positionCommand.undo();
        }
        if (heightCommand != null)
        {
            heightCommand.undo();
        }

        // Get report definition
        ReportDefinition rd = getReportDefinition2();
        CrystalAssert.assertTrue(rd != null);

        // Get report object
        ReportObject aObject = getReportObject();
        CrystalAssert.assertTrue(aObject != null);

        // Get parent section
        Section aSection = aObject.getSection();
        CrystalAssert.assertTrue(aSection != null);

        int isResizeNeeded = 0;
        rd.setObjectBounds(aObject, aSection, savedRect);
        // The section height is restored explicitly because setting the bounds back does not
        // necessarily shrink the section.
        rd.setSectionHeight(aSection, savedSectionHeight, false);
    }
}
