package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class MoveDrawingObjectCommand extends MoveObjectCommand
{
    /**
     * create a new command
     * This is for line, and box object positioning
     * Sections height may change ...
     */
    public static MoveObjectCommand create(
            ReportDocument reportDocument,
            DrawingObject reportObject,
            Section newSection,
            TwipPoint newPosition,
            Section newSection2,
            TwipPoint newPosition2)
    {
        assert reportDocument != null
            && reportObject != null && newSection != null && newPosition != null;

        // ensure that the top left section comes before the bottom right section
        ReportDefinitionModel rdm = reportDocument.getReportDefinitionModel();
        // The top-left section must not come after the bottom-right section in model order.
        if (rdm.getSectionIndex(newSection) > rdm.getSectionIndex(newSection2) ) 
        {
            throw new GeneralException("JRC00001249", "",
                    ReportDefinitionResources.getFactory(),
                    "TopLeftSectionGTBottomRightSection");
        }
        MoveDrawingObjectCommand mloc =
            new MoveDrawingObjectCommand(reportDocument, reportObject, newSection,
                                     newPosition, newSection2, newPosition2);
        mloc.validateTargetExists();
        return mloc;
    }

    /**
     * this constructor is private [non public] and called by create
     */
    private MoveDrawingObjectCommand(
        ReportDocument    reportDocument,
        DrawingObject     targetObject,
        Section           newSection,
        TwipPoint         newPosition,
        Section           newSection2,
        TwipPoint         newPosition2)
    {
        super("MoveDrawingObjectCommand",
        	   reportDocument,
        	   targetObject,
               newSection,
               newPosition);

        // section object model indexes
        this.newSectionIndex = indexOf(newSection2);
        this.newEndPoint = newPosition2;
        
        // we will create the extra section resize if ncessary later in
        // the prepare() method
        this.extraSectionCommand = null;
    }

    @Override
    protected void release() 
    {
        this.originalEndPoint = null;
        this.newEndPoint = null;

        // The nested resize command is cleared before it is dropped.
        if (extraSectionCommand != null) 
        {
            extraSectionCommand.release();
            extraSectionCommand = null;
        }
        
        super.release();
    }

    @Override
    protected void prepare()
    {        
    	DrawingObject reportObject = (DrawingObject) this.getTargetObject();
    	AdornmentProperties ap = reportObject.getAdornmentProperties();
    	
        Section newSection = sectionAt(this.sectionIndex);
        TwipRect newRectangle2 = ap.calcFullRect(new TwipRect(newPosition, reportObject.getSize()));
        
        Section oldSection2 = reportObject.getEndSection();
        assert oldSection2 != null;

        this.originalPosition = reportObject.getPosition();
        this.originalSectionIndex = indexOf(oldSection2);
        this.originalEndPoint = reportObject.getEndPoint();

        // without a given bottom right point, place it where the bounding box ends
        if (this.newSectionIndex < 0 || newEndPoint == null) 
        {
            // part of the bounding box below the end of the top section
            int height = newRectangle2.getHeight() - (newSection.getHeight() - newPosition.y);
            int topIndex = indexOf(newSection);
            this.newSectionIndex = topIndex;
            int sectionCount = getReportDefinition().getAllSections().size();
            int index = topIndex + 1;
            int bottomY = height <= 0 ? newSection.getHeight() + height : 0;
            Section testSection;
            // walk down the following sections until the remaining height is used up
            for (; height > 0 && index < sectionCount; height -= testSection.getHeight(), index++)
            {
                testSection = sectionAt(index);
                if (height <= testSection.getHeight()) 
                {
                    bottomY = height;
                }
            }
            // index has already moved one past the last section examined, so index - 1 is the
            // bottom section.
            this.newSectionIndex = index - 1;
            Section bottomSection = sectionAt(this.newSectionIndex);
            if (height > 0) 
            {
                // ran out of sections: end at the bottom of the last one
                bottomY = bottomSection.getHeight();
            }
            // A line's end point takes the left edge of its rectangle; a box takes the right edge.
            // Either is clamped to the bottom section's width.
            int bottomX = reportObject instanceof LineObject ? newRectangle2.getLeft() : newRectangle2.getRight();
            if (bottomX > bottomSection.getWidth()) 
            {
                bottomX = bottomSection.getWidth();
            }
            this.newEndPoint = new TwipPoint(bottomX, bottomY);
        }

    	if (reportObject instanceof LineObject) 
        {
            LineObject lineObject = (LineObject) reportObject;
            if (lineObject.usesTopEdge()) 
            {
                // A line using its top edge makes the top section as tall as the line's full
                // rectangle.
                this.heightCommand =
                    ChangeSectionHeightCommand.createIfChanged(
                        this.getReportDocument(), newSection, newRectangle2.getHeight());
            }
        } 
        else if (reportObject instanceof BoxObject) 
        {

            int borderWidth = ap.getLineWidth();

            // make the top section high enough for the top border (the whole box if it is no
            // taller than two borders)
            int innerTop = newRectangle2.getHeight() > 2 * borderWidth ? newRectangle2.getTop() + borderWidth : newRectangle2.getBottom();
            heightCommand = ChangeSectionHeightCommand.createIfChanged( 
				this.getReportDocument(),
				newSection, 
				innerTop);

            // maybe we will also need to resize the "bottom" section to fit the border
            if (this.newEndPoint.y < borderWidth) 
            {
                Section newSection2 = sectionAt(this.newSectionIndex);
                this.newEndPoint = 
                    new TwipPoint(this.newEndPoint.x, borderWidth);

                this.extraSectionCommand =
                    ChangeSectionHeightCommand.createIfChanged(
                        this.getReportDocument(), newSection2, borderWidth);
            }
        } else {
            CrystalAssert.ASSERT(false, "unknown drawing object?");
        }
    }

    @Override
    protected void execute()
    {
        // do any auxiliary section resizing first (for box objects)
        if (this.extraSectionCommand != null) 
        {
            this.extraSectionCommand.execute();
        }

        // do the move
        DrawingObject reportObject = (DrawingObject) getTargetObject();
        Section newSection = sectionAt(this.sectionIndex);
        Section newSection2 = sectionAt(this.newSectionIndex);
        assert newSection != null && newSection2 != null;
        reportObject.setEndSection(newSection2);
        reportObject.setEndPoint(this.newEndPoint);
        
        // The second section and point are set before calculatePosition is called with the top
        // section and position.
        reportObject.calculatePosition(newSection, newPosition);
        
        // The base class runs after the drawing object has been placed.
        super.execute();
    }

    @Override
    protected void undo()
    {
        // This mirrors execute: the base undo runs first, then the second point is restored, then
        // the extra section resize is undone.
        super.undo();

        DrawingObject reportObject = (DrawingObject) getTargetObject();
        Section originalSection = sectionAt(this.originalSectionIndex);
        assert originalSection != null;
        reportObject.setEndPoint(this.originalEndPoint);
        reportObject.setEndSection(originalSection);
        reportObject.calculatePosition(reportObject.getSection(), originalPosition);

        // undo any auxillary section resize (for box objects)
        if (this.extraSectionCommand != null) 
        {
            this.extraSectionCommand.undo();
        }
    }

    private int originalSectionIndex;
    private int newSectionIndex;

    private TwipPoint originalEndPoint;
    private TwipPoint newEndPoint;
    
    /** used only for box objects. created and used in prepare */
    private ReportCommand extraSectionCommand;
}
