/*
 * Builds a tree of report groups from a record stream and tracks three per-level flags: whether a
 * level is visible, whether its subgroups need a new query, and whether its subgroups are
 * suppressed. Any TSLV record the EMWriter base leaves unhandled goes by tag to a small handler
 * class. That handler reads its fields from the record and calls back into this consumer to set
 * levels, add groups or notify observers. A drill-down tree built from a parent shares the
 * parent's query and suppression arrays but copies its visibility array. It forwards content,
 * finish state, level counts and group lookups to the parent, and its own loading methods do
 * nothing.
 */
package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.HexString;

import java.io.IOException;

/**
 *  A consumer to process the Totaller Tree cache.
 */
public class TotallerTree extends EMWriter
{
	private ReportDocument	document;

	/**
	 * Null for the top-level tree; set only by the drill-down constructor.
	 */
	private TotallerTree	parentTree	= null;
	private ReportGroup	rootGroup	= null;
	private int	nLevels;
	private int	nLoadedLevels;
	/**
	 * Indexed 0..nLevels, so each array has nLevels + 1 slots, and drill-down trees hold these
	 * same array objects.
	 */
	private boolean	levelNewQueryNeeded[];
	private boolean	levelSubgroupSuppressed[];

	public static final int	totallerTooBig	= 36;
	/**
	 * Per tree: a drill-down tree gets its own copy, so changing visibility there leaves the
	 * parent untouched.
	 */
	private boolean	levelVisible[];

	/**
	 *   Create a TotalerTree consumer for the given print job.
	 */
	public TotallerTree(ReportClient client, JobObserver observer, ReportDocument document,
		ReportChannel channel)
	{
		super("TotallerTree", client, observer, channel);
		this.document = document;
	}

	/**
	 *   Use a new TotalerTree consumer for drill-down.
	 */
	public TotallerTree(ReportClient client, JobObserver observer, TotallerTree parentTree,
		ReportGroup rootGroup)
	{
		// Reuses the parent's document and channel so both trees talk through the same connection.
		this(client, observer, parentTree.document, parentTree.getChannel());
		this.parentTree = parentTree;
		this.rootGroup = rootGroup;
		if (this.rootGroup == null)
			this.rootGroup = new ReportGroup(this.parentTree.getDocument().getReportTitle(), null,
				this.parentTree.getDocument());
		this.nLevels = this.parentTree.getNLevelsOfLogicalGrouping();
		// Levels up to and including the root's level count as loaded; a root at logical level 2
		// gives 3.
		this.nLoadedLevels = this.rootGroup.getLogicalGroupLevelN() + 1;
		this.levelVisible = new boolean[this.nLevels + 1];
		for (int level = 0; level <= this.nLevels; level++)
			this.levelVisible[level] = this.parentTree.isLogicalGroupLevelVisible(level);
		int logicalGroupLevel = this.rootGroup.getLogicalGroupLevelN();
		this.levelVisible[logicalGroupLevel] = true;
		if (logicalGroupLevel < this.nLevels)
			this.levelVisible[logicalGroupLevel + 1] = true;
		// Shared by reference, so flags a LevelStart record later sets on the parent are seen here
		// too.
		this.levelNewQueryNeeded = this.parentTree.levelNewQueryNeeded;
		this.levelSubgroupSuppressed = this.parentTree.levelSubgroupSuppressed;
		// Keeps this tree out of the observer's job list until startThread adds it.
		jobObserver.removeJob(this);
	}

	public ReportDocument getDocument()
	{
		return document;
	}

	@Override
	public boolean hasContent()
	{
		// A tree without a root group never reports content, even if the parent does.
		return (rootGroup != null)
			&& ((parentTree == null) ? super.hasContent() : parentTree.hasContent());
	}

	@Override
	public boolean isFinished()
	{
		return (parentTree == null)
			? super.isFinished()
			: parentTree.isFinished();
	}

	public void finished(boolean completely)
	{
		finished = completely;
	}

