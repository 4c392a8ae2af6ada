package com.torvevia.reports.jdbinterface.common;

import java.util.List;

/**
 * A field exposed by a database driver.
 */
public interface IField
{
    /**
     * Retrieves the name of the field qualified by the name of its table.
     */
    String GetFullName();

    /**
     * Retrieves the fields nested in this field, or null when there are none.
     */
    List<IField> GetChildren();
}
