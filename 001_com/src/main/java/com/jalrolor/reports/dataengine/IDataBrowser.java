package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;

/**
 * Fields can be named either as database fields or by definition. Each form has its own add,
 * remove and value lookup. The member names are those DataBrowser implements.
 */
public interface IDataBrowser {
    boolean isCacheable();

    boolean isDone();

    void addBrowseField(IDatabaseField iDatabaseField) throws DataEngineException;

    void addBrowseField(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;

    void removeBrowseField(IDatabaseField iDatabaseField) throws DataEngineException;

    void removeBrowseField(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;

    int getBrowseFieldCount();

    IDatabaseField getBrowseField(int i);

    void openRowset() throws CrystalException;

    void closeRowset() throws DataEngineException;

    boolean moveNext() throws DataEngineException;

    CrystalValue getValue(IDatabaseField iDatabaseField) throws DataEngineException;

    CrystalValue getFieldValue(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;
}
