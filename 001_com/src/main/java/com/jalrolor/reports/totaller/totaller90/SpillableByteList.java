/*
 * Stores fixed-size byte elements in a list of byte-array chunks, each holding a whole number of
 * elements within CHUNK_BYTES bytes, and can copy them to or from a file. setElementSize must be
 * called first, since the index math divides by the chunk size it sets. When maxElements is known,
 * the final chunk is allocated at its exact size. trimLastChunk later shrinks the last chunk and
 * fixes the maximum at the count. readFrom loads exactly maxElements elements, so the maximum has
 * to be set before loading.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of fixed-size byte elements kept in chunks of at most CHUNK_BYTES bytes.
 */
class SpillableByteList
{
  // Constants
  private static final int CHUNK_BYTES = 0xfc00; // = 63 * 1024.
  // Member variables.
  private ArrayList chunks = new ArrayList();
  private int count = 0;
  /**
   * Integer.MAX_VALUE means no known bound; addElement throws once count reaches the maximum.
   */
  private int maxElements = Integer.MAX_VALUE;
  private int elementSize = 0;
  // size of a full chunk in bytes, a whole multiple of elementSize
  private int elementsPerChunk = 0;
  protected int limit = Integer.MAX_VALUE;


  public SpillableByteList()
  {}

  public void setElementSize(int elementSize)
  {
    this.elementSize = elementSize;
    // Example: 16-byte elements give 64512 / 16 = 4032 per chunk, so a full chunk is 64512 bytes;
    // 12-byte elements also fill it exactly, 5376 of them.
    this.elementsPerChunk = (CHUNK_BYTES / elementSize) * elementSize;

  }

  public int getMaxElements()
  {
    return maxElements;
  }

  public void setMaxElements(int n)
  {
    this.maxElements = n;
  }

  public int getCount()
  {
    return count;
  }

  public void trimLastChunk()
  {
    if(count > 0 && count != maxElements)
    {
      // The chunk holding element count-1 is the last one; its used bytes are copied into an array
      // of exactly that size, which replaces it at the end of the list.
      int ixChunk = chunkIndexOf(count -1);
      int ixElementInChunk = slotInChunkOf(count -1);
      int actualSize = (ixElementInChunk +1) * elementSize;

      byte [] newLastChunk = new byte[actualSize];
      System.arraycopy((byte[])chunks.get(ixChunk), 0,
                       newLastChunk,                0,
                       actualSize);
      chunks.remove(ixChunk);
      chunks.add(newLastChunk);
      // From here on, addElement throws, because count already equals the maximum.
      this.maxElements = count;
    }
    chunks.trimToSize();
  }

  void writeTo(BufferedRandomAccessFile brafDest) throws TotallerException
  {
    // Full chunks are written whole and the final chunk only up to its last element, so count *
    // elementSize bytes go out.
    int ixFinalChunk = chunkIndexOf(count -1);
    int ixFinalElementInFinalChunk = slotInChunkOf(count -1);
    int nChunks = chunks.size();

    for(int ixChunk = 0; ixChunk < nChunks; ixChunk++)
    {
      byte []chunk = (byte[])chunks.get(ixChunk);
      int nBytesToWrite = 0;
      if (ixChunk == ixFinalChunk)
      {
        nBytesToWrite = (ixFinalElementInFinalChunk + 1) * elementSize;
      }
      else
      {
        nBytesToWrite = elementsPerChunk;
      }

      try
      {
        brafDest.write(chunk, 0, nBytesToWrite);
      }
      catch(IOException e)
      {
        throw new TotallerException(TotallerResources.getFactory(),
                                    "FailedToWriteToSpilledCollection", e);
      }
    }
  }

