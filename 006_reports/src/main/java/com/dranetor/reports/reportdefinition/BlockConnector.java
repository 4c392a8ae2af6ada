package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * This connector links a report object to a block, registering itself with both ends so it can be
 * removed from each on detach.
 */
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
        // The superclass is initialised before the block field is set; then both the parent and
        // the block register this connector.
        super(parent, state, y, x);

        this.block = block;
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
        // The block is unregistered and the field cleared before the superclass detaches, so a
        // second detach does not touch the block again.
        if (this.block != null)
        {
            this.block.removeConnector((ReportObjectConnector) this);
            this.block = null;
        }
        super.detach();
    }

    //is this BlockConnector an empty connector
    boolean isEmpty()
    {
        // This always returns true, whatever the state of the block or parent.
        return true;
    }

    BlockBase getBlock()
    {
        return block;
    }

    void write(BinaryWriter brw, ReportDocument2 doc)
        throws ReportException, SerializationException
    {
        // The writer uses record version 1; the reader opens the same record type with 101, so the
        // two numbers must be changed in step.
        brw.beginRecord(274, 1792, 1);
        super.write(brw, doc);
        brw.endRecord();
    }

    static BlockConnector read(
        BinaryReader brw,
        ReportDocument2 doc,
        BlockBase block,
        Formatting format)
        throws ReportException, SerializationException
    {
        // The private constructor skips registration; readFields does it once the superclass
        // fields are loaded.
        BlockConnector connector = new BlockConnector();
        connector.readFields(brw, doc, block, format);
        return connector;
    }

    private void readFields(
        BinaryReader brw,
        ReportDocument2 doc,
        BlockBase block,
        Formatting format)
        throws ReportException, SerializationException
    {
        this.block = block;

        brw.beginRecord(274, 1792, 101);
        super.read(brw, doc, format);
        brw.endRecord();

        // reportObject is filled by super.read, so registering with it has to come after that
        // call.
        if (this.reportObject != null)
            this.reportObject.addConnector(this);
        if (this.block != null)
            this.block.addConnector(this);
    }

}
