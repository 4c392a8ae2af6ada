package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a movable random access storage object that reads to and writes
 * from a backing store byte array.  The byte array can be growable at the
 * expense of performance if the creator wants this behavior.<BR>
 * <BR>
 * This class is not synchronized; that is, no locks protect the class from
 * concurrent accesses.
 */
public final class ByteArrayRandomAccessStorage implements
      InMemoryRandomAccessStorage
{
   /**
    * Produces a new instance of @see ByteArrayRandomAccessStorage with
    * the specified initial size and growth limit.  The growth limit acts
    * as a trip wire to pop an exception when a write operation would force
    * the storage object to grow beyond the limit size.
    * <BR>
    * To maintain performance when reading and writing, set the initial size
    * to be high if possible.
    * @param initialSize The initial size of the backing array.
    * @param limit The maximum size of the backing array.
    */
   public ByteArrayRandomAccessStorage (int initialSize, int limit)
   {
      buffer = new byte[initialSize];
      growthLimit = limit;
   }
   
   /**
    * Flushes any pending operations.  This operation does nothing for this
    * class.  Therefore, it is a no-op.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#flush()
    */
   public void flush() throws IOException
   {
   }
   
   /**
    * Returns the file pointer.
    * @return The current position.
    */
   public long getFilePointer() throws IOException
   {
      return position;
   }
   
   /**
    * Returns this storage object's length.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#length()
    */
   public long length() throws IOException
   {
      return length;
   }
   
   /**
    * Reads a byte at the current position.  The current position will be
    * incremented.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#read()
    */
   public int read() throws IOException
   {
      // position advances even when -1 is returned past the end.
      int myPos = position++;
      
      if (myPos < length)
         return (int) buffer[myPos] & 0xff;
      
      return -1;
   }
   
   /**
    * Reads bytes into the specified buffer starting at the specified offset
    * from the start of the buffer.  The method will read at most len bytes
    * from the current position.
    * @param buf The output buffer.
    * @param offset  The starting offset in which to write to the buffer.
    * @param len The number of bytes to exhaust from the input stream.
    * @return The number of bytes read, or -1 at the end of the data.
    */
   public int read (byte[] buf, int offset, int len) throws IOException
   {
      int myPos = (int) position;
      int remain = (int) length - myPos;
      
      // Returns -1 at or past the end, even when len is 0.
      if (remain <= 0)
         return -1;
      
      int toRead = remain < len ? remain : len;
      
      System.arraycopy (buffer, myPos, buf, offset, toRead);
      position = myPos + toRead;
      
      return toRead;
   }
   
   /**
    * Moves the current position. Positions beyond the growth limit are
    * clamped to the limit.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#seek(long)
    */
   public void seek (long position) throws IOException
   {
      // Seeking past length is allowed, and a later write there extends length. Negative offsets
      // raise an unchecked exception rather than an IOException.
      if (position > growthLimit)
         this.position = growthLimit;
      else if (position < 0)
         throw new IllegalArgumentException (
               "Cannot seek to negative offset.");
      else
         this.position = (int) position;
   }
   
   /**
    * Allocates space for the specified position. If the space was already
    * allocated, this method no-ops.
    * @param pos The required size.
    * @return The backing array.
    */
   private byte[] ensureCapacity (int pos) throws IOException
   {
      // A negative size means the requested size overflowed.
      if (pos >= 0) {
         if (buffer.length < pos) {
            if (pos > growthLimit) {
               throw new InsufficientCapacityException(
                     "Cannot grow ByteArrayRandomAccessStorage beyond the specified limit.");
            }
            
            // Doubles the array, but never below the needed size and never above the limit. For a
            // 100-byte array, needing 150 gives 200 and needing 250 gives 250. With a limit of
            // 180, needing 150 gives 180. A doubling that overflows to a negative value is
            // replaced by pos.
            int newLength = buffer.length * 2;
            
            if (newLength < pos) {
               newLength = pos;
            }
            
            if (newLength > growthLimit) {
               newLength = growthLimit;
            }
            
            byte[] newBuf = new byte[newLength];
            
            // Only the first length bytes are carried over. Anything between length and the old
            // array end is not copied.
            System.arraycopy (buffer, 0, newBuf, 0, length);
            return buffer = newBuf; // FYI: Assignment with return value.
         }
         
         return buffer; // Array was already allocated.
      }
      
      // Uses the same capacity exception as the limit case, so callers see one error for both.
      throw new InsufficientCapacityException(
            "Cannot grow ByteArrayRandomAccessStorage beyond the specified limit.");
   }
   
   /**
    * Sets this storage object's length and allocate if necessary for the new
    * length.  If trimToLength is true, the method then shrinks the backing
    * array to the new length.
    * @param length The new length.
    * @param trimToLength Whether to trim the backing array.
    * @throws IOException
    */
   public void setLength (long length, boolean trimToLength)
         throws IOException
   {
      setLength (length);
      
      if (trimToLength) {
         trim();
      }
   }
   
   /**
    * Sets this storage object's length, ensuring capacity if necessary.
    * 
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#setLength(long)
    */
   public void setLength (long length) throws IOException
   {
      // Checked before the cast, so the int casts below cannot truncate.
      if (length > growthLimit) {
         throw new InsufficientCapacityException(
               "Cannot grow beyond array length.");
      }
      
      if (length < 0) {
         throw new IllegalArgumentException("New length cannot be negative.");
      }
      
      // Shrinking keeps the array. Bytes beyond the new length stay in it until overwritten or
      // trimmed.
      ensureCapacity ((int) length);
      this.length = (int) length;
   }
   
   public Object sync()
   {
      // Returns the backing array itself.
      return buffer;
   }
   
   /**
    * Writes the specified byte at the current position, resizing the backing
    * buffer if possible. If the resize fails (exceeds the set limit) then
    * it throws an InsufficientCapacityException.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#write(int)
    */
   public void write (int idx) throws IOException
   {
      int myPos = position;
      byte[] buf = buffer;
      
      if (myPos >= buf.length) {
         buf = ensureCapacity (myPos + 1);
      }
      
      buf[myPos++] = (byte) idx;
      position = myPos;
      
      // Writing inside the existing data leaves length unchanged.
      if (length < myPos) {
         length = myPos;
      }
   }
   
   /**
    * Writes a set of bytes starting at the specified offset in the output
    * buffer for the number of bytes specified to the ras object.  The method
    * will resize the backing buffer if possible. If the resize fails (exceeds
    * the set limit) then it throws an InsufficientCapacityException.
    * @see com.dranetor.reports.common.filemanagement.MovableRandomAccessStorage#write(byte[], int, int)
    */
   public void write (byte[] buf, int offset, int len) throws IOException
   {
      int myPos = position;
      byte[] myBuf = buffer;
      
      // Compared as myPos > length - len so the check itself cannot overflow. If myPos + len does
      // overflow, the sum is negative and ensureCapacity rejects it.
      if (myPos > myBuf.length - len) {
         myBuf = ensureCapacity (myPos + len);
      }
      
      System.arraycopy (buf, offset, myBuf, myPos, len);
      myPos += len;
      position = myPos;
      
      if (length < myPos) {
         length = myPos;
      }
   }
   
   public void close() throws IOException
   {
      // Release the backing array.
      buffer = null;
      // After close the array is gone and both fields are -1, so later reads and writes fail.
      position = length = -1;
   }
   
   public void trim()
   {
      // Afterwards the array is exactly length long, so the next write past it reallocates.
      if (buffer.length > length) {
         byte[] buf = new byte[length];
         System.arraycopy (buffer, 0, buf, 0, length);
         buffer = buf;
      }
   }
   
   /**
    * Returns the backing byte array.  If the internal array length is larger
    * than the length value, it may contain extraneous data.  Be warned, resize
    * or expand ops will change the backing array.
    */
   public byte[] getByteArray()
   {
      return buffer;
   }
   
   public void writeTo (OutputStream out) throws IOException
   {
      // Writes only the first length bytes, never the spare capacity.
      out.write (buffer, 0, length);
   }
   
   public boolean fits (int size)
   {
      // Subtracting keeps length + size from overflowing. With a limit of 100 and a length of 90,
      // fits(10) is true and fits(11) is false. The check uses length, not the current position.
      return length <= growthLimit - size;
   }
   
   public long limit()
   {
      return growthLimit;
   }
   
   private byte[] buffer;
   private int position;
   private int length;
   private final int growthLimit;
}
