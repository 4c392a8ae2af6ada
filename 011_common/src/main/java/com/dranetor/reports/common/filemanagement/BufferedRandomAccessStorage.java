package com.dranetor.reports.common.filemanagement;

import java.io.IOException;

/**
 * Wraps another file storage object with a buffered read/write implementation.
 * This is useful for improving performance on another RAS that is not already
 * buffered.
 */
public final class BufferedRandomAccessStorage extends FilterRandomAccessStorage
{
   public static final int DEFAULT_BUF_SIZE = 8192;
   
   /**
    * Create a buffered wrapper around the specified storage object with a
    * default buffer size.  The buffer size is rounded up to the next
    * power of 2. The storage object should not be accessed directly
    * while it is wrapped by this object.
    * @param ras The unbuffered storage object.
    */
   public BufferedRandomAccessStorage (RandomAccessStorage ras)
   {
      this (ras, DEFAULT_BUF_SIZE);
   }
   
   /**
    * Create a buffered wrapper around the specified storage object. The
    * buffer size is rounded up to the next power of 2. The storage object
    * should not be accessed directly while it is wrapped by this object.
    * @param ras The unbuffered storage object.
    * @param bufSize The buffer size for the buffered storage object.
    */
   public BufferedRandomAccessStorage (RandomAccessStorage ras, int bufSize)
   {
      super (ras);
      
      // Determine buffer shift -> just round size up to nearest power of 2
      int bufShift = 1;
      
      // Starts at a shift of 1, so the smallest buffer is 2 bytes. A size of 5000 becomes 8192. A
      // size of 8192 stays 8192, because the loop stops once 1 << bufShift reaches bufSize.
      while ((1 << bufShift) < bufSize) {
         bufShift++;
      }
      
      buf = new byte[1 << bufShift];
   }
   
   /**
    * Seeks the underlying storage object to the specified offset unless its
    * position is already known to be there. A rasPos of -1 marks the
    * underlying position as unknown, so that it never matches a real offset.
    */
   private void ensureSynchronizedFilePointer (long fileOffset) throws IOException
   {
      // rasPos is not changed here; readAt and writeAt set it after the transfer.
      if (rasPos != fileOffset) {
         ras.seek (fileOffset);
      }
   }
   
   /**
    * Read from specified offset into specified array, leave filepointer
    * pointing immediately after the last bit read/written.
    */
   private int readAt (long fileOffset, byte[] b, int off, int len)
      throws IOException
   {
      ensureSynchronizedFilePointer (fileOffset);
      
      int bytesRead = ras.read (b, off, len);
      
      // Records where the underlying pointer now stands, so a following sequential access skips
      // the seek.
      rasPos = fileOffset + Math.max (bytesRead, 0);
      return bytesRead;
   }
   
   /**
    * Write b[off..off+len) at specified offset, leave filepointer pointing
    * immediately after the last bit read/written.
    */
   private void writeAt (long fileOffset, byte[] b, int off, int len)
      throws IOException
   {
      ensureSynchronizedFilePointer (fileOffset);
      
      ras.write (b, off, len);
      
      rasPos = fileOffset + len;
   }
   
   public void flush() throws IOException
   {
      if (dirty) {
         // Writes the whole buffered span, including bytes that were only read and never changed.
         // The span is at most buf.length, so the int cast holds.
         writeAt (bufStart, buf, 0, (int) (bufEnd - bufStart));
         dirty = false;
      }
   }
   
   public void flushAndInvalidate() throws IOException
   {
      flush();
      // Empties the buffer at the current position and marks the underlying position unknown, so
      // the next access always seeks rather than trusting rasPos.
      bufStart = bufEnd = pos;
      rasPos = -1;
   }
   
   /**
    * Seek unbuffered ras to specified offset and buffer as much as possible.
    * @return New value for bufEnd.
    */
   private long fill (long location) throws IOException
   {
      // The read below overwrites buf, so any dirty bytes must reach the underlying storage first.
      flush();
      long end = location + Math.max (readAt (location, buf, 0, buf.length), 0);
      bufStart = location;
      bufEnd = end;
      
      return end;
   }
   
   public long getFilePointer() throws IOException
   {
      // pos is _always_ the position for the next read/write.
      return pos;
   }
   
