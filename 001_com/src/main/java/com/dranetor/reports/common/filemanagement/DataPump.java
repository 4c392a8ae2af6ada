package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Copies bytes from a Source to a Sink through a per-thread or chunk buffer; each Source and Sink
 * is tied to one underlying object.
 */
public final class DataPump {

	public interface Source {
		/**
		 * Retrieves the next portion containing at most <code>size</code> bytes.
		 * 
		 * @param buffer The buffer that has to be filled.
		 * @param size The size of the buffer.
		 * @return The number of bytes read or -1 if no bytes were read.
		 * @throws java.io.IOException
		 */

		int read(byte[] buffer, int size) throws IOException;
	}

	public interface Sink {
		/**
		 * Stores a portion containing <code>size</code> bytes.
		 * 
		 * @param buffer The buffer containing the data.
		 * @param size The number of bytes to store.
		 * @throws java.io.IOException
		 */

		void write(byte[] buffer, int size) throws IOException;
	}

	/**
	 * Size of each thread's shared buffer used by small and unbounded copies.
	 */
	private static final int BUFFER_SIZE = 8192;
	/** Number of bytes that can be pumped using a single buffer. */
	private static final int LARGE_THRESHOLD = 8 << 20;
	/** Size of the buffer if a large number of bytes is to be pumped. */
	private static final int CHUNK_SIZE = 64 << 10;

	/**
	 * One buffer per thread lets concurrent pumps share nothing; a nested pump on the same thread
	 * would reuse the same array.
	 */
	private static ThreadLocal<byte[]> BUFFER = new ThreadLocal<byte[]>() {

		protected synchronized byte[] initialValue() {
			return new byte[BUFFER_SIZE];
		}
	};

	private static byte[] getBuffer() {
		return BUFFER.get();
	}

	private DataPump() {
		super();
	}

	/**
	 * Transfers up to <code>numberOfBytes</code> from <code>source</code> to <code>sink</code>.
	 * 
	 * @param source
	 * @param sink
	 * @param numberOfBytes
	 * @return The number of bytes that were transferred.
	 * @throws IOException If the data transfer fails.
	 */
	public static int pump(Source source, Sink sink, int numberOfBytes) throws IOException {
		if (numberOfBytes >= 0) {
			// Counts up to 8 MiB use the 8 KiB thread buffer; larger ones allocate a 64 KiB chunk
			// for each call.
			if (numberOfBytes <= LARGE_THRESHOLD) {
				return pumpBuffered(source, sink, numberOfBytes);
			} else {
				// The number of bytes fit into a long.
				return (int)pumpChunked(source, sink, (long)numberOfBytes);
			}
		} else {
			throw new IllegalArgumentException("Number of bytes cannot be negative.");
		}
	}

	/**
	 * Transfers up to <code>numberOfBytes</code> from <code>source</code> to <code>sink</code>.
	 * 
	 * @param source
	 * @param sink
	 * @param numberOfBytes
	 * @return The number of bytes that were transferred.
	 * @throws IOException If the data transfer fails.
	 */
	public static long pump(Source source, Sink sink, long numberOfBytes) throws IOException {
		if (numberOfBytes >= 0) {
			if (numberOfBytes <= LARGE_THRESHOLD) {
				// The number of bytes fits into an int. Safely cast it.
				return pumpBuffered(source, sink, (int)numberOfBytes);
			} else {
				return pumpChunked(source, sink, numberOfBytes);
			}
		} else {
			throw new IllegalArgumentException("Number of bytes cannot be negative.");
		}
	}

	private static int pumpBuffered(Source source, Sink sink, int numberOfBytes) throws IOException {
		byte[] internalBuffer = getBuffer();
		int remaining = numberOfBytes;
		while (remaining > 0) {
			final int requestedCount = Math.min(internalBuffer.length, remaining);
			final int actualCount = source.read(internalBuffer, requestedCount);
			// Zero counts as end of data too, so a source that returns 0 stops the transfer early.
			if (actualCount <= 0) {
				// No more data to be read, exit loop.
				break;
			}
			sink.write(internalBuffer, actualCount);
			remaining -= actualCount;
		}
		// The return can be less than requested if the source ran dry.
		return numberOfBytes - remaining;
	}

	private static long pumpChunked(Source source, Sink sink, long numberOfBytes) throws IOException {
		byte[] internalBuffer = new byte[CHUNK_SIZE];
		long remaining = numberOfBytes;
		while (remaining > 0) {
			// Compared as long, so the int cast happens only when remaining fits below the chunk
			// size.
			final int limit = internalBuffer.length < remaining ? internalBuffer.length : (int)remaining;
			final int actualCount = source.read(internalBuffer, limit);
			if (actualCount <= 0) {
				// No more data to be read, exit loop.
				break;
			}
			sink.write(internalBuffer, actualCount);
			remaining -= actualCount;
		}
		return numberOfBytes - remaining;
	}

	/**
	 * Transfer data from a <code>source</code> to a <code>sink</code>.
	 * 
	 * @param source
	 * @param sink
	 * @return The number of bytes moved from/to source/sink.
	 * @throws IOException
	 */
	public static long pump(Source source, Sink sink) throws IOException {
		byte[] internalBuffer = getBuffer();
		long totalMovedCount = 0;
		// Runs until the source reports 0 or -1; sources based on readFully throw at the end of
		// data.
		while (true) {
			final int actualCount = source.read(internalBuffer, internalBuffer.length);
			if (actualCount <= 0) {
				break;
			}
			sink.write(internalBuffer, actualCount);
			totalMovedCount += actualCount;
		}
		return totalMovedCount;
	}

