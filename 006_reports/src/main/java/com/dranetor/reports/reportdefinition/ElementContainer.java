/*
 * Report object that holds a grid of field items and keeps its own size in step with that grid.
 * Property, count and lookup methods forward to a FieldGridArrangement. Each method that changes
 * the grid calls clearObjects, which re-measures the grid and sets this object's size to the grid
 * plus a border: width on each side horizontally and height on each side vertically. Removing an
 * item also detaches it from its summary field. Streaming writes the base record 215, then the
 * grid, then an empty record 216, and load reads them back in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ElementContainer extends ReportObjectBase
{
	// Actual grid
	private FieldGridArrangement elements = null;
	
	/**
	 * Used only by read; the grid starts with the default arrangement and load then fills it.
	 */
	private ElementContainer()
	{
		elements = new FieldGridArrangement(FieldGridArrangement.ArrangementType.DEFAULT);

	}
	
	ElementContainer(ElementList list,CompositeReportObject composite,ReportArea area,FieldGridArrangement.ArrangementType kind)
	{
		super(list,composite,area);	
		elements = new FieldGridArrangement(kind);
	}
	
	// object properties
	protected int getPrimarySize()
	{
		// Returns the grid's vertical spacing, the same value that setSecondarySize writes.
		return elements.getVerticalSpacing();
	}
	
	protected int getSecondarySize()
	{
		return elements.getHorizontalSpacing();
	}
	
	protected void setSecondarySize(int size)
	{
		elements.setVerticalSpacing(size);
	}
	
	/**
	 * Writes the horizontal spacing, the value that getSecondarySize reads.
	 */
	protected void setMode(int m)
	{
		elements.setHorizontalSpacing(m);
	}

	int getLayoutKind()
	{
		return elements.getExtraSpacing();

	}
	
    FieldGridArrangement.ArrangementType getKind()
	{
		return elements.getArrangement();
	}

    void setKind(FieldGridArrangement.ArrangementType kind)
	{
		elements.setArrangement(kind);
	}
	
	// report objects
	
	public int getSlotCount()
	{
		return elements.getColumnCount();
	}
	
	public int getBaseSize()
	{
		return elements.getRowCount();
	}
	
	public int getObjectCount()
	{
		return elements.getItemCount();
	}
	
	// position
	protected FieldInsertFactory createObject(int aIndex,int axis)
	{
		return elements.getItemAt(aIndex,axis);
	}
	
	public FieldInsertFactory getObjectAt(int aIndex)
	{
		// The index must be below the item count; the assertion only reports, and the grid lookup
		// still runs.
		CrystalAssert.check(aIndex < getObjectCount());
		FieldInsertFactory factory = elements.getItem(aIndex);
		CrystalAssert.check(factory != null);
		return factory;
	}
	
	public FieldDefinition2 getFormatAt(int aIndex)
	{
		return getObjectAt(aIndex).getField();
	}
	
	protected void format(FieldDefinition2 field,FormatHolder factory)
	{
		// New items go at the end of the grid, and the size is recomputed afterwards.
		FieldInsertFactory insertFactory = createFormattedObject(field,factory);
		CrystalAssert.check(insertFactory != null);
		elements.append(insertFactory);
		clearObjects();
	}
	
	protected void insertField(FieldDefinition2 field,int aIndex,FormatHolder factory)
	{
		FieldInsertFactory insertFactory = createFormattedObject(field,factory);
		CrystalAssert.check(insertFactory != null);
		// aIndex is the grid position the new item is inserted at.
		elements.insert(insertFactory,aIndex);
		clearObjects();	
	}
	
	protected void clearObjects()
	{
		TwipSize size = elements.measure();
		// Example: a grid that measures 1000 by 400, with width 60 and height 30, gives a size of
		// 1120 by 460.
		setAlignment(new TwipSize(size.cx + (2 * width),size.cy + (2 * height)));
	}
	
	protected void removeAt(int aIndex)
	{
		CrystalAssert.check(aIndex < getObjectCount());
		FieldInsertFactory insertFactory = elements.removeAt(aIndex);
		// Removed items are expected to carry a SummaryField2. Once its last instance is gone, its
		// field list is cleared, but only if one is set.
		if (insertFactory != null)
		{
			CrystalAssert.check(insertFactory.getField() instanceof SummaryField2);
			SummaryField2 summaryRef = (SummaryField2)insertFactory.getField();
			summaryRef.removeInstance(insertFactory);
			if (summaryRef.getInstances().size() == 0)
			{
				if (summaryRef.getFieldList() != null)
				{
					summaryRef.setFieldList(null);
				}
			}
		}
		clearObjects();
	}
	
	protected void addObject(FieldInsertFactory insertFactory)
	{
		// Removes the grid item equal to insertFactory, then applies the same summary cleanup as
		// removeAt.
		FieldInsertFactory oldFactory = elements.removeItem(insertFactory);
		CrystalAssert.check(oldFactory.equals(insertFactory));
		if (oldFactory != null)
		{
			CrystalAssert.check(oldFactory.getField() instanceof SummaryField2);
			SummaryField2 summaryRef = (SummaryField2)oldFactory.getField();
			summaryRef.removeInstance(oldFactory);
			if (summaryRef.getInstances().size() == 0 && summaryRef.getFieldList() != null)
			{
				summaryRef.setFieldList(null);
			}
		}
		clearObjects();
	}
	
	public void setLayout(int count)
	{
		elements.spreadWidth(count);
		clearObjects();
	}
	
	public void setStyle(int spacing)
	{
		elements.spreadHeight(spacing);
		clearObjects();
	}
	
	/**
	 * TwipSize is recomputed only when locate returns a pair, meaning the grid changed.
	 */
	protected IntPair createRecord(ReportObject object,Rectangle bounds)
	{
		IntPair pair = elements.locate(object,bounds);
		if (pair != null)
		{
			clearObjects();
		}
		return pair;
	}
	
	protected boolean containsPoint(Rectangle bounds,int rows,int cols,boolean flag)
	{
		// When flag is true, the height of row rows is set from bounds; otherwise the width of
		// column cols is set. The method always returns true.
		boolean flag1 = true;
		if (flag == true)
		{
			elements.setRowHeight(rows,bounds.getHeight());
			
		} else
		{
			elements.setColumnWidth(cols,bounds.getWidth());
		}
		clearObjects();
		return flag1;
	}
	
	// positioning
	void setOffsetX(int position)
	{
		super.setOffsetX(position);
		// Grid columns start inside the left border, at position plus width; for example, position
		// 500 with width 60 places them from 560.
		elements.placeColumns(position + width);
	}
	
	void setOffsetY(int position)
	{
		super.setOffsetY(position);
		// Rows start below the top border, at position plus height.
		elements.placeRows(position + height);
		
	}
	
	// utility
	protected boolean contains(ReportObject object)
	{
		return elements.contains(object);
	}
	
	/**
	 * Linear search; on a match it writes the index into spec.fifth for findObject, otherwise it
	 * leaves spec unchanged and returns false.
	 */
	protected boolean matches(ReportObject object,SpacingSpec spec)
	{
		CrystalAssert.check(object != null);
		boolean flag = false;
		int count = getObjectCount();
		for (int i = 0; i < count; i++)
		{
			FieldInsertFactory factory = elements.getItem(i);
			CrystalAssert.check(factory != null);
			if (factory.equals(object))
			{
				flag = true;
				spec.fifth = i;
				break;
			}
		} 
		
		return flag;
	}
	
	protected ReportObject findObject(SpacingSpec spec)
	{
		// spec.fifth must come from a matches call on this same grid.
		CrystalAssert.check(spec.fifth < getObjectCount());
		return elements.getItem(spec.fifth);
	}
	
	// streaming support
	void write(ITslvOutputRecordArchive writer,ReportDocument2 reportDoc)
		throws ReportException, ArchiveException
	{
		// Record 215 holds the base object, and the empty record 216 after the grid marks its end;
		// load expects this order.
		writer.startRecord(215,1792,1);
		super.write(writer,reportDoc);
		writer.endRecord();
		
		// elements
		elements.write(writer,reportDoc);
		
		writer.startRecord(216,1792,0);
		writer.endRecord();
	}
	
	public void writeTo(ITslvOutputRecordArchive writer)
		throws ReportException,ArchiveException,GeneralException
	{
		super.writeTo(writer);
		elements.writeTo(writer);
	}
	
	
	static ElementContainer read(ITslvInputRecordArchive reader,ReportDocument2 reportDoc,Section container,ElementList list)
		throws ReportException,ArchiveException
	{
		ElementContainer newContainer = new ElementContainer();
	    CrystalAssert.check(newContainer != null);
	    newContainer.load(reader,reportDoc,container,list);
	    return newContainer;		
	}
	
	void readLegacy(ITslvInputRecordArchive reader)
		throws ArchiveException, ReportException
	{
		super.readLegacy(reader);
	
		// elements
		ReportGridBase grid = document.getGrid();		
		// Requires document to be set already, since the grid is taken from it.
		elements.readLegacy(reader,grid);
	}
	
	void load(ITslvInputRecordArchive reader,ReportDocument2 reportDoc,Section container,ElementList list)
		throws ReportException, ArchiveException
	{
		// document must be set first because the grid is read against document.getGrid().
		document = list;
		CrystalAssert.check(document != null);
		
		reader.loadRecord(215,1792,101);
		super.readFromStream(reader);
		reader.skipRestOfRecord();
		
		// Elements
		ReportGridBase grid = document.getGrid();
		CrystalAssert.check(grid != null);
		elements.read(reader,reportDoc,container,grid);

		// The closing 216 record carries no data and is skipped.
		reader.loadRecord(216,1792,101);
		reader.skipRestOfRecord();
		
	}
	
	void reset()
	{
		CrystalAssert.check(elements != null);
		// The update is skipped when elements is null, after the assertion reports it.
		if (elements != null)
		{
			elements.updateItems();
		}		
	}
};
