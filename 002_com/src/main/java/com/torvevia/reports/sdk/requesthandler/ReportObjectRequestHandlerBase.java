/*
 * Applies an incoming SDK description of a report object (IReportObject) onto the matching
 * ReportObject inside the request document by issuing edit commands through performCommand.
 * Subclasses implement the insert and modify entry points and call the sync helpers.
 * syncReportObjectProperties applies position and size first, then
 * syncReportObjectPropertiesWithoutSizing runs style overrides, border, object format, repository
 * link and report part bookmark in that order. Most helpers compare each SDK value with the
 * current ReportObject value, collect a FormattingAttribute per difference or per formula
 * description, and send one command only when that set is non-empty. Font lookup and repository
 * time stamp checks are shared helpers as well.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectNameCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectRepositoryPropertyCommand;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.reports.reportdefinition.SetReportStyleOverridesCommand;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FontStyle;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.ObjectReplacementConditionFormulaType;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.styles.IStyleOverrides;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.HyperlinkType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no state of its own; every helper works on requestDocument and performCommand from
 * RequestHandlerBase, so all commands built here target the document the handler was constructed
 * with.
 */
abstract class ReportObjectRequestHandlerBase extends RequestHandlerBase
{
    ReportObjectRequestHandlerBase(ReportDocument doc)
    {
        super(doc);
    }

    /**
     * Handles a request to insert a report object
     *
     * @return A IXMLSerializable response representing the results of the
     *         operation
     */
    public abstract IXMLSerializable handleInsertObjectRequest(GenericRequest request)
            throws CrystalException;

    /**
     * Handles a request to modify a report object
     *
     * @return A IXMLSerializable response representing the results of the
     *         operation
     */
    public abstract IXMLSerializable handleModifyObjectRequest(GenericRequest request)
            throws CrystalException;


    /**
     * Creates a rect from the left, top, width and height properties of the
     * IReportObject and offset by the grid object's position
     **/
    protected TwipRect makeReportObjectContentRect(IReportObject eroObject, TwipPoint gridObjectPos)
    {
        // A null gridObjectPos means the object is not inside a grid, so no offset is added.
        // Example: left 100, top 200 with grid position (1000, 50) gives left 1100 and top 250.
        int left = eroObject.getLeft() + (gridObjectPos == null ? 0 : gridObjectPos.x);
        int top = eroObject.getTop() + (gridObjectPos == null ? 0 : gridObjectPos.y);
        // Right and bottom are derived from the already offset left and top, so the offset moves
        // the whole rect without resizing it. Continuing the example with width 500 and height
        // 300: right 1600, bottom 550.
        int right = left + eroObject.getWidth();
        int bottom = top + eroObject.getHeight();
        // TwipRect takes left, top, right, bottom, not left, top, width, height, which is why
        // width and height were turned into edges above.
        return new TwipRect(left, top, right, bottom);
    }


    /**
     * Locates a ReportObject in a Section by name, throws an exception if not
     * found
     */
    protected ReportObject findObjectInSection(Section section, String name)
    {
        // Stays null until a match is found; the null check after the loop is what turns "not
        // found" into an exception.
        ReportObject reportObject = null;

        // Scans in the section's own order and stops at the first hit, so with two names differing
        // only in case the earlier object wins.
        for (ReportObject currentReportObject : section.getReportObjects())
        {
            // Matching ignores case, so "Text1" finds an object named "TEXT1". A null name never
            // matches and ends in the exception below.
            if (currentReportObject.getName().equalsIgnoreCase(name))
            {
                reportObject = currentReportObject;
                break;
            }
        }

        // Callers never receive null from this method; a missing object always surfaces as a
        // GeneralException carrying the searched name.
        if (reportObject == null)
        {
            // The searched name is passed as the message argument so the error identifies which
            // object was missing.
            throw new GeneralException("JRC00001861", "", JRCAdapterResources.getFactory(),
                                       "ReportObjectNotFound", new String[] {name});
        }

        return reportObject;
    }


    /**
     * Syncs the IReportObject properties with corresponding ReportObject
     * properties as well as its sub-properties (style overrides, border,
     * format, repository link and report part bookmark).
     * Does not set position or size properties
     */
    protected void syncReportObjectPropertiesWithoutSizing(ReportObject reportObject,
                                                           IReportObject eroObject)
            throws CrystalException
    {
        // Set IReportObject.StyleOverrides
        syncReportStyleOverrides(reportObject, eroObject.getStyleOverrides());

        // Set IReportObject.Border
        syncAdornmentProperties(reportObject, eroObject.getBorder());

        // Set IReportObject.ObjectFormat
        syncObjectFormatProperties(reportObject, eroObject);

        // Check to see if it is a linked object
        if (eroObject instanceof IRepositoryObjectInternal)
        {
            // Only SDK objects that implement the internal repository interface carry a linked
            // URI; other objects skip the repository command entirely.
            IRepositoryObjectInternal linkedObject = (IRepositoryObjectInternal) eroObject;
            // No time stamp is passed here, so this path records the link only; time stamps are
            // written by updateReportObjectRepositoryProperties.
            syncRepositoryProperties(reportObject, linkedObject.getLinkedURI(), null);
        }

        // Set IReportObject.ReportPartBookmark
        IReportPartBookmark eroReportPartBookmarkProperties = eroObject.getReportPartBookmark();
        // Runs last in the non-sizing sync; a null bookmark is accepted and makes the helper
        // return without issuing a command.
        syncReportPartBookmarkProperties(reportObject, eroReportPartBookmarkProperties);


    }

