/*
 * Inserts box and line drawing objects into a report and reformats existing ones. buildResponse
 * reads the request's property bag, resolves the start and end sections by name, builds a box or
 * line insert command and runs it against the current document (the main report unless
 * selectSubreport chose a subreport), then finds the new object by name and reconciles its bounds
 * and drawing properties with the request. buildFormatResponse finds an existing object by its old
 * name and applies the same reconciliation. applyDrawingChanges compares requested values with
 * stored ones and issues commands only for values that differ.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.LineWidthType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertBoxObjectCommand;
import com.dranetor.reports.reportdefinition.InsertLineObjectCommand;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetDrawingObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.ILineObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

class DrawingObjectRequestHandler extends ReportObjectUpdater
{
    /**
     * Only way to obtain an instance, since the constructor is private; the document passed
     * becomes both the main and the current document.
     */
    public static DrawingObjectRequestHandler create(ReportDocument mainDocument)
    {
        return new DrawingObjectRequestHandler(mainDocument);
    }

    private DrawingObjectRequestHandler(ReportDocument mainDocument)
    {
        super(mainDocument);
    }

    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException
    {
        IReportDefinition pRD = this.currentDocument.getReportDefinition();
        PropertyBag args = (PropertyBag) request.getObject();

        // The host section name is the start section; the drawing object itself carries only the
        // end section name.
        String sHostSection = args.getStringValue("InsDelGeneric_HostName");
        IDrawingObject drawingObject = (IDrawingObject) args.get("InsDelGeneric_Object");

        Section startSection = pRD.getSection(sHostSection);
        if (startSection == null)
        {
            String mas = "";
            String[] params = {sHostSection};
            throw new GeneralException("JRC00001808", mas, JRCAdapterResources.getFactory(),
                                       "AreaSectionNotFound", params);
        }
        // The end section defaults to the start section and is looked up separately only when the
        // end name differs, ignoring case, so a same-section object needs no second lookup.
        Section endSection = startSection;
        if (!drawingObject.getEndSectionName().equalsIgnoreCase(sHostSection))
        {
            endSection = pRD.getSection(drawingObject.getEndSectionName());
            if (endSection == null)
            {
                String mas = "";
                String[] params = {drawingObject.getEndSectionName()};
                throw new GeneralException("JRC00001809", mas, JRCAdapterResources.getFactory(),
                                           "AreaSectionNotFound", params);
            }
        }
        // Bounds come from the requested object alone, since no existing internal object is
        // passed.
        TwipRect bounds = computeBounds(drawingObject, null);
        LineStyle lineStyle = EROMToJRCTypeUtility.convertLineStyle(drawingObject.getLineStyle());
        Color lineColor = drawingObject.getLineColor();
        LineWidthType lineThickness = EROMToJRCTypeUtility.toLineWidthType(drawingObject.getLineThickness());
        // The end point is the requested object's right and bottom edges, for example right 2880
        // and bottom 1440 give the point (2880, 1440), which may lie in a different section from
        // the start.
        TwipPoint endCoordinates = new TwipPoint(drawingObject.getRight(), drawingObject.getBottom());

        boolean enableExtendToBottomOfSection = drawingObject.getEnableExtendToBottomOfSection();
        ReportCommand command = null;
        // Boxes take extra settings a line lacks: fill colour, always-close-border and the
        // border's drop shadow.
        if (drawingObject instanceof IBoxObject)
        {
            IBoxObject boxObject = (IBoxObject) drawingObject;
            Color fillColor = boxObject.getFillColor();
            boolean alwaysCloseBorder = boxObject.getAlwaysCloseBorder();
            boolean hasDropShadow = drawingObject.getBorder().getHasDropShadow();
            command = InsertBoxObjectCommand.createWithStyle(this.currentDocument, startSection, bounds,
                                               endSection, endCoordinates,
                                               alwaysCloseBorder, drawingObject.getName(),
                                               lineStyle, lineThickness, lineColor, fillColor,
                                               hasDropShadow, enableExtendToBottomOfSection);
        }
        else if (drawingObject instanceof ILineObject)
        {
            command = InsertLineObjectCommand.create(this.currentDocument, startSection,
                                                bounds, endSection, endCoordinates,
                                                drawingObject.getName(),
                                                lineStyle, lineThickness, lineColor, enableExtendToBottomOfSection);
        }
        else
        {
            // Any drawing object that is neither a box nor a line is refused before a command is
            // run, so nothing is inserted.
            log.error("Unable to process unknown drawing object");
            throw new JRCAdapterSDKException("JRC00001810", "", JRCAdapterResources.getFactory(),
                                             "NotImplementedInJRC",
                                             -2147217395);
        }
        // The insert must run first: the lookup below finds the object only after the command has
        // added it to the start section.
        executeCommand(command);

        // The object is found in the start section under the requested name, so the insert command
        // must give the new object that name.
        ReportObject drawingReportObject = findReportObject(startSection, drawingObject.getName());
        // Bounds are applied before the drawing changes, which compare corner, fill-related and
        // line-width values against the just-inserted object.
        this.updateObjectBounds(drawingReportObject, drawingObject);
        applyDrawingChanges((DrawingObject) drawingReportObject, drawingObject);

        return null;
    }

    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request) throws CrystalException
    {
        PropertyBag args = (PropertyBag) request.getObject();
        // The old name is used for the lookup so an object whose new definition carries a
        // different name is still found.
        IReportObject newObject = (IReportObject) args.get("ModifyGeneric_NewObject");
        String oldName = args.getStringValue("ModifyGeneric_OldName");
        ReportObject internalObject = getReportObjectByName(oldName);
        // The assert runs only when assertions are enabled; otherwise a mismatched type surfaces
        // as a ClassCastException at the cast below.
        assert ((internalObject instanceof DrawingObject) &&
                (newObject instanceof IDrawingObject));

        applyDrawingChanges((DrawingObject) internalObject, (IDrawingObject) newObject);

        return null;
    }

    private void applyDrawingChanges(DrawingObject internalObject,
                                     IDrawingObject newObject) throws CrystalException
    {
        // Formatting attributes that differ are gathered here so that all of them go out in one
        // property command at the end.
        Set atrs = new HashSet();

        // The stored corner ellipse is the baseline against which the requested corner width and
        // height are compared.
        TwipSize size = internalObject.getAdornmentProperties().getCornerEllipse();
        if (internalObject instanceof BoxObject)
        {
            IBoxObject boxObject = (IBoxObject) newObject;
            BoxObject internalBoxObject = (BoxObject) internalObject;

            // Only a changed width is queued: a stored width of 0 and a requested 120 adds
            // cornerEllipseW with value 120, while equal values add nothing.
            int ellipseW = boxObject.getCornerEllipseWidth();
            if (ellipseW != size.getWidth())
            {
                atrs.add(new FormattingAttribute(AdornmentPropertiesEnum.cornerEllipseW,
                                                 NumberValue.fromLong((long) ellipseW)));
            }
            int ellipseH = boxObject.getCornerEllipseHeight();
            if (ellipseH != size.getHeight())
            {
                atrs.add(new FormattingAttribute(AdornmentPropertiesEnum.cornerEllipseH,
                                                 NumberValue.fromLong((long) ellipseH)));
            }
            boolean enableExtendToBottomOfSection = boxObject.getEnableExtendToBottomOfSection();
            boolean alwaysCloseBorder = boxObject.getAlwaysCloseBorder();
            // isFixedSize is compared with the extend-to-bottom flag and getEnabled with
            // alwaysCloseBorder; if either differs, one command sets both values together.
            if ((internalBoxObject.isFixedSize() != enableExtendToBottomOfSection) ||
                (internalBoxObject.getEnabled() != alwaysCloseBorder))
            {
                ReportCommand setCommand = SetDrawingObjectPropertiesCommand.create(this.currentDocument, internalBoxObject, enableExtendToBottomOfSection, alwaysCloseBorder);
                this.executeCommand(setCommand);
            }
        }
        else if (internalObject instanceof LineObject)
        {
            boolean enableExtendToBottomOfSection = ((ILineObject) newObject).getEnableExtendToBottomOfSection();
            LineObject internalLineObject = (LineObject) internalObject;
            // A line has no close-border setting, so only the extend-to-bottom flag is compared
            // and set.
            if (internalLineObject.isFixedSize() != enableExtendToBottomOfSection)
            {
                ReportCommand setCommand = SetDrawingObjectPropertiesCommand.create(this.currentDocument, internalLineObject, enableExtendToBottomOfSection);
                this.executeCommand(setCommand);
            }
        }
        // Line width is checked for both boxes and lines, comparing the requested thickness with
        // the stored adornment line width.
        final int lineWidth = internalObject.getAdornmentProperties().getLineWidth();
        int thickness = newObject.getLineThickness();
        if (thickness != lineWidth)
        {
            atrs.add(new FormattingAttribute(AdornmentPropertiesEnum.lineWidth,
                                             NumberValue.fromLong((long) thickness)));
        }
        // When no attribute differs no property command is issued, so a reformat with unchanged
        // values adds nothing to the document.
        if (atrs.size() > 0)
        {
            String mas = "";
            AggregatableChangeObjectCommand setCommand = SetObjectPropertiesCommand.create(this.currentDocument, internalObject, atrs, true);
            this.executeCommand(setCommand);
        }
    }
}
