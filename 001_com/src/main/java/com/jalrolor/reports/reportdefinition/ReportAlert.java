package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaTextUpdater;
import com.jalrolor.reports.reportdefinition.formulafunctions.alerts.AlertsFunctionFactory;

import java.util.HashSet;
import java.util.Set;


/**
 * Represents an alert.  An alert is a formula that is evaluated when the 
 * report is run, and presents information to the user based on the results 
 * of the formula.
 */
public class ReportAlert
extends CDObjectWithDependencies
    implements IDependeeChangedListener
{
    /**
     * Alert tied to a single report definition. Its condition and message formulas are registered
     * as dependees through FieldDefinition.replace.
     */
    private final IReportDefinition reportDefinition;
    private FormulaFieldDefinition conditionFormula = null;
    private FormulaFieldDefinition messageFormula = null;
    private String alertName = "";
    private String message = "";
    private String title = "";
    private boolean enabled = false;

    /**
     * The group level at which the alert is evaluated. A value of group count + 1 means it is
     * evaluated at the end of the report.
     */
    private int position = 0;
    
    
    //suffix of string to append to alert names for condition and message formula names.  
    private static final String conditionSuffix = "_cf";
    /**
     * The formula name is the alert name plus a suffix. For example, an alert "Low" gets the
     * formulas "Low_cf" and "Low_mf".
     */
    private static final String messageSuffix = "_mf";
    
    /**
     * Constructor
     */
    private ReportAlert(IReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }
    
    /**
     *  Create an alert
     *
     * @param reportDefinition the parent report definition of this alert
     * @param alertName the name of the alert
     * @param enabled is this alert enabled
     * @param title the title of the alert
     * @param messageFormulaDescription the body of the message formula
     * @param conditionFormulaDescription the body of the condition formula
     */
    public static ReportAlert create(IReportDefinition reportDefinition, String alertName, 
        boolean enabled, String title, FormulaDescription messageFormulaDescription, FormulaDescription conditionFormulaDescription)
    {
        ReportAlert alert = new ReportAlert(reportDefinition);
        // update sets the name before it creates the formulas, because the formula names are built
        // from the alert name.
        alert.update(alertName, enabled, title, messageFormulaDescription, conditionFormulaDescription);
        return alert;
    }

    void clearFormulas()
    {
        setMessageFormula(null);
        // The cast picks the FormulaFieldDefinition overload when the argument is null.
        setConditionFormula((FormulaFieldDefinition)null);
    }

    //get the report definition
    public IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }

    public String getAlertName()
    {
        return this.alertName;
    }

    public String getMessage()
    {
        return this.message;
    }

    public String getTitle()
    {
        return this.title;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public int getPosition()
    {
        return this.position;
    }

    int getFlagMask()
    {
        return 131070;
    }

    /**
     * @return the condition formula attached to this alert
     */
    public FormulaFieldDefinition getConditionFormula()
    {
        return this.conditionFormula;
    }

    /**
     * @return the message formula attached to this alert
     */
    public FormulaFieldDefinition getMessageFormula()
    {
        return this.messageFormula;
    }

    void setConditionFormula(FormulaFieldDefinition f)
    {
        // replace swaps the old formula for the new one with this alert as the listener, so
        // onDependeeChanged receives changes from the current formula.
        this.conditionFormula = (FormulaFieldDefinition)FieldDefinition.swapDefinition(this.conditionFormula, f, this);
    }

    void updateConditionFormula(FormulaDescription fd)
    {
        if(this.conditionFormula != null && fd != null)
        {
            this.conditionFormula.setFormulaText(fd.formulaText, fd.syntax);
            this.conditionFormula.initNullTreatment(fd.nullTreatment);
            // A compile failure is ignored. The text is still stored, and the formula stays
            // uncompiled.
            try
            {
                this.conditionFormula.compile(this.reportDefinition.getReportDocument().getNullReportFormulaContext());
            }
            catch(Exception e)
            {
            }
        }
        else
        {
            // The formula is created when none exists yet. A null description gives a null
            // formula, so the alert ends up with no condition.
            setConditionFormula(createFormula(fd, conditionSuffix, FormulaFieldDefinitionBase.FormulaType.alertConditionFormula));
        }
    }

    /**
     * @return the alert condition
     */
    public String getConditionText()
    {
        return (this.conditionFormula==null) ? "" : this.conditionFormula.getFormulaText();
    }

    void setMessageFormula(FormulaFieldDefinition f)
    {
        this.messageFormula = (FormulaFieldDefinition)FieldDefinition.swapDefinition(this.messageFormula, f, this);
    }

    void updateMessageFormula(FormulaDescription fd)
    {
        if(this.messageFormula != null)
        {
            this.messageFormula.setFormulaText(fd.formulaText, fd.syntax);
            this.messageFormula.initNullTreatment(fd.nullTreatment);
            try
            {
                this.messageFormula.compile(this.reportDefinition.getReportDocument().getNullReportFormulaContext());
            }
            catch(Exception e)
            {

            }
        }
        else
        {
            setMessageFormula(createFormula(fd, messageSuffix, FormulaFieldDefinitionBase.FormulaType.alertMessageFormula));
        }
    }

    /**
     * @return the text of the message formula
     */
    public String getMessageText()
    {
        return (this.messageFormula==null) ? "" : this.messageFormula.getFormulaText();
    }

    private FormulaFieldDefinition createFormula(FormulaDescription fd, String suffix, FormulaFieldDefinitionBase.FormulaType formulaType)
    {
        if(fd == null)
            return null;
        
        // The name is built from the current alert name. If the alert is renamed later, this
        // formula's name stays the same.
        FormulaFieldDefinition formulaField = this.reportDefinition.getFieldManager().createFormulaField(getAlertName() + suffix, formulaType);
        if(formulaField != null)
        {
            formulaField.setFormulaText(fd.formulaText, fd.syntax);
            formulaField.initNullTreatment(fd.nullTreatment);    
            try
            {
                formulaField.compile(this.reportDefinition.getReportDocument().getNullReportFormulaContext());
            }
            catch(Exception e)
            {
                // ignore compile exceptions
            }
        }
        return formulaField;
    }

    
    
    void setAlertName(String alertName)
    {
        if(this.alertName.equals(alertName) == false)
        {
            // if we are renaming the alert, synchronize the alert name used in the formulas
            if(this.alertName.length() > 0 && alertName.length() > 0)
            {
                FormulaTextUpdater.updateFunctionArguments( ((FieldManagerBase)(this.reportDefinition.getFieldManager())).getFormulaFields(), this.alertName, alertName, null,
                    new FormulaTextUpdater.FunctionArgumentUpdateInfoProvider[] { AlertsFunctionFactory.getUpdateInfoProvider() }, this.reportDefinition.getReportDocument().getNullReportFormulaContext()); 
            }
            this.alertName = alertName;
        }
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    void setTitle(String title)
    {
        this.title = title;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    void setPosition(int position)
    {
        if(this.position != position)
        {
            this.position = position;
            // Only an actual change of position marks the definition modified.
            this.reportDefinition.markModified();  //mark the report definition modified
        }
    }

    //set the name, enabled state, title and formulas all at once.
    public void update(String alertName, boolean enabled, String title, FormulaDescription messageFormula, FormulaDescription conditionFormula)
    {
        setAlertName(alertName);
        setEnabled(enabled);
        setTitle(title);
        // Every alert gets a message formula. A null message description becomes an empty
        // crystal-syntax formula.
        if(messageFormula != null)
            updateMessageFormula(messageFormula);
        else //create an empty message formula
            updateMessageFormula(new FormulaDescription("", FormulaInfo.Syntax.crystalSyntax,FormulaInfo.NullTreatment.asExceptions));  
        updateConditionFormula(conditionFormula); //this can be null
        recalculatePosition();    //recalc the position of the alert
    }

    public boolean isPositioned()
    {
        return !isAtEnd();
    }

    public boolean isAtEnd()
    {
        // Positions 1..groupCount are group levels, and groupCount + 1 means the end of the
        // report.
        return (getPosition() == (getReportDefinition().getGroupCount() + 1));
    }

    void clearMessage()
    {
        this.message = "";
    }


    //recalculate the position of the alert
    public void recalculatePosition()
    {
        // Scans the condition and message formulas for summary and group name fields; the
        // highest group level they refer to becomes the alert's position.

        DependencyFieldSetOptions options = new DependencyFieldSetOptions();

        options.includeParameters = false;
        options.includeSqlExpressionFields = false;
        options.includeSummaryFields = true;
        options.includeGroupNameFields = true;
        options.followFormulas = true;

        // Build a vector of the two collections of dependencies.
        Set[] v = new Set[2];
        v[0] = new HashSet();
        v[1] = new HashSet();

        FieldDefinition.buildDependencyFieldSet(this.conditionFormula, v[0], options);
        FieldDefinition.buildDependencyFieldSet(this.messageFormula,   v[1], options);

        boolean hadTrustedDeps = false;
        int[] m = new int[] { 0, 0 };
        
        for (int x = 0; x < 2; ++x)
        {
            for (FieldDefinition fd : (Set<FieldDefinition>) v[x])
            {
                // Only summary and group name fields affect the position. Other dependencies leave
                // it at 0.
                if (fd.isSummaryField() || fd.isGroupField())
                {
                    hadTrustedDeps = true;

                    if (fd.isSummaryField())
                    {
                        SummaryFieldDefinition sff = (SummaryFieldDefinition)fd;
                        if (sff.getGroupIndex() > m[x]) m[x] = sff.getGroupIndex();
                    }
                    else if (fd.isGroupField())
                    {
                        GroupNameFieldDefinition gff = (GroupNameFieldDefinition)fd;
                        // Group indexes start at 0 while positions start at 1, so group index 0
                        // counts as position 1.
                        if (gff.getGroupNum() + 1 > m[x]) m[x] = gff.getGroupNum() + 1;
                    }
                }
            }
        }

        // save the greater position
        if (m[1] > m[0]) m[0] = m[1];

        // If we ended up having 0 dependencies of any kind but the condition formula existed, then the condition formula takes the last position.
        if (false==hadTrustedDeps && this.conditionFormula != null) m[0] = this.reportDefinition.getGroupCount() + 1;

        setPosition(m[0]);
    }



    // Adds the fields that the alert's formulas depend on to the set.
    public void collectDependencies(Set uniqueSet, DependencyFieldSetOptions options)
    {
        FieldDefinition.buildDependencyFieldSet(this.conditionFormula, uniqueSet, options);
        FieldDefinition.buildDependencyFieldSet(this.messageFormula,   uniqueSet, options);
    }


    // Recalculates the position and marks the report modified when one of the formulas changes.
    @Override
    public void onDependeeChanged(Object owner, ChangeType changeType, Object oldValue)
    {
        if (owner instanceof FormulaFieldDefinition)
        {
            FormulaFieldDefinition f = (FormulaFieldDefinition)owner;
            // A compile or a change in dependencies can change which groups the alert refers to,
            // so the position is recalculated.
            boolean updatePositionAndModified = ( (ChangeType.COMPILED == changeType ) || ( ChangeType.DEPENDENCIES_CHANGED == changeType ) );
            // Text or syntax edits to the condition only mark the report modified. They don't move
            // the alert until it is compiled.
            boolean updateModified = (owner == this.conditionFormula && ((ChangeType.TEXT_CHANGED == changeType) || (ChangeType.SYNTAX_CHANGED == changeType )));

            if (updatePositionAndModified)
            {
                recalculatePosition();
                // After the position changes, anything that depends on this formula is refreshed.
                f.notifyDependentsOfAnyChange();
            }

            if (updatePositionAndModified || updateModified)
            {
                ((ReportDefinition)getReportDefinition()).markModified();
            }
        }
    }


    void writeRecord(ITslvOutputRecordArchive ar, IReportDefinition curReportDef)
        throws SaveLoadException, ArchiveException
    {
        FieldDefinitionArchiver fm = ((FieldDefinitionArchiver)curReportDef.getFieldManager());
        // The formulas are written as indexes into the field manager, not as their text, so the
        // formula fields must be saved and loaded along with this record.
        boolean writeConditionFormula = (conditionFormula != null);
        boolean writeMsgFormula = (messageFormula != null);

        // Define our metadata.
        ar.startRecord(336, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);

        // Write our data.
        ar.storeString(this.alertName);
        ar.storeString(this.title);
        ar.storeString(this.message);
        ar.storeBoolean(this.enabled);
        // A placeholder flag that keeps the record layout. The reader skips it.
        ar.storeBoolean(false);
        ar.storeBoolean(writeConditionFormula);
        ar.storeBoolean(writeMsgFormula);
        if(writeConditionFormula)
        {
            ar.storeInt32(fm.getFieldIndex(conditionFormula));
        }
        if(writeMsgFormula)
        {
            ar.storeInt32(fm.getFieldIndex(messageFormula));
        }
        // The position is written as 16 bits, so values above the int16 range do not round-trip.
        ar.storeInt16 (position);  

        // Two reserved words that the reader reads and ignores when present.
        ar.writeTag(0);
        ar.writeTag(0);

        // Close our metadata.
        ar.endRecord();
    }

    static ReportAlert load(ITslvInputRecordArchive ar, IReportDefinition curReportDef)
        throws SaveLoadException, ArchiveException
    {
        ReportAlert alert = new ReportAlert(curReportDef);
        alert.readFields(ar, curReportDef);
        return alert;
    }

    private void readFields(ITslvInputRecordArchive ar, IReportDefinition curReportDef)
            throws SaveLoadException, ArchiveException
    { 
        FieldDefinitionArchiver fm = ((FieldDefinitionArchiver)curReportDef.getFieldManager());

        // Read our metadata.
        ar.startRecord(336, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);

        this.alertName = ar.loadString();
        this.title = ar.loadString();
        this.message = ar.loadString();
        this.enabled = ar.loadBoolean();

        // unused
        ar.loadBoolean();
        boolean readConditionFormula = ar.loadBoolean();
        boolean readMessageFormula = ar.loadBoolean();

        // Read Condition formula.
        if(readConditionFormula)
        {
            // An index that doesn't resolve to a formula leaves that formula null instead of
            // failing.
            int nCondFormada = ar.loadInt32();
            FieldDefinition fd = fm.getFieldByType(FieldDefinitionType.FORMULA_TYPE, nCondFormada);
            if(fd != null)
            {
                setConditionFormula((FormulaFieldDefinition)fd);
            }
        }

        // Read Message formula.
        if(readMessageFormula)
        {
            int nMsgFormula = ar.loadInt32();
            FieldDefinition fd = fm.getFieldByType(FieldDefinitionType.FORMULA_TYPE, nMsgFormula);
            if(fd != null)
            {
                setMessageFormula((FormulaFieldDefinition)fd);
            }
        }

        // Older records may end before the position, the reserved words, or both. Each one is read
        // only if bytes remain, and otherwise the position stays 0.
        if(ar.getRemainingRecordLength() > 0)
        {
            // This assigns the field directly instead of calling setPosition, so loading does not
            // mark the definition modified.
            position = ar.loadInt16();
        }

        if(ar.getRemainingRecordLength() > 0)
        {
            ar.readTag();  // unused
        }

        if(ar.getRemainingRecordLength() > 0)
        {
            ar.readTag();  // unused
        }

        // Close our metadata.
        ar.endRecord();
    }
}
