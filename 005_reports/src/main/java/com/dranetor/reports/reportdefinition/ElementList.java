package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * Holds the layout objects of an area or a group.
 *
 */
public abstract class ElementList
{
	/** The elements managed. */
	List elements = new ArrayList();

	/**
	 * Clear this group.
	 *
	 */
	void clear() // package scope
	{
		// Each node is detached before the list is emptied, so none is left attached to this list.
		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			LayoutNode p = (LayoutNode)e.next();
			p.detach();
		}
		elements.clear();
	}

	abstract ReportDocument getElementKind();

	ObjectSource getSection() { return null; }
	boolean isArea() { return false; }
	boolean isGroup() { return false; }

	int size() { return elements.size(); }

	LayoutNode get(int pPos) { return (LayoutNode)elements.get(pPos); }
	int indexOf(LayoutNode p) { return elements.indexOf(p); }

	/**
	 * Ownership rule: a node in this list has this list as owner. add and insert set the owner
	 * before storing, and remove clears it after.
	 */
	void add(LayoutNode p)
	{
		p.setOwner(this);
		elements.add(p);
	}

	void remove(LayoutNode p)
	{
		elements.remove(p);
		p.setOwner((ElementList) null);
	}

	void insert(LayoutNode p, int pPos)
	{
		p.setOwner(this);
		// pPos must be between 0 and size(); ArrayList throws IndexOutOfBoundsException otherwise.
		elements.add(pPos, p);
	}

	/**
	 * Find the element with the minimum starting position.
	 *
	 * @return                    The first layout object.
	 */
	LayoutNode findMinPosition()
	{
		// Returns null for an empty list. On equal positions the strict comparison keeps the node
		// that comes first in the list.
		LayoutNode bestNode = null;
		int bestPosition = Integer.MAX_VALUE;
		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			LayoutNode thisObject = (LayoutNode)e.next();
			int thisObjectLeft = thisObject.getPosition();
			if (thisObjectLeft < bestPosition)
			{
				bestNode = thisObject;
				bestPosition = thisObjectLeft;
			}
		}
		return bestNode;
	}

	/**
	 * Find the element with the maximum starting position.
	 *
	 * @return                    The last layout object.
	 */
	LayoutNode findMaxPosition()
	{
		LayoutNode bestNode = null;
		// Returns null for an empty list. On equal positions the strict comparison keeps the node
		// that comes first in the list.
		int bestPosition = Integer.MIN_VALUE;
		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			LayoutNode thisObject = (LayoutNode)e.next();
			int thisObjectLeft = thisObject.getPosition();
			if (thisObjectLeft > bestPosition)
			{
				bestNode = thisObject;
				bestPosition = thisObjectLeft;
			}
		}
		return bestNode;
	}

	/**
	 * Given an index into the list of elements, sorted by position
	 * (0 meaning the object with the lowest position),
	 * return the object.
	 * @param pOffset  The position of the desired object.
	 */
	LayoutNode findByOffset(int pOffset)
	{
		// Offset 0 is the lowest position; any other offset walks back (size() - 1 - pOffset)
		// steps from the highest. With 5 elements and offset 3 that is one step back. An offset at
		// or above size() - 1 returns the highest itself.
		if (pOffset == 0)
		{
			return findMinPosition();
		}
		else
		{
			// step back from the last element
			LayoutNode nextNode = findMaxPosition();
			if (nextNode == null)
				return null;
			int stepsRemaining = (size()-1) - pOffset;
			while (stepsRemaining > 0)
			{
				nextNode = findPrevious(nextNode);
				--stepsRemaining;
			}
			return nextNode;
		}
	}

	/**
	 * Find the element before the specified one, given current ordering.
	 *
	 * @param pNode               The reference node.
	 * @return                    The previous layout object, or null if the current object is the first one.
	 */
	LayoutNode findPrevious(LayoutNode pNode)
	{
		// Only a strictly lower position qualifies, so nodes sharing the reference's position are
		// skipped.
		return findNearestBefore(pNode.getPosition());
	}

	/**
	 * @param pTargetLeft    Find the element before this position.
	 */
	LayoutNode findNearestBefore(int pTargetLeft)
	{
		LayoutNode nearestNode = null;
		// Starting at pTargetLeft + 1 accepts only candidates at position 0 or above. For target
		// 10, positions 0 to 9 (distances 10 to 1) qualify but -1 (distance 11) does not.
		int distanceRemaining = pTargetLeft + 1;

		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			LayoutNode thisObject = (LayoutNode)e.next();
			int thisObjectLeft = thisObject.getPosition();
			if (thisObjectLeft < pTargetLeft)
			{
				int thisObjectDistanceRemaining = pTargetLeft - thisObjectLeft;
				if (thisObjectDistanceRemaining < distanceRemaining)
				{
					nearestNode = thisObject;
					distanceRemaining = thisObjectDistanceRemaining;
				}
			}
		}
		return nearestNode;
	}

	/**
	 * Get the element after the specified one, given current ordering.
	 *
	 * @param pNode    The reference node.
	 */
	LayoutNode findNextAfter(LayoutNode pNode)
	{
		return findNearestAfter(pNode.getPosition());
	}

	LayoutNode findNearestAfter(int pTargetLeft)
	{
		LayoutNode nearestNode = null;
		// Any higher position qualifies; the nearest wins and ties keep the first in list order.
		int distanceRemaining = Integer.MAX_VALUE;

		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			LayoutNode thisObject = (LayoutNode)e.next();
			int thisObjectLeft = thisObject.getPosition();
			if (thisObjectLeft > pTargetLeft)
			{
				int thisObjectDistanceRemaining = thisObjectLeft - pTargetLeft;
				if (thisObjectDistanceRemaining < distanceRemaining)
				{
					nearestNode = thisObject;
					distanceRemaining = thisObjectDistanceRemaining;
				}
			}
		}
		return nearestNode;
	}

	/**
	 * Add a new object after the element at the specified offset
	 * (a negative offset means after the last element).
	 *
	 */
	LayoutNode insertAt(int pLeft)
	{
		LayoutNode adjacentNode = null;
		// A negative pLeft places the node after the highest position. A pLeft of 0 gives no
		// neighbour, so the node goes to position 1. A positive pLeft places it after the node at
		// offset pLeft - 1. With a neighbour at 40 the new node goes to 41.
		if (pLeft < 0) adjacentNode = findMaxPosition();
		else if (pLeft > 0) adjacentNode = findByOffset(pLeft - 1);

		ExtendedSizeElement p = new ExtendedSizeElement(this, pLeft);

		// set position and extent
		int verticalOffset = 0;
		p.setPosition((adjacentNode == null) ? 1 : adjacentNode.getPosition() + verticalOffset + 1);
		// With no neighbour the extent comes from the content height; otherwise the node keeps its
		// own extent.
		int extent = (adjacentNode == null) ? p.getContentHeight() : p.getExtent();
		p.setExtent(extent);

		return p;
	}

	/**
	 * Add a new object at the specified position.
	 *
	 * @param pPos     The position.
	 * @param pDoAutoSize true to auto-size the new object.
	 *
	 * @return The new placed object.
	 */
	LayoutNode createElementAt(int pPos, boolean pDoAutoSize)
	{
		ExtendedSizeElement p = new ExtendedSizeElement(this, size());
		p.setPosition(pPos);
		if (pDoAutoSize)
			p.autoSize();
		return p;
	}

	/**
	 * Create a new object to be contained in this list.
	 */
	LayoutNode createElement()
	{
		return new LayoutNode(this);
	}

	/**
	 * Writes the header with the number of elements.
	 */
	void writeTo(ITslvOutputRecordArchive pEventListener, ReportDocument document) throws ReportException, ArchiveException
	{
		// Only the element count is written here. The elements follow separately through
		// writeElements so that subclasses can close their wrapper record first.
		pEventListener.startRecord(263, 1792, 1);
		pEventListener.storeInt32(elements.size());
		pEventListener.endRecord();
	}

	void readFrom(ITslvInputRecordArchive r, ReportDocument document) throws ReportException, ArchiveException
	{
		r.loadRecord(263, 1792, 101);

		// reserve a placeholder for each element
		int numElements = r.loadInt32();
		// A null placeholder per element carries the count to readElements, which replaces them;
		// until then the list holds only nulls.
		for (int i = 0; i < numElements; ++i)
			elements.add(null);

		r.skipRestOfRecord();
	}

	/**
	 * Write my objects to the specified listener.
	 */
	void writeElements(ITslvOutputRecordArchive pEventListener, ReportDocument document) throws ReportException, ArchiveException
	{
		// write each of my elements out
		for (Iterator e = elements.iterator(); e.hasNext(); )
		{
			((LayoutNode)e.next()).writeTo(pEventListener, document);
		}
	}

	/**
	 * Read my objects from the specified stream
	 */
	void readElements(ITslvInputRecordArchive r, ReportDocument document) throws ReportException, ArchiveException
	{
		// Depends on readFrom having just stored the placeholders; this method itself adds nothing
		// to the list after clearing it.
		int numElements = elements.size(); // this is how many we expect
		elements.clear();

		// now, I know how many. Fill it in.
		for (int i = 0; i < numElements; ++i)
			createElement().readFrom(r, document);
	}


	/**
	 * An ElementList for an area.
	 */
	static class AreaElementList extends ElementList
	{
		/** The owning report document. */
		private ReportDocument kind = null;

		AreaElementList(ReportDocument pReportDocument)
		{
			kind = pReportDocument;
		}

		AreaElementList()
		{
		}

		ReportDocument getElementKind()
		{
			return kind;
		}

		boolean isArea()
		{
			return true;
		}

		/**
		 * Areas hold NestedSectionElement nodes, groups ExtendedSizeElement, and the base list
		 * plain LayoutNode.
		 */
		LayoutNode createElement()
		{
			return new NestedSectionElement(this);
		}

		/**
		 * Write out myself using a specified event listener.
		 */
		void writeTo(ITslvOutputRecordArchive pEventListener, ReportDocument document) throws ReportException, ArchiveException
		{
			// Layout: record 264 wrapping the count record, then the elements, then an empty
			// record 265; readFrom expects exactly this sequence.
			pEventListener.startRecord(264, 1792, 1);
			super.writeTo(pEventListener, document);
			pEventListener.endRecord();
			super.writeElements(pEventListener, document);
			pEventListener.startRecord(265, 1792, 0);
			pEventListener.endRecord();
		}

		/**
		 * Read myself up from the specified stream.
		 */
		static AreaElementList readArea(ITslvInputRecordArchive r, ReportDocument pReportDocument) throws ReportException, ArchiveException
		{
			AreaElementList p = new AreaElementList();
			p.readFrom(r, pReportDocument);
			return p;
		}

		void readFrom(ITslvInputRecordArchive r, ReportDocument document) throws ReportException, ArchiveException
		{
			// The document is stored first so getElementKind answers while the elements are being
			// read.
			kind = document;

			r.loadRecord(264, 1792, 101);
			super.readFrom(r, document);
			r.skipRestOfRecord();

			super.readElements(r, document);

			r.loadRecord(265, 1792, 101);
			r.skipRestOfRecord();
		}
	}

	/**
	 * An ElementList for a group.
	 */
	static class GroupElementList extends ElementList
	{
		/** Our owning section. */
		private ObjectSource section = null;

		GroupElementList(ObjectSource pSection)
		{
			section = pSection;
		}

		GroupElementList()
		{
		}

		ReportDocument getElementKind()
		{
			// Derived from the owning section rather than stored.
			return section.getDocument();
		}

		ObjectSource getSection()
		{
			return section;
		}

		boolean isGroup()
		{
			return true;
		}

		LayoutNode createElement()
		{
			return new ExtendedSizeElement(this);
		}

		/**
		 * Write out the group wrapper and then my elements.
		 */
		void writeTo(ITslvOutputRecordArchive pEventListener, ReportDocument document) throws ReportException, ArchiveException
		{
			// Same layout as an area, with records 266 and 267.
			pEventListener.startRecord(266, 1792, 1);
			super.writeTo(pEventListener, document);
			pEventListener.endRecord();
			super.writeElements(pEventListener, document);
			pEventListener.startRecord(267, 1792, 0);
			pEventListener.endRecord();
		}

		/**
		 * Create a group object from an input stream.
		 */
		static GroupElementList readGroup(ITslvInputRecordArchive r, ReportDocument pReportDocument, ObjectSource pSection) throws ReportException, ArchiveException
		{
			// The section is set before reading, so getElementKind can reach the document while
			// elements are read.
			GroupElementList p = new GroupElementList(pSection);
			p.readFrom(r, pReportDocument);
			return p;
		}

		/**
		 * Read in my data from an input stream.
		 */
		void readFrom(ITslvInputRecordArchive r, ReportDocument document) throws ReportException, ArchiveException
		{
			r.loadRecord(266, 1792, 101);
			super.readFrom(r, document);
			r.skipRestOfRecord();
			super.readElements(r, document);
			r.loadRecord(267, 1792, 101);
			r.skipRestOfRecord();
		}
	}
}
