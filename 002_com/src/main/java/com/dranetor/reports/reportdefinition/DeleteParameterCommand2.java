/*
 * Deletes a parameter field, found by name, from the report's field manager. validate requires
 * that the field exists, that no report object depends on it and that nothing outside the report
 * definition references it. It runs at creation, in setup and again on redo. perform marks the
 * definition toBeDeleted before removing it and then sets the document's modified flag. The
 * deletion cannot be undone. The Aggregate subclass checks only that the field exists.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeleteParameterCommand2 extends ReportCommand
{
   private static String commandName = "DeleteParameterCommand2";
   private static Logger logger;
   /**
    * Key for the parameter; it is resolved against the field manager on each validate and perform,
    * so it always reflects the current definition.
    */
   protected FieldID parameterFieldID;

   public static Command CreateCommand( ReportDocument doc, String parameterFieldName, boolean doAtLoadTime)
   {
      if( logger.isEnabledFor(logPriority) )
      {
         Object[] params = new Object[] { "parameterFieldName=" + parameterFieldName };
         CommandLogHelper.LogCreation( logger, logPriority, commandName, null, true, doc, params );
      }

      assert( doc != null && parameterFieldName != null );
      DeleteParameterCommand2 theRetVal = new DeleteParameterCommand2( doc, parameterFieldName, doAtLoadTime );
      // Creation fails here if the parameter is missing or still in use.
      theRetVal.validate();

      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogCreation( logger, logPriority, commandName, theRetVal, false, doc, null );

      return(theRetVal);
   }

   private DeleteParameterCommand2( ReportDocument doc, String parameterFieldName, boolean doAtLoadTime )
   {
      super( doc, commandName );
      this.parameterFieldID = ParameterFieldID.getFieldID(parameterFieldName);
   }

   protected void setup()
   {
      // setup is only a fresh validation; nothing is recorded, since this command has no undo.
      validate();
   }

   protected void redo()
   {
      // Redo validates again through setup before perform, because the report may have changed
      // since the command last ran.
      setup();
      perform();
   }

   protected void perform()
   {
      // log that we are doing actual work
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, true, getDocument() );

      // store the parameterField to be deleted
      ParameterFieldDefinition parameterField = (ParameterFieldDefinition)parameterFieldID.getFieldDefinition( getReportDefinition().getFieldManager() );

      // tag the parameterField as about to be deleted
      FieldManager fieldManager = getFieldManager();
      ((ParameterFieldDefinition)parameterFieldID.getFieldDefinition( fieldManager )).changed( ChangeType.toBeDeleted );

      // remove the parameter from the parameter definition list
      fieldManager.removeParameterFieldDef( parameterField );
      // The document is marked modified only after removal succeeds; an exception in the steps
      // above leaves the flag unchanged.
      getDocument().setModifiedFlag( true );
      
      // log that we've done our stuff
      if( logger.isEnabledFor(logPriority) )
         CommandLogHelper.LogPerform( logger, logPriority, commandName, this, false, getDocument() );
   }

   public boolean canUndo()
   {
      // canUndo returns false and undo throws, so callers must treat this deletion as final.
      return(false);
   }

   protected void undo()
   {
      throw new UnsupportedOperationException();
   }

   protected FieldManager getFieldManager()
   {
      return( (FieldManager)getReportDefinition().getFieldManager() );
   }

   protected void validate()
   {
      // know the target parameter
      FieldManager fieldManager = getFieldManager();
      // This is null when no parameter of that name exists in the field manager.
      FieldDefinition parameterField = parameterFieldID.getFieldDefinition( fieldManager );

      // if the parameter does not exist, we can't delete it
      if( parameterField == null )
         throw new GeneralException( "JRC00001055", "", ReportDefinitionResources.getFactory(), "FieldDoesNotExist" );

      // now make sure the field is not in use
      Set fieldsToRemove = new HashSet();
      fieldsToRemove.add( parameterField );
      // The set holds just this parameter, and the result lists the report objects that depend on
      // it; any entry means the parameter is still in use.
      Set objectsOnReport = getReportDefinition().getObjectsDependingOnFields( fieldsToRemove );

      // If still on report, we'll throw
      if( (objectsOnReport.size() > 0) || (fieldManager.isFieldReferencedOutsideOfReportDefinition( parameterField) ) )
      {
         // The parameter's name is passed so the in-use error can say which field blocked the
         // delete.
         String[] params = new String[] {parameterField.getName()};
         throw new GeneralException( "JRC00001056", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", params );
      }
   }

   //
   // AGGREGATABLE SUBCLASS
   //

   public static class Aggregate extends DeleteParameterCommand2
   {
      /**
       * Unlike the outer CreateCommand, this one does no logging and validates only that the field
       * exists.
       */
      public static Command CreateCommand( ReportDocument doc, String parameterFieldName )
      {
         Command theRetVal = null;

         assert( doc != null && parameterFieldName != null );
         theRetVal = new DeleteParameterCommand2.Aggregate( doc, parameterFieldName );
         ((DeleteParameterCommand2.Aggregate)theRetVal).validate();

         return(theRetVal);
      }

      public Aggregate( ReportDocument doc, String parameterFieldName )
      {
         super( doc, parameterFieldName, true );
      }

      /**
       * This override replaces the parent's check, so neither the dependency test nor the
       * outside-reference test runs for aggregate deletes.
       */
      protected void validate()
      {
         FieldManager fieldManager = getFieldManager();
         FieldDefinition parameterField = parameterFieldID.getFieldDefinition( fieldManager );

         // if the parameter does not exist, we can't delete it
         if( parameterField == null )
            throw new GeneralException( "JRC00001054", "", ReportDefinitionResources.getFactory(), "FieldDoesNotExist" );
      }

      protected void perform()
      {
         // super.perform does not validate by itself, so this existence check is the only guard
         // before the removal.
         validate();
         super.perform();
      }
   }

   static
   {
      logger = Logger.getLogger( "com.dranetor.reports.reportdefinition.DeleteParameterCommand2" );
   }
}
