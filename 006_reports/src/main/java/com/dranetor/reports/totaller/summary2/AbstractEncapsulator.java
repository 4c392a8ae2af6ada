/*
 * Writes a tree of group totals into a record archive and serves per-index totals flags from a
 * cache that a subclass refills. evaluate writes a type 400 header holding the level count (capped
 * at 25), a visibility bitmask and the root depth. For each level it then writes a 402 record, the
 * node records produced by encapsulateLevel and encapsulateSubtotaller (type 401), and a closing
 * 403 record, and it ends with a type 0 record. attach answers from pendingRecords and calls
 * fillCache once when the index is not cached. apply sets the presorted flag and presort order
 * that the isPresorted queries read.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.totaller.FormatterException;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.TotalsFlags;
import com.dranetor.reports.totaller.TotalsFormatter;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Base for grid cells that write a group tree as ITslvOutputRecordArchive records. Subclasses fill the record
 * cache on demand.
 */
abstract class AbstractEncapsulator implements GridCell {
	protected final GroupTree2 context;
	/**
	 * Built from the settings; setLevel increments it per level and getStream exposes it.
	 */
	private final GroupCounter recordTracker;
	/**
	 * Either the registry passed to the constructor or, when that is null, a new one built from
	 * the settings.
	 */
	private final SummaryRegistry groupTotaller;
	protected boolean presorted = false;
	protected final NodeLevels nodeIndex;
	private final GridCells dataSource;
	private final TotalsFormatter sectionInfo;

	/**
	 * Stays null until apply is called.
	 */
	private GroupPath presortOrder = null;
	/**
	 * Shared by attach and fillCache: attach asks it first and has it refilled only when the index
	 * is not cached.
	 */
	private PendingSegment pendingRecords = new PendingSegment();
	/**
	 * Sizes the per-level node limit array in evaluate, so maxNNodes passed in must have at least
	 * this many entries when not null.
	 */
	private static final int MAX_LEVELS = 25;

	AbstractEncapsulator(GroupTree2 settings, GridCells cells,
			TotalsFormatter outline, SummaryRegistry totaler) {
		this.context = settings;
		this.dataSource = cells;
		this.sectionInfo = outline;
		this.recordTracker = new GroupCounter(settings);
		this.nodeIndex = new NodeLevels(settings);
		if (totaler == null)
			this.groupTotaller = new SummaryRegistry(settings);
		else
			this.groupTotaller = totaler;

	}

	/**
	 * Only records the flag and order; nothing is reorganised here, and the log message is written
	 * only when logging is enabled.
	 */
	public void apply(boolean presorted, GroupPath po) {
		this.presorted = presorted;
		this.presortOrder = po;

		if (context.isLoggingEnabled()) {
			if (presorted)
				context.getLogger().debug("Totaller expects presorted data");
			else
				context.getLogger().debug("Totaller does not expect presorted data");
		}
	}

	public GroupTree2 getSettings() {
		return context;
	}

	public FormatterException getStream() {
		return recordTracker;
	}

	public ArrayList getEntries() {
		return null;
	}

	GridCells getDataSource() {
		return dataSource;
	}

	TotalsFormatter getSectionInfo() {
		return sectionInfo;
	}

	SummaryRegistry getGroupTotaller() {
		return groupTotaller;
	}

	NodeLevels getNodeIndex() {
		return nodeIndex;
	}

	boolean isPresorted() {
		return presorted;
	}

	boolean isSupported() {
		return true;
	}

	/**
	 * A mixed tree makes both this and isUnsortedOnly false, whatever the presorted flag says.
	 */
	boolean isPresortedOnly() {
		return presorted && !context.isMixed();
	}

	boolean isUnsortedOnly() {
		return !presorted && !context.isMixed();
	}

	boolean isMixed() {
		return context.isMixed();
	}

	void setLevel(int level) {
		recordTracker.increment(level);
	}

	GroupPath getPresortOrder() {
		return presortOrder;
	}

	/**
	 * Must load the segment so that a second segment.apply(index, ...) succeeds; otherwise attach
	 * throws "Invalid record number".
	 */
	abstract void fillCache(int index, PendingSegment segment)
			throws TotallerException;

	/**
	 * An index at or past getCount() does not throw: with 10 entries, index 10 marks the flags
	 * visible and reports a count of 10.
	 */
	public void attach(int index, TotalsFlags ti) throws TotallerException {
		if (index >= getCount()) {
			ti.setVisibleFlag(true);
			ti.setCount(getCount());
			return;
		}

		// A cache hit ends here; a miss triggers exactly one refill and a retry.
		if (!pendingRecords.apply(index, ti)) {
			fillCache(index, pendingRecords);
			if (!pendingRecords.apply(index, ti))
				throw new TotallerException(TotallerResources.getFactory(),
						"Invalid record number");
		}
	}

