package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;

/**
 * Cell object for a BLOB graphic, made by AbstractCellModel.createCell for a GraphicCell; it reads
 * the picture from that model as OleGraphicCell reads it from its CMOleObject.
 */
class BlobCell extends CMCellObject implements ICMGraphic
{
	private final GraphicCell graphicCell;

	public BlobCell(AbstractCellModel graphicCell, int column, int row, CMCellTypeEnum cellType)
	{
		super(graphicCell, column, row, cellType);
		this.graphicCell = (GraphicCell)graphicCell;
	}
	// implementation for the Graphic interface 
	public TwipSize getGraphicDimensions()
	{
		return graphicCell.getSize();
	}
	public long getGraphicID()
	{
		return graphicCell.getDataSize();
	}
	public GraphicType getGraphicType()
	{
		return graphicCell.getGraphicType();
	}
	public ICrystalImage getImage(boolean flag)
	{
		return graphicCell.getImage();
	}
	public byte[] getImageMD()
	{
		return graphicCell.getBytes();
	}
	public String getHyperlinkText()
	{
		return graphicCell.getFileName();
	}
	public String getToolTipText()
	{
		return graphicCell.getContentType();
	}
}
