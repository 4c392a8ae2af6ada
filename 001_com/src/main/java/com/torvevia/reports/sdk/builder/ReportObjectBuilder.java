/*
 * Converts each source report object into its SDK counterpart. A chain of `instanceof` checks
 * chooses a path: an inline conversion, a static converter, or one of six sub-builders created
 * once per instance and reused for every object. The static helpers are shared with other
 * builders; `GraphicObjectBuilder` calls `copyCommonProperties`. `copyCommonProperties` copies
 * border, size, position, format and bookmark data. The formula helpers pair each source formula
 * with its SDK condition-formula type. `buildFont` and `buildFontColor` turn a logical font into
 * an SDK font with style, size and formatting formulas.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.GraphicObject;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.UnsupportedReportObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.sdk.occa.report.definition.Border;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulas;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.FontColor;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FontStyle;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IMapObject;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ObjectFormat;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.ReportPartID;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;

class ReportObjectBuilder extends EROMBuilderBase
{

	/**
	 * The six sub-builders below are created in the constructor for the same document and reused
	 * across every `buildReportObject` call.
	 */
	private EROMSubreportObjectBuilder subreportBuilder = null;

	private DrawingObjectBuilder drawingBuilder = null;

	private GraphicObjectBuilder graphicBuilder = null;

	private ChartObjectBuilder visualizationBuilder = null;

	private EROMCrosstabObjectBuilder crosstabBuilder = null;

	private EROMFlashObjectBuilder flashBuilder = null;

	static ReportObjectBuilder create(ReportDocument reportDocument)
	{
		return new ReportObjectBuilder(reportDocument);
	}

	private ReportObjectBuilder(ReportDocument reportDocument)
	{
		super(reportDocument);

		subreportBuilder = EROMSubreportObjectBuilder.create(reportDocument);
		drawingBuilder = DrawingObjectBuilder.create(reportDocument);
		graphicBuilder = GraphicObjectBuilder.create(reportDocument);
		visualizationBuilder = ChartObjectBuilder.create(reportDocument);
		crosstabBuilder = EROMCrosstabObjectBuilder.create(reportDocument);
		flashBuilder = EROMFlashObjectBuilder.create(reportDocument);
	}

	/**
	 * The first matching `instanceof` check decides the path. If one listed type extends another,
	 * its place in this chain decides which conversion it gets.
	 */
	IReportObject buildReportObject(ReportObject source)
	{
		// Only these three sub-builders receive the context. It is pushed on every call, so they
		// see whatever context this builder holds at call time, even if it was set after
		// construction.
		visualizationBuilder.setReportInfoContext(reportInfoContext);
		crosstabBuilder.setReportInfoContext(reportInfoContext);
		flashBuilder.setReportInfoContext(reportInfoContext);

		// Null object, but the common part of the report objects is attached to it.
		if (source instanceof UnsupportedReportObject)
		{
			com.dranetor.sdk.occa.report.definition.ReportObject reportObject = new com.dranetor.sdk.occa.report.definition.ReportObject();
			copyCommonProperties(source, reportObject);
			return reportObject;
		}

		if (source instanceof TextObject)
		{
			TextObject jrcTextObject = (TextObject) source;
			// Text objects go through a static converter rather than a held sub-builder.
			return EROMTextObjectBuilder.convertTextObject(jrcTextObject);
		}

		if (source instanceof SubreportObject)
		{
			SubreportObject subreportObject = (SubreportObject) source;
			return subreportBuilder.convertSubreportObject(subreportObject);
		}

		if (source instanceof DrawingObject)
		{
			return drawingBuilder.createDrawingObject((DrawingObject) source);
		}

		if (source instanceof VisualizationObject)
		{
			VisualizationObject visualizationObject = (VisualizationObject) source;
			return visualizationBuilder.createChartObject(visualizationObject);
		}

		if (source instanceof FieldObject)
		{
			// A new, empty SDK field object is passed in for the converter to fill, together with
			// the locale from the base class.
			com.dranetor.sdk.occa.report.definition.FieldObject fieldObject = new com.dranetor.sdk.occa.report.definition.FieldObject();
			FieldObject jrcFieldObject = (FieldObject) source;
			return EROMFieldObjectBuilder.buildFieldObject(jrcFieldObject, fieldObject, locale);
		}

		// Both source types are graphic objects, so they share one converter. That converter picks
		// the SDK class per type.
		if (source instanceof BlobFieldObject || source instanceof OleObject)
		{
			GraphicObject jrcGraphicObject = (GraphicObject) source;
			return graphicBuilder.buildGraphicObject(jrcGraphicObject);
		}

		if (source instanceof CrossTabObject)
		{
			CrossTabObject crt = (CrossTabObject) source;
			return crosstabBuilder.toCrossTabObject(crt);
		}

		if (source instanceof MapObject)
		{
			MapObject mapObject = (MapObject) source;
			return buildMapObject(mapObject);
		}

		if (source instanceof FlashObject)
		{
			FlashObject flashObject = (FlashObject) source;
			return flashBuilder.buildFlashObject(flashObject);
		}

		// Any source type not matched above ends here with an adapter exception.
		throw new JRCAdapterSDKException("JRC00001753", "", JRCAdapterResources.getFactory(), "UnknownReportObject", -2147217395);
	}

	/**
	 * A map object carries only the shared properties; nothing specific to maps is copied.
	 */
	IMapObject buildMapObject(MapObject source)
	{
		IMapObject reportObject = new com.dranetor.sdk.occa.report.definition.MapObject();
		ReportObjectBuilder.copyCommonProperties(source, reportObject);
		return reportObject;
	}

	// Copies the properties shared by all report objects: name, section, border, size, position,
	// format, linked URI and report part bookmark.
	static void copyCommonProperties(ReportObject source, IReportObject target)
	{
		target.setName(source.getName());
		if (source.getSection() != null)
		{
			target.setSectionName(source.getSection().getName());
		}

		AdornmentProperties jrcBorder = source.getAdornmentProperties();
		IBorder border = new Border();
		border.setBorderColor(jrcBorder.getForegroundColour());
		border.setBackgroundColor(JRCToEROMTypeUtility.colorOrTransparent(jrcBorder.getBackgroundColour()));
		border.setEnableTightHorizontal(jrcBorder.isTightHorizontal());
		border.setHasDropShadow(jrcBorder.isDropShadow());
		border.setLeftLineStyle(JRCToEROMTypeUtility.convertLineStyle(jrcBorder.getLeftLineStyle()));
		border.setTopLineStyle(JRCToEROMTypeUtility.convertLineStyle(jrcBorder.getTopLineStyle()));
		border.setRightLineStyle(JRCToEROMTypeUtility.convertLineStyle(jrcBorder.getRightLineStyle()));
		border.setBottomLineStyle(JRCToEROMTypeUtility.convertLineStyle(jrcBorder.getBottomLineStyle()));

		border.setConditionFormulas(buildBorderFormulas(jrcBorder));

		target.setBorder(border);

		target.setHeight(source.getHeight());
		target.setWidth(source.getWidth());

		TwipPoint point = source.getPosition();
		target.setLeft(point.x);
		target.setTop(point.y);

		ReportObjectProperties jrcObjectFormat = source.getObjectProperties();
		IObjectFormat objectFormat = new ObjectFormat();
		objectFormat.setConditionFormulas(buildObjectFormatFormulas(jrcObjectFormat));
		objectFormat.setToolTipText(jrcObjectFormat.getToolTip());
		objectFormat.setCssClass(jrcObjectFormat.getCssClass());
		objectFormat.setEnableKeepTogether(jrcObjectFormat.isKeepObjectTogether());
		objectFormat.setEnableCanGrow(source.canGrow());
		objectFormat.setEnableCloseAtPageBreak(jrcObjectFormat.isCloseBorder());
		objectFormat.setEnableSuppress(jrcObjectFormat.isSuppressed());
		objectFormat.setHorizontalAlignment(JRCToEROMTypeUtility.convertAlignment(jrcObjectFormat.getHorAlignment()));
		objectFormat.setHyperlinkText(jrcObjectFormat.getHyperlinkText());
		objectFormat.setHyperlinkType(JRCToEROMTypeUtility.convertHyperlinkType(jrcObjectFormat.getHyperlinkType()));
		objectFormat.setTextRotationAngle(JRCToEROMTypeUtility.convertRotationAngle(jrcObjectFormat.getRotation()));
		objectFormat.setEnableRepeatOnHorizontalPages(jrcObjectFormat.isRepeatOnHorizontalPages());
		target.setFormat(objectFormat);

		if (target instanceof IRepositoryObject)
		{
			// Linked URI applies only to repository objects.
			target.setLinkedURI(source.getRepositoryObjectName());
		}

		ReportPartBookmark bookmark = source.getBookmark();
		if (bookmark != null)
		{
			IReportPartBookmark sdkBookmark = new com.dranetor.sdk.occa.report.definition.ReportPartBookmark();
			sdkBookmark.setReportURI(bookmark.getReportUri());
			IReportPartID partID = new ReportPartID();
			partID.setName(bookmark.getObjectName());
			partID.setDataContext(bookmark.getDataContext());
			sdkBookmark.setReportPartID(partID);
			target.setReportPartBookmark(sdkBookmark);
		}
	}

	/**
	 * Eight object format formulas are converted, each under its own type. Some names differ: the
	 * expand formula maps to `enableCanGrow`, the close-border formula to
	 * `enableCloseAtPageBreak`, and the hyperlink-text formula to `hyperlink`.
	 */
	private static ObjectFormatConditionFormulas buildObjectFormatFormulas(ReportObjectProperties jrcObjectFormat)
	{
		ObjectFormatConditionFormulas objectFormatFormulas = new ObjectFormatConditionFormulas();
		IConditionFormula formula = null;

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getExpandFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.enableCanGrow, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getCloseBorderFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.enableCloseAtPageBreak, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getKeepObjectTogetherFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.enableKeepTogether, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getSuppressFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.enableSuppress, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getHorAlignmentFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.horizontalAlignment, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getHyperlinkTextFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.hyperlink, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getToolTipFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.toolTipText, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getCssClassFormula());
		objectFormatFormulas.setFormula(ObjectFormatConditionFormulaType.cssClass, formula);

		return objectFormatFormulas;
	}

	/**
	 * Eight border formulas are converted, each under its own type. The foreground colour formula
	 * maps to `borderColor`, matching the border colour set in `copyCommonProperties`.
	 */
	private static BorderConditionFormulas buildBorderFormulas(AdornmentProperties jrcBorder)
	{
		BorderConditionFormulas borderFormulas = new BorderConditionFormulas();
		IConditionFormula formula = null;

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getBackgroundColourFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.backgroundColor, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getForegroundColourFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.borderColor, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getBottomLineStyleFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.bottomLineStyle, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getDropShadowFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.hasDropShadow, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getLeftLineStyleFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.leftLineStyle, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getRightLineStyleFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.rightLineStyle, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getTightHorizontalFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.tightHorizontal, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(jrcBorder.getTopLineStyleFormula());
		borderFormulas.setFormula(BorderConditionFormulaType.topLineStyle, formula);

		return borderFormulas;
	}

	/**
	 * The colour is copied directly and the font is built by `buildFont`. Six condition formulas
	 * are then converted: colour, name, size, strikeout, style and underline.
	 */
	static IFontColor buildFontColor(FontColourProperties fontColor)
	{
		IFontColor result = new FontColor();
		result.setColor(fontColor.getColour());
		result.setIFont(buildFont(fontColor.getFont()));

		FontColorConditionFormulas formulas = new FontColorConditionFormulas();
		IConditionFormula formula = null;
		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getColourFormula());
		formulas.setFormula(FontColorConditionFormulaType.color, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getFontNameFormula());
		formulas.setFormula(FontColorConditionFormulaType.name, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getFontSizeFormula());
		formulas.setFormula(FontColorConditionFormulaType.size, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getFontStrikeOutFormula());
		formulas.setFormula(FontColorConditionFormulaType.strikeout, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getFontStyleFormula());
		formulas.setFormula(FontColorConditionFormulaType.style, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(fontColor.getFontUnderlineFormula());
		formulas.setFormula(FontColorConditionFormulaType.underline, formula);

		result.setConditionFormulas(formulas);

		return result;
	}

	/**
	 * A weight of 700 or more counts as bold. For example, weight 700 with italic gives
	 * `BoldItalic`, while weight 400 without italic gives `Normal`. The raw weight is also copied,
	 * and the stored size is divided by 20, so a stored 240 becomes 12.
	 */
	static IFont buildFont(LogicalFont logicalFont)
	{
		IFont result = new Font();

		if (logicalFont.getWeight() >= 700)
		{
			result.setFontStyle(logicalFont.isItalic() ? FontStyle.BoldItalic : FontStyle.Bold);
		}
		else
		{
			result.setFontStyle(logicalFont.isItalic() ? FontStyle.Italic : FontStyle.Normal);
		}
		result.setName(logicalFont.getFaceName());
		result.setSize(logicalFont.getSize() / 20);
		result.setStrikethrough(logicalFont.isStruckOut());
		result.setUnderline(logicalFont.isUnderline());
		result.setWeight(logicalFont.getWeight());

		return result;
	}

}
