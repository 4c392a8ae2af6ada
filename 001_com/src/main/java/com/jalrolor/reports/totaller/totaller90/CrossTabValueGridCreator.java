/*
 * Creates and reads the value grids of cross-tab objects. createFieldValues builds a CrossTabGrid
 * for the cross-tab's subtotal info and reserves its capacity. It then writes that subtotal's
 * summaries to the file beneath the LE wrapper and selects summary group 0 in the shared
 * SummaryManager. readCell turns the file's current position into a CrossTabSummaryCell's level
 * and loads its summaries, while writeCell hands a cell to its own writeSummaries. The
 * SummaryManager given at construction is passed to every grid this creator builds.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridCreator;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

class CrossTabValueGridCreator extends ValueGridCreator implements IValueGridCreator
{
    /**
     * Supplies the subtotal info for each cross-tab that createFieldValues builds a grid for.
     */
    private TotallerInfo totallerInfo;
    /**
     * Shared by every grid made here and by initSummaries, which writes summaries through it and
     * changes its current group.
     */
    private SummaryManager summaryManager;
    
	CrossTabValueGridCreator(final TotallerInfo totallerInfo, final SummaryManager loSummaryManager)
    {
      super();
      this.totallerInfo = totallerInfo;
      this.summaryManager = loSummaryManager;
    }
    
	@Override
    public IValueGridCell readCell(final LEBufferedRandomAccessFile leBufferedFile, final IValueGridGroup group, final int keyLevel) throws SaveLoadException
    {
      // The cast requires group to be a ValueGridRow; keyLevel passes straight to the new cell.
      final CrossTabSummaryCell summaryCell = new CrossTabSummaryCell( (ValueGridRow)group, keyLevel );
      CrystalAssert.assertTrue( summaryCell != null );
      try
      {
    	// The cell's summaries follow at the grid file's current position; they are read from
    	// there, which leaves the file after them.
    	summaryCell.setLevel( (int)leBufferedFile.getFilePointer() );
        summaryCell.updateSummaries();
        return summaryCell;
      }
      catch ( final Exception ex )
      {
        // Any failure while setting the level or loading summaries, unchecked ones included, is
        // rethrown as SaveLoadException with the original as its cause.
        throw new SaveLoadException( TotallerResources.getFactory(), "Failed to fetch summaries", ex );
      }
    }
    
    @Override
    public IGridFieldValues createFieldValues(final GridObject gridObject, final int n, final int n2, final LEBufferedRandomAccessFile leBufferedFile) throws SaveLoadException
    {
      // Only cross-tab objects are supported; any other grid object trips the assertion and then
      // fails the cast.
      CrystalAssert.assertTrue(gridObject instanceof CrossTabObject);
      final CrossTabObject crossTab = (CrossTabObject)gridObject;
      // Subtotal info is looked up per cross-tab in the TotallerInfo given at construction.
      final CrossTabSubtotalInfo crossTabSubtotalInfo = this.totallerInfo.getCrossTabSubtotal( (CrossTabObject)gridObject );
      final CrossTabGrid grid = new CrossTabGrid( crossTab, crossTabSubtotalInfo, null, this.summaryManager );
      CrystalAssert.assertTrue( grid != null );
      // Both size arguments pass to the grid unchanged.
      grid.reserveCapacity( n, n2 );
      // Summaries go to the raw BufferedRandomAccessFile under the LE wrapper, and only after the
      // grid exists.
      this.initSummaries( crossTabSubtotalInfo, leBufferedFile.getFile() );
      return grid;
    }
    
    /**
     * Does nothing with the finished grid.
     */
    @Override
    public void finish(final IGridFieldValues gridFieldValues)
    {
        
    }

    private void initSummaries(final CrossTabSubtotalInfo info, final BufferedRandomAccessFile raf) throws SaveLoadException
    {
      // The summaries are written before group 0 is selected on the same manager.
      this.summaryManager.writeSummaries( info, raf );
      this.summaryManager.setSummaryGroup( info, 0 );
    }

	/**
	 * The cell must be a CrossTabSummaryCell, or the cast fails; the cell writes its own
	 * summaries.
	 */
	@Override
	public void writeCell(LEBufferedRandomAccessFile leBufferedFile, ValueGridCell roCell) throws TotallerException
	{
		((CrossTabSummaryCell)roCell).writeSummaries(leBufferedFile);
	}
}
