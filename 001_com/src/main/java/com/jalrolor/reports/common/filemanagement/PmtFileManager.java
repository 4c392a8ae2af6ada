package com.jalrolor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the temporary files that hold pmt streams. Holders are looked up by stream type and name, handed out with
 * stream numbers, released and closed (deleting their temporary files), and written back as streams to the
 * DirectoryEntry they belong to.
 */
public class PmtFileManager
{
  public interface StreamAssigner
  {
    /**
     * Returns a new stream number.
     */
    int nextStreamNumber();
  }

  private List holders;
  private StreamAssigner streamAssigner;

  public PmtFileManager(StreamAssigner streamAssigner)
  {
    this.holders = new ArrayList();
    this.streamAssigner = streamAssigner;
  }

  private PmtFileHolder findHolder(PmtStreamInfo stream, DirectoryEntry opened)
  {
    return findExistingHolder(stream.getKind(), stream.getName(), opened);
  }

  private PmtFileHolder findExistingHolder(int kind, String name, DirectoryEntry opened)
  {
    PmtFileHolder returnMe = null;

    int count = 0;
    while (count < this.holders.size())
    {
      PmtFileHolder aHolder = (PmtFileHolder)this.holders.get(count);
      if ((aHolder.getStreamType() == kind) && java.util.Objects.equals(aHolder.getStreamName(), name))
      {
        // If we're merely creating a temp file we probably haven't been linked
        // to an OPEN DirEntry
        if (aHolder.getFile() == null || opened == null)
        {
          returnMe = aHolder;
          break;
        }
        if (aHolder.getDirectoryEntry() == opened)
        {
          returnMe = aHolder;
          break;
        }
        // These should be the same!
        CrystalAssert.assertTrue(false);
      }
      count++;
    }

    return returnMe;
  }

  /**
   * Closes and drops every holder that has been given a stream number, whatever its use count.
   */
  private void closeReleasedHolders()
  {
    int count = this.holders.size();

    // Remove elements from the back of the vector so as to avoid an iterator.
    while (count > 0)
    {
      PmtFileHolder aHolder = (PmtFileHolder)this.holders.get(count - 1);
      if (aHolder.getStreamNumber() != 0)
      {
        aHolder.close();
        this.holders.remove(count - 1);
      }
      count--;
    }
  }

  /**
   * Clear up all open pmt file holders.
   */
  public void closeAllHolders()
  {
    int count = this.holders.size();

    // Remove elements from the back of the vector so as to avoid an iterator.
    while (count > 0)
    {
      PmtFileHolder aHolder = (PmtFileHolder)this.holders.get(count - 1);
      CrystalAssert.assertTrue(aHolder != null);
      aHolder.close();
      this.holders.remove(count - 1);
      count--;
    }
  }

  /**
   * Write pmt files back as streams to the given directoryEntry.
   */
  public void writeHolders(DirectoryEntry closing) throws IOException
  {
    // Holders that already got a stream number are closed first.
    closeReleasedHolders();

    Iterator itr = this.holders.iterator();
    while (itr.hasNext())
    {
      PmtFileHolder aHolder = (PmtFileHolder)itr.next();
      // Write entries for - Open streams
      if (aHolder.getDirectoryEntry() == closing)
      {
        StreamBuilder.addDocument(closing, aHolder.getStreamKey(), aHolder.getFile());
      }
    }
  }

  /**
   * Assigns and records an OLE file stream number to a Pmt stream, creating a holder for it if needed.
   * 
   * @return 0 if no holder could be found or created
   */
  public int assignStreamNumber(PmtStreamInfo request, DirectoryEntry opened)
  {
    int streamNumber = 0;
    int streamType = request.getKind();
    String streamName = request.getName();

    // The stream type is always replaced by 0 here.
    boolean isVirtual = true;
    // Holders looked up or created here are always keyed with type 0, so other lookups must also
    // use type 0 to find them.
    if (isVirtual)
    {
      streamType = 0;
    }

    // If the holder is new, then a space for it will be created
    PmtFileHolder existing = findExistingHolder(streamType, streamName, opened);

    if (existing == null)
    {
      existing = createHolder(streamType, streamName, opened);
    }

    if (existing != null)
    {
      // 0 means unassigned, so a number is drawn only once per holder and reused afterwards.
      if (existing.getStreamNumber() == 0)
      {
        streamNumber = this.streamAssigner.nextStreamNumber();
        existing.setStreamNumber(streamNumber);
      }
      else
      {
        streamNumber = existing.getStreamNumber();
      }
    }

    return streamNumber;
  }

