package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.ValueGridKey;

import java.util.Collection;

/**
 * This interface abstracts the storage requirements for cells in a value grid.
 */
interface GridCellStore
{

	/**
	 * This method will load a GridCellStore's state from a given stream.
	 *
	 * @param i_dis the stream to load the state from
	 * @exception TotallerException if there is a problem reading the data
	 */
	public abstract void load(LEDataInputStream i_dis) throws TotallerException;

	/**
	 * This method will write a GridCellStore's state to a given stream.
	 *
	 * @param I_raf the stream to write the state to
	 * @exception TotallerException if there is a problem writing the data
	 */
	public abstract void save(LEBufferedRandomAccessFile I_raf) throws TotallerException;

	/**
	 * Restores the store to an initialized state
	 */
	public abstract void reset();

	/**
	 * Write accessor method for the level
	 *
	 * @param i_level The value to assign to the level.
	 */
	public abstract void setLevel(int i_level);

	/**
	 * Read accessor method for the level
	 *
	 * @return The value of the level.
	 */
	public abstract int getLevel();

	/**
	 * Builds a collection of ValueGridKey objects for the stored cells.
	 *
	 * @param i_dataSource The data source.
	 * @return The list of found keys.
	 * @throws TotallerException thrown if there is a problem loading/saving/retrieving data
	 */
	public abstract Collection<ValueGridKey> collectKeys(IDataSource i_dataSource) throws TotallerException;

	/**
	 * Given a map key, locate the appropriate grid cell.
	 *
	 * @param key the object to find
	 * @return a ValueLocation representing the position of the keyed object
	 * @throws TotallerException thrown if there is a problem loading/saving/retrieving data
	 */
	public abstract ValueLocation findRow(IValueGridMapKey key) throws TotallerException;

	/**
	 * Sets the values of the grid cell that is identified with the given key.
	 *
	 * @param i_key The key whose cell is to be set.
	 * @param i_pairs The values of the cell.
	 * @param i_horizontalState state of the grid
	 * @param i_verticalState state of the grid
	 * @throws TotallerException thrown if there is a problem loading/saving/retrieving data
	 */
	public abstract void addValues(IValueGridMapKey i_key, IGridFieldValues i_pairs, int i_horizontalState, int i_verticalState) throws TotallerException;

	/**
	 * Adds a new Object to the list of objects that occupy the cell
	 *
	 * @param i_object the object to add
	 */
	public abstract void addObject(GridObject i_object);

	/**
	 * Unlike load, save, collectKeys, findRow and addValues, this declares no checked exception,
	 * so implementations cannot throw TotallerException from it.
	 */
	public void finish();

}
