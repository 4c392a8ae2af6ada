/*
 * Removes a named SQL expression field from the report definition and can restore it on undo.
 * validate runs once, at creation, and requires that the expression exists, that no report object
 * depends on it and that nothing outside the report definition references it. perform keeps the
 * removed definition in deletedExpression. undo re-adds an expression with the same name and
 * stored text, then clears that field. A second undo without another perform in between therefore
 * throws CantUndoDueToPerformFailure.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeleteSQLExpressionCommand extends ReportCommand
{
   private static String commandName = "DeleteSQLExpressionCommand";
   private static Logger logger;
   
   /**
    * Name of the SQL expression; it is used both for the lookup in validate and for removal and
    * re-creation.
    */
   private final String name;
   /**
    * Non-null only between a perform and its matching undo; undo depends on it to rebuild the
    * expression.
    */
   private SQLExpressionFieldDefinition deletedExpression;
   
   public static DeleteSQLExpressionCommand CreateCommand(ReportDocument doc, String name)
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "name=" + name };
         CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, params);
      }
      assert(doc != null && name != null);
      DeleteSQLExpressionCommand retval = new DeleteSQLExpressionCommand( doc, name);
      // This is the only validation; perform does not repeat it, so any change after creation goes
      // unchecked.
      retval.validate();
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation(logger, logPriority, commandName, retval, false, doc, null);

      return(retval);
   }
   
   private DeleteSQLExpressionCommand( ReportDocument doc, String name )
   {
      super(doc, commandName);
      this.name = name;
   }
   
   private void validate()
   {
        ReportDefinition reportDef = getReportDefinition();
        FieldManager fieldManager = (FieldManager)reportDef.getFieldManager();
        // This is null when no SQL expression of that name exists, which raises
        // SQLExpressionDoesNotExist below.
        SQLExpressionFieldDefinition lastVersion = fieldManager.findSQLExpressionFieldDef( name);
        if ( lastVersion == null)
            throw new GeneralException( "JRC00001065", "", ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", name);
        Set fieldsToRemove = new HashSet();
        fieldsToRemove.add( lastVersion );
        // A non-empty result means report objects still depend on the expression, and deletion is
        // refused.
        Set objectsOnReport = reportDef.getObjectsDependingOnFields(fieldsToRemove);

        // if still on report, throw!
        if( (objectsOnReport.size() > 0) || (  fieldManager.isFieldReferencedOutsideOfReportDefinition( lastVersion) ) )
            throw new GeneralException( "JRC00001066", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", lastVersion.getName() );
   }
   
   
   ///////////////////////////
   //do-and-redo stuff      //
   ///////////////////////////
    // Remove the SQL expression from the report definition.
    protected void perform()
    {
        if( logger.isEnabledFor(logPriority) )
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        
        ReportDefinition reportDef = getReportDefinition();
        // Stores the removed definition for undo; the assert is only checked when assertions are
        // enabled.
        deletedExpression = reportDef.removeSQLExpression(name);
        assert(deletedExpression != null);
        
        if( logger.isEnabledFor(logPriority) )
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
   }
   
   
   ///////////////////////////
   // undo                  //
   ///////////////////////////
   public boolean canUndo()
   {
      return true;
   }
   

    protected void undo()
    {
        if( logger.isEnabledFor(logPriority) )
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, true, getDocument());
        
        if (deletedExpression != null)
        {
            ReportDefinition reportDef = getReportDefinition();
            // Only the name and the text of the stored definition are passed, so the restored
            // expression is built from those two values.
            reportDef.addNewSQLExpression(name, deletedExpression.getText(), false);
            // Cleared so that a repeated undo, without a perform in between, takes the error
            // branch instead of adding the expression twice.
            deletedExpression = null;
        }
        else
        {
            throw new GeneralException( "JRC00001067", "", ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure" );
        }
        
        if( logger.isEnabledFor(logPriority) )
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, false, getDocument());
        
    }
   
   
   
   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteSQLExpressionCommand" );
   }
}
