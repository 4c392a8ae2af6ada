package com.jalrolor.reports.dataengine;

/**
 * The type code a data source stores in its record 54 (SavedDataSource writes 1, DrillDownDataEngine
 * writes 2); DataSourceManagerImpl reads it back to choose which kind of source to load.
 */
final class DataSourceType {

    private final int code;

    private DataSourceType(int code) {
        this.code = code;
    }

    static DataSourceType fromCode(int code) {
        return new DataSourceType(code);
    }

    int getCode() {
        return this.code;
    }
}
