package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;

/**
 * Cell object for a Ole graphic. There are two types of Graphical objects, <CODE>BlobGraphicCell</CODE>
 * and <CODE>OleGraphicCell</CODE>. Depending on the type of the object, the respective cells are generated.
 * @see CMCellList
 * @see CMOleObject
 */
class OleGraphicCell extends CMCellObject implements ICMGraphic
{
	private final CMOleObject oleObject;

	public OleGraphicCell(AbstractCellModel graphicObject, int column, int row)
	{
		super(graphicObject, column, row);
		// The cast assumes callers pass only a CMOleObject; any other AbstractCellModel subclass
		// fails here with a ClassCastException.
		this.oleObject = (CMOleObject)graphicObject;
	}
	public OleGraphicCell(AbstractCellModel graphicObject, int column, int row, CMCellTypeEnum cellType)
	{
		// Same cast precondition as the other constructor; the cell type is simply passed on to
		// the base class.
		super(graphicObject, column, row, cellType);
		this.oleObject = (CMOleObject)graphicObject;
	}
	// implementation for the Graphic interface 
	public TwipSize getGraphicDimensions()
	{
		return oleObject.getSize();
	}
	public long getGraphicID()
	{
		return oleObject.getDataLength();
	}
	public GraphicType getGraphicType()
	{
		return oleObject.getGraphicType();
	}
	/**
	 * The flag is ignored; the image always comes from the OLE object unchanged.
	 */
	public ICrystalImage getImage(boolean flag)
	{
		return oleObject.getImage();
	}
	public byte[] getImageMD()
	{
		return oleObject.getData();
	}
	public String getHyperlinkText()
	{
		return oleObject.getDescription();
	}
	public String getToolTipText()
	{
		return oleObject.getSourceName();
	}
}
