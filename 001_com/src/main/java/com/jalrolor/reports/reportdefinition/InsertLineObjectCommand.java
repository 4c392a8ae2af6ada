package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.common.enums.LineWidthType;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <P>
 * Inserts a line into a given section. Make sure all parms are valid!
 */
public class InsertLineObjectCommand extends InsertLineObjectCommand2
{
    private static String className = "InsertLineObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);


    /**
     * <p>Returns a command to insert a line into a given report section.</p>
     *
     * @param reportDoc   the ReportDocument containing the section
     * @param sectionTopLeft  the section to insert the line into
     * @param rect a TwipRect struct indicating the initial position and size of the
     *             line (in Twips)
     * @param sectionBottomRight the bottom right section
     * @param bottomRight a TwipPoint indicating the bottom right of the
     *             line (in Twips)
     * @param objectName      the name of the line
     *
     * @return  the created command
     *
     * @exception InvalidArgumentException thrown if the arguments are bogus
     */
    public static ReportCommand createLine(
        ReportDocument reportDoc,
        Section sectionTopLeft,
        TwipRect rect,
        Section sectionBottomRight,
        TwipPoint bottomRight,
        String objectName)
    throws InvalidArgumentException
    {
        // A plain line has no line style, a one-point width, black colour and no expansion into
        // the next section.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] params = new Object[5];
            params[0] = "topLeftSection=" + sectionTopLeft;
            params[1] = "contentRect=" + rect;
            params[2] = "bottomRightSection=" + sectionBottomRight;
            params[3] = "bottomRight=" + bottomRight;
            params[4] = "objectName=" + objectName;
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true, reportDoc, params);
        }

        // hardcoded for no line style.., ie., just a bottom line
        ReportCommand
            retVal = createStyledLine(reportDoc,
                                      sectionTopLeft,
                                      rect,
                                      sectionBottomRight,
                                      bottomRight,
                                      objectName,
                                      com.jalrolor.reports.common.enums.LineStyle.noLine,
                                      com.jalrolor.reports.common.enums.LineWidthType.onePoint,
                                      Color.black,
                                      false);

        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, retVal, false, reportDoc, null);
        }
        return retVal;
    }


    /**
     * <p>Returns a command to insert a line into a given report section.</p>
     *
     * @param reportDoc   the ReportDocument containing the section
     * @param sectionTopLeft  the section to insert the line into
     * @param rect a TwipRect struct indicating the initial position and size of the
     *             line (in Twips)
     * @param sectionBottomRight the bottom right section
     * @param bottomRight a TwipPoint indicating the bottom right of the
     *             line (in Twips)
     * @param objectName      the name of the line
     * @param lineStyle       the line style of the line
     * @param lineWidth       the line width of the line
     * @param lineColour      the line colour of the line
     * @param expandToNextSection expand the line vertically until the next section
     *
     * @return  the created command
     *
     * @exception InvalidArgumentException thrown if the arguments are bogus
     */
    public static ReportCommand createStyledLine(
        ReportDocument reportDoc,
        Section sectionTopLeft,
        TwipRect rect,
        Section sectionBottomRight,
        TwipPoint bottomRight,
        String objectName,
        LineStyle lineStyle,
        LineWidthType lineWidth,
        Color lineColour,
        boolean expandToNextSection)
    throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] params = new Object[9];
            params[0] = "topLeftSection=" + sectionTopLeft;
            params[1] = "contentRect=" + rect;
            params[2] = "bottomRightSection=" + sectionBottomRight;
            params[3] = "bottomRight=" + bottomRight;
            params[4] = "objectName=" + objectName;
            params[5] = "lineStyle=" + lineStyle;
            params[6] = "lineWidth=" + lineWidth;
            params[7] = "lineColour=" + lineColour;
            params[8] = "expandToNextSection=" + expandToNextSection;
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true, reportDoc, params);
        }

        // validate the parms
        CrystalAssert.assertTrue(sectionTopLeft != null && rect != null && sectionBottomRight != null && bottomRight != null );
        CrystalAssert.assertTrue(lineStyle != null && lineWidth != null && lineColour != null );
        // Whatever CrystalAssert does, this check throws InvalidArgumentException if any required
        // argument is null.
        if (sectionTopLeft == null || rect == null || sectionBottomRight == null  || bottomRight == null
            || lineStyle == null || lineWidth == null || lineColour == null) {
            throw new InvalidArgumentException();
        }

        // create the command to insert a new line object
        InsertLineObjectCommand command = new InsertLineObjectCommand(reportDoc,
                                                               sectionTopLeft,
                                                               rect,
                                                               sectionBottomRight,
                                                               bottomRight,
                                                               objectName,
                                                               lineStyle,
                                                               lineWidth,
                                                               lineColour,
                                                               expandToNextSection);
        // Validating here rejects a duplicate or malformed name before the command is handed out;
        // objectName may be null or empty, and then no check is made.
        command.validateName();

        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, command, false, reportDoc, null);
        }
        return command;
    }

    /**
     * <P>Constructor.
     */
    private InsertLineObjectCommand(
        ReportDocument reportDoc,
        Section sectionTopLeft,
        TwipRect rect,
        Section sectionBottomRight,
        TwipPoint bottomRight,
        String objectName,
        LineStyle lineStyle,
        LineWidthType lineWidth,
        Color lineColour,
        boolean expandToNextSection)
    {
        // The section and point data are passed to the base command, which stores the section
        // indices used by createObject.
        super(reportDoc,
              className,
              sectionTopLeft,
              rect,
              sectionBottomRight,
              bottomRight,
              objectName,
              lineStyle,
              lineWidth,
              lineColour,
              expandToNextSection);
    }


    /**
     * <P>Create an empty line object
     *
     * @return the ReportObject created by this method
     *
     * @exception CrystalException if creating the line object failed
     */
    @Override
    protected ReportObject createObject() throws CrystalException
    {
        // The line may start and end in different sections; both are looked up from the stored
        // indices each time an object is created.
        Section sec = getSection(sectionIndex);
        Section sec2 = getSection(endSectionIndex);

        return new LineObject(sec, contentRect.topLeft(), sec2, location,
                              lineStyle, lineWidthType.value(), color, enabled);
    }


    /**
     * <P>Get the line insertion y-coordinate within the section.
     *
     * @return the Y coordinate of the line's top within the section
     */
    @Override
    protected int getInsertY( ReportObject reportObject, TwipRect rect )
    {
        int insertY = super.getInsertY(reportObject, rect);
        CrystalAssert.assertWithMessage(reportObject != null, "object expected");
        // A line that crosses sections only needs its top section to reach just below the line's
        // top edge, not down to rect.bottom.
        if( sectionIndex != endSectionIndex ) {
            LineObject lineObject = (LineObject) reportObject;
            // For example, with rect.top 300 and a 20-twip top line, the section must reach 320;
            // without a top line it must reach 301.
            insertY = rect.top + (lineObject.usesTopLine() ? lineObject.getLineWidth() : 1);
        }
        return insertY;
    }
}
