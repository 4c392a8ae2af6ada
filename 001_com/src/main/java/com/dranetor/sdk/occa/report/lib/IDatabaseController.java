/*
 * Edits a report's database layer: field headings, table aliases and locations, table joins,
 * tables and connections. It can also return the whole database and check, open or close a
 * connection. Every method declares ReportSDKException.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.TableJoins;

public interface IDatabaseController {
   void modifyFieldHeading(IDBField field, String heading) throws ReportSDKException;

   void modifyTableAlias(ITable table, String alias) throws ReportSDKException;

   void setTableLocation(ITable oldTable, ITable newTable) throws ReportSDKException;

   void modifyTableJoin(ITableJoin oldJoin, ITableJoin newJoin) throws ReportSDKException;

   void addTableJoin(ITableJoin join) throws ReportSDKException;

   void removeTableJoin(ITableJoin join) throws ReportSDKException;

   /**
    * Tables are removed by alias string but added as ITable objects together with their joins.
    */
   void removeTable(String tableAlias) throws ReportSDKException;

   void addTable(ITable table, TableJoins joins) throws ReportSDKException;

   IDatabase getDatabase() throws ReportSDKException;

   void addConnection(IConnection connection) throws ReportSDKException;

   void removeConnection(IConnection connection) throws ReportSDKException;

   /**
    * Replacement takes its options as a plain int; isConnectionOpen is the only query returning a
    * boolean.
    */
   void replaceConnection(IConnection oldConnection, IConnection newConnection, int options) throws ReportSDKException;

   boolean isConnectionOpen(IConnection connection) throws ReportSDKException;

   void openConnection(IConnection connection) throws ReportSDKException;

   void closeConnection(IConnection connection) throws ReportSDKException;
}
