/*
 * Builds data storage objects from an int type code: 0 (MEMORY) gives a DoubleDataStorage, 1
 * (FILE) gives a DataTable, and any other code throws IllegalArgumentException. createWith calls
 * create first, so an unknown code throws before anything is assigned. It then passes the given
 * source to the new storage's assign method and returns the storage.
 */
package com.dranetor.threedg.chart;

public class DataStorageFactory {
    public static final int MEMORY = 0;
    public static final int FILE = 1;

    public static Assignable create(int i) {
        switch (i) {
            case 0:
                return new DoubleDataStorage();
            case 1:
                return new DataTable();
            default:
                throw new IllegalArgumentException("DataStorage type unknown");
        }
    }

    public static Assignable createWith(int i, Assignable assignable) {
        Assignable storage = create(i);
        switch (i) {
            case 0:
                if (storage instanceof DoubleDataStorage) {
                    storage.assign(assignable);
                }
                break;
            case 1:
                if (storage instanceof DataTable) {
                    storage.assign(assignable);
                }
                break;
            default:
                throw new IllegalArgumentException("DataStorage type unknown");
        }
        return storage;
    }
}
