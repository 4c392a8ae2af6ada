package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;

/**
 * Fields can be named either as database fields or by definition. Each form has its own add,
 * remove and value lookup.
 */
public interface IDataBrowser {
    boolean hasMoreRecords();

    boolean isReady();

    void addDatabaseField(IDatabaseField iDatabaseField) throws DataEngineException;

    void addFieldDefinition(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;

    void removeDatabaseField(IDatabaseField iDatabaseField) throws DataEngineException;

    void removeFieldDefinition(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;

    int getFieldCount();

    IDatabaseField getDatabaseField(int i);

    void open() throws CrystalException;

    void close() throws DataEngineException;

    boolean moveNext() throws DataEngineException;

    CrystalValue getFieldValue(IDatabaseField iDatabaseField) throws DataEngineException;

    CrystalValue getFieldValueByDefinition(DatabaseFieldDefinition databaseFieldDefinition) throws DataEngineException;
}
