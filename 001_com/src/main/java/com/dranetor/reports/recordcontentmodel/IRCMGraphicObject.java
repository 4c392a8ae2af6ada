package com.dranetor.reports.recordcontentmodel;

/**
 * A superinterface for report objects that provide graphic content (OLE, Flash, MAPI, etc).
 * 
 */
public interface IRCMGraphicObject extends IRCMReportObject
{

	/**
	 * The type of the object's content. Values are defined below.
	 */
	int getImageType();

	/**
	 * The type constant for {@link IRCMBlobField}.
	 */
	public final static int IMAGE_TYPE_BLOB_OBJECT = 0;

	/**
	 * The type constant for {@link IRCMChartObject}.
	 */
	public final static int IMAGE_TYPE_CHART_OBJECT = IMAGE_TYPE_BLOB_OBJECT + 1;

	/**
	 * The type constant for {@link IRCMFlashObject}.
	 */
	public final static int IMAGE_TYPE_FLASH_OBJECT = IMAGE_TYPE_CHART_OBJECT + 1;

	/**
	 * The type constant for {@link IRCMMapObject}.
	 */
	public final static int IMAGE_TYPE_MAP_OBJECT = IMAGE_TYPE_FLASH_OBJECT + 1;

	/**
	 * The type constant for {@link IRCMOleObject}.
	 */
	public final static int IMAGE_TYPE_OLE_OBJECT = IMAGE_TYPE_MAP_OBJECT + 1;

	/**
	 * Get an interface to the image contents of the object. To discover what type of image this is,
	 * use "instanceof" (e.g. "(instanceof IRCMChartObject)") and cast to that interface.
	 */
	IRCMImageContent getImageContent();

}
