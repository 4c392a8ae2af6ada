/*
 * Spills a grouped record tree to a SpillStream as one contiguous block and answers group-path and
 * print-time record lookups from the spilled per-level data. initialize creates one
 * SpilledSubtotalLevel per group level. save or writeGroupTree fills those levels, and
 * saveToStream then appends a fixed header, the cross-tab grids, the summary store data, the level
 * data and the grid map, and rewrites the header once the positions are known. load reads the same
 * layout back in that order and copies the grid bytes onto the current stream. Lookups walk the
 * levels from level 1 downward, using each chosen record's start position to find the first of its
 * children one level down; startOffset and blockLength delimit the block that writeSegment copies
 * out.
 */
package com.jalrolor.reports.grid;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.crosstab.CrossTabGroupTree;
import com.jalrolor.reports.crosstab.CrosstabDefinition;
import com.jalrolor.reports.crosstab.FieldQuery;
import com.jalrolor.reports.crosstab.RecordRow;
import com.jalrolor.reports.engine.CrosstabException;
import com.jalrolor.reports.engine.ErrorMessages;
import com.jalrolor.reports.engine.FieldEntry;
import com.jalrolor.reports.engine.GroupFieldInfo;
import com.jalrolor.reports.engine.GroupRecord;
import com.jalrolor.reports.engine.GroupRecordSource;
import com.jalrolor.reports.engine.ReportContext;
import com.jalrolor.reports.engine.ReportSettings;
import com.jalrolor.reports.engine.ValueEntry;
import com.jalrolor.reports.engine.fields.CrossTabContext;
import com.jalrolor.reports.engine.fields.CrossTabSummary;
import com.jalrolor.reports.engine.fields.FieldSource;
import com.jalrolor.reports.engine.fields.GroupCrossTabs;
import com.jalrolor.reports.engine.fields.GroupingDefinition;
import com.jalrolor.reports.engine.fields.SummaryField;
import com.jalrolor.reports.summaries.FieldInfo2;
import com.jalrolor.reports.print.io.BlockCopier;
import com.jalrolor.reports.print.io.ByteCodec;
import com.jalrolor.reports.print.io.SegmentLayout;
import com.jalrolor.reports.print.io.SpillReader;
import com.jalrolor.reports.print.io.SpillStream;
import com.jalrolor.reports.print.io.StreamSource;
import com.jalrolor.reports.print.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GroupRecordTree extends AbstractGroupRecordTree
{
    /**
     * One SpilledSubtotalLevel per group level, filled by initialize. Index 0 is the outermost
     * level, and its record 0 supplies recordCount.
     */
    List levels=new ArrayList();
    /**
     * Stream the block lives in. It is set by bindStream or saveToStream and must be set before
     * ensureCrossTab, writeHeader or any grid write.
     */
    private SpillStream stream=null;
    /**
     * Absolute stream offset where this tree's block begins, header first. Offsets stored in the
     * header are relative to it.
     */
    private long startOffset=0;
    /**
     * Byte length of the block from startOffset to the stream end at the last save or load;
     * writeSegment uses it.
     */
    private long blockLength=0;
    /**
     * Writes and reads cross-tab grids and their map. It stays null when the group structure has
     * no cross tabs, and field and value lookups then return an empty set or null.
     */
    GridSerializer crossTabManager=null;
    /**
     * Set after the first full save or a load, so later saveToStream calls skip the level data,
     * the grid map and the second header write.
     */
    boolean initialized=false;
    private Header header=new Header();
    /**
     * -1 until a save, load or writeGroupTree sets it from level 0's record 0.
     */
    int recordCount=-1;

    /**
     * Version written into every header, and the highest version readHeader accepts.
     */
    private static final int MAX_SCHEMA_VERSION=2305;
    static final int INITIAL_INDEX=1;
    static final int PAGE_LIMIT=100;
    /**
     * Sentinel for no link or no offset. It is used for the previous and next indexes and for
     * absent header offsets.
     */
    public static final int NO_INDEX=-1;

    GroupRecordTree(GroupingDefinition definition,ReportContext context,FieldInfo2 fieldInfo,ReportSettings settings)
    {
        super(definition,context,null,fieldInfo,settings);
    }

    @Override
    public void initialize(boolean flag,GroupPath path)
    {
        // Must run before the loop, because the level count comes from the group structure it sets
        // up. A second call appends another full set of levels, since the list is not cleared.
        super.initialize(flag,path);
        int i=getGroupStructure().getGroupCount();
        for(int j=0;j<i;j++)
        {
            SpilledSubtotalLevel level=new SpilledSubtotalLevel(j);
            level.bind(this);
            levels.add(level);
        }
    }

    /**
     * Points this tree, and every group's cross tabs in the summary store, at the given stream.
     * load calls it before reading anything, so all later reads and writes target that stream.
     */
    private void bindStream(SpillStream o)
    {
        this.stream=o;
        int i=this.groupDefinition.getGroupCount();
        for(int j=0;j<i;j++)
        {
            GroupCrossTabs c=this.groupDefinition.getGroupCrossTabs(j);
            this.getSummaryStore().bindGroup(c,o);
        }
    }

    public int getLevelCount()
    {
        return levels.size();
    }

    public SpilledSubtotalLevel getLevel(int num)
    {
        return (SpilledSubtotalLevel)levels.get(num);
    }

    long getStartOffset()
    {
        return startOffset;
    }

    SpillStream getStream()
    {
        return stream;
    }


    public void onEvent(RecordRow row)
    {
    }

    public void prepare() throws CrosstabException
    {
    }

    public int getRecordCount()
    {
        return recordCount;
    }


    /**
     * Fills a writer for record mark at the deepest level. The writer gets no previous or next
     * link, the path of that record, and its start position, start index and subordinate count,
     * followed by the boundary of every level from the deepest up to level 0. A range record is
     * first resolved to the concrete record that covers mark.
     */
    @Override
    void saveRecord(int mark,PrintRecordWriter out) throws CrosstabException
    {
        out.setPreviousIndex(NO_INDEX);
        out.setNextIndex(NO_INDEX);
        out.setGroupPath(getGroupPath(groupDefinition.getGroupCount()-1,mark));
        int nSpilledLevels=levels.size();
        SpilledSubtotalLevel rootLevel=(SpilledSubtotalLevel) getLevel(nSpilledLevels-1);
        SpilledRecord record=rootLevel.getRecord(mark);
        if (record==null)
        {
            throw new CrosstabException(ErrorMessages.getResources(),"Invalid record number");
        }
        if(record.isRange())
        {
            record=rootLevel.findRangeFor(record,mark);
        }
        int mStartIndex=record.getStartIndex();
        int nSubordinates=record.getSubordinateCount();
        int mStartPos=record.getStartPosition();
        // Last position covered by the record: a start of 10 with 5 subordinates gives 14.
        int nBytes=mStartPos+nSubordinates-1;
        out.setRange(mStartPos,mStartIndex,nSubordinates);
        // Levels are visited deepest first, and each writes its boundary for the same span of
        // positions.
        for(int levelNo=nSpilledLevels;levelNo>0;levelNo--)
        {
            rootLevel=getLevel(levelNo-1);
            rootLevel.writeBoundary(mStartPos,nBytes,out);
        }
    }

    public boolean isAvailable(int groupLevel,int printTimeRecordNumber)
    {
        return true;
    }

    /**
     * Same as locateRecord with no group record number, so no hierarchy-range adjustment is made.
     */
    public GroupRecord getPrintTimeRecord(int groupLevel,int printTimeRecordNumber)
    {
        return locateRecord(groupLevel,printTimeRecordNumber,-1);
    }

    /**
     * Converts a print-time record number into the record at groupLevel and its path. At each
     * level from 1 to groupLevel it finds the record covering the number and subtracts the index
     * of the parent's first child, which gives the index among siblings. For example, if the
     * parent starts at position 20, findRecordIndex(20) is 5, and the number maps to record 7,
     * then the sibling index is 2.
     */
    public GroupRecord locateRecord(int groupLevel,int printTimeRecordNumber,int groupRecordNumber)
    {
        if(groupLevel>this.groupDefinition.getGroupCount()-1)
        {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if(printTimeRecordNumber>getRecordCount())
        {
            throw new IllegalArgumentException("Invalid print time record number");
        }
        // An empty tree has no record to return.
        if(getRecordCount()==0)
        {
            return null;
        }
        int[] indexes=new int[groupLevel];
        int position=0;
        int levelIndex=0;
        int record=0;
        SpilledSubtotalLevel level=null;
        for(int levelNo=1;levelNo<=groupLevel;levelNo++)
        {
            level=getLevel(levelNo);
            int siblingLast=0;
            // Level 1 has no parent position, so its sibling base stays 0.
            if(position!=0)
            {
                siblingLast=level.findRecordIndex(position);
            }
            record=level.findRecordIndex(printTimeRecordNumber);
            if(record<siblingLast)
            {
                throw new IndexOutOfBoundsException();
            }
            indexes[levelNo-1]=record-siblingLast;
            // The chosen record's start position becomes the parent position for the next level.
            position=level.getRecordStart(record);
        }
        // When a group record number is given, the leaf record is moved back to the earlier record
        // whose hierarchy range starts at or before that number.
        if(groupRecordNumber>=0)
        {
            SpilledSubtotalLevel leaf=getLevel(groupLevel);
            int lastSiblingRecordIndex=record;
            // step back through the hierarchy ranges until one starts at or before the group record
            while(true)
            {
                SpilledSubtotalLevel.HierarchyRange hr=leaf.getHierarchyRange(record);
                if(hr!=null&&hr.getFirst()>groupRecordNumber)
                {
                    record=hr.getChildren();
                    continue;
                }
                break;
            }
            // The sibling index shrinks by the same step: moving from record 9 back to record 7
            // subtracts 2.
            if(record!=lastSiblingRecordIndex)
            {
                Assert.check(record<lastSiblingRecordIndex);
                int diff=lastSiblingRecordIndex-record;

                indexes[groupLevel-1]-=diff;
            }

        }
        // The indexes are relative to this tree, so they are anchored to the base group path
        // before use.
        GroupPath GP=new GroupPath(indexes).makeAbsoluteGroupPath(getBaseGroupPath());
        return new SpilledGroupRecord(this,record,GP);
    }

    /**
     * Runs the same level walk and range adjustment as locateRecord, but returns only the absolute
     * path.
     */
    public GroupPath getGroupPathAt(int groupLevel,int printTimeRecordNumber,int groupRecordNumber)
    {
        if(groupLevel>this.groupDefinition.getGroupCount()-1)
        {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if(printTimeRecordNumber>getRecordCount())
        {
            throw new IllegalArgumentException("Invalid print time record number");
        }
        if(getRecordCount()==0)
        {
            return null;
        }
        int[] indexes=new int[groupLevel];
        int position=0;
        int levelIndex=0;
        int record=0;
        SpilledSubtotalLevel level=null;
        for(int levelNo=1;levelNo<=groupLevel;levelNo++)
        {
            level=getLevel(levelNo);
            int siblingLast=0;
            if(position!=0)
            {
                siblingLast=level.findRecordIndex(position);
            }
            record=level.findRecordIndex(printTimeRecordNumber);
            if(record<siblingLast)
            {
                throw new IndexOutOfBoundsException();
            }
            indexes[levelNo-1]=record-siblingLast;
            position=level.getRecordStart(record);
        }
        if(groupRecordNumber>=0)
        {
            SpilledSubtotalLevel leaf=getLevel(groupLevel);
            int lastSiblingRecordIndex=record;
            while(true)
            {
                SpilledSubtotalLevel.HierarchyRange hr=leaf.getHierarchyRange(record);
                if(hr!=null&&hr.getFirst()>groupRecordNumber)
                {
                    record=hr.getChildren();

                    continue;
                }
                break;
            }
            if(record!=lastSiblingRecordIndex)
            {
                Assert.check(record<lastSiblingRecordIndex);
                int diff=lastSiblingRecordIndex-record;

                indexes[groupLevel-1]-=diff;
            }
        }
        return new GroupPath(indexes).makeAbsoluteGroupPath(getBaseGroupPath());
    }

    /**
     * Resolves the path to an absolute record index at its own level through indexOfPath.
     */
    public GroupRecord getRecord(GroupPath gp)
    {
        if(getRecordCount()==0)
        {
            return null;
        }
        int newRecordNumber=indexOfPath(gp);
        return new SpilledGroupRecord(this,newRecordNumber,gp);
    }

    /**
     * Descends from level 1 to the path's level. At each level it counts the records inside the
     * parent's span, returns -1 for a group index outside that count, and moves to the chosen
     * child. The result is the absolute index at the path's level; a level-0 path gives 0 because
     * the loop does not run.
     */
    public int indexOfPath(GroupPath gp)
    {
        int level=gp.getGroupLevel();
        if(level>=getLevelCount())
        {
            return -1;
        }
        int position=0;
        int siblingIndex=0;
        int groupNumber=0;
        int nGroups;
        int nRecords=getRecordCount();
        for(int i=1;i<=level;i++)
        {
            SpilledSubtotalLevel currentLevel=getLevel(i);
            // Level 1 starts from position 0 and the full record count. Deeper levels use the
            // parent's start position and subordinate count.
            nGroups=currentLevel.countRecordSpan(position,nRecords);
            groupNumber=gp.getGroupIndex(i);
            if(groupNumber>=nGroups)
            {
                return -1;
            }
            // Absolute index of the first child under the current parent; the path's index is
            // added to it.
            siblingIndex=(position==0?0:currentLevel.findRecordIndex(position));
            position=currentLevel.getRecordStart(siblingIndex+groupNumber);

            SpilledRecord s=currentLevel.getGroupRecord(siblingIndex+groupNumber);
            assert position==s.getStartPosition();
            // The chosen record's subordinate count bounds the span that is counted at the next
            // level.
            nRecords=s.getSubordinateCount();
        }
        return siblingIndex+groupNumber;
    }

    /**
     * Path lookup with no group record number, so no hierarchy-range adjustment is made.
     */
    public GroupPath getGroupPath(int groupLevel,int printTimeRecordNumber)
    {
        return getGroupPathAt(groupLevel,printTimeRecordNumber,-1);
    }

    public Collection<FieldEntry> getFieldEntries(FieldQuery E) throws CrosstabException
    {
        if (crossTabManager==null)
        {
            return Collections.emptySet();
        }
        else
        {
            return crossTabManager.listFields(E);
        }
    }

    /**
     * Looks up a stored value by print-time record, field index and cross-tab definition. It
     * returns null when no cross tabs were set up.
     */
    public ValueEntry getValueEntry(int printTimeRecord,int fieldIndex,CrosstabDefinition eh) throws CrosstabException
    {
        ValueEntry valueList=null;
        if (crossTabManager==null)
        {
            return null;
        }
        GridValueList.GridFieldKey gk=new GridValueList.GridFieldKey(printTimeRecord,fieldIndex,eh);
        return crossTabManager.findValue(gk);
    }

    /**
     * Loads the summary values of the group at the path into fieldInfo. A range record is first
     * resolved to the concrete record at its own start position.
     */
    public void updateGroup(GroupPath gp,GroupFieldInfo fieldInfo) throws CrosstabException
    {
        int recordID=indexOfPath(gp);
        SpilledSubtotalLevel level=getLevel(gp.getGroupLevel());
        SpilledRecord r=level.getGroupRecord(recordID);
        if(r.isRange())
        {
            r=level.findRangeFor(r,r.getStartPosition());
        }
        getSummaryStore().loadGroup(r,fieldInfo);
    }

    /**
     * Creates the cross-tab manager lazily, once, and only when the group structure has cross
     * tabs. Its factory reads from the current stream, so stream must be assigned before this
     * runs.
     */
    private void ensureCrossTab()
    {
        if ((crossTabManager==null)&&(getGroupStructure().hasCrossTabs()))
        {
            GridValueList gvl=new GridValueList();
            GridContext cr=new GridContext(getGroupStructure(),getSummaryStore());
            crossTabManager=new GridSerializer(gvl,cr,(getGroupStructure().getCrossTabContext()));
            crossTabManager.attachFactory(new StreamSource(getStream()));
        }
    }

    void save(MemoryGroupTree memRecord,SpillStream out) throws IOException, CrosstabException
    {
        // Levels are built from the in-memory tree before anything is written, because
        // saveToStream writes their data and reads the record count from them.
        this.saveLevels(memRecord);
        this.saveTo(memRecord,out);
    }

    private void saveLevels(MemoryGroupTree memFatTree) throws IOException, CrosstabException
    {
        // Levels are built from the deepest to the outermost.
        for(int i=levels.size()-1;i>=0;i--)
        {
            SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
            level.buildFrom(memFatTree);
        }
    }

    void saveTo(MemoryGroupTree memTree,SpillStream out) throws IOException, CrosstabException
    {
        saveToStream(memTree,null,out);
    }

    /**
     * Appends this tree's block at the current stream end. The header is written first to reserve
     * its place. Grids follow, taken from the memory tree, or from sc with this tree as the record
     * source, and the summary store data comes after them.
     */
    void saveToStream(MemoryGroupTree gr,CrossTabGroupTree.ValueGridSource sc,SpillStream out) throws IOException, CrosstabException
    {
        this.stream=out;
        startOffset=this.stream.length();
        this.stream.seek(startOffset);
        this.ensureCrossTab();
        this.writeHeader();
        if (sc==null)
        {
            this.writeGrids(gr,sc);
        }
        else
        {
            this.writeGrids(this,sc);
        }
        getSummaryStore().save(this.stream);
        // Level data, the grid map and the final header are written only on the first save.
        if (!initialized)
        {
            int nLevels=levels.size();
            for(int i=0;i<nLevels;i++)
            {
                SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
                level.writeTo(gr);
            }
            if ((this.crossTabManager!=null)&&((gr!=null)||sc!=null))
            {
                this.crossTabManager.writeGridMapToStream();
            }
            // rewrite the header now that the grid map positions are known
            writeHeader();
            initialized=true;
        }
        // writeHeader left the position just after the headers, so the position is moved back to
        // the end before the block length is taken.
        long pos=this.stream.length();
        this.stream.seek(pos);
        recordCount=getLevel(0).getRecordSize(0);
        blockLength=pos-startOffset;
    }

    /**
     * Reads a block in the order saveToStream wrote it: header, grids, summary store, levels, and
     * then the grid map when the header lists entries. bindStream runs first so readCrossTabs
     * copies the grids into the right stream.
     */
    void load(SpillReader in,SpillStream str) throws IOException, CrosstabException
    {
        bindStream(str);
        readHeader(in);
        readCrossTabs(in);
        int nLevels=levels.size();
        for(int i=0;i<nLevels;i++)
        {
            SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
            level.load(in);
        }
        if ((crossTabManager!=null)&&(header.entryCount>0))
        {
            crossTabManager.readGridMap(in);
        }
        initialized=true;
        recordCount=getLevel(0).getRecordSize(0);
    }

    /**
     * Copies blockLength bytes starting at startOffset to the target. A save or load must already
     * have set both values.
     */
    void writeSegment(BlockCopier.Target blockHandle,SegmentLayout tree) throws IOException
    {
        BlockCopier.copyBlock(this.stream,startOffset,blockLength,blockHandle,tree.getOutput());
    }

    @Override
    public void flush()
    {
        getSummaryStore().flush();
    }

    // fixed-size block written at startOffset ahead of the spilled data
    private class Header
    {
        int version=MAX_SCHEMA_VERSION;
        int headerSize=MIN_HEADER_SIZE;
        int levelCount=0;
        int entrySize=0;
        int entryCount=0;
        int flags=0;
        int rowCount=0;
        int gridOffset=0;
        /**
         * Stays NO_INDEX until the cross-tab map position is known.
         */
        int crossTabOffset=-1;
        int gridEndOffset=-1;
        /**
         * Flags for the non-extended format; writeHeader replaces them for the extended format.
         */
        int gridFlags=2816;
        /**
         * Byte size of the fixed fields: four shorts (8), six ints (24), one short (2) and a
         * trailing zero int (4) add up to 38.
         */
        static final int MIN_HEADER_SIZE=38;

    }

    /**
     * Reads the fixed fields in the order writeHeader writes them. It rejects a newer schema or a
     * level count that differs from this tree's, skips any extra header bytes, and then lets each
     * level read its own header. When the header lists map entries, it builds a cross-tab manager
     * and hands it absolute positions.
     */
    private void readHeader(SpillReader in) throws IOException, CrosstabException
    {
        header.version=in.readShort();
        if (header.version>MAX_SCHEMA_VERSION)
        {
            throw new CrosstabException(ErrorMessages.getResources(),
            "FailedToLoadHeaderBlock_WrongSchema");
        }

        header.headerSize=in.readShort();
        Assert.check(header.headerSize>=38);

        header.levelCount=in.readShort();
        header.entrySize=in.readShort();
        header.entryCount=in.readInt();
        header.flags=in.readInt();
        header.rowCount=in.readInt();
        header.gridOffset=in.readInt();
        header.crossTabOffset=in.readInt();
        header.gridEndOffset=in.readInt();
        header.gridFlags=in.readShort();
        // The trailing reserved int must be zero.
        Assert.check(in.readInt()==0);

        int nLevels=levels.size();
        if (header.levelCount!=nLevels)
        {
            throw new CrosstabException(ErrorMessages.getResources(),
            "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }

        // skip any header bytes beyond the known fields
        in.skip(header.headerSize-38);
        for(int i=0;i<nLevels;i++)
        {
            SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
            level.readHeader(in);
        }
        // Map entries require a non-zero entry size, which also sizes the value list.
        if (header.entryCount!=0)
        {
            if (header.entrySize==0)
            {
                throw new CrosstabException(ErrorMessages.getResources(),
                "headerBlock.nCrossTabMapEntries != 0 while headerBlock.sizeOfCrossTabMapEntry == 0");
            }
            GridValueList gvl=new GridValueList(header.entrySize);
            GridContext cr=new GridContext(getGroupStructure(),getSummaryStore());
            CrossTabContext ca=(getGroupStructure().getCrossTabContext());
            crossTabManager=new GridSerializer(gvl,cr,ca);
            int nToLoadFactor=0;
            int nToUseFactor=0;
            // Positions are held as int, so the absolute map offset has to fit in one.
            Assert.check(header.crossTabOffset+startOffset<Integer.MAX_VALUE);
            int crossTabMapStart=0;
            // Relative offsets become absolute by adding startOffset, and NO_INDEX passes through
            // unchanged. For example, offset 200 with startOffset 4096 gives 4296.
            if (header.crossTabOffset!=NO_INDEX)
            {
                crossTabMapStart=header.crossTabOffset+((int)startOffset);
            }
            else
            {
                crossTabMapStart=header.crossTabOffset;
            }
            int crossTabStart=0;
            if (header.gridEndOffset!=NO_INDEX)
            {
                crossTabStart=header.gridEndOffset+((int)startOffset);
            }
            else
            {
                crossTabStart=header.gridEndOffset;
            }
            // gridOffset carries the grids' byte length that writeHeader stored in it.
            crossTabManager.setPositions(crossTabMapStart,
            header.entryCount,
            crossTabStart,
            header.gridOffset,
            header.gridFlags);
        }
    }

    /**
     * Serializes the header into a byte array of headerSize bytes, writes it at startOffset, and
     * then has each level write its own header after it. With a non-empty cross-tab manager it
     * records 16-byte entries, their count, and the map and grid positions relative to
     * startOffset. Otherwise the entry count is 0, so readers skip the map.
     */
    private void writeHeader() throws IOException, CrosstabException
    {
        header.levelCount=levels.size();
        if (groupDefinition.isExtendedFormat())
        {
            header.gridFlags=2818;
        }
        if ((crossTabManager!=null)&&crossTabManager.getSize()!=0)
        {
            header.entrySize=16;
            header.entryCount=crossTabManager.getSize();
            long crossTabMapPos=crossTabManager.getGridMapPos();
            int crossTabStart=(int)crossTabManager.getGridsPos();
            Assert.check(crossTabStart>=startOffset);
            header.crossTabOffset=((int)(crossTabMapPos-startOffset));
            header.gridEndOffset=crossTabStart-((int)startOffset);
            // gridOffset holds the grids' byte length, which readHeader later passes back to
            // setPositions.
            header.gridOffset=crossTabManager.getGridsLength();
        }
        else
        {
            header.entryCount=0;
        }
        byte[] aByte=new byte[header.headerSize];
        int curPos=0;
        ByteCodec.putShort(header.version,aByte,curPos);
        curPos+=2;
        ByteCodec.putShort(header.headerSize,aByte,curPos);
        curPos+=2;
        ByteCodec.putShort(header.levelCount,aByte,curPos);
        curPos+=2;
        ByteCodec.putShort(header.entrySize,aByte,curPos);
        curPos+=2;
        ByteCodec.putInt(header.entryCount,aByte,curPos);
        curPos+=4;
        // The flags and row count are always written as zero.
        ByteCodec.putInt(0,aByte,curPos);
        curPos+=4;
        ByteCodec.putInt(0L,aByte,curPos);
        curPos+=4;
        ByteCodec.putInt(header.gridOffset,aByte,curPos);
        curPos+=4;
        ByteCodec.putInt(header.crossTabOffset,aByte,curPos);
        curPos+=4;
        ByteCodec.putInt(header.gridEndOffset,aByte,curPos);
        curPos+=4;
        ByteCodec.putShort(header.gridFlags,aByte,curPos);
        curPos+=2;
        ByteCodec.putInt(0,aByte,curPos);
        curPos+=4;
        // This holds only while headerSize is 38, the total width of the fields above.
        Assert.check(curPos==header.headerSize);
        // Seeking back lets the second call overwrite the placeholder header that was written
        // before the grids.
        stream.seek(startOffset);
        stream.write(aByte);
        int nLevels=levels.size();
        if (header.levelCount!=nLevels)
        {
            throw new CrosstabException(ErrorMessages.getResources(),
            "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }
        for(int i=0;i<nLevels;i++)
        {
            SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
            level.writeHeader();
        }
    }

    /**
     * Appends the grid bytes from the input to the stream end and points the manager at them, so
     * grids are then read from this stream. startOffset and blockLength are reset to span what the
     * stream gains here, including anything the summary store load adds.
     */
    private void readCrossTabs(SpillReader in) throws IOException
    {
        Assert.check(in!=null);
        startOffset=stream.length();
        stream.seek(startOffset);
        // Grids are copied only when readHeader created a manager that has a grid position.
        if ((crossTabManager!=null)&&(crossTabManager.getGridsPos()!=-1))
        {
            this.crossTabManager.setGridsPos(startOffset);
            byte[] crossTabs=new byte[this.crossTabManager.getGridsLength()];
            in.read(crossTabs);
            stream.write(crossTabs);
            crossTabManager.attachFactory(new StreamSource(stream));

        }
        getSummaryStore().load(in);
        long pos=stream.length();
        blockLength=pos-startOffset;
    }

    /**
     * Writes all cross-tab grids contiguously from the current stream end, one group level at a
     * time. Each level that has cross tabs first gets its aggregate field definitions and then the
     * grids of every record at that level. The manager's total grid length is set afterwards and
     * it is finished.
     */
    private void writeGrids(GroupRecordSource gr,CrossTabGroupTree.ValueGridSource sc) throws IOException, CrosstabException
    {
        if ((crossTabManager!=null)&&((gr!=null)||sc!=null))
        {
            long gridsPos=stream.length();
            if (groupDefinition.isExtendedFormat())
            {
                crossTabManager.setFormatVersion(2818);
            }
            else
            {
                crossTabManager.setFormatVersion(2816);
            }
            crossTabManager.setGridsPos(gridsPos);
            String[] parentValueHierarchy=null;
            int nLevels=gr.getGroupStructure().getGroupCount();
            for(int i=0;i<nLevels;i++)
            {
                GroupCrossTabs c=this.groupDefinition.getGroupCrossTabs(i);
                if (c.getCount()!=0)
                {
                    writeAggregates(c);
                    int[] indexes=new int[i];
                    // A path of i zero indexes addresses the first record at level i, and next()
                    // is followed until it returns null.
                    for(GroupRecord record=gr.getRecord(new GroupPath(indexes));record!=null;record=record.next())
                    {
                        writeRecordGrids(sc,record);
                    }
                }
            }
            try
            {
                crossTabManager.setGridsLength((int)(stream.length()-gridsPos));
            }
            catch (IOException e)
            {
                throw new CrosstabException(ErrorMessages.getResources(),
                "Failed to setNBytesInGrids for firstPassCrossTabManager",e);
            }
            this.crossTabManager.finish();
        }
    }

    /**
     * Without a grid source the record must be a MemoryGroupRecord, and its own grids are written.
     * With a grid source, one value grid is fetched per cross-tab definition of the record's
     * level, by record number.
     */
    private void writeRecordGrids(CrossTabGroupTree.ValueGridSource gridSource,GroupRecord fatRecord) throws IOException, CrosstabException
    {
        if(gridSource==null)
        {
            createSpilledCrossTabs((MemoryGroupRecord)fatRecord);
        }
        else
        {
            int groupLevel=fatRecord.getGroupLevel();
            GroupCrossTabs c=this.groupDefinition.getGroupCrossTabs(groupLevel);
            int recordIndex=fatRecord.getRecordNumber(false);
            int enumeration=fatRecord.getEnumeration();
            int nCrossTabs=c.getCount();
            for(int i=0;i<nCrossTabs;i++)
            {
                CrosstabDefinition eh=c.get(i).getDefinition();
                CrossTabGroupTree.ValueGrid valueGrid=gridSource.fetchValueGrid(recordIndex,eh);
                this.createCrossTabEntry(groupLevel,recordIndex,enumeration,eh,null,valueGrid);
            }
        }
    }

    /**
     * Writes each non-null cross tab that the record holds, and wraps any I/O failure in a
     * CrosstabException.
     */
    private void createSpilledCrossTabs(MemoryGroupRecord parentSpillFile) throws CrosstabException
    {
        int nCrossTabs=parentSpillFile.getCrossTabCount();
        for(int i=0;i<nCrossTabs;i++)
        {
            CrosstabGrid crossTab=(CrosstabGrid) parentSpillFile.getCrossTab(i,true);
            if(crossTab!=null)
            {
                CrosstabDefinition eh=(CrosstabDefinition) crossTab.getDefinition();
                try
                {
                    createSpilledCrossTabs(parentSpillFile.getGroupLevel(),parentSpillFile.getRecordNumber(false),parentSpillFile.getEnumeration(),eh,crossTab);
                }
                catch (IOException e)
                {
                    throw new CrosstabException(ErrorMessages.getResources(),
                    "Failed to createSpilledCrossTabs",e);
                }
            }
        }
    }

    private void createSpilledCrossTabs(int groupLevel,int printCount,int enumeration,CrosstabDefinition eh,CrosstabGrid grid) throws IOException, CrosstabException
    {
        createCrossTabEntry(groupLevel,printCount,enumeration,eh,grid,null);
    }

    /**
     * Writes one grid at the stream end and adds a map entry keyed by level, record number and
     * definition, holding the grid's offset from the start of the grids. With gridsPos 1000 and a
     * stream length of 1240, the offset is 240. Nothing is written when both grid and valueGrid
     * are null.
     */
    private void createCrossTabEntry(int groupLevel,int printCount,int enumeration,CrosstabDefinition eh,CrosstabGrid grid,CrossTabGroupTree.ValueGrid valueGrid) throws IOException, CrosstabException
    {
        Assert.check(eh.isValid());
        if ((grid==null)&&(valueGrid==null))
        {
            return;
        }
        long gridsPos=crossTabManager.getGridsPos();
        // writeGrids must have set the grids position first.
        Assert.check(gridsPos!=-1);
        int pos=(int)(stream.length()-gridsPos);
        if (valueGrid==null)
        {
            crossTabManager.writeGrid(grid);
        }
        else
        {
            crossTabManager.writeValueGrid(valueGrid,eh);
        }
        GridValueList.GridFieldKey gk=new GridValueList.GridFieldKey(groupLevel,printCount,eh);
        if (valueGrid==null)
        {
            crossTabManager.addMapEntry(gk,grid,enumeration,pos);
        }
        else
        {
            crossTabManager.addMapEntry(gk,null,enumeration,pos);
        }
        // The stored grids length grows with each grid, so it stays current even before writeGrids
        // finishes.
        crossTabManager.setGridsLength((int)(stream.length()-gridsPos));
    }

    /**
     * For each cross-tab summary that has fields, writes its field source and then each of its
     * fields to the stream through the summary store, ahead of that level's grids.
     */
    private void writeAggregates(GroupCrossTabs summarySource)
    {
        int count=summarySource.getCount();
        for(int aggregateIndex=0;aggregateIndex<count;aggregateIndex++)
        {
            CrossTabSummary dsf=summarySource.get(aggregateIndex);
            if(dsf.hasFields()==true)
            {

                FieldSource dvf=dsf.getFieldSource();
                getSummaryStore().writeFieldSource(dvf,this.stream);

                int entryCount=dsf.getFieldCount();
                for(int fieldIndex=0;fieldIndex<entryCount;fieldIndex++)
                {
                    SummaryField df=dsf.getField(fieldIndex);
                    getSummaryStore().writeField(df,this.stream);
                }
            }
        }
    }

    /**
     * Saves a tree built from group nodes instead of a memory tree. Nodes are added to their
     * levels through saveNode, each level's clearAll runs, and saveToStream writes the block with
     * grids fetched from gridSource.
     */
    void writeGroupTree(CrossTabGroupTree.GroupNode root,CrossTabGroupTree.ValueGridSource gridSource,SpillStream str) throws IOException,CrosstabException
    {
        this.saveNode(root);
        int nLevels=levels.size();
        for(int i=0;i<nLevels;i++)
        {
            SpilledSubtotalLevel level=(SpilledSubtotalLevel)levels.get(i);
            level.clearAll();
        }
        recordCount=getLevel(0).getRecordSize(0);
        saveToStream((MemoryGroupTree)null,gridSource,str);
    }

    /**
     * Pre-order traversal: a node is added to its level before its children, so each level
     * receives its groups in tree order.
     */
    private void saveNode(CrossTabGroupTree.GroupNode node) throws CrosstabException
    {
        SpilledSubtotalLevel subtotalLevel=getLevel(node.getGroupLevel());
        subtotalLevel.addGroup(node);
        int nChildren=node.getNChildren();
        for(int i=0;i<nChildren;i++)
        {
            CrossTabGroupTree.GroupNode childGroup=node.getNthChildNode(i);
            saveNode(childGroup);
        }
    }

}
