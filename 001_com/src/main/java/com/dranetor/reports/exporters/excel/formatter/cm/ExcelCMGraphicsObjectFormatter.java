package com.dranetor.reports.exporters.excel.formatter.cm;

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
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Write graphics objects to Excel
 */
public final class ExcelCMGraphicsObjectFormatter extends ExcelObjectFormatterBase
{
	/** the highest column index a shape anchor may end at */
	public static final int MAX_COLUMN_INDEX = 255;

	/**
	 * Anchor offsets are in 1024ths of a column width. For example, reaching 1500 twips into a
	 * 2000-twip column gives 1024 * 1500 / 2000 = 768.
	 */
	public static final int FRACTION_SCALE = 1024;

	/**
	 * Shape id, shape parameters and twip size of each added picture, kept so the shape can be
	 * repositioned after the sheet is laid out.
	 */
	public static class RepositionObjectInfo
	{
		private final int shapeId;
		private final ExcelShapeParameters shapeParameters;

		private final TwipSize size;

		public RepositionObjectInfo(int shapeId, ExcelShapeParameters shapeParameters, TwipSize size)
		{
			this.shapeId = shapeId;
			this.shapeParameters = shapeParameters;
			this.size = size;
		}

		public int getShapeId()
		{
			return shapeId;
		}

		public ExcelShapeParameters getShapeParameters()
		{
			return shapeParameters;
		}

		public TwipSize getSize()
		{
			return size;
		}
	}

	protected List<RepositionObjectInfo> repositionInfos = new ArrayList<RepositionObjectInfo>();

	public ExcelCMGraphicsObjectFormatter(ExcelExportFormatterBase exportFormatter, ILoggerService logger, Locale locale)
	{
		super(exportFormatter, logger, locale);
	}

