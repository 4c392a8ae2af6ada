package com.dranetor.reports.exporters.excel.formatter.rcm;

import com.dranetor.reports.common.EMFImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.WMFImage;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.excel.formatter.ExcelExportFormatterBase;
import com.dranetor.reports.exporters.excel.formatter.ExcelObjectFormatterBase;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheetProperties;
import com.dranetor.reports.exporters.excel.libs.escher.EscherEnums;
import com.dranetor.reports.exporters.excel.libs.escher.EscherStructs;
import com.dranetor.reports.exporters.excel.libs.escher.ExcelShapeParameters;
import com.dranetor.reports.exporters.excel.libs.escher.MSOShapeType;
import com.dranetor.reports.recordcontentmodel.IRCMGraphicObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

import java.util.Locale;

/**
 * Writes IRCMGraphicObject pictures (record content model) to Excel as picture shapes anchored
 * at the object's cell, spanning as many columns as the picture is wide.
 * The formatter is not thread safe.
 */
public final class ExcelRCMGraphicsObjectFormatter extends ExcelObjectFormatterBase
{
	/** the highest column index a shape anchor may end at */
	public static final int MAX_COLUMN_INDEX = 255;

	/** Anchor offsets are in 1024ths of a column width. */
	public static final int FRACTION_SCALE = 1024;

	public ExcelRCMGraphicsObjectFormatter(ExcelExportFormatterBase exportFormatter, ILoggerService loggerService, Locale locale)
	{
		super(exportFormatter, loggerService, locale);
	}

	public void formatGraphicObject(IRCMGraphicObject graphic, int startingRowIndex, int startingColumnIndex)
	{
		IRCMImageContent content = graphic.getImageContent();
		ICrystalImage image = (null == content) ? null : content.getImage();
		// A graphic with no image adds no shape.
		if (null == image)
			return;

		ExcelWorksheetProperties worksheetProperties = getWorksheet().getProperties();
		TwipSize dims = graphic.getMinimumContentSize();

		ExcelShapeParameters sp = new ExcelShapeParameters();
		sp.reset();

		// sp.right holds the end row; the picture starts in one row.
		sp.top = getExportFormatter().getAbsoluteRow(startingRowIndex);
		sp.right = sp.top + 1;
		sp.flags = startingColumnIndex;

		// Sum column widths until the picture width is reached; columnIndex ends one past the last
		// column touched.
		int columnWidthSum = 0;
		int columnIndex = startingColumnIndex;
		do
		{
			columnWidthSum += worksheetProperties.getColumnWidth(columnIndex);
			columnIndex++;
		}
		while (columnWidthSum < dims.cx && columnIndex < MAX_COLUMN_INDEX);
		if (columnIndex >= MAX_COLUMN_INDEX)
		{
			columnIndex = MAX_COLUMN_INDEX;
		}
		int offset = 0;
		if (columnWidthSum != dims.cx)
		{
			int widthBeforeLocation = columnWidthSum - worksheetProperties.getColumnWidth(--columnIndex);
			int width = worksheetProperties.getColumnWidth(columnIndex);
			offset = (width > 0) ? FRACTION_SCALE * (dims.cx - widthBeforeLocation) / width : 0;
		}
		if (offset < 0)
		{
			offset = 0;
		}
		sp.bottom = columnIndex;
		sp.topAnchor = (short) offset;
		sp.layerId |= 1;

		if (image instanceof WMFImage || image instanceof EMFImage)
		{
			sp.blipData = image.getMetafileData();
			sp.blipType = (image instanceof EMFImage) ? EscherEnums.MSOBLIPTYPE.EMF_TYPE : EscherEnums.MSOBLIPTYPE.WMF_TYPE;

			EscherStructs.RECT r = new EscherStructs.RECT();
			r.left = 0;
			r.top = 0;
			r.right = image.getSize().getWidth();
			r.bottom = image.getSize().getHeight();
			sp.anchorRect = r;

			EscherStructs.POINT p = new EscherStructs.POINT();
			p.x = dims.getWidth();
			p.y = dims.getHeight();
			sp.offset = p;
		}
		else
		{
			// an image that is not EMF or WMF is a DIB
			sp.blipData = image.getDibData();
			sp.blipType = EscherEnums.MSOBLIPTYPE.DIB_TYPE;
		}

		// Hyperlink, with the tooltip falling back to the hyperlink text.
		sp.layerId |= 0x10;
		sp.text = graphic.getHyperlink();
		if ((null != sp.text) && (0 != sp.text.length()))
		{
			sp.name = graphic.getToolTip();
			if ((null == sp.name) || (0 == sp.name.length()))
			{
				sp.name = sp.text;
			}
			sp.layerId |= 0x20;
		}

		getWorksheet().addShape(MSOShapeType.msoPictureFrame, sp);
	}
}
