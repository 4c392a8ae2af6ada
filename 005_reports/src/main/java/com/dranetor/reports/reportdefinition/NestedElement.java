/*
 * Links a report object to a containing LayoutNode as a child link. It registers itself with both
 * ends when built or read, and detaches from the container before the base class clears the rest
 * of the connection. It is persisted as a record tagged 274 that wraps the base class's saved
 * data.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

class NestedElement extends ObjectLinkInfo
{
    private LayoutNode container;
    
    private NestedElement() {
        super();
        this.container = null;
    }
    
    /**
     * Registers this link as a child of each non-null end. Either end may be null, in which case
     * that side gets no child entry.
     */
    NestedElement(final ReportObject2 reportObject, final ObjectKindPair objectKindPair, final LayoutNode obj, final int n, final int n2) {
        super(reportObject, objectKindPair, n, n2);
        this.container = null;
        this.container = obj;
        if (reportObject != null) {
            reportObject.addChild(this);
        }
        if (obj != null) {
            obj.addChild(this);
        }
    }
    
    /**
     * Removes itself from the container and clears the reference before the base class tears down
     * its own link, so a second call does not remove it again.
     */
    @Override
    void clearConnection() {
        if (this.container != null) {
            this.container.removeChild((ObjectLinkInfo)this);
            this.container = null;
        }
        super.clearConnection();
    }
    
    /**
     * Always true for this kind of link.
     */
    boolean isEmpty() {
        return true;
    }
    
    LayoutNode getContainer() {
        return this.container;
    }
    
    void save(final ITslvOutputRecordArchive reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        reportEventListener.startRecord(274, 1792, 1);
        super.save(reportEventListener, reportDocument);
        reportEventListener.endRecord();
    }
    
    /**
     * Builds an instance through the private constructor so readFields can fill it from the
     * stream.
     */
    static NestedElement read(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final LayoutNode layoutNode, final ObjectSource objectSource) throws ReportException, ReadException {
        final NestedElement nestedElement = new NestedElement();
        nestedElement.readFields(reportInputStream, reportDocument, layoutNode, objectSource);
        return nestedElement;
    }
    
    /**
     * The container is stored before loading, and registration with both ends happens only after
     * the base data is loaded. This mirrors the constructor, so a link that is read back is
     * attached like one built in code.
     */
    private void readFields(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final LayoutNode container, final ObjectSource objectSource) throws ReportException, ReadException {
        this.container = container;
        reportInputStream.loadRecord(274, 1792, 101);
        super.load(reportInputStream, reportDocument, objectSource);
        reportInputStream.skipRestOfRecord();
        if (this.connection != null) {
            this.connection.addChild(this);
        }
        if (this.container != null) {
            this.container.addChild(this);
        }
    }
}
