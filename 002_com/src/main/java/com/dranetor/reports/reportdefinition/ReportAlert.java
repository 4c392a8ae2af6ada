package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.RecordAlert;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.priterio.reportformulacomponent.FormulaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class represents a report alert. It holds the condition and message formulas
 * for the report alert as well as the various text properties of the report alert.
 */
public class ReportAlert extends CDObjectWithDependencies implements
        IDependeeChangedListener
{
    private static final Logger logger = Logger
            .getLogger(ReportAlert.class);

    /** The IReportDefinition object that this object belongs to.
     */
    private final IReportDefinition reportDefinition;

    /** The FieldDefinition object that corresponds to the condition
     *  expression component of the report alert.
     */
    private FormulaFieldDefinition alertConditionFormula = null;

    /** The FieldDefinition object that corresponds to the message
     *  expression component of the report alert.
     */
    private FormulaFieldDefinition alertMessageFormula = null;

    /** The alert name.
     */
    private String name = "";

    /** The alert default message.
     */
    private String defaultMessage = "";

    /** Is the alert active?
     */
    private boolean isActivated = false;

    /** The sort-order of the alert.
     *  This is determined automatically by the object based on analysis of the dependencies
     *  of the alert and cannot be changed by clients.
     */
    private int groupLevel = 0;

    /** Alert message text; always empty.
     */
    private final String alertMessage = "";

    private static final String conditionFormulaSuffix = "_cf";
    private static final String messageFormulaSuffix = "_mf";

    /**
     * Creates an alert belonging to the given report definition.
     */
    ReportAlert(IReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }

    /**
     * Create a ReportAlert for the supplied details.
     *
     * @param reportDefinition The IReportDefinition object.
     * @param name The name of the report alert.
     * @param isActive True if active.
     * @param defaultMessage Default message to display.
     * @param alertMessageFormula Formula to generate message.
     * @param alertConditionFormula Formula used to trigger this alert.
     * @return a ReportAlert for the supplied details.
     */
    public static ReportAlert CreateReportAlert(IReportDefinition reportDefinition,
      String name, boolean isActive, String defaultMessage,
      FormulaDescription alertMessageFormula, FormulaDescription alertConditionFormula) {

        ReportAlert alert = new ReportAlert(reportDefinition);

        alert.setAlertProperties(name, isActive, defaultMessage, alertMessageFormula, alertConditionFormula);
        return alert;
    }

    /**
     * Releases the alert's message and condition formulas.
     */
    void dispose()
    {
        // Passing null through the setters releases each formula by going through
        // SetFieldDefinition with this alert as owner.
        setAlertMessageFormula(null);
        setAlertConditionFormula(null);
    }

    public IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    public String getName()
    {
        return name;
    }

    public String getDefaultMessage()
    {
        return defaultMessage;
    }

    public boolean isActive()
    {
        return isActivated;
    }

    public int getGroupLevel()
    {
        return groupLevel;
    }

    int getMaxNBytesInAlert()
    {
        // A fixed byte limit of 131070 for an alert, which is twice 65535.
        return 131070;
    }

    public FormulaFieldDefinition getAlertConditionFormula()
    {
        return alertConditionFormula;
    }

    public FormulaFieldDefinition getAlertMessageFormula()
    {
        return alertMessageFormula;
    }

    void setAlertConditionFormula(FormulaFieldDefinition alertConditionFormula)
    {
        this.alertConditionFormula = (FormulaFieldDefinition)FieldDefinition.SetFieldDefinition(
          this.alertConditionFormula,
          alertConditionFormula,
          this);
    }

    void setAlertConditionFormulaDescription(FormulaDescription description)
    {
        // An existing formula is edited in place. Otherwise a new formula is made, or none when
        // the description is null, which also clears an existing condition.
        if (alertConditionFormula != null && description != null)
        {
            // set the values of the parent formulaFieldDefinition object.
            alertConditionFormula.setText(description.formulaText, description.formulaSyntax);
            alertConditionFormula.setNullTreatment(description.nullTreatmentType);

            // compile the alert condition formula
            try
            {
                // Compile failures are logged and not rethrown, so the alert keeps its new text
                // even when that text does not compile.
                alertConditionFormula.compile(reportDefinition.getDocument().getNullReportFormulaContext());
            }
            catch (Exception ex1)
            {
                logger.error("[JLin]", ex1);
            }
        }
        else
        {
           setAlertConditionFormula(
              makeAlertFormula(description, conditionFormulaSuffix, FormulaType.alertConditionFormula));
        }
    }

    public String getAlertConditionFormulaText()
    {
        return (alertConditionFormula == null)? "" : alertConditionFormula.getText();
    }

    void setAlertMessageFormula(FormulaFieldDefinition alertMessageFormula)
    {
        this.alertMessageFormula = (FormulaFieldDefinition)FieldDefinition.SetFieldDefinition(
         this.alertMessageFormula,
         alertMessageFormula,
         this);
    }

    void setAlertMessageFormulaDescription(FormulaDescription description)
    {
        // Unlike the condition formula, a null message description removes the existing message
        // formula.
        if (null == description)
        {
            setAlertMessageFormula(null);
        }
        else if (alertMessageFormula != null)
        {
            // set the values of the parent formulaFieldDefinition object.
            alertMessageFormula.setText(description.formulaText, description.formulaSyntax);
            alertMessageFormula.setNullTreatment(description.nullTreatmentType);
            // compile the alert message formula
            try
            {
                alertMessageFormula.compile(reportDefinition.getDocument().getNullReportFormulaContext());
            }
            catch (Exception ex1)
            {
                logger.error("[JLin]", ex1);
            }
        }
        else
        {
            setAlertMessageFormula(
               makeAlertFormula(description, messageFormulaSuffix, FormulaType.alertMessageFormula));
        }
    }

    public String getAlertMessageFormulaText()
    {
        return (alertMessageFormula == null)? "" : alertMessageFormula.getText();
    }

    /**
     * A helper function for making alert formulas.
     *
     * @param description The FormulaDescription object.
     * @param suffix The suffix for the alert.
     * @param formulaType The FormulaType object for the alert.
     * @return the new formula field definition, or null if description is null.
     */
    private FormulaFieldDefinition makeAlertFormula(FormulaDescription description,
      String suffix, FormulaType formulaType)
    {
        FormulaFieldDefinition formulaFieldDef = null;
        if (description == null)
        {
            return null;
        }

        // The formula field is named after the alert plus a suffix, _cf or _mf. The name is
        // therefore fixed at creation, and a later rename does not rename it.
        formulaFieldDef = reportDefinition.getFieldManager().makeFormulaFieldDef(
           getName() + suffix,
           formulaType);

        if (formulaFieldDef != null)
        {
            // set the values of the parent formulaFieldDefinition object.
            formulaFieldDef.setText(description.formulaText, description.formulaSyntax);
            formulaFieldDef.setNullTreatment(description.nullTreatmentType);

            // compile the alert formula
            try
            {
                formulaFieldDef.compile(reportDefinition.getDocument().getNullReportFormulaContext());
            }
            catch (Exception ex1)
            {
                logger.error("[JLin]", ex1);
            }
        }
        return formulaFieldDef;
    }

   /**
    * Sets the name of the alert.
    *
    * @param name The name of the object.
    */
    void setName(String name)
    {
        if (!this.name.equals(name))
        {

            // A null name throws at the equals call above when the current name is non-empty, and
            // at the length call when it is empty.
            if ((this.name.length()>0) && (name.length()>0))
            {
                // Formulas that pass the old alert name to alerting functions are rewritten to use
                // the new name. This is skipped when either name is empty, so the first naming of
                // a new alert leaves formulas untouched.
                FormulaTextUpdater.updateFormulaTextWithChangedAlertingFunctionArguments(
                    ((FieldManagerBase)reportDefinition.getFieldManager()).formulaFieldDefs,
                    this.name, name, null, reportDefinition.getDocument().getNullReportFormulaContext());
            }
            this.name = name;
        }
    }

   /**
    * Sets the default message for the alert.
    *
    * @param defaultMessage The default message; null is stored as an empty string.
    */
    void setDefaultMessage(String defaultMessage)
    {
        if (defaultMessage != null)
        {
            this.defaultMessage = defaultMessage;
        } else
        {
            this.defaultMessage = "";
        }
    }

   /**
    * Sets the activation state of the alert.
    *
    * @param enable Whether the alert is active or not.
    */
    void setActive(boolean enable)
    {
        this.isActivated = enable;
    }

    /**
     * Sets the group level.
     *
     * @param groupLevel The group level.
     */
    void setGroupLevel(int groupLevel)
    {
        if (this.groupLevel != groupLevel)
        {
            this.groupLevel = groupLevel;
            // Changing the level re-sorts every alert in the report definition, because the sort
            // key is group level first. Setting the same level again does nothing and skips the
            // sort.
            reportDefinition.sortReportAlerts();
        }
    }

 /**
  * Sets the Report Alert properties.
  *
  * @param name The name of the alert.
  * @param isActive Is the alert active.
  * @param defaultMessage The default message of the alert.
  * @param alertMessageFormula The formula that generates an alert.
  * @param alertConditionFormula The condition that must be satisfied in order to trigger an alert.
  */
    public void setAlertProperties(
        String name,
        boolean isActive,
        String defaultMessage,
        FormulaDescription alertMessageFormula,
        FormulaDescription alertConditionFormula)
    {
        setName(name);
        setActive(isActive);
        setDefaultMessage(defaultMessage);
        // A null message description is skipped here, so setting properties never clears an
        // existing message formula. The condition is always applied, and adjustGroupLevel must run
        // last because it reads both formulas.
        if (alertMessageFormula != null)
        {
            setAlertMessageFormulaDescription(alertMessageFormula);
        }
        setAlertConditionFormulaDescription(alertConditionFormula);

        // This updates the report alert so that it is sorted correctly
        // among all the alerts.
        adjustGroupLevel();
    }

    /**
     * Is the alert a group alert?
     *
     * @return true if this is a group alert, that is, if it is not a record alert.
     */
    public boolean isGroupAlert()
    {
        return !isRecordAlert();
    }

    /**
     * Is the alert a record alert?
     *
     * @return true if this is a record alert.
     *
     */
    public boolean isRecordAlert()
    {
        // A record alert is one whose group level is one past the number of group area pairs, so
        // with 2 groups a level of 3 marks a record alert. Level 0, and any level from 1 up to the
        // group count, counts as a group alert.
        return getGroupLevel() == (ReportHelper.getGroupAreaPairs(getReportDefinition()).size() + 1);
    }


   /**
    * This function is called to adjust the sort-order level of the alert. The job of this function is to
    * determine whether an alert is a group or a record alert, and, in the former case, which group it belongs to.
    * To simplify greatly, we treat all record alerts as being at group level maxGroupLevel+1, and all group alerts
    * as being in precisely one group level.
    * <p>
    * The groupLevel set by the function is the highest level of all of the groups found in the dependency set,
    * or maxGroupLevel+1 if this is a record alert. The dependency set is built by analyzing the alertConditionFormula and
    * alertMessageFormula. In the case of the formulas, only summary fields and group name fields count towards increasing
    * the groupLevel.
    */
    public void adjustGroupLevel()
    {
        // Find the highest group level referenced by either formula, assuming a record alert if only
        // record level fields are found. Summaries and group name fields are treated the same.
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.printTimeFormulasOnly = false;
        options.includeSummaryDependencies = false;
        options.includeSections = true;
        // Summary fields/group name fields may also arise from formatting formulas.
        options.includeFormattingFormulas = true;
        // Group name fields can make a difference also
        options.includeGroupNameFormula = true;

        boolean sawGroupLevelRef = false;

        // Build a list of dependencies in this order
        // 0 - conditionformula
        // 1 - messageformula
        List<Set<FieldDefinition>> dependencyFieldSet =
          new ArrayList<Set<FieldDefinition>>(2);

        dependencyFieldSet.add(
          0,
          new HashSet<FieldDefinition>());

        dependencyFieldSet.add(
          1,
          new HashSet<FieldDefinition>());

       FieldDefinition.BuildDependencyFieldSet(
          (FormulaFieldDefinition)getAlertConditionFormula(),
          (Set<FieldDefinition>)dependencyFieldSet.get(0),
          options);

       FieldDefinition
          .BuildDependencyFieldSet(
          (FormulaFieldDefinition)getAlertMessageFormula(),
          (Set<FieldDefinition>)dependencyFieldSet.get(1),
          options);

        // Iterate over the Dependency field set for both formulas
        int groupLevels[] = {0,0};
        for (int i = 0; i < 2; i++)
        {
            final Set<FieldDefinition> dependencies = (Set<FieldDefinition>)dependencyFieldSet.get(i);
            for (final FieldDefinition dep : dependencies)
            {
                if (dep.isSummaryField() || dep.isGroupNameField())
                {
                    sawGroupLevelRef = true;

                    if (dep.isSummaryField())
                    {
                        // G\1\Sum(x) will be treated as group level 1 with respect to sort order
                        SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition)dep;
                        if (sumFieldDef.getGroupLevel() > groupLevels[i])
                        {
                            groupLevels[i] = sumFieldDef.getGroupLevel();
                        }
                    }
                    else if (dep.isGroupNameField())
                    {
                        // G\1\BoolField will be treated as group level 1
                        GroupNameFieldDefinition groupNameField = (GroupNameFieldDefinition)dep;
                        // Group name fields count groups from zero, so adding 1 puts them on the
                        // same scale as summary group levels.
                        if ((groupNameField.getGroupN() + 1) > groupLevels[i])
                        {
                            groupLevels[i] = groupNameField.getGroupN() + 1;
                        }
                    }
                }
            }
        }

        // The alert's level is the higher of the two formulas' levels. For example, a condition on
        // a level 1 summary and a message on a level 2 summary give level 2.
        if (groupLevels[1] > groupLevels[0])
        {
            groupLevels[0] = groupLevels[1];
        }

        if (!sawGroupLevelRef && getAlertConditionFormula() != null)
        {
            // With no summary or group name reference, an alert that has a condition formula is
            // placed one level below the deepest group, as a record alert. With no condition
            // formula, the level stays 0.
            groupLevels[0] = ReportHelper.getGroupAreaPairs(reportDefinition).size() + 1;
        }

        setGroupLevel(groupLevels[0]);

    }

      /**
    * This function is called to build a set of FieldDefinition objects which are the dependencies of this object.
    *
    * @param fieldSet This is an input/output parameter. The function determines the objects on which this is dependent, and adds them to this set.
    * @param options The options to use to determine the relevant dependencies.
    */
    public void buildDependencyFieldSet(
        Set<FieldDefinition> fieldSet,
        DependencyFieldSetOptions options)
    {
            FieldDefinition.BuildDependencyFieldSet(
               (FormulaFieldDefinition)getAlertConditionFormula(),
               fieldSet,
               options);
            FieldDefinition.BuildDependencyFieldSet(
               (FormulaFieldDefinition)getAlertMessageFormula(),
               fieldSet,
               options);
    }

    public void dependeeChanged(Object sender, ChangeType ct, Object changeArgs)
    {
        if (sender instanceof FormulaFieldDefinition)
        {
            FormulaFieldDefinition ff = (FormulaFieldDefinition)sender;
            boolean recalc = false;
            boolean needSort = false;

            // Only a group numbering or group option change can move the alert to another level,
            // so only those changes trigger recalculation and invalidation of the sending formula.
            recalc = ct == ChangeType.changeAreaGroupN || ct == ChangeType.changeGroupOptions ? true : false;
            // Text or parameter changes in the condition formula only re-sort the alerts. The
            // group level is not recomputed here.
            needSort = sender == getAlertConditionFormula() &&   (ct == ChangeType.changeParameterOptions || ct == ChangeType.changeFormulaText) ? true : needSort;

            if (recalc)
            {
                // Change in area pair means the group level that this alert is in, might have to change because
                // some summary field or some group name field originated in a group whose number changed.
                adjustGroupLevel();
                ff.invalidate();
            }
            if (recalc || needSort)
            {
                ((ReportDefinition)getReportDefinition()).sortReportAlerts();
            }
        }
    }

    void store(V storage, IReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
        FieldManager fm = (FieldManager)reportDefinition.getFieldManager();

        boolean hasAlertCondition = alertConditionFormula != null;
        boolean hasAlertMessage = alertMessageFormula != null;

        // Write out the data.
        storage.A(8995, SavedDataSchema.currentSavedDataSchema.value(), 2);

        storage.storeString (name);
        storage.storeString (defaultMessage);
        storage.storeBoolean(isActivated);
        // Each record is written in a fixed order: name, message, active flag, a reserved false
        // flag, two presence flags, the optional formula indexes, the group level, and two zero
        // ints. load reads back in exactly this order, so both methods must change together.
        storage.storeBoolean(false);// "canDeriveFromData" - this is always false

        storage.storeBoolean(hasAlertCondition);
        storage.storeBoolean(hasAlertMessage);

        if (hasAlertCondition)
        {
            // Formulas are saved as field manager indexes written as unsigned 16-bit values. This
            // relies on the formulas already being registered in that field manager.
            storage.storeInt16u(
               fm.getFieldDefinitionIndex(alertConditionFormula));
        }

        if (hasAlertMessage)
        {
            storage.storeInt16u(
               fm.getFieldDefinitionIndex(alertMessageFormula));
        }

        storage.storeInt16s(groupLevel);
        storage.storeInt32(0);
        storage.storeInt32(0);

        storage.A();
    }

    static ReportAlert Load(L archive, IReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
        ReportAlert alert = new ReportAlert(reportDefinition);
        alert.load(archive, reportDefinition);
        return alert;
    }

    private void load(L archive, IReportDefinition reportDefinition)
      throws SaveLoadException, ArchiveException
    {
        FieldManager fm = (FieldManager)reportDefinition.getFieldManager();

        // Read in the data stuff.
        archive.A(8995, SavedDataSchema.currentSavedDataSchema.value(), 8003);

        name = archive.loadString();
        defaultMessage = archive.loadString();
        isActivated = archive.loadBoolean();
        // "canDeriveFromData", ignored
        archive.loadBoolean();
        boolean hasAlertCondition     = archive.loadBoolean();
        boolean hasAlertMessage       = archive.loadBoolean();

        if (hasAlertCondition)
        {
            int fieldIndex = archive.loadInt16u();
            // Demand a formula field.
            FieldDefinition fd = fm.getFieldDefinitionByIndex(
               FieldDefinitionType.formula, fieldIndex);
            // An index that resolves to no formula field is skipped, leaving that formula null
            // rather than failing the load.
            if (fd != null)
            {
                setAlertConditionFormula((FormulaFieldDefinition)fd);
            }
        }

        if (hasAlertMessage)
        {
            int fieldIndex = archive.loadInt16u();
            // Demand a formula field.
            FieldDefinition fd = fm.getFieldDefinitionByIndex(
               FieldDefinitionType.formula, fieldIndex);
            if (fd != null)
            {
                setAlertMessageFormula((FormulaFieldDefinition)fd);
            }
        }

        // The group level and the two reserved ints are read only while the record still has data
        // left. This lets a shorter record load, in which case the level keeps its default of 0.
        if (archive.F() > 0)
        {
            this.groupLevel = archive.loadInt16s();
        }

        // Two reserved values, ignored
        if (archive.F() > 0)
        {
            archive.loadInt32();
        }

        if (archive.F() > 0)
        {
            archive.loadInt32();
        }

        archive.A();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash uses the same fields that equals compares, and includes the owning report
        // definition, so alerts belonging to different reports never compare equal.
        result = prime * result
                + ((alertConditionFormula == null) ? 0 : alertConditionFormula
                        .hashCode());
        result = prime * result
                + ((alertMessageFormula == null) ? 0 : alertMessageFormula
                        .hashCode());
        result = prime
                * result
                + ((defaultMessage == null) ? 0 : defaultMessage
                        .hashCode());
        result = prime * result + groupLevel;
        result = prime * result + (isActivated ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((reportDefinition == null) ? 0 : reportDefinition.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ReportAlert other = (ReportAlert) obj;
        if (alertConditionFormula == null)
        {
            if (other.alertConditionFormula != null)
                return false;
        }
        else if (!alertConditionFormula.equals(other.alertConditionFormula))
            return false;
        if (alertMessageFormula == null)
        {
            if (other.alertMessageFormula != null)
                return false;
        }
        else if (!alertMessageFormula.equals(other.alertMessageFormula))
            return false;
        if (defaultMessage == null)
        {
            if (other.defaultMessage != null)
                return false;
        }
        else if (!defaultMessage.equals(other.defaultMessage))
            return false;
        if (groupLevel != other.groupLevel)
            return false;
        if (isActivated != other.isActivated)
            return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (reportDefinition == null)
        {
            if (other.reportDefinition != null)
                return false;
        }
        else if (!reportDefinition.equals(other.reportDefinition))
            return false;
        return true;
    }


 /**
  * Sorts a list of report alerts by group level first, then by name.
  */

 public static void SortReportAlerts (List<ReportAlert> alerts)
 {
     Collections.sort(alerts, new Comparator<ReportAlert>()
     {
         /**
          * Orders alerts by group level, then alphabetically by name.
          *
          * @param o1 the first alert to be compared.
          * @param o2 the second alert to be compared.
          * @return a negative integer, zero, or a positive integer as the
          *    first argument is less than, equal to, or greater than the
          *    second.
          */
         public int compare(ReportAlert o1, ReportAlert o2)
         {
             if (o1 == o2)
             {
                return 0;
             }
             // Subtracting gives the ordering and cannot overflow, because group levels are stored
             // as 16-bit signed values when saved. Equal levels fall back to name order, and
             // compareTo throws if either name is null.
             int groupDiff = o1.getGroupLevel() - o2.getGroupLevel();
             if (groupDiff == 0)
             { // in the same group level, sort alphabetically.
                groupDiff = o1.getName().compareTo(o2.getName());
             }
             return groupDiff;
         }});
 }


 public RecordAlert getDPOMObject() throws DataProcessingException
 {
     if (isRecordAlert())
     {
         // Record alerts are expected to have a condition formula. A record alert without one
         // would throw here, while the message formula is optional. Group alerts return null.
         FormulaField ConditionFormula = alertConditionFormula.getDPOMObject();
         FormulaField MessageFormula = null;
         if (alertMessageFormula != null) {
             MessageFormula = alertMessageFormula.getDPOMObject();
         }
         return new RecordAlert(name, defaultMessage, ConditionFormula, MessageFormula);
     } else
     {
        // alert category = group
        return null;
     }
 }

 public boolean isAlwaysTriggered()
 {
     return false;
 }

 public static class AlwaysTriggeredReportAlert extends ReportAlert
 {
     private static String defaultNamePrefix = "AlwaysTriggeredAlert_";
     private static int nextID = 1;

     private AlwaysTriggeredReportAlert(IReportDefinition reportDefinition)
     {
         super(reportDefinition);
     }

     public static ReportAlert CreateReportAlert(IReportDefinition reportDefinition,
            FormulaDescription alertConditionFormula)
     {
         ReportAlert alert = new AlwaysTriggeredReportAlert(reportDefinition);

         final boolean ACTIVE = true;
         final String DEFAULT_MSG = "";
         final FormulaDescription MESSAGE_FORMULA = null;
         // The id counter is static and unsynchronized. Names are unique only within one class
         // loader and only when creation happens on a single thread.
         final String ALERT_NAME = defaultNamePrefix + nextID;
         nextID++;

         alert.setAlertProperties(ALERT_NAME, ACTIVE, DEFAULT_MSG,
                 MESSAGE_FORMULA, alertConditionFormula);

         return alert;
     }

     @Override
     public boolean isAlwaysTriggered()
     {
         return true;
     }
 }

}
