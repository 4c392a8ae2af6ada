package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITotallerNode;

import java.util.EventObject;

/**
 * {@link EventObject} fired by a {@link RowsetController}.
 */
class RowsetEvent extends EventObject
{

    /**
     * Each constructor fills only the fields of its own kind of event. Every other field keeps its
     * default, so getters for fields not set return null, or false for the status.
     */
    private ChangeKind changeKind;


    private ActionKind actionKind;


    private Mode mode;


    private ITable table;


    private Fields fields;


    private IGroupPath groupPath;


    private IRowset rowset;


    private SearchResultState searchResultState;


    private boolean status;


    private int rowIndex;


    /**
     * Creates a rowset event with row index.
     *
     * @param source     The source of the event.
     * @param descriptor The mode of this event.
     * @param row        The rowset involved in this event.
     * @param rowIndex   The row index.
     */
    public RowsetEvent(RowsetController source, Mode descriptor, IRowset row, int rowIndex)
    {
        super(source);
        // Every constructor sets -1 first, so getRowIndex reports -1 unless an index was passed.
        // Here it is overwritten just below.
        this.rowIndex = -1;
        this.mode = descriptor;
        this.rowset = row;
        // The index is stored unchecked, so a caller passing -1 looks the same as no index.
        this.rowIndex = rowIndex;
    }


    /**
     * Creates a table event with a list of fields.
     *
     * @param source    The source of the event.
     * @param behavior  The kind of change.
     * @param table     The table involved in this event.
     * @param fixedList The list of fields.
     */
    public RowsetEvent(RowsetController source, ChangeKind behavior, ITable table,
                     Fields fixedList)
    {
        super(source);
        this.rowIndex = -1;
        this.changeKind = behavior;
        this.table = table;
        this.fields = fixedList;
    }


    /**
     * Creates a group event.
     *
     * @param source  The source of the event.
     * @param status  The kind of action.
     * @param groupPath The affected groupPath.
     */
    public RowsetEvent(RowsetController source, ActionKind status, IGroupPath groupPath)
    {
        super(source);
        this.rowIndex = -1;
        this.actionKind = status;
        this.groupPath = groupPath;
    }


    /**
     * Creates a search status event.
     *
     * @param source     The source of the event.
     * @param state      The search result state.
     * @param status     The search status.
     */
    public RowsetEvent(RowsetController source, SearchResultState state, boolean status)
    {
        super(source);
        this.rowIndex = -1;
        this.searchResultState = state;
        this.status = status;
    }


    /**
     * Creates a group path event.
     *
     * @param source   The source of the event.
     * @param object   Not stored in the event.
     * @param groupPath The path of the group.
     */
    public RowsetEvent(RowsetController source, BitFlags object, IGroupPath groupPath)
    {
        // The flags argument is dropped. Only the source and the group path are kept.
        super(source);
        this.rowIndex = -1;
        this.groupPath = groupPath;
    }


    /**
     * Creates a totaller related event that carries no data.
     *
     * @param source  The source of the event.
     * @param object  Not stored in the event.
     * @param groupPath Not stored in the event.
     */
    public RowsetEvent(RowsetController source, BitFlags object, ITotallerNode groupPath)
    {
        // This event keeps only its source. The totaller node is not stored, so getGroupPath
        // returns null here.
        super(source);
        this.rowIndex = -1;
    }


    /**
     * Creates a rowset event for a group.
     *
     * @param source The source of the event.
     * @param path   The path of the group containing the rowset.
     * @param row    The rowset involved in this event.
     */
    public RowsetEvent(RowsetController source, IGroupPath path, IRowset row)
    {
        super(source);
        this.rowIndex = -1;
        this.groupPath = path;
        this.rowset = row;
    }


    /**
     * Returns the index of the row, or -1 if none was given.
     *
     * @return The index of the row.
     */
    public int getRowIndex()
    {
        return this.rowIndex;
    }


    /**
     * Returns the kind of change.
     *
     * @return the kind of change.
     */
    public ChangeKind getChangeKind()
    {
        return this.changeKind;
    }


    /**
     * Returns the kind of action.
     *
     * @return the kind of action.
     */
    public ActionKind getActionKind()
    {
        return this.actionKind;
    }


    /**
     * Returns the list of fields.
     *
     * @return the list of fields.
     */
    public Fields getFields()
    {
        return this.fields;
    }


    /**
     * Returns the path of the group involved in this event.
     *
     * @return the path of the group involved in this event.
     */
    public IGroupPath getGroupPath()
    {
        return this.groupPath;
    }


    /**
     * Returns the search status.
     *
     * @return the search status.
     */
    public boolean getStatus()
    {
        // This is only meaningful for events built with the search status constructor. It is false
        // for all others.
        return this.status;
    }


    /**
     * Returns the Rowset object involved in this event.
     *
     * @return the Rowset object involved in this event.
     */
    public IRowset getRowset()
    {
        return this.rowset;
    }


    /**
     * Returns the Mode object involved in this event.
     *
     * @return the Mode object involved in this event.
     */
    public Mode getMode()
    {
        return this.mode;
    }


    /**
     * Returns the SearchResultState object involved in this event.
     *
     * @return the SearchResultState object involved in this event.
     */
    public SearchResultState getFilterSpec()
    {
        // Returns the search result state set by the search status constructor, and null for every
        // other kind of event.
        return this.searchResultState;
    }


    /**
     * Returns the Table object involved in this event.
     *
     * @return the Table object involved in this event.
     */
    public ITable getTable()
    {
        return this.table;
    }

}
