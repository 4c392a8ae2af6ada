package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.ICollectionBase;

/**
 * 
 *  Represents a table-module in the Query Result Schema. 
 * 
 */
public interface ResultTable extends ICollectionBase {
    /**
     * @return a terse description of this module  
     */
    public String toString();

    /**
     * Sets the table name.
     */
    public void setKey(String name);
    /**
     * Tests if the supplied name is equal to the module name.
     */
    public boolean hasKey(String name);
}