	/**
	 * Recurses into every child index 0..getDepth()-1, setting the format on each node. Recursive
	 * calls pass a null comment, so only the top call logs.
	 */
	void encapsulateGroups(Totaller totaller, String comment) {
		if (comment != null)
			context.getLogger().debug(comment);

		if (totaller == null)
			totaller = getTotal(0, 0);

		if (totaller != null) {
			totaller.setFormat("", false, true);
			for (int ig = 0; ig < totaller.getDepth(); ig++)
				encapsulateGroups(totaller.withIndex(ig), null);

		}
	}

	public void evaluate(ITslvOutputRecordArchive binaryData, GroupPath requested,
			int nNodes, int nVisibleLevels, int[] maxNNodes,
			boolean encapsulateDetails) throws ArchiveException {
		binaryData.startRecord(400, 1360, 1);

		// Area 0 is left out because levels are counted from 1, and the result is capped at 25, so
		// 30 group areas give 29 and then 25.
		int nGroupAreaPairs = context.getGroupAreaCount() - 1;
		CrystalAssert.check((nGroupAreaPairs < Short.MAX_VALUE));
		if (nGroupAreaPairs > 25)
			nGroupAreaPairs = 25;

		binaryData.storeInt16s(nGroupAreaPairs);

		// Bit 0 is set unconditionally, and bit iGroup is set for each level whose group area is
		// not hidden.
		int visibles = ReportException.setBit(0, 0);

		for (int iGroup = 1; iGroup <= nGroupAreaPairs; iGroup++)
			if (!context.getGroupArea(iGroup).isHidden())
				visibles = ReportException.setBit(visibles, iGroup);

		binaryData.storeInt32(visibles);

		Totaller _tot = getTotalFor(GroupPath.ROOT_GROUP_PATH);

		// Stays 0 when details are requested or there is no root totaller.
		int depth = 0;
		if (!encapsulateDetails && _tot != null)
			depth = _tot.getDepth();

		binaryData.storeInt32(depth);
		binaryData.endRecord();

		int nRecords = 0;
		if (_tot != null)
			nRecords = _tot.getLength();

		Logger log = context.getLogger();
		log.debug("Encapsulating Totaller: maxNNodes = " + maxNNodes
				+ " nGroupAreaPairs = " + nGroupAreaPairs + " nRecords = "
				+ nRecords);

		for (int i = 1; i <= nGroupAreaPairs; i++)
			if (!ReportException.isBitSet(visibles, i))
				log.debug("    level " + i + " is not visible");
			else
				log.debug("    level " + i + " is visible");

		// When details are requested or the root has no records, only the header and the
		// terminating record are written.
		if (encapsulateDetails || nRecords == 0)
			;
		else {
			// -1 means no limit on the number of nodes for a level
			int[] _maxNNodes = new int[MAX_LEVELS];
			// A null array or a 0 entry becomes -1 (no limit), so {3, 0, ...} turns into {3, -1,
			// ...}.
			for (int i = 0; i < MAX_LEVELS; i++)
				_maxNNodes[i] = (maxNNodes == null || maxNNodes[i] == 0 ? -1
						: maxNNodes[i]);

			// Stops at the requested level plus the visible levels: a request at level 2 with 1
			// visible level and 5 pairs gives 3.
			if (nVisibleLevels != 0 && requested != null
					&& nVisibleLevels + requested.getGroupLevel() < nGroupAreaPairs)
				nGroupAreaPairs = nVisibleLevels + requested.getGroupLevel();

			for (int iGroup = 1; iGroup <= nGroupAreaPairs; iGroup++) {
				log.debug("    encapsulating level " + iGroup);

				binaryData.startRecord(402, 1360, 1);
				binaryData.storeInt16s(iGroup);

				boolean deep = (iGroup < context.getGroupAreaCount() - 1) ? true : false;

				int flags = 0;

				// Bit 1 of the level flags marks an expanded group area.
				if (context.getGroupArea(iGroup).isExpanded())
					flags = ReportException.setBit(flags, 1);

				binaryData.storeInt32(flags);
				binaryData.endRecord();

				// encapsulateLevel decrements _maxNNodes entries as it writes nodes, so the limits
				// are spent during this call.
				encapsulateLevel(binaryData, iGroup, requested, nNodes,
						_maxNNodes, _tot);

				{
					// Restores the limits of levels 1..iGroup that the previous pass spent, before
					// the next deeper level is walked.
					for (int i = 0; i < iGroup; i++)
						_maxNNodes[i] = maxNNodes == null
								|| maxNNodes[i] == 0 ? -1
								: maxNNodes[i];
				}
				binaryData.startRecord(403, 1360, 0);
				binaryData.endRecord();
			}
		}

		// A type 0 record terminates the whole block.
		binaryData.startRecord(0, 1360, 0);
		binaryData.endRecord();
		return;
	}

