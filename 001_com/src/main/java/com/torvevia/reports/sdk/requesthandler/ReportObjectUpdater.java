/*
 * Updates an existing report object in a ReportDocument so that it matches an incoming
 * IReportObject description, leaving the building of replies to subclasses. The public helpers
 * find the target object, rename it, move or resize it, and then copy its border, object format,
 * repository link and report-part bookmark. Each copy step compares the incoming values with what
 * the object holds now. Only the differing values, or those carrying a condition formula, are
 * gathered into one command, which goes through the inherited executeCommand against the shared
 * currentDocument. Font helpers check an IFont and turn it into a LogicalFont or into font and
 * colour attributes.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.Command;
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
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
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
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FontStyle;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.HyperlinkType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for handlers that edit report objects; the abstract methods leave the reply format to each
 * subclass, while the protected and private helpers do the shared editing work.
 */
abstract class ReportObjectUpdater
        extends BaseRequestHandler {
    /**
     * The document is handed to the base class, which the helpers read back as currentDocument
     * when they create and run every command.
     */
    ReportObjectUpdater(ReportDocument reportDocument) {
        super(reportDocument);
    }


    public abstract IXMLSerializable buildResponse(GenericRequest paramGenericRequest)
            throws CrystalException;



    public abstract IXMLSerializable buildFormatResponse(GenericRequest paramGenericRequest)
            throws CrystalException;



    /**
     * Builds the object's rectangle from its left, top, width and height, shifted by an optional
     * offset, where null means no shift. For example, left 100, top 200, width 300, height 50 and
     * offset (1000, 500) give TwipRect(1100, 700, 1400, 750).
     */
    protected TwipRect computeBounds(IReportObject reportObject, TwipPoint twipPoint) {
        int i = reportObject.getLeft() + (twipPoint == null ? 0 : twipPoint.x);
        int j = reportObject.getTop() + (twipPoint == null ? 0 : twipPoint.y);
        int k = i + reportObject.getWidth();
        int m = j + reportObject.getHeight();

        return new TwipRect(i, j, k, m);
    }



    /**
     * Returns the first object in the section whose name matches ignoring case; if none matches,
     * including when the section is empty, it throws a GeneralException carrying the name.
     */
    protected ReportObject findReportObject(Section section, String objectName) {
        for (ReportObject reportObject : section.getReportObjects()) {
            if (reportObject.getName().equalsIgnoreCase(objectName)) {
                return reportObject;
            }
        }
        String[] messageArgs = {objectName};

        throw new GeneralException("JRC00001861", "", JRCAdapterResources.getFactory(), "ReportObjectNotFound", messageArgs);
    }







    /**
     * Copies formatting in a fixed order: border, then object format, then the repository link,
     * then the bookmark. Each step runs its own command, so an exception in a later step leaves
     * the earlier changes already applied.
     */
    protected void copyObjectProperties(ReportObject reportObject, IReportObject sourceObject)
            throws CrystalException {
        applyBorder(reportObject, sourceObject.getBorder());


        applyObjectFormat(reportObject, sourceObject.getFormat());


        // Only repository-aware sources carry a linked URI; it is written with a null timestamp,
        // and a null URI is stored as an empty string.
        if ((sourceObject instanceof IRepositoryObjectInternal)) {
            applyRepositoryProperty(reportObject, ((IRepositoryObjectInternal) sourceObject).getLinkedURI(), null);
        }


        // A null bookmark on the source is ignored by applyBookmark, so an existing bookmark is
        // kept rather than removed.
        applyBookmark(reportObject, sourceObject.getReportPartBookmark());
    }



    /**
     * Issues a rename command only when the source supplies a name and that name differs from the
     * current one.
     */
    protected void renameObject(ReportObject reportObject, IReportObject sourceObject)
            throws CrystalException {
        String currentName = reportObject.getName();
        String newName = sourceObject.getName();

        // Unlike the lookup in findReportObject, this comparison is case-sensitive, so changing
        // "Text1" to "TEXT1" still issues a rename command.
        if ((newName != null) && (!newName.equals(currentName))) {
            executeCommand(ChangeObjectNameCommand.create(this.currentDocument, reportObject, newName));
        }
    }



    /**
     * Moves or resizes the object by running a bounds command, then copies all other properties
     * through copyObjectProperties.
     */
    protected void updateObjectBounds(ReportObject reportObject, IReportObject sourceObject)
            throws CrystalException {

        // The source's coordinates are treated as relative to the parent object, so the parent's
        // position is added to form document coordinates.
        TwipPoint twipPoint1 = null;
        if (reportObject.hasParentObject()) {
            twipPoint1 = reportObject.getParentObject().getPosition();
        }

        TwipRect twipRect = computeBounds(sourceObject, twipPoint1);


        // For objects that are not drawing objects, both values stay null and the bounds command
        // gets no end section or end point.
        Section section = null;
        TwipPoint twipPoint2 = null;

        // Drawing objects (lines, boxes) span to an end section and end point
        if ((sourceObject instanceof IDrawingObject)) {
            IDrawingObject drawingObject = (IDrawingObject) sourceObject;
            String str = drawingObject.getEndSectionName();
            section = this.currentDocument.getReportDefinition().findSectionByName(str);
            // An end section name that does not resolve in the report definition aborts the update
            // before any bounds change is made.
            if (section == null) {
                String[] messageArgs = {str};

                throw new GeneralException("JRC00001862", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageArgs);
            }

            // The end point is built with x as the right edge and y as the bottom edge; unlike the
            // start rectangle, it is not shifted by the parent's position.
            int i = drawingObject.getBottom();
            int j = drawingObject.getRight();
            twipPoint2 = new TwipPoint(j, i);
        }


        Object unusedPoint = null;
        // The bounds command runs before the property copy, so a failure while copying properties
        // still leaves the new bounds in place.
        executeCommand(ChangeObjectBoundsCommand.createCommand(this.currentDocument, reportObject, twipRect, section, twipPoint2, true));



        copyObjectProperties(reportObject, sourceObject);
    }



    /**
     * Each property follows the same rule: an attribute is queued when the new value differs from
     * the stored one, or when createFormulaDescription returns a non-null description for the
     * condition formula. In that second case the value is written again, together with its
     * formula, even if it has not changed.
     */
    private void applyObjectFormat(ReportObject reportObject, IObjectFormat objectFormat)
            throws CrystalException {
        Set set = new HashSet();
        ObjectFormatConditionFormulas objectFormatConditionFormulas = objectFormat.getConditionFormulas();
        ReportObjectProperties reportObjectProperties = reportObject.getObjectProperties();


        // The boolean maps to the shared BooleanValue.TRUE or BooleanValue.FALSE constants, and
        // the same mapping is used for close-at-page-break, keep-together and suppress.
        boolean newCanGrow = objectFormat.getEnableCanGrow();
        FormulaDescription formulaDescription
                = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableCanGrow), reportObjectProperties.getExpandFormula());

        if ((newCanGrow != reportObjectProperties.isExpand()) || (formulaDescription != null)) {
            FormattingAttribute formattingAttribute
                    = new FormattingAttribute(ReportObjectPropertiesEnum.expand, newCanGrow ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription);

            set.add(formattingAttribute);
        }


        boolean newCloseAtPageBreak = objectFormat.getEnableCloseAtPageBreak();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableCloseAtPageBreak), reportObjectProperties.getCloseBorderFormula());

        if ((newCloseAtPageBreak != reportObjectProperties.isCloseBorder()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.closeBorder, newCloseAtPageBreak ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }


        boolean newKeepTogether = objectFormat.getEnableKeepTogether();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableKeepTogether), reportObjectProperties.getKeepObjectTogetherFormula());

        if ((newKeepTogether != reportObjectProperties.isKeepObjectTogether()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.keepObjectTogether, newKeepTogether ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }


        boolean newSuppress = objectFormat.getEnableSuppress();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableSuppress), reportObjectProperties.getSuppressFormula());

        if ((newSuppress != reportObjectProperties.isSuppressed()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.suppress, newSuppress ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }




        // A null tooltip becomes an empty string, so equals has a non-null receiver and "no
        // tooltip" is stored as an empty string; CSS class and hyperlink text are treated the same
        // way.
        String newToolTipText = objectFormat.getToolTipText() == null ? "" : objectFormat.getToolTipText();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.toolTipText), reportObjectProperties.getToolTipFormula());

        if ((!newToolTipText.equals(reportObjectProperties.getToolTip())) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.toolTip, StringValue.fromString(newToolTipText), formulaDescription));
        }


        String newCssClass = objectFormat.getCssClass() == null ? "" : objectFormat.getCssClass();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.cssClass), reportObjectProperties.getCssClassFormula());

        if ((!newCssClass.equals(reportObjectProperties.getCssClass())) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.cssClass, StringValue.fromString(newCssClass), formulaDescription));
        }



        // The alignment is converted to the internal enum first, and its intValue is stored as a
        // number attribute.
        AlignmentType alignmentType = EROMToJRCTypeUtility.convertAlignment(objectFormat.getHorizontalAlignment());

        formulaDescription = createFormulaDescription(objectFormatConditionFormulas
                .getFormula(ObjectFormatConditionFormulaType.horizontalAlignment), reportObjectProperties.getHorAlignmentFormula());

        if ((alignmentType != reportObjectProperties.getHorAlignment()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.horAlignment, NumberValue.fromLong(alignmentType.intValue()), formulaDescription));
        }



        // Rotation has no condition formula, so it is written only when the converted angle
        // differs from the stored rotation.
        int i = EROMToJRCTypeUtility.convertTextRotationAngle(objectFormat.getTextRotationAngle());

        if (i != reportObjectProperties.getRotation()) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.rotation, NumberValue.fromLong(i)));
        }


        // The hyperlink-text formula description computed here stays in formulaDescription and
        // also decides whether the next two attributes are written.
        String newHyperlinkText = objectFormat.getHyperlinkText() == null ? "" : objectFormat.getHyperlinkText();
        formulaDescription = createFormulaDescription(objectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.hyperlink), reportObjectProperties.getHyperlinkTextFormula());

        if ((!newHyperlinkText.equals(reportObjectProperties.getHyperlinkText())) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkText, StringValue.fromString(newHyperlinkText), formulaDescription));
        }



        // Hyperlink type and horizontal repeat are also written whenever a hyperlink formula is present
        HyperlinkType newHyperlinkType = EROMToJRCTypeUtility.convertHyperlinkType(objectFormat.getHyperlinkType());

        if ((newHyperlinkType != reportObjectProperties.getHyperlinkType()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkType, NumberValue.fromLong(newHyperlinkType.intValue())));
        }



        boolean newRepeatOnHorizontalPages = objectFormat.getEnableRepeatOnHorizontalPages();
        if (newRepeatOnHorizontalPages != reportObjectProperties.isRepeatOnHorizontalPages() || formulaDescription != null) {
            set.add(new FormattingAttribute(ReportObjectPropertiesEnum.repeatOnHorizontalPages,
                    newRepeatOnHorizontalPages ? BooleanValue.TRUE : BooleanValue.FALSE));
        }





        // All queued attributes go out as one command; when nothing differs, no command is run at
        // all.
        if (set.size() > 0) {
            AggregatableChangeObjectCommand command
                    = SetObjectPropertiesCommand.create(this.currentDocument, reportObject, set, true);

            executeCommand(command);
        }
    }




    /**
     * Uses the same compare-or-formula rule as applyObjectFormat, for the background colour,
     * border colour, four line styles, tight-horizontal and drop-shadow settings.
     */
    private void applyBorder(ReportObject reportObject, IBorder border)
            throws CrystalException {
        Set set = new HashSet();
        BorderConditionFormulas borderConditionFormulas = border.getConditionFormulas();
        AdornmentProperties adornmentProperties = reportObject.getAdornmentProperties();


        // Converts the incoming colour to an AWT Color; when no colour is given, the result is
        // null, which the first branch below relies on to clear the background.
        Color color = EROMToJRCTypeUtility.convertColor(border.getBackgroundColor());
        FormulaDescription formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.backgroundColor), adornmentProperties.getBackgroundColourFormula());

        if ((color == null) && (formulaDescription == null)) {
            // No background colour and no formula: clear the attribute
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour, null, true));
        } else if ((color != adornmentProperties.getBackgroundColour()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour, ColourValue.fromColor(color), formulaDescription));
        }





        // The border colour has no clearing branch; it is queued whenever the converted colour is
        // not the same reference as the stored one, or a formula is present.
        color = EROMToJRCTypeUtility.convertColor(border.getBorderColor());
        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.borderColor), adornmentProperties.getForegroundColourFormula());

        if ((color != adornmentProperties.getForegroundColour()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.foreColour, ColourValue.fromColor(color), formulaDescription));
        }





        // Each side's line style is converted the same way and stored as its intValue; the top,
        // left and right blocks below repeat this for their own edge and formula.
        LineStyle lineStyle = EROMToJRCTypeUtility.convertLineStyle(border.getBottomLineStyle());

        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.bottomLineStyle), adornmentProperties.getBottomLineStyleFormula());

        if ((lineStyle != adornmentProperties.getBottomLineStyle()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.bottomLineStyle, NumberValue.fromLong(lineStyle.intValue()), formulaDescription));
        }





        lineStyle = EROMToJRCTypeUtility.convertLineStyle(border.getTopLineStyle());

        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.topLineStyle), adornmentProperties.getTopLineStyleFormula());

        if ((lineStyle != adornmentProperties.getTopLineStyle()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.topLineStyle, NumberValue.fromLong(lineStyle.intValue()), formulaDescription));
        }





        lineStyle = EROMToJRCTypeUtility.convertLineStyle(border.getLeftLineStyle());

        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.leftLineStyle), adornmentProperties.getLeftLineStyleFormula());

        if ((lineStyle != adornmentProperties.getLeftLineStyle()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.leftLineStyle, NumberValue.fromLong(lineStyle.intValue()), formulaDescription));
        }




        lineStyle = EROMToJRCTypeUtility.convertLineStyle(border.getRightLineStyle());

        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.rightLineStyle), adornmentProperties.getRightLineStyleFormula());

        if ((lineStyle != adornmentProperties.getRightLineStyle()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.rightLineStyle, NumberValue.fromLong(lineStyle.intValue()), formulaDescription));
        }





        // Tight-horizontal and drop-shadow are booleans stored as BooleanValue constants, each
        // with its own condition formula.
        boolean newTightHorizontal = border.getEnableTightHorizontal();
        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.tightHorizontal), adornmentProperties.getTightHorizontalFormula());

        if ((newTightHorizontal != adornmentProperties.isTightHorizontal()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.tightHorizontal, newTightHorizontal ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }





        boolean newDropShadow = border.getHasDropShadow();
        formulaDescription = createFormulaDescription(borderConditionFormulas.getFormula(BorderConditionFormulaType.hasDropShadow), adornmentProperties.getDropShadowFormula());

        if ((newDropShadow != adornmentProperties.isDropShadow()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(AdornmentPropertiesEnum.dropShadow, newDropShadow ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }




        // The border attributes form a separate command from the object-format attributes, so
        // copyObjectProperties runs up to two property commands.
        if (set.size() > 0) {
            AggregatableChangeObjectCommand command
                    = SetObjectPropertiesCommand.create(this.currentDocument, reportObject, set, true);

            executeCommand(command);
        }
    }






    /**
     * Writes the bookmark's object name, data context and report URI, each only when it differs
     * from the stored bookmark; null strings are stored as empty strings.
     */
    private void applyBookmark(ReportObject reportObject, IReportPartBookmark reportPartBookmark)
            throws CrystalException {
        // A missing incoming bookmark means nothing is written and no command runs.
        if (reportPartBookmark == null) {
            return;
        }
        Set set = new HashSet();
        ReportPartBookmark currentBookmark = reportObject.getBookmark();
        IReportPartID reportPartID = reportPartBookmark.getReportPartID();


        String newObjectName = reportPartID.getName() == null ? "" : reportPartID.getName();
        // When the object has no bookmark yet, all three fields are queued, so a new bookmark is
        // always written in full.
        if ((currentBookmark == null) || (!newObjectName.equals(currentBookmark.getObjectName()))) {
            set.add(new FormattingAttribute(ReportPartBookmarkEnum.objectName, StringValue.fromString(newObjectName)));
        }


        String newDataContext = reportPartID.getDataContext() == null ? "" : reportPartID.getDataContext();
        if ((currentBookmark == null) || (!newDataContext.equals(currentBookmark.getDataContext()))) {
            set.add(new FormattingAttribute(ReportPartBookmarkEnum.dataContext, StringValue.fromString(newDataContext)));
        }


        String newReportURI = reportPartBookmark.getReportURI() == null ? "" : reportPartBookmark.getReportURI();
        if ((currentBookmark == null) || (!newReportURI.equals(currentBookmark.getReportUri()))) {
            set.add(new FormattingAttribute(ReportPartBookmarkEnum.reportURI, StringValue.fromString(newReportURI)));
        }


        // Bookmark fields use their own bookmark command instead of the general set-properties
        // command used by the other helpers.
        if (set.size() > 0) {
            ReportCommand command
                    = SetReportPartBookmarkCommand.create(this.currentDocument, reportObject, set);

            executeCommand(command);
        }
    }


    /**
     * Refuses to search a definition that has no sections and throws with the requested name;
     * otherwise it returns whatever the report definition's own lookup returns.
     */
    protected ReportObject getReportObjectByName(String objectName) {
        IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();

        if (reportDefinition.getSections().size() == 0) {
            String[] messageArgs = {objectName};

            throw new GeneralException("JRC00001863", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", messageArgs);
        }


        return reportDefinition.getReportObject(objectName);
    }



    /**
     * Checks the font size, adjusts the weight to the style, and asks the document's font manager
     * for a matching logical font with any family and the default pitch.
     */
    protected static LogicalFont createLogicalFont(IFont font, ReportDocument reportDocument) {


        float fontSize = font.getSize();

        // NaN passes both range comparisons, so it needs its own check; the accepted range is
        // above 0 and up to 1638 pt, which becomes 32760 twips in the conversion below.
        if ((fontSize <= 0.0F) || (fontSize > 1638.0F) || (Float.isNaN(fontSize)) || (Float.isInfinite(fontSize))) {
            throw new GeneralException("JRC00001864", "", JRCAdapterResources.getFactory(), "InvalidFontSize", new Float(fontSize));
        }


        // Bold and bold-italic styles raise the weight to at least 700: weight 400 with Bold
        // becomes 700, while 800 stays 800; other styles keep the given weight.
        int i = font.getWeight();
        FontStyle fontStyle = font.getFontStyle();
        if (((FontStyle.Bold == fontStyle) || (FontStyle.BoldItalic == fontStyle)) && (i < 700)) {
            i = 700;
        }

        // The size is converted from points to twips at 20 per point. The cast to int happens
        // after the multiply, so 10.5 pt gives 10.5 × 20 = 210 twips.
        return reportDocument.getReportDefinition().getFontManager().getLogicalFont(font
                .getName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, (int) (font
                .getSize() * 20), (FontStyle.Italic == fontStyle) || (FontStyle.BoldItalic == fontStyle), font
                .getUnderline(), font
                .getStrikethrough(), i);
    }


    /**
     * Convenience form of createLogicalFont that uses this handler's current document.
     */
    protected LogicalFont toLogicalFont(IFont font) {
        return createLogicalFont(font, this.currentDocument);
    }





    /**
     * Queues colour, font name, size, underline, strikeout, weight and style attributes for the
     * given font-and-colour properties, using the same compare-or-formula rule, and runs them as
     * one command.
     */
    protected void applyFontColor(ReportObject reportObject, FontColourProperties fontColourProperties, IFontColor fontColor)
            throws CrystalException {
        Set set = new HashSet();

        FontColorConditionFormulas fontColorConditionFormulas = fontColor.getConditionFormulas();
        IFont font = fontColor.getIFont();

        // Building the logical font first validates the size, so a bad size throws before any
        // attribute is queued; it also supplies the face name compared below.
        LogicalFont logicalFont = createLogicalFont(font, this.currentDocument);


        Color newColor = EROMToJRCTypeUtility.convertColor(fontColor.getColor());
        FormulaDescription formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.color), fontColourProperties.getColourFormula());


        if ((newColor != fontColourProperties.getColour()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.colour, ColourValue.fromColor(newColor), formulaDescription));
        }





        // The name comes from the font manager's logical font rather than from the request, and a
        // null face name is stored as an empty string.
        String newFontName = logicalFont.getFaceName() == null ? "" : logicalFont.getFaceName();
        formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.name), fontColourProperties.getFontNameFormula());

        if ((!newFontName.equals(fontColourProperties.getFontName())) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.fontName, StringValue.fromString(newFontName), formulaDescription));
        }







        // The size is compared and stored in points as a double, not in the twips used by the
        // logical font.
        double d = font.getSize();

        formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.size), fontColourProperties.getFontSizeFormula());

        if ((d != fontColourProperties.getFontSize()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.size, NumberValue.fromDouble(d), formulaDescription));
        }






        boolean newUnderline = font.getUnderline();

        formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.underline), fontColourProperties.getFontUnderlineFormula());

        if ((newUnderline != fontColourProperties.getFontUnderline()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.underline, newUnderline ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }





        boolean newStrikethrough = font.getStrikethrough();

        formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.strikeout), fontColourProperties.getFontStrikeOutFormula());

        if ((newStrikethrough != fontColourProperties.getFontStrikeOut()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.strikeOut, newStrikethrough ? BooleanValue.TRUE : BooleanValue.FALSE, formulaDescription));
        }





        // The weight has no condition formula and is queued with the weight exactly as given,
        // before the bold adjustment further down.
        int i = font.getWeight();

        if (i != fontColourProperties.getFontWeight()) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.weight, NumberValue.fromLong(i)));
        }






        // Style code: 0 = regular, 1 = bold, 2 = italic, 3 = bold italic
        FontStyle fontStyle = font.getFontStyle();
        boolean italic = (FontStyle.Italic == fontStyle) || (FontStyle.BoldItalic == fontStyle);
        boolean bold = (FontStyle.Bold == fontStyle) || (FontStyle.BoldItalic == fontStyle);
        // Style code 0 (regular) stays when the font is neither bold nor italic.
        int j = 0;
        // Changing i here affects only the style code, because the weight attribute above was
        // already queued. A Regular font with weight 700 still counts as bold, giving code 1, and
        // BoldItalic with weight 300 gives code 3.
        if ((bold) && (i < 700)) {
            i = 700;
        }
        if (i >= 700) {
            bold = true;
        }

        if ((bold) && (italic)) {
            j = 3;
        } else if ((bold) && (!italic)) {
            j = 1;
        } else if ((!bold) && (italic)) {
            j = 2;
        }

        // A style formula forces the style code to be written even when the code itself has not
        // changed.
        formulaDescription = createFormulaDescription(fontColorConditionFormulas.getFormula(FontColorConditionFormulaType.style), fontColourProperties.getFontStyleFormula());

        if ((j != fontColourProperties.getFontStyle()) || (formulaDescription != null)) {
            set.add(new FormattingAttribute(FontColourPropertiesEnum.style, NumberValue.fromLong(j), formulaDescription));
        }



        // As in the other helpers, an empty set means no command is executed.
        if (set.size() > 0) {
            AggregatableChangeObjectCommand command
                    = SetObjectPropertiesCommand.create(this.currentDocument, reportObject, set, true);

            executeCommand(command);
        }
    }





    // When not applying, reports whether the repository copy is newer than the object's timestamp
    protected boolean checkUpdateTimestamp(String repositoryUri, ReportObject reportObject, IRepositoryPlugin repositoryPlugin, boolean apply)
            throws CrystalException {
        // True is returned for the apply path, and also as the result when the object has no
        // stored timestamp.
        boolean bool = true;


        // The plugin's timestamp is converted through a Calendar in the default time zone; when
        // the plugin reports none, the value stays null.
        Date date = repositoryPlugin.getUpdateTimestamp();
        DateTimeValue dateTimeValue = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateTimeValue = DateTimeValue.fromCalendar(calendar);
        }


        if (!apply) {

            // The object's stored timestamp is compared against the repository's.
            DateTimeValue dateTimeValue2 = reportObject.getDateTimeValue();

            // An object with no stored timestamp counts as needing an update.
            if (dateTimeValue2 == null) {
                return true;
            }

            // True means the stored timestamp sorts before the repository's, so the repository
            // copy is newer.
            bool = dateTimeValue2.compareTo(dateTimeValue) < 0;
        } else {
            // Writes the URI together with the repository's timestamp onto the object, without
            // comparing the two first.
            applyRepositoryProperty(reportObject, repositoryUri, dateTimeValue);
        }


        return bool;
    }


    /**
     * Always runs a repository-property command, even when the URI and timestamp match what is
     * stored; a null URI is stored as an empty string and a null timestamp is passed through
     * unchanged.
     */
    private void applyRepositoryProperty(ReportObject reportObject, String uri, DateTimeValue dateTimeValue)
            throws CrystalException {
        String str = uri == null ? "" : uri;
        Command command
                = ChangeObjectRepositoryPropertyCommand.create(this.currentDocument, reportObject, str, dateTimeValue);
        executeCommand(command);
    }
}
