/*
 * Contract for adding and removing named objects, finding them by name, and counting them.
 */
package com.dranetor.reports.common;

public interface INamedObjectManager {
    public boolean addObject(CDObjectWithName obj);
    public boolean removeObject(CDObjectWithName obj);
    public Object getObjectByName(String name);
    public int getObjectCount(int name);
}