	/**
	 * Format an ICMGraphic
	 */
	public void formatGraphic(ICMGraphic graphic, boolean highQuality)
	{
		ExcelWorksheetProperties worksheetProperties = formatter.getWorksheet().getProperties();

		ICrystalImage image = graphic.getImage(highQuality);
		// A graphic with no image adds no shape.
		if (null == image)
			return;

		TwipSize iddObjectDims = graphic.getGraphicDimensions();
		//figure out what position and dimensions to give it

		// now, lets position this range:
		ExcelShapeParameters sp = new ExcelShapeParameters();
		sp.reset();

		// first, the cell:
		sp.top = formatter.getAbsoluteRow(graphic.getStartingRowIndex());
		// sp.right holds the end row, which is the starting row position plus the row span.
		sp.right = sp.top + graphic.getRowSpan();

		sp.flags = graphic.getStartingColumnIndex();
		// This end column is provisional and is replaced by the result of the column scan below.
		sp.bottom = sp.flags + graphic.getColumnSpan();

		int columnWidthSum = 0;

		// lets figure out what cells this object spans:
		int columnIndex = sp.flags;
		// At least one column is always summed. The loop stops once the summed widths reach the
		// object width, leaving columnIndex one past the last column touched.
		do
		{
			columnWidthSum += worksheetProperties.getColumnWidth(columnIndex);
			columnIndex++;
		}
		while (columnWidthSum < iddObjectDims.cx);
		// Anchors never end beyond column 255.
		if (columnIndex >= MAX_COLUMN_INDEX)
		{
			columnIndex = MAX_COLUMN_INDEX;
		}
		int left_offset;
		// On an exact fit the anchor ends at offset 0 of the column just after the object.
		if (columnWidthSum == iddObjectDims.cx)
		{
			left_offset = 0;
		}
		else
		{
			// Step back to the column the object ends in, and take the offset from how far the
			// object reaches into it. For columns of 1000 and 2000 twips and a width of 2500, the
			// offset is 1024 * 1500 / 2000 = 768.
			int widthBeforeLocation = columnWidthSum - worksheetProperties.getColumnWidth(--columnIndex);
			left_offset
				= FRACTION_SCALE
				* (iddObjectDims.cx - widthBeforeLocation)
				/ worksheetProperties.getColumnWidth(columnIndex);
		}

		// The offset is never negative.
		if (left_offset < 0)
		{
			left_offset = 0;
		}

		// left_offset is the index in 1024ths of the column width
		// end of column spanning lookup

		// point to the end column
		sp.bottom = columnIndex;

		// now, we have the columns that this object spans
		// and so, lets change the excel client anchor object to describe this.
		// The anchor ends in the end cell, reaching into it by the slop
		// that we got before (retained in left_offset)
		sp.topAnchor = (short) left_offset;

		// our position is the top left corner of the object, which is specified
		// by the object flags
		sp.layerId |= 1;

		// we need the scaling depending on the type of graphic that we have
		if (image instanceof WMFImage)
		{
			// Metafiles also carry the image size and the display size. A DIB carries only its
			// data.
			fillImageParameters(graphic, image, sp, false);
		}
		else if (image instanceof EMFImage)
		{
			fillImageParameters(graphic, image, sp, true);
		}
		else
		{
			//an image that is not EMF or WMF must be a DIB.
			// put the DIB from the image into the dib data blob
			sp.blipData = image.getDibData();
			sp.blipType = EscherEnums.MSOBLIPTYPE.DIB_TYPE;
		}

		// Hyperlinks!
		sp.layerId |= 0x10;
		sp.text = graphic.getHyperlinkText();
		// The tooltip falls back to the hyperlink text. Flag 0x20 is set only when the hyperlink
		// is non-empty, while 0x10 is always set.
		if ((null != sp.text) && (0 != sp.text.length()))
		{
			sp.name = graphic.getToolTipText();
			if ((null == sp.name) || (0 == sp.name.length()))
			{
				sp.name = sp.text;
			}
			sp.layerId |= 0x20;
		}

		// borders and shadows -
		// do this to catch line types, closed
		AdornmentProperties adornments = (AdornmentProperties)graphic.getAdornments();

		if (adornments.isDropShadow())
		{
			sp.shadowColor = adornments.getForegroundColour();
			// The drop shadow width and height are carried in blipIndex and cropFlags.
			sp.blipIndex = adornments.getDropShadowWidth();
			sp.cropFlags = adornments.getDropShadowHeight();

			sp.layerId |= 8;
		}

		// Only the left line style decides the border for the whole picture.
		if (LineStyle.noLine != adornments.getLeftLineStyle())
		{
			// we have a border
			sp.fillColor = adornments.getForegroundColour();
			sp.textId = 0x05;
			sp.shapeIndex = 0x00; // single line
			sp.zOrder = 0x00; // solid
			sp.layerId = sp.layerId | 2;
			switch (adornments.getLeftLineStyle())
			{
			// Other line styles keep the single solid border set above.
			default :
				break; //noop
			case doubleLine :
				sp.shapeIndex = 1;
				break;
			case dashLine :
				sp.zOrder = 1;
				break;
			case dotLine :
				sp.zOrder = 2;
				break;
			}
		}

		// and make the object, now that we know everything about it
		int objectId = formatter.getWorksheet().addShape(MSOShapeType.msoPictureFrame, sp);
		// An id of -1 means no shape was added, so nothing is recorded for repositioning.
		if (objectId != -1)
		{
			//save the object position and size for later repositioning
			RepositionObjectInfo ri = new RepositionObjectInfo(objectId, sp, iddObjectDims);
			repositionInfos.add(ri);
		}

	}

	/**
	 * Fill in the shape parameters for a metafile object
	 */
	private void fillImageParameters(ICMGraphic graphic, ICrystalImage image, ExcelShapeParameters sp, boolean isEMF)
	{
		sp.blipData = image.getMetafileData();
		if (!isEMF)
		{
			sp.blipType = EscherEnums.MSOBLIPTYPE.WMF_TYPE;
		}
		else
		{
			sp.blipType = EscherEnums.MSOBLIPTYPE.EMF_TYPE;
		}

		EscherStructs.RECT r = new EscherStructs.RECT();
		r.left = 0;
		r.top = 0;
		r.right = image.getSize().getWidth();
		r.bottom = image.getSize().getHeight();

		sp.anchorRect = r;

		EscherStructs.POINT p = new EscherStructs.POINT();
		p.x = graphic.getGraphicDimensions().getWidth();
		p.y = graphic.getGraphicDimensions().getHeight();

		sp.offset = p;
	}

	public List<RepositionObjectInfo> getRepositionObjects()
	{
		// Callers get a copy, so changing it does not affect the recorded list.
		return new ArrayList<RepositionObjectInfo>(repositionInfos);
	}
}
