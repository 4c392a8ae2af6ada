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

abstract class ReportObjectUpdater
        extends BaseRequestHandler {
    ReportObjectUpdater(ReportDocument paramReportDocument) {
        super(paramReportDocument);
    }


    public abstract IXMLSerializable buildResponse(GenericRequest paramGenericRequest)
            throws CrystalException;



    public abstract IXMLSerializable buildFormatResponse(GenericRequest paramGenericRequest)
            throws CrystalException;



    /**
     * Returns the object's rectangle moved by the optional offset; a null offset means no shift.
     * Example: left 100, top 50, width 300, height 40 with offset (20,10) gives
     * (120,60)-(420,100).
     */
    protected TwipRect computeBounds(IReportObject paramIReportObject, TwipPoint paramTwipPoint) {
        int i = paramIReportObject.getLeft() + (paramTwipPoint == null ? 0 : paramTwipPoint.x);
        int j = paramIReportObject.getTop() + (paramTwipPoint == null ? 0 : paramTwipPoint.y);
        int k = i + paramIReportObject.getWidth();
        int m = j + paramIReportObject.getHeight();

        return new TwipRect(i, j, k, m);
    }



    /**
     * The name match ignores case, and the first match wins. Throws ReportObjectNotFound when no
     * object matches.
     */
    protected ReportObject findReportObject(Section paramSection, String paramString) {
        for (ReportObject localReportObject : paramSection.getReportObjects()) {
            if (localReportObject.getName().equalsIgnoreCase(paramString)) {
                return localReportObject;
            }
        }
        String[] arrayOfObject = {paramString};

        throw new GeneralException("JRC00001861", "", JRCAdapterResources.getFactory(), "ReportObjectNotFound", arrayOfObject);
    }







    /**
     * Order is border, format, repository link, then bookmark, and each step runs its own command.
     * The repository link is applied only to objects that carry one, and always with a null
     * timestamp.
     */
    protected void copyObjectProperties(ReportObject paramReportObject, IReportObject paramIReportObject)
            throws CrystalException {
        applyBorder(paramReportObject, paramIReportObject.getBorder());


        applyObjectFormat(paramReportObject, paramIReportObject.getFormat());


        if ((paramIReportObject instanceof IRepositoryObjectInternal)) {
            applyRepositoryProperty(paramReportObject, ((IRepositoryObjectInternal) paramIReportObject).getLinkedURI(), null);
        }


        applyBookmark(paramReportObject, paramIReportObject.getReportPartBookmark());
    }



    /**
     * A null name or an unchanged name skips the command, so renaming never clears a name. The
     * comparison is case-sensitive, so a case-only change is applied.
     */
    protected void renameObject(ReportObject paramReportObject, IReportObject paramIReportObject)
            throws CrystalException {
        String str1 = paramReportObject.getName();
        String str2 = paramIReportObject.getName();

        if ((str2 != null) && (!str2.equals(str1))) {
            executeCommand(ChangeObjectNameCommand.create(this.currentDocument, paramReportObject, str2));
        }
    }



    /**
     * Moves or resizes the object, then copies its border, format, repository link and bookmark.
     */
    protected void updateObjectBounds(ReportObject paramReportObject, IReportObject paramIReportObject)
            throws CrystalException {

        // The offset is taken only when the condition on the object holds. Otherwise the bounds
        // are used as given.
        TwipPoint localTwipPoint1 = null;
        if (paramReportObject.hasParentObject()) {
            localTwipPoint1 = paramReportObject.getParentObject().getPosition();
        }

        TwipRect localTwipRect = computeBounds(paramIReportObject, localTwipPoint1);


        Section localSection = null;
        TwipPoint localTwipPoint2 = null;

        // Drawing objects (lines, boxes) span to an end section and end point
        if ((paramIReportObject instanceof IDrawingObject)) {
            IDrawingObject localIDrawingObject = (IDrawingObject) paramIReportObject;
            String str = localIDrawingObject.getEndSectionName();
            // The end section is looked up by name, and a name that is not found throws
            // AreaSectionNotFound rather than moving the object.
            localSection = this.currentDocument.getReportDefinition().findSectionByName(str);
            if (localSection == null) {
                String[] arrayOfObject = {str};

                throw new GeneralException("JRC00001862", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", arrayOfObject);
            }

            int i = localIDrawingObject.getBottom();
            int j = localIDrawingObject.getRight();
            // The end point is built as (right, bottom), x first.
            localTwipPoint2 = new TwipPoint(j, i);
        }


        Object localTwipPoint3 = null;
        // Bounds are changed before the formatting properties are copied, so the properties are
        // applied to the object at its new position.
        executeCommand(ChangeObjectBoundsCommand.createCommand(this.currentDocument, paramReportObject, localTwipRect, localSection, localTwipPoint2, true));



        copyObjectProperties(paramReportObject, paramIReportObject);
    }



    /**
     * Each property is queued when its value differs from the object's current value, or whenever
     * a condition formula is present, so formulas are always reapplied. All queued attributes are
     * applied together as one command.
     */
    private void applyObjectFormat(ReportObject paramReportObject, IObjectFormat paramIObjectFormat)
            throws CrystalException {
        Set localSet = new HashSet();
        ObjectFormatConditionFormulas localObjectFormatConditionFormulas = paramIObjectFormat.getConditionFormulas();
        ReportObjectProperties localReportObjectProperties = paramReportObject.getObjectProperties();


        boolean bool1 = paramIObjectFormat.getEnableCanGrow();
        FormulaDescription localFormulaDescription
                = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableCanGrow), localReportObjectProperties.getExpandFormula());

        if ((bool1 != localReportObjectProperties.isExpand()) || (localFormulaDescription != null)) {
            FormattingAttribute localFormattingAttribute
                    = new FormattingAttribute(ReportObjectPropertiesEnum.expand, bool1 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription);

            localSet.add(localFormattingAttribute);
        }


        boolean bool2 = paramIObjectFormat.getEnableCloseAtPageBreak();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableCloseAtPageBreak), localReportObjectProperties.getCloseBorderFormula());

        if ((bool2 != localReportObjectProperties.isCloseBorder()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.closeBorder, bool2 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }


        boolean bool3 = paramIObjectFormat.getEnableKeepTogether();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableKeepTogether), localReportObjectProperties.getKeepObjectTogetherFormula());

        if ((bool3 != localReportObjectProperties.isKeepObjectTogether()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.keepObjectTogether, bool3 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }


        boolean bool4 = paramIObjectFormat.getEnableSuppress();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.enableSuppress), localReportObjectProperties.getSuppressFormula());

        if ((bool4 != localReportObjectProperties.isSuppressed()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.suppress, bool4 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }




        // A null tooltip, CSS class or hyperlink becomes an empty string, so clearing one of them
        // compares and stores as "".
        String str1 = paramIObjectFormat.getToolTipText() == null ? "" : paramIObjectFormat.getToolTipText();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.toolTipText), localReportObjectProperties.getToolTipFormula());

        if ((!str1.equals(localReportObjectProperties.getToolTip())) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.toolTip, StringValue.fromString(str1), localFormulaDescription));
        }


        String str2 = paramIObjectFormat.getCssClass() == null ? "" : paramIObjectFormat.getCssClass();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.cssClass), localReportObjectProperties.getCssClassFormula());

        if ((!str2.equals(localReportObjectProperties.getCssClass())) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.cssClass, StringValue.fromString(str2), localFormulaDescription));
        }



        AlignmentType localAlignmentType = EROMToJRCTypeUtility.convertAlignment(paramIObjectFormat.getHorizontalAlignment());

        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas
                .getFormula(ObjectFormatConditionFormulaType.horizontalAlignment), localReportObjectProperties.getHorAlignmentFormula());

        if ((localAlignmentType != localReportObjectProperties.getHorAlignment()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.horAlignment, NumberValue.fromLong(localAlignmentType.intValue()), localFormulaDescription));
        }



        int i = EROMToJRCTypeUtility.convertTextRotationAngle(paramIObjectFormat.getTextRotationAngle());

        // Rotation has no condition formula, so it is written only when the angle changed.
        if (i != localReportObjectProperties.getRotation()) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.rotation, NumberValue.fromLong(i)));
        }


        String str3 = paramIObjectFormat.getHyperlinkText() == null ? "" : paramIObjectFormat.getHyperlinkText();
        localFormulaDescription = createFormulaDescription(localObjectFormatConditionFormulas.getFormula(ObjectFormatConditionFormulaType.hyperlink), localReportObjectProperties.getHyperlinkTextFormula());

        if ((!str3.equals(localReportObjectProperties.getHyperlinkText())) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkText, StringValue.fromString(str3), localFormulaDescription));
        }



        // Hyperlink type and horizontal repeat are also written whenever a hyperlink formula is present
        HyperlinkType localHyperlinkType = EROMToJRCTypeUtility.convertHyperlinkType(paramIObjectFormat.getHyperlinkType());

        if ((localHyperlinkType != localReportObjectProperties.getHyperlinkType()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.hyperlinkType, NumberValue.fromLong(localHyperlinkType.intValue())));
        }



        boolean bool5 = paramIObjectFormat.getEnableRepeatOnHorizontalPages();
        // Here the formula refers to the hyperlink formula from the step above, not to a formula
        // of this property.
        if (bool5 != localReportObjectProperties.isRepeatOnHorizontalPages() || localFormulaDescription != null) {
            localSet.add(new FormattingAttribute(ReportObjectPropertiesEnum.repeatOnHorizontalPages,
                    bool5 ? BooleanValue.TRUE : BooleanValue.FALSE));
        }





        // Skipping an empty set avoids running a command that changes nothing.
        if (localSet.size() > 0) {
            AggregatableChangeObjectCommand localSetObjectPropertiesCommand
                    = SetObjectPropertiesCommand.create(this.currentDocument, paramReportObject, localSet, true);

            executeCommand(localSetObjectPropertiesCommand);
        }
    }




    /**
     * Applies the border changes as one command. Each line style, colour and flag is added only if
     * it changed or has a condition formula.
     */
    private void applyBorder(ReportObject paramReportObject, IBorder paramIBorder)
            throws CrystalException {
        Set localSet = new HashSet();
        BorderConditionFormulas localBorderConditionFormulas = paramIBorder.getConditionFormulas();
        AdornmentProperties localAdornmentProperties = paramReportObject.getAdornmentProperties();


        Color localColor = EROMToJRCTypeUtility.convertColor(paramIBorder.getBackgroundColor());
        FormulaDescription localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.backgroundColor), localAdornmentProperties.getBackgroundColourFormula());

        // A null colour with no formula always queues a clearing attribute, even when the object
        // already has no background colour.
        if ((localColor == null) && (localFormulaDescription == null)) {
            // No background colour and no formula: clear the attribute
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour, null, true));
        } else if ((localColor != localAdornmentProperties.getBackgroundColour()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.backColour, ColourValue.fromColor(localColor), localFormulaDescription));
        }





        localColor = EROMToJRCTypeUtility.convertColor(paramIBorder.getBorderColor());
        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.borderColor), localAdornmentProperties.getForegroundColourFormula());

        if ((localColor != localAdornmentProperties.getForegroundColour()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.foreColour, ColourValue.fromColor(localColor), localFormulaDescription));
        }





        LineStyle localLineStyle = EROMToJRCTypeUtility.convertLineStyle(paramIBorder.getBottomLineStyle());

        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.bottomLineStyle), localAdornmentProperties.getBottomLineStyleFormula());

        if ((localLineStyle != localAdornmentProperties.getBottomLineStyle()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.bottomLineStyle, NumberValue.fromLong(localLineStyle.intValue()), localFormulaDescription));
        }





        localLineStyle = EROMToJRCTypeUtility.convertLineStyle(paramIBorder.getTopLineStyle());

        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.topLineStyle), localAdornmentProperties.getTopLineStyleFormula());

        if ((localLineStyle != localAdornmentProperties.getTopLineStyle()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.topLineStyle, NumberValue.fromLong(localLineStyle.intValue()), localFormulaDescription));
        }





        localLineStyle = EROMToJRCTypeUtility.convertLineStyle(paramIBorder.getLeftLineStyle());

        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.leftLineStyle), localAdornmentProperties.getLeftLineStyleFormula());

        if ((localLineStyle != localAdornmentProperties.getLeftLineStyle()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.leftLineStyle, NumberValue.fromLong(localLineStyle.intValue()), localFormulaDescription));
        }




        localLineStyle = EROMToJRCTypeUtility.convertLineStyle(paramIBorder.getRightLineStyle());

        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.rightLineStyle), localAdornmentProperties.getRightLineStyleFormula());

        if ((localLineStyle != localAdornmentProperties.getRightLineStyle()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.rightLineStyle, NumberValue.fromLong(localLineStyle.intValue()), localFormulaDescription));
        }





        boolean bool1 = paramIBorder.getEnableTightHorizontal();
        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.tightHorizontal), localAdornmentProperties.getTightHorizontalFormula());

        if ((bool1 != localAdornmentProperties.isTightHorizontal()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.tightHorizontal, bool1 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }





        boolean bool2 = paramIBorder.getHasDropShadow();
        localFormulaDescription = createFormulaDescription(localBorderConditionFormulas.getFormula(BorderConditionFormulaType.hasDropShadow), localAdornmentProperties.getDropShadowFormula());

        if ((bool2 != localAdornmentProperties.isDropShadow()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(AdornmentPropertiesEnum.dropShadow, bool2 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }




        if (localSet.size() > 0) {
            AggregatableChangeObjectCommand localSetObjectPropertiesCommand
                    = SetObjectPropertiesCommand.create(this.currentDocument, paramReportObject, localSet, true);

            executeCommand(localSetObjectPropertiesCommand);
        }
    }






    /**
     * A null bookmark leaves the object's bookmark untouched. When the object has no bookmark yet,
     * all three fields are written.
     */
    private void applyBookmark(ReportObject paramReportObject, IReportPartBookmark paramIReportPartBookmark)
            throws CrystalException {
        if (paramIReportPartBookmark == null) {
            return;
        }
        Set localSet = new HashSet();
        ReportPartBookmark localReportPartBookmark = paramReportObject.getBookmark();
        IReportPartID localIReportPartID = paramIReportPartBookmark.getReportPartID();


        // A null name, data context or URI is stored as "".
        String str1 = localIReportPartID.getName() == null ? "" : localIReportPartID.getName();
        if ((localReportPartBookmark == null) || (!str1.equals(localReportPartBookmark.getObjectName()))) {
            localSet.add(new FormattingAttribute(ReportPartBookmarkEnum.objectName, StringValue.fromString(str1)));
        }


        String str2 = localIReportPartID.getDataContext() == null ? "" : localIReportPartID.getDataContext();
        if ((localReportPartBookmark == null) || (!str2.equals(localReportPartBookmark.getDataContext()))) {
            localSet.add(new FormattingAttribute(ReportPartBookmarkEnum.dataContext, StringValue.fromString(str2)));
        }


        String str3 = paramIReportPartBookmark.getReportURI() == null ? "" : paramIReportPartBookmark.getReportURI();
        if ((localReportPartBookmark == null) || (!str3.equals(localReportPartBookmark.getReportUri()))) {
            localSet.add(new FormattingAttribute(ReportPartBookmarkEnum.reportURI, StringValue.fromString(str3)));
        }


        // All bookmark fields go through one SetReportPartBookmarkCommand.
        if (localSet.size() > 0) {
            ReportCommand localSetReportPartBookmarkCommand
                    = SetReportPartBookmarkCommand.create(this.currentDocument, paramReportObject, localSet);

            executeCommand(localSetReportPartBookmarkCommand);
        }
    }


    protected ReportObject getReportObjectByName(String paramString) {
        IReportDefinition localIReportDefinition = this.currentDocument.getReportDefinition();

        // When the definition has none of the listed entries, this throws before the lookup.
        if (localIReportDefinition.getSections().size() == 0) {
            String[] arrayOfObject = {paramString};

            throw new GeneralException("JRC00001863", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", arrayOfObject);
        }


        // The lookup result is returned as is and may be null.
        return localIReportDefinition.getReportObject(paramString);
    }



    /**
     * Builds the font from its name, size, italic, underline, strikethrough and the adjusted
     * weight. Throws GeneralException when the size is out of range.
     */
    protected static LogicalFont createLogicalFont(IFont paramIFont, ReportDocument paramReportDocument) {


        float f1 = paramIFont.getSize();

        // Rejects sizes outside (0, 1638] and NaN or infinite values. The upper limit keeps the
        // size in twips (size × 20) at or below 32760, so 1638 gives 32760.
        if ((f1 <= 0.0F) || (f1 > 1638.0F) || (Float.isNaN(f1)) || (Float.isInfinite(f1))) {
            throw new GeneralException("JRC00001864", "", JRCAdapterResources.getFactory(), "InvalidFontSize", new Float(f1));
        }


        int i = paramIFont.getWeight();
        FontStyle localFontStyle = paramIFont.getFontStyle();
        // A bold style with a weight below 700 is raised to 700, so Bold with weight 400 produces
        // a font of weight 700. Heavier weights are kept as they are.
        if (((FontStyle.Bold == localFontStyle) || (FontStyle.BoldItalic == localFontStyle)) && (i < 700)) {
            i = 700;
        }

        // The size is converted from points to twips at 20 per point. The cast to int happens
        // after the multiply, so 10.5 pt gives 10.5 × 20 = 210 twips.
        return paramReportDocument.getReportDefinition().getFontManager().getLogicalFont(paramIFont
                .getName(), LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, (int) (paramIFont
                .getSize() * 20), (FontStyle.Italic == localFontStyle) || (FontStyle.BoldItalic == localFontStyle), paramIFont
                .getUnderline(), paramIFont
                .getStrikethrough(), i);
    }


    /**
     * Uses this handler's document to create the font.
     */
    protected LogicalFont toLogicalFont(IFont paramIFont) {
        return createLogicalFont(paramIFont, this.currentDocument);
    }





    /**
     * Gathers every changed font and colour attribute into one set and applies them together as a
     * single SetObjectPropertiesCommand. No command runs when nothing differs.
     */
    protected void applyFontColor(ReportObject paramReportObject, FontColourProperties paramFontColourProperties, IFontColor paramIFontColor)
            throws CrystalException {
        Set localSet = new HashSet();

        FontColorConditionFormulas localFontColorConditionFormulas = paramIFontColor.getConditionFormulas();
        IFont localIFont = paramIFontColor.getIFont();

        LogicalFont localLogicalFont = createLogicalFont(localIFont, this.currentDocument);


        Color localColor = EROMToJRCTypeUtility.convertColor(paramIFontColor.getColor());
        FormulaDescription localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.color), paramFontColourProperties.getColourFormula());


        if ((localColor != paramFontColourProperties.getColour()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.colour, ColourValue.fromColor(localColor), localFormulaDescription));
        }





        // Compares against the name held by the created font rather than the raw IFont name. A
        // null name is treated as empty.
        String str1 = localLogicalFont.getFaceName() == null ? "" : localLogicalFont.getFaceName();
        localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.name), paramFontColourProperties.getFontNameFormula());

        if ((!str1.equals(paramFontColourProperties.getFontName())) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.fontName, StringValue.fromString(str1), localFormulaDescription));
        }







        // Compares against the size requested, not the twip value used to build the font.
        double d = localIFont.getSize();

        localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.size), paramFontColourProperties.getFontSizeFormula());

        if ((d != paramFontColourProperties.getFontSize()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.size, NumberValue.fromDouble(d), localFormulaDescription));
        }






        boolean bool1 = localIFont.getUnderline();

        localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.underline), paramFontColourProperties.getFontUnderlineFormula());

        if ((bool1 != paramFontColourProperties.getFontUnderline()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.underline, bool1 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }





        boolean bool2 = localIFont.getStrikethrough();

        localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.strikeout), paramFontColourProperties.getFontStrikeOutFormula());

        if ((bool2 != paramFontColourProperties.getFontStrikeOut()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.strikeOut, bool2 ? BooleanValue.TRUE : BooleanValue.FALSE, localFormulaDescription));
        }





        int i = localIFont.getWeight();

        // Weight is written only when it differs from the current weight. Unlike the other font
        // fields, a style formula alone does not force it.
        if (i != paramFontColourProperties.getFontWeight()) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.weight, NumberValue.fromLong(i)));
        }






        // Style code: 0 = regular, 1 = bold, 2 = italic, 3 = bold italic
        FontStyle localFontStyle = localIFont.getFontStyle();
        boolean bool3 = (FontStyle.Italic == localFontStyle) || (FontStyle.BoldItalic == localFontStyle);
        boolean bool4 = (FontStyle.Bold == localFontStyle) || (FontStyle.BoldItalic == localFontStyle);
        int j = 0;
        // The same bold clamp as createLogicalFont, so the style code and the created font agree
        // on boldness.
        if ((bool4) && (i < 700)) {
            i = 700;
        }
        // A weight of 700 or more marks the style as bold even when the style is Regular or
        // Italic. For example, Italic at weight 800 gives code 3.
        if (i >= 700) {
            bool4 = true;
        }

        if ((bool4) && (bool3)) {
            j = 3;
        } else if ((bool4) && (!bool3)) {
            j = 1;
        } else if ((!bool4) && (bool3)) {
            j = 2;
        }

        localFormulaDescription = createFormulaDescription(localFontColorConditionFormulas.getFormula(FontColorConditionFormulaType.style), paramFontColourProperties.getFontStyleFormula());

        if ((j != paramFontColourProperties.getFontStyle()) || (localFormulaDescription != null)) {
            localSet.add(new FormattingAttribute(FontColourPropertiesEnum.style, NumberValue.fromLong(j), localFormulaDescription));
        }



        if (localSet.size() > 0) {
            AggregatableChangeObjectCommand localSetObjectPropertiesCommand
                    = SetObjectPropertiesCommand.create(this.currentDocument, paramReportObject, localSet, true);

            executeCommand(localSetObjectPropertiesCommand);
        }
    }





    // When not applying, reports whether the repository copy is newer than the object's timestamp
    protected boolean checkUpdateTimestamp(String paramString, ReportObject paramReportObject, IRepositoryPlugin paramIRepositoryPlugin, boolean paramBoolean)
            throws CrystalException {
        boolean bool = true;


        Date localDate = paramIRepositoryPlugin.getUpdateTimestamp();
        DateTimeValue localDateTimeValue = null;
        // A null repository timestamp leaves the value null, and that null is passed on unchanged.
        if (localDate != null) {
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTime(localDate);
            localDateTimeValue = DateTimeValue.fromCalendar(localCalendar);
        }


        if (!paramBoolean) {

            DateTimeValue localDateTimeValue2 = paramReportObject.getDateTimeValue();

            if (localDateTimeValue2 == null) {
                return true;
            }

            bool = localDateTimeValue2.compareTo(localDateTimeValue) < 0;
        } else {
            // Apply mode records the repository link together with its update time on the object.
            applyRepositoryProperty(paramReportObject, paramString, localDateTimeValue);
        }


        return bool;
    }


    /**
     * A null URI is stored as an empty string.
     */
    private void applyRepositoryProperty(ReportObject paramReportObject, String paramString, DateTimeValue paramDateTimeValue)
            throws CrystalException {
        String str = paramString == null ? "" : paramString;
        Command localChangeObjectRepositoryPropertyCommand
                = ChangeObjectRepositoryPropertyCommand.create(this.currentDocument, paramReportObject, str, paramDateTimeValue);
        executeCommand(localChangeObjectRepositoryPropertyCommand);
    }
}
