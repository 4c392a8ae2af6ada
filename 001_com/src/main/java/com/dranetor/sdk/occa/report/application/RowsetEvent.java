/*
 * Event from a RowsetController whose payload depends on the constructor used. Each constructor
 * fills only its own fields and leaves the rest at their defaults: null, false, or -1 for index.
 * Read the getters that match the kind of change being reported.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITotallerNode;

import java.util.EventObject;

class RowsetEvent extends EventObject
{

	private BrowseValuesChangeType context = null;
	private CacheStatusChangeType groupState = null;
	private RowsetBatchChangeType rowsetState=null;
	private ITable table=null;
	private Fields fields = null;
	private IGroupPath groupPath=null;
	private IRowset rowset = null;
	private SearchResultState totallerState = null;
	private boolean flag = false;
	private int index = -1;

public RowsetEvent(RowsetController source, BrowseValuesChangeType state, ITable table, Fields fields)
{
	// EventObject rejects a null source with IllegalArgumentException, so every constructor needs
	// a controller.
	super(source);

	this.context = state;
	this.table = table;
	this.fields = fields;
}
public RowsetEvent(RowsetController source, CacheStatusChangeType state, IGroupPath groupPath)
{
	super(source);

	this.groupState = state;
	this.groupPath = groupPath;
}
public RowsetEvent(RowsetController source, RowsetBatchChangeType state, IRowset rowset, int index)
{
	super(source);

	this.rowsetState = state;
	this.rowset = rowset;
    this.index = index;
}
public RowsetEvent(RowsetController source, SearchResultState state, boolean flag)
{
	super(source);

	this.totallerState = state;
	this.flag = flag;
}
/**
 * The kind is not stored; only the node path is kept, and getGroupPath returns it.
 */
public RowsetEvent(RowsetController source, TotallerChangeType kind, IGroupPath newNodePath)
{
	super(source);
	this.groupPath = newNodePath;
}
/**
 * Neither the kind nor the node is stored, so this event carries only its source.
 */
public RowsetEvent(RowsetController source, TotallerChangeType kind, ITotallerNode newNode)
{
	super(source);
}
public RowsetEvent(RowsetController source, IGroupPath groupPath, IRowset rowset)
{
	super(source);

	this.groupPath = groupPath;
	this.rowset = rowset;
}
/**
 * Returns the batch index, not the browse kind. It is -1 unless built with the RowsetBatchChangeType
 * constructor.
 */
public int getContext ()
{
	return this.index;
}
public BrowseValuesChangeType getContextState ()
{
	// Non-null only when built with the BrowseValuesChangeType constructor, which also sets table
	// and fields.
	return this.context;
}
public CacheStatusChangeType getGroupState ()
{
	return this.groupState;
}
public Fields getFields ()
{
	return this.fields;
}
/**
 * Set by the CacheStatusChangeType constructor, the TotallerChangeType path constructor and the
 * group path with rowset constructor.
 */
public IGroupPath getGroupPath ()
{
	return this.groupPath;
}
/**
 * True only if the SearchResultState constructor was given true; false for all other constructors.
 */
public boolean isFlag ()
{
	return this.flag;
}
/**
 * Set by the RowsetBatchChangeType constructor and the group path with rowset constructor; null
 * otherwise.
 */
public IRowset getRowset ()
{
	return this.rowset;
}
/**
 * getter for rowsetState 
 * @return RowsetBatchChangeType 
 */
public RowsetBatchChangeType getRowsetState()
{
	return this.rowsetState;
}
public SearchResultState getTotallerState ()
{
	return this.totallerState;
}
/*
 * @return the table
 */
public ITable getTable()
{
	return this.table;
}
// end class RowsetEvent
}
