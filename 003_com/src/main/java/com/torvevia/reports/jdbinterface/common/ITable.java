package com.torvevia.reports.jdbinterface.common;

import java.util.List;

/**
 * A table exposed by a database driver.
 */
public interface ITable
{
    TableInfo getInfo();

    List<IDatabaseField> GetFields() throws DBException;

    List<ITable> GetChildren() throws DBException;
}
