/*
 * Holds what the chunks need to encode one image: the Image, its size, the text, the date and the
 * five IHDR settings. Only the constructor sets the fields, there are no setters, and
 * PNGChunk.getInfo gives each caller a clone.
 */
package com.dranetor.reports.common.imaging;

import java.awt.Image;
import java.util.Date;

class PNGInfo
{
	private java.awt.Image image;
	private int width;
	private int height;
	private String text;
	private Date date;
	private byte bitDepth;
	private byte colorType;
	private byte compressionMethod;
	private byte filterMethod;
	private byte interlaceMethod;
		
	PNGInfo( Image image, int width, int height, String text, Date date, byte bitDepth, byte colorType, byte compressionMethod, byte filterMethod, byte interlaceMethod )
	{
		this.image 				= image;
		this.width 				= width;
		this.height 			= height;
		this.text 				= text;
		this.date 				= date;
		this.bitDepth 			= bitDepth;
		this.colorType 			= colorType;
		this.compressionMethod 	= compressionMethod;
		this.filterMethod 		= filterMethod;
		this.interlaceMethod 	= interlaceMethod;
	}
	
	private PNGInfo() {}

	/**
	 * The clone is a new holder that shares the same Image and Date references, so neither of
	 * those is copied.
	 */
	public Object clone()
	{
		return new PNGInfo( image, width, height, text, date, bitDepth, colorType, compressionMethod, filterMethod, interlaceMethod );
	}
	
	Image getImage() { return image; }
	int getWidth() { return width; }
	int getHeight() { return height; }
	String getText() { return text; }
	Date getDate() { return date; }
	byte getBitDepth() { return bitDepth; }
	byte getColorType() { return colorType; }
	byte getCompressionMethod() { return compressionMethod; }
	byte getFilterMethod() { return filterMethod; }
	byte getInterlaceMethod() { return interlaceMethod; }
	
	/**
	 * These are the PNG standard's values for 8 bits per sample, truecolor with alpha, deflate,
	 * adaptive filtering and no interlace; PNGDataChunk rejects other values for the last four
	 * settings.
	 */
	public static final byte bitDepth8						= 8;
	public static final byte colorTypeRgba					= 6;
	public static final byte compressionDeflate				= 0;
	public static final byte filterAdaptive 				= 0;
	public static final byte interlaceNone					= 0;	
}