	public TotallerTree createDrillDownTotaller(ReportGroup subgroup)
	{
		// A drill-down request on a drill-down tree is passed to its parent. Every drill-down tree
		// therefore hangs directly off the tree that reads the stream.
		if (parentTree != null)
			return parentTree.createDrillDownTotaller(subgroup);
		else
			return new TotallerTree(reportClient, jobObserver, this,
				rootGroup.getGroup(subgroup.getLogicalGroupPath()));
	}

	public boolean isDrillDownTotaller()
	{
		return (parentTree != null);
	}

	public int getNLevelsOfLogicalGrouping()
	{
		if (parentTree == null)
			return nLevels;
		else
			return parentTree.getNLevelsOfLogicalGrouping();
	}

	void initLevels(int nLevels)
	{
		// Only the stream-reading tree resizes its arrays; every level starts visible with both
		// flags off until the Totaller record's mask overrides visibility.
		if (parentTree == null)
		{
			this.nLevels = nLevels;
			levelVisible = new boolean[this.nLevels + 1];
			levelNewQueryNeeded = new boolean[this.nLevels + 1];
			levelSubgroupSuppressed = new boolean[this.nLevels + 1];
			for (int level = 0; level <= this.nLevels; level++)
			{
				levelVisible[level] = true;
				levelNewQueryNeeded[level] = false;
				levelSubgroupSuppressed[level] = false;
			}
		}
	}

	void resetNLoadedLevels()
	{
		if (parentTree == null)
			nLoadedLevels = 0;
	}

	void incrementNLoadedLevels()
	{
		if (parentTree == null)
			nLoadedLevels++;
	}

	public int getNLoadedLevelsOfGrouping()
	{
		if (parentTree == null)
			return nLoadedLevels;
		else
			return parentTree.getNLoadedLevelsOfGrouping();
	}

	public boolean isNthGroupLevelLoaded(int groupLevel)
	{
		// Uses this tree's own count, not the parent's, so a drill-down tree answers from the
		// value its constructor set.
		return (groupLevel <= nLoadedLevels);
	}

	public boolean isLogicalGroupLevelVisible(int groupLevel)
	{
		return isLevelInRange(levelVisible, groupLevel) && levelVisible[groupLevel];
	}

	void setLevelVisible(int groupLevel, boolean visible)
	{
		if (isLevelInRange(levelVisible, groupLevel))
			levelVisible[groupLevel] = visible;
	}

	public boolean isNewQueryNeededForSubgroups(int groupLevel)
	{
		return isLevelInRange(levelNewQueryNeeded, groupLevel) && levelNewQueryNeeded[groupLevel];
	}

	void setNewQueryNeeded(int groupLevel, boolean needed)
	{
		if (isLevelInRange(levelNewQueryNeeded, groupLevel))
			levelNewQueryNeeded[groupLevel] = needed;
	}

	void setSubgroupSuppressed(int groupLevel, boolean suppressed)
	{
		if (isLevelInRange(levelSubgroupSuppressed, groupLevel))
			levelSubgroupSuppressed[groupLevel] = suppressed;
	}

	private static boolean isLevelInRange(boolean levels[], int groupLevel)
	{
		// Guards every array access, so out-of-range or pre-initLevels levels read as false and
		// writes to them are dropped.
		return (levels != null) && (groupLevel >= 0) && (groupLevel < levels.length);
	}

	public ReportGroup getRootGroup()
	{
		return rootGroup;
	}

	void setRootGroupIfAbsent(ReportGroup subgroup)
	{
		// Keeps an existing root, so a repeated Totaller record does not discard groups already
		// added.
		if (rootGroup == null)
			rootGroup = subgroup;
	}

	void addGroupToLevel(ReportGroup subgroup, int groupLevel)
	{
		// The suppression flag for the subgroup's level is handed to the root, which places the
		// subgroup; drill-down trees and trees without a root ignore the call.
		if ((parentTree == null) && (rootGroup != null))
			rootGroup.addLogicalSubgroup(subgroup, isLevelInRange(levelSubgroupSuppressed, groupLevel)
				&& levelSubgroupSuppressed[groupLevel]);
	}

