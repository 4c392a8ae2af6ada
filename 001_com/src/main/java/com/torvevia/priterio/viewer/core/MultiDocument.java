package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.util.Hashtable;

/**
 * A report shown as one document but built from several ChildReportDocument segments, one per
 * channel. Page-Ns run on across segments. Each segment holds the pages after its page offset, up
 * to its last page-N. Long commands walk the segments in order and can be stopped between segments
 * through stop().
 */
class MultiDocument
extends ReportDocument
implements Stoppable {

    /*
     * The channels to segments of the report.
     */
    private ReportChannel[] channels;

    /*
     * The report document segments.
     */
    private ChildReportDocument[] segments;

    /*
     * Set when the current multi-segment command is stopped.
     */
    private boolean cancelled;


    /*
     ***************************************************************************
     * Constructors
     ***************************************************************************
     */
                                                                                
    /**
     * Creates a ReportDocument of several segments.
     *
     * @param reportClient the manager for the report client.
     * @param jobObserver manages jobs for this ReportDocument.
     * @param channels the channels of the report segments.
     */
    public MultiDocument(ReportClient reportClient, JobObserver jobObserver,
        ReportChannel[] channels) {

        super(reportClient, jobObserver);

        this.channels = channels;
        // Slot i of segments belongs to channel i. Slots stay null until start() fills them, and
        // stay null for null channels or after a stopped start. The accessors that read the first
        // or last slot assume at least one channel; with an empty array they throw.
        this.segments = new ChildReportDocument[this.channels.length];

    }

    /*
     ***************************************************************************
     * Initialization
     ***************************************************************************
     */
                                                                                
    /**
     * Starts the report from the beginning.
     */
    public void start() {

        // Clearing the flag before the loop means a stop() from an earlier command does not end
        // this one. The job is registered only while the segments are built.
        this.cancelled = false;
        this.jobObserver.addJob(this);

        // The page offset handed to each segment is the last page-N of the segment before it. If
        // the first segment ends at page-N 5, the second is built with 5 and its first page is
        // page-N 6.
        int cumulative_page_count = 0;

        for (int i = 0; i < this.segments.length; i++) {

            if (this.channels[i] == null) {
                continue;
            }

            // Only the final array slot counts as the last segment, here and in findSegment,
            // whatever earlier slots were skipped.
            boolean last_segment = (i == this.segments.length - 1);

            this.segments[i] =
                new ChildReportDocument(this.reportClient, this.jobObserver,
                this.channels[i], cumulative_page_count, last_segment);
            this.segments[i].setDocumentID(i);

            // A status set before start() is passed on here. One set later reaches the segments
            // through setDocumentStatus.
            if (this.documentStatus != null) {
                this.segments[i].setDocumentStatus(this.documentStatus);
            }    
        
            if (!last_segment) {
                // The next segment's offset depends on where this one ends, so every segment but
                // the last must find its last page before the next is built. The last segment's
                // end is never needed here.
                cumulative_page_count =
                    this.segments[i].findLastPageN(null);
            }

            // Checked only after a segment is complete, so a stop during a build takes effect
            // before the next slot. Slots after the break stay null.
            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                // Messages are cleared between segments only, never after the last one.
                this.reportClient.clearMessage();
            }

        }

        // Reached after a normal end and after a break alike.
        this.jobObserver.removeJob(this);

    }

    /*
     ***************************************************************************
     * Report Document Attributes
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the ReportChannel for the report this document is generating.
     *
     * @return the ReportChannel for this document.
     */
    public ReportChannel getReportChannel() {

        // The first slot stands for the whole document for channel, name, server parameters and
        // selection formula. Until it is built, null is returned.
        return (this.segments[0] == null) ? null :
            this.segments[0].getReportChannel();

    }

    /**
     * Returns the ReportChannel of the segment holding a page.
     *
     * @return the ReportChannel for the page's segment.
     */
    public ReportChannel getReportChannel(int pageN) {

        ChildReportDocument document = this.findSegment(pageN);
        return (document == null) ?
            null : document.getReportChannel();

    }

    /**
     * Returns the filename of the report this document is generating.
     *
     * @return the report filename.
     */
    public String getReportName() {

        // An empty string rather than null until the first segment exists.
        return (this.segments[0] == null) ? "" :
            this.segments[0].getReportName();

    }

    /**
     * Get the title of the first segment.
     *
     * @return the title of this document's report.
     */
    public String getReportTitle() {

        return this.getReportTitle(0);

    }

    /**
     * Get the title of a segment.
     *
     * @return the title of the segment's report.
     */
    public String getReportTitle(int segment_offset) {

        // Here segment_offset is an index into segments, not a page-N; a value outside the array
        // throws.
        return (this.segments[segment_offset] == null) ? "" :
            this.segments[segment_offset].getReportTitle();

    }


    /**
     * Returns the server params for the document.
     *
     * @return the server params for the document.
     */
    public String getServerParameters() {

        return (this.segments[0] == null) ? null :
            this.segments[0].getServerParameters();

    }

    /**
     * Sets the status of this document.
     *
     * @param documentStatus the document status.
     */
    public void setDocumentStatus(DocumentStatus documentStatus) {

        // The superclass stores the status first, and each built segment then gets that same
        // object. Segments built later get it in start().
        super.setDocumentStatus(documentStatus);

        for (int i = 0; i < this.segments.length; i++) {

            if (this.segments[i] != null) {

                this.segments[i].setDocumentStatus(this.documentStatus);

            }

        }   

    }

    /*
     ***************************************************************************
     * Page-N Attributes
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the page-N of the first page in the report.
     *
     * @return the first page-N.
     */
    public int getFirstPageN() {
                                                                                
        // Page-Ns are 1-based across all segments.
        return 1;

    }

    /**
     * Returns the page-N of the last page currently in the report.
     *
     * @return the last page-N.
     */
    public int getLastPageN() {
                                                                                
        // Page-Ns run on across segments, so the last segment's last page-N is the document's.
        // Until the final slot is built this reports 1, and isLastPageNKnown reports false.
        return (this.segments[this.segments.length - 1] == null) ?
            1 : this.segments[this.segments.length - 1].getLastPageN();

    }

    /**
     * Tells whether the last page-N of the document is known yet.
     *
     * @return boolean indicating whether the last page-N is known.
     */
    public boolean isLastPageNKnown() {

        return (this.segments[this.segments.length - 1] == null) ? false :
            this.segments[this.segments.length - 1].isLastPageNKnown();

    }

    /*
     ***************************************************************************
     * Drill-Down
     ***************************************************************************
     */
                                                                                
    /**
     * Returns a ReportDocument that contains the details of drilling down on a
     * group.
     *
     * @param group the group to drill down on.
     * @return the drill-down ReportDocument.
     */
    public synchronized ReportDocument getDrillDownDocument(ReportGroup group) {

        // Delegated to the document that owns the group, not to a segment found by page-N.
        return group.getDocument().getDrillDownDocument(group);

    }

    /*
     ***************************************************************************
     * Subreports
     ***************************************************************************
     */
                                                                                
    /**
     * Gets the identifier of the subreport on a page.
     *
     * @param page_n a page of the parent report.
     */
    public SubreportID getSubreportID(int page_n) {

        // page_n picks the segment and is passed on unchanged.
        return this.findSegment(page_n).getSubreportID(page_n);

    }

    /**
     * Gets a document representing a subreport part of this ReportDocument.
     *
     * @return the subreport document.
     */
    public synchronized ReportDocument getSubreportDocument(
        SubreportID subreport_id) {

        // Delegated to the parent document recorded in the identifier.
        return subreport_id.getParentDocument().
            getSubreportDocument(subreport_id);

    }

    /*
     ***************************************************************************
     * Lifecycle
     ***************************************************************************
     */

    /**
     * Closes all resources associated with this document.
     */
    public synchronized void close() {

        // Unbuilt slots are skipped, and the cancel flag plays no part here.
        for (int i = 0; i < this.segments.length; i++) {

            if (this.segments[i] != null) {

                this.segments[i].close();

            }

        }

    }

    /*
     ***************************************************************************
     * Parameters
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the selection formula, or null.
     *
     * @return the selection formula string.
     */
    public String getSelectionFormula() {
                                                                                
        return (this.segments[0] == null) ? null :
            this.segments[0].getSelectionFormula();

    }

    /**
     * Sets the selection formula on the report.
     *
     * @param formula the new selection formula string.
     * @return whether the report changed.
     */
    public boolean setSelectionFormula(int segment_offset, String formula) {

        // segment_offset is resolved through findSegment, so it is read as a page-N here. The
        // segment always receives 0 as its own offset.
        return this.findSegment(segment_offset).setSelectionFormula(0, formula);

    }

    /**
     * Sets the selection formulas on the report segments.
     *
     * @param formulas the new selection formula strings, one per segment.
     * @return whether the report changed.
     */
    public boolean setSelectionFormula(String[] formulas) {
                                                                                
        // Same stop pattern as start(): the flag is cleared and the job is registered for the loop
        // only.
        this.cancelled = false;
        this.jobObserver.addJob(this);

        boolean anythingChanged = false;

        // Only the shorter of the two lengths is used. Extra formulas are ignored, and segments
        // past the end of formulas keep their formula.
        int max = (formulas.length > this.segments.length) ?
            this.segments.length : formulas.length;

        for (int i = 0; i < max; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            // The null check comes first so a missing segment is skipped. Every segment is still
            // visited after one reports a change.
            if ((this.segments[i] != null) &&
                this.segments[i].setSelectionFormula(0, formulas[i])) {

                anythingChanged = true;

            }

            if (this.cancelled) {
                break;
            }

            // last_segment compares with the segment count, not with max, so when formulas is
            // shorter the message is also cleared after the final formula.
            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return anythingChanged;

    }

    /**
     * @param segment_offset the segment the group is in.
     * @param sort_spec contains the details of the requested change.
     */
    public void changeSort(int segment_offset, SortSpecification sort_spec) {

        // segment_offset both picks the segment as a page-N and is passed on unchanged. A page
        // that no segment holds makes this a no-op.
        ChildReportDocument segment = this.findSegment(segment_offset);

        if (segment != null) {

            segment.changeSort(segment_offset, sort_spec);

        }

    }
                                                                                
    /**
     * Gets a list of fields from the segment holding a page.
     *
     * @param hashtable an empty hashtable to contain the values.
     */
    public void buildReportFieldList(
        int segment_offset,
        Hashtable hashtable) {

        // As in changeSort, segment_offset is a page-N. A page that no segment holds leaves
        // hashtable untouched.
        ChildReportDocument segment = this.findSegment(segment_offset);

        if (segment != null) {

            segment.buildReportFieldList(segment_offset, hashtable);

        }

    }

    /*
     ***************************************************************************
     * Find
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the first ReportPage segment of a group on the client.
     *
     * @param recordObserver tracks the progress of the request.
     * @return the first page of the group.
     */
    public ReportPage findPage(RecordObserver recordObserver,
        ReportGroup group) {

        // Delegated to the document that owns the group.
        return group.getDocument().findPage(recordObserver, group);

    }

    /**
     * Searches for the next instance of the search string.
     *
     * @param recordObserver tracks the progress of the request.
     * @param find_string the text to find.
     * @param segment_offset the starting position.
     * @return ReportPage segment of the result.
     */
    public ReportPage findPage(
        RecordObserver recordObserver,
        String find_string,
        int segment_offset) {

        // The search begins in the segment holding segment_offset, read as a page-N, and moves
        // forward through later segments. Earlier segments are never searched. With no such
        // segment, nothing is registered and null is returned.
        ChildReportDocument segment = this.findSegment(segment_offset);

        if (segment == null) {
            return null;
        }

        this.cancelled = false;
        this.jobObserver.addJob(this);

        ReportPage report_page = null;

        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                // Reaching the starting segment sets segment to null, which from then on means
                // every segment is searched. The starting segment is searched from segment_offset
                // itself.
                if (next_segment == segment) {
                    segment = null;
                } else if (segment == null) {
                    // Later segments are searched from their first page-N. If the next segment's
                    // offset is 10, its search starts at page-N 11.
                    segment_offset = next_segment.getPageOffset() + 1;
                }

                if (segment == null) {

                    report_page = next_segment.findPage(recordObserver,
                        find_string, segment_offset);

                    if (report_page != null) {

                        // The first hit ends the walk, and later segments are not searched.
                        break;

                    }

                }

            }

            // Checked on every slot, including null and skipped ones.
            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return report_page;

    }

    /**
     * Searches for the next instance of the search string.
     *
     * @param recordObserver tracks the progress of the request.
     * @param find_string the text to find.
     * @param segment_offset the starting position.
     * @return ReportPage segment of the result.
     */
    public ReportPage findPage(
        RecordObserver recordObserver,
        String find_string,
        int segment_offset,
        int[] pair_offset) {

        ChildReportDocument segment = this.findSegment(segment_offset);

        if (segment == null) {
            return null;
        }

        this.cancelled = false;
        this.jobObserver.addJob(this);

        ReportPage report_page = null;

        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                if (next_segment == segment) {
                    segment = null;
                } else if (segment == null) {
                    segment_offset = next_segment.getPageOffset() + 1;
                }

                if (segment == null) {

                    // Same walk as the search above. pair_offset is passed unchanged to each
                    // segment searched.
                    report_page = next_segment.findPage(recordObserver,
                        find_string, segment_offset, pair_offset);

                    if (report_page != null) {

                        break;

                    }

                }

            }

            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return report_page;

    }

    /**
     * Searches for a linked page.
     *
     * @param recordObserver tracks the progress of the request.
     * @param hyperlink_id the page-N used to locate the segment and search.
     * @param is_bookmark whether this is a group or bookmark hyperlink.
     * @param findNext whether to return next or previous found page.
     * @return ReportPage segment of the result.
     */
    public ReportPage findPage(
        RecordObserver recordObserver,
        int hyperlink_id,
        boolean is_bookmark,
        boolean findNext,
        boolean ignoreCurrent,
        boolean searchVisible) {

        // hyperlink_id is read as a page-N to pick the segment, and the search stays inside that
        // one segment.
        ChildReportDocument segment = this.findSegment(hyperlink_id);

        if (segment == null) {
            return null;
        }

        return segment.findPage(recordObserver, hyperlink_id,
            is_bookmark, findNext, ignoreCurrent, searchVisible);

    }

    /*
     ***************************************************************************
     * Refreshing Pages
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the last page number in the report.
     *
     * @param recordObserver tracks the progress of the request.
     * @return the last page number.
     */
    public int findLastPageN(RecordObserver recordObserver) {

        // Only the last slot is asked, since its last page-N is the document's. The result is 1
        // until that slot is built.
        return (this.segments[this.segments.length - 1] == null) ?
            1 : this.segments[this.segments.length - 1].
            findLastPageN(recordObserver);

    }

    /**
     * Fetches the page matching find_pageN at the current printer settings.
     *
     * @param recordObserver tracks the progress of the request.
     * @param find_pageN the page number, based on the old print settings.
     * @return the ReportPage in the current print settings.
     */
    public ReportPage findPrintedPage(
        RecordObserver recordObserver, int find_pageN,
        int[] docPageN, int[] partN) {

        // Segments are tried in order, each with a print offset carried over from the one before.
        // docPageN and partN need at least one element, which the segment fills.
        this.cancelled = false;
        this.jobObserver.addJob(this);

        ReportPage report_page    = null;
        int        segment_offset = 0;

        for (int i = 0; i < this.segments.length; i++) {

            ChildReportDocument segment = this.segments[i];

            if (segment != null) {

                segment.setPrintOffset(segment_offset);
                report_page = segment.findPrintedPage(recordObserver, find_pageN,
                    docPageN, partN);
                // The walk moves on only when no page was found, this segment's end is known, and
                // docPageN[0] is exactly one past its last page-N.
                if ((report_page != null) || !segment.isLastPageKnown() ||
                    (docPageN[0] != segment.getLastPageN() + 1)) {

                    break;

                }
                // The next print offset is this segment's last page-N. A segment ending at page-N
                // 8 leaves docPageN[0] at 9, so the next segment gets offset 8.
                segment_offset = docPageN[0] - 1;

            }

            if (this.cancelled) {
                break;
            }

        }

        this.jobObserver.removeJob(this);
        return report_page;

    }

    /**
     * Fetches the page matching page_n from the server.
     *
     * @param recordObserver tracks the progress of the request.
     * @param page_n the page-N.
     * @return the raw ReportPage.
     */
    public ReportPage refresh(
        RecordObserver recordObserver, int page_n, boolean then_apply) {

        // A page-N that no segment holds falls back to page 1 of the first slot. If that slot is
        // null, no segment matches and null is returned after the walk.
        ChildReportDocument segment = this.findSegment(page_n);

        if (segment == null) {

            segment = this.segments[0];
            page_n = 1;

        }

        this.cancelled = false;
        this.jobObserver.addJob(this);

        ReportPage report_page = null;
        int        page_count  = 0;

        // Every built segment is refreshed, not only the one holding page_n. Page offsets are
        // rebuilt from the refreshed segments as the walk goes.
        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                if (next_segment == segment) {
                    report_page = next_segment.refresh(recordObserver, page_n,
                        then_apply);
                } else {
                    // Other segments refresh from their first page-N, one past the end of the
                    // segment before.
                    next_segment.refresh(recordObserver, page_count + 1,
                        then_apply);
                }

                // Set after the refresh, from the previous segment's last page-N as found in this
                // walk.
                next_segment.setPageOffset(page_count);

                if (!last_segment) {
                    page_count = next_segment.findLastPageN(null);
                }

            }

            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return report_page;

    }

    /*
     ***************************************************************************
     * Applying Parameters
     ***************************************************************************
     */
                                                                                
    /**
     * Fetches the page matching page_n from the server.
     *
     * @param recordObserver tracks the progress of the request.
     * @param page_n the page-N.
     * @return the raw ReportPage.
     */
    public ReportPage interact(RecordObserver recordObserver, int page_n) {

        // Same walk as refresh(). A page-N no segment holds falls back to page 1 of the first
        // slot, every built segment is called, and offsets are rebuilt after each one.
        ChildReportDocument segment = this.findSegment(page_n);

        if (segment == null) {

            segment = this.segments[0];
            page_n = 1;

        }

        this.cancelled = false;
        this.jobObserver.addJob(this);

        ReportPage report_page = null;
        int        page_count  = 0;

        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                if (next_segment == segment) {
                    report_page = next_segment.interact(recordObserver, page_n);
                } else {
                    next_segment.interact(recordObserver, page_count + 1);
                }

                next_segment.setPageOffset(page_count);
                if (!last_segment) {
                    page_count = next_segment.findLastPageN(null);
                }

            }

            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return report_page;

    }

    /*
     ***************************************************************************
     * Resetting and Refreshing Pages
     ***************************************************************************
     */
                                                                                
    /**
     * Resets all segments.
     */
    public void reset() {
                                                                                
        // No job is registered here, so stop() has no effect; every built segment is reset.
        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                next_segment.reset();

            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

    }

    /**
     * Shuts down all segments.
     */
    public void shutDown() {
                                                                                
        // As in reset(), every built segment is shut down with no cancel check.
        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument next_segment = this.segments[i];

            if (next_segment != null) {

                next_segment.shutDown();

            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

    }

    /*
     ***************************************************************************
     * Totalling
     ***************************************************************************
     */
                                                                                
    /**
     * Gets the totaller trees of all segments.
     *
     * @param recordObserver tracks the progress of the request.
     * @return one totaller tree per segment.
     */
    public TotallerTree[] getTotallers(RecordObserver recordObserver) {

        this.cancelled = false;
        this.jobObserver.addJob(this);

        // One slot per segment. A slot stays null for a missing segment or after a stop.
        TotallerTree[] totallerTrees = new TotallerTree[this.segments.length];

        for (int i = 0; i < this.segments.length; i++) {

            boolean last_segment = (i == this.segments.length - 1);

            ChildReportDocument segment = this.segments[i];

            if (segment != null) {

                totallerTrees[i] = segment.getTotallerTree(recordObserver);

            }

            if (this.cancelled) {
                break;
            }

            if (!last_segment) {
                this.reportClient.clearMessage();
            }

        }

        this.jobObserver.removeJob(this);
        return totallerTrees;

    }

    public void fetchMissingNodes(RecordObserver observer, ReportGroup group) {
    }

    /*
     ***************************************************************************
     * Viewer For Groups
     ***************************************************************************
     */
                                                                                
    /**
     * Gets the remote group containing the current page.
     *
     * @param current_page the current page of the client report.
     * @return always null for a multi-segment document.
     */
    public ReportGroup getGroup(int[] current_page) {
        return null;
    }

    /**
     * Gets the ReportGroup that user clicked in the chart.
     *
     * @param page_n the page-N of the chart.
     * @param page_x the x location clicked in the pixel map.
     * @param page_y the y location clicked in the pixel map.
     * @return the report or subreport group.
     */
    public ReportGroup getGroupForChart(int page_n, int page_x, int page_y) {

        ChildReportDocument segment = this.findSegment(page_n);

        if (segment == null) {

            return null;

        }

        return segment.getGroupForChart(page_n, page_x, page_y);

    }

    /**
     * Gets the ReportGroup that user clicked in the pixel map.
     *
     * @param page_n the page-N of the map.
     * @param page_x the x location clicked in the pixel map.
     * @param page_y the y location clicked in the pixel map.
     * @return the report or subreport group.
     */
    public ReportGroup getGroupForMap(int page_n, int page_x, int page_y) {

        ChildReportDocument segment = this.findSegment(page_n);

        if (segment == null) {

            return null;

        }

        return segment.getGroupForMap(page_n, page_x, page_y);

    }

    /**
     * Finds the segment holding a page-N.  The last segment takes any page
     * past its known end.
     *
     * @param page_n the page-N to locate.
     * @return the segment, or null if none holds the page.
     */
    private ChildReportDocument findSegment(int page_n) {

        // A segment holds page_n when its offset < page_n <= its last page-N; segments are scanned
        // in order and the first match wins. Only the final array slot takes pages past its end,
        // so if that slot is null, a page past the last built segment finds nothing. With offsets
        // 0 and 5 and last page-Ns 5 and 9, page-N 5 goes to the first segment and 12 to the
        // second.
        ChildReportDocument segment;

        for (int i = 0; i < this.segments.length; i++) {

            segment = this.segments[i];

            if (segment == null) {
                continue;
            }

            if ((segment.getPageOffset() < page_n) &&
                ((page_n <= segment.getLastPageN()) ||
                (i == this.segments.length - 1))) {

                return segment;

            }

        }

        return null;

    }

    /*
     ***************************************************************************
     * Hierarchy
     ***************************************************************************
     */
                                                                                
    /**
     * Returns the current group; always null for a multi-segment document.
     */
    public ReportGroup getCurrentGroup() {
                                                                                
        return null;
                                                                                
    }

    /*
     ***************************************************************************
     * Export
     ***************************************************************************
     */
                                                                                
    /**
     * Tells whether the segment holding the page can export.
     *
     * @return whether the page's segment can export.
     */
    public boolean canExport(int part_n) {

        ChildReportDocument segment = this.findSegment(part_n);

        if (segment == null) {

            return false;

        }

        return segment.canExport(part_n);

    }

    /**
     * Exports this document to a file.
     *
     * @param part_n the page-N.
     * @param all_or_pages_or_group whether to export all, present pages, or
     *        selected group.
     * @param page_or_group_n the page or group to export.
     * @param format the format of the file.
     * @param target_file the target file.
     */
    public void exportToFile(int part_n, int all_or_pages_or_group,
        int page_or_group_n, int format, File target_file) {

        ChildReportDocument segment = this.findSegment(part_n);

        if (segment != null) {

            segment.exportToFile(part_n, all_or_pages_or_group, page_or_group_n,
                format, target_file);

        }

    }

    public String getExportInfo(int part_n, String zipfile_path,
        String bitmap_url_prefix) {

        ChildReportDocument segment = this.findSegment(part_n);

        if (segment == null) {

            return null;

        }

        return segment.getExportInfo(part_n, zipfile_path, bitmap_url_prefix);

    }

    /**
     * Exports this document to a browser.
     *
     * @param part_n the page-N.
     * @param all_or_pages_or_group whether to export all, present pages, or
     *        selected group.
     * @param page_or_group_n the page or group to export.
     * @param replyto_port the port to reply to.
     */
    public void exportToBrowser(int part_n, int all_or_pages_or_group,
        int page_or_group_n,  int replyto_port) {

        ChildReportDocument segment = this.findSegment(part_n);

        if (segment != null) {

            segment.exportToBrowser(part_n, all_or_pages_or_group,
                page_or_group_n, replyto_port);

        }

    }

    /*
     ***************************************************************************
     * Hierarchy
     ***************************************************************************
     */
                                                                                
    /**
     * Tells whether the segment holding the page has a group tree.
     *
     * @param part_n the page-N.
     * @return true if no segment holds the page.
     */
    public boolean getHasGroupTree(int part_n) {

        ChildReportDocument segment = this.findSegment(part_n);

        if (segment != null) {

            return segment.getHasGroupTree(part_n);

        }

        return true;

    }

    /*
     ***************************************************************************
     * Miscellaneous
     ***************************************************************************
     */
                                                                                
    /**
     * Returns a descriptive name for this Stoppable.
     *
     * @return the name of the Stoppable.
     */
    public String getStoppableName() {

        return "MultiDocument #" + this.instanceID;

    }

    /**
     * Stops creating or refreshing an instance of MultiDocument.
     */
    public synchronized void stop() {

        // Only sets the flag. A running walk sees it after the current segment's call returns, so
        // that call is not interrupted from here.
        this.cancelled = true;
        System.err.println("Multi-document command cancelled.");

    }

}
