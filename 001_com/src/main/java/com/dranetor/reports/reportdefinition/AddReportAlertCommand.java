package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Instantiate a new instance of this class and cause it to begin execution through a 
 * call to the perform() method.
 * 
 * @see com.dranetor.reports.common.Command#perform()
 */
public class AddReportAlertCommand extends ReportCommand
{  
   /**
    * Adds a report alert to the report definition.
    * 
    * @param rptDoc The report document
    * @param alertName The name of the alert
    * @param alertEnabled Set to true to enable the alert at create time
    * @param alertMessage The alert's message string
    * @param formulaText The text of the alert's formula
    * @param conditionText The text of the alert's condition formula
    * @return A new AddReportAlertCommand
    * @throws GeneralException if the alert already exists
    */
   public static Command createWithFormulaText (ReportDocument rptDoc, String alertName, boolean alertEnabled, 
                                    String alertMessage, String formulaText, String conditionText)
   {
      // Both texts are wrapped as Crystal syntax with standard null treatment; use
      // createWithFormulas to pick a different syntax.
      return createWithFormulas(rptDoc, alertName, alertEnabled, alertMessage,
                                new FormulaDescription(formulaText,FormulaInfo.Syntax.crystalSyntax,FormulaInfo.NullTreatment.asExceptions),
                                new FormulaDescription(conditionText,FormulaInfo.Syntax.crystalSyntax,FormulaInfo.NullTreatment.asExceptions));
   }

   /**
    * Adds a report alert to the report definition.
    * 
    * @param rptDoc The report document
    * @param alertName The name of the alert
    * @param alertEnabled Set to true to enable the alert at create time
    * @param alertMessage The alert's message string
    * @param alertFormula The alert's formula
    * @param alertCondition The alert's condition formula
    * @return A new AddReportAlertCommand
    * @throws GeneralException if the alert already exists
    */
   public static Command createWithFormulas (ReportDocument rptDoc, String alertName, boolean alertEnabled, 
                                    String alertMessage, FormulaDescription alertFormula, FormulaDescription alertCondition)
   {      
      // A name that is already taken is rejected before the command is built, so perform never
      // adds a duplicate alert.
      if (rptDoc.getArchiveContext().getAlert(alertName)!=null)
      {
         throw new GeneralException("JRC00000887","",
                                 ReportDefinitionResources.getFactory(),
                                 "AlertExistsOnCreate");
      }
      // An empty name is rejected with its own error code.
      if (alertName.length()==0)
      {
         throw new GeneralException("JRC00000888","",
                                    ReportDefinitionResources.getFactory(),
                                    "AlertNameInvalid", alertName);
      }

      // The constructor is private, so every instance has passed both checks above.
      AddReportAlertCommand reportAlertCommand = new AddReportAlertCommand(rptDoc, alertName, alertEnabled, 
                                                   alertMessage, alertFormula, alertCondition);

      return reportAlertCommand;
   }
   
   /**
    * Private constructor.
    * 
    * @param rptDoc The report document
    * @param alertName The name of the alert
    * @param alertEnabled Set to true to enable the alert at create time
    * @param alertMessage The alert's message string
    * @param alertFormula The alert's formula
    * @param alertCondition The alert's condition formula
    */
   private AddReportAlertCommand (ReportDocument rptDoc, 
      String alertName, boolean alertEnabled, String alertMessage,
      FormulaDescription alertFormula, FormulaDescription alertCondition)
   {
      // Stores the arguments for doPerform; nothing is added to the archive until the command is
      // performed.
      super(rptDoc, "AddReportAlertCommand");             
      this.alertName = alertName;
      this.alertEnabled = alertEnabled;
      this.alertMessage = alertMessage;
      this.alertFormula = alertFormula;
      this.alertCondition = alertCondition;
   }

   /**
    * Undoes the execution of this command.
    */
   @Override
   public void undo ()
   {  
      // Undo removes the alert by name.
      getDocument().getArchiveContext().removeAlert(alertName);
   }

   /**
    * Executes the command.
    */
   @Override
   public void perform ()
   {
      // Adds the alert with the settings captured when the command was built.
      getDocument().getArchiveContext().addAlert(alertName, alertEnabled, alertMessage,
                                     alertFormula, alertCondition);
   }

   /**
    * Identifies this command as undoable.
    * 
    * @return true
    */
   @Override
   public boolean isUndoable ()
   {
      // Always undoable, since undo removes the alert by its name.
      return true;
   }
     
   /** 
    * The name of the alert to be added. 
    */
   String alertName;

   /**
    * True if the alert is to be enabled at create time
    */
   boolean alertEnabled;
   
   /**
    * The formula used to trigger the alert.
    */
   FormulaDescription alertFormula;

   /**
    * The alert's condition formula.
    */
   FormulaDescription alertCondition;

   /**
    * The alert's message string.
    */
   String alertMessage;
}