	public ReportGroup getGroup(int groupPath[])
	{
		if (parentTree == null)
			if ((groupPath != null) && (rootGroup != null))
				return rootGroup.getGroup(groupPath);
			else
				return null;
		else
			return parentTree.getGroup(groupPath);
	}

	void startThread()
	{
		// The job is registered and cancelled cleared before the thread starts, so the thread
		// never runs unregistered or still marked cancelled.
		jobObserver.addJob(this);
		cancelled = false;
		thread = new Thread(this, "Totaller Tree #" + consumerId);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	/**
	 *   Process one record.
	 */
	@Override
	boolean processRecord(CoreRecord record)
	{
		if (super.processRecord(record))
			return true; // the tag was handled in the base class
		else if (record == null)
		{
			// A null record marks the end of the stream: observers are told first, then the
			// request ends.
			updateObservers();
			if (getRequest() != null)
				getRequest().end();
			return true;
		}
		else if (record instanceof TSLVRecord)
		{
			TSLVRecord tslvRecord = (TSLVRecord) record;
			String className = RecordHandler.getClassName(tslvRecord.tag);
			if (className == null)
				System.err.println("Ignoring unknown ET record with tag = 0x"
					+ HexString.to4HexDigits(tslvRecord.rawTag) + ".");
			else
			{
				RecordHandler recordHandler = RecordHandler.forTag(tslvRecord.tag);
				if ((recordHandler == null) || !recordHandler.handle(tslvRecord, this))
					System.err.println("Couldn't initialize an '" + className + "' object.");
			}
			// Every TSLV record is claimed here, even one with an unknown tag or a failed handler,
			// so no later handler sees it.
			return true;
		}
		else
			return false;
	}

	/**
	 *   Get a string describing this task, suitable for including in a message.
	 */
	@Override
	String describe()
	{
		return "TotallerTree #" + consumerId;
	}

	private static class RecordHandler extends E_Object
	{
		private final static int	FIRST_TAG	= 400;

		private final static int	LAST_TAG	= 499;

		/**
		 * Tags map by offset from FIRST_TAG, so only 400 to 405 have names; tags 406 to 499 return
		 * null because the index passes the array length.
		 */
		private final static String RECORD_CLASS_NAMES[] =
		{
		"ETTotaller", "ETTotallerGroupNode", "ETTotallerLevelStart", "ETTotallerLevelEnd",
				"ETViewContext", "ETDebugInformation"
		};

		public final static String getClassName(int tag)
		{
			// For example, tag 402 gives index 2 and "ETTotallerLevelStart", while tag 399 fails
			// the first test and gives null.
			return (RecordHandler.FIRST_TAG <= tag)
				&& (tag - RecordHandler.FIRST_TAG < RecordHandler.RECORD_CLASS_NAMES.length)
				? RecordHandler.RECORD_CLASS_NAMES[tag - RecordHandler.FIRST_TAG]
				: null;
		}

		public final static RecordHandler forTag(int tag)
		{
			// A new handler object is created for every record; the handlers keep no state between
			// records.
			switch (tag)
			{
			case 400:
				return new TotallerHandler();
			case 401:
				return new GroupNodeHandler();
			case 402:
				return new LevelStartHandler();
			case 403:
				return new LevelEndHandler();
			case 404:
				return new ViewContextHandler();
			case 405:
				return new DebugInfoHandler();
			default:
				return null;
			}
		}

		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			// The base handler accepts a record without reading it.
			return true;
		}
	}

	private static class DebugInfoHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			// The PE version is updated before the fields are read, so it changes even if reading
			// then fails.
			consumer.updatePEVersion(2144);
			try
			{
				int printJobID = record.readCompressedShort();
				int processID = record.readCompressedInt();
				String dataDateTimeStamp = record.readUTF8String();
				int debugRecordID = record.readInt();
				System.out.println("ETDebugInformation:");
				System.out.println("    printJobID = " + printJobID);
				System.out.println("    processID = " + processID);
				System.out.println("    dataDateTimeStamp = " + dataDateTimeStamp);
				System.out.println("    debugRecordID = " + debugRecordID);
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	private static class ViewContextHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			consumer.updatePEVersion(2144);
			try
			{
				// Reads each field in order and discards it; a record too short for all nine makes
				// the handler return false.
				record.readUTF8String();
				record.readUTF8String();
				record.readCompressedShort();
				record.readUTF8String();
				record.readCompressedInt();
				record.readUTF8String();
				record.readUTF8String();
				record.readCompressedInt();
				record.readCompressedInt();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	private static class LevelEndHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			consumer.updateObservers();
			return true;
		}
	}

