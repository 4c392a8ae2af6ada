package com.dranetor.reports.totaller.summary2;

import java.util.ArrayList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.totaller.TotallerException;

import org.apache.log4j.Logger;

/**
 * Node in the group tree.
 */
class OthersGroupNode extends RunNode
{
	/*
	 * Create an others group under the given parent.
	 */
	OthersGroupNode(GroupLevel2 parent)
	{
		// An others group has no start or end value of its own.
		super(null,null,parent);
	}

	/*
	 * Pre-allocate for set size
	 */
	void reserve(int size)
	{
		if (0 < size)
			others.ensureCapacity(size);
	}

	/**
	 * List of unique groups in this slot.
	 */
	ArrayList getOthers()
	{
		return (others);
	}

	/**
	 * Returns true since this is an others node.
	 */
	boolean isOthers()
	{
		return (true);
	}

	/**
	 * Attach only if the cursor node is not at its end or the engine is
	 * expanded.
	 */
	void attach(NodeLevels levels, boolean finish)
		throws TotallerException
	{
		CrystalAssert.assertTrue(null != levels);
		// Callers must never ask an others node to finish here. It attaches only while its cursor
		// node has more, or when the engine is expanded.
		CrystalAssert.assertTrue(!finish);

		if (!getCursorNode().isAtEnd() || getEngine().isExpanded())
			super.attach(levels,finish);
	}

	/**
	 * Add a node to this group.
	 */
	void absorb(GroupNode3 source)
		throws TotallerException
	{
		CrystalAssert.assertTrue(null != source);
		CrystalAssert.assertTrue(source != this);

		getEngine();

		// A nested others node is flattened: each of its members is absorbed in turn. So this list
		// never holds an others node, and finishMerge asserts that.
		if (source.isOthers())
		{
			//Propagate Others down!
			OthersGroupNode partialNode = (OthersGroupNode)source;
			ArrayList partialOthers = partialNode.getOthers();

			others.ensureCapacity(others.size() + partialOthers.size());

			for (int ix = 0, ct = partialOthers.size(); ix != ct; ++ix)
				absorb((GroupNode3)partialOthers.get(ix));
			return;
		}

		//Forward totals
		getProcessor().transfer(this,source);
		// The count gathers every absorbed record. finishMerge checks it against the sum of the
		// ranges.
		count += source.getCount();

		newChild().mergeEntry(source,others);

		// The child levels are absorbed in step. The source must have a child whenever this node
		// does.
		if (null != getChild())
		{
			CrystalAssert.assertTrue(null != source.getChild());
			getChild().absorb(source.getChild());
		}
	}

	/**
	 * Add the ranges of all absorbed nodes, then finish the merge.
	 */
	public void finishMerge(MutableInteger row, MutableInteger groupCount)
		throws TotallerException
	{
		int precount = count;
		int ct = 0;
		for (int ix = 0, ct2 = others.size(); ix != ct2; ++ix)
		{
			GroupNode3 skip = (GroupNode3)others.get(ix);
			CrystalAssert.assertTrue(!skip.isOthers());

			// A summarized member adds one range per run, while any other member adds a single
			// range from its sort index and count. For example, runs of span 2 and 3 add 5.
			if (skip.isSummarized())
			{
				RunNode skipRun = (RunNode)skip;
				int entries = skipRun.size();
				for (int runix = 0; runix < entries; ++runix)
				{
					super.addRange(skipRun.getKey(runix), skipRun.getSpan(runix));
					ct += skipRun.getSpan(runix);
				}
			}
			else
			{
				super.addRange(skip.getSortIndex(),skip.getCount());
				ct += skip.getCount();
			}
		}

		//Invariants
		CrystalAssert.assertTrue(ct == count);
		CrystalAssert.assertTrue(ct == precount);

		//Forget absorbed nodes
		others = null;

		super.finishMerge(row,groupCount);
	}

	/**
	 * If there is an Others list and it has not yet been finished, then show
	 * the Others list as well.
	 */
	void dump(String banner, boolean contents, boolean indent)
	{
		super.dump(banner, contents, indent);

		if (null != others)
		{
			Logger log = getEngine().getLogger();
			String result = "";
			String margin = "";
			String indent2 = "    ";
			if (indent)
			{
				int depth = getDepth();
				for (int ix = 0; ix < depth; ++ix)
					margin += indent2;
			}
			result += margin;
			result += "    ";
			result += "OTHERS:";

			for (int loop = 0; loop < others.size() ; loop++)
			{
				GroupNode3 node = (GroupNode3)others.get(loop);
				// A failed name lookup is written into the line, so the rest of the dump still
				// prints.
				try
				{
					result += " " + node.getGroupName();
				}
				catch (TotallerException e)
				{
					result += " Error fetch group name";
				}
			}
			log.debug(result);
		}
	}

	//Properties
	ArrayList others = new ArrayList();
}
