package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/** 
 *  Element which represent nesting sections within them
 *  
 */
class NestedSectionElement extends LayoutNode
{
    /** Creates a new nested-section element. */
    NestedSectionElement()
    {
    }

    /**
     * Creates a new nested-section element within the given owner.
     *
     * @param owner the owner in which this child is contained.
     */
    NestedSectionElement(ElementList owner)
    {
        // Passes -1 as the index to the two-argument constructor.
        this(owner, -1);
    }

    /**
     * Creates a new nested-section within the given owner.
     *
     * @param owner the owner in which this item lies.
     * @param index the index for the new item.
     */
    NestedSectionElement(ElementList owner, int index)
    {
        super(owner, index);
    }
    
    /**
     * Returns true if this object can be moved in the ReportDocument.
     *
     * @return true if this object can be moved in the ReportDocument.
     */
    boolean isMovable()
    {
        return true;
    }

    /**
     * Writes this object to a serialization stream.
     *
     * @param out a WriteStream in which to write item's properties
     * @param archive the report document that owns this element
     * @throws ReportException If write fails for any reason.
     */
    void writeTo(ITslvOutputRecordArchive out, ReportDocument archive)
        throws ReportException, ArchiveException
    {
        // The opening record holds only this element's own properties. It is closed before the
        // children are written.
        out.startRecord(271,
                 1792,
                 1);
        
        super.writeTo(out, archive);

        out.endRecord ();

        // Children are written as separate records between the opening and closing records.
        // readFrom expects exactly this order.
        super.writeChildren(out, archive);

        // This empty record marks the end of the children.
        out.startRecord(272,
                 1792,
                 0);
        out.endRecord ();
    }

    void readFrom(ITslvInputRecordArchive in, ReportDocument archive)
        throws ReportException, ArchiveException
    {
        in.loadRecord(271,
                 1792,
                 101);
        
        super.readFrom(in, archive);
        
        in.skipRestOfRecord ();
        // Children are read after the opening record is closed, mirroring writeTo.
        super.readChildren(in, archive);
        in.loadRecord(272,
                 1792,
                 101);
        in.skipRestOfRecord ();
    }

}
