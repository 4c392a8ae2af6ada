/*
 * Builds a command that inserts a box spanning from one report section to another. The factory
 * methods check the arguments and section order before constructing it. When the command runs,
 * findTarget resolves both sections and builds a BoxObject from the styles held by the superclass
 * and the box's own fill, rounding and border flags. getOffset changes the end offset for boxes
 * that cross sections.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.format.Justification;
import com.dranetor.reports.common.formatting.TextOrientation;

import java.awt.Color;

public class InsertBoxCommand extends StyledReportObject
{


    public static ReportCommand3 createDefault(
        ReportDefinition model,
        com.jalrolor.reports.reportdefinition.Section firstArea,
        TwipPoint firstPos,
        com.jalrolor.reports.reportdefinition.Section lastArea,
        TwipPoint state,
        boolean suppress,
        String name )
    {
        // Uses the default orientation and justification, a black font, no fill color, square
        // corners and reset false.
        return createInsertBox( model, firstArea, firstPos, lastArea, state, suppress, name, TextOrientation.DEFAULT, Justification.DEFAULT, Color.BLACK, null, false, false );
    }


    public static ReportCommand3 createInsertBox(
        ReportDefinition model,
        com.jalrolor.reports.reportdefinition.Section firstArea,
        TwipPoint firstPos,
        com.jalrolor.reports.reportdefinition.Section lastArea,
        TwipPoint state,
        boolean suppress,
        String name,
        TextOrientation orientation,
        Justification justification,
        Color fontColor,
        Color fillColor,
        boolean rounded,
        boolean reset )
    {
        // Any missing required argument gives null instead of a command. fillColor is the only
        // object argument allowed to be null.
        CrystalAssert.check( model != null && firstArea != null && firstPos != null && lastArea != null && state != null && orientation != null && justification != null && fontColor != null );
        if( model == null || firstArea == null || firstPos == null || lastArea == null || state == null || orientation == null || justification == null || fontColor == null )
            return null;

        com.jalrolor.reports.reportdefinition.ReportDefinition reportDefinition = model.getReportDefinition();
        // Sections are compared by their position in the report definition. Example: first at
        // index 3 and last at index 2 returns null, while equal indices are accepted.
        int firstFormatIndex = reportDefinition.indexOfArea( firstArea );
        int lastFormatIndex = reportDefinition.indexOfArea( lastArea );
        CrystalAssert.check( lastFormatIndex >= firstFormatIndex );
        if( firstFormatIndex > lastFormatIndex )
            return null;
        else
            return new InsertBoxCommand( model, firstArea, firstPos, lastArea, state, suppress, name, orientation, justification, fontColor, fillColor, rounded, reset );
    }


    protected InsertBoxCommand(
        ReportDefinition model,
        com.jalrolor.reports.reportdefinition.Section firstArea,
        TwipPoint firstPos,
        com.jalrolor.reports.reportdefinition.Section lastArea,
        TwipPoint state,
        boolean suppress,
        String name,
        TextOrientation orientation,
        Justification justification,
        Color fontColor,
        Color fillColor,
        boolean rounded,
        boolean reset )
    {
        super( model, "InsertBoxObjectCommand", firstArea, firstPos, lastArea, state, name, orientation, justification, fontColor,
            reset );
        // The suppress argument is stored in hasBorder and passed to BoxObject under that name.
        hasBorder = suppress;
        this.fillColor = fillColor;
        this.rounded = rounded;
    }


    protected com.jalrolor.reports.reportdefinition.ReportObject findTarget()
        throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.Section first = resolveArea( firstArea );
        com.jalrolor.reports.reportdefinition.Section last = resolveArea( lastArea );
        // The box is built at the definition's current format state, not at a position stored in
        // this command.
        TwipPoint fs = definition.getFormatState();
        return new BoxObject( first, fs, last, layoutStyle, borderStyle, fillStyle.getColor(), backgroundColor, rounded, fillColor, hasBorder, hideBorder );
    }


    protected int getOffset( com.jalrolor.reports.reportdefinition.ReportObject obj, TwipPoint pos )
    {
        int result = super.getOffset( obj, pos );
        CrystalAssert.check( obj != null, "object expected" );
        // a box spanning several areas ends relative to its own height
        if( lastArea != firstArea )
        {
            // obj must be a BoxObject, as findTarget creates. Example: pos.y 1440 with a box
            // height of 720 gives an offset of 2160, and a box inside one section keeps the
            // superclass offset.
            BoxObject box = (BoxObject)obj;
            result = pos.y + box.getHeight();
        }
        return result;
    }


    final Color fillColor;
    final boolean hasBorder;
    final boolean rounded;
}
