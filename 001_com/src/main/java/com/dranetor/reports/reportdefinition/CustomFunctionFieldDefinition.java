/*
 * Models a user-written formula function as a field definition, so other formulas can call it by
 * name. Compiling it compiles the formula and then publishes it to the report's formula service
 * under one category. It is stored as one archive record (8071): base formula data first, then the
 * function's name, flags, descriptive texts, argument names, enabled flag and per-argument choice
 * lists. Loading reads that same layout but keeps only the name, return type and flags, and
 * accepts shorter records. Renaming validates the new name, has other formula fields updated when
 * this one was compiled, then recompiles.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaTextUpdater;
import com.dranetor.reports.formulas.FormulaVariable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CustomFunctionFieldDefinition extends FormulaFieldDefinitionBase implements CustomFunctionDefinition
{
    /**
     * True when assertions are off for this class; renameFormula checks it so that a failed
     * recompile raises an AssertionError only when assertions are enabled.
     */
    static final boolean assertionsDisabled=!CustomFunctionFieldDefinition.class.desiredAssertionStatus();

    // The set of values allowed for the formula field's value type.
    private static final Set<FormulaValueType> unknownValueTypes;
    /**
     * Built once and wrapped as unmodifiable, so the set that getAllowedFormulaValueTypes hands
     * out cannot be changed by callers.
     */
    static
    {
        Set<FormulaValueType> set = new HashSet<FormulaValueType>();
        set.add(FormulaValueType.unknown);
        set.add(FormulaValueType.unknownArray);
        set.add(FormulaValueType.unknownRange);
        set.add(FormulaValueType.unknownRangeArray);
        unknownValueTypes = Collections.unmodifiableSet(set);
    }
    
    // instance variables
    private String functionName;
    private int    returnType;
    private boolean visible;
    private boolean shared;
    /**
     * Defaults to true, and a loaded record without the enabled flag leaves it at true.
     */
    private boolean enabled = true;
    
    public CustomFunctionFieldDefinition(FieldManagerBase fieldManager, String formula)
    {
        super(fieldManager, formula, FormulaType.customFunctionFormula);
    }
    
    @Override
    public void dependeeChanged(Object caller, ChangeType reason, Object data)
    {
        // The base handling runs for every caller; the rest goes on only when the caller is null
        // or another custom function.
        super.dependeeChanged(caller, reason, data);
        if ((caller != null) && !(caller instanceof CustomFunctionFieldDefinition))
        {
            return;
        }
        
        CustomFunctionFieldDefinition caller1 = (CustomFunctionFieldDefinition)caller;
        // Changes are ignored while the report definition is changing structure. Outside that,
        // when the formula text of one of this formula's operands changes, the same change is sent
        // on from this field so its own dependants learn of it.
        if (!((ReportDefinitionModel)getFieldManager().getReportDefinition()).isChangingStructure())
        {
            if (reason == ChangeType.changeFormulaText)
            {
                // If the caller is part of the content of my formula, propagate the change.
                if ((getFormulaInfo() != null) && getFormulaInfo().getOperandFields().contains(caller1))
                {
                    notifyChanged(reason);
                }
            }
        }
    }
    
    @Override
    public String getFormulaForm()
    {
        // The formula form is just the field name, which is how calls to the function are written.
        return this.getName();
    }
    
    @Override
    public void compile(FormulaContext context) throws FormulaException
    {
        FormulaService service = fieldManager.getReportDefinition().getReportDocument().getFormulaService();
        super.compile(context);
        // Reached only when super.compile does not throw, so a function that fails to compile is
        // not published under the "Custom Functions" category.
        service.publish(this, getCategories());
    }
    
    private String[] getCategories()
    {
        String[] returnValue = new String[1];
        returnValue[0] = "Custom Functions";
        return returnValue;
    }
    
    @Override
    public boolean isCustomFunctionField()
    {
        return true;
    }
    
    public Set<FormulaValueType> getAllowedFormulaValueTypes()
    {
        return unknownValueTypes;
    }
    
    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws ArchiveException
    {
        // Base formula data must come first, and each value after it is read back in this order by
        // loadRecordWithReferences.
        archive.startRecord(8071, 3072, 4);
        
        super.writeRecord(archive);
        
        archive.storeString(getFunctionName());
        archive.storeInt32(getReturnType());
        archive.storeBoolean(isVisible());
        archive.storeBoolean(isShared());
        
        archive.storeString(getFormulaInfo().getCategory());
        archive.storeString(getFormulaInfo().getAuthor());
        // The loader reads and drops five strings here, so this slot must be written to keep the
        // layout aligned.
        archive.storeString(""); // no version at this point
        archive.storeString(getFormulaInfo().getSynopsis());
        archive.storeString(getFormulaInfo().getHelpText());
        
        // Argument names are written as a count and names, then the enabled flag, then one choice
        // list per argument in the same order. The loader uses the one count for both loops, so
        // the two loops must visit the same arguments.
        List arguments = getFormulaInfo().getArgumentMetaDataList();
        int num = arguments.size();
        archive.storeInt16u(num);
        for (Iterator i = arguments.iterator(); i.hasNext();)
        {
            FormulaInfo.ArgumentMetaData arg = (FormulaInfo.ArgumentMetaData)i.next();
            archive.storeString(arg.getName());
        }
        
        archive.storeBoolean(isEnabled());
        
        for (Iterator i = arguments.iterator(); i.hasNext();)
        {
            FormulaInfo.ArgumentMetaData arg = (FormulaInfo.ArgumentMetaData)i.next();
            List choices = arg.getValues();
            int nChoiceItems = choices.size();
            archive.storeInt16u(nChoiceItems);
            for (int index = 0; index < nChoiceItems; index++)
            {
                String choiceItem = (String)choices.get(index);
                archive.storeString(choiceItem);
            }
        }
        
        archive.endRecord();
    }
    
    public static CustomFunctionFieldDefinition loadFromArchive(ITslvInputRecordArchive archive, FieldManagerBase fldManager, List fldRefList)
            throws SaveLoadException, ArchiveException
    {
        assert fldManager != null;
        // Starts with empty formula text; the record supplies the formula and all other fields.
        CustomFunctionFieldDefinition field = new CustomFunctionFieldDefinition(fldManager, "");
        field.loadRecordWithReferences(archive, fldRefList);
        return field;
    }
    
    @Override
    void loadRecordWithReferences(ITslvInputRecordArchive archive, List<FieldDefinitionReference> fldRefList) throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8071, 3072, 8001);
        super.loadRecordWithReferences(archive, fldRefList);
        // A record that holds only base data leaves functionName null, returnType 0, visible and
        // shared false, and enabled true.
        if (archive.getNBytesLeftInRecord() > 0)
        {
            functionName = archive.loadString();
            returnType = archive.loadInt32();
            visible = archive.loadBoolean();
            shared = archive.loadBoolean();
            
            // category, author, version, synopsis and help text are skipped
            archive.loadString();
            archive.loadString();
            archive.loadString();
            archive.loadString();
            archive.loadString();
            
            // Kept because the choice lists read further down hold one list per argument.
            int nArgs = archive.loadInt16u();
            for (int i = 0; i < nArgs; i++)
            {
                archive.loadString();
            }
            
            // Read in Enabled flag
            if (archive.getNBytesLeftInRecord() > 0)
            {
                enabled = archive.loadBoolean();
            }
            
            // Skip the "choices" lists
            if (archive.getNBytesLeftInRecord() > 0)
            {
                for (int i = 0; i < nArgs; i++)
                {
                    int nChoices = archive.loadInt16u();
                    for (int j = 0; j < nChoices; j++)
                    {
                        archive.loadString();
                    }
                }
            }
            
        }
        
        // Drops anything after the known fields, or the whole remainder when the metadata section
        // was absent.
        archive.skipRestOfRecord();
    }
    
    @Override
    void saveTo(IOutputArchive archive)
    {
        // Custom functions are saved only through writeRecord.
        throw new UnsupportedOperationException();
    }
    
    void renameFormula(String newName) throws ReportModificationException
    {
        String outName = this.getName();
        // The comparison is case-sensitive, so only an identical name returns early, without
        // validating or recompiling.
        if (outName.equals(newName))
        {
            // the names are already the same
            return;
        }
        
        NullReportFormulaContext frc = fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext();
        // Compiled state is taken before the name changes; it decides the local-variable check,
        // the formula update and the recompile.
        boolean wasFormulaCompiled = FormulaService.isSuccessfullyCompiled(this, frc);
        
        //if new name and old name differ only in case do not check for local variable
        if (!outName.equalsIgnoreCase(newName))
        {
            this.fieldManager.validateFormulaName(newName);
            
            //check to make sure that the newName isn't a local variable if we're in "basic script" mode
            //local variables can only exist after compile, so if the formula has not been compiled
            //we do not need to worry about this error
            if ((this.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax) && wasFormulaCompiled
                    && this.getFormulaInfo().getVariableManager().getVariable(newName, FormulaVariable.Scope.LOCAL) != null)
            {
                throw new ReportModificationException("JRC00001036", "", ReportDefinitionResources.getFactory(),
                        "CustomFunctionFieldNameIsALocalVariableName", newName);
            }
        }
        
        // For a formula that was never compiled successfully, only the name is set.
        if (wasFormulaCompiled)
        {
            // Update the formula if needed
            FormulaTextUpdater.renameCustomFunction(fieldManager.getFormulaFields(), this, newName, frc);
        }
        
        // Set the new name
        this.setName(newName);
        
        // recompile the formula with the new name;
        if (wasFormulaCompiled)
        {
            try
            {
                // Recompiling under the new name publishes the function again through compile. A
                // FormulaException becomes an AssertionError when assertions are on; otherwise it
                // is ignored and the new name is kept.
                compile(frc);
            }
            catch (FormulaException ex)
            {
                if (!assertionsDisabled)
                {
                    throw new AssertionError();
                }
            }
        }
        
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public boolean isShared()
    {
        return shared;
    }
    
    public String getFunctionName()
    {
        return functionName;
    }
    
    public int getReturnType()
    {
        return returnType;
    }
    
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    public void setEnabled(boolean b)
    {
        enabled = b;
    }
    
    public void setShared(boolean shared)
    {
        this.shared = shared;
    }
    
    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    /**
     * The URI of the repository object the function was taken from; null for a function written
     * in the report.
     */
    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    /**
     * Stays null until setUri is called; loading a record does not set it.
     */
    private String uri = null;
    
    public void setReturnType(int returnType)
    {
        this.returnType = returnType;
    }
    
	@Override
	public FormulaInfo.NullTreatment getNullTreatment()
	{
		// Custom functions report no null treatment.
		return null;
	}
	
	@Override
	public boolean setNullTreatment(FormulaInfo.NullTreatment nullTreatment)
	{
		// The requested treatment is not stored, and false is returned for every input.
		return false;
	}

}
