/*
 * Gives the changeable IDFMConnection matching a given connection.
 */
package com.torvevia.reports.datamodel;

public interface IDFSession {
    IDFMConnection getConnection(IDFConnection connection);
}
