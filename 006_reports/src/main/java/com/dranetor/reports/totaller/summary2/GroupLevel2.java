package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.collections.SortedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TypedComparator;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupLevelTotals;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.grouping.LevelSummaryInfo;
import com.dranetor.reports.totaller.summary.SummaryContext;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*package*/ class GroupLevel2 implements GroupHandler
{
	AbstractEncapsulator context = null;
	GroupLevelTotals summaryInfo = null;
	GroupNode parent = null;

	/**
	 * Holds the list of all entries for this level
	 */
	SortedList entries = new SortedList();

	SortedList pendingEntries = null;


	GroupLevel2(AbstractEncapsulator context, GroupLevelTotals summaryInfo, GroupNode parent)
	{
		this.context = context;
		this.summaryInfo = summaryInfo;
		this.parent = parent;
	}




	GroupNode3 newEntry(Value startValue, Value endValue, Value startValueNumber)
	{
		return new GroupNode3(startValue, endValue, this);
	}


	/**
	 * @return the context for this encapsulation
	 */
	public AbstractEncapsulator getContext()
	{
		return this.context;
	}

	/**
	 * @return a reference to the context settings for this GroupTree.
	 */
	public GroupTree2 getContextSettings()
	{
		return this.context.getSettings();
	}


	/**
	 * @return the object which contains the definition
	 * information for the summaries at this level in the tree.
	 */
	public LevelSummaryInfo getSummaryInfo()
	{
		return this.summaryInfo;
	}



	/**
	 * @return the level of this GroupLevel object.
	 */
	public int getLevel()
	{
		return this.summaryInfo.getLevel();
	}


	/**
	 * @return the record source for totalling
	 */
	public SummaryRegistry getRecordSource()
	{
		return this.context.getRecordSource();
	}



	GroupNode getParent()
	{
		return this.parent;
	}


	/**
	 * Return the number of entries under this level.
	 */
	int size()
	{
		return this.entries.size();
	}


	// return the GroupNode index
	int indexOf(GroupNode groupNode)
	{
		return this.entries.search(groupNode);
	}


	GroupNode3 getEntry(int entryIndex)
	{
		return (GroupNode3)this.entries.get(entryIndex);
	}




	/**
	 * Find an entry in this level or in any nested level
	 * looking via the passed parameters.
	 *
	 * @param groupingLevel     the level at which to match the <code>rangeStartValue</code>
	 * @param rangeStartValue   the group index to match
	 * @param groupIndex        receives the entry index found at each level, may be null
	 * @return the matched GroupNode, else null
	 */
	public GroupNode findEntry(int groupingLevel, int rangeStartValue, int[] groupIndex)
	{
		// first we determine the location of this entry at this level
		Integer value = new Integer(rangeStartValue);
		int entryIndex = this.entries.searchWith((value), this.getContextSettings().getIndexComparator());
		if (entryIndex == -1)
			return null;

		// set the group index value for this current level
		int ourLevel = getLevel();
		// Level 0 has no slot in groupIndex; level k writes index k - 1.
		if ((groupIndex != null) && (ourLevel != 0))
			groupIndex[ourLevel - 1] = entryIndex;

		GroupNode3 groupNode = getEntry(entryIndex);

		// have we discovered the group node we want already?
		if (groupingLevel == ourLevel)
			return groupNode;

		// otherwise we descend to our child level.
		return groupNode.findEntry(groupingLevel, rangeStartValue, groupIndex);
	}



	/**
	 * Locate a GroupNode in this level or a nested level corresponding to the
	 * passed group value.
	 *
	 * @return the matched GroupNode if any else null
	 */
	public GroupNode locateEntry(GroupPath groupValue)
	{
		// first we determine the location of this entry at this level
		int level = this.getSummaryInfo().getLevel();
		int entryIndex = groupValue.getGroupIndex(level);

		// the entry is not in this level
		if (entryIndex >= entries.size())
			return null;

		GroupNode3 groupNode = getEntry(entryIndex);

		// have we discovered the group node we want already?
		if (groupValue.getGroupLevel() == level)
			return groupNode;

		// otherwise we descend to our child level.
		return groupNode.locateEntry(groupValue);
	}


	/**
	 * Adds a record to the matching entry of this level, creating the entry
	 * when there is none yet.
	 */
	public void addRecord(ChangeContext record, NodeLevels oldNodes) throws TotallerException
	{
		GroupTree2 gtc = getContextSettings();
		if (this.summaryInfo.isSpecified()) {}
		getLevel();
		boolean inOrder = this.summaryInfo.isRequired(getContext().isPresorted());
		Value endValue = null;
		StringValue label = null;
		Value groupValue;
		try
		{
			groupValue = record.getValue(this.summaryInfo.getGroupField());
			if (this.summaryInfo.isCustomGrouping() && this.summaryInfo.hasAlternateField())
			{
				CrystalAssert.assertTrue(groupValue.getValueType().isNumber());
				// The end value is read from the alternate field only when the numeric group value
				// is 2. Otherwise endValue stays null.
				if (((NumericValue)groupValue).getInt() == 2)
					endValue = record.getValue(this.summaryInfo.getAlternateField());
			}
			if (this.summaryInfo.getLabelField() != null)
				label = getLabelValue(record);
		}
		catch (ChangeException ex)
		{
			throw new TotallerException(ex);
		}

		GroupNode3 node = null;
		int insertPos = 0;
		// Unsorted input can match any existing entry, so the whole list is searched by range key.
		// On a miss, insertionPoint gives the slot that keeps entries sorted.
		if (!inOrder)
		{
			// look the group up among all entries
			RangeKeyFactory keyFactory = gtc.getRangeKeyFactory();
			RangeKeyFactory.RangeKey key = keyFactory.createKey(groupValue, endValue);
			insertPos = this.entries.searchWith(key, keyFactory);
			if (insertPos != -1)
				node = getEntry(insertPos);
			else
				insertPos = this.entries.insertionPoint();
		}
		else
		{
			// records arrive in group order: only the last entry can match
			int n = this.entries.size();
			if (n > 0)
			{
				GroupNode3 last = getEntry(n - 1);
				// Sorted input only needs the last entry checked. A different range means the last
				// group is complete, so it is finished before the new one starts when old nodes
				// are collected or the tree is incremental or streaming.
				if (last.compareRange(groupValue, endValue) != 0)
				{
					if (oldNodes != null || gtc.isIncremental() || gtc.isStreaming())
						finishLast(oldNodes);
					insertPos = n;
				}
				else
				{
					node = last;
					insertPos = n - 1;
					// When the level extends ranges, a matching value widens the last entry's
					// range.
					if (this.summaryInfo.extendsRange())
						node.includeValue(groupValue);
				}
			}
		}

		if (node == null)
		{
			node = newEntry(groupValue, endValue, label);
			try
			{
				insertEntry(node, record, insertPos);
			}
			catch (ChangeException ex)
			{
				throw new TotallerException(ex);
			}
		}
		if (getContext().isTracing()) {}
		node.addRecord(record, oldNodes);
	}


	void logRecord(ChangeContext record)
	{
		// Any failure while building the message is ignored, so logging cannot interrupt
		// totalling.
		try
		{
			Value groupValue = record.getValue(this.summaryInfo.getGroupField());
			Value alternateValue = record.getValue(this.summaryInfo.getAlternateField());
			String message = "Totaller updating with record.  {"
					+ (groupValue == null ? "null" : groupValue.toString())
					+ (alternateValue == null ? "" : ", " + alternateValue.toString())
					+ "}";
			getContextSettings().getLogger().debug(message);
		}
		catch (Exception ex) {}
	}


	/**
	 * Insert this new GroupNode into the collection
	 *
	 * @param newEntry		the new entry
	 * @param record		the record that created the entry
	 * @param insertPos		the position to insert the entry at.
	 */
	private void insertEntry(GroupNode3 newEntry, ChangeContext record, int insertPos) throws ChangeException
	{

		// need to reset our level before calling customization interface.
		resetLevel();

		// For sorted input, a new entry starts right after the previous entry's span: position 10
		// with span 4 gives 14. The first entry starts at the parent's position, so a parent is
		// required then.
		if (summaryInfo.isRequired(getContext().isPresorted()))
		{

			// 1) find the inserting position
			int max;
			if (entries.size() > 0)
			{
				GroupNode3 prev = (GroupNode3)entries.get(entries.size() - 1);
				max = prev.getPosition() + prev.getSpan();
			}
			else
			{
				CrystalAssert.assertTrue(parent != null);
				max = parent.getPosition();
			}

			// 2) updated the new node:

			newEntry.setPosition(max);
			newEntry.setOriginalPosition(max);

		}



		if (this.summaryInfo.hasDistinctBounds())
			newEntry.captureBounds(record);

		this.entries.insertAt(insertPos, newEntry);

	}


	/**
	 * Set the context's level to this level.
	 */
	protected void resetLevel()
	{
		this.context.setLevel(getLevel());
	}







	/**
	 * Goes through the entries of this level.
	 *
	 * Each node will then have its detail and summary information updated.
	 */
	public void processAll(MutableInteger currPage, NodeLevels oldNodes) throws TotallerException
	{
		int n = entries.size();
		for (int i = 0; i < n; i++)
			getEntry(i).processAll(currPage, oldNodes);
	}


	/**
	 * Process the ranges of all entries in this level.
	 * A trailing others entry is dropped first if the level asks for it.
	 *
	 * @throws TotallerException
	 */
	public void processRange(MutableInteger nextPageStartsAt, MutableInteger prevPageStartsAt) throws TotallerException
	{
		int n = size();
		// A trailing others entry is dropped when the level sorts ascending.
		if (n > 0 && getEntry(n - 1).isOthers() &&
			this.summaryInfo.isAscending())
		{
			this.entries.remove(n - 1);
		}

		n = this.entries.size();

		// call the entries for their ranges:
		for (int i=0; i<n; i++)
		{
			GroupNode3 groupNode = getEntry(i);
			groupNode.processRange(nextPageStartsAt, prevPageStartsAt);
		}

	}



	/**
	 * Complete formatting on the last entry in the group level.
	 */
	public void finishLast(NodeLevels node) throws TotallerException
	{
		int n = entries.size();
		if (n == 0)
			return;

		getEntry(n - 1).finishLast(node);
	}


	public void processGroup(MutableInteger groupIndex, NodeLevels oldGroups) throws TotallerException
	{
	 	int n=0;

		n = this.entries.size();
		for (int i=0; i<n; i++)
		{
			getEntry(i).processGroup(groupIndex, oldGroups);
		}

		if (getContextSettings().isDumpingGroups() &&
		    (getLevel() == 1))
		{
			getContext().encapsulateGroups(null,"Before group sorting level 1");
		}

		// apply the TopN filter
		this.applyTopNFilter(oldGroups);

		if (getContextSettings().isDumpingGroups() &&
		    (getLevel() == 1))
		{
			getContext().encapsulateGroups(null,"After group sorting level 1");
		}

		n = this.entries.size();
		for (int i=0; i<n; i++)
		{
			getEntry(i).completeGroup(oldGroups,false);
		}

	}


	private void applyTopNFilter(NodeLevels oldNodes) throws TotallerException
	{

		// no Top-n is specified
		if (this.summaryInfo.isNotEmpty() == false)
		 	return;

		GroupTree2 gtc = this.getContextSettings();

		boolean ratio = this.summaryInfo.hasRatio();
		this.summaryInfo.getRatio();
		boolean breakTies = this.summaryInfo.isRepeated();

		int numberToKeep = this.summaryInfo.getCount();
		int nEntries = this.size();

		// only exercise the TopN filtering
		// if numberToKeep is less than nEntries
		if ((numberToKeep == 0) ||
		    (numberToKeep >= nEntries) ||
		    breakTies ||
		    ratio)
			numberToKeep = nEntries;

		// the "others" group, appended at the end of the list when needed
		OthersGroupNode others = new OthersGroupNode(this);
		boolean othersNeeded = false;

		// used for percentage ratio
		double sum = 0;

		// smallest kept value, used to offset negative values
		double minimum = Integer.MAX_VALUE;
		int nIgnored = 0;

		SummaryFieldDefinition field = null;

		if (ratio)
		{
			CrystalAssert.assertTrue(summaryInfo.getFilteredEntryCount() == 1);
			field = (SummaryFieldDefinition)summaryInfo.getFilteredEntry(0).getField();

			CrystalAssert.assertTrue(field.isNumeric());
		}


		// room for one entry more than the limit
		ItemComparator itemComparator = gtc.getItemComparator();
		SortedList freshEntries = new SortedList(itemComparator);

		freshEntries.ensureSize(numberToKeep+1);


		for(int i = 0; i < nEntries; i++)
		{

			GroupNode3 item = getEntry(i);

			// The slot is cleared as its item moves out; the item is kept in a local, and entries
			// is replaced by freshEntries at the end, so later iterations read only indexes above
			// i.
			entries.replaceAt(i, null);
			GroupNode3 excessItem = null;
			// seek in fresh entries for "item" so that "item" may be inserted in fresh entries
			int pos = freshEntries.search(item);

			if (pos == -1)
			{
				pos = freshEntries.insertionPoint();
			}


			// the item is a top-numberToKeep candidate
			if (pos < numberToKeep)
			{
				// Inserting can push the list past numberToKeep. The entry then at index
				// numberToKeep is the one that ranks just outside the limit, and it goes to
				// others. Example: with a limit of 2 and two kept entries, a new first-ranked
				// entry shifts the old second one to index 2.
				freshEntries.insertAt(pos, item);
				if (freshEntries.size() > numberToKeep)
				{
					excessItem = (GroupNode3)freshEntries.get(numberToKeep);
					freshEntries.remove(numberToKeep);
				}


				// With a ratio, numberToKeep equals nEntries, so every entry reaches this point
				// and sum, minimum and nIgnored cover the whole level.
				if (ratio)
				{
					NumericValue fv = (NumericValue)item.getSummaryValue(field);
					if (fv == null)
						nIgnored++;
					else
					{
						double dv = fv.getDouble();
						sum += dv;
						if (dv < minimum)
							minimum = dv;
					}
				}



			}
			else
			{
				excessItem = item;
			}

			if (excessItem != null)
			{
				othersNeeded = true;
				others.reserve(nEntries - numberToKeep);
				others.absorb(excessItem);
			}

		}


		if (ratio)
		{

			othersNeeded = collectPercentRemainder(freshEntries, others, sum, minimum, nIgnored);

		}
		else if (breakTies)
		{
			othersNeeded = collectRemainder(freshEntries, others);
		}


		// now adding the others node as the last node
		if (othersNeeded)
		{
			// When the settings skip old nodes, the others group is finished without them.
			others.finishGroup(gtc.skipsOldNodes() ? null : oldNodes);

			freshEntries.add(others);
		}

		entries = freshEntries;
	}



	/**
	 * Completes the entries of this level and hands them to <code>oldNodes</code>.
	 */
	void finishGroup(NodeLevels oldNodes) throws TotallerException
	{
		GroupNode3 lastNode = null;
	 	int n=0;

		// if any, the others group is the last GroupNode
		GroupTree2 gtc = this.getContextSettings();
		lastNode = size() > 0 ? getEntry(size()-1) : null;

		if (lastNode != null && lastNode.isOthers())
		{
			// put the entries of the others group back into this level
			OthersGroupNode others = (OthersGroupNode)getEntry(size()-1);
			entries.remove(size()-1);
			mergeEntries(others.getExcludedEntries(), this.entries);
		}


		// now have each group node complete
		// (this goes down the group tree.)
		if (gtc.getMaxLevel() > this.getLevel())
		{
			n = this.entries.size();
			for (int i=0; i<n; i++)
			{
				getEntry(i).finishGroup(oldNodes);
			}
		}


		if (this.summaryInfo.isNotEmpty())
			this.applyTopNFilter(oldNodes);

		GroupNode3 grpNode;

		if ((oldNodes != null) &&
		    (gtc.getCollectLevel() >= this.getLevel()))
		{
			n = this.entries.size();
			for (int i=0; i<n; i++)
			{
				grpNode = getEntry(i);
				// When the level sorts ascending, an others entry is not handed to oldNodes.
				if ((grpNode.isOthers() == false) ||
					(this.summaryInfo.isAscending() == false))
					oldNodes.addNode(grpNode);
			}
		}



	}





	/**
	 * Passes the reader to every entry of this level.
	 */
	public void accept(GroupIndex reader) throws TotallerException
	{
 	    int n = entries.size();
		for (int i = 0; i < n; i++)
			getEntry(i).accept(reader);

	}



	// adds an entire level to this group collection
	void mergeFrom(GroupLevel2 otherLevel) throws TotallerException
	{

		CrystalAssert.assertTrue(otherLevel != this);

		mergeEntries(otherLevel.entries, this.entries);
	}




	void mergeEntries(SortedList fromEntries, SortedList toEntries) throws TotallerException
	{


		// This reserves room for the worst case where no entry matches.
		toEntries.ensureSize(toEntries.size() + fromEntries.size());

		int size = fromEntries.size();
		for (int i = 0; i < size; i++)
		{

			GroupNode3 grpNode = (GroupNode3)fromEntries.get(i);

			mergeEntry(grpNode, toEntries);

		}

	}


	void mergeEntry(GroupNode3 grpNode, SortedList myEntries) throws TotallerException
	{

		CrystalAssert.assertTrue(grpNode != null);

			// look for the existing entry
			int foundPos = myEntries.searchWith(grpNode, getContextSettings().getMergeComparator());

			if (foundPos == -1)
			{
				// insert the entry in the collection
				foundPos = myEntries.insertionPoint();

				// An unmatched entry is re-attached to this level before it is inserted.
				grpNode.attachTo(this);
				myEntries.insertAt(foundPos, grpNode);

			}
			else
			{
				// Merge the other entry with the existing entry,
				// converting the existing entry to a run node first if required.
				GroupNode3 existingEntry = ((GroupNode3)myEntries.get(foundPos));
				RunNode existingRun;
				// A plain entry is first wrapped in a RunNode that absorbs it. The incoming entry
				// is then absorbed, so both contribute to one run at this position.
				if (!existingEntry.isRun())
				{
					CrystalAssert.assertTrue(!grpNode.isOthers());
					existingRun = new RunNode(existingEntry.getStartValue(),
					                          existingEntry.getEndValue(), this);
					existingRun.absorb(existingEntry);

					myEntries.replaceAt(foundPos, existingRun);

				}
				else
				{
					CrystalAssert.assertTrue(existingEntry instanceof RunNode);
					existingRun = (RunNode)existingEntry;

				}
				existingRun.absorb(grpNode);

			}

	}




	private boolean collectRemainder(SortedList newEntries , OthersGroupNode others) throws TotallerException
	{
		CrystalAssert.assertTrue(this.summaryInfo.isRepeated());
		CrystalAssert.assertTrue(!this.summaryInfo.hasRatio());


		boolean othersNeeded = false;
		{
			int limit = this.summaryInfo.getCount();

			int nYEntries = newEntries.size();
			// Nothing can be cut when the list already fits the limit.
			if (limit >= nYEntries)
				return othersNeeded;


			GroupTree2 gtc = this.getContextSettings();
			ItemComparator itemComparator = gtc.getItemComparator();
			// The comparator is shared through the settings. It reports ties as equal only while
			// tie-breaking is skipped, so it must be switched back once trimming is done.
			itemComparator.setSkipTieBreak(true);

			// stop ends on the last entry that ties with the entry at the limit
			GroupNode3 prevEntry = (GroupNode3)newEntries.get(limit-1) ;
			int stop;
			// stop ends on the last entry that ties with the entry at index limit - 1. Example:
			// limit 2 and values 9, 7, 7, 4 give stop = 2, so three entries are kept and 4 goes to
			// others. If every remaining entry ties, the loop ends with stop = nYEntries and
			// nothing is moved.
			for (stop=limit; stop<nYEntries; stop++)
			{
				GroupNode3 nextEntry = (GroupNode3)newEntries.get(stop);

				if (itemComparator.compare(nextEntry, prevEntry) != 0)
				{
					stop--;
					break;
				}
				prevEntry = nextEntry;
			}

			if (stop + 1 < nYEntries)
			{

				CrystalAssert.assertTrue(others != null);
				others.reserve(nYEntries - stop);

				othersNeeded = true;
				for (int i=stop+1; i<nYEntries; i++)
					others.absorb((GroupNode3)newEntries.get(i));

				newEntries.truncate(stop + 1);

			}
			itemComparator.setSkipTieBreak(false);


		}

		return othersNeeded;
	}




	private boolean collectPercentRemainder(SortedList newEntries , OthersGroupNode others, double sum, double minimum, int nIgnored) throws TotallerException
	{
		CrystalAssert.assertTrue(this.summaryInfo.hasRatio());
		double ratio = this.summaryInfo.getRatio();

		if (ratio == 0)
			return false;


		boolean othersNeeded = false;

		int nYEntries = newEntries.size();


		// Negative values are shifted so the smallest counts as zero. Each of the nYEntries -
		// nIgnored valued entries adds -minimum. Example: values -2, 3, 5 give a sum of 6, shifted
		// to 12, and the values count as 0, 5 and 7.
		if (minimum < 0)
		{
			// shift the values so that the minimum counts as zero
			int nPositiveRecords = (nYEntries - nIgnored);
			sum -= minimum * nPositiveRecords;
		}

		// A zero sum would make the percentage at the crossing test a division by zero, so nothing
		// is moved to others.
		if (sum == 0)
			return false;

		CrystalAssert.assertTrue(summaryInfo.getFilteredEntryCount() == 1);

		SummaryFieldDefinition field = (SummaryFieldDefinition)summaryInfo.getFilteredEntry(0).getField();
		CrystalAssert.assertTrue(field.isNumeric());

		int stop = nYEntries;
		int i = 0;
		// First, find the entry that causes us to cross
		// the percentage bar.
		double accum = 0;

		double value = 0;

		for (i=0; i<nYEntries; i++)
		{
			GroupNode node = (GroupNode)newEntries.get(i);

			NumericValue obj =(NumericValue)node.getSummaryValue(field);
			if (obj == null)
			{
				// entries without a value do not count
				continue;
			}

			value = obj.getDouble();
			accum += (minimum >= 0) ? value : value - minimum;

			// Ratio is a percentage of the (shifted) total. The entry that crosses it is kept, so
			// stop = i + 1. If the bar is never reached, stop stays nYEntries and nothing is
			// moved. Entries with no value are skipped and never cross.
			if (accum / sum * 100 >= ratio)
			{
				stop = i + 1;
				break;
			}
		}


		// expand the range over equal values if we are "Repeated"
		if (this.summaryInfo.isRepeated())
		{
			// This extends the kept range over the following entries whose value equals the last
			// value read. It stops at the first entry that differs or has no value.
			for (i=stop; i<nYEntries; i++)
			{
				GroupNode node = (GroupNode)newEntries.get(i);

				NumericValue obj = (NumericValue)node.getSummaryValue(field);
				if ((obj == null) ||
				    (obj.getDouble() != value))
				{
					break;
				}
			}

			stop = i;
		}


		// MAKE Other w/ the non ranged entries
		if (stop < nYEntries)
		{

			CrystalAssert.assertTrue(others != null);
			others.reserve(nYEntries - stop);

			othersNeeded = true;
			for (i=stop; i<nYEntries; i++)
				others.absorb((GroupNode3)newEntries.get(i));

			newEntries.truncate(stop);

		}

		return othersNeeded;
	}




	/**
	 * Sort a list of groups, using the dataValue
	 * from within the group.
	 * @param comparator
	 */
	protected ArrayList sortedCopy(ValueComparator comparator)
	{
		ArrayList sortedEntries = new ArrayList();
		sortedEntries.ensureCapacity(size());

		int n = size();
		for (int i = 0; i < n; i++)
			sortedEntries.add(getEntry(i));

		Collections.sort(sortedEntries, comparator);
		return sortedEntries;
	}


	protected void assignDuplicateGroups(GroupNode3 entry,
			ArrayList sortedList,
			TypedComparator valueComparator)
	{
		Value endValue = entry.state.endValue;

		int size = sortedList.size();
		int start = 0;
		int end = size - 1;

		//let's do a binary search for the first possible match
		// of an entry whose starting group is the same as whatever ends
		// this entry.
		int mid = 0;
		boolean safeToSearch = false;
		// This needs sortedList ordered by start value under the same valueComparator. It finds
		// any entry whose start equals this entry's end; the two loops below widen that to the
		// full run of equal starts.
		while (start <= end)
		{
			mid = (start + end) / 2;
			GroupNode3 gn3 = (GroupNode3)sortedList.get(mid);
			int result = valueComparator.compare(endValue, gn3.state.startValue);

			if (result == 0)
			{
				start = mid;
				safeToSearch = true;
				break;
			}
			else if (result < 0)
				end = mid - 1;
			else
				start = mid + 1;

		}

		if (!safeToSearch)
			return;

		// locate the first and the last item that match

		int idxFirstGroupThatMatches = start;
		while ((idxFirstGroupThatMatches > 0) &&
		       (valueComparator.compare(endValue,
		                                ((GroupNode3)sortedList.get(idxFirstGroupThatMatches - 1)).state.startValue) == 0)
				)
			idxFirstGroupThatMatches--;


		int idxLastGroupThatMatches = start;
		while ((idxLastGroupThatMatches < size - 1) &&
		       (valueComparator.compare(endValue,
		                                ((GroupNode3)sortedList.get(idxLastGroupThatMatches + 1)).state.startValue) == 0)
				)
			idxLastGroupThatMatches++;


		// every matching group without a parent becomes a child of this group
		for (int i = idxFirstGroupThatMatches; i <= idxLastGroupThatMatches; i++)
		{
			GroupNode3 match = (GroupNode3)sortedList.get(i);
			// Only parentless entries are adopted, so each entry gets at most one parent: the
			// first in start-value order whose end matches. An entry whose end equals its own
			// start can become its own parent.
			if (match.state.parent == null)
			{
				match.state.parent = entry;
				entry.state.children.add(match);
			}
		}

	}


	static void insertSorted(ArrayList parents, GroupNode3 groupNode)
	{
		if (parents.size() == 0)
			parents.add(groupNode);
		else
		{

			int entryOrder = groupNode.state.order;

			// add node to parent/starting root list.  a binary search is used since
			// the list is already sorted.
			int start = 0;
			int end = parents.size() - 1;
			int mid;

			// This is an upper-bound search, so entries with equal order go after those already
			// present and parents stays ascending by order. Example: orders 1, 3, 5 and a new 3
			// are inserted at index 2.
			while (start <= end)
			{
				mid = (start + end) / 2;
				GroupNode3 gn3 = (GroupNode3)parents.get(mid);

				if (entryOrder < gn3.state.order)
					end = mid - 1;
				else
					start = mid + 1;
			}
			parents.add(start, groupNode);

		}

	}




	static boolean needsSorting(GroupLevelTotals summaryInfo)
	{
		// This is true when any filtered summary's operation depends on record order.
		int n = summaryInfo.getFilteredEntryCount();
		if (n > 0)
		{
			for(int j = 0; j < n; j++)
			{
				SummaryFieldDefinition field = (SummaryFieldDefinition)summaryInfo.getFilteredEntry(j).getField();
				if (field.getOperation().isOrderDependent())
					return true;
			}
		}
		return false;

	}


	/**
	 * Calculate the correct order for each GroupNode within this level
	 * @throws TotallerException
	 */
	public void reorderEntries() throws TotallerException
	{

		int n = size();
		int i;
		for(i = 0; i < n; i++)
		{
			GroupNode3 grpNode = getEntry(i);
			grpNode.reorderEntries();
		}


		// only distinct groups with separate start and end fields need ordering
		if ((summaryInfo.hasDistinctBounds() == false) ||
		    (summaryInfo.getStartField() == null) ||
		    (summaryInfo.getEndField() == null) ||
		    (summaryInfo.getStartField() == summaryInfo.getEndField()))
		{
			return;
		}


		// assign the ordering indexes in the present order

		for(i = 0; i < n; i++)
		{
			GroupNode3 entry = getEntry(i);

			// Every entry gets a state with its current index as order before sortedCopy, because
			// ValueComparator reads state.startValue. Depth -1 marks an entry not yet appended.
			if (entry.state == null)
			{
				entry.state = GroupNode3.NodeState.create();
			}
			entry.state.order = i;
			entry.state.depth = -1;

		}

		int valueType = this.summaryInfo.getStartField().getFieldValueType().getTypeCode();


		int groupingType;
		switch(valueType)
		{
			case 8:
				groupingType = 1;
				break;
			case 9:
				groupingType = 0;
				break;
			case 10:
				groupingType = 0;
				break;
			case 15:
				groupingType = 8;
				break;
			default:
				groupingType = 0;
		}


		// sort the correct range fields
		Comparator rangeComparator= this.getContextSettings().getRangeComparator();
		TypedComparator valueComparator = new TypedComparator(rangeComparator, groupingType);
		// the list sorted by ascending start value
		ArrayList sortedList = sortedCopy(new ValueComparator(valueComparator));

		// compute each parent based on whether a range value
		// matches the start value of other groups.
		int j;
		for(i = 0; i < n; i++)
		{
			GroupNode3 entry = (GroupNode3)sortedList.get(i);
			assignDuplicateGroups(entry, sortedList, valueComparator);
		}

		// sorted list that will become the new root node list
		ArrayList parents = new ArrayList();

		for(i = 0; i < n; i++)
		{
			GroupNode3 entry = (GroupNode3)sortedList.get(i);
			// Entries without a parent, or that adopted themselves, are the roots.
			if (entry.state.parent == null || entry.state.parent == entry)
				insertSorted(parents, entry);
		}


		GroupLevelTotals summaries = this.summaryInfo;

		// reorder the order dependent summaries
		int totalSummaries = summaries.getSummaryCount();
		if (totalSummaries > 0)
		{

			ArrayList summaryPriorIndexes = new ArrayList();
			ArrayList summaryPriorStates = new ArrayList();
			ArrayList summaryPriorFieldMappings = new ArrayList();

			// Order-dependent summaries are set to ASSIGNED with their own index as field index
			// while reorderSummaries runs. Their prior state and mapping are saved in parallel
			// lists and restored below.
			for (int idx = 0; idx < totalSummaries; idx++)
			{
				SummaryContext context = summaries.getSummary(idx);
				if (context.getField().getOperation().isOrderDependent())
				{
					summaryPriorIndexes.add(new Integer(idx));
					summaryPriorStates.add(context.getState());
					context.setState(SummaryContext.SummaryState.ASSIGNED);
					summaryPriorFieldMappings.add(new Integer(context.getFieldIndex()));
					context.setFieldIndex(idx);
				}
			}

			if (summaryPriorIndexes.size() > 0)
			{
				// now reorder all applicable summaries
				for(i = 0; i < parents.size(); i++)
				{
					GroupNode3 entry = (GroupNode3)parents.get(i);
					entry.reorderSummaries(summaryPriorIndexes);
				}
			}

			// we need to reset all states/values
			for(i = 0, n = summaryPriorIndexes.size(); i < n; i++)
			{
				int idx = ((Integer)summaryPriorIndexes.get(i)).intValue();
				SummaryContext context = summaries.getSummary(idx);
				CrystalAssert.assertTrue(context.getField().getOperation().isOrderDependent());

				context.setState((SummaryContext.SummaryState)summaryPriorStates.get(i));
				context.setFieldIndex(((Integer)summaryPriorFieldMappings.get(i)).intValue());
			}

		}

		// now construct a tree based on the hierarchical mapping.
		entries.clear();

		// Roots are re-sorted only when some filtered summary depends on order. Otherwise they
		// keep the ascending order built by insertSorted.
		boolean needsSorting = needsSorting(this.summaryInfo);
		if (needsSorting)
			Collections.sort(parents, getContextSettings().getItemComparator());

		for(i = 0, n = parents.size(); i < n; i++)
		{
			GroupNode3 entry = (GroupNode3)parents.get(i);
			entry.appendTo(this.entries, 0, needsSorting);
		}


		// an entry that got no depth was not reached from a root:
		// detach it from its parent and make it a root itself
		while (this.entries.size() != sortedList.size())
		{
			int size = sortedList.size();
			for (j = 0; j < size; j++)
			{
				if (((GroupNode3)sortedList.get(j)).state.depth < 0)
				{
					GroupNode3 entry = (GroupNode3)sortedList.get(j);
					CrystalAssert.assertTrue(entry.state.parent != null);

					entry.state.parent.state.children.remove(entry);
					entry.state.parent = null;
					entry.appendTo(this.entries, 0, needsSorting);
					break;
				}
			}
		}

	}


	/**
	 * @return the label value of the record; none at this level.
	 */
	protected StringValue getLabelValue(ChangeContext record) throws TotallerException
	{
		return null;
	}



	static class ValueComparator implements Comparator
	{
		private Comparator comparator = null;

		public ValueComparator(Comparator comparator)
		{
			this.comparator = comparator;
		}

		/**
		 * Entries are compared only by the start value in their state, so state must be set.
		 */
		public int compare(Object o1, Object o2)
		{
			Value holder1 = ((GroupNode3)o1).state.startValue;
			Value holder2 = ((GroupNode3)o2).state.startValue;

			return this.comparator.compare(holder1, holder2);
		}

	}


}
