/*
 * Base class for formatters that turn one report object into a worksheet cell. The shared
 * cellValue and cellFormat are reused from object to object, so reset() must run before each
 * object to clear the value and reload the workbook's default format. applyCellFormat, applyFont
 * and applyAlignment then copy wrap, rotation, fill, border, font and alignment settings from the
 * report definition into a format. Each step runs only when the formatter reports support for that
 * feature. writeCell places cellValue with cellFormat at a worksheet row given by getAbsoluteRow,
 * then merges the span or spreads the format over it, and adds any hyperlink.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCellValue;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheet;
import com.dranetor.reports.reportdefinition.FormattingFontColourProperties;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.ReadingOrderType;

import java.awt.Color;
import java.util.Locale;

public abstract class ExcelObjectFormatterBase
{
  /**
   * Source of the workbook, the current worksheet, the capability flags and the row offset used by
   * every method below.
   */
  protected final ExcelExportFormatterBase formatter;
  /**
   * Filled by subclasses between reset() and writeCell(); writeCell asserts that it holds a value.
   */
  protected final ExcelCellValue cellValue = new ExcelCellValue();
  /**
   * Format for the current object; reset() overwrites it with the workbook defaults rather than
   * replacing the instance.
   */
  protected final BIFFCellFormat cellFormat = new BIFFCellFormat();
  final Locale locale;

  protected ExcelExportFormatterBase getExportFormatter()
  {
    return this.formatter;
  }

  /**
   * The logger service is accepted but not stored.
   */
  public ExcelObjectFormatterBase(ExcelExportFormatterBase formatter, ILoggerService loggerService, Locale locale)
  {
    this.formatter = formatter;
    this.locale = locale;
  }

  protected void reset()
  {
    this.cellValue.clear();
    this.formatter.workbook.copyDefaultsTo(this.cellFormat);
  }

  /**
   * Keeps all four adornment borders, because it passes keepTopBottomBorders as true and no
   * CloseBorderInfo.
   */
  protected void applyCellFormat(BIFFCellFormat format, boolean otherWrap, int rotation, IAdornments adornments, Color fillColour, boolean objectWrap, ObjectTypeInfo objectTypeInfo)
  {
    applyCellFormat(format, otherWrap, rotation, adornments, fillColour, objectWrap, true, null, objectTypeInfo);
  }

  /**
   * Writes into the format passed in, which need not be cellFormat; a section whose feature the
   * formatter does not support leaves that part of the format unchanged.
   */
  protected void applyCellFormat(BIFFCellFormat format, boolean otherWrap, int rotation, IAdornments adornments, Color fillColour, boolean objectWrap, boolean keepTopBottomBorders, CloseBorderInfo closeBorderInfo, ObjectTypeInfo objectTypeInfo)
  {
    // With an Excel97ExportFormatter the wrap flag depends on the object type; with other
    // formatters otherWrap is used only when getFlag() holds, and otherwise the format's wrap value is
    // left as it was.
    if ((this.formatter instanceof Excel97ExportFormatter))
    {
      // objectTypeInfo is dereferenced on this path, so callers using an Excel97 formatter must
      // pass a non-null value.
      if (objectTypeInfo.type == ObjectTypeInfo.ObjectType.textObject)
        format.wrapText = (objectWrap || this.formatter.getFlag());
      else if (objectTypeInfo.type == ObjectTypeInfo.ObjectType.fieldObject)
      {
        // getFlag() can force wrapping of a field object only when both shrinkToFit and wrapText
        // are set; for example, shrinkToFit true with wrapText false uses objectWrap alone.
        if ((!objectTypeInfo.shrinkToFit) || (!objectTypeInfo.wrapText))
          format.wrapText = objectWrap;
        else
          format.wrapText = (objectWrap || this.formatter.getFlag());
      }
      else
        format.wrapText = otherWrap;
    }
    else if (this.formatter.getFlag())
      format.wrapText = otherWrap;
    if (this.formatter.supportsRotation())
    {
      format.rotation = rotation;
      // Excel expresses a 270 degree rotation as -90
      if (rotation == 270)
        format.rotation = -90;
    }
    if (this.formatter.supportsCellFormatting())
    {
      // The pattern is recomputed only when a fill colour is given; with a null fill colour,
      // format.pattern keeps whatever value it already had.
      format.patternBackgroundColor = adornments.getForegroundColour();
      format.patternColor = fillColour;
      if (null != format.patternColor)
        format.pattern = toFillPattern(adornments.getFillStyle());
    }
    if (this.formatter.exportsCellBorders())
    {
      LineStyle leftLineStyle = adornments.getLeftLineStyle();
      LineStyle rightLineStyle = adornments.getRightLineStyle();
      LineStyle topLineStyle = adornments.getTopLineStyle();
      LineStyle bottomLineStyle = adornments.getBottomLineStyle();
      // A false flag removes that side's border. Left and right are always removed when their flag
      // is false, but top and bottom only when keepTopBottomBorders is also false; for example,
      // CloseBorderInfo(false, true, false, true) with keepTopBottomBorders true clears only the
      // left border.
      if (closeBorderInfo != null)
      {
        if (!closeBorderInfo.leftBorder)
          leftLineStyle = LineStyle.noLine;
        if (!closeBorderInfo.rightBorder)
          rightLineStyle = LineStyle.noLine;
        if ((!closeBorderInfo.topBorder) && (!keepTopBottomBorders))
          topLineStyle = LineStyle.noLine;
        if ((!closeBorderInfo.bottomBorder) && (!keepTopBottomBorders))
          bottomLineStyle = LineStyle.noLine;
      }
      format.leftBorderStyle = toBorderLineStyle(leftLineStyle);
      format.topBorderStyle = toBorderLineStyle(topLineStyle);
      format.rightBorderStyle = toBorderLineStyle(rightLineStyle);
      format.bottomBorderStyle = toBorderLineStyle(bottomLineStyle);
      // All four border colours come from the adornments' foreground colour (the format keeps
      // one colour for the top and left borders and one for the bottom and right borders).
      format.topLeftBorderColor = (format.bottomRightBorderColor = adornments.getForegroundColour());
    }
  }

  protected void applyFont(BIFFCellFormat format, IFontInfo fontInfo)
  {
    if (this.formatter.supportsCellFormatting())
    {
      IFontInfo font = fontInfo;
      // For FormattingFontColourProperties the font values are read from the object returned by
      // getBaseProperties() instead of from fontInfo itself.
      if ((fontInfo instanceof FormattingFontColourProperties))
        font = ((FormattingFontColourProperties)fontInfo).getBaseProperties();
      format.fontName = font.getFontName();
      // Font sizes in the report are in twips, 20 to a point, so 200 twips becomes 10.0 points.
      format.fontSize = ((float)Twip.TwipsToPoints(font.getFontSize()));
      format.fontColor = font.getColour();
      // Keeps only the high nibble, which holds the family, and drops the pitch bits; for example,
      // 0x22 gives family 2.
      format.fontFamily = ((byte)(font.getPitchAndFamily() >> 4 & 0xF));
      // Masks to the low byte so the value fits the format's byte field.
      format.fontCharset = ((byte)(font.getCharSet() & 0xFF));
      format.bold = font.getFontBold();
      format.italic = font.getFontItalic();
      format.strikeout = font.getFontStrikeOut();
      format.underlined = font.getFontUnderline();
    }
  }

  /**
   * Always works on this.cellFormat. A null reading order leaves the current one in place. The
   * rotation adjustment must run after the plain mappings because it overwrites them.
   */
  protected void applyAlignment(AlignmentType horizontalAlignment, AlignmentType verticalAlignment, ReadingOrderType readingOrder, int rotation)
  {
    if ((null != readingOrder) && (this.formatter.supportsReadingOrder()))
      this.cellFormat.readingOrder = toCellReadingOrder(readingOrder);
    if (this.formatter.supportsCellFormatting())
    {
      this.cellFormat.horizontalAlignment = toHorizontalAlignment(horizontalAlignment);
      this.cellFormat.verticalAlignment = toVerticalAlignment(verticalAlignment);
      applyRotatedAlignment(horizontalAlignment, verticalAlignment, rotation);
    }
  }

  /**
   * decimal alignment maps to RIGHT. A null alignment makes the switch throw a
   * NullPointerException.
   */
  protected static final BIFFEnums.HorizontalAlignment toHorizontalAlignment(AlignmentType alignment)
  {
    BIFFEnums.HorizontalAlignment horizontalAlignment;
    switch (alignment)
    {
    case defaultAligned:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.GENERAL;
      break;
    case left:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.LEFT;
      break;
    case centred:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.CENTER;
      break;
    case right:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.RIGHT;
      break;
    case justified:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.JUSTIFY;
      break;
    case decimal:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.RIGHT;
      break;
    default:
      horizontalAlignment = BIFFEnums.HorizontalAlignment.GENERAL;
    }
    return horizontalAlignment;
  }

  /**
   * Only centred and justified differ from TOP; left, right and decimal fall to the default and
   * give TOP.
   */
  protected static final BIFFEnums.VerticalAlignment toVerticalAlignment(AlignmentType alignment)
  {
    BIFFEnums.VerticalAlignment verticalAlignment;
    switch (alignment)
    {
    case defaultAligned:
      verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
      break;
    case centred:
      verticalAlignment = BIFFEnums.VerticalAlignment.CENTER;
      break;
    case justified:
      verticalAlignment = BIFFEnums.VerticalAlignment.JUSTIFY;
      break;
    default:
      verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
    }
    return verticalAlignment;
  }

  // For text rotated by 90 or 270 degrees the horizontal alignment maps onto the vertical axis
  protected void applyRotatedAlignment(AlignmentType horizontalAlignment, AlignmentType verticalAlignment, int rotation)
  {
    // Any rotation other than 90 or 270 keeps the alignment set by applyAlignment. For 90 degrees
    // a right-aligned object becomes vertical TOP with horizontal LEFT; for 270 degrees the same
    // object becomes vertical BOTTOM with horizontal RIGHT.
    switch (rotation)
    {
    case 90:
      switch (horizontalAlignment)
      {
      case defaultAligned:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
        break;
      case left:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
        break;
      case centred:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.CENTER;
        break;
      case right:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
        break;
      case justified:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.JUSTIFY;
        break;
      case decimal:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
        break;
      default:
        break;
      }
      this.cellFormat.horizontalAlignment = BIFFEnums.HorizontalAlignment.LEFT;
      break;
    case 270:
      switch (horizontalAlignment)
      {
      case defaultAligned:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
        break;
      case left:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.TOP;
        break;
      case centred:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.CENTER;
        break;
      case right:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
        break;
      case justified:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.JUSTIFY;
        break;
      case decimal:
        this.cellFormat.verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
        break;
      default:
        break;
      }
      this.cellFormat.horizontalAlignment = BIFFEnums.HorizontalAlignment.RIGHT;
      break;
    default:
      break;
    }
  }

  /**
   * Callers must screen out null, because switching on a null enum throws; applyAlignment does
   * this.
   */
  protected static final BIFFEnums.CellReadingOrder toCellReadingOrder(ReadingOrderType readingOrder)
  {
    BIFFEnums.CellReadingOrder cellReadingOrder;
    switch (readingOrder)
    {
    case leftToRightOrder:
      cellReadingOrder = BIFFEnums.CellReadingOrder.L2R;
      break;
    case rightToLeftOrder:
      cellReadingOrder = BIFFEnums.CellReadingOrder.R2L;
      break;
    default:
      cellReadingOrder = BIFFEnums.CellReadingOrder.CONTEXT;
    }
    return cellReadingOrder;
  }

  /**
   * noLine and any style not listed give NONE, which is how the cleared borders in applyCellFormat
   * disappear.
   */
  private static final BIFFEnums.BorderLineStyle toBorderLineStyle(LineStyle lineStyle)
  {
    BIFFEnums.BorderLineStyle borderLineStyle;
    switch (lineStyle)
    {
    case singleLine:
      borderLineStyle = BIFFEnums.BorderLineStyle.THIN;
      break;
    case doubleLine:
      borderLineStyle = BIFFEnums.BorderLineStyle.DOUBLE;
      break;
    case dashLine:
      borderLineStyle = BIFFEnums.BorderLineStyle.DASHED;
      break;
    case dotLine:
      borderLineStyle = BIFFEnums.BorderLineStyle.DOTTED;
      break;
    default:
      borderLineStyle = BIFFEnums.BorderLineStyle.NONE;
    }
    return borderLineStyle;
  }

  /**
   * Any fill style not listed gives NO_FILL.
   */
  private static final BIFFEnums.FillPattern toFillPattern(FillStyle fillStyle)
  {
    BIFFEnums.FillPattern fillPattern;
    switch (fillStyle)
    {
    case solid:
      fillPattern = BIFFEnums.FillPattern.PLAIN;
      break;
    case horizontal:
      fillPattern = BIFFEnums.FillPattern.LIGHT_HORZ;
      break;
    case vertical:
      fillPattern = BIFFEnums.FillPattern.LIGHT_VERT;
      break;
    case cross:
      fillPattern = BIFFEnums.FillPattern.SMALL_GRID;
      break;
    case bDiagonal:
      fillPattern = BIFFEnums.FillPattern.LIGHT_DIAG_UP;
      break;
    case fDiagonal:
      fillPattern = BIFFEnums.FillPattern.LIGHT_DIAG_DOWN;
      break;
    case diagCross:
      fillPattern = BIFFEnums.FillPattern.SMALL_CHECKER;
      break;
    default:
      fillPattern = BIFFEnums.FillPattern.NO_FILL;
    }
    return fillPattern;
  }

  protected ExcelWorksheet getWorksheet()
  {
    return this.formatter.getWorksheet();
  }

  /**
   * The row is relative to the formatter and the end coordinates are inclusive; for example, if
   * row 3 maps to worksheet row 10, then rowCount 2 and columnCount 3 from column 1 cover rows 10
   * to 11 and columns 1 to 3.
   */
  protected void formatRange(int row, int column, int rowCount, int columnCount, BIFFCellFormat format, boolean merge, ExcelCell.CellType cellType)
  {
    int worksheetRow = this.formatter.getAbsoluteRow(row);
    ExcelWorksheet worksheet = getWorksheet();
    worksheet.setRangeFormat(worksheetRow, column, worksheetRow + rowCount - 1, column + columnCount - 1, format, merge, cellType);
  }

  protected void writeCell(ExcelCell.CellType cellType, int row, int column, int rowCount, int columnCount, String hyperlink, boolean merge)
    throws WorksheetLocationNotEmptyException
  {
    // Checked only when assertions are enabled; otherwise an empty value reaches createCell.
    assert (this.cellValue.hasValue());
    int worksheetRow = this.formatter.getAbsoluteRow(row);
    ExcelWorksheet worksheet = getWorksheet();
    ExcelCell existingCell = worksheet.getCell(worksheetRow, column);
    // A blank cell may be written over; any other existing cell makes this throw before anything
    // is changed.
    if (null != existingCell)
      if (existingCell.getType() != ExcelCell.CellType.BlankCell)
        throw new WorksheetLocationNotEmptyException(worksheetRow, column, existingCell.getType(), cellType);
    BIFFEnums.FillPattern fillPattern;
    Color fillColour;
    Color foregroundColour;
    // The blank cell's format index is applied onto cellFormat. The fill pattern is then always
    // restored, while the two colours are restored only when this object set them, so a null
    // colour inherits the blank cell's colour.
    if (null != existingCell)
    {
      // Take over the blank cell's format but keep this object's own fill
      fillPattern = this.cellFormat.pattern;
      fillColour = this.cellFormat.patternColor;
      foregroundColour = this.cellFormat.patternBackgroundColor;
      this.formatter.workbook.applyCellProperties(existingCell.getFormatIndex(), this.cellFormat, (short)2);
      this.cellFormat.pattern = fillPattern;
      if (null != fillColour)
        this.cellFormat.patternColor = fillColour;
      if (null != foregroundColour)
        this.cellFormat.patternBackgroundColor = foregroundColour;
    }
    worksheet.createCell(worksheetRow, column, cellType, this.cellValue, this.cellFormat);
    // A single cell (1 x 1) needs neither merging nor format propagation.
    if ((columnCount > 1) || (rowCount > 1))
      if (merge)
      {
        worksheet.mergeCells(worksheetRow, column, worksheetRow + rowCount - 1, column + columnCount - 1);
      }
      else
      {
        worksheet.propagateFormat(worksheetRow, column, worksheetRow, worksheetRow + rowCount - 1, column, column + columnCount - 1);
      }
    // A hyperlink is added only when it is non-empty and the formatter supports cell formatting;
    // it covers the whole span.
    if ((null != hyperlink) && (getExportFormatter().supportsCellFormatting()) && (hyperlink.length() > 0))
      worksheet.setHyperlink(worksheetRow, column, worksheetRow + rowCount - 1, column + columnCount - 1, hyperlink);
  }

  /**
   * Each flag tells applyCellFormat whether to keep that side's border; false removes it, with top
   * and bottom also depending on keepTopBottomBorders.
   */
  public static class CloseBorderInfo
  {
    public boolean leftBorder;
    public boolean rightBorder;
    public boolean topBorder;
    public boolean bottomBorder;

    public CloseBorderInfo(boolean leftBorder, boolean rightBorder, boolean topBorder, boolean bottomBorder)
    {
      this.leftBorder = leftBorder;
      this.rightBorder = rightBorder;
      this.topBorder = topBorder;
      this.bottomBorder = bottomBorder;
    }
  }

  /**
   * Drives the choice of wrap flag in applyCellFormat on the Excel97 path.
   */
  public static class ObjectTypeInfo
  {
    public ObjectType type;
    public boolean wrapText;
    public boolean shrinkToFit;

    public ObjectTypeInfo(ObjectType type, boolean wrapText, boolean shrinkToFit)
    {
      this.type = type;
      this.wrapText = wrapText;
      this.shrinkToFit = shrinkToFit;
    }

    public ObjectTypeInfo(ObjectType type, boolean wrapText)
    {
      this.type = type;
      this.wrapText = wrapText;
      this.shrinkToFit = false;
    }

    /**
     * Defaults to wrapText true and shrinkToFit false.
     */
    public ObjectTypeInfo(ObjectType type)
    {
      this(type, true);
    }

    public static enum ObjectType
    {
      textObject, fieldObject, others;

      /**
       * Returns a new array on each call, so callers may change it without affecting the enum.
       */
      public static ObjectType[] copyValues()
      {
        return values().clone();
      }
    }
  }
}
