/*
 * Recognises the header record at the start of an EMF stream and passes its frame, resolution and
 * dpi to the Metafile. readOptional first requires record type 1 and a size that leaves a positive
 * payload. read then checks the signature and the version and converts the frame to pixels.
 * Playing the record does nothing.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.Utilities.Extent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

class EmfHeaderRecord extends EMFRecord
{
	private Rectangle frameBounds;

	private Rectangle bounds;

	private Extent extent;

	@Override
	boolean readOptional(DataInput input) throws IOException
	{
		try
		{
			// An EOFException here means the stream ended before any record, which is reported as
			// no header rather than as an error.
			this.recordType = readInt32Raw(input);
		}
		catch (EOFException e)
		{
			return false;
		}

		if (this.recordType != 1)
		{
			return false;
		}
		else
		{
			// The type and size fields take eight bytes, so dataSize counts only the payload that
			// follows them.
			this.baseOffset = 8;
			this.dataSize = readInt32Raw(input) - this.baseOffset;
			return this.dataSize > 0;
		}
	}

	@Override
	boolean read(Metafile metafile)
	{
		byte[] signature = null;

		try
		{
			this.bounds = this.readRectangle32Ext(true);
			Rectangle frame = this.readRectangle32();
			signature = new byte[4];
			this.readFully(signature);
			// signature " EMF"
			if (signature[0] == 0x20 && signature[1] == 0x45 && signature[2] == 0x4d && signature[3] == 0x46)
			{
				int version = this.readInt32s();
				// Any version other than 65536 makes read return false.
				if (version == 65536)
				{
					this.readInt32s();
					this.readInt32s();
					int dpi = this.readInt16u();
					this.readInt16u();
					int descriptionLength = this.readInt32s();
					int descriptionOffset = this.readOffset();
					this.readInt32s();
					Dimension devicePixels = this.readDimension32();
					Dimension deviceMillimeters = this.readDimension32();
					// This gives pixels per inch: for example, 1920 pixels over 508 mm gives 1920
					// * 25.4 / 508 = 96.
					int resolutionX = (int)Math.round(devicePixels.width * 25.4D / deviceMillimeters.width);
					int resolutionY = (int)Math.round(devicePixels.height * 25.4D / deviceMillimeters.height);
					// The next line converts the frame from 0.01 mm units to pixels. A width of
					// 21000 at 96 pixels per inch becomes round(21000 / 2540 * 96) = 794.
					this.extent = new Extent(resolutionX, resolutionY);
					// the frame is given in 0.01 mm units
					this.frameBounds = new Rectangle((int)Math.round(frame.x / 2540.0D * resolutionX), (int)Math.round(frame.y / 2540.0D * resolutionY), (int)Math.round(frame.width / 2540.0D * resolutionX), (int)Math.round(frame.height / 2540.0D * resolutionY));
					// If the rounded frame ends before the right or bottom edge of bounds, it
					// grows by one pixel on that side. This keeps a one-pixel rounding loss from
					// clipping the last column or row.
					if (this.bounds.x + this.bounds.width > this.frameBounds.x + this.frameBounds.width)
					{
						++this.frameBounds.width;
					}

					if (this.bounds.y + this.bounds.height > this.frameBounds.y + this.frameBounds.height)
					{
						++this.frameBounds.height;
					}

					// With a null metafile the header is parsed and validated without updating
					// anything.
					if (metafile != null)
					{
						metafile.setFrame(this.frameBounds);
						metafile.setResolution(this.extent);
						metafile.setDpi(dpi);
					}

					// The fields after the device size are read in their own try block, so a short
					// header is still accepted. The description text is read and then discarded.
					try
					{
						this.readInt32s();
						this.readOffset();
						boolean openGl = this.readInt32s() != 0;
						if (descriptionLength > 0)
						{
							this.seek(descriptionOffset);
							String application = this.readWideString(descriptionLength);
							// The second description string starts after the first string's
							// characters plus its terminator, at two bytes each. It takes up the
							// rest of descriptionLength.
							this.seek(descriptionOffset + (application.length() + 1) * 2);
							this.readWideString(descriptionLength - application.length() - 1);
						}
					}
					catch (IOException e)
					{
					}

					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.frameBounds).append(", ");
		buffer.append(this.extent);
		return buffer.toString();
	}
}