	/**
	 * Walks children of totals over the range [startFrom, endTo): at the target level it writes
	 * each child; above it, it recurses. It returns early when the children lie deeper than the
	 * target level, when their level's budget is 0, or when totals is not the default. Each child
	 * visited spends one unit of the shared maxNNodes budget for its level.
	 */
	void encapsulateLevel(ITslvOutputRecordArchive binaryData, int level,
			GroupPath requested, int nNodes, int[] maxNNodes, Totaller totals)
			throws ArchiveException {
		CrystalAssert.check((totals != null));
		int thisLevel = totals.getWidth() + 1;
		if (thisLevel > level || maxNNodes[thisLevel - 1] == 0
				|| !totals.isDefault())
			return;

		// The default range covers every child.
		int startFrom = 0;
		int endTo = totals.getDepth();
		int lastLevel = 0;
		if (requested != null)
			lastLevel = requested.getGroupLevel();

		/*
		 * Just below the end of the requested node path the encapsulation
		 * starts at the node offset nNodes.
		 */
		if (thisLevel == lastLevel + 1)
			startFrom = nNodes;
		else if (requested != null && lastLevel != 0 && thisLevel <= lastLevel) {
			/*
			 * Inside the requested node path: at the target level with a node
			 * limit, a window of nodes is placed around the requested node;
			 * otherwise only the node in the requested path is encapsulated.
			 */
			if (requested.getGroupIndex(thisLevel) >= endTo)
				throw new IllegalArgumentException();

			// With a limit, a window is placed around the requested node. With endTo 20 and limit
			// 10, index 18 leaves 2 < 5, so it starts at 10; index 12 is past 5, so it starts at
			// 7; index 3 starts at 0. endTo stays at the child count, and the budget stops the
			// loop.
			if (thisLevel == level && maxNNodes[thisLevel - 1] != -1) {
				if (endTo - requested.getGroupIndex(thisLevel) < maxNNodes[thisLevel - 1] / 2)
					startFrom = Math.max(0, endTo - maxNNodes[thisLevel - 1]);
				else if (maxNNodes[thisLevel - 1] / 2 < requested
						.getGroupIndex(thisLevel))
					startFrom = requested.getGroupIndex(thisLevel)
							- maxNNodes[thisLevel - 1] / 2;
			} else {
				// Only the node on the requested path is taken; an expanded target level extends
				// the range by its size, so index 4 with size 3 covers [4, 8).
				startFrom = requested.getGroupIndex(thisLevel);
				endTo = startFrom + 1;

				if (thisLevel == level && context.getGroupArea(thisLevel).isExpanded()) {
					Totaller t = totals.withIndex(startFrom);
					endTo += t.getSize();
				}
			}
		}

		// Also throws when totals has no children, because 0 >= 0.
		if (startFrom >= totals.getDepth())
			throw new IllegalArgumentException();

		Totaller cached = null;
		for (int i = startFrom; i < endTo; i++) {
			// An unlimited level starts at -1 and only moves further below 0, so it never hits
			// this break.
			if (maxNNodes[thisLevel - 1] == 0)
				break;

			Totaller child = totals.withIndex(i);
			CrystalAssert.check((child != null));

			if (thisLevel == level)
				encapsulateSubtotaller(binaryData, child);
			else
				encapsulateLevel(binaryData, level, requested, nNodes,
						maxNNodes, child);

			// The array is shared across the recursion, so nodes written under one parent reduce
			// what is left for its siblings' subtrees.
			maxNNodes[thisLevel - 1]--;
		}
	}

	/**
	 * Writes one type 401 record: the path length, the title, each path index from 1 up, the
	 * depth, the found group area and the handle. group must be a NodeInfo, or the casts throw
	 * ClassCastException.
	 */
	void encapsulateSubtotaller(ITslvOutputRecordArchive binaryData, Totaller group)
			throws ArchiveException {
		CrystalAssert.check((group != null));

		GroupPath from = group.getAlignment();
		String name = "";
		binaryData.startRecord(401, 1360, 4);
		int nGroupAreas = from.getGroupLevel();

		binaryData.storeInt16s(nGroupAreas);
		try {
			// A title failure surfaces as an ArchiveException that carries the original exception
			// as its cause.
			name = group.getTitle();
		} catch (TotallerException ex) {
			throw new ArchiveException(CommonResources.getFactory(),
					"Failed to fetch group name.", ex);
		}
		binaryData.storeString(name);

		context.getLogger().debug(
				"Encapsulating subtotaller " + name + ", gl = " + nGroupAreas);

		for (int i = 1; i <= nGroupAreas; i++)
			binaryData.storeInt32(from.getGroupIndex(i));

		binaryData.storeInt32(group.getDepth());

		int foundGroupArea = ((NodeInfo) group).getFoundGroupArea();

		// Values of 0 or below are written as 0.
		if (foundGroupArea <= 0) {
			foundGroupArea = 0;
		}
		binaryData.storeInt16s(foundGroupArea);

		binaryData.storeInt32(((NodeInfo) group).getHandle());
		binaryData.endRecord();
	}

	public void finish() {
	}

	/**
	 * Needs both the presorted flag from apply and totals in the settings.
	 */
	boolean isPresortedWithTotals() {
		return presorted && context.hasTotals();
	}

}
