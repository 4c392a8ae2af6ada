/*
 * Parses a WMF logical font record in field order: height, width, escapement, orientation, weight,
 * three style flags, character set, three skipped bytes, a packed pitch-and-family byte and a face
 * name. On render all of these go to setFontState, and describe lists them in the order the device
 * context receives them. parse returns false if any read throws.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class FontRecord extends WMFRecord
{
	private int height; // signed int16
	private int width; // signed int16
	private int escapement; // unsigned int16
	private int orientation; // unsigned int16
	private int weight; // unsigned int16
	private boolean italic; // unsigned int8
	private boolean underline; // unsigned int8
	private boolean strikeOut; // unsigned int8
	private int charSet; // unsigned int8
	private int pitch; // unsigned bits 0-3
	private int family; // unsigned bits 4-7
	private String faceName;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			// parse record arguments
			this.height = this.readInt16s();
			this.width = this.readInt16s();
			this.escapement = this.readInt16u();
			this.orientation = this.readInt16u();
			this.weight = this.readInt16u();
			this.italic = this.readInt8u()!=0;
			this.underline = this.readInt8u()!=0;
			this.strikeOut = this.readInt8u()!=0;
			this.charSet = this.readInt8u(); // codepage, basically
			// three reserved bytes
			this.readInt8u();
			this.readInt8u();
			this.readInt8u();
			// The final byte packs pitch in its low four bits and family in its high four; for
			// example, 0x32 gives pitch 2 and family 3.
			int lastby = this.readInt8u();
			this.pitch = lastby&0xf;
			this.family = (lastby&0xf0)>>4;
			// The face name is read as at most 32 bytes, ending at its terminating zero, and is
			// then decoded according to the character set read above.
			byte[] facenamets = this.readNullTerminatedBytes(32);
			this.faceName = decodeString(this.charSet, facenamets);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		// The first argument is always -1. Width is passed before height, the reverse of the order
		// in which they were read.
		dc.setFontState
			(-1,
			this.faceName,
			this.width,
			this.height,
			this.weight,
			this.italic,
			this.underline,
			this.strikeOut,
			this.escapement,
			this.orientation,
			this.pitch,
			this.family,
			this.charSet);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("\"").append(this.faceName).append("\", ");
		buff.append(this.width).append(", "); // w h weight italic underline strikeout escape orient pitch family codepage
		buff.append(this.height).append(", ");
		buff.append(this.weight).append(", ");
		buff.append(this.italic).append(", ");
		buff.append(this.underline).append(", ");
		buff.append(this.strikeOut).append(", ");
		buff.append(this.escapement).append(", ");
		buff.append(this.orientation).append(", ");
		buff.append(this.pitch).append(", ");
		buff.append(this.family).append(", ");
		buff.append(this.charSet).append(")");
		return buff.toString();
	}
}
