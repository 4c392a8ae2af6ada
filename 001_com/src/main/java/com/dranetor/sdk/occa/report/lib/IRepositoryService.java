/*
 * Declares one operation that refreshes a given repository object.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IRepositoryService
{
    void refreshRepositoryObject(IRepositoryObject repositoryObject);
}