  public void readFrom(LEDataInputStream leddiSrc) throws TotallerException
  {
    // A zero maximum leaves the chunks and the count unchanged.
    if(maxElements == 0)
    {
      return;
    } // if

    // Example: 5000 elements of 16 bytes give chunk 0 with 4032 elements and chunk 1 with 968
    // (15488 bytes); the final index 4999 maps to slot 967 of chunk 1.
    int ixFinalChunk = chunkIndexOf(maxElements -1);
    int ixFinalElementInFinalChunk = slotInChunkOf(maxElements -1);

    // create a new chunk arraylist of the correct size
    chunks = new ArrayList(ixFinalChunk + 1);

    for(int ixChunk = 0; ixChunk <= ixFinalChunk; ixChunk++)
    {
      int nBytesToRead = 0;
      if (ixChunk == ixFinalChunk)
      {
        nBytesToRead = (ixFinalElementInFinalChunk + 1) * elementSize;
      }
      else
      {
        nBytesToRead = elementsPerChunk;
      }
      byte []chunk = new byte[nBytesToRead];
      try
      {
        leddiSrc.readFully(chunk);
      }
      catch(IOException e)
      {
        throw new TotallerException(TotallerResources.getFactory(),
                                    "FailedToReadTotaller",e);
      }
      chunks.add(chunk);
    }

    // The list now holds exactly maxElements elements.
    count = maxElements;
  }

  public byte[] getElement(int ixElement)
  {
    int ixChunk = chunkIndexOf(ixElement);
    int ixElementInChunk = slotInChunkOf(ixElement);
    byte[] chunk = (byte[])chunks.get(ixChunk);
    int offsetInChunk = ixElementInChunk * elementSize;

    // Callers receive a copy, so changing it leaves the stored bytes untouched.
    byte[] element = new byte[elementSize];
    System.arraycopy(chunk,         offsetInChunk,
                     element,       0,
                     elementSize);
    return element;
  }

  public void addElement(byte[] element) throws TotallerException
  {
    CrystalAssert.ASSERT(element != null);
    if (count >= maxElements)
    {
      throw new TotallerException(TotallerResources.getFactory(),
                                  "NElementsInSpilledStructCollectionOutOfBounds");
    }
    // count is raised before the index math, so count-1 is the slot of the new element.
    count++;

    // decide if we need to add a chunk
    int ixChunk = chunkIndexOf(count -1);
    int ixElementInChunk = slotInChunkOf(count -1);

    // Elements fill chunks in order, so a new chunk is needed exactly when the new element's chunk
    // index equals the current number of chunks.
    if (ixChunk == chunks.size())
    {
      addChunk();
    }

    byte[] chunk = (byte[])chunks.get(ixChunk);

    int offsetInChunk = ixElementInChunk * elementSize;
    System.arraycopy(element,  0,
                     chunk,    offsetInChunk,
                     elementSize);
  }

  private void addChunk() throws TotallerException
  {
    int sizeOfNewChunk = elementsPerChunk;

    // if we know how many elements we are going to have, adjust the size
    // of the final chunk accordingly.
    if (maxElements != Integer.MAX_VALUE)
    {

      int ixFinalChunk =             chunkIndexOf(maxElements -1);
      int ixFinalElementInFinalChunk = slotInChunkOf(maxElements -1);

      // if the index of the chunk that we are about to add is the same
      // as the index of the chunk where "maxElements" will be located,
      // expect it to be the *final* chunk and set the size accordingly.
      int ixChunkBeforeAdding = chunkIndexOf(count -1);
      int ixElementInChunkBeforeAdding = slotInChunkOf(count -1);
      CrystalAssert.ASSERT(ixChunkBeforeAdding == chunks.size());

      // Example: with maxElements 5000 and 16-byte elements, the second chunk is made 15488 bytes
      // instead of 64512.
      if (ixChunkBeforeAdding == ixFinalChunk)
      {
        sizeOfNewChunk = (ixFinalElementInFinalChunk + 1) * elementSize;
      }
    }

    byte[] newChunk = new byte[sizeOfNewChunk];
    if (newChunk == null)
    {
      throw new TotallerException(TotallerResources.getFactory(),
                                  "NotEnoughMemory");
    }
    chunks.add(newChunk);

  }

  private int chunkIndexOf(int ixElement)
  {
    // Converts the index to a byte offset and divides by the full-chunk size; e.g. 16-byte element
    // 4032 starts at byte 64512, in chunk 1.
    return (ixElement * elementSize) / elementsPerChunk;
  }

  private int slotInChunkOf(int ixElement)
  {
    // Takes the byte remainder within the chunk divided by the element size; e.g. 16-byte element
    // 4035 is slot 3.
    return ((ixElement * elementSize) % elementsPerChunk) / elementSize;
  }

  /**
   * @return Returns the elementSize.
   */
  int getElementSize()
  {
    return elementSize;
  }

}
