package com.torvevia.reports.jdbinterface.common;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains information about an index on a table.
 *
 */
public class TableIndex
{
    /**
     * Name of the index.
     */
    public String name = null;

    /**
     * Names of the field that make up the index.
     */
    public List<String> fieldNames = new ArrayList<String>();

    /**
     * True if it this index is the PrimaryKey, else false.
     */
    public boolean isPrimaryKey = false;

    /**
     * True if it this index has unique values for each row, else false.
     */
    public boolean hasUniqueValues = true;
}

//
// end of TableIndex
//
