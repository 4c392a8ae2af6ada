/*
 * Links a block to a connection target at a y/x position and stores that link as one archive
 * record. The public constructor registers the new connector with both the parent target and the
 * block. detach removes the block side before the superclass detach runs. Reading starts from an
 * empty connector made by the private constructor. readFields then loads the record, lets the
 * superclass read its fields, and registers the connector with the report object and the block.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class BlockConnector extends ReportObjectConnector
{
    //~ Instance fields --------------------------------------------------------

    private BlockBase block = null;

    //~ Constructors -----------------------------------------------------------

    private BlockConnector()
    {
    }

    BlockConnector(
        ConnectionTarget parent,
        ReportObjectConnector.ConnectionState state,
        BlockBase block,
        int y,
        int x)
    {
        super(parent, state, y, x);

        this.block = block;
        // A null parent or block is allowed; the matching registration is simply skipped.
        if (parent != null)
        {
            parent.addConnector(this);
        }
        if (this.block != null)
        {
            this.block.addConnector(this);
        }
    }

    //~ Methods ----------------------------------------------------------------

    void detach()
    {
        if (this.block != null)
        {
            // The connector is removed before the field is cleared, and clearing it makes a second
            // detach skip this branch.
            this.block.removeConnector((ReportObjectConnector) this);
            this.block = null;
        }
        super.detach();
    }

    //is this BlockConnector an empty connector
    boolean isEmpty()
    {
        return true;
    }

    BlockBase getBlock()
    {
        return block;
    }

    void write(ITslvOutputRecordArchive brw, ReportDocument2 doc)
        throws ReportException, ArchiveException
    {
        // The superclass fields are written inside this record, so startRecord and endRecord must
        // stay paired around super.write.
        brw.startRecord(274, 1792, 1);
        super.write(brw, doc);
        brw.endRecord();
    }

    static BlockConnector read(
        ITslvInputRecordArchive brw,
        ReportDocument2 doc,
        BlockBase block,
        Formatting format)
        throws ReportException, ArchiveException
    {
        BlockConnector connector = new BlockConnector();
        connector.readFields(brw, doc, block, format);
        return connector;
    }

    private void readFields(
        ITslvInputRecordArchive brw,
        ReportDocument2 doc,
        BlockBase block,
        Formatting format)
        throws ReportException, ArchiveException
    {
        // The block is assigned here because the read path bypasses the public constructor that
        // would otherwise set it.
        this.block = block;

        brw.loadRecord(274, 1792, 101);
        super.read(brw, doc, format);
        // Any bytes super.read did not consume are skipped, so the archive ends up at the end of
        // this record.
        brw.skipRestOfRecord();

        // Registration happens only after the record has been read, and only for references that
        // are non-null.
        if (this.reportObject != null)
            this.reportObject.addConnector(this);
        if (this.block != null)
            this.block.addConnector(this);
    }

}
