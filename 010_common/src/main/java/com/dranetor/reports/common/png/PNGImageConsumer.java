/*
 * Pulls an Image's pixels through the AWT ImageConsumer callbacks and writes them to a deflater as
 * PNG scanlines. encodeImage() registers with the producer and waits. The setPixels variants turn
 * pixels into ARGB ints for writeRegion, and imageComplete flushes any buffered rows and calls
 * notifyDone to release the waiter. An IOException raised in a callback is stored in ioException
 * and rethrown by encodeImage.
 */
package com.dranetor.reports.common.png;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

/**
 * Receives the pixels of an Image from its ImageProducer and writes them as RGBA
 * scanlines, each preceded by a zero filter byte, to a DeflaterOutputStream.
 */
public class PNGImageConsumer implements ImageConsumer {

	private ImageProducer producer;

	private DeflaterOutputStream output;

	private int width = -1;

	private int height = -1;

	private int hints = 0;

	/**
	 * Set by the first written region, which sizes the scanline buffer from width, so
	 * setDimensions must come first.
	 */
	private boolean headerWritten = false;

	private boolean waiting;

	private IOException ioException;

	private byte[] scanlineBuffer;

	/**
	 * Once true, every later region is copied into pixelBuffer and written only by flushBuffer.
	 */
	private boolean buffering = false;

	private int[] pixelBuffer;

	// this is only for precise color reproduction
	private static final ColorModel DEFAULT_RGB_MODEL = ColorModel.getRGBdefault();

	/**
	 * Rows already sent to the deflater; delivery stays direct only while each region starts at
	 * this row.
	 */
	private int rowsWritten = 0;

	// for colormap processing
	int[] rowRgb = null;

	public PNGImageConsumer(Image image, DeflaterOutputStream out) {
		producer = image.getSource();
		output = out;
	}

	public synchronized void encodeImage() throws IOException {
		waiting = true;
		ioException = null;
		producer.startProduction(this);
		while (waiting) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		if (ioException != null)
			throw ioException;
	}

	private void writeRegion(int x, int y, int width, int height, int pixels[], int off,
			int scansize) throws IOException {
		if (!headerWritten) {
			headerWritten = true;
			// One filter byte plus four bytes per pixel, so width 3 gives 13 bytes; byte 0 is
			// never written and stays 0, meaning no filter.
			scanlineBuffer = new byte[this.width * 4 + 1];
		}
		// if any of them are off we have to buffer
		if (!buffering && ((hints & TOPDOWNLEFTRIGHT) == 0 || (hints & COMPLETESCANLINES) == 0)
				&& (x != 0 || y != rowsWritten || scansize != this.width)) {
			buffering = true;
			// Space is needed only for rows not yet written: width 10, height 20 and 5 rows
			// written give 150 ints.
			pixelBuffer = new int[this.width * (this.height - rowsWritten)];
		}
		if (buffering == false) {
			for (int j = 0; j < height; j++)
				writeRows(width, 1, pixels, off + j * scansize);
			rowsWritten += height;
		} else {
			for (int j = 0; j < height; j++)
				System.arraycopy(pixels, j * scansize + off, pixelBuffer, this.width
						* (j + y - rowsWritten) + x, width);
		}
	}

	private void flushBuffer() throws IOException {
		if (buffering == false)
			return;

		// now write those rows
		writeRows(width, this.height - rowsWritten, pixelBuffer, 0);
	}

	private void writeRows(int width, int height, int pixels[], int off) throws IOException {
		for (int j = 0; j < height; j++) {
			for (int k = 0; k < width; k++) {
				int pixel = pixels[j * width + off + k];
				// ARGB is reordered to R, G, B, A for color type 6, so 0x80FF0000 becomes FF 00 00
				// 80.
				scanlineBuffer[k * 4 + 1] = (byte) (pixel >> 16);
				scanlineBuffer[k * 4 + 2] = (byte) (pixel >> 8);
				scanlineBuffer[k * 4 + 3] = (byte) pixel;
				scanlineBuffer[k * 4 + 4] = (byte) (pixel >> 24);
			}
			output.write(scanlineBuffer);
		}
	}

	private synchronized void notifyDone() {
		waiting = false;
		notifyAll();
	}

	public void setDimensions(int width, int height) {
		// the dimensions of the source of the image
		this.width = width;
		this.height = height;
	}

	public void setProperties(Hashtable props) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hints) {
		this.hints = hints;
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
			byte pixels[], int off, int scansize) {
		if (rowRgb == null)
			rowRgb = new int[this.width];
		for (int j = 0; j < height; j++) {
			int offset = off + j * scansize;
			for (int i = 0; i < width; i++)
				rowRgb[i] = model.getRGB(((int) pixels[offset + i]) & 0xff);
			try {
				writeRegion(x, y + j, width, 1, rowRgb, 0, width);
			} catch (IOException e) {
				ioException = e;
				notifyDone();
				return;
			}
		}
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
			int pixels[], int off, int scansize) {
		// Pixels in the default RGB model are already ARGB and pass through unchanged; other
		// models are converted row by row.
		if (model != DEFAULT_RGB_MODEL) {
			if (rowRgb == null)
				rowRgb = new int[this.width];
			for (int j = 0; j < height; j++) {
				int offset = off + j * scansize;
				for (int i = 0; i < width; i++)
					rowRgb[i] = model.getRGB(pixels[offset + i]);
				try {
					writeRegion(x, y + j, width, 1, rowRgb, 0, width);
				} catch (IOException e) {
					ioException = e;
					notifyDone();
					return;
				}
			}
		} else {
			try {
				writeRegion(x, y, width, height, pixels, off, scansize);
			} catch (IOException e) {
				ioException = e;
				notifyDone();
				return;
			}
		}
	}

	public void imageComplete(int status) {
		producer.removeConsumer(this);

		// Abort and error become IOExceptions; otherwise buffered rows are flushed before the
		// waiting thread is woken.
		if (status == ImageConsumer.IMAGEABORTED) {
			ioException = new IOException("image aborted");
		} else if (status == ImageConsumer.IMAGEERROR) {
			ioException = new IOException("image error");
		} else {
			try {
				flushBuffer();
			} catch (IOException e) {
				ioException = e;
			}
		}

		notifyDone();
	}
}
