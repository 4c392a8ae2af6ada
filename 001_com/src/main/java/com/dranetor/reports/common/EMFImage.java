/*
 * Wraps EMF metafile bytes as an ICrystalImage through a static factory, handing the superclass
 * the EMF format, the bytes from offset on and the formats it may be converted to.
 */
package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

public class EMFImage extends MetafileImage
{
	private static final ImageFormat[] SUPPORTED_FORMATS = new ImageFormat[]{ImageFormat.EMF, ImageFormat.DIB, ImageFormat.JPEG, ImageFormat.PNG};

	/**
	 * Checks the bytes from offset to the end of the array.
	 */
	public static boolean isEmf(byte[] data, int offset)
	{
		return Metafile.isEMF(data, offset, data.length - offset);
	}

	public static ICrystalImage create(byte[] data, int offset)
	{
		// Null data gives a null image instead of an exception.
		if (data == null)
		{
			return null;
		}
		else
		{
			if (dumpEnabled)
			{
				dumpToFile(data, offset, "emf");
			}

			return new EMFImage(data, offset);
		}
	}

	private EMFImage(byte[] data, int offset)
	{
		super(ImageFormat.EMF, data, offset, SUPPORTED_FORMATS);
	}
}
