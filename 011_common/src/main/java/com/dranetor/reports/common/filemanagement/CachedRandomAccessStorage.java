package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This cached implementation of the {@link RandomAccessStorage} interface
 * buffers the underlying storage in pages. It's not thread safe. The method
 * of caching is to break the underlying {@link RandomAccessStorage} into
 * chunks the size of which is fixed and described by {@link #PAGE_SIZE}.
 */
public class CachedRandomAccessStorage extends FilterRandomAccessStorage {

  /**
   * The page size on which we're hinging.
   */
  private static final int PAGE_SIZE = 8192;

  /**
   * The page size shift
   */
  private static final int PAGE_SHIFT = 13;

  /**
   * Represents a single page of size {@link #PAGE_SIZE}.
   * lastAccess is used for LRU eviction by the vacuum method.
   */
  private static final class Page {
    byte[] buf;
    int lastAccess;
    boolean dirty;
  }

  /**
   * The pages we've cached. Maps from Integer to
   * {@link Page}.
   */
  private Map/*<Integer, Page>*/ pages;

  /**
   * This is used for LRU.
   */
  private int accessCounter;

  /**
   * Points to the position in <code>ras</code>
   */
  private long rasPosition;

  /**
   * Position to mimic ras' file pointer
   */
  private long position;

  /**
   * When this field is maintained, it's not maintained in ras, so
   * in effect it's used to perform deferred flushes. When it's set
   * ras' length is obsolete.
   */
  private long length;

  /**
   * If the actual {@link #ras} is a {@link TempRandomAccessStorage} and in
   * memory, then this makes sense, otherwise this is null!
   */
  private TempRandomAccessStorage memoryStorage;

  /**
   * If at any time the pages map exceeds this level, cleanup.
   */
  private final int maxPages;

  /**
   * Normally we should flush about as much pages as the difference
   * of maxPages and this.
   */
  private final int keptPages;

  /**
   * Set to true if maxPages==keptPages. In this case we evict only one
   * page instead all but keptPages.
   */
  private final boolean evictOne;

  /**
   * An implementation of {@link RandomAccessStorage} which buffers
   * {@link #PAGE_SIZE} bytes chunks of <code>ras</code>.
   * @param ras the underlying storage. The instance will try to
   * access ras by buffering. Ras should be exclusively used by this
   * instance!
   * @param maxPages the maximum number of buffered pages to hold
   * @param keptPages how many pages to keep when maxPages is exceeded
   * @throws IOException
   */
  public CachedRandomAccessStorage(
    RandomAccessStorage ras ,int maxPages,int keptPages)
  throws IOException
  {

    super(ras);
    // keptPages may equal maxPages, which switches vacuum to single-page eviction, but it may not
    // exceed it, because vacuum evicts size-keptPages pages.
    if(keptPages>maxPages) {
      throw new IllegalArgumentException(
        "keptPages should be smaller than maxPages");
    }

    // -1 matches no page offset, so the first loadPage or flushPage always seeks ras before
    // touching it.
    rasPosition = -1;
    pages=new HashMap();
    this.maxPages=maxPages;
    this.keptPages=keptPages;
    evictOne=maxPages==keptPages;

    if(ras instanceof TempRandomAccessStorage) {
      TempRandomAccessStorage tras=(TempRandomAccessStorage) ras;
      if(tras.inMemory()) {
        memoryStorage=tras;
      }
    }

    // While an in-memory temporary storage is the delegate, every call is forwarded and length is
    // unused, so it holds -1. Otherwise it caches ras.length() and from then on is the logical
    // length, which can run ahead of ras until dirty pages are flushed.
    length= memoryStorage==null?ras.length():-1;

  }

  /**
   * When provided with a temporary infinite storage, it happens
   * that it goes from memory to disk.
   * @throws IOException
   */
  private void leaveMemory()
  throws IOException
  {
    // Once the temporary storage has moved to disk, forwarding stops and paging takes over. Length
    // and position must be reloaded from ras because only the delegate tracked them while in
    // memory.
    if(!memoryStorage.inMemory()) {
      memoryStorage=null;
      length=ras.length();
      position=ras.getFilePointer();
    }
  }

  /**
   * Reads/Creates a page from <code>ras</code> and adds it to
   * the page cache
   * @param lpageIdx page index
   * @return the loaded page
   * @throws IOException
   */
  private Page loadPage(Integer lpageIdx)
  throws IOException {

    Page p=new Page();
    // The cast to long before multiplying keeps large page indices from overflowing int. For
    // example, page 300000 starts at byte 2457600000.
    long pageIdx=lpageIdx.intValue()* (long) PAGE_SIZE;
    long end=length;
    p.buf=new byte[PAGE_SIZE];

    // A page entirely past the logical length is never read and stays zero-filled. A page that
    // straddles the end is read only up to length. For example, with length 10000, page 1 starts
    // at 8192, so 1808 bytes are read.
    long nMax=end-pageIdx; // how much can be read
    if(nMax>0) {
      int n=nMax<PAGE_SIZE?(int)nMax:PAGE_SIZE;
      // Consecutive page reads and writes leave ras positioned at the next byte, so the seek is
      // skipped in that case.
      if(rasPosition!=pageIdx) {
        ras.seek(pageIdx);
      }
      int rd=ras.read(p.buf,0,n);
      assert(rd==n);
      rasPosition=pageIdx+rd;
    }
    // The page is stamped and stored before vacuum runs, so it carries the highest access counter
    // of all cached pages.
    p.lastAccess=++accessCounter;
    pages.put(lpageIdx,p);

    if(pages.size()>maxPages) {
      vacuum();
    }
    return p;

  }

  /**
   * Retrieve page at index pageIdx and putting it in the
   * cache table if necessary
   * @param pageIdx page index
   * @return the page at pageIdx
   */
  private Page getPage(Integer pageIdx)
  throws IOException {


    Page p=(Page)pages.get(pageIdx);
    if(p==null) {
      p=loadPage(pageIdx);
    }
    else {
      p.lastAccess=++accessCounter;
    }
    return p;
  }

  /**
   * Flushes the specified page to stream if it is marked as dirty.
   * This operation takes the actual file length into account.
   * @param pageIdx page index
   * @throws IOException
   */
  private void flushPage(Integer pageIdx) throws IOException {

    Page p=(Page) pages.get(pageIdx);
    if(p==null||!p.dirty) {return;}

    long pageIndex=pageIdx.intValue()* (long) PAGE_SIZE;
    if(rasPosition!=pageIndex) {
      ras.seek(pageIndex);
    }
    // Only bytes below the logical length are written, so flushing the last page does not extend
    // ras with its zero tail. With length 10000, page 1 writes 1808 bytes.
    int toWrite=(int) ((length - pageIndex <PAGE_SIZE)
        ?(length-pageIndex):PAGE_SIZE);
    ras.write(p.buf,0,toWrite);
    rasPosition=pageIndex+toWrite;
    p.dirty=false;
  }


  // ras methods

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#flush()
   */
  public void flush() throws IOException
  {
    Iterator it=pages.keySet().iterator();
    while(it.hasNext()) {
      Integer pageIdx=(Integer) it.next();
      flushPage(pageIdx);
    }
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#getFilePointer()
   */
  public long getFilePointer() throws IOException
  {
    return memoryStorage==null?position:memoryStorage.getFilePointer();
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#length()
   */
  public long length() throws IOException
  {
    return memoryStorage==null?length:memoryStorage.length();
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#read()
   */
  public int read() throws IOException
  {

    if(memoryStorage!=null) {
      return memoryStorage.read();
    }

    long pos=position;
    if(pos>=length) {
      return -1;
    }

    // PAGE_SHIFT and PAGE_SIZE must agree (2^13 = 8192). For example, pos 10000 gives page 1 at
    // offset 1808.
    int idx=(int)(pos >> PAGE_SHIFT);
    int offset=(int)pos & (PAGE_SIZE-1);

    byte[] buf=getPage(idx).buf;
    position=pos+1;
    return buf[offset]&0xff;

  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#read(byte[], int, int)
   */
  public int read(byte[] buffer, int offset, int length) throws IOException {

    if(memoryStorage!=null) {
      return memoryStorage.read(buffer,offset,length);
    }

    long pos=position;
    long end=this.length;
    if(pos>=end) {
      return -1;
    }

    int idx=(int)(pos >> PAGE_SHIFT);
    int pageOffset=(int)pos & (PAGE_SIZE-1);

    // The request is clamped to the bytes left before the logical end, so the returned count can
    // be smaller than asked for.
    if(length> end-pos) {
      length=(int) (end-pos);
    }

    int n=length;
    // Each pass copies up to the end of the current page, then moves to offset 0 of the next page.
    while(n>0) {
      byte[] buf=getPage(idx).buf;
      int r=Math.min(n,PAGE_SIZE-pageOffset);
      System.arraycopy(buf,pageOffset,buffer,offset,r);
      pageOffset+=r;
      if(pageOffset==PAGE_SIZE) {
        idx++;
        pageOffset=0;
      }
      n-=r;
      offset+=r;
    }
    position=pos+length;
    return length;

  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#seek(long)
   */
  public void seek(long pos) throws IOException {
    if(memoryStorage!=null) {
      memoryStorage.seek(pos);
    }
    else {
      position=pos;
    }
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#setLength(long)
   */
  public void setLength(long length) throws IOException
  {

    if(memoryStorage!=null) {
      memoryStorage.setLength(length);
      leaveMemory();
    }
    else {
      // Dirty pages are written while the old length still applies, before ras is resized. The
      // length is then re-read from ras, so it reflects what the storage actually did.
      flush();
      pages.clear();
      ras.setLength(length);
      rasPosition=-1;
      this.length=ras.length();
    }
  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#write(byte[], int, int)
   */
  public void write(byte[] buffer, int offset, int length) throws IOException {
    if(memoryStorage!=null) {
      memoryStorage.write(buffer,offset,length);
      // A write can push the temporary storage to disk, so the mode is rechecked after every
      // delegated mutation.
      leaveMemory();
      return;
    }

    long pos=position;

    int idx=(int) (pos >> PAGE_SHIFT);
    int pageOffset=(int) pos & (PAGE_SIZE-1);

    int n=length;
    while(n>0) {
      Page pg=getPage(idx);
      byte[] buf=pg.buf;
      int r=Math.min(n,PAGE_SIZE-pageOffset);
      System.arraycopy(buffer,offset,buf,pageOffset,r);
      pg.dirty=true;
      pageOffset+=r;
      if(pageOffset==PAGE_SIZE) {
        idx++;
        pageOffset=0;
      }
      n-=r;
      offset+=r;
      pos+=r;
      // Growth is recorded only here, in memory. ras learns of the new size when pages are
      // flushed.
      if(pos>this.length) {
        this.length=pos;
      }
    }
    position=pos;

  }

  /* (non-Javadoc)
   * @see com.dranetor.reports.common.filemanagement.RandomAccessStorage#write(int)
   */
  public void write(int b) throws IOException {
    if(memoryStorage!=null) {
      memoryStorage.write(b);
      leaveMemory();
      return;
    }
    long pos=position;
    int idx=(int) (pos >> PAGE_SHIFT);
    int offset=(int) pos & (PAGE_SIZE-1);
    Page pg=getPage(idx);
    pg.buf[offset]=(byte) b;
    pg.dirty=true;
    position=pos+1;

    if(pos+1>length) {
      this.length=pos+1;
    }
  }

  /**
   * Reduce lastAccess counter in {@link Page} objects we currently
   * host in memory by a certain amount.
   * @param n the delta to reduce by
   */
  private void adjustAccessCounters(int n) {
    // All stamps and the counter shift by the same amount, so the relative LRU order is preserved.
    Iterator it=pages.values().iterator();
    while(it.hasNext()) {
      Page p=(Page) it.next();
      p.lastAccess-=n;
    }
    accessCounter-=n;
  }

  /**
   * Evict the least recently used page.
   * @throws IOException
   */
  private void evictLeastRecentlyUsed() throws IOException {

    Integer oldest=null;
    int min=Integer.MAX_VALUE;
    // This is a linear scan over all cached pages, picking the smallest stamp.
    for(Iterator it=pages.entrySet().iterator();it.hasNext();) {
      Map.Entry entry=(Map.Entry) it.next();
      Page p=(Page) entry.getValue();
      if(p.lastAccess<min) {
        min=p.lastAccess;
        oldest=(Integer) entry.getKey();
      }
    }

    if(oldest!=null) {
      // The page is flushed before it is removed, so its dirty bytes are not lost.
      flushPage(oldest);
      pages.remove(oldest);
      // Stamps are rebased before the counter nears Integer.MAX_VALUE. Subtracting min makes the
      // oldest remaining stamp at most 0 and leaves room for more increments.
      if(accessCounter>2000000000) {
        adjustAccessCounters(min);
      }
    }
  }


  /**
   * Removes the least recently used pages from memory, keeping
   * keptPages of them (or evicts a single page if maxPages equals
   * keptPages). Handle with care, since it flushes pages to disk.
   * It's normally called by loadPage once maxPages is exceeded.
   * @see #pages
   * @see #maxPages
   * @see #keptPages
   * @throws IOException
   */
  public void vacuum() throws IOException
  {

    if(evictOne) {
      evictLeastRecentlyUsed();
      return;
    }

    int size=pages.size();
    if(size<=keptPages) {return;}

    int[] access=new int[size];

    int n=0;
    // lastAccess values are unique, because every access pre-increments the counter, so this map
    // inverts stamp to page index without collisions.
    Map accessToPage=new HashMap(size);
    for(Iterator it=pages.entrySet().iterator();it.hasNext();) {
      Map.Entry entry=(Map.Entry) it.next();
      Page p=(Page) entry.getValue();
      access[n++]=p.lastAccess;
      accessToPage.put(p.lastAccess,entry.getKey());
    }
    Arrays.sort(access);
    // maxB is the newest stamp among the pages being evicted. It is later used to rebase the
    // survivors.
    int maxB=access[size-keptPages-1];

    n=size-keptPages;
    // The size-keptPages oldest pages are flushed and dropped. For example, with 11 pages and
    // keptPages 8, the 3 oldest go.
    for(int i=0;i<n;i++) {
      Integer pageIndex=(Integer) accessToPage.get(access[i]);
      flushPage(pageIndex);
      pages.remove(pageIndex);
    }
    if(accessCounter>2000000000) {
      adjustAccessCounters(maxB);
    }
  }

}
