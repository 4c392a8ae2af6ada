/*
 * Extends a directory item with a get/set pair for its connection.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IConnectionDirectoryItem extends IDirectoryItem {

    IConnection getConnection();

    void setConnection(IConnection connection);

}
