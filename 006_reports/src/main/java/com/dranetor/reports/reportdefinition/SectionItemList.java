/*
 * Keeps a list of TextObject2 items alongside the parts inherited from CompositeReportObject,
 * inside a cross-tab grid. loadItems builds one item per grid summary, and layoutItems stacks the
 * items in a column taken from the given point before passing the reduced point to the base
 * layout. getContentBounds subtracts the column's size. Object lookup addresses items with indexes
 * offset by 2, so the base class keeps 0 and 1. When reading, readBody creates null placeholders
 * for the stored count and readItems replaces them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import java.util.ArrayList;
import java.util.List;

public class SectionItemList extends CompositeReportObject {

	/**
	 * Every read casts entries to TextObject2; entries are null placeholders between readBody and
	 * readItems.
	 */
	private List items = new ArrayList();

	/**
	 * Called only by readInstance; the model is a CellFormat over the given fields, which
	 * getSectionModel relies on.
	 */
	private SectionItemList(FieldCollection fields) {
		this.model = new CellFormat(fields);
		CrystalAssert.check(this.model != null);
	}

	SectionItemList(CrossTabGrid crosstabgrid, short intmask)
	{
		super(crosstabgrid, intmask);
		this.model = new CellFormat(crosstabgrid.getFields());
		CrystalAssert.check(this.model != null);
	}

	/**
	 * Copies the section's state field by field. Parts and margins are copied before their change
	 * hooks run, the model is the section's own object rather than a new CellFormat, and the item
	 * list starts empty.
	 */
	SectionItemList(FieldObjectSection fieldobjectsection)
	{
		this.model = fieldobjectsection.getModel();
		int i = fieldobjectsection.getPartCount();
		for(int j = 0; j < i; j++) parts.add(fieldobjectsection.getPart(j));

		this.partsChanged();
		this.parent = fieldobjectsection.getParent();
		this.border = fieldobjectsection.getBorder();
		this.fill = fieldobjectsection.getFill();
		this.extent = fieldobjectsection.getExtent();
		this.margins = fieldobjectsection.getMargins();
		this.marginsChanged();
		this.name = fieldobjectsection.getName();
		this.position = fieldobjectsection.getPosition();
		this.style = fieldobjectsection.getStyle();
		this.flags = fieldobjectsection.getFlags();
		this.format = fieldobjectsection.getFormat();
		this.tag = fieldobjectsection.getTag();
	}

	/**
	 * Casts the model, so a model that is not a CellFormat would throw ClassCastException here.
	 */
	private CellFormat getSectionModel() {
		CrystalAssert.check(this.model != null);
		return (CellFormat)this.model;
	}

	GroupDefinition getLayoutModel()
	{
		return getSectionModel().getGroupImpl();
	}

	/**
	 * Rebinds the model to this list after each group change.
	 */
	void setLayoutModel(GroupDefinition model) {
		getSectionModel().setGroupImpl(model);
		getSectionModel().bindTo(this);
	}

	/**
	 * False only when the index is the parent's last one and its repeat mode is nonzero. Example:
	 * with 3 elements and repeat mode 1, index 2 gives false and index 1 gives true.
	 */
	public boolean isLastElement(int elementIndex) {
		return elementIndex != parent.getCount() - 1 || parent.getRepeatMode() == 0;
	}

	/**
	 * Items get onAfterLayout before the base class prepares; null entries are skipped.
	 */
	protected void prepareRender() {
		int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			TextObject2 obj = getItem(i);
			if(obj != null)
				obj.onAfterLayout();
		}
		super.prepareRender();
	}

	protected void finishRender() {
		int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			TextObject2 obj = getItem(i);
			if(obj != null)
				obj.onBeforeLayout();
		}
		super.finishRender();
	}

	protected boolean containsObject(ConnectionTarget target) {
		int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if ((target != null) && target.equals(getItem(i))) {
			    return true;
			}
		}
		return super.containsObject(target);
	}

	/**
	 * A matching item is stored in ris.sixth as its index plus 2, so item 0 is stored as 2; a null
	 * target or no match is left to the base class.
	 */
	protected boolean findObject(ConnectionTarget target, SpacingSpec ris) {
		int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if ((target != null) && target.equals(getItem(i))) {
			    // indexes below 2 belong to the base class
			    ris.sixth = i + 2;
			    return true;
			}
		}
		return super.findObject(target, ris);
	}

	/**
	 * Reverses findObject. Values below 2 go to the base class, a value past the items gives null,
	 * and otherwise item sixth minus 2 is returned; for example 3 gives item 1.
	 */
	protected ConnectionTarget resolveObject(SpacingSpec ris) {
		if (ris.sixth < 2) {
		    return super.resolveObject(ris);
		}
		if (ris.sixth - 2 >= getItemCount()) {
		    return null;
		}
		return getItem(ris.sixth - 2);
	}

	/**
	 * When there are items, each gets the same container x, fs2.x minus the first item's width.
	 * They are stacked from position.y plus leadingSpace, each step adding the vertical padding
	 * plus the item's height. Example: position.y 100, top offset 10, padding 20 and item height
	 * 50 give y 130, then 200.
	 */
	protected void layoutItems(TwipPoint fs) {
		int len = items.size();
		if(len > 0) {

			ReportGridBase grid = getParent().getOwner();
			CrystalAssert.check(grid != null);
			int leadingSpace = getTopOffset() + getVerticalPadding();
			int trailingSpace = getHorizontalPadding() + getLineWidth();
			TwipPoint fs2 = fs.addOffset(-1 * trailingSpace);
			int temp = 0, temp2 = 0;

			TextObject2 text = (TextObject2)items.get(0);
			CrystalAssert.check(text != null);
			int width = text.getWidth();
			temp = fs2.x - width;

			temp2 = position.y + leadingSpace;
			int yposition = temp2;
			for(int i = 0; i < len; i++) {
				text = (TextObject2)items.get(i);
				CrystalAssert.check(text != null);
				text.setContainerX(temp);
				text.setContainerY(yposition);
				yposition += getVerticalPadding() + text.getHeight();
			}

			// The point passed on is fs2 moved back by trailingSpace and the first item's width,
			// then by the grid's ROW_LABELS_VERTICAL_LINES style value, so the base layout gets
			// the point reduced by the item column.
			fs = fs2.addOffset(-1 * (trailingSpace + width));
			fs = fs.addOffset(-1 * grid.getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES));
		}

		super.layoutItems(fs);
	}

	/**
	 * After the base pass, each item's y position is set to the height of the object at the same
	 * index in part 0. Every item's x position is set to the widest item's width, so widths 120
	 * and 200 both get 200. Part 0 must hold at least as many objects as there are items.
	 */
	protected void adjustItemHeights() {
		super.adjustItemHeights();
		ElementContainer elementcontainer = (ElementContainer)getPart(0);
		if(elementcontainer == null)
			return;
		int maxX = 0;
		CrystalAssert.check(elementcontainer != null);
		int i = getItemCount();
		for(int j = 0; j < i; j++) {
			CrystalAssert.check(elementcontainer.getKind().getCode() == 0);
			int k = elementcontainer.getObjectAt(j).getHeight();
			TextObject2 grobjcol2 = getItem(j);
			if(grobjcol2.getWidth() > maxX)
			    maxX = grobjcol2.getWidth();
			getItem(j).setPositionY(k);
		}

		int items = getItemCount();
		for (int item = 0; item < items; item++) {
			getItem(item).setPositionX(maxX);
		}
	}


	public List getItems() {
		return items;
	}

	/**
	 * Turns off expand on an item, replacing its format only when expand is set.
	 */
	private void applyDefaultFormat(TextObject2 obj) {
		FormatOptions fmt = obj.getObjectFormat();
		if (fmt.isExpand()) {
			obj.setObjectFormat(fmt.withExpand(false));
		}
	}

	/**
	 * Rebuilds the list with one item per grid summary, in summary order, each named by its
	 * summary field's base name. The parent must be a CrossTabGrid whose owner is a
	 * CrossTabObject, or the casts throw.
	 */
	void loadItems(FormatHolder formatHolder) {
		items.clear();
		CrossTabGrid grid = (CrossTabGrid)getParent();
		CrystalAssert.check(grid != null);
		CrossTabObject xtab = (CrossTabObject) grid.getOwner();
		CrystalAssert.check(xtab != null);
		int len = grid.getSummaryCount();
		for(int i = 0; i < len; i++) {
			SummaryField2 summ = (SummaryField2)grid.getSummaryAt(i);
			FieldDefinition2 field = summ.getField();
			CrystalAssert.check(field != null);
			TextObject2 obj = TextObject2.createWithFormat(xtab, field.getBaseName(), formatHolder);
			applyDefaultFormat(obj);
			items.add(obj);
		}
	}

	/**
	 * Keeps the given objects themselves, after turning off their expand setting.
	 */
	private void replaceItems(List from)
	{
		items.clear();
		int len = from.size();
		for(int i = 0; i < len; i++) {
			TextObject2 obj = (TextObject2)from.get(i);
			applyDefaultFormat(obj);
			items.add(obj);
		}
	}

	/**
	 * The index must be below the summary count. The new item takes the first existing item's
	 * width as its x position and is inserted at the index, shifting later items; an index above
	 * the current size throws IndexOutOfBoundsException.
	 */
	private void insertItem(int index, FormatHolder formatHolder) {
		CrossTabGrid grid = (CrossTabGrid)getParent();
		CrystalAssert.check(grid != null);
		CrossTabObject xtab = (CrossTabObject) grid.getOwner();
		CrystalAssert.check(xtab != null);
		CrystalAssert.check(index < grid.getSummaryCount());
		SummaryField2 summ = (SummaryField2)grid.getSummaryAt(index);
		FieldDefinition2 field = summ.getField();
		CrystalAssert.check(field != null);
		TextObject2 obj = TextObject2.createWithFormat(xtab, field.getBaseName(), formatHolder);
		applyDefaultFormat(obj);
		if(items.size() > 0) {
			TextObject2 textobject2 = (TextObject2)items.get(0);
			obj.setPositionX(textobject2.getWidth());
		}
		items.add(index, obj);
	}

	void removeItem(int i) {
		CrystalAssert.check(i < items.size());
		items.remove(i);
	}

	private void swapItems(int i, int j) {
		TextObject2 obj = (TextObject2)items.get(i);
		CrystalAssert.check(obj != null);
		items.set(i, items.get(j));
		items.set(j, obj);
	}

	void clearItems() {
		items.clear();
	}

	public boolean hasItems() {
		if(items.size() == 0)
			return false;
		else
			return true;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns null for an index at or past the end and for an unfilled placeholder; a negative
	 * index throws from the list.
	 */
	public TextObject2 getItem(int index) {

		if (index >= items.size()) {
		    return null;
		}
		return (TextObject2)items.get(index);
	}

	private TwipRect getItemFormat(int index) {

		TextObject2 item = getItem(index);
		if (item != null) {
		    return item.getAdjustedBounds();
		}
		return null;
	}

	/**
	 * Built from the item's height, not its width: height 50 with vertical padding 20 gives 90.
	 */
	public int getItemWidth(int index) {

		TextObject2 item = getItem(index);
		if (item != null) {
		    return item.getHeight() + 2 * getVerticalPadding();
		}
		return 0;

	}

	/**
	 * Built from the item's width plus both horizontal paddings and both line widths: width 200,
	 * padding 20 and line width 10 give 260.
	 */
	public int getItemHeight(int index) {

		TextObject2 item = getItem(index);
		if (item != null) {
		    return item.getWidth() + 2 * getHorizontalPadding() + 2 * getLineWidth();
		}
		return 0;

	}

	/**
	 * Read from part 0, which must exist and be an ElementContainer.
	 */
	public int getLeadingSpace() {

		ElementContainer collist = (ElementContainer)parts.get(0);
		CrystalAssert.check(collist != null);
		return collist.getMetrics().getLeading();
	}

	/**
	 * Narrows the base width by the first item's getItemHeight plus the grid style value and keeps
	 * the height. Example: a width of 1000, an item value of 260 and a style value of 15 give 725.
	 */
	protected TwipSize getContentBounds() {

		TwipSize childBounds = super.getContentBounds();
		int n = childBounds.cx;

		ElementList elements = getParent();
		CrystalAssert.check(elements != null);
		ReportGridBase obj = elements.getOwner();
		CrystalAssert.check(obj != null);

		if (hasItems()) {
		    n -= getItemHeight(0) + obj.getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES);
		}

		return new TwipSize(n, childBounds.cy);
	}

	/**
	 * Writes the base items, then the item count, then for each item its fields, container
	 * position and position, in that order.
	 */
	public void writeItems(ITslvOutputRecordArchive xmlWriter)
		throws ReportException,
			ArchiveException,
			ArchiveException {
		super.writeItems(xmlWriter);

		int items = this.items.size();
		xmlWriter.storeInt32(items);
		for (int item = 0; item < items; item++) {
			TextObject2 textObject = (TextObject2)this.items.get(item);
			textObject.saveFields(xmlWriter);
			textObject.getContainerPosition().write(xmlWriter);
			textObject.getPosition().write(xmlWriter);
		}
	}

	/**
	 * Record 210 carries the base content and the item count. The items follow as children, and an
	 * empty record 211 closes the block; readBody reads the same sequence.
	 */
	void writeContent(ITslvOutputRecordArchive output, ReportDocument2 objectTable)
		throws ReportException,
			ArchiveException {
		output.startRecord(210, 1792, 1);
		super.writeContent(output, objectTable);
		output.storeInt32(this.items.size());
		output.endRecord();
		this.writeChildren(output, objectTable);
		output.startRecord(211, 1792, 0);
		output.endRecord();
	}

	/**
	 * Reads the base content and a count, then for each item an object, its fields, its container
	 * position and its position. Items are appended to the existing list, which is not cleared
	 * first.
	 */
	void readContent(ITslvInputRecordArchive prop_)
		throws ReportException  {
		super.readContent(prop_);
		int items = prop_.loadInt32();
		ReportGridBase grid = this.parent.getOwner();
		Formatting format = grid.getFormatting();
		for (int item = 0; item < items; item++) {
			TextObject2 textObject = (TextObject2)StyleSerializer.readObject(prop_, format);
			textObject.loadFields(prop_, grid);
			textObject.setContainerPosition(TwipPoint.Load(prop_));
			textObject.setPosition(TwipSize.Load(prop_));
			this.items.add(textObject);
		}
	}

	protected void writeChildren(ITslvOutputRecordArchive output, ReportDocument2 obj)
		throws ReportException,
			ArchiveException {
		super.writeChildren(output, obj);
		int items = this.items.size();
		for (int item = 0; item < items; item++) {
			TextObject2 textObject = (TextObject2)this.items.get(item);
			textObject.writeObject(output, obj);
		}
	}

	/**
	 * Creates a list over the parent's fields and fills it through readBody.
	 */
	static SectionItemList readInstance(
		ITslvInputRecordArchive input, ElementList elements,
		GroupAreas.GroupAreaPair container)
			throws ReportException, ArchiveException {
		SectionItemList items = new SectionItemList(elements.getFields());
		CrystalAssert.check(items != null);
		items.readBody(input, elements, container);
		return items;
	}

	/**
	 * The count is read only if record 210 has bytes left, so a record without it gives no items.
	 * The null placeholders make getItemCount return the count, so readItems can set each slot by
	 * index.
	 */
	void readBody(
		ITslvInputRecordArchive input, ElementList elements,
		GroupAreas.GroupAreaPair container)
			throws ReportException, ArchiveException {
		parent = elements;
		CrystalAssert.check(parent != null);
		input.loadRecord(210, 1792, 101);
		super.readAttributes(input);
		int count = 0;
		if(input.getNBytesLeftInRecord() > 0)
		    count = input.loadInt32();
		for(int i = 0; i < count; i++)
		    items.add(null);
		input.skipRestOfRecord();
		readItems(input, container);
		input.loadRecord(211, 1792, 101);
		input.skipRestOfRecord();
	}

	/**
	 * Base children are read first, matching the order writeChildren used. Each placeholder is
	 * then replaced, in stored order, by an item created from the input.
	 */
	protected void readItems(ITslvInputRecordArchive input, GroupAreas.GroupAreaPair section)
		throws ReportException,
			ArchiveException  {

		super.readItems(input, section);
		int size = getItemCount();
		if (size > 0) {
			ElementList list = getParent();
			CrystalAssert.check(list != null);
			ReportGridBase obj = list.getOwner();
			CrystalAssert.check(obj != null);
			ReportDocument2 ref = obj.getDocument();
			for (int i = 0; i < size; i++) {
				TextObject2 textObject = (TextObject2)TextObject2.createFromReader(input, ref, obj);
				items.set(i, textObject);
			}
		}
	}
}
