/*
 * Reads several text runs and plays each one through drawText, sharing one mode and two scale
 * factors. read first consumes a rectangle, the mode and the scales, and gets the run count from
 * the subclass's readCount. It then reads a fixed entry per run and seeks to each run's offset to
 * read its characters with readText. After parsing, it reports to the Metafile any flags the
 * renderer cannot honour.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

abstract class PolyTextRecord extends EMFRecord
{
	private int count;

	private String[] texts;

	private Point[] points;

	private int[] flags;

	private Rectangle[] rects;

	private int mode;

	private float scaleX;

	private float scaleY;

	abstract int readCount() throws IOException;

	abstract String readText(int length) throws IOException;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.readRectangle32Ext(true);
			this.mode = this.readInt32s();
			this.scaleX = this.readFloat();
			this.scaleY = this.readFloat();
			this.count = this.readCount();
			// A count of zero or less skips allocation and leaves the arrays null. Every later
			// loop then runs zero times, so play draws nothing and toText prints empty braces.
			if (this.count > 0)
			{
				// Each entry takes more than four bytes, so a count above dataSize/4 cannot fit
				// and is rejected before any arrays are allocated.
				if (this.count > this.dataSize / 4)
				{
					throw new IOException("Invalid text count: " + this.count);
				}

				this.texts = new String[this.count];
				this.points = new Point[this.count];
				this.flags = new int[this.count];
				this.rects = new Rectangle[this.count];
				int[] lengths = new int[this.count];
				int[] offsets = new int[this.count];
				int[] spacingOffsets = new int[this.count];

				int i;
				for (i = 0; i < this.count; ++i)
				{
					this.points[i] = this.readPoint32();
					lengths[i] = this.readInt32s();
					offsets[i] = this.readOffset();
					this.flags[i] = this.readInt32s();
					this.rects[i] = this.readRectangle32Ext(true);
					spacingOffsets[i] = this.readOffset();
				}

				// Texts are read in a second pass because seeking to a run's offset would lose the
				// read position in the entry table.
				for (i = 0; i < this.count; ++i)
				{
					this.seek(offsets[i]);
					this.texts[i] = this.readText(lengths[i]);
				}
			}
		}
		catch (IOException e)
		{
			return false;
		}

		for (int i = 0; i < this.count; ++i)
		{
			// When flag 16 is set, a one-character run is cleared and the flag removed: for
			// example, "A" with flags 16 becomes "" with flags 0. Longer runs keep their text and
			// mark the metafile truncated and unimplemented.
			if ((this.flags[i] & 16) != 0 && this.texts[i].length() > 0)
			{
				if (this.texts[i].length() == 1)
				{
					this.texts[i] = "";
					this.flags[i] ^= 16;
				}
				else
				{
					metafile.markTruncated();
					metafile.markUnimplemented();
				}
			}
		}

		// Mask 8192 is 0x2000. The first run that carries it marks the metafile, and the break
		// keeps that to a single call.
		int mask = 8192;

		for (int i = 0; i < this.count; ++i)
		{
			if ((this.flags[i] & mask) != 0)
			{
				metafile.markUnimplemented();
				break;
			}
		}

		return true;
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		for (int i = 0; i < this.count; ++i)
		{
			context.drawText(this.texts[i], this.points[i], this.flags[i], this.rects[i], this.mode, this.scaleX, this.scaleY);
		}

		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");

		for (int i = 0; i < this.count; ++i)
		{
			if (i > 0)
			{
				buffer.append(", ");
			}

			buffer.append("{");
			buffer.append("\"").append(this.texts[i]).append("\", ");
			buffer.append(this.points[i]).append(", ");
			buffer.append(this.flags[i]).append(", ");
			buffer.append(this.rects[i]);
			buffer.append("}");
		}

		buffer.append("}, ");
		buffer.append(this.mode).append(", ");
		buffer.append(this.scaleX).append(", ");
		buffer.append(this.scaleY);
		return buffer.toString();
	}
}
