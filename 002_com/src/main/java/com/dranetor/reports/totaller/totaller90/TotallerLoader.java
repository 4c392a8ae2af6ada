/*
 * Reads a saved spilled totaller from a document stream under a POI directory entry into an
 * existing empty SpilledTotaller. load opens the stream as little-endian and reads, in the order
 * they were written, the header block, the first-pass cross-tab grids, the summaries, each level's
 * subtotaller blocks and finally the cross-tab map; changing that order misreads everything after
 * it. Level headers set offsets, struct sizes and limits on each SpilledSubtotallerLevel and its
 * SpilledStructCollection objects, and the later level pass uses these to size its reads. Fields
 * are set through DocumentLoader by the string names given here, so those strings must match the
 * field names on the target classes. The bReadGroupNames flag links the two passes.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.reportconverter2.ReportConverter2Resources;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.DocumentLoader;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.LEDataInputStream;
import com.dranetor.reports.common.filemanagement.PmtStreamInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.dataengine.GridLoader;
import com.dranetor.reports.totaller.summaries.SummaryLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TotallerLoader
    implements IExternalSavedDataInfo.ITotallerLoader
{
    /**
     * Shares its category name with the report document loader, so totaller loading messages
     * appear under that category.
     */
    private static Logger logger;
    /**
     * Highest schema accepted; readHeaderBlock rejects any larger stored value using the same
     * literal.
     */
    private static final int SpilledTotallerSchema = 2305;
    /**
     * Number of header bytes this loader understands; any larger stored header size is skipped
     * past.
     */
    private static final int TotallerHeaderSize = 38;
    /**
     * Opened in load and closed in its finally block; every read method uses it, so they only work
     * while load is running.
     */
    private LEDataInputStream dataStream;
    /**
     * Passed through unchanged to SummaryLoader when the summaries are read.
     */
    private final Map<FieldKey, IExternalSavedDataInfo.SummaryFieldOffsetItem> summaryFieldOffsetMap;
    private final GridLoader.FirstPassCrossTabValueGridLoader firstPassCrossTabValueGridLoader;
    private final StreamBuilder.StreamOptions streamOptions;
    private final PmtStreamInfo totallerStreamInfo;
    private final DirectoryEntry rootStorage;
    /**
     * Set by readLevelHeader when the level-1 header carries a group records offset;
     * readSubtotallerLevel then skips that level's group name table.
     */
    private boolean bReadGroupNames;

    static
    {
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDocumentLoader");
    }

    public TotallerLoader(DirectoryEntry rootStorage, StreamBuilder.StreamOptions streamOptions, PmtStreamInfo totallerStreamInfo, GridLoader.FirstPassCrossTabValueGridLoader firstPassCrossTabValueGridLoader, Map<FieldKey, IExternalSavedDataInfo.SummaryFieldOffsetItem> summaryFieldOffsetMap)
    {
        bReadGroupNames = false;
        this.totallerStreamInfo = totallerStreamInfo;
        this.streamOptions = streamOptions;
        this.rootStorage = rootStorage;
        this.summaryFieldOffsetMap = summaryFieldOffsetMap;
        this.firstPassCrossTabValueGridLoader = firstPassCrossTabValueGridLoader;
    }

    public final void load(IExternalSavedDataInfo.IExternalTotaller totaller) throws SaveLoadException
    {
        // The assert only runs with assertions enabled; otherwise a wrong type fails at the cast
        // with ClassCastException.
        assert totaller instanceof SpilledTotaller;
        SpilledTotaller spilledTotaller = (SpilledTotaller)totaller;
        if (logger.isInfoEnabled())
            logger.info("Loading totaller.");
        try
        {
            dataStream = new LEDataInputStream(new DataInputStream(StreamBuilder.openDocumentStream(rootStorage, totallerStreamInfo.formatWithPrefix(), totallerStreamInfo.getIndex(), streamOptions)));
            // The totaller is marked little-endian to match the LEDataInputStream used for every
            // read below.
            spilledTotaller.setInLittleEndian(true);
            readHeaderBlock(spilledTotaller);
            // Grid data sits between the header and the summaries, while its map comes last, after
            // all the levels.
            firstPassCrossTabValueGridLoader.readGrids(dataStream);
            readSummaries(spilledTotaller);
            readSubtotallerLevels(spilledTotaller);
            firstPassCrossTabValueGridLoader.readMap(dataStream);
        }
        catch (IOException e)
        {
            // Any IOException, including the validation errors the read methods throw, becomes a
            // SaveLoadException; SaveLoadExceptions from the readers pass through unwrapped.
            if (logger.isDebugEnabled())
                logger.debug("Failed to load totaller, it is going to be regenerated from saved data.", e);
            throw new SaveLoadException("JRC00005452", null, e);
        }
        finally
        {
            // Close errors are swallowed so they cannot replace an exception already being thrown.
            try
            {
                if (dataStream != null)
                    dataStream.close();
            }
            catch (IOException _ex) { }
        }
        if (logger.isInfoEnabled())
            logger.info("Finish loading totaller.");
    }

    private void readHeaderBlock(SpilledTotaller totaller)
        throws IOException, SaveLoadException
    {
        // Layout: schema, header size and level count as 16-bit values, then the grid loader's
        // header part, then a 32-bit reserved word.
        short schema = dataStream.readInt16();
        // Older schemas are accepted; only newer ones fail.
        if (schema > 2305)
            throw new SaveLoadException("JRC00005453", null, ReportConverter2Resources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        short headerSize = dataStream.readInt16();
        assert headerSize >= 38;
        short nLevels = dataStream.readInt16();
        // The stored level count must equal the totaller's own, because each level header is read
        // into totaller.getLevel(i).
        if (nLevels != totaller.getLevelCount())
            throw new SaveLoadException("JRC00005454", null, ReportConverter2Resources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        firstPassCrossTabValueGridLoader.readHeaderBlock(dataStream);
        int reserved = dataStream.readInt32();
        assert reserved == 0;
        // Skips header bytes beyond the 38 this loader knows; for example, a stored size of 46
        // skips 8.
        dataStream.skipBytes(headerSize - 38);
        for (int i = 0; i < nLevels; i++)
            readLevelHeader(totaller.getLevel(i));

    }

    private void readLevelHeader(SpilledSubtotallerLevel level)
        throws IOException, SaveLoadException
    {
        // bytesRead counts consumed bytes so that optional trailing fields are read only when the
        // stored header size covers them, and whatever is left over is skipped at the end.
        int bytesRead = 0;
        int headerSize = dataStream.readInt32();
        bytesRead += 4;
        short sizeOfSubtotallerStruct = dataStream.readInt16();
        bytesRead += 2;
        short sizeOfMergedStruct = dataStream.readInt16();
        bytesRead += 2;
        int nSubtotallers = dataStream.readInt32();
        bytesRead += 4;
        // Offsets are stored as 32-bit values and widened to long; readSubtotallerLevel later
        // replaces this one with a storage position.
        long baseSubtotallerOffset = dataStream.readInt32();
        bytesRead += 4;
        DocumentLoader.setFinalFieldValue(level, "baseSubtotallerOffset", baseSubtotallerOffset);
        int nMergedSubtotallers = dataStream.readInt32();
        bytesRead += 4;
        if (nSubtotallers < 0 || nMergedSubtotallers < 0)
            throw new IOException("Invalid subtotaller count in totaller level header.");
        long baseMergedSubtotallerOffset = dataStream.readInt32();
        bytesRead += 4;
        DocumentLoader.setFinalFieldValue(level, "baseMergedSubtotallerOffset", baseMergedSubtotallerOffset);
        int summaryOffsetFromTotallerStart = dataStream.readInt32();
        bytesRead += 4;
        int nBytesInSummaries = dataStream.readInt32();
        bytesRead += 4;
        // The summary offset is stored relative to the totaller start, and adding the totaller's
        // data offset gives its storage position; for example, 100 with a data offset of 512 gives
        // 612, narrowed back to int.
        level.setBaseSummaryOffsetForLevel((int)((long)summaryOffsetFromTotallerStart + level.getTotaller().getDataOffset()));
        level.getSummaryManager().setSummaryRecordCount(level.getGroupingLevel(), nBytesInSummaries);
        // Trailing fields are optional; only read what the stored header size covers.
        if (bytesRead < headerSize)
        {
            // The fixed fields take 32 bytes, so a header size of 36 carries only this hierarchy
            // offset. It is applied only to hierarchical levels; other levels keep their own
            // value.
            long baseHierarchyInfoOffset = dataStream.readInt32();
            bytesRead += 4;
            if (level.getSubtotalInfo().isHierarchical())
                DocumentLoader.setFinalFieldValue(level, "baseHierarchyInfoOffset", baseHierarchyInfoOffset);
        }
        // -1 means no group records offset was stored.
        long groupRecordsStartOffset = -1L;
        if (bytesRead < headerSize)
        {
            groupRecordsStartOffset = dataStream.readInt32();
            bytesRead += 4;
        }
        if (bytesRead < headerSize)
        {
            groupRecordsStartOffset = dataStream.readInt32();
            bytesRead += 4;
        }
        // A stored offset means group names follow this level's blocks in the stream; only
        // grouping level 1 sets the flag.
        if (groupRecordsStartOffset != -1L)
        {
            assert level.getGroupingLevel() == 1 : "Only first level group stores group names";
            if (level.getGroupingLevel() == 1)
                bReadGroupNames = true;
        }
        SpilledStructCollection spilledSubtotallers = (SpilledStructCollection)DocumentLoader.GetFieldValue(level, "spilledSubtotallers");
        SpilledStructCollection mergedSubtotallers = (SpilledStructCollection)DocumentLoader.GetFieldValue(level, "mergedSubtotallers");
        SpilledStructCollection spilledHierarchyInfo = (SpilledStructCollection)DocumentLoader.GetFieldValue(level, "spilledHierarchyInfo");
        // A stored struct size that differs from the level's current one replaces it and resizes
        // the collection's elements. Sizes of zero or less are rejected before anything changes.
        if (sizeOfSubtotallerStruct != ((Integer)DocumentLoader.GetFieldValue(level, "sizeOfSubtotallerStruct")).intValue())
        {
            if (sizeOfSubtotallerStruct <= 0)
                throw new IOException("Invalid subtotaller struct size in totaller level header.");
            DocumentLoader.setFinalFieldValue(level, "sizeOfSubtotallerStruct", (int)sizeOfSubtotallerStruct);
            spilledSubtotallers.setElementSize(sizeOfSubtotallerStruct);
        }
        if (sizeOfMergedStruct != ((Integer)DocumentLoader.GetFieldValue(level, "sizeOfMergedStruct")).intValue())
        {
            if (sizeOfMergedStruct <= 0)
                throw new IOException("Invalid merged subtotaller struct size in totaller level header.");
            DocumentLoader.setFinalFieldValue(level, "sizeOfMergedStruct", (int)sizeOfMergedStruct);
            mergedSubtotallers.setElementSize(sizeOfMergedStruct);
        }
        // The stored counts become limits, which readSpilledStructCollection later uses to decide
        // how many bytes to read; the hierarchy collection takes the subtotaller count.
        spilledSubtotallers.setLimit(nSubtotallers);
        mergedSubtotallers.setLimit(nMergedSubtotallers);
        spilledHierarchyInfo.setLimit(nSubtotallers);
        dataStream.skipBytes(headerSize - bytesRead);
    }

    private void readSummaries(SpilledTotaller totaller)
        throws IOException, SaveLoadException
    {
        // SummaryLoader loads the summaries into the totaller's storage; dataLength is then the
        // storage length beyond the totaller's data offset.
        SummaryLoader.Load(totaller.getSummaryManager(), totaller.getInfo(), dataStream, totaller.getStorage(), summaryFieldOffsetMap);
        DocumentLoader.setFinalFieldValue(totaller, "dataLength", totaller.getStorage().length() - totaller.getDataOffset());
    }

    private void readSubtotallerLevels(SpilledTotaller totaller)
        throws IOException, SaveLoadException
    {
        int nSpilledLevels = totaller.getLevelCount();
        for (int i = 0; i < nSpilledLevels; i++)
            readSubtotallerLevel(totaller.getLevel(i));

        // Once all levels are read, the header counts as written and recordCount comes from the
        // first level's entry at index 0.
        totaller.headerWritten = true;
        totaller.recordCount = totaller.getLevel(0).getNRecordsAtIndex(0);
    }

    private void readSubtotallerLevel(SpilledSubtotallerLevel level)
        throws IOException, SaveLoadException
    {
        DataRandomAccessStorage tempFile = level.getTotaller().getStorage();
        // The subtotaller base offset becomes the storage's current length, replacing the value
        // taken from the level header.
        long currentOffset = tempFile.length();
        tempFile.seek(currentOffset);
        DocumentLoader.setFinalFieldValue(level, "baseSubtotallerOffset", currentOffset);
        readSpilledStructCollection((SpilledStructCollection)DocumentLoader.GetFieldValue(level, "spilledSubtotallers"));
        long baseMergedOffset = ((Long)DocumentLoader.GetFieldValue(level, "baseMergedSubtotallerOffset")).longValue();
        // A stored -1 means the level has no merged subtotallers, so nothing is read for them and
        // the stream stays where it is.
        if (baseMergedOffset != -1L)
        {
            DocumentLoader.setFinalFieldValue(level, "baseMergedSubtotallerOffset", tempFile.length());
            readSpilledStructCollection((SpilledStructCollection)DocumentLoader.GetFieldValue(level, "mergedSubtotallers"));
        }
        long baseHierarchyInfoOffset = ((Long)DocumentLoader.GetFieldValue(level, "baseHierarchyInfoOffset")).longValue();
        // The hierarchy offset is -1 unless the header set it for a hierarchical level; when
        // present, its base is reset to the storage length before its blocks are read.
        if (baseHierarchyInfoOffset != -1L)
        {
            DocumentLoader.setFinalFieldValue(level, "baseHierarchyInfoOffset", tempFile.length());
            readSpilledStructCollection((SpilledStructCollection)DocumentLoader.GetFieldValue(level, "spilledHierarchyInfo"));
        }
        // Group names follow the level-1 blocks in the stream, so they are consumed here to keep
        // the later reads aligned.
        if (bReadGroupNames && level.getGroupingLevel() == 1)
            readGroupNames(level);
    }

    private void readSpilledStructCollection(SpilledStructCollection struct)
        throws SaveLoadException, IOException
    {
        // An empty collection returns at once, leaving its blocks and count untouched.
        int nItems = struct.getLimit();
        if (nItems == 0)
            return;
        if (nItems < 0)
            throw new IOException("Invalid item count in totaller struct collection.");
        int blockNumberOfLast = struct.blockIndex(nItems - 1);
        int itemNumberInCurrentBlock = struct.offsetInBlock(nItems - 1);
        int sizeOfElement = struct.getElementSize();
        int maxBlockSize = ((Integer)DocumentLoader.GetFieldValue(struct, "blockBytes")).intValue();
        // Rejects negative positions, non-positive element sizes, and a last block larger than the
        // bigger of the block size and one element.
        if (blockNumberOfLast < 0 || itemNumberInCurrentBlock < 0 || sizeOfElement <= 0 || maxBlockSize < 0
            || (long)(itemNumberInCurrentBlock + 1) * sizeOfElement > Math.max(maxBlockSize, sizeOfElement))
            throw new IOException("Invalid block layout in totaller struct collection.");
        List<byte[]> blockList = new ArrayList<byte[]>();
        // Every block is full except the last, which holds only the remaining items.
        for (int blockNo = 0; blockNo <= blockNumberOfLast; blockNo++)
        {
            // Every block is read at full size except the last. For example, with the last item at
            // position 1 in block 2 and an element size of 8, blocks 0 and 1 take blockBytes each
            // and block 2 takes 16 bytes.
            byte block[] = new byte[blockNo != blockNumberOfLast ? maxBlockSize : (itemNumberInCurrentBlock + 1) * sizeOfElement];
            dataStream.readFully(block);
            blockList.add(block);
        }

        // The loaded blocks and the item count are set directly, so later lookups find the items
        // without any further stream reads.
        DocumentLoader.setFinalFieldValue(struct, "blocks", blockList);
        DocumentLoader.setFinalFieldValue(struct, "count", nItems);
    }

    private void readGroupNames(SpilledSubtotallerLevel level)
        throws IOException
    {
        // One offset/length pair per subtotaller comes before the name bytes, and lengths whose
        // offset is -1 are not counted. For example, pairs (0,10), (-1,7) and (10,5) skip 15
        // bytes.
        int nGroupLevels = level.getNSubtotallers();
        int totalGroupNameSize = 0;
        for (int i = 0; i < nGroupLevels; i++)
        {
            int groupNameInfoOffset = dataStream.readInt32();
            int groupNameInfoLength = dataStream.readInt32();
            if (groupNameInfoOffset != -1L)
                totalGroupNameSize += groupNameInfoLength;
        }

        // The name bytes are skipped, not kept; only the stream position matters for the map read
        // that follows.
        dataStream.skipBytes(totalGroupNameSize);
    }
}