   public long length() throws IOException
   {
      // Due to our write buffering, our stated file _position_ can be
      // greater than the length stated by the underlying RAS.
      return Math.max (ras.length(), bufEnd);
   }
   
   public int read() throws IOException
   {
      long p = pos;
      
      if (bufStart <= p && p < bufEnd) {
         // At least one char in our buffer; increment and return it.
         int ret = buf[(int) (p - bufStart)] & 0xff;
         
         pos++;
         return ret;
      }
      
      // Refill the buffer starting at p.
      if (fill (p) <= p) {
         return -1;
      }
      
      pos++;
      // Grab the specified char from the buffer
      return buf[(int) (p - bufStart)] & 0xff;
   }
   
   /**
    * @return TRUE if the two specified intervals overlap. Invalid intervals
    *         (ie when end<=start) are treated as having zero length and
    *         produce incorrect results.
    */
   private static boolean overlaps (long start0, long end0, long start1,
         long end1)
   {
      // Half-open intervals: [0,10) and [10,20) do not overlap, while [0,10) and [9,20) do.
      return start1 < end0 && start0 < end1;
   }
   
   public int read (byte[] b, int off, int len) throws IOException
   {
      long p = pos;
      long s = bufStart;
      byte[] a = buf;
      
      // Also covers a zero-length read anywhere within the buffer or at its end.
      if (s <= p && p + len <= bufEnd) {
         // request is completely buffered. Just copy bits then return.
         System.arraycopy (a, (int) (p - s), b, off, len);
         pos = p + len;
         return len;
      }
      
      int alreadyRead = 0;
      
      // Reads at least a buffer long bypass the buffer, after taking whatever prefix it already
      // holds.
      if (len >= a.length) {
         // Filling buffer won't help, so we won't bother.
         if (s <= p && p < bufEnd) {
            // Ok, we can grab at least some from our buffer
            alreadyRead = (int) (bufEnd - p);
            System.arraycopy (a, (int) (p - s), b, off, alreadyRead);
            p += alreadyRead;
            off += alreadyRead;
            len -= alreadyRead;
         }
         else if (dirty) {
            // If [p...p+len] overlaps [s...bufEnd] then the underlying RAS
            // doesn't have the buffered data yet and the read() would return
            // old data. So we must flush the buffer.
            if (overlaps (s, bufEnd, p, p + len)) {
               flush();
            }
         }
         
         int justRead = readAt (p, b, off, len);
         if (justRead < 0) {
            pos = p;
            return alreadyRead > 0 ? alreadyRead : -1;
         }
         pos = p + justRead;
         
         // Return the amount read (whatever we found in buffer plus the
         // newly read bit)
         return alreadyRead + justRead;
      }
      
      // Fill the buffer as more of an optimization than anything else
      int length = len;
      
      // Copies what the buffer holds at p, then refills from p. Stops when the request is met or a
      // refill yields no data.
      for (;;) {
         if (bufStart <= p && p < bufEnd) {
            // We have some bits in the buffer
            int d = (int) (p - bufStart);
            int r = (int) (bufEnd - p);
            int todo = r < len ? r : len;
            System.arraycopy (a, d, b, off, todo);
            p += todo;
            off += todo;
            len -= todo;
         }
         
         if (len == 0) {
            break;
         }
         
         if (fill (p) <= p) {
            // We're at EOF
            break;
         }
      }
      
      // Update filepointer and return
      pos = p;
      // Returns -1 only when nothing was read and a nonzero length was asked for. A zero-length
      // request returns 0.
      return (length == len && length != 0) ? -1 : length - len;
   }
   
   public void seek (long position) throws IOException
   {
      // Seeking in a buffered ras is purely a virtual operation at this
      // stage; we just move the logical location
      pos = position;
   }
   
   public void setLength (long length) throws IOException
   {
      // Dirty bytes must be written before truncating. Flushing them afterwards would write them
      // past the new end and grow the storage again.
      flush();
      ras.setLength (length);
      
      // Keep any buffer data which is still accurate
      if (length <= bufStart) {
         // Kill entire buffer; it's out of date
         bufEnd = bufStart = 0;
      }
      else if (length < bufEnd) {
         // Truncate buffer
         bufEnd = length;
      }
      
      // setLength may move the underlying file pointer, so rasPos is read back instead of assumed.
      rasPos = ras.getFilePointer();
   }
   
