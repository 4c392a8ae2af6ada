/*
 * Models a layout block that sits in an owning ReportBlockFactory and keeps a list of GridFrame
 * children, which it uses to measure the space it needs. The kind field holds the block's
 * position. getOffset turns that position into a distance from the neighbour returned by
 * getNextSibling. resize compares this distance with the measured content and trailing lengths and
 * calls moveTo when they differ. Saving takes two passes: writeTo stores the kind and child count,
 * then writeChildren writes each child. On load, readFrom must run before readChildren.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BlockBase {

	static final int DEFAULT_ORDER = 0;

	static final int FORMAT_ID = 220;

	ReportBlockFactory owner = null;

	int kind = 0;

	List children = new ArrayList();

	BlockBase() {
	}

	BlockBase(ReportBlockFactory inner) {
		this(inner, -1);
	}

	/**
	 * A tag below zero, or at or past the owner's count, appends the block; any other tag inserts
	 * it at that index. With count 3, tag 1 inserts at index 1, while tag 3 or -1 appends. A null
	 * owner leaves the block unregistered.
	 */
	BlockBase(ReportBlockFactory inner, int tag) {
		this.owner = inner;
		if (inner != null) {
			if ((tag < 0) || (tag >= inner.count())) {
				inner.add(this);
			} else {
				inner.insertAt(this, tag);
			}
		}
	}

	/**
	 * Removes this object and all its children from the report model
	 */
	void detach() {
		// Leaves the owner first, then disposes children from last to first and empties the list,
		// so a detached block has neither a parent nor children.
		if (this.owner != null) {
			this.owner.remove(this);
			this.owner = null;
		}
		for (int i = this.children.size() - 1; i >= 0; --i) {
			((GridFrame) this.children.get(i)).dispose();
		}
		this.children.clear();
	}

	/**
	 * Needs an owner; with none, this throws NullPointerException.
	 */
	ReportDocument2 getReportModel() {
		return this.owner.getModel();
	}

	boolean hasSingleSize() {
		return (false);
	}

	boolean hasPairedSize() {
		return (false);
	}

	ReportBlockFactory getParent() {
		return (this.owner);
	}

	void setParent(ReportBlockFactory inner) {
		this.owner = inner;
	}

	Formatting getLayout() {
		return (this.owner == null ? null : this.owner.getSource());
	}

	int getKind() {
		return (this.kind);
	}

	void setKind(int position) {
		this.kind = position;
	}

	BlockBase getNextSibling() {
		return (this.owner == null ? null : this.owner.previousOf(this));
	}

	BlockBase getSiblingAt(int order) {
		return (this.owner == null ? null : this.owner.findBefore(order));
	}

	BlockBase getPreviousSibling() {
		return (this.owner == null ? null : this.owner.nextOf(this));
	}

	int getMinimumLength() {
		return (-1);
	}

	int getPreferredLength() {
		return (-1);
	}

	int getDefaultLength() {
		return (-1);
	}

	/**
	 * With kind 1440 and a neighbour of kind 720 the offset is 720. With no neighbour the kind
	 * itself is returned, and with no owner the result is 0.
	 */
	int getOffset() {
		if (this.owner == null) {
			return (0);
		}
		BlockBase blockbase = getNextSibling();
		if (blockbase != null) {
			return (getKind() - blockbase.getKind() - 0);

		}
		return (getKind() - 0);
	}

	void setPosition(int i) {
		moveTo(i, null, -2147483648);

	}

	void moveTo(int distance, ConnectionTarget target, int mode) {
		int i = distance - getOffset();
		Formatting layoutsource = getLayout();
		if (i != 0 && layoutsource != null) {
			layoutsource.getHeight();
		}
	}

	boolean autoSize() {
		// Integer.MIN_VALUE for both lengths tells resize to measure them itself.
		return (resize(-2147483648, -2147483648, null, -2147483648));
	}

	boolean resize(int left, int right, ConnectionTarget target, int offset) {
		boolean flag = true;
		int gap = getOffset();
		int i = getMinimumLength();
		int adjLeft = 0;
		// A MIN_VALUE left becomes the content length; a MIN_VALUE right becomes the neighbour's
		// trailing length, or 0 when there is no neighbour.
		if (left == -2147483648) {
			left = getContentLength();
		}
		if (right == -2147483648) {
			BlockBase sibling = getNextSibling();
			if (sibling != null) {
				right = sibling.getTrailingLength();
			} else {
				right = 0;
			}
		}
		// For example, content 300 plus trailing 200 gives 500; with a current offset of 400, the
		// block moves to 500 and true is returned. If the sum is 0 and the offset is below the
		// minimum length, the block moves to that minimum. Otherwise nothing moves and false is
		// returned.
		int fit = left + right;
		if (fit > 0 && fit != gap) {
			moveTo(fit, target, offset);
		} else if ((fit == 0) && (gap < i)) {
			moveTo(i, target, offset);
		} else {
			flag = false;
		}
		return (flag);
	}

	/**
	 * Takes the largest top plus before-spacing over all children. If that is 0, including when
	 * there are no children, the preferred length is used, which is -1 unless a subclass overrides
	 * it.
	 */
	int getContentLength() {
		int distance = 0;
		for (Iterator iterator = this.children.iterator(); iterator.hasNext();) {
			GridFrame area = (GridFrame) iterator.next();
			ConnectionTarget target = area.getTarget();
			int edge = target.getTop() + target.getSpacing().getBefore();
			if (edge > distance)
				distance = edge;
		}
		if (distance == 0) {
			distance = getPreferredLength();
		}

		return (distance);
	}

	/**
	 * Takes the largest child height (bottom minus top) plus after-spacing, falling back to the
	 * default length when the largest is 0.
	 */
	int getTrailingLength() {
		int distance = 0;
		for (Iterator iterator = this.children.iterator(); iterator.hasNext();) {
			GridFrame area = (GridFrame) iterator.next();
			ConnectionTarget colHeading = area.getTarget();
			int len = (colHeading.getBottom() - colHeading.getTop())
					+ colHeading.getSpacing().getAfter();
			if (len > distance)
				distance = len;
		}
		if (distance == 0) {
			distance = getDefaultLength();
		}
		return (distance);
	}

	/**
	 * Sums this block's content length and the space its neighbour needs below its own children.
	 */
	int getTotalLength() {
		int lengthTotal = getContentLength();
		BlockBase next = getNextSibling();
		if (next != null) {
			lengthTotal += next.getTrailingLength();
		}
		return (lengthTotal);
	}

	boolean adjustForSpacing(ConnectionTarget underlying, boolean paired) {
		boolean flag = false;
		// Acts only on targets that are pinned or linked, and not suppressed. When paired is set
		// and the offset is below the target's top plus before-spacing, the block is repositioned
		// there; the target's container Y then becomes kind minus top.
		if ((underlying.isPinned() && !underlying.isSuppressed())
				|| (underlying.isLinked() && !underlying.isSuppressed())) {
			int gap = underlying.getTop();
			int nextOffset = gap + underlying.getSpacing().getBefore();
			if (paired && getOffset() < nextOffset) {
				setPosition(nextOffset);
			}
			underlying.setContainerY(getKind() - gap);
		}
		return (flag);
	}

	void onLayout(ConnectionTarget child, boolean layout) {
	}

	public int getChildCount() {
		return (this.children.size());
	}

	GridFrame getChild(int size) {
		return (GridFrame) (this.children.get(size));
	}

	void addChild(GridFrame area) {
		this.children.add(area);
	}

	void removeChild(ReportObjectConnector connector) {
		this.children.remove(connector);
	}

	void writeTo(ITslvOutputRecordArchive binarywriter, ReportDocument2 doc)
			throws ReportException, ArchiveException {
		binarywriter.startRecord(268, 1792, 1);
		binarywriter.storeInt32(this.kind);
		// Only the number of children is stored; the children themselves follow through
		// writeChildren.
		binarywriter.storeInt32Compressed(this.children.size());
		binarywriter.endRecord();
	}

	void readFrom(ITslvInputRecordArchive reader, ReportDocument2 doc)
			throws ReportException, ArchiveException {
		reader.startBlock(268, 1792, 101);
		this.kind = reader.loadInt32();
		int i = reader.loadInt32Compressed();
		// Adds one null placeholder per stored child, so readChildren knows how many children to
		// read.
		for (int j = 0; j < i; j++) {
			this.children.add(null);
		}

		reader.skipRestOfRecord();

	}

	void writeChildren(ITslvOutputRecordArchive writer, ReportDocument2 doc)
			throws ReportException, ArchiveException {
		for (Iterator iterator = this.children.iterator(); iterator.hasNext();) {
			GridFrame area = (GridFrame) iterator.next();
			area.write(writer, doc);
		}
	}

	void readChildren(ITslvInputRecordArchive reader, ReportDocument2 doc)
			throws ReportException, ArchiveException {
		// Takes the count from the placeholders before clearing them; each GridFrame.read call
		// receives this block and its layout.
		int dummy = this.children.size();
		this.children.clear();
		for (int i = 0; i < dummy; i++) {
			GridFrame.read(reader, doc, this, this.getLayout());
		}
	}

	void writeProperties(ITslvOutputRecordArchive writer) throws ReportException,
			ArchiveException {
		writer.storeInt32(this.kind);
		// Stored as a plain Int32, unlike the compressed count in writeTo; readProperties reads it
		// back with loadInt32.
		writer.storeInt32(this.children.size());
		for (Iterator iterator = this.children.iterator(); iterator.hasNext();) {
			GridFrame area = (GridFrame) iterator.next();
			ConnectionTarget target = area.getTarget();
			// For each child, a paired block writes both locator values and a single-size block
			// writes only the second. In this class both tests return false, so only the payload
			// properties are written.
			if (this.hasPairedSize()) {
				SpacingSpec layoutlocator = this.getReportModel()
						.getItemFor(target);
				writer.storeInt32Compressed(layoutlocator.first);
				writer.storeInt32Compressed(layoutlocator.second);
			} else if (this.hasSingleSize()) {
				SpacingSpec locator = this.getReportModel().getItemFor(target);
				writer.storeInt32Compressed(locator.second);
			}
			area.getPayload().writeProperties(writer);
		}
	}

	void readProperties(ITslvInputRecordArchive reader) throws ReportException,
			ArchiveException {
		this.kind = reader.loadInt32();
		int rows = reader.loadInt32();
		for (int i = 0; i < rows; i++) {
			ConnectionTarget target = null;
			// Paired locators resolve through the report model and single ones through the layout.
			// A frame is built only when a target is found, and it is constructed with this block
			// as an argument.
			if (this.hasPairedSize()) {
				SpacingSpec locator = new SpacingSpec();
				locator.first = reader.loadInt32Compressed();
				locator.second = reader.loadInt32Compressed();
				target = this.getReportModel().getItemAt(locator);
			} else if (this.hasSingleSize()) {
				SpacingSpec layoutlocator = new SpacingSpec();
				layoutlocator.second = reader.loadInt32Compressed();
				target = this.getLayout().resolveLocator(layoutlocator);
			}
			if (target != null) {
				ReportObjectConnector.ConnectionState connectionstate = new ReportObjectConnector.ConnectionState();
				connectionstate.read(reader);
				new GridFrame(target, connectionstate, this, 0, 0);
			}
		}
	}

}