	private static class LevelStartHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			try
			{
				int groupLevel = record.readCompressedShort();
				// The loaded-level count grows as soon as the level number is read, whether or not
				// the flags byte follows.
				consumer.incrementNLoadedLevels();
				try
				{
					int flags = record.readUnsignedByte();
					// Bit 0 marks that a new query is needed and bit 1 marks suppression; flags
					// 0x03 set both for this level.
					boolean needNewQueryForSubgroups = (flags & 0x01) != 0;
					boolean suppressSubgroup = (flags & 0x02) != 0;
					consumer.setNewQueryNeeded(groupLevel, needNewQueryForSubgroups);
					consumer.setSubgroupSuppressed(groupLevel, suppressSubgroup);
					// Version 2048 is recorded only when the flags byte was present.
					consumer.updatePEVersion(2048);
				}
				catch (IOException e)
				{
					; // the flags byte may be absent
				}
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	private static class GroupNodeHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			try
			{
				int groupLevel = record.readCompressedShort();
				if (groupLevel < 0)
					return false;
				String groupName = record.readUTF8String();
				// The path holds one index per level, so a level-0 node gets an empty path.
				int groupPath[] = new int[groupLevel];
				for (int i = 0; i < groupLevel; i++)
					groupPath[i] = record.readCompressedInt();
				ReportGroup subgroup = new ReportGroup(groupName, groupPath, consumer.getDocument());
				subgroup.ensureLogicalSubgroups(record.readCompressedInt());
				try
				{
					// If a later hierarchical field is missing, the ones after it are skipped but
					// the group is still added. Version 2048 is set only after the level and child
					// numbers were both read.
					subgroup.setHierarchicalLevelN(record.readCompressedShort());
					subgroup.setHierarchicalChildN(record.readCompressedInt());
					consumer.updatePEVersion(2048);
					subgroup.ensureVisualChildren(record.readCompressedInt());
				}
				catch (IOException e)
				{
					; // the hierarchical fields may be absent
				}
				consumer.addGroupToLevel(subgroup, groupLevel);
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	private static class TotallerHandler extends RecordHandler
	{
		@Override
		public boolean handle(TSLVRecord record, TotallerTree consumer)
		{
			try
			{
				int nLevels = record.readCompressedShort();
				// A negative level count rejects the record before any level state is reset.
				if (nLevels < 0)
					return false;
				consumer.initLevels(nLevels);
				consumer.resetNLoadedLevels();
				int levelVisibleMask = record.readInt();
				// Bit i of the mask sets level i. With nLevels 2 and mask 0b101, levels 0 and 2
				// are visible and level 1 is hidden.
				for (int level = 0, mask = 1; level <= consumer.getNLevelsOfLogicalGrouping(); level++, mask <<= 1)
					consumer.setLevelVisible(level, (levelVisibleMask & mask) != 0);
				ReportGroup rootGroup = consumer.getRootGroup();
				if (rootGroup == null)
				{
					rootGroup = new ReportGroup(consumer.getDocument().getReportTitle(), null,
						consumer.getDocument());
					consumer.setRootGroupIfAbsent(rootGroup);
				}
				// The logical subgroup count is required; only the visual child count after it may
				// be missing.
				rootGroup.ensureLogicalSubgroups(record.readCompressedInt());
				try
				{
					rootGroup.ensureVisualChildren(record.readCompressedInt());
				}
				catch (IOException e)
				{
					; // the visual child count may be absent
				}
				// Observers are told once the root is set up, before any group node records
				// arrive.
				consumer.updateObservers();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}
}