   public void write (int b) throws IOException
   {
      // Hoist stuff close to recently modified stuff, for better
      // cache performance
      byte[] a = buf;
      long p = pos, s = bufStart, e = bufEnd;
      
      if (e == p) {
         // The happy case; we are sequentially writing to the end
         // of the buffer
         int d = (int) (p - s);
         
         // When the buffer is full, falls through to flush it and start a new one at p.
         if (d < a.length) {
            a[d] = (byte) b;
            pos = bufEnd = p + 1;
            
            dirty = true;
            return;
         }
      }
      else if (s <= p && p < e) {
         // position is within the buffered insert point. Easy.
         a[(int) (p - s)] = (byte) b;
         pos = p + 1;
         
         dirty = true;
         return;
      }
      
      // Restart the buffer and put specified byte at start. Makes any
      // further seq. writes quick.
      flush();
      // The old contents are dropped after the flush; the new buffer holds only this byte.
      bufStart = p;
      a[0] = (byte) b;
      pos = bufEnd = p + 1;
      dirty = true;
   }
   
   public void write (byte[] b, int off, int len) throws IOException
   {
      byte[] a = buf;
      long p = pos;
      
      if (bufEnd == p) {
         // The happy case; we are sequentially writing to the end
         // of the buffer
         int d = (int) (p - bufStart);
         
         if (d + len <= a.length) {
            // Copy directly to buffer
            System.arraycopy (b, off, a, d, len);
            pos = bufEnd = p + len;
            
            dirty = true;
            return;
         }
      }
      
      // Checked after the append path, so a zero-length write never flushes or moves the buffer.
      if (len == 0) {
         return;
      }
      
      // A write at least as large as the buffer flushes, then goes straight to the underlying
      // storage. The buffer then holds a clean copy of the first buf.length bytes just written, so
      // rereading them needs no I/O. dirty stays false after the flush.
      if (len >= a.length) {
         // Filling buffer won't help.
         flush();
         
         writeAt (p, b, off, len);
         pos += len;
         
         // Put head of newly written data in buffer; may help.
         System.arraycopy (b, off, a, 0, a.length);
         bufStart = p;
         bufEnd = p + a.length;
         
         return;
      }
      
      // A position past bufEnd would leave a gap of unwritten bytes inside the buffer, and one
      // before bufStart cannot be held at all, so the buffer restarts at p. A position equal to
      // bufEnd just extends the buffer.
      if (bufStart > p || p > bufEnd) {
         // Buffer insertion point isn't close. Flush and reposition.
         flush();
         bufStart = bufEnd = p;
      }
      
      // Buffer the data, flushing each time the buffer fills up.
      for (;;) {
         int d = (int) (p - bufStart);
         int r = a.length - d;
         int todo = len < r ? len : r;
         
         System.arraycopy (b, off, a, d, todo);
         dirty = true;
         
         p += todo;
         
         // Overwriting bytes inside the buffer must not shrink bufEnd.
         if (bufEnd < p) {
            bufEnd = p;
         }
         
         off += todo;
         len -= todo;
         
         if (len == 0) {
            break;
         }
         
         // The buffer is full here, so it is flushed and restarted empty at p for the remaining
         // bytes.
         flush();
         bufStart = bufEnd = p;
      }
      
      pos = p;
   }
   
   // True when the buffer holds data not yet written to the underlying RAS
   private boolean dirty;
   /**
    * The buffer covers [bufStart, bufEnd) of the logical file, and bufEnd - bufStart is at most
    * buf.length.
    */
   private long bufStart;
   private long bufEnd;
   
   /**
    * Logical position for the next read or write. It may lie outside the buffered range.
    */
   private long pos;
   
   /**
    * This holds the position that the _underlying_storage_object_ is in. We
    * keep track of this so that we can derive the file position without having
    * to continually seek its file position.
    */
   private long rasPos = -1;
   /**
    * Length is a power of 2 and at least 2.
    */
   private final byte[] buf;
}
