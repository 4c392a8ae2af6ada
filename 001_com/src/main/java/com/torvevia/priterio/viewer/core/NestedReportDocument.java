package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class NestedReportDocument extends ReportDocument {

  private ReportChannel        reportChannel;

  // page offset/numbering
  private int                  pageOffset;
  private int                  printedPageOffset;
  private boolean              canKnowLastPage;

  // sub-documents (drill-down, subreport)
  private NestedReportDocument parentDocument;
  private NestedReportDocument enclosingDocument;
  private SubreportID          subreportID;
  private ReportGroup          currentGroup;
  private Vector               childDocuments = new Vector();

  // report pages
  private PageBuffer           pageBuffer = new PageBuffer();
  private int                  knownPageCount;
  private boolean              lastPageFound;

  private boolean              hasGroupTree = true;
  private TotallerTree         totallerTree;

  /**
   * Counter used to number the PageWatcher observer names.
   */
  static int                   observerCount  = 1;

  /**
   * Constructor.
   */
  public NestedReportDocument( ReportClient client, JobObserver jobObserver, 
                               ReportChannel reportChannel, int pageOffset,
                               boolean canKnowLastPage ) {
    super( client, jobObserver );
    this.reportChannel = reportChannel;
    this.pageOffset = pageOffset;
    this.canKnowLastPage = canKnowLastPage;
  }

  /**
   * Constructor for drill-down and subreport documents.
   */
  public NestedReportDocument( ReportClient client, JobObserver jobObserver, 
                               ReportChannel reportChannel, 
                               NestedReportDocument parentDocument, NestedReportDocument enclosingDocument, 
                               SubreportID id, ReportGroup group ) {
    this( client, jobObserver, reportChannel, 0, true );
    this.parentDocument = parentDocument;
    this.enclosingDocument = enclosingDocument;
    subreportID = id;
    currentGroup = group;
  }

  /**
   * Gets the document ID for this document. For drill-down documents
   * this is the ID of the root document.
   */
  public int getDocumentID() {
    if ( parentDocument != null ) {
      return parentDocument.getDocumentID();
    } else {
      return documentId;
    }
  }

  //{{{ pageoffset
  /**
   * Page offset for this document.
   */
  public int getPageOffset() {
    return pageOffset;
  }

  public void setPageOffset( int pageOffset ) {
    this.pageOffset = pageOffset;
    pageBuffer.setOffset( this.pageOffset );
  }

  public int getPrintedPageOffset(){
    return printedPageOffset;
  }

  /**
   * The printed page offset is subtracted from printed page numbers before searching.
   */
  public void setPrintedPageOffset( int printedPageOffset ){
    this.printedPageOffset = printedPageOffset;
  }
  //}}}

  //{{{ start
  /**
   * Nothing special to be done here.
   */
  public void start(){
  }
  //}}}

  //{{{ accessors
  /**
   * Get our ReportChannel.
   */
  public ReportChannel getReportChannel(){
    return reportChannel;
  }
  
  /**
   * Gets the ReportName from this document's ReportChannel. 
   */
  public String getReportName(){
    return reportChannel.getReportName();
  }
  
  /**
   * Gets this document's report title from its ReportChannel.
   */
  public String getReportTitle(){
    return reportChannel.getReportTitle();
  }
  
  /**
   * Gets the server parameters from this document's ReportChannel.
   */
  public String getServerParameters(){
    return reportChannel.getServerParameters();
  }
  //}}}

  //{{{ getFirstPageN
  // get the first page (doc-relative)
  public int getFirstPageN(){
    return pageOffset + 1;
  }
  //}}}

  // page count
  //{{{ getLastPageN
  /**
   * Gets the last known page.
   */
  public int getLastPageN(){
    return pageOffset + getKnownPageCount();
  }
  //}}}
  //{{{ getKnownPageCount
  /*
   * Gets the number of known pages for this document.
   */
  public int getKnownPageCount(){
    return knownPageCount;
  }
  //}}}
  //{{{ markLastPageFound
  private void markLastPageFound( int lastPageN ){
    lastPageFound = true;
    updateKnownPageCount( lastPageN );
  }
  //}}}
  //{{{ updateKnownPageCount
  // update to page count
  private void updateKnownPageCount( int lastPageN ){
    if ( lastPageN > knownPageCount ) {
      knownPageCount = lastPageN;
      if ( status != null ) { status.lastPageChanged(); }
    }
  }
  //}}}
  //{{{ isLastPageNKnown
  public boolean isLastPageNKnown(){
    return canKnowLastPage && isLastPageFound();
  }
  //}}}
  //{{{ isLastPageFound
  /**
   * The last page number is only known when this returns true.
   */
  public boolean isLastPageFound(){
    return lastPageFound;
  }
  //}}}

  //{{{ getDrillDownDocument
  /**
   * Gets the drill-down ReportDocument for this group.
   */
  public synchronized ReportDocument getDrillDownDocument( ReportGroup drilldownGroup ){

    // call method on root document
    if ( parentDocument != null ){
      return parentDocument.getDrillDownDocument( drilldownGroup );
    }

    // try to find group already created
    Enumeration enumeration = childDocuments.elements();
    while ( enumeration.hasMoreElements() ) {
      NestedReportDocument nested = (NestedReportDocument)enumeration.nextElement();
      if ( nested.currentGroup != null ){
        if ( nested.currentGroup.compareTo( drilldownGroup.getLogicalGroupPath() ) == 0 ) {
          return nested;
        }
      }
    }

    // get detailed descriptor for drilldownGroup
    ReportGroup requestedGroup = this.getGroup( drilldownGroup.getLogicalGroupPath() );

    // construct new child document
    if ( requestedGroup != null ) {    
      drilldownGroup = requestedGroup; // we want the one with all the details
    }
    NestedReportDocument newDocument 
      = new NestedReportDocument( 
        client, jobObserver, reportChannel, 
        this, null, subreportID, drilldownGroup
      );
    newDocument.documentOptionApplied( documentOption );
    newDocument.setZoomFactor( zoomFactor );
    newDocument.setHasGroupTree( hasGroupTree );
    childDocuments.addElement( newDocument );
    return newDocument;
  }
  //}}}

  //{{{ getSubreportID
  /**
   * Gets the subreport ID of this document.
   */
  public SubreportID getSubreportID( int level ){
    return subreportID;
  }
  //}}}

  //{{{ getSubreportDocument
  /**
   * Gets the subreport document for this subreport.
   */
  public synchronized ReportDocument getSubreportDocument( SubreportID subreportID ) {

    // try to find subreport already created.
    Enumeration enumeration = childDocuments.elements();
    while ( enumeration.hasMoreElements() ) {
      NestedReportDocument nested = (NestedReportDocument)enumeration.nextElement();
      if ( nested.subreportID != null ){
        if ( nested.subreportID.equals( subreportID ) ) {
          return nested;
        }
      }
    }
    
    // create new child for subreport
    NestedReportDocument newDocument
      = new NestedReportDocument( 
        client, jobObserver, reportChannel, 
        null, this, subreportID, null
      );
    newDocument.documentOptionApplied( documentOption );
    newDocument.setZoomFactor( zoomFactor );
    newDocument.setHasGroupTree( hasGroupTree );
    childDocuments.addElement( newDocument );
    return newDocument;
  }
  //}}}

  // close report
  //{{{ close
  /**
   * Close. The child removes itself from its parent or enclosing document.
   */
  public synchronized void close(){
    if ( parentDocument != null ){
      parentDocument.childDocuments.removeElement( this );
    } else if ( enclosingDocument != null ){
      enclosingDocument.childDocuments.removeElement( this );
    }
  }
  //}}}
  
  // parameters
  //{{{ getSelectionFormula
  /**
   * Gets the selection formula, or null if the channel does not support it.
   */
  public String getSelectionFormula(){
    return reportChannel.canGetSetSelectionFormula() ? reportChannel.getSelectionFormula() : null;
  }
  //}}}

  //{{{ setSelectionFormula
  /**
   * Sets the selection formula.  The return value is true if the channel accepted the formula.
   */
  public boolean setSelectionFormula( int parameterSetIndex, String selectionFormula ){
    if ( reportChannel.canGetSetSelectionFormula() ){
      if ( reportChannel.setSelectionFormula( selectionFormula ) ){
        reset();
        reportChannel.reset();
        return true;
      }
    }
    return false;
  }
  //}}}

  //{{{ setSelectionFormula
  /**
   * Sets the selection formula.
   * Takes the first string in the array.
   */
  public boolean setSelectionFormula( String[] selectionFormula ){
    return setSelectionFormula( 0, selectionFormula == null ? null : selectionFormula[0] );
  }
  //}}}

  // sort
  //{{{ changeSort
  /**
   * Changes the sort order for one or more tables.
   */
  public void changeSort( int groupList, SortSpecification sortSpecification ){
    resetPages( sortSpecification.affectsGrouping() );
    reportChannel.changeSort( sortSpecification );
  }
  //}}}

  //{{{ buildReportFieldList
  /**
   * Builds a hashtable containing the ReportFields for this report.
   */
  public void buildReportFieldList( int list, Hashtable table ){
    pageBuffer.buildFieldList( list, table );
  }
  //}}}

  // helpers for findpage
  //{{{ findPage(group)
  /**
   * Find a group in this report document, and return the page it is on.
   */
  public ReportPage findPage( RecordObserver observer, ReportGroup group ){

    boolean invalidated = false;
    // resumeFrom starts at the buffer's page count, so if every buffered page is finished, the
    // text-search fallback continues just past the buffer.
    int resumeFrom = pageBuffer.getPageCount();

    // search given pages first
    for ( int docPageN = 1; docPageN < pageBuffer.getPageCount(); docPageN ++ ) {
      ReportPage page = pageBuffer.getPage( docPageN, false, ! lastPageFound );
      if ( page == null || ! page.isFinished() ){
        // Only the first gap is recorded, so the text-search fallback resumes from the earliest
        // page that is not known to be finished.
        if ( ! invalidated ) {
          invalidated = true;
          resumeFrom = docPageN;
        }
      } else {
        if ( page.findGroup( group, invalidated ) != null){
          pageBuffer.markUsed( page );
          return page;
        }
      }
    }

    // then use main pages with server-side search
    if ( reportChannel.canNavigate() ){
      RecordRequest request = new RecordRequest( client );
      request.navigate( 
        subreportID,
        GroupPathUtil.getLogicalGroupPath( currentGroup ),
        GroupPathUtil.getLogicalGroupPath( group )
      );
      RequestResultConsumer consumer = runRecordRequest( request );
      if (  consumer != null
         && consumer.getPageN() != 0
         ){
        updateKnownPageCount( consumer.getPageN() );
        // this will now return a read page
        return fetchPage( observer, consumer.getPageN(), false, true, true, true, true );
      }
      return null;
    }

    // else search the texts
    else {

      // The fallback walks forward one page at a time from resumeFrom, blocking on each load,
      // until the group is found, a load fails or the last document page is reached.
      int docPageN = resumeFrom;
      while ( true ){
        ReportPage page = getOrLoadPage( observer, docPageN, false, true, true, true, true );
        if ( page == null ){
          return null;
        } else if ( page.findGroup( group, false ) != null ) {
          pageBuffer.markUsed( page );
          return page;
        } else if ( page.isLastDocPage() ){
          return null;
        }
        docPageN ++;
      }

    }

  }
  //}}}

  //{{{ findPage(text)
  /**
   * Searches this document for an exact match for a piece of text. Returns the page on which this is found.
   */
  public ReportPage findPage( RecordObserver observer, String text, int startDocPageN ) {
    // Callers pass absolute page numbers; subtracting pageOffset makes them document-relative. For
    // example, start page 12 with offset 10 searches from document page 2.
    return findTextPage( observer, text, startDocPageN - pageOffset );
  }

  private ReportPage findTextPage( RecordObserver observer, String text, int docPageN ) {

    // early end!
    if ( lastPageFound && docPageN > knownPageCount ){
      return null;
    }

    // search existing pages
    int resumeFrom = Math.max( docPageN, pageBuffer.getPageCount() );
    // The scan stops at the first missing or unfinished page; resumeFrom then tells the server
    // search or the text fallback where to continue.
    for ( int searchPageN = docPageN; searchPageN < pageBuffer.getPageCount(); searchPageN ++ ) {
      ReportPage page = pageBuffer.getPage( searchPageN, false, ! lastPageFound );
      if ( page == null || ! page.isFinished() ){
        resumeFrom = searchPageN;
        break;  
      } else {
        if ( page.findString( text, 0 ) != null ){
          pageBuffer.markUsed( page );
          return page;
        } else if ( page.isLastDocPage() ){
          return null;
        }
      }
    }

    // use main pages with server-side search
    if ( reportChannel.canSearchForText() ) {
      RecordRequest request = new RecordRequest( client );
      request.searchForText( 
        subreportID,
        GroupPathUtil.getLogicalGroupPath( currentGroup ),
        resumeFrom,
        text
      );
      RequestResultConsumer consumer = runRecordRequest( request );
      if (  consumer != null
         && consumer.getPageN() != 0
         ){
        updateKnownPageCount( consumer.getPageN() );
        // this will now return a read page
        return fetchPage( observer, consumer.getPageN(), false, true, true, true, true );
      }
      return null;
    }

    // else search the texts
    else {

      int pageN = resumeFrom;
      while ( true ){
        ReportPage page = getOrLoadPage( observer, pageN, false, true, true, true, true );
        if ( page == null ){
          return null;
        } else if ( page.findString( text, 0 ) != null ) {
          pageBuffer.markUsed( page );
          return page;
        } else if ( page.isLastDocPage() ){
          return null;
        }
        pageN ++;
      }

    }

  }
  //}}}

  //{{{ findPage(record)
  /**
   * Searches this document for an exact match for a value in a field. Returns the page on which this is found.
   */
  public ReportPage findPage( RecordObserver observer, String value, int startDocPageN, int[] fieldHandle ) {
    return findRecordPage( observer, value, startDocPageN - pageOffset, fieldHandle );
  }

  private ReportPage findRecordPage( RecordObserver observer, String value, int docPageN, int[] fieldHandle ) {

    // early end!
    if ( lastPageFound && docPageN > knownPageCount ){
      return null;
    }

    // search with record search command
    if ( reportChannel.canSearchForRecord() ) {
      RecordRequest request = new RecordRequest( client );
      request.searchForRecord( 
        subreportID,
        GroupPathUtil.getLogicalGroupPath( currentGroup ),
        value,
        docPageN,
        fieldHandle[0]
      );
      RequestResultConsumer consumer = runRecordRequest( request );
      if (  consumer != null
         && consumer.getPageN() != 0
         ){
        updateKnownPageCount( consumer.getPageN() );
        // update record handle with matching record
        fieldHandle[0] = consumer.getFoundRecordN();
        // this will now return a read page
        return fetchPage( observer, consumer.getPageN(), false, true, true, true, true );
      }
      return null;
    }

    // record search not supported by the channel
    else {

      // Without server-side record search there is no local fallback, so the search always yields
      // null.
      return null;

    }

  }
  //}}}

  // retrieve pages
  //{{{ findPage(docPageN)
  /**
   * Gets a page, from the cache if possible, and optionally forcing a reload.
   */
  public ReportPage findPage( RecordObserver observer, int docPageN, boolean reload, boolean include, boolean canNavigate, boolean allowText ) {
    // Document-relative numbering as in the other findPage overloads; keepCancelled is true, so a
    // cancelled page comes back as null.
    return fetchPage( observer, docPageN - pageOffset, reload, include, canNavigate, allowText, true );
  }
  //}}}

  //{{{ fetchPage
  // a cancelled page is returned as null when keepCancelled is true
  private ReportPage fetchPage( RecordObserver observer, int docPageN, boolean ignoreCache, boolean include, boolean canNavigate, boolean allowText, boolean keepCancelled ) {
    ReportPage page = getOrLoadPage( observer, docPageN, ignoreCache, include, canNavigate, allowText, keepCancelled );
    // Only pages fetched for display or text are marked used in the buffer; pages requested in the
    // background are not.
    if ( canNavigate || allowText ){
      pageBuffer.markUsed( page );
    }
    return page;
  }
  //}}}

  //{{{ getOrLoadPage
  // retrieve from buffer or load page
  private ReportPage getOrLoadPage( RecordObserver observer, int docPageN, boolean ignoreCache, boolean include, boolean canNavigate, boolean allowText, boolean keepCancelled) {

    // once the last page is known, clear the include flag
    if ( lastPageFound ){
      include = false;
    }

    // pick up page already requested or in cache
    ReportPage page = pageBuffer.getPage( docPageN, ignoreCache, include );
    // A new ReportPage is made when the buffer has none for this number; it is only stored in the
    // buffer on the asynchronous path or after it gains content through registerPage.
    if ( page == null ) {
      page = new ReportPage( client, jobObserver, this, reportChannel, pageOffset, canKnowLastPage );
    }

    // nothing to load if finished, or if it has content and no text is needed
    if ( page.isFinished() || ( ! allowText && page.hasContent() ) ) {
      // have the page already!
    }

    // block waiting for the page
    else if ( canNavigate || allowText ) {
      startPageRequest( this, page, docPageN, ignoreCache, include );
      waitForPage( observer, page, allowText );
      // keepCancelled decides whether a cancelled page is returned as null or handed back so the
      // caller can see wasCancelled().
      if ( page.wasCancelled() ) {
        if ( keepCancelled ){
          page = null;
        }
      } else if ( page.hasContent() ){
        // check for missing bitmaps
        if ( allowText && ignoreCache && page.isMissingNeededBitmap() && reportChannel.canGetBetterPage() ){
          page = getOrLoadPage( observer, docPageN, false, include, true, true, keepCancelled );
        }
      } else {
        page = null;
      }
    }

    // otherwise request asynchronously and let a PageWatcher pick up the result
    else {
      // A PageWatcher is registered as the observer so the result reaches onPageWatcherUpdate
      // later; the unfinished page is stored now so later lookups reuse this request.
      startPageRequest( new PageWatcher( observer, page, docPageN ), page, docPageN, ignoreCache, include );
      pageBuffer.storePage( page, docPageN, ignoreCache, include );
    }

    return page;

  }
  //}}}

  //{{{ findLastPageN
  /**
   * If we don't already know the last page number, fetch the last page.
   */
  public int findLastPageN( RecordObserver observer ){
    return pageOffset + computeLastPageN( observer );
  }

  private int computeLastPageN( RecordObserver observer ){
    if ( lastPageFound ){
      return knownPageCount;
    } else if ( ! lastPageFound && reportChannel.canGetLastPageN() ){
      RecordRequest request = new RecordRequest( client );
      request.getLastPageN( 
        subreportID,
        GroupPathUtil.getLogicalGroupPath( currentGroup )
      );
      RequestResultConsumer consumer = runRecordRequest( request );
      if (  consumer != null
         && consumer.getPageN() != 0
         ){
        // A zero page number means the server did not know, so knownPageCount is returned
        // unchanged.
        markLastPageFound( consumer.getPageN() );
        return knownPageCount;
      } else {
        return knownPageCount;
      }
    } else {
      // The walk starts near the end of the buffer. For example, with 5 buffered pages it starts
      // at page 4, and never below 1.
      int onPageN = Math.max( 1, pageBuffer.getPageCount() - 1 );
      while ( true ){
        // ignoreCache is true so each page is reloaded and its last-page flags are current.
        ReportPage page = getOrLoadPage( observer, onPageN, true, true, true, false, true );
        if ( page == null ){
          return knownPageCount;
        } else if ( page.isLastDocPage() ){
          pageBuffer.markUsed( page );
          return knownPageCount;
        } else if ( lastPageFound ){
          onPageN = knownPageCount;
        } else {
          onPageN ++;
        }
      }
    }
  }
  //}}}

  //{{{ findPrintedPage
  public ReportPage findPrintedPage( RecordObserver observer, int printedPageN, int[] docPageN, int[] copyIndex ){
    // Printed page numbers are shifted by printedPageOffset before lookup, and the resulting
    // document page is shifted back by the same amount.
    ReportPage page = findPrintedPageLoop( observer, printedPageN - printedPageOffset, docPageN, copyIndex );
    docPageN[0] += printedPageOffset;
    return page;
  }

  private ReportPage findPrintedPageLoop( RecordObserver observer, int printedPageN, int[] docPageN, int[] copyIndex ){

    while ( true ){

      // locatePrintedPage fills docPageN[0] and copyIndex[0]; copyIndex stays -1 until the buffer
      // holds enough pages to place the printed number, so the loop keeps fetching.
      pageBuffer.locatePrintedPage( printedPageN, docPageN, copyIndex );

      if ( lastPageFound && docPageN[0] > knownPageCount ){

        return null;

      } else {
        // fetch page, keeping a cancelled page
        ReportPage page = fetchPage( observer, docPageN[0], false, false, true, true, false );

        if ( page == null                // cancelled for some reason!
           ){
          return null;
        }
         
        // cancelled, or the copy index has been located
        else if ( page.wasCancelled() || copyIndex[0] != -1 ){
          return page;
        }

      }

    }

  }
  //}}}

  // refresh
  //{{{ refresh
  /**
   * Refreshes this document by tossing the buffer.
   */
  public ReportPage refresh( RecordObserver observer, int docPageN, boolean partial ) {
    return refreshPage( observer, docPageN - pageOffset, partial, false );
  }

  //{{{ refreshPage
  //
  // If partial, sends a refresh-data request for the page; otherwise
  // resets the document and refetches the page.
  //
  private ReportPage refreshPage( RecordObserver observer, int canonicalPageN, boolean partial, boolean unwindered ) {

    // reset channel
    reportChannel.reset();

    if ( partial ){
      ReportPage page = new ReportPage( client, jobObserver, this, reportChannel, pageOffset, canKnowLastPage );
      page.addObserver( this );
      page.setShowErrors( canKnowLastPage );

      RecordRequest request = new RecordRequest( client );
      // The page number given to the request is document-relative; unwindered is true only for
      // interact.
      request.refreshData( canonicalPageN, unwindered, true, true, true );
      reportChannel.startRequest( request, page );

      waitForPage( observer, page, false );
      if ( page.hasContent() ){
        // A partial refresh drops all cached pages and rebuilds the page count from the one
        // returned page.
        resetToPage( page );
        pageBuffer.markUsed( page );
        return page;
      } else {
        return null;
      }

    } else {
      reset();
      // A full refresh reloads while ignoring the cache and without text.
      return fetchPage( observer, canonicalPageN, true, true, true, false, true );
    }

  }
  //}}}
  //}}}

  //{{{ interact
  /**
   * Sends a partial refresh for this page as an interaction.
   */
  public ReportPage interact( RecordObserver observer, int docPageN ) {
    return refreshPage( observer, docPageN - pageOffset, true, true );
  }
  //}}}

  // reset pages and/or everything else
  //{{{ reset
  /**
   * Forces a reget of this document.
   */
  public void reset(){
    resetPages( true );
  }
  //}}}
  //{{{ resetPages
  /**
   * Forces a reget of this document.
   */
  public void resetPages( boolean includingGroupTree ){
    // Clearing the buffer also forgets the page count and the last-page flag, so later searches do
    // not stop early against a stale count.
    pageBuffer.clear();
    knownPageCount = 0;
    lastPageFound = false;
    if ( includingGroupTree ){
      // The totaller tree is kept when a sort does not affect grouping, so the group tree is not
      // fetched again.
      totallerTree = null;
    }
    if ( status != null ) { status.lastPageChanged(); }
  }
  //}}}
  //{{{ resetToPage
  /**
   * Resets pages cached, using a page now known to be in a report.
   */
  public void resetToPage( ReportPage page ){
    reset();
    if ( page.isLastDocPageNKnown() ) {
      markLastPageFound( page.getLastDocPageN() );
    } else {
      updateKnownPageCount( page.getDocPageN() );
    }
  }
  //}}}
  //{{{ shutDown
  /**
   * Cleans up the document.
   */
  public void shutDown(){
    reset();
  }
  //}}}

  // get results of requests
  //{{{ runRecordRequest
  /**
   * Sends a record request to the server and waits until it is finished or cancelled.
   */
  private RequestResultConsumer runRecordRequest( RecordRequest request ) {

    RequestResultConsumer consumer = new RequestResultConsumer( client, jobObserver, reportChannel );
    consumer.addObserver( this );
    consumer.setShowErrors( canKnowLastPage );
    reportChannel.startRequest( request, consumer );

    // wait
    while ( true ) {
      synchronized ( this ) {

        // finished?
        if ( consumer.isFinished() || consumer.wasCancelled() ) {
          break;
        }

        // else wait for something to happen!
        try {
          wait();
        }
        catch( InterruptedException ie ) {
        }
      }
    }
    consumer.removeObserver( this );

    // Any error or missing content yields null; codes 55 and 54 additionally reset or restart the
    // client, as in every other wait helper here.
    if ( consumer.hasContent() && consumer.getErrorCode() == 0 ){
      return consumer;
    } else {
      // error code 55 resets the client, 54 restarts it
      if ( consumer.getErrorCode() == 55 ) {
        client.reset();
      } else if ( consumer.getErrorCode() == 54 ) {
        client.restart();
      }
      return null;
    }
  }
  //}}}

  // get results of requests
  //{{{ page collector & stuff
  /**
   * Registers the observer on the page and starts a page request, unless
   * the page already has a producer.
   */
  private synchronized void startPageRequest( RecordObserver observer, ReportPage page, int docPageN, boolean unwindered, boolean bitmaps ) {

    // set up to register the page and then get the view
    page.addObserver( observer );
  
    // The observer is attached even when a request is already running, so a second caller for the
    // same page is also notified.
    if ( page.getProducer() != null ) {
      // already running
      return;
    } else {
    
      RecordRequest request = new RecordRequest( client );
      request.getPage( 
        subreportID,
        GroupPathUtil.getLogicalGroupPath( currentGroup ),
        docPageN,
        unwindered,
        bitmaps,
        pageBuffer.getRequestKey( docPageN )
        );
      reportChannel.startRequest( request, page );
    }
  }
  //}}}

  //{{{ waitForPage
  /**
   * Waits until the page is finished or cancelled, or, unless forbidNullPage
   * is true, has some content.
   */
  private void waitForPage( RecordObserver observer, ReportPage page, boolean forbidNullPage ){

    while ( true ){
      synchronized( this ){
        // finished
        if ( page.isFinished() ){
          break;
        // have some content we can go on with
        } else if ( ! forbidNullPage && page.hasContent() ){
          if ( observer != null ) {
            page.addObserver( observer );
          }
          break;
        // cancelled immediately
        } else if ( page.wasCancelled() ){
          break;
        // else wait for something to happen!
        } else {
          try {
            wait();
          } catch ( InterruptedException ie ){}
        }
      }
    }
    
    // don't need to know about updates now
    page.removeObserver( this );

    // deliver page to main buffer
    if ( page.hasContent() ) {
      registerPage( page );
    }
    if ( page.getErrorCode() == 55 ){
      client.reset();
    } else if ( page.getErrorCode() == 54 ){
      client.restart();
    }

  }
  //}}}

  //{{{ onPageWatcherUpdate
  /**
   * Called by a PageWatcher when its page is updated; registers the page
   * or marks it empty in the buffer.
   */
  synchronized void onPageWatcherUpdate( RecordObserver observer,
                                         ReportPage page, int docPageN 
                                       ){
    if ( page.hasContent() ){
      registerPage( page );
      if ( observer != null ){
        page.addObserver( observer );
        observer.recordUpdate( page );
      }
    } else {
      // An empty result is recorded for this page number so the buffer does not keep treating it
      // as pending.
      pageBuffer.setPageEmpty( page, docPageN );
    }
    if ( page.getErrorCode() == 55 ){
      client.reset();
    } else if ( page.getErrorCode() == 54 ){
      client.restart();
    }
  }
  //}}}

  //{{{ registerPage
  /**
   * Registers this page with the document and updates the known page count.
   */
  private synchronized void registerPage( ReportPage page ){
      
    pageBuffer.addPage( page );
    // The last page number from the page takes precedence; otherwise the page's own number only
    // ever raises the known count.
    if ( page.isLastDocPageNKnown() ) {
      markLastPageFound( page.getLastDocPageN() );
    } else {
      updateKnownPageCount( page.getDocPageN() );
    }
  }
  //}}}

  //{{{ PageWatcher
  /**
   * Watches a page requested without waiting, and hands it to the
   * document when it is updated.
   */
  private class PageWatcher implements RecordObserver {

    private RecordObserver delegate;
    private ReportPage     watchedPage;
    private int            pageIndex;
    /**
     * Each watcher takes the next value of the shared static counter for its name; the increment
     * is not synchronized.
     */
    private int            observerId    = observerCount ++;

    public PageWatcher( RecordObserver delegate, ReportPage watchedPage, int pageIndex ){
      this.delegate = delegate;
      this.watchedPage = watchedPage;
      this.pageIndex = pageIndex;
    }
    public String getObserverName(){
      return new StringBuffer().append("PageWatcher #").append(observerId).toString();
    }

    public void recordUpdate( RecordConsumer producer ){
      // The watcher detaches itself on its first update, so the document gets only one callback
      // per request.
      watchedPage.removeObserver( this );
      onPageWatcherUpdate( delegate, watchedPage, pageIndex );
    }

  }
  //}}}

  // get totallers etc
  //{{{ getTotaller
  public TotallerTree[] getTotallers( RecordObserver observer ) {
    TotallerTree totaller = getTotallerTree( observer );
    if ( totaller == null ) {
      return null;
    } else {
      return new TotallerTree[]{ totaller };
    }
  }
  //}}}

  //{{{ getTotallerTree
  /**
   * Gets the totaller tree for this document, fetching it if necessary.
   */
  public TotallerTree getTotallerTree( RecordObserver observer ) {
    return findTotallerTree( observer, currentGroup );
  }

  private TotallerTree findTotallerTree( RecordObserver observer, ReportGroup currentGroup ) {

    if ( totallerTree == null ){

      // Drill-down documents derive their tree from the root document's tree, narrowed to this
      // group when it has content, and stopped from receiving further updates.
      if ( parentDocument != null ){
        totallerTree = parentDocument.findTotallerTree( observer, currentGroup );
        if ( totallerTree != null ){
          if ( totallerTree.hasContent() ){
            totallerTree = totallerTree.createDrillDownTotaller( currentGroup );
          }
          totallerTree.stop();
        }
        return totallerTree;
      }

      totallerTree = new TotallerTree( client, jobObserver, this, reportChannel );
      fetchTotaller( observer, GroupPathUtil.getLogicalGroupPath( currentGroup ) );

    // refetch from existing totaller if the group is incomplete
    } else if ( currentGroup != null ){

      // fetch up parents
      fetchParentGroups( currentGroup.getLogicalGroupPath() );

      // A group with missing subgroups causes the whole tree to be cleared and fetched again for
      // this group; any running fetch is awaited first.
      if ( currentGroup.hasMissingSubgroup() ) {
        if ( ! totallerTree.isFinished() ) {
          waitForTotaller();
        }
        totallerTree.finished( false );
        totallerTree.clear();
        fetchTotaller( null, GroupPathUtil.getLogicalGroupPath( currentGroup ) );
      }

    }

    if ( totallerTree == null ) {
      return null;
    } else {
      if ( totallerTree.hasContent() ) {
        return totallerTree;
      } else {
        // Codes 55 and 54 reset or restart the client, as in runRecordRequest.
        if ( totallerTree.getErrorCode() == 55 ){
          client.reset();
        } else if ( totallerTree.getErrorCode() == 54 ){
          client.restart();
        }
        return null;
      }
    }

  }

  //{{{ fetchTotaller
  private void fetchTotaller( RecordObserver observer, int[] groupPath ) {

    totallerTree.addObserver( this );
    totallerTree.setShowErrors( canKnowLastPage );

    RecordRequest request = new RecordRequest( client );
    request.getTotaller( subreportID, groupPath );
    reportChannel.startRequest( request, totallerTree );

    // wait
    while ( true ) {
      synchronized ( this ) {

        // finished?
        if ( totallerTree.isFinished() ) {
          break;
        }

        // cancelled?
        if ( totallerTree.wasCancelled() ) {
          break;
        }

        // got content, fire observer
        if ( totallerTree.hasContent() && observer != null ) {
          totallerTree.addObserver( observer );
          break;
        }

        // else wait for something to happen!
        try {
          wait();
          // resetPages can set totallerTree to null while this thread waits; returning then avoids
          // dereferencing it.
          if ( totallerTree == null ){
            return;
          }
        }
        catch( InterruptedException ie ) {
        }
      }
    }
    totallerTree.removeObserver( this );
  }
  //}}}

  //{{{ waitForTotaller
  /**
   * We wait for the totaller to finish with or without any error
   */
  private void waitForTotaller(){
    totallerTree.addObserver( this );
    while ( true ) {
      synchronized ( this ) {
        // finished?
        if ( totallerTree.isFinished() ) {
          break;
        }
        // cancelled?
        if ( totallerTree.wasCancelled() ) {
          break;
        }
        // else wait for something to happen!
        try {
          wait();
          if ( totallerTree == null ){
            return;
          }
        }
        catch( InterruptedException ie ) {
        }
      }
    }
    totallerTree.removeObserver( this );
  }
  //}}}

  //{{{ fetchMissingNodes
  /**
   * Ensures the group exists in this document, fetching it if needed.
   */
  public void fetchMissingNodes( RecordObserver observer, ReportGroup group ) {
    fetchGroupNodes( observer, GroupPathUtil.getLogicalGroupPath( group ) );
  }

  //{{{ fetchGroupNodes
  /**
   * Ensures the group exists in the totaller tree and fetches it if needed.
   */
  private void fetchGroupNodes( RecordObserver observer, int[] groupPath ) {

    // we've got a parent, call it
    if ( parentDocument != null ){
      parentDocument.fetchGroupNodes( observer, groupPath );
      return;
    }

    // fetch parent groups anyway
    fetchParentGroups( groupPath );
    ReportGroup fetchedGroup = totallerTree.getGroup( groupPath );
    // The root tree is refetched for the given path when the group is absent or incomplete, after
    // its parents have been ensured.
    if ( fetchedGroup == null || fetchedGroup.hasMissingSubgroup() ) {
      if ( ! totallerTree.isFinished() ){
        waitForTotaller();
      }
      totallerTree.finished( false );
      totallerTree.clear();
      fetchTotaller( observer, groupPath );
    }

  } //}}}

  //{{{ fetchParentGroups
  /**
   * Fetch the parent group first, and then the subgroup.
   */
  private void fetchParentGroups( int[] groupPathN ){
    // Parents are fetched recursively from the root down: for path {2,5,1}, {2,5} and then {2} are
    // ensured first. Null paths and one-level paths need nothing.
    if ( groupPathN != null && groupPathN.length > 1 ) {
      int[] parentGroupPathN = new int[ groupPathN.length - 1 ];
      for ( int i = 0; i < groupPathN.length - 1; i ++) {
        parentGroupPathN[i] = groupPathN[i];
      }
      fetchGroupNodes( this, parentGroupPathN );
    }
  } //}}}
  //}}}

  //{{{ getGroup
  /**
   * Get group on root
   */
  public ReportGroup getGroup( int[] groupPath ){

    if ( parentDocument != null ){
      return parentDocument.getGroup( groupPath );
    } else {
      if ( totallerTree == null ){
        return null;
      } else {
        return totallerTree.getGroup( groupPath );
      }
    }
  } //}}}
  //}}}

  //{{{ getGroupForChart
  /**
   * Drill down from a chart.
   */
  public ReportGroup getGroupForChart( int pageN, int seriesN, int categoryN ){

    RecordRequest request = new RecordRequest( client );
    request.drillDownOnChart( 
      subreportID, 
      GroupPathUtil.getLogicalGroupPath( currentGroup ), 
      pageN - pageOffset,
      seriesN,
      categoryN
    );
    return runGroupRequest( request );
  } //}}}
 
  //{{{ getGroupForMap
  /**
   * Drill down from a map.
   */
  public ReportGroup getGroupForMap( int pageN, int mapN, int zoneN ){
    RecordRequest request = new RecordRequest( client );
    request.drillDownOnMap( 
      subreportID, 
      GroupPathUtil.getLogicalGroupPath( currentGroup ), 
      pageN - pageOffset, 
      mapN,
      zoneN
    );
    return runGroupRequest( request );
  } //}}}
  
  //{{{ runGroupRequest
  /* runs a request to get a group within this document. */
  private ReportGroup runGroupRequest( RecordRequest request ) {

    // get page n,group handle
    RequestResultConsumer consumer = runRecordRequest( request );

    // parse results
    if ( consumer == null ){
      return null;
    } else if ( consumer.getGroupPath() == null || consumer.getGroupPath().length == 0 ){
      return null;
    } else {
      return new ReportGroup( consumer.getGroupIndex(), consumer.getGroupPath(), this );
    }
  } //}}}
  
  //{{{ getCurrentGroup
  public ReportGroup getCurrentGroup() {
    return currentGroup;
  }
  //}}}

  //{{{ canExport
  public boolean canExport( int typeID ) {
    return reportChannel.canExport()
      && ( subreportID == null     || reportChannel.canExportSubreport() ) 
      && ( currentGroup == null    || reportChannel.canExportDrillDown() ) 
      ;
  }
  //}}}

  //{{{ getExportInfo
  /**
   * Requests export information for this report as a string.
   */
  public String getExportInfo( int typeID, String options, String destinationName ) {

    client.getCoreStrings();
    RecordRequest request = new RecordRequest( client );
    request.getExportInfo( 
      subreportID, 
      GroupPathUtil.getLogicalGroupPath( currentGroup ), 
      options, 
      destinationName 
    );
    StringResultConsumer consumer = new StringResultConsumer( client, jobObserver, reportChannel );
    consumer.addObserver( this );
    consumer.setShowErrors( canKnowLastPage );
    reportChannel.startRequest( request, consumer );
    consumer = (StringResultConsumer)waitForConsumer( consumer );

    // The string is returned only on a clean, uncancelled finish; otherwise null.
    if (  consumer == null 
       || consumer.getErrorCode() != 0
       || consumer.wasCancelled()
       ){
      return null;
    } else {
      return consumer.getResult();
    }
  }
  //}}}

  //{{{ exportToFile
  /**
   * Exports this report to the given file.
   */
  public void exportToFile( int typeID, int start, int end, int pageN, File file ) {

    CoreStrings coreStrings = client.getCoreStrings();
    RecordRequest request = new RecordRequest( client );
    request.export( 
      subreportID, 
      GroupPathUtil.getLogicalGroupPath( currentGroup ), 
      start, 
      end, 
      pageN
    );
    ExportFileConsumer consumer = new ExportFileConsumer( client, jobObserver, reportChannel, file );
    consumer.addObserver( this );
    consumer.setShowErrors( canKnowLastPage );
    reportChannel.startRequest( request, consumer );
    consumer = (ExportFileConsumer)waitForConsumer( consumer );
    if (  consumer != null 
       && consumer.getErrorCode() == 0
       && ! consumer.wasCancelled()
       ){
      client.showNormalMessage( coreStrings.exportCompleted );
    }
  }
  //}}}
  
  //{{{ waitForConsumer
  /* Waits for a RequestResultConsumer to finish or be cancelled.
   */
  private RequestResultConsumer waitForConsumer( RequestResultConsumer consumer ){
    while ( true ) {
      synchronized ( this ) {
        // finished?
        if ( consumer.isFinished() ) {
          break;
        }
        // cancelled?
        else if ( consumer.wasCancelled() ) {
          break;
        }
        // else wait for something to happen!
        else {
          try {
            wait();
          }
          catch( InterruptedException ie ) {
          }
        }
      }
    }
    consumer.removeObserver( this );
    if ( consumer.getErrorCode() == 0 ){
      return consumer;
    } else {
      if ( consumer.getErrorCode() == 55 ) {
        client.reset();
      } else if ( consumer.getErrorCode() == 54 ) {
        client.restart();
      }
      return null;
    }
  } //}}}


  //{{{ exportToBrowser
  /**
   * Opens the export stream in a new browser window, if the client has a document URL.
   */
  public void exportToBrowser( int typeID, int pageStart, int pageEnd, int pageN ) {

    if ( client.getDocumentURL() != null ){

      RecordRequest request = new RecordRequest( client );
      request.export( 
        subreportID, 
        GroupPathUtil.getLogicalGroupPath( currentGroup ), 
        pageStart, 
        pageEnd, 
        pageN
      );
      String url = reportChannel.getExportStreamDefinition( request );

      // show the stream
      if ( url != null ){
        try {
          client.showDocument( new URL( url ), "_blank" );
        } catch ( MalformedURLException mbe ){
          mbe.printStackTrace();
        }
      }

    }
  }
  //}}}

  //{{{ hasGroupTree
  public boolean getHasGroupTree( int level ){
    return hasGroupTree;
  }

  public void setHasGroupTree( boolean hasGroupTree ){
    this.hasGroupTree = hasGroupTree;
  }
  //}}}

  // observer identity
  //{{{ getObserverName
  public String getObserverName(){
    return new StringBuffer().append("UniDocument #").append(documentN).toString();
  }
  //}}}
  //{{{ recordUpdate
  /**
   * Called when a watched consumer is updated; wakes all waits so they
   * re-test their conditions.
   */
  public synchronized void recordUpdate( RecordConsumer producer ){
    notifyAll();
  }
  //}}}

}
