package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

/**
* A windows metafile (wmf) image.
*/
public class WmfImage
	extends MetafileImage
{
	/**
	 * Handed to MetafileImage alongside WMF, which is this image's own format.
	 */
	private static final ImageFormat[] FORMATS = new ImageFormat[] {
									ImageFormat.WMF, ImageFormat.DIB,
									ImageFormat.JPEG, ImageFormat.PNG };

	/**
	 * Is the bytes array from startPos a WMF file
	 * @param bytes Byte buffer
	 * @return true if bytes is a WMF file
	 */
	public static boolean isWmf(byte[] bytes, int startPos)
	{
		// check for an embedded metafile
		int size = bytes.length - startPos;
		// The size is the bytes remaining after startPos; a startPos past the end gives a negative
		// size.
		return Metafile.isWMF(bytes, startPos, size);
	}

	/**
	 * Create a WmfImage given it's data
	 *
	 * @param imageData Image data
	 * @param startPos position to start reading at in imageData
	 * @return WmfImage
	 */
	public static ICrystalImage createFromBytes(final byte[] imageData, int startPos)
	{
		// A null size means no scaling.
		return createSized(imageData, startPos, null);
	}

	/**
	 * Create a Wmf Image with the given size.
	 * @param imageData Image data
	 * @param startPos position to start reading at in imageData
	 * @param sizeToScaleTo size for this metafile, may be null
	 */
	public static ICrystalImage createSized(final byte[] imageData, int startPos, TwipSize sizeToScaleTo)
	{
		// The next section is for debugging only.  It writes out the wmf in the form
		// of a file
		if (debugEnabled)
		{
			// Runs only when debugEnabled is set; it writes the bytes to a file and does not
			// affect the returned image.
			dumpToFile(imageData, startPos, "wmf");
		}

		return new WmfImage(imageData, startPos, sizeToScaleTo);
	}

	/**
	 * Private, so instances come only from createFromBytes and createSized.
	 */
	private WmfImage(final byte[] imageData, int startPos, TwipSize sizeToScaleTo)
	{
		super(ImageFormat.WMF, imageData, startPos, sizeToScaleTo, FORMATS);
	}

}