    /**
     * Syncs the JRC object's name to the ERO object's name.
     */
    protected void syncReportObjectName(ReportObject reportObject, IReportObject eroObject) throws
                                                                                            CrystalException
    {

        // The current JRC name is read before any command so it can be compared with the requested
        // one.
        String oldName = reportObject.getName();
        String newName = eroObject.getName();

        // A null SDK name leaves the object's name unchanged. The comparison is case-sensitive, so
        // a change in case alone ("text1" to "Text1") still issues a rename, unlike the
        // case-insensitive lookup in findObjectInSection.
        if (newName != null && !newName.equals(oldName))
        {
            // Built only when the name differs, so an unchanged name produces no command.
            ChangeObjectNameCommand command =
                    ChangeObjectNameCommand.CreateCommand(requestDocument,
                                                          reportObject,
                                                          newName);
            performCommand(command);
        }

    }

    /**
     * Syncs the JRC object's properties to the ERO object's properties.
     */
    protected void syncReportObjectProperties(ReportObject reportObject, IReportObject eroObject)
            throws CrystalException
    {
        // Set GridObject.Position offset
        TwipPoint gridObjectPos = null;
        // Objects inside a grid store coordinates relative to the grid, so its position is needed
        // as the offset for the content rect.
        if (reportObject.isInGridObject())
        {
            // Outside a grid this stays null, which makeReportObjectContentRect treats as a zero
            // offset.
            gridObjectPos = reportObject.getGridObject().getPosition();
        }

        // Set IReportObject.Size
        TwipRect contentRect = makeReportObjectContentRect(eroObject, gridObjectPos);

        // Deal with lines...
        Section opposingSection = null;
        TwipPoint lineEnd = null;
        // Only drawing objects (lines, boxes) have an end point and an end section; for every
        // other object opposingSection and lineEnd stay null when passed to the bounds command.
        if (eroObject instanceof IDrawingObject)
        {
            IDrawingObject drawingObject = (IDrawingObject) eroObject;

            // The end section is identified by name, so it must match a section name in the report
            // definition.
            String sectionName = drawingObject.getEndSectionName();

            // Looked up in the whole report definition, not in the object's own section, because a
            // drawing object may end in a different section from where it starts.
            opposingSection = requestDocument.getReportDefinition().findSectionByName(sectionName);
            // A name that resolves to no section aborts the sync before any bounds command is
            // issued, with the name in the error.
            if (opposingSection == null)
            {
                throw new GeneralException("JRC00001862", "", JRCAdapterResources.getFactory(),
                                           "AreaSectionNotFound",
                                           new String[] {sectionName});
            }

            // The end point is taken as (right, bottom) of the drawing object, so x comes from
            // getRight and y from getBottom.
            int endTop = drawingObject.getBottom();
            int endLeft = drawingObject.getRight();
            // TwipPoint takes x first, which is why endLeft precedes endTop here.
            lineEnd = new TwipPoint(endLeft, endTop);
        }

        Object opposingSectionCode = null;

        // One command carries the rect, the end section and the end point together, so position,
        // size and line end change in a single step.
        ChangeObjectBoundsCommand changeObjectBoundsCommand = ChangeObjectBoundsCommand.CreateCommand
                            (requestDocument,
                             reportObject,
                             contentRect,
                             opposingSection,
                             lineEnd,
                             true);
        // Bounds are applied before the non-sizing sync, so the later property commands act on the
        // object at its new position and size.
        performCommand(changeObjectBoundsCommand);


        // The non-sizing sync is shared with callers that must not move or resize the object.
        syncReportObjectPropertiesWithoutSizing(reportObject, eroObject);
    }

