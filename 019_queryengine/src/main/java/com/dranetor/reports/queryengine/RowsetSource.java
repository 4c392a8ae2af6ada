package com.dranetor.reports.queryengine;

/** This interface gives access to the column that a record/rowset source
 *  is bound to and to its buffered mode. */
public interface RowsetSource extends QueryObject
{
    /********************************************//**
     * Get the column definition of this rowsetSource.
     ***********************************************/
    ColumnDefinition getColumn();
    
    /********************************************//**
     * Add a new column to the record/rowset.
     * @param column  new column to be added.
     ***********************************************/
    void addColumn( ColumnDefinition column ) throws QueryEngineException;
    
    /********************************************//**
     * Is the record/rowset currently in the buffered mode ?.
     ***********************************************/
    boolean isBuffered();
    
    /********************************************//**
     * Enable/disable the buffered mode on the record/rowset.
     * @param flag  new state of the buffered flag.
     ***********************************************/
    void setBuffered( boolean flag );
}