  /**
   * Releases a pmt file; the holder is closed and removed once its use count drops to zero.
   * 
   * @param opened The DirectoryEntry the holder is opened against.
   */
  public boolean releaseHolder(PmtStreamInfo request, DirectoryEntry opened)
  {
    boolean returnMe = false;

    PmtFileHolder existing = findHolder(request, opened);

    if (existing == null)
    {
      CrystalAssert.assertTrue(false);
      returnMe = false;
    }
    else if (existing.release())
    {
      // Close the holder
      existing.close();
      // Removal is by identity, because PmtFileHolder does not override equals().
      this.holders.remove(existing);
      returnMe = true;
    }
    else
    {

      // Still retaining references to this file. Conditions for closing are not met.
      returnMe = false;
    }

    return returnMe;
  }

  /**
   * Places the holder in a state ready to be accessed for reading/writing. This is the counterpart operation to
   * releaseHolder().
   * 
   * @param opened The DirectoryEntry the holder is opened against.
   */
  public void acquireHolder(PmtStreamInfo request, DirectoryEntry opened)
  {
    PmtFileHolder existing = findHolder(request, opened);

    // A missing holder is created on first acquire; if creation fails there is nothing to acquire.
    if (existing == null)
    {
      existing = createHolder(request.getKind(), request.getName(), opened);
    }

    // Acquire the holder. This prevents the underlying file from being deleted until
    // the count is back down to the original value.
    if (existing != null)
    {
      existing.acquire();
    }
  }

  private PmtFileHolder createHolder(int streamType, String streamName, DirectoryEntry opened)
  {
    PmtFileHolder returnMe = null;
    {
      // If the holder is new, then a space needs to be created for it.
      PmtFileHolder existing = findExistingHolder(streamType, streamName, null);

      CrystalAssert.assertTrue(existing == null);

      if (opened == null)
      {
        CrystalAssert.assertTrue(false);
      }

      if (existing == null)
      {
        try
        {
          // The argument order is name then type, matching the PmtFileHolder constructor.
          returnMe = new PmtFileHolder(streamName, streamType);
          // An empty file!
          returnMe.setDirectoryEntry(opened);
        }
        catch (IOException ioe)
        {
          // Couldn't create file.
          return null;
        }
        this.holders.add(returnMe);
      }
      else
      {
        returnMe = existing;
      }
    }
    return returnMe;
  }

  /**
   * First try and locate a holder that corresponds to the requested stream. Failing that, create a holder with an
   * empty temporary file, named by the request's key.
   * 
   * @return null if unsuccessful, otherwise a holder for this stream
   */
  public PmtFileHolder openHolder(PmtStreamInfo request, DirectoryEntry opened)
  {
    CrystalAssert.assertTrue(opened != null);

    PmtFileHolder returnMe = null;

    // check to see if we already have a holder for this stream
    returnMe = findHolder(request, opened);

    if (returnMe == null)
    {
      // A logic error has occurred!
      CrystalAssert.assertTrue(false);

      // The holder is created under the request's bare name; it builds its stream key from that.
      returnMe = createHolder(request.getKind(), request.getName(), opened);

      // The holder could not be found or created
      if (returnMe == null)
        return null;
    }

    // Should be true by definition
    CrystalAssert.assertTrue(opened == returnMe.getDirectoryEntry());

    // (Re)set this state
    returnMe.setDirectoryEntry(opened);
    return returnMe;
  }
}
