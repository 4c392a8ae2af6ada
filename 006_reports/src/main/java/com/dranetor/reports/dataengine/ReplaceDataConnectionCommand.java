/*
 * A command that replaces a named data connection of a report with another. prepare must run
 * before execute: it takes the data interface from the command's format context, looks up the old
 * alias, and creates the DatabaseConnection that execute passes on. execute replaces the
 * connection using the stored parameters, database name and tables. It then rebuilds the field
 * collection's layout and finally discards the saved data of the root document.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.queryengine.QueryService;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportCommand3;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DatabaseConnection;

import java.util.List;
import java.util.Map;

/**
 * Replaces a data connection of the report with a new one.
 */
public class ReplaceDataConnectionCommand extends ReportCommand3
{
   private String connectionName, replacementName;
   private QueryService queryService;
   /**
    * connectionInfo and connectionModel are set only in prepare; if execute runs without prepare,
    * the call on connectionModel throws a NullPointerException.
    */
   private DatabaseConnection connectionInfo;
   private DataInterface connectionModel;
   /**
    * The parameter map and table list are stored as references, so changes the caller makes before
    * execute are seen by replaceConnection.
    */
   private Map parameters;
   private String databaseName;
   private List tables;

   /**
    * Returns the new command as the CommandResult; it is neither prepared nor executed here.
    */
   public static CommandResult create( ReportDocument owner, String oldName, String newName,
                                       Map parameters, String dbName, List tables,
                                       QueryService queryService )
   {
      return new ReplaceDataConnectionCommand( owner, oldName, newName, parameters,
                                               dbName, tables, queryService);
   }

   private ReplaceDataConnectionCommand( ReportDocument owner, String oldName, String newName,
                                         Map parameters, String dbName, List tables,
                                         QueryService queryService )
   {
      super( owner, "ReplaceDataConnectionCommand" );
      this.connectionName = oldName;
      this.replacementName = newName;
      this.queryService = queryService;
      this.parameters = parameters;
      this.databaseName = dbName;
      this.tables = tables;
   }


   public void prepare() throws ReportCommandException
   {
      FieldCollection fields = (FieldCollection)getFormatContext();
      this.connectionModel = fields.getDataInterface();
      connectionModel.getTableByAlias( this.connectionName );
      this.connectionInfo = new DatabaseConnection( this.connectionModel, this.queryService );

   }


   public void execute() throws ReportCommandException
   {
      // replace old connection with the new
      this.connectionModel.replaceConnection(connectionName, replacementName,
                                             parameters,
                                             databaseName, tables,
                                             connectionInfo );

      // rebuild the field collection
      FieldCollection fields = (FieldCollection)getFormatContext();
      // The layout is rebuilt right after the replacement, so the field collection reflects the
      // new connection before the saved data is discarded.
      fields.rebuildLayout();
      
      // discard saved data of the root document
      ReportDocument rootDoc = this.getOwner();
      // The discard always targets the root document, whether the owner is the root itself or a
      // subdocument.
      if ( !rootDoc.isRootDocument() )
      {
         rootDoc = rootDoc.getRootDocument();
      }
      // The discard runs inside execute as its final step, not as a separate command.
      DiscardSavedDataCommand command = new DiscardSavedDataCommand( rootDoc, true );
      command.execute();
   }

}
