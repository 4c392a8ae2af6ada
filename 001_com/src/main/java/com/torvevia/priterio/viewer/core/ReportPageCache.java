package com.torvevia.priterio.viewer.core;

/**
 * This class is designed to store the main and alternate report pages in
 * different "slots". The two slots are distinguished so that the alternate
 * slot can be treated specially.
 * <p>
 * This class also keeps a "fresh" flag, which stays set until markUsed()
 * is called.
 */
class ReportPageCache {
  public final static int MAIN_SLOT = 0;
  public final static int ALTERNATE_SLOT = 1;

  private ReportPage[] pages = new ReportPage[2];
  private int partCount;
  private boolean fresh = true;

  /** Creates an empty ReportPageCache object. */
  public ReportPageCache() {}

  /**
   * Clear the main and alternate pages so that they can no longer be
   * retrieved (by calling getPage()).
   */
  public synchronized void clearPages() {
    // Both slots may hold the same page. disposePage checks only for null, so such a page is
    // disposed twice.
    disposePage(MAIN_SLOT);
    disposePage(ALTERNATE_SLOT);
  }

  /**
   * @param slot either MAIN_SLOT or ALTERNATE_SLOT.  Only the page in
   *    the specified slot is disposed.
   */
  private void disposePage(int slot) {
    if (pages[slot] != null) {
      pages[slot].dispose();
      pages[slot] = null;
    }
  }

  public ReportPage getMainPage() { return getPage(MAIN_SLOT); }

  public ReportPage getAlternatePage() { return getPage(ALTERNATE_SLOT); }

  /**
   * @param slot either MAIN_SLOT or ALTERNATE_SLOT
   */
  public synchronized ReportPage getPage(int slot) {
    ReportPage page = pages[slot];

    // A page that was cancelled, or finished with no content, is dropped. Callers then get null
    // and fetch it again.
    if (page != null &&
        (page.wasCancelled() || (page.isFinished() && !page.hasContent()))) {
      pages[slot] = null;
      page = null;
    }

    updatePartCount();

    return page;
  }

  public void setMainPage(ReportPage page) { setPage(MAIN_SLOT, page); }

  public void setAlternatePage(ReportPage page) {
    setPage(ALTERNATE_SLOT, page);
  }

  /**
   * @param slot either MAIN_SLOT or ALTERNATE_SLOT
   */
  public synchronized void setPage(int slot, ReportPage page) {
    if (pages[slot] != page) {
      // A page shared with the other slot is not disposed, because the other slot still uses it.
      if (pages[slot] != pages[otherSlot(slot)]) disposePage(slot);
      pages[slot] = page;
    }
    updatePartCount();
  }

  public synchronized int getPartCount() {
    updatePartCount();
    return partCount;
  }

  /**
   * Return true if this cache has yet to be marked as used by
   * markUsed().
   */
  public boolean isFresh() { return fresh; }

  /**
   * Mark this ReportPageCache as "used" by clearing the freshness
   * flag returned by isFresh().
   */
    public void markUsed() { fresh = false; }
    
  /**
   * When neither slot has content, partCount keeps its last value instead of resetting to zero.
   */
  private void updatePartCount() {
    if (pages[MAIN_SLOT] != null && pages[MAIN_SLOT].hasContent())
      partCount = pages[MAIN_SLOT].getNParts();
    else if (pages[ALTERNATE_SLOT] != null &&
             pages[ALTERNATE_SLOT].hasContent())
      partCount = pages[ALTERNATE_SLOT].getNParts();
  }

  /**
   * @param slot either MAIN_SLOT or ALTERNATE_SLOT
   */
  private int otherSlot(int slot) {
    return (slot == MAIN_SLOT) ? ALTERNATE_SLOT : MAIN_SLOT;
  }
}
