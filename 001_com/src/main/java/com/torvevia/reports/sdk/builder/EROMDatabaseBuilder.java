/*
 * Builds an IDatabase from a report document's data foundation. Each foundation table is converted
 * through a ConnectionDatabaseBuilder and its dateTime fields are retyped according to the
 * engine's conversion option. Tables with an identical or matching connection are grouped under
 * one IConnection. Table joins are converted last, against the finished Tables collection.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.Connections;
import com.dranetor.sdk.occa.report.data.Database;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.TableJoins;
import com.dranetor.sdk.occa.report.data.Tables;

import java.util.Iterator;
import java.util.TimeZone;

public class EROMDatabaseBuilder extends EROMBuilderBase
{
   /**
    * The constructor is private, so this factory is the only way to obtain a builder.
    */
   public static EROMDatabaseBuilder create(ReportDocument reportDocument)
   {
      return new EROMDatabaseBuilder(reportDocument);
   }
   
   private EROMDatabaseBuilder(ReportDocument reportDocument)
   {
      super(reportDocument);
   }

   /**
    * Captures the JVM default time zone once, when the builder is constructed.
    */
   private final ConnectionDatabaseBuilder connectionDatabaseBuilder = new ConnectionDatabaseBuilder(TimeZone.getDefault());
   
   /**
    * Returns a connection already in the collection that the given one should share, or null. An
    * identical connection found by findConnection wins; failing that, the first connection in
    * iteration order whose info passes isMatch with the flag true.
    */
   private IConnection findExistingConnection(Connections connections, IConnection connection)
   {
      int index = connections.findConnection(connection);
      if (index != -1)
      {
         return connections.getConnection(index);
      }
      
      // No identical connection; fall back to one with matching connection info
      IConnectionInfo connectionInfo = connection.getConnectionInfo();
      Iterator it = connections.iterator();
      while (it.hasNext())
      {
         IConnection c = (IConnection) it.next();
         if (c.getConnectionInfo().isMatch(connectionInfo, true))
         {
            return c;
         }
      }
      
      return null;
   }
   
   /**
    * Tables are added in foundation order. The first table seen for a connection decides which
    * IConnection object represents it.
    */
   public IDatabase buildDatabase()
   {
      IDatabase database = new Database();
      IReportDataFoundation reportDataFoundation = reportDocument.getDataSourceManager().getReportDataFoundation();
      
      Tables tables = new Tables();
      Connections connections = new Connections();
      
      Iterator tableIterator = reportDataFoundation.getTables().iterator();
      while (tableIterator.hasNext())
      {
         IDFMTable table = (IDFMTable) tableIterator.next();
         ITable toTable = convertTable(table);
         tables.add(toTable);
         IConnection connection = toTable.getConnection();
         connection.getTables().add(toTable);

         // Example: tables A and B on matching connections. A's connection is added to the
         // collection. For B the lookup returns A's connection, so B is repointed to it and listed
         // in its tables, and the collection still holds one connection.
         IConnection existingConnection = findExistingConnection(connections, connection);
         if (existingConnection != null)
         {
            toTable.setConnection(existingConnection);
            existingConnection.getTables().add(toTable);
         }
         else
         {
            connections.add(connection);
         }
      }
      database.setTables(tables);
      database.setConnections(connections);
      
      // Joins are built only after the loop, from the same Tables instance, so every converted
      // table is already in it.
      TableJoins tableJoins = new TableJoins();
      Iterator it = reportDataFoundation.getTableJoins().iterator();
      while (it.hasNext())
      {
         IDFMTableJoin next = (IDFMTableJoin) it.next();
         tableJoins.add(connectionDatabaseBuilder.toTableJoin(next, tables));
      }
      database.setTableJoins(tableJoins);
      
      return database;
   }
   
   /**
    * When the option is keepDateTimeType, the table is returned unchanged. Otherwise each dateTime
    * field becomes a string for code 0 or a date for code 1. Any other code throws
    * IllegalArgumentException, but only if the table has a dateTime field.
    */
   private void applyDateTimeConversion(ITable table)
   {
      ConvertDateTimeType convertDateTimeType = reportDocument.getEngine().getOptions().getConvertDateTimeType();
      if (convertDateTimeType == ConvertDateTimeType.keepDateTimeType)
      {
         return;
      }

      for (Iterator fieldIterator = table.getDataFields().iterator(); fieldIterator.hasNext();)
      {
         IField field = (IField) fieldIterator.next();
         if (field.getType() == FieldValueType.dateTimeField)
         {
            switch (convertDateTimeType.getCode())
            {
            case 0:
               field.setType(FieldValueType.stringField);
               break;
            case 1:
               field.setType(FieldValueType.dateField);
               break;
            default:
               throw new IllegalArgumentException();
            }
         }
      }
   }
   
   /**
    * Builds the connection, then the table on it, then retypes its date-time fields.
    */
   public ITable convertTable(IDFTable toDFTable) throws DFException
   {
      IConnection toConnection = connectionDatabaseBuilder.toConnection(toDFTable.getConnection());
      ITable toTable = connectionDatabaseBuilder.toTable(toDFTable, toConnection, true);
      applyDateTimeConversion(toTable);
      return toTable;
   }
   
}
