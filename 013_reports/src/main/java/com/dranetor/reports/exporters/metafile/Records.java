/*
 * Defines the binary layout of metafile records, each of which writes itself to a DataSink given
 * at construction. FileHeaderRecord writes the file header. Every other record extends
 * MetafileRecord, whose writeHeader writes the record size and function number before the subclass
 * writes its parameters. Sizes are kept in bytes and halved to 16-bit words only when written, so
 * callers such as DibToMetafile add up byte counts. write returns false instead of throwing when
 * the sink fails.
 */
package com.dranetor.reports.exporters.metafile;

import com.dranetor.reports.exporters.binary.DataSink;

import java.io.IOException;

/**
 * Metafile record descriptions
 */
public class Records {
	/**
	 * 18 bytes in total: type, header size and version as shorts, file size as an int, object
	 * count as a short, largest record size as an int, and parameter count as a short.
	 */
	public static class FileHeaderRecord extends RecordBase {
		public short type = 1;
		public short headerSize = 9;
		public short version = 0x0300;
		public int fileSize;
		public short numObjects;
		public int maxRecordSize;
		public short numParams;
		
		public FileHeaderRecord(DataSink output) {
			super(output);
		}
		
		public boolean write() {
			try {
				// Each write must return true before the next one runs, so the first failing write
				// ends the sequence. fileSize and maxRecordSize are stored in bytes and written in
				// words; for example, 1124 bytes becomes 562.
				return getOutput().writeShort(type) &&
					getOutput().writeShort(headerSize) &&
					getOutput().writeShort(version) &&
					getOutput().writeInt(fileSize/2) &&
					getOutput().writeShort(numObjects) &&
					getOutput().writeInt(maxRecordSize/2) &&
					getOutput().writeShort(numParams);
			} catch (IOException e) {
				return false;
			}
		}
	}
	
	public static abstract class MetafileRecord extends RecordBase {
		/**
		 * The six bytes writeHeader writes: a four-byte size and a two-byte function number.
		 */
		public static final int HEADER_WORDS = 6;
		
		final MetafileRecordType recordType;
		/**
		 * Whole record size in bytes, header included. Each subclass starts from the six header
		 * bytes plus its fixed parameter bytes.
		 */
		public int size;
		
		public MetafileRecord(MetafileRecordType type, int newSize, DataSink output) {
			super(output);
			recordType = type;
			size = newSize;
		}
		
		public void setSize(int size) {
			this.size = size;
		}
		
		/**
		 * Writes the size in words, for example 10 bytes as 5, followed by the function number as
		 * a short.
		 */
		public boolean writeHeader() {
			try {
				getOutput().writeInt(size/2);
				getOutput().writeIntAsShort(recordType.getValue());
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}
	
	public static final class EofRecord extends MetafileRecord {
		public EofRecord(DataSink output) { super(MetafileRecordType.EOF_TYPE,HEADER_WORDS,output); }
		public boolean write() { return super.writeHeader(); }
	}

	public static final class SetMapModeRecord extends MetafileRecord {
		short mode;

		public SetMapModeRecord(DataSink output) { super(MetafileRecordType.SET_MAP_MODE_TYPE,HEADER_WORDS+2,output); }
		public void setMapMode(short newMode) { mode = newMode; }

		public boolean write() {
			if (!super.writeHeader()) return false;
			try {
				getOutput().writeShort(mode);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	public static final class SetWindowOrgRecord extends MetafileRecord {
		short originX, originY;

		public SetWindowOrgRecord(DataSink output) { super(MetafileRecordType.SET_WINDOW_ORG_TYPE,HEADER_WORDS+4,output); }
		public void setOrigin(short x, short y) { originX = x; originY = y; }

		public boolean write() {
			if (!super.writeHeader()) return false;
			try {
				// The vertical value comes before the horizontal one; the extent record uses the
				// same order.
				getOutput().writeShort(originY);
				getOutput().writeShort(originX);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	public static final class SetWindowExtRecord extends MetafileRecord {
		short extentX, extentY;

		public SetWindowExtRecord(DataSink output) { super(MetafileRecordType.SET_WINDOW_EXT_TYPE,HEADER_WORDS+4,output); }
		public void setExtent(short x, short y) { extentX = x; extentY = y; }

		public boolean write() {
			if (!super.writeHeader()) return false;
			try {
				getOutput().writeShort(extentY);
				getOutput().writeShort(extentX);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	public static final class SetStretchBltModeRecord extends MetafileRecord {
		int mode;

		public SetStretchBltModeRecord(DataSink output) { super(MetafileRecordType.SET_STRETCH_BLT_MODE_TYPE,HEADER_WORDS+4,output); }
		public void setMode(int m) { mode = m; }

		public boolean write() {
			if (!super.writeHeader()) return false;
			try {
				// Written as a four-byte int, matching the four parameter bytes counted in the
				// size.
				getOutput().writeInt(mode);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	public static final class StretchDibRecord extends MetafileRecord {
		int	rasterOperation;
		short colorUsage;
		short srcWidth, srcHeight;
		short srcX, srcY;
		short destWidth, destHeight;
		short destX, destY;
		byte[] bitmapData;
		
		public StretchDibRecord(DataSink output) { super(MetafileRecordType.STRETCH_DIB_TYPE,HEADER_WORDS+22,output); }
		
		/**
		 * Keeps size equal to the fixed 28 bytes plus the attached bitmap. Replacing a bitmap
		 * subtracts the old length before adding the new one, and passing null subtracts it.
		 */
		public void setBitmap(byte[] data) {
			if (null == data) {
				size -= bitmapData.length;
				bitmapData = null;
			} else {
				if (null != bitmapData) size -= bitmapData.length;
				bitmapData = data;
				size += data.length;
			}
		}
		
		public boolean write() {
			if (!super.writeHeader()) return false;
			try {
				// Parameters follow the header as one int and nine shorts (22 bytes), then the
				// bitmap bytes unchanged.
				getOutput().writeInt(rasterOperation);
				getOutput().writeShort(colorUsage);
				getOutput().writeShort(srcWidth);
				getOutput().writeShort(srcHeight);
				getOutput().writeShort(srcX);
				getOutput().writeShort(srcY);
				getOutput().writeShort(destWidth);
				getOutput().writeShort(destHeight);
				getOutput().writeShort(destX);
				getOutput().writeShort(destY);
				getOutput().writeBytes(bitmapData);
			} catch (IOException e) {
				return false;
			}
			return true;
		}
	}

	public static final class CreatePenRecord extends MetafileRecord {
		public CreatePenRecord(DataSink output) { super(MetafileRecordType.CREATE_PEN_INDIRECT_TYPE,HEADER_WORDS+22,output); }
		public boolean write() { return false; }
	}

	private Records() {
	}

	/**
	 * Base class for records that handle their own I/O.
	 */
	public static abstract class RecordBase {
		/**
		 * write methods call getOutput each time they write, so a sink changed with setOutput
		 * takes effect on the next write.
		 */
		private DataSink output = null;

		/**
		 * Constructor.
		 * @param out the sink object on which the record will operate themselves
		 */
		protected RecordBase(DataSink out) {
			output = out;
		}

		/**
		 * @param o the output object the record will operate on
		 */
		public void setOutput(DataSink o) {
			output = o;
		}
		
		/**
		 * @return the output object the record operates on
		 */
		public DataSink getOutput() {
			return output;
		}

		/**
		 * Writes the record to the current output object.
		 * @return <CODE>true</CODE> if successful, <CODE>false</CODE> otherwise.
		 */
		public abstract boolean write();
	}

}
