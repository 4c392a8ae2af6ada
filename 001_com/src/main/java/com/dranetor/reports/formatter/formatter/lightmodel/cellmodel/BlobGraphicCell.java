package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

/**
 * Cell object for a BLOB graphic. There are two types of Graphical objects, <CODE>BlobGraphicCell</CODE>
 * and <CODE>OleGraphicCell</CODE>. Depending on the type of the object, the respective cells are generated.
 * @see CMCellList
 * @see FormattedBlobFieldObject
 */
class BlobGraphicCell extends CMGraphicCellBase
{
	private FormattedBlobFieldObject blobField = null;

	public BlobGraphicCell(FormattedBlobFieldObject blobObject, CMCellList list)
	{
		// Calls getGraphicDimensions on blobObject before the field is set, so a null blobObject
		// throws a NullPointerException here rather than later.
		super(list, blobObject.getGraphicDimensions());
		this.blobField = blobObject;
	}
	@Override
	protected IFormattedObject getFormattedObject()
	{
		// Hands the wrapped blob field to the base class, which relies on it for the shared
		// formatted-object behaviour.
		return blobField;
	}
	@Override
	FormattedObjectType getObjectType()
	{
		return FormattedObjectType.graphic;
	}

	/**
	 * Every graphic getter below delegates to the blob field on each call, so values reflect that
	 * field at the time of the call.
	 */
	public TwipSize getGraphicDimensions()
	{
		return blobField.getGraphicDimensions();
	}
	public long getGraphicID()
	{
		return blobField.getGraphicID();
	}
	public GraphicType getGraphicType()
	{
		return blobField.getGraphicType();
	}
	public ICrystalImage getImage()
	{
		return blobField.getCrystalImage();
	}	
	public byte[] getImageMD()
	{
		return blobField.getImageMD();
	}
	public String getHyperlinkText()
	{
		return blobField.getHyperlinkText();
	}
	public String getToolTipText()
	{
		return blobField.getToolTipText();
	}

}
