/*
 * Base for converters that turn the bytes passed to setData into new bytes.
 */
package com.dranetor.reports.exporters.metafile;

public abstract class ByteSource {
	protected byte[] data = null;
	
	public void setData(byte[] image) {
		data = image;
	}

	public abstract byte[] toBytes();
}
