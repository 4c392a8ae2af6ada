/*
 * Builds a command that inserts a subreport into a container section at a given rectangle. The
 * factory checks the arguments and returns null instead of a command when any of them is null.
 * findTarget creates a new Section for the subreport, either highlighted in blue or plain with
 * single-line borders. It then moves the stored position and narrows it so the bordered box stays
 * within the container section's width. The command can be neither undone nor repeated.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.FontFormat;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import java.awt.Color;

/**
 * Used to insert a subreport into the parent.
 */
public class InsertSubreportObjectCommand extends ReportObjectCommand
{
    /**
     * The report shown as the subreport; its report id is passed to the new section.
     */
    private ReportDocument targetObject;
    private boolean blueHighlight;
    private FontFormat anchorValue;

    /**
     * @return the command, or null if an argument is null
     */
    public static CommandResult createCommand(ReportDocument reportDoc, Formatting containerSection,
                                            TwipRect position, ReportDocument target,
                                            boolean blueHighlight)
    {
        // Asserts first and then still guards, so a null argument yields null rather than a
        // command.
        Assertions.check(reportDoc != null && containerSection != null && position != null && target != null);
        if (reportDoc != null && containerSection != null && position != null && target != null)
        {
            return new InsertSubreportObjectCommand(reportDoc, containerSection,
                                                    position, target, blueHighlight);
        }
        return null;
    }

    private InsertSubreportObjectCommand( ReportDocument reportDoc, Formatting containerSection,
                                            TwipRect position, ReportDocument target,
                                            boolean blueHighlight)
    {
        super(reportDoc, "InsertSubreportObjectCommand", containerSection, position);
        this.targetObject = target;
        this.blueHighlight = blueHighlight;
    }

    public boolean canUndo()
    {
        return false;
    }

    public boolean isRepeatable()
    {
        return false;
    }

    /**
     * Creates the subreport object and adjusts the insert position to its borders.
     */
    protected ConnectionTarget findTarget() throws ReportCommandException
    {
        ReportDocument2 reportDoc = this.getDocument().getDocumentModel();

        ReportDocument targetObject = this.targetObject;
        Section subreportSection = null;
        // The container section is looked up from the index recorded by the base command.
        Formatting parentSection = this.getSection(super.sectionIndex);

        Assertions.check(targetObject != null);

        int nouFlag = targetObject.getReportId();

        // The new section is built with context 0 of the document model.
        ReportContext context = reportDoc.getContext( 0 );
        Assertions.check( context != null );

        if (this.blueHighlight)
        {
            // The blue-highlight flag picks the section colour: blue, or RGB 0, which is black.
            subreportSection = new Section( parentSection, context, Color.BLUE, nouFlag );
        }
        else
        {
            subreportSection = new Section( parentSection, context, new java.awt.Color(0), nouFlag );
        }
        subreportSection.setHighlighted(this.blueHighlight);
        subreportSection.setContainer(new SectionContainer());

        // Border defaults
        AdornmentProperties adornment = new AdornmentProperties();
        // Only a plain subreport gets single-line borders on all four sides and has the adornment
        // set on its section. A highlighted one keeps default properties, which are still used to
        // adjust the rectangle below.
        if (this.blueHighlight == false)
        {
            adornment.setLeftLineStyle(com.dranetor.reports.common.format.LineStyle.SINGLE);
            adornment.setRightLineStyle(com.dranetor.reports.common.format.LineStyle.SINGLE);
            adornment.setTopLineStyle(com.dranetor.reports.common.format.LineStyle.SINGLE);
            adornment.setBottomLineStyle(com.dranetor.reports.common.format.LineStyle.SINGLE);
            subreportSection.setAdornment(adornment);
        }

        // offsetSE is how far adjustRect moved the top-left corner back, and offsetNW is how far
        // it moved the bottom-right corner out. Example: a position of (100,100)-(1100,600)
        // adjusted to (85,85)-(1115,615) gives 15 on each axis for both offsets.
        TwipRect intersectionRect = adornment.adjustRect(this.position);
        TwipSize offsetSE = new TwipSize(this.position.getTopLeft().x - intersectionRect.getTopLeft().x, this
                .position.getTopLeft().y - intersectionRect.getTopLeft().y);
        TwipSize offsetNW = new TwipSize(intersectionRect.getBottomRight().x - this.position.getBottomRight().x,
                intersectionRect.getBottomRight().y - this.position.getBottomRight().y);
        // Shift the position by the border offsets.
        TwipRect candidatePosition = new TwipRect(
                                           new TwipPoint(this.position.getTopLeft().x + offsetSE.cx, this.position.getTopLeft().y
                                                   + offsetSE.cy), this.position
                                                   .getSize());
        // Continuing the example, the shifted rectangle spans 115 to 1115. With a section width of
        // 1100, 1115 + 15 exceeds it, so the right edge becomes 1100 - 15 = 1085.
        if ((candidatePosition.right + offsetNW.cx) > parentSection.getWidth())
        {
            // Keep the subreport within the width of the section.
            candidatePosition = new TwipRect(candidatePosition.left, candidatePosition.top,
                                                                                    parentSection.getWidth()
                                                                                    - offsetNW.cx,
                                                                                    candidatePosition.bottom);
        }


        // The adjusted rectangle replaces the command's position field.
        this.position = candidatePosition;
        this.targetObject = targetObject;

        return subreportSection;
    }

}
