package com.dranetor.reports.common.archive;

/**
 * Manages mapping an object to an object id.
 */
public interface IGetIdForObject {
    /**
     * Get the id for the specified object.
     *
     * @param obj object.
     * @return id for the specified object.
     */
    int getId(Object obj);

}