    /**
     * Syncs the ERO object's IObjectFormat properties to the JRC object's
     * properties counterpart
     */
    private void syncObjectFormatProperties(ReportObject reportObject, IReportObject eroObject)
            throws CrystalException
    {
        // The object format supplies both the plain values and their condition formulas compared
        // below.
        IObjectFormat objFormat = eroObject.getFormat();
        // Collects one FormattingAttribute per changed property; all of them go out in a single
        // SetObjectPropertiesCommand at the end.
        Set properties = new HashSet();

        // Formulas are looked up per property type; each one is paired with the JRC object's
        // current formula for that property in buildFormulaDescription.
        ObjectFormatConditionFormulas formulas = objFormat.getConditionFormulas();
        // Current JRC values that every SDK value below is compared against.
        ReportObjectProperties jrcProperties = reportObject.getObjectProperties();

        // Tests EnableCanGrow and ExpandFormula
        boolean jrcExpand = objFormat.getEnableCanGrow();
        // A non-null description from buildFormulaDescription adds the attribute even when the
        // plain boolean already matches.
        FormulaDescription expandFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.enableCanGrow),
                                        jrcProperties.getExpandFormula());
        // Example: SDK can-grow true, JRC false, no formula description gives an expand attribute
        // with TRUE and a null formula.
        if (jrcExpand != jrcProperties.isCanGrow() || expandFormula != null)
        {
            // The same value-or-formula rule repeats for close at page break, keep together and
            // suppress below.
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.expand,
                                                   jrcExpand ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   expandFormula));
        }

        // Tests CloseAtPageBreak and CloseBorderFormula
        boolean jrcCloseAtPageBreak = objFormat.getEnableCloseAtPageBreak();
        FormulaDescription closeAtPageBreak =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.enableCloseAtPageBreak),
                                        jrcProperties.getCloseBorderFormula());
        if (jrcCloseAtPageBreak != jrcProperties.isCloseBorder() || closeAtPageBreak != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.closeBorder,
                                                   jrcCloseAtPageBreak ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   closeAtPageBreak));
        }

        // Tests KeepTogether and KeepTogetherFormula
        boolean jrcKeepTogether = objFormat.getEnableKeepTogether();
        FormulaDescription keepTCogether =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.enableKeepTogether),
                                        jrcProperties.getKeepTogetherFormula());
        if (jrcKeepTogether != jrcProperties.isKeepTogether() || keepTCogether != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.keepObjectTogether,
                                                   jrcKeepTogether ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   keepTCogether));
        }

        // Tests Suppress and SuppressFormula
        boolean jrcSuppress = objFormat.getEnableSuppress();
        FormulaDescription suppressFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.enableSuppress),
                                        jrcProperties.getSuppressFormula());
        if (jrcSuppress != jrcProperties.isSuppress() || suppressFormula != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.suppress,
                                                   jrcSuppress ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   suppressFormula));
        }

        // Tests ToolTip and ToolTipFormula
        String jrcToolTip = objFormat.getToolTipText() == null ? "" : objFormat.getToolTipText();
        // The tool tip was normalised so a null SDK text is compared and written as an empty
        // string rather than null.
        FormulaDescription toolTipFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.toolTipText),
                                        jrcProperties.getToolTipFormula());
        // Compared with equals from the SDK side, so a null JRC tool tip differs from the
        // normalised SDK text.
        if (!jrcToolTip.equals(jrcProperties.getToolTip()) || toolTipFormula != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.toolTip,
                                                   StringValue.fromString(jrcToolTip),
                                                   toolTipFormula));
        }

        // Tests CSS and CSS Formula
        String jrcCss = objFormat.getCssClass() == null ? "" : objFormat.getCssClass();
        FormulaDescription cssClassFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.cssClass),
                                        jrcProperties.getCssClassFormula());
        if (!jrcCss.equals(jrcProperties.getCssClass()) || cssClassFormula != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.cssClass,
                                                   StringValue.fromString(jrcCss),
                                                   cssClassFormula));
        }

        // Tests HorizontalAlignment and HorizontalAlignmentFormula
        AlignmentType jrcAlignmentType =
                EROMToJRCTypeUtility.convertToAlignmentType(objFormat.getHorizontalAlignment());
        // Alignment enums are converted to the JRC type first so the identity comparison below
        // compares like with like.
        FormulaDescription alignmentFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.horizontalAlignment),
                                        jrcProperties.getHorAlignmentFormula());
        // The attribute stores the alignment as its numeric value through intValue, not as the
        // enum object.
        if (jrcAlignmentType != jrcProperties.getHorAlignment() || alignmentFormula != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.horAlignment,
                                                   NumberValue.fromLong(jrcAlignmentType.intValue()),
                                                   alignmentFormula));
        }

        // Tests VerticalAlignment and VerticalAlignmentFormula
        VerticalAlignmentType jrcVetiretAlignment = EROMToJRCTypeUtility
                            .convertToVerticalAlignmentType(objFormat.getVerticalAlignment());
        FormulaDescription verticalAlignmentFormula =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.verticalAlignment),
                                        jrcProperties.getVerAlignmentFormula());
        if (jrcVetiretAlignment != jrcProperties.getVerAlignment() || verticalAlignmentFormula != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.verAlignment,
                                                   NumberValue.fromLong(jrcVetiretAlignment.intValue()),
                                                   verticalAlignmentFormula));
        }

        // Tests TextRotationAngle
        int rotationAngle = EROMToJRCTypeUtility.convertToTextRotationValue
                            (objFormat.getTextRotationAngle());
        // Rotation, hyperlink type, repeat on horizontal pages, take action, customize in template
        // and style ID have no formula; only a value difference adds them.
        if (rotationAngle != jrcProperties.getRotation())
        {

            // Only the converted angle is sent; the SDK angle is never written directly.
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.rotation,
                                                   NumberValue.fromLong(rotationAngle)));
        }

        // Tests HyperlinkText and HyperlinkTextFormula
        String hyperlinkText = objFormat.getHyperlinkText() == null ? "" : objFormat.getHyperlinkText();
        FormulaDescription hyperlinkTextFormulaDesc =
                buildFormulaDescription(formulas.getFormula(ObjectFormatConditionFormulaType.hyperlink),
                                        jrcProperties.getHyperlinkTextFormula());
        if (!hyperlinkText.equals(jrcProperties.getHyperlinkText()) || hyperlinkTextFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkText,
                                                   StringValue.fromString(hyperlinkText),
                                                   hyperlinkTextFormulaDesc));
        }

        // Tests HyperlinkType
        HyperlinkType jrcType =
                EROMToJRCTypeUtility.convertToHyperLinkType(objFormat.getHyperlinkType());
        // Hyperlink type is converted to the JRC enum and written as its numeric value, the same
        // way as the alignments.
        if (jrcType != jrcProperties.getHyperlinkType())
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkType,
                                                   NumberValue.fromLong(jrcType.intValue())));
        }

        // Test EnableRepeatOnHorizontalPages
        boolean jrcEnableRepeatOnHorizontalPages = objFormat.getEnableRepeatOnHorizontalPages();
        // Plain boolean comparison: equal values add nothing for this property.
        if (jrcEnableRepeatOnHorizontalPages != jrcProperties.isRepeatOnHorizontalPages())
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.repeatOnHorizontalPages,
                                                   jrcEnableRepeatOnHorizontalPages ? BooleanValue.TRUE : BooleanValue.FALSE));
        }


        // Test TakeActionEnabled
        boolean jrcTakeActionEnabled = eroObject.isTakeActionEnabled();
        // Read from the report object itself rather than from its format, unlike the neighbouring
        // flags.
        if (jrcTakeActionEnabled != jrcProperties.isTakeActionEnabled())
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.takeActionEnabled,
                                                   jrcTakeActionEnabled ? BooleanValue.TRUE : BooleanValue.FALSE));
        }

        // Test AllowCustomizeInTemplate
        boolean allowCustomizeInTemplate = objFormat.allowCustomizeInTemplate();
        // Another format-level boolean compared directly with the JRC value.
        if (allowCustomizeInTemplate != jrcProperties.allowCustomizeInTemplate())
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.allowCustomizeInTemplate,
                                                   allowCustomizeInTemplate ? BooleanValue.TRUE : BooleanValue.FALSE));
        }

        // Test StyleID
        String styleID = eroObject.getStyleID();
        // A null SDK style ID means "leave unchanged", not "clear"; only a non-null different ID
        // is written.
        if (styleID != null && !styleID.equals(jrcProperties.getStyleID()))
        {
            properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.styleID,
                                                   StringValue.fromString(styleID)));
        }

        // Tests LeftPositionFormula
        FormulaDescription ropLeftPositionFormulaDesc = buildFormulaDescription(eroObject
                .getReplacementConditionFormulas().getFormula(ObjectReplacementConditionFormulaType.leftPosition),
                                                                                jrcProperties.getDeltaXFormula());
        // Position and width replacement are added only when a formula description exists; a plain
        // value difference alone never adds them.
        if (ropLeftPositionFormulaDesc != null)
        {
            // The value sent is the JRC object's current deltaX, so only the formula changes and
            // the stored value is carried over as it is.
            properties
                    .add(new FormattingAttribute(
                            ReportObjectPropertiesEnum.deltaX,
                            NumberValue.fromDouble(jrcProperties.getDeltaX()),
                            ropLeftPositionFormulaDesc));
        }

        // Tests WidthFormula
        FormulaDescription ropWidthFormulaDesc = buildFormulaDescription(eroObject
                .getReplacementConditionFormulas().getFormula(ObjectReplacementConditionFormulaType.width),
                                                                         jrcProperties.getDeltaWidthFormula());
        // Same rule as the left position: width is driven only by its formula description.
        if (ropWidthFormulaDesc != null)
        {
            properties
                    .add(new FormattingAttribute(
                            ReportObjectPropertiesEnum.deltaWidth,
                            NumberValue.fromDouble(jrcProperties.getDeltaWidth()),
                            ropWidthFormulaDesc));
        }

        // Display string formulas exist only on field objects, so other objects skip this block.
        if (eroObject instanceof IFieldObject)
        {
            IFieldObject fieldObject = (IFieldObject) eroObject;
            // The common format may be null; the check below avoids reading formulas from it in
            // that case.
            ICommonFieldFormat format = fieldObject.getFieldFormat().getCommonFormat();
            // Without a common format the display string is left as it is.
            if (format != null)
            {
                // Tests DisplayStringFormula
                FormulaDescription displayStringFormulaDesc =
                        buildFormulaDescription(format.getConditionFormulas()
                                                        .getFormula(CommonFieldFormatConditionFormulaType.displayString),
                                                reportObject.getObjectProperties().getDisplayStringFormula());
                // As with the position formulas, only a formula description adds this attribute.
                if (displayStringFormulaDesc != null)
                {
                    // This attribute carries a formula and no plain value.
                    properties.add(new FormattingAttribute(ReportObjectPropertiesEnum.displayString,
                                                           displayStringFormulaDesc));
                }
            }
        }


        // Apply command if any IFormat property differs from the command's
        // corresponding property
        if (properties.size() > 0)
        {
            // Sent only when at least one property differs, so an object already in step with the
            // SDK produces no command.
            SetObjectPropertiesCommand command =
                    SetObjectPropertiesCommand.CreateCommand(requestDocument,
                                                             reportObject,
                                                             properties,
                                                             true);
            performCommand(command);
        }
    }

    /**
     * Syncs the JRC object's adornment properties to the border properties of
     * the ERO object
     */
    private void syncAdornmentProperties(ReportObject reportObject, IBorder border)
            throws CrystalException
    {
        // Border changes go in their own command, separate from the object format command.
        Set properties = new HashSet();

        // Border formulas are paired with the adornment's current formulas in each
        // buildFormulaDescription call below.
        BorderConditionFormulas formulas = border.getConditionFormulas();

        // Current adornment values that every border property is compared against.
        AdornmentProperties adornment = reportObject.getAdornment();

        // Tests BackgroundColor and BackgroundColorFormula
        Color backgroundColor =
                EROMToJRCTypeUtility.convertToJRCColor(border.getBackgroundColor());
        // Computed before the branch because both branches depend on it.
        FormulaDescription backgroundColorFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.backgroundColor),
                                        adornment.getBackgroundColourFormula());

        // No colour and no formula clears the background colour with a null value, so the object
        // ends up with no background colour rather than keeping the old one.
        if (backgroundColor == null && backgroundColorFormula == null)
        {
            // no colour and no formula: clear backColour
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour, null, true));
        }
        else if (backgroundColor != adornment.getBackgroundColour()
                 || backgroundColorFormula != null)
        {
            // A colour or a formula description sets the background colour, carrying the formula
            // when there is one.
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour,
                                                   ColourValue.fromColor(backgroundColor),
                                                   backgroundColorFormula));
        }


        // Tests BorderColor and BorderColorFormula
        Color borderColor =
                EROMToJRCTypeUtility.convertToJRCColor(border.getBorderColor());
        FormulaDescription borderColorFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.borderColor),
                                        adornment.getForegroundColourFormula());
        // Border colour has no clearing branch; it is added on any difference or formula
        // description.
        if (borderColor != adornment.getForegroundColour() || borderColorFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.foreColour,
                                                   ColourValue.fromColor(borderColor),
                                                   borderColorFormula));
        }


        // Tests BottomLineStyle and BottomLineStyleFormula
        LineStyle lineStyle =
                EROMToJRCTypeUtility.convertToLineStyle(border.getBottomLineStyle());
        FormulaDescription bottomLineStyleFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.bottomLineStyle),
                                        adornment.getBottomLineStyleFormula());
        // The same lineStyle variable is reused for each side, so each block must convert its own
        // side first.
        if (lineStyle != adornment.getBottomLineStyle() || bottomLineStyleFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.bottomLineStyle,
                                                   NumberValue.fromLong(lineStyle.intValue()),
                                                   bottomLineStyleFormula));
        }

        // Tests TopLineStyle and TopLineStyleFormula
        lineStyle = EROMToJRCTypeUtility.convertToLineStyle(border.getTopLineStyle());
        // Top, left and right follow the bottom pattern, each with its own formula pair.
        FormulaDescription topLineStyleFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.topLineStyle),
                                        adornment.getTopLineStyleFormula());
        if (lineStyle != adornment.getTopLineStyle() || topLineStyleFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.topLineStyle,
                                                   NumberValue.fromLong(lineStyle.intValue()),
                                                   topLineStyleFormula));
        }

        // Tests LeftLineStyle and LeftLineStyleFormula
        lineStyle = EROMToJRCTypeUtility.convertToLineStyle(border.getLeftLineStyle());
        FormulaDescription leftLineStyleFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.leftLineStyle),
                                        adornment.getLeftLineStyleFormula());
        if (lineStyle != adornment.getLeftLineStyle() || leftLineStyleFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.leftLineStyle,
                                                   NumberValue.fromLong(lineStyle.intValue()),
                                                   leftLineStyleFormula));
        }

        // Tests RightLineStyle and RightLineStyleFormula
        lineStyle = EROMToJRCTypeUtility.convertToLineStyle(border.getRightLineStyle());
        FormulaDescription rightLineStyleFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.rightLineStyle),
                                        adornment.getRightLineStyleFormula());
        if (lineStyle != adornment.getRightLineStyle() || rightLineStyleFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.rightLineStyle,
                                                   NumberValue.fromLong(lineStyle.intValue()),
                                                   rightLineStyleFormula));
        }

        // Tests EnableTightHorizontal and TightHorizontalFormula
        boolean enableTightHorizontal = border.getEnableTightHorizontal();
        FormulaDescription tightHorizontalFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.tightHorizontal),
                                        adornment.getTightHorizontalFormula());
        // Tight horizontal and drop shadow are booleans under the same value-or-formula rule.
        if (enableTightHorizontal != adornment.isTightHorizontal() || tightHorizontalFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.tightHorizontal,
                                                   enableTightHorizontal ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   tightHorizontalFormula));
        }

        // Tests DropShadow and DropShadowFormula
        boolean dropShadow = border.getHasDropShadow();
        FormulaDescription dropShadowFormula =
                buildFormulaDescription(formulas.getFormula(BorderConditionFormulaType.hasDropShadow),
                                        adornment.getDropShadowFormula());
        if (dropShadow != adornment.isDropShadow() || dropShadowFormula != null)
        {
            properties.add(new FormattingAttribute(AdornmentPropertiesEnum.dropShadow,
                                                   dropShadow ? BooleanValue.TRUE : BooleanValue.FALSE, dropShadowFormula));
        }


        // Empty set means the border already matches and no command is issued.
        if (properties.size() > 0)
        {
            SetObjectPropertiesCommand command =
                    SetObjectPropertiesCommand.CreateCommand(requestDocument,
                                                             reportObject,
                                                             properties,
                                                             true);
            performCommand(command);
        }
    }

    /**
     * syncs the JRC object's ReportPartBookmark properties to the ERO object's.
     */
    private void syncReportPartBookmarkProperties(ReportObject reportObject,
                                                  IReportPartBookmark eroObjectBookmark)
            throws CrystalException
    {
        // the object didn't have any ReportPartBookmark properties
        if (eroObjectBookmark == null)
        {
            // A missing SDK bookmark leaves the JRC bookmark untouched; it is not cleared.
            return;
        }

        // Bookmark attributes go to SetReportPartBookmarkCommand, not to the object properties
        // command.
        Set properties = new HashSet();
        // May be null; each check below treats a null JRC bookmark as different, so all three
        // attributes get written for an object without one.
        ReportPartBookmark reportPartBookmark = reportObject.getReportPartBookmark();

        // Tests ID's Name property
        IReportPartID reportPartID = eroObjectBookmark.getReportPartID();
        // A null ID name is normalised to an empty string, so it is compared and written as "".
        String objectName = reportPartID.getName() == null ? "" : reportPartID.getName();
        // The null check comes first so getObjectName is never called on a missing bookmark.
        if (reportPartBookmark == null || !objectName.equals(reportPartBookmark.getObjectName()))
        {
            properties.add(new FormattingAttribute(ReportPartBookmarkEnum.objectName,
                                                   StringValue.fromString(objectName)));
        }

        // Tests ID's DataContext property
        String dataContext = reportPartID.getDataContext() == null ? "" : reportPartID
                            .getDataContext();
        // Data context follows the same normalise-then-compare pattern as the object name.
        if (reportPartBookmark == null || !dataContext.equals(reportPartBookmark.getDataContext()))
        {
            properties.add(new FormattingAttribute(ReportPartBookmarkEnum.dataContext,
                                                   StringValue.fromString(dataContext)));
        }

        // Tests ReportURI property
        String reportURI = eroObjectBookmark.getReportURI() == null ? "" : eroObjectBookmark
                            .getReportURI();
        if (reportPartBookmark == null || !reportURI.equals(reportPartBookmark.getReportURI()))
        {
            properties.add(new FormattingAttribute(ReportPartBookmarkEnum.reportURI,
                                                   StringValue.fromString(reportURI)));
        }

        // Only the differing bookmark fields are sent.
        if (properties.size() > 0)
        {
            // Takes no trailing flag, unlike SetObjectPropertiesCommand.
            SetReportPartBookmarkCommand command =
                    SetReportPartBookmarkCommand.CreateCommand(requestDocument,
                                                               reportObject,
                                                               properties);
            performCommand(command);
        }
    }

    /**
     * Syncs the StyleOverrides for a ReportObject by referencing the
     * corresponding IReportObject.
     */
    protected void syncReportStyleOverrides(ReportObject reportObject, IStyleOverrides override)
    {
        // No comparison is made here; a command is created and performed on every call, whatever
        // the overrides hold.
        SetReportStyleOverridesCommand command =
                SetReportStyleOverridesCommand.CreateCommand(requestDocument,
                                                             reportObject,
                                                             override);
        // Runs first in the non-sizing sync, ahead of border and format changes.
        performCommand(command);
    }


    /**
     * Finds a ReportObject for the specified reportObjectName.
     *
     * @param reportObjectName The name of the ReportObject to look for
     * @return The ReportObject for the specified reportObjectName.
     */
    protected ReportObject findReportObjectByName(String reportObjectName)
    {
        // Lookup covers the whole report definition rather than one section.
        IReportDefinition definition = requestDocument.getReportDefinition();
        // An empty section list is rejected up front with the searched name in the error, before
        // the definition is asked to search.
        if (definition.getSections().size() == 0)
        {
            throw new GeneralException("JRC00001863", "", JRCAdapterResources.getFactory(),
                                       "AreaSectionNotFound",
                                       new String[] {reportObjectName});
        }

        // With at least one section the search is left to the report definition.
        return definition.findReportObjectByName(reportObjectName);
    }

    /**
     * Returns a Logicalfont for a specific IFont from the a specific
     * ReportDocument.
     *
     * @param font The IFont from which to translate properties of
     * @param doc  The ReportDocument to which the font will be translated to
     * @return A Logical font with the properties of the input IFont
     */
    static protected LogicalFont getLogicalFont(IFont font, ReportDocument doc)
    {

        // The size is in points; it is validated before any font lookup.
        float fontSizeInPoints = font.getSize();
        // Reject sizes that are not positive, too large, NaN or infinite.
        if (fontSizeInPoints <= 0 || fontSizeInPoints > (32767 / 20)
                || Float.isNaN(fontSizeInPoints) || Float.isInfinite(fontSizeInPoints))
        {
            // Rejects zero, negative, NaN and infinite sizes and any above 32767 / 20, which in
            // integer division is 1638. This keeps the size in twips (points times 20) within
            // 32767.
            throw new GeneralException("JRC00001864", "", JRCAdapterResources.getFactory(),
                                       "InvalidFontSize",
                                       new Float(fontSizeInPoints));
        }

        // Weight may be raised below but the IFont is not changed.
        int weight = font.getWeight();
        FontStyle style = font.getFontStyle();

        // Bold styles need a weight of at least 700
        if ((FontStyle.Bold == style || FontStyle.BoldItalic == style) && (weight < 700))
        {
            // Example: a Bold font with weight 400 is looked up with weight 700.
            weight = 700;
        }


        // The twip size truncates: 10.5 points gives 210, 10.53 gives 210 as well. Italic is true
        // for Italic and BoldItalic; boldness travels only through the weight.
        return doc.getReportDefinition()
                .getFontManager().findFont(font.getName(),
                                           LogicalFont.Family.AnyFamily,
                                           LogicalFont.Pitch.DefaultPitch,
                                           (int) (font.getSize() * 20),
                                           FontStyle.Italic == style || FontStyle.BoldItalic == style,
                                           font.getUnderline(),
                                           font.getStrikethrough(),
                                           weight);

    }

    /**
     * Returns a Logicalfont for a specific IFont from the Request Document
     *
     * @param font The IFont from which to translate properties of
     * @return A Logical font with the properties of the input IFont
     */
    protected LogicalFont getLogicalFont(IFont font)
    {
        // Uses requestDocument, so the font is looked up in the same document's font manager that
        // later commands act on.
        return getLogicalFont(font, requestDocument);
    }

    /**
     * Syncs the FontColourProperties FontName, FontWeight, Color,
     * FontSize, and other Font properties from the ERO IFontColor to the
     * JRC font properties.
     */
    protected void syncFontColourProperties(ReportObject reportObject,
                                            FontColourProperties partObjectProperties,
                                            IFontColor font) throws CrystalException
    {
        // Font attributes are collected and sent in one SetObjectPropertiesCommand, like the
        // object format.
        Set properties = new HashSet();

        // Formulas are paired with partObjectProperties' current formulas in each comparison
        // below.
        FontColorConditionFormulas formulas = font.getConditionFormulas();

        // The SDK font supplies size, underline, strikethrough, weight and style; the font name
        // comes from the looked-up logical font.
        IFont eroFont = font.getIFont();
        // Validates the size first; an invalid size throws here, before any attribute is built, so
        // no font command is issued.
        LogicalFont logicalFont = getLogicalFont(eroFont, requestDocument);

        // Tests Color and ColorFormula
        Color fontColour = EROMToJRCTypeUtility.convertToJRCColor(font.getColor());
        FormulaDescription colorFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.color),
                                        partObjectProperties.getColourFormula());
        // The converted colour is compared with equals against the current colour; a formula
        // description adds it regardless.
        if (!fontColour.equals(partObjectProperties.getColour()) || colorFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.colour,
                                                   ColourValue.fromColor(fontColour),
                                                   colorFormulaDesc));
        }

        // Tests FontName and FontNameFormula
        String buggedFontNameFormat = logicalFont.getFaceName() == null ? "" : logicalFont
                            .getFaceName();
        FormulaDescription fontNameFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.name),
                                        partObjectProperties.getFontNameFormula());
        // The name written is the face name of the font the font manager returned, not the raw
        // IFont name, so an unmatched name may be written as a different face.
        if (!buggedFontNameFormat.equals(partObjectProperties.getFontName()) || fontNameFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.fontName,
                                                   StringValue.fromString(buggedFontNameFormat),
                                                   fontNameFormulaDesc));
        }

        // Tests FontSize and FontSizeFormula
        double fontSize = eroFont.getSize();
        // Unlike getLogicalFont, the size is kept in points and sent as a double, not as twips.
        FormulaDescription fontSizeFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.size),
                                        partObjectProperties.getFontSizeFormula());
        // Any difference in points, such as 10.5 against 10, adds the size attribute.
        if (fontSize != partObjectProperties.getFontSize() || fontSizeFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.size,
                                                   NumberValue.fromDouble(fontSize),
                                                   fontSizeFormulaDesc));
        }

        // Tests Underline and UnderlineFormula
        boolean underline = eroFont.getUnderline();
        FormulaDescription underlineFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.underline),
                                        partObjectProperties.getFontUnderlineFormula());
        if (underline != partObjectProperties.getFontUnderline() || underlineFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.underline,
                                                   underline ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   underlineFormulaDesc));
        }

        // Tests Strikethrough and StrikethroughFormula
        boolean strikethrough = eroFont.getStrikethrough();
        FormulaDescription strikethroughFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.strikeout),
                                        partObjectProperties.getFontStrikeOutFormula());
        if (strikethrough != partObjectProperties.getFontStrikeOut() || strikethroughFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.strikeOut,
                                                   strikethrough ? BooleanValue.TRUE : BooleanValue.FALSE,
                                                   strikethroughFormulaDesc));
        }

        // Tests Weight
        int weight = eroFont.getWeight();
        // Compared with the raw SDK weight before the bold adjustment below, so this attribute
        // never sees the raised value.
        if (weight != partObjectProperties.getFontWeight())
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.weight,
                                                   NumberValue.fromLong(weight)));
        }

        // Tests Italic, Bold, and StyleFormula
        // style: 0 = none, 1 = bold, 2 = italic, 3 = bold italic
        int style;
        // The style code is derived from both the SDK style and the weight.
        FontStyle eroStyle = eroFont.getFontStyle();
        boolean italic = FontStyle.Italic == eroStyle || FontStyle.BoldItalic == eroStyle;
        boolean bold = FontStyle.Bold == eroStyle || FontStyle.BoldItalic == eroStyle;

        // Bold styles need a weight of at least 700; a weight of 700 or more
        // counts as bold
        if (bold && weight < 700)
        {
            // A bold style with weight under 700 raises the weight to 700, matching
            // getLogicalFont; the weight attribute has already been built, so this only affects
            // the style code.
            weight = 700;
        }
        // A weight of 700 or more counts as bold even for a Regular style. Example: Regular with
        // weight 800 gives style 1.
        if (weight >= 700)
        {
            bold = true;
        }
        // Example: BoldItalic with weight 400 is bold and italic, giving style 3; Italic with
        // weight 400 gives 2.
        if (bold && italic)
        {
            style = 3;
        }
        else if (bold && !italic)
        {
            style = 1;
        }
        else if (!bold && italic)
        {
            style = 2;
        }
        else
        {
            style = 0;
        }

        // The style formula follows the same value-or-formula rule as the other font properties.
        FormulaDescription styleFormulaDesc =
                buildFormulaDescription(formulas.getFormula(FontColorConditionFormulaType.style),
                                        partObjectProperties.getFontStyleFormula());
        if (style != partObjectProperties.getFontStyle() || styleFormulaDesc != null)
        {
            properties.add(new FormattingAttribute(FontColourPropertiesEnum.style,
                                                   NumberValue.fromLong(style),
                                                   styleFormulaDesc));
        }


        // Apply command if any difference is found
        if (properties.size() > 0)
        {
            // Sent only when at least one font property differs.
            SetObjectPropertiesCommand command =
                    SetObjectPropertiesCommand.CreateCommand(requestDocument,
                                                             reportObject,
                                                             properties,
                                                             true);
            performCommand(command);
        }
    }

    /**
     * Updates properties of this ReportObject, which are affected by the
     * repository, based on properties of the IReportObject from the repository.
     *
     * @param linkedURI    The linkedUri of the repository object
     * @param reportObject The ReportObject to update
     * @param repoObject   The ReportObject from the repository
     * @param syncProps    Specifies if the repository properties should be
     *                     synced; if false, only the update time stamps are
     *                     compared.
     * @return True if the properties were synced, if no update time stamp is
     *         recorded on the ReportObject, or if the recorded one is older than
     *         the repository object's; otherwise, false.
     */
    protected boolean updateReportObjectRepositoryProperties(String linkedURI,
                                                             ReportObject reportObject,
                                                             IRepositoryPlugin<? extends IReportObject> repoObject,
                                                             boolean syncProps) throws CrystalException
    {
        // May be null; the local time stamp then stays null as well.
        Date updateTS = repoObject.getUpdateTS();
        DateTimeValue updateTimeStamp = null;
        if (updateTS != null)
        {
            // Calendar.getInstance uses the default time zone, so the Date is turned into a
            // DateTimeValue in that zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(updateTS);
            updateTimeStamp = DateTimeValue.fromCalendar(calendar);
        }

        // With syncProps false nothing is written; the method only reports whether the repository
        // object is newer.
        if (!syncProps)
        {
            DateTimeValue reportObjectUpdateTS = reportObject.getRepositoryObjectUpdateTS();
            // An object with no recorded time stamp counts as changed and returns true.
            if (reportObjectUpdateTS == null)
            {
                // no time stamp recorded, treat as changed
                return true;
            }

            // changed if the recorded time stamp is older than the current one
            return reportObjectUpdateTS.compareTo(updateTimeStamp) < 0;
        }
        else
        {
            // With syncProps true the link and the time stamp are written together and the method
            // always returns true.
            syncRepositoryProperties(reportObject, linkedURI, updateTimeStamp);
            return true;
        }


    }

    /**
     * Shared by the non-sizing sync, which passes no time stamp, and by the repository update,
     * which passes one.
     */
    private void syncRepositoryProperties(ReportObject reportObject,
                                          String linkedURI,
                                          DateTimeValue updateTimeStamp) throws CrystalException
    {
        // A null URI is written as an empty string rather than null.
        if (linkedURI == null)
        {
            linkedURI = "";
        }

        // Issued on every call, without comparing with the object's current link.
        performCommand(ChangeObjectRepositoryPropertyCommand.CreateCommand(requestDocument,
                                                                           reportObject,
                                                                           linkedURI, updateTimeStamp));
    }
}