	public static Source createSource(final InputStream in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				return in.read(buffer, 0, size);
			}
		};
	}

	public static Source createSource(final byte[] in) {
		return new Source() {
			int curPos = 0;

			public int read(byte[] buffer, int size) throws IOException {
				// A request longer than what remains returns the leftover bytes; -1 once none
				// remain.
				final int count = Math.min(size, in.length - curPos);
				if (count <= 0) {
					return -1;
				} else {
					System.arraycopy(in, curPos, buffer, 0, count);
					curPos += count;
					return count;
				}
			}
		};
	}

	public static Source createSource(final ByteBuffer in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				// Reads from the buffer's current position up to its limit.
				final int count = Math.min(size, in.remaining());
				if (count <= 0) {
					return -1;
				} else {
					in.get(buffer, 0, count);
					return count;
				}
			}
		};
	}

	public static Source createSource(final RandomAccessFile in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				return in.read(buffer, 0, size);
			}
		};
	}

	public static Source createSource(final RandomAccessStorage in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				return in.read(buffer, 0, size);
			}
		};
	}

	public static Source createSource(final DataRandomAccessStorage in) {
		return createSource((RandomAccessStorage)in);
	}

	public static Source createSource(final BufferedRandomAccessFile in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				// Always returns size or throws EOFException, so pump with no count ends only by
				// exception.
				in.readFully(buffer, 0, size);
				return size;
			}
		};
	}

	public static Source createSource(final DataInput in) {
		return new Source() {
			public int read(byte[] buffer, int size) throws IOException {
				in.readFully(buffer, 0, size);
				return size;
			}
		};
	}

	public static Sink createSink(final OutputStream out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				out.write(buffer, 0, size);
			}
		};
	}

	public static Sink createSink(final byte[] out) {
		return new Sink() {
			int curPos = 0;

			public void write(byte[] buffer, int size) throws IOException {
				// Overflowing the target throws EOFException after earlier chunks were already
				// copied.
				if ((out.length - curPos) < size) {
					throw new EOFException();
				} else {
					System.arraycopy(buffer, 0, out, curPos, size);
					curPos += size;
				}
			}
		};
	}

	public static Sink createSink(final ByteBuffer out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				if (out.remaining() < size) {
					throw new EOFException();
				} else {
					out.put(buffer, 0, size);
				}
			}
		};
	}

	public static Sink createSink(final RandomAccessFile out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				out.write(buffer, 0, size);
			}
		};
	}

	public static Sink createSink(final RandomAccessStorage out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				out.write(buffer, 0, size);
			}
		};
	}

	public static Sink createSink(final DataRandomAccessStorage out) {
		return createSink((RandomAccessStorage)out);
	}

	public static Sink createSink(final BufferedRandomAccessFile out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				out.write(buffer, 0, size);
			}
		};
	}

	public static Sink createSink(final DataOutput out) {
		return new Sink() {
			public void write(byte[] buffer, int size) throws IOException {
				out.write(buffer, 0, size);
			}
		};
	}

	public static int pump(InputStream in, OutputStream out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(InputStream in, byte[] out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(RandomAccessStorage in, byte[] out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(InputStream in, ByteBuffer out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(InputStream in, RandomAccessFile out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(InputStream in, BufferedRandomAccessFile out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static long pump(InputStream in, BufferedRandomAccessFile out) throws IOException {
		return pump(createSource(in), createSink(out));
	}

	public static int pump(RandomAccessFile in, OutputStream out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static int pump(RandomAccessFile in, RandomAccessFile out, int numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static long pump(InputStream in, OutputStream out) throws IOException {
		return pump(createSource(in), createSink(out));
	}

	public static long pump(InputStream in, RandomAccessFile out) throws IOException {
		return pump(createSource(in), createSink(out));
	}

	public static long pump(RandomAccessFile in, OutputStream out) throws IOException {
		return pump(createSource(in), createSink(out));
	}

	public static long pump(RandomAccessStorage in, RandomAccessStorage out) throws IOException {
		return pump(createSource(in), createSink(out));
	}

	public static long pump(RandomAccessStorage in, RandomAccessStorage out, long numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	public static long pump(RandomAccessFile in, RandomAccessFile out, long numberOfBytes) throws IOException {
		return pump(createSource(in), createSink(out), numberOfBytes);
	}

	// using direct channels to copy data
	public static long pumpDirect(RandomAccessFile in, RandomAccessFile out, long numberOfBytes) throws IOException {
		long inOffset = in.getFilePointer();
		long outOffset = out.getFilePointer();
		// the position argument is the target position in the output file
		long numberOfBytesTransfered = out.getChannel().transferFrom(in.getChannel(), outOffset, numberOfBytes);
		// move the file pointer for the number of transfered bytes
		out.seek(outOffset + numberOfBytesTransfered);
		// Expects the input channel read to have advanced the input file pointer by the count
		// transferred.
		assert inOffset + numberOfBytesTransfered == in.getFilePointer();

		return numberOfBytesTransfered;
	}
}
