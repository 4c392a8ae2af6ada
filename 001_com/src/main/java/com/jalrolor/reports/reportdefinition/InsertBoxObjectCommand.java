/*
 * Builds a report command that inserts a box object which may span from a top-left section down to
 * a bottom-right section. It extends the line-insertion command, which keeps the shared geometry
 * and line attributes. This class adds fill colour, the top/bottom closing flag and drop shadow.
 * The short create supplies default styling and delegates to the full create. The full create
 * rejects null arguments and a top-left section that comes after the bottom-right one, then
 * validates the object name. createObject builds the BoxObject from the stored section indices.
 * getInsertY moves the insertion point down by the box height when the box spans more than one
 * section.
 */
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

public class InsertBoxObjectCommand extends InsertLineObjectCommand2 {
    private static String commandName = "InsertBoxObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * Box-only attributes, fixed at construction and read by createObject; fillColor may be null,
     * as the short create passes null.
     */
    final Color fillColor;
    final boolean topBottomClose;
    final boolean dropShadow;

    /**
     * Private, so instances come only from create, which validates the arguments first; everything
     * except the three box attributes is forwarded to the line command base.
     */
    private InsertBoxObjectCommand(ReportDocument reportDocument, Section topLeftSection, TwipRect contentRect, Section bottomRightSection, TwipPoint bottomRight, boolean _topBottomClose, String objectName, LineStyle _lineStyle, LineWidthType _lineWidth, Color _lineColor, Color _fillColor, boolean _dropShadow, boolean _expandToFillUpToTopLeftSection) {
        super(reportDocument, commandName, topLeftSection, contentRect, bottomRightSection, bottomRight, objectName, _lineStyle, _lineWidth, _lineColor, _expandToFillUpToTopLeftSection);
        this.topBottomClose = _topBottomClose;
        this.fillColor = _fillColor;
        this.dropShadow = _dropShadow;
    }

    public static ReportCommand create(ReportDocument reportDocument, Section topLeftSection, TwipRect contentRect, Section bottomRightSection, TwipPoint bottomRight, boolean topBottomClose, String objectName) throws InvalidArgumentException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"topLeftSection=" + topLeftSection, "contentRect=" + contentRect, "bottomRightSection=" + bottomRightSection, "bottomRight=" + bottomRight, "topBottomClose=" + topBottomClose, "objectName=" + objectName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, argObjects);
        }
        // Defaults: no line style, one-point width, black line, no fill, no drop shadow, no
        // expansion. With logging enabled, this call is logged by the inner create as well as by
        // this outer one.
        ReportCommand result = create(reportDocument, topLeftSection, contentRect, bottomRightSection, bottomRight, topBottomClose, objectName, LineStyle.noLine, LineWidthType.onePoint, Color.BLACK, null, false, false);
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, reportDocument, null);
        }
        return result;
    }

    public static ReportCommand create(ReportDocument reportDocument, Section topLeftSection, TwipRect contentRect, Section bottomRightSection, TwipPoint bottomRight, boolean topBottomClose, String objectName, LineStyle _lineStyle, LineWidthType lineWidth, Color lineColor, Color fillColor, boolean dropShadow, boolean _expandToFillUpToTopLeftSection) throws InvalidArgumentException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"topLeftSection=" + topLeftSection, "contentRect=" + contentRect, "bottomRightSection=" + bottomRightSection, "bottomRight=" + bottomRight, "topBottomClose=" + topBottomClose, "objectName=" + objectName, "lineStyle=" + _lineStyle, "lineWidth=" + lineWidth, "lineColour=" + lineColor, "fillColour=" + fillColor, "dropShadow=" + dropShadow, "expandToNextSection=" + _expandToFillUpToTopLeftSection};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, argObjects);
        }
        // The assertion and the explicit check cover the same arguments; the if-statement
        // guarantees the exception either way. fillColor and objectName are not required.
        CrystalAssert.assertTrue(reportDocument != null && topLeftSection != null && contentRect != null && bottomRightSection != null && bottomRight != null && _lineStyle != null && lineWidth != null && lineColor != null);
        if (reportDocument == null || topLeftSection == null || contentRect == null || bottomRightSection == null || bottomRight == null || _lineStyle == null || lineWidth == null || lineColor == null) {
            throw new InvalidArgumentException();
        }
        ReportDefinition report = reportDocument.getReportDefinition();
        // Indices give the sections' order within the report definition, which is what the
        // ordering check compares.
        int topLeftSectionIndex = report.getSectionIndex(topLeftSection);
        int bottomRightSectionIndex = report.getSectionIndex(bottomRightSection);
        CrystalAssert.assertTrue(bottomRightSectionIndex >= topLeftSectionIndex);
        // For example, a top-left index of 3 and a bottom-right index of 2 throws; equal indices
        // are allowed and give a single-section box.
        if (topLeftSectionIndex > bottomRightSectionIndex) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "TopLeftSectionGTBottomRightSection");
        }
        // The name is validated after construction; any failure propagates before logging and
        // return.
        ReportCommand result2 = new InsertBoxObjectCommand(reportDocument, topLeftSection, contentRect, bottomRightSection, bottomRight, topBottomClose, objectName, _lineStyle, lineWidth, lineColor, fillColor, dropShadow, _expandToFillUpToTopLeftSection);
        ((InsertBoxObjectCommand) result2).validateName();
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result2, false, reportDocument, null);
        }
        return result2;
    }

    @Override
    protected ReportObject createObject() throws CrystalException {
        Section leftSection = getSection(this.sectionIndex);
        Section bottomRight2 = getSection(this.endSectionIndex);
        // The box's start offset is the top-left corner of the content rectangle; its end location
        // and line attributes come from fields kept by the base class.
        TwipPoint offset = this.contentRect.topLeft();
        // The line width enum is converted to its numeric value here.
        return new BoxObject(leftSection, offset, bottomRight2, this.location, this.lineStyle, this.lineWidthType.value(), this.color, this.dropShadow, this.fillColor, this.topBottomClose, this.enabled);
    }

    @Override
    protected int getInsertY(ReportObject obj, TwipRect contentRect) {
        // Starts from the base class's insertion Y, which stays the result for a box inside one
        // section.
        int insertY = super.getInsertY(obj, contentRect);
        // obj must be non-null because the multi-section branch casts it to BoxObject.
        CrystalAssert.assertWithMessage(obj != null, "object expected");
        // A box spanning several sections is placed relative to its own height
        if (this.endSectionIndex != this.sectionIndex) {
            BoxObject box = (BoxObject) obj;
            // For example, with contentRect.top = 200 and a base height of 1440, insertY becomes
            // 1640.
            insertY = contentRect.top + box.getBaseHeight();
        }
        return insertY;
    }
}
