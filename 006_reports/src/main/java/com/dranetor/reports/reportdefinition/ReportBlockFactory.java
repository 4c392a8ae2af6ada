/*
 * Ordered container of BlockBase items that keeps each block's parent link in step with
 * membership. It sets the parent on add and insert and clears it on remove. Neighbour lookups use
 * each block's integer getKind value rather than list position. Saving writes a count header and
 * then each block. Reading first fills the list with null placeholders from the header, then
 * replaces them through createItem. The two subclasses wrap this in their own opening and closing
 * records and choose the concrete block type.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ReportBlockFactory
{

    /**
     * Raw list of BlockBase, except that it holds null placeholders between readHeader and
     * readItems.
     */
    java.util.List items;


    void disposeAll()
    {
        // Each block is detached before the list is emptied.
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            block.detach();
        }
        items.clear();
    }


    abstract ReportDocument2 getModel();


    Formatting getSource()
    {
        return null;
    }


    boolean isNested()
    {
        return false;
    }


    boolean hasSource()
    {
        return false;
    }


    int count()
    {
        return items.size();
    }


    BlockBase get( int i )
    {
        return (BlockBase)items.get( i );
    }


    int indexOf( BlockBase lookFor )
    {
        return items.indexOf( lookFor );
    }


    void add( BlockBase block )
    {
        // The parent is set before the block joins the list.
        block.setParent( this );
        items.add( block );
    }


    void remove( BlockBase block )
    {
        // The parent is cleared even when the block was not in the list.
        items.remove( block );
        block.setParent( (ReportBlockFactory)null );
    }


    void insertAt( BlockBase block, int newOffset )
    {
        block.setParent( this );
        items.add( newOffset, block );
    }


    BlockBase findMinOffset()
    {
        // Scans from Integer.MAX_VALUE downward and keeps the first block on ties. Example: kinds
        // 5, 2 and 8 return the block with kind 2; an empty list returns null.
        int offset = 0x7fffffff;
        BlockBase found = null;
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            if( block.getKind() < offset )
            {
                found = block;
                offset = block.getKind();
            }
        }
        return found;
    }


    BlockBase findMaxOffset()
    {
        // The search starts at 0, so blocks whose kind is zero or negative are never chosen. If
        // every kind is non-positive the result is null.
        int offset = 0;
        BlockBase found = null;
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            if( block.getKind() > offset )
            {
                found = block;
                offset = block.getKind();
            }
        }
        return found;
    }


    BlockBase findNth( int index )
    {
        if( index == 0 )
            return findMinOffset();

        BlockBase block = findMaxOffset();
        if( null == block )
            return null;

        // Steps back count-1-index times from the largest kind, assuming distinct positive kinds.
        // Example: kinds 1, 2, 3, 4 with index 1 take two steps, 4 to 3 to 2. With index 3 no step
        // is taken and 4 is returned.
        for( int i = count() - 1 - index; i > 0; i-- )
            block = previousOf( block );

        return block;
    }


    BlockBase previousOf( BlockBase block )
    {
        // Returns null when no block has a smaller kind.
        return findBefore( block.getKind() );
    }


    // closest block whose value lies below offset
    BlockBase findBefore( int offset )
    {
        // Starting one above offset makes any smaller kind closer than the start. Example: kinds
        // 1, 4, 6 with offset 5 return the block with kind 4.
        int closest = offset + 1;
        BlockBase found = null;
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            if( block.getKind() < offset )
            {
                int dist = offset - block.getKind();
                if( dist < closest )
                {
                    closest = dist;
                    found = block;
                }
            }
        }
        return found;
    }


    BlockBase nextOf( BlockBase block )
    {
        return findAfter( block.getKind() );
    }


    // closest block whose value lies above offset
    BlockBase findAfter( int offset )
    {
        // Example: kinds 1, 4, 6 with offset 4 return the block with kind 6. Returns null when no
        // kind is larger.
        int closest = 0x7fffffff;
        BlockBase found = null;
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            if( block.getKind() > offset )
            {
                int dist = block.getKind() - offset;
                if( dist < closest )
                {
                    closest = dist;
                    found = block;
                }
            }
        }
        return found;
    }


    abstract BlockBase createItem();


    void writeHeader( ITslvOutputRecordArchive bw, ReportDocument2 model ) throws ReportException, ArchiveException
    {
        // Record 263 holds only the item count.
        bw.startRecord( 263, 1792, 1 );
        bw.storeInt32( items.size() );
        bw.endRecord();
    }


    void readHeader( ITslvInputRecordArchive br, ReportDocument2 model ) throws ReportException, ArchiveException
    {
        br.loadRecord( 263, 1792, 101 );
        int count = br.loadInt32();
        // placeholders keep the item count until readItems replaces them
        for( int i = 0; i < count; i++ )
        {
            items.add( null );
        }
        br.skipRestOfRecord();
    }


    void writeItems( ITslvOutputRecordArchive bw, ReportDocument2 model )
        throws ReportException, ArchiveException
    {
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            block.writeTo( bw, model );
        }
    }


    void readItems( ITslvInputRecordArchive br, ReportDocument2 model ) throws ReportException, ArchiveException
    {
        // The count comes from the placeholders left by readHeader, so readHeader must run first.
        // The list is emptied before createItem builds each block.
        int itemCount = items.size();
        items.clear();
        for( int i = 0; i < itemCount; i++ )
        {
            BlockBase block = createItem();
            block.readFrom( br, model );
        }
    }


    void writeCount( ITslvOutputRecordArchive w ) throws ReportException, ArchiveException
    {
        // Stores the count, then gives the writer to each block's addChild in list order.
        w.storeInt32( count() );
        for( Iterator it = items.iterator(); it.hasNext();)
        {
            BlockBase block = (BlockBase)it.next();
            block.addChild( w );
        }
    }

    /**
     * Collection tied to a Formatting source, whose blocks are PrintRangeRecord items.
     */
    static class SourcedCollection extends ReportBlockFactory
    {

        private Formatting source;

        SourcedCollection()
        {
            source = null;
        }


        SourcedCollection( Formatting source )
        {
            this.source = null;
            this.source = source;
        }


        ReportDocument2 getModel()
        {
            // Needs a non-null source; the no-argument constructor leaves it null.
            return source.getReportDocument();
        }


        Formatting getSource()
        {
            return source;
        }


        boolean hasSource()
        {
            return true;
        }


        BlockBase createItem()
        {
            return new PrintRangeRecord( this );
        }


        BlockBase createPositioned( int extra )
        {
            // A negative extra places the new block after the largest kind. A positive extra
            // places it after the block findNth(extra-1) returns. Zero means there is no previous
            // block.
            BlockBase prev = null;
            if( extra < 0 )
                prev = findMaxOffset();
            else
            if( extra > 0 )
                prev = findNth( extra - 1 );

            PrintRangeRecord block = new PrintRangeRecord( this, extra );
            // Example: with kinds 1, 2, 3 and extra -1, the previous kind is 3 and the new block
            // gets 4. With no previous block the kind is 1.
            int offset = prev == null ? 1 : prev.getKind() + 0 + 1;
            block.setKind( offset );
            int minLen = 0;
            // The first block is sized to its content length; a later block gets its minimum
            // length.
            if( prev == null )
                minLen = block.getContentLength();
            else
                minLen = block.getMinimumLength();
            block.setPosition( minLen );
            return block;
        }


        BlockBase createAt( int offset, boolean autoSize )
        {
            // The block's index is the current item count, and its kind is the offset given.
            PrintRangeRecord block = new PrintRangeRecord( this, count() );
            block.setKind( offset );
            if( autoSize )
                block.autoSize();
            return block;
        }


        void writeHeader( ITslvOutputRecordArchive bw, ReportDocument2 model )
            throws ReportException, ArchiveException
        {
            // Record 266 wraps the base 263 header. The items follow, and record 267 closes the
            // collection; readHeader expects the same order.
            bw.startRecord( 266, 1792, 1 );
            super.writeHeader( bw, model );
            bw.endRecord();

            super.writeItems( bw, model );

            bw.startRecord( 267, 1792, 0 );
            bw.endRecord();
        }


        static SourcedCollection readSourced( ITslvInputRecordArchive br, ReportDocument2 model, Formatting source )
            throws ReportException, ArchiveException
        {
            SourcedCollection srcColl = new SourcedCollection( source );
            srcColl.readHeader( br, model );
            return srcColl;
        }


        void readHeader( ITslvInputRecordArchive br, ReportDocument2 model ) throws ReportException, ArchiveException
        {
            br.loadRecord( 266, 1792, 101 );
            super.readHeader( br, model );
            br.skipRestOfRecord();

            super.readItems( br, model );

            br.loadRecord( 267, 1792, 101 );
            br.skipRestOfRecord();
        }


        void readCount( ITslvInputRecordArchive rdr )
            throws ArchiveException, ReportException
        {
            // Reads a count, then has each new item load its own properties, mirroring writeCount.
            int count = rdr.loadInt32();
            for( int i = 0; i < count; i++ )
            {
                BlockBase block = createItem();
                block.readProperties( rdr );
            }
        }
    }

    /**
     * Collection holding BlockWrapper items. It reports itself as nested and keeps its own
     * document reference.
     */
    static class BlockDescriptor extends ReportBlockFactory
    {

        private ReportDocument2 model;

        BlockDescriptor()
        {
            model = null;
        }


        BlockDescriptor( ReportDocument2 model )
        {
            this.model = null;
            this.model = model;
        }


        ReportDocument2 getModel()
        {
            return model;
        }


        boolean isNested()
        {
            return true;
        }


        BlockBase createItem()
        {
            return new BlockWrapper( this );
        }


        void writeHeader( ITslvOutputRecordArchive bw, ReportDocument2 model )
            throws ReportException, ArchiveException
        {
            // Record 264 wraps the base header, the items follow, and record 265 closes the
            // collection.
            bw.startRecord( 264, 1792, 1 );
            super.writeHeader( bw, model );
            bw.endRecord();

            super.writeItems( bw, model );

            bw.startRecord( 265, 1792, 0 );
            bw.endRecord();
        }


        static BlockDescriptor readPlain( ITslvInputRecordArchive br, ReportDocument2 model )
            throws ReportException, ArchiveException
        {
            BlockDescriptor blocks = new BlockDescriptor();
            blocks.readHeader( br, model );
            return blocks;
        }


        void readHeader( ITslvInputRecordArchive br, ReportDocument2 model )
            throws ReportException, ArchiveException
        {
            // The model is stored before any items are read, because readPlain builds the
            // collection without one.
            this.model = model;
            br.loadRecord( 264, 1792, 101 );
            super.readHeader( br, model );
            br.skipRestOfRecord();

            super.readItems( br, model );

            br.loadRecord( 265, 1792, 101 );
            br.skipRestOfRecord();
        }
    }

    ReportBlockFactory()
    {
        items = new ArrayList();
    }

}
