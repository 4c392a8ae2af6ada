package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

/**
 * Instantiate a new instance of this class and cause it to begin execution
 * through a call to the perform() method.
 * 
 * @see com.dranetor.reports.common.Command#perform()
 */
public class AddBurstingIndexCommand extends ReportCommand
{
   /**
    * Creates an AddBurstingIndexCommand
    * 
    * @param document
    *           The report document that this command will alter
    * @param burstingField
    *           The bursting field to add to the archive's bursting fields map
    * @return An AddBurstingIndexCommand
    * @throws GeneralException
    *            if the bursting field already exists or is invalid
    */
   public static Command create (ReportDocument document, FieldDefinition burstingField)
   {
      // The formula name is the key for the archive's bursting map, so a null or empty name is
      // rejected before anything else is checked.
      if (burstingField.getFormulaName() == null || burstingField.getFormulaName().length() == 0)
      {
         // Both checks run at creation time, so an invalid or duplicate field never becomes a
         // queued command.
         throw new GeneralException("JRC99999999", "", ReportDefinitionResources.getFactory(),
            "BurstingFieldInvalid");
      }
      else if (document.getArchiveContext()
         .getBurstingField(burstingField.getFormulaName()) != null)
         throw new GeneralException("JRC99999999", "", ReportDefinitionResources.getFactory(),
            "BurstingFieldExistsOnCreate");

      // The constructor is private, so every instance has passed the checks above.
      AddBurstingIndexCommand command = new AddBurstingIndexCommand(document, burstingField);
      return command;
   }

   /**
    * Private constructor
    * 
    * @param document
    *           The report document that the command will alter
    * @param burstingField
    *           The bursting field to be added
    */
   private AddBurstingIndexCommand (ReportDocument document, FieldDefinition burstingField)
   {
      // The command name given here is the one used by ReportCommand, and it differs from the
      // class name.
      super(document, "AddBurstingFieldCommand");
      this.burstingField = burstingField;
   }

   /**
    * Adds the bursting field to the archive's bursting map
    */
   @Override
   protected void perform ()
   {
      // Adds the field under its formula name; create() has already checked that no field of that
      // name was present.
      getDocument().getArchiveContext().addBurstingField(BurstingField.create(burstingField));
   }

   /**
    * Determines the "undoable" property of this command.
    * 
    * @return True if this command is undoable.
    */
   @Override
   public boolean isUndoable ()
   {
      // Undo removes the field by the same formula name it was added under.
      return true;
   }

   /**
    * Undoes the execution of this command.
    */
   @Override
   public void undo ()
   {
      // Here we remove a bursting field and all grouping entries for this field
      ReportDefinitionModel archive = getDocument().getArchiveContext();
      // The formula name is read again at undo time, so it is the key used for removal.
      String fieldName = burstingField.getFormulaName();

      // Removal only happens when a field of that name is still registered, so undo does nothing
      // if the field is already gone.
      if (archive.getBurstingField(fieldName) != null)
         getDocument().getArchiveContext().removeBurstingField(fieldName);
   }

   /**
    * The bursting field to be added to the archive.
    */
   private FieldDefinition burstingField;

}
