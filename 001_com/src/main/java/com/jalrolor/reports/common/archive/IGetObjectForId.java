package com.jalrolor.reports.common.archive;

/**
 * Manages mapping an object id to an object.
 */
public interface IGetObjectForId {
    /**
     * Get the object for the specified id.
     *
     * @param objectId id.
     * @return object for the specified id.
     */
    Object getObject(int objectId);

}
