/*
 * Holds a user-defined custom function as a formula field. Beside the formula text kept by the
 * base class, it stores the function's signature data and an ordered list of ArgumentMetaData,
 * each pairing an argument name with its allowed values. compile runs the base compilation and
 * then publishes the function to the report's formula service under one category. renameFormula
 * checks the new name, rewrites the report's formula text through FormulaTextUpdater, renames, and
 * recompiles. writeRecord and readRecordWithList share record 335, whose later parts are read only
 * while bytes remain, so shorter records keep defaults. The repository location is saved, but the
 * linked flag, link version and modified flag are not.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.CustomFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FormulaTextUpdater;
import com.jalrolor.reports.formulas.FormulaVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFunctionFieldDefinition extends FormulaFieldDefinitionBase implements CustomFunctionDefinition
{
    /**
     * One argument of the function: its name plus an ordered list of string values saved after all
     * argument names.
     */
    public static final class ArgumentMetaData
    {
        private String name;
        private List values;

        public ArgumentMetaData(String name)
        {
            values = new ArrayList();
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public List getValues()
        {
            // Callers get a read-only view; new values go in only through addValue, which
            // readRecordWithList uses when loading.
            return Collections.unmodifiableList(values);
        }

        public void addValue(String value)
        {
            values.add(value);
        }
    }


    private String functionName;
    private List arguments;
    private int resultType;
    private boolean allowsNull;
    private boolean variadic;
    private boolean deterministic;
    private boolean modified;
    private String description;
    private String helpText;
    private String libraryName;
    private String documentation;
    // The repository location stored before the library name; empty for a function kept in the report.
    private String repositoryUri = "";
    private boolean linked;
    private int linkVersion;

    public CustomFunctionFieldDefinition(FieldManagerBase mgr, String formulaName)
    {
        super(mgr, formulaName, FormulaType.customFunctionFormula);
        arguments = new ArrayList();
        // Starts as true, and readRecordWithList overwrites it only when the record still has
        // bytes for the flag, so older records load as variadic.
        variadic = true;
    }

    @Override
    public void onDependeeChanged(Object hint, ChangeType changeType, Object value)
    {
        super.onDependeeChanged(hint, changeType, value);
        // When another custom function changes definition and is one of this formula's operands,
        // the change is passed on to this function's own dependents. While the report is loading,
        // nothing is passed on.
        if(hint == null || hint instanceof CustomFunctionFieldDefinition)
        {
            CustomFunctionFieldDefinition field = (CustomFunctionFieldDefinition)hint;
            ReportDefinition reportContext = (ReportDefinition) getFieldManager().getReportDefinition();
            if (!reportContext.isLoading() && changeType == ChangeType.DEFINITION_CHANGED && getFormulaInfo() != null && getFormulaInfo().getOperandFields().contains(field))
            {
                notifyDependentsOfType(changeType);
            }
        }
    }

    @Override
    public String getFormulaForm()
    {
        // The formula form is the field's name, unlike the base formula form.
        return getName();
    }

    @Override
    public void compile(FormulaContext fcontext)
        throws FormulaException
    {
        ReportDefinition reportContext = (ReportDefinition) fieldManager.getReportDefinition();
        ReportDocument report = reportContext.getReportDocument();
        FormulaService fs = report.getFormulaService();
        // The base compile runs first, so a FormulaException leaves the function unpublished.
        super.compile(fcontext);
        fs.publish(this, getCategories());
    }

    private String[] getCategories()
    {
        return (new String[] {
            "Custom Functions"
        });
    }


    @Override
    public boolean isCustomFunction()
    {
        return true;
    }

    // The field kind a custom function is saved and found under (FieldDefinitionType code 11, the
    // archiver's custom function list), as a formula's operand and as its own record.
    @Override
    public boolean isPlaceholderField()
    {
        return true;
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // Field order must match readRecordWithList exactly. The repository location is written
        // before the library name. All argument names come before the variadic flag, and then each
        // argument's value count and values follow.
        archive.startRecord(335, 1792, 4);
        super.writeRecord(archive);
        archive.writeString(getFunctionName());
        archive.writeInt(getResultType());
        archive.writeBoolean(isAllowsNull());
        archive.writeBoolean(isDeterministic());
        archive.writeString(getDescription());
        archive.writeString(getHelpText());
        // A null location is written as an empty string, so the reader always gets a string and
        // isFromRepository stays false.
        archive.writeString(repositoryUri != null ? repositoryUri : "");
        archive.writeString(getLibraryName());
        archive.writeString(getDocumentation());
        List argnames = getArguments();
        int numArgs = argnames.size();
        // The argument count is written once and is reused by the reader for both the names loop
        // and the values loop.
        archive.writeTag(numArgs);
        int i = 0;
        for(int numArgs1 = numArgs; i < numArgs1; i++)
            archive.writeString(((ArgumentMetaData)argnames.get(i)).getName());

        archive.writeBoolean(isVariadic());
        i = 0;
        for(int numArgs1 = numArgs; i < numArgs1; i++)
        {
            List values = ((ArgumentMetaData)argnames.get(i)).getValues();
            int nv = values.size();
            archive.writeTag(nv);
            int j = 0;
            for(int nv1 = nv; j < nv1; j++)
                archive.writeString((String)values.get(j));

        }

        archive.endRecord();
    }

    public static CustomFunctionFieldDefinition load(ITslvInputRecordArchive archive, FieldManagerBase mgr, List oldNamesAndValues)
        throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(mgr != null);
        // The name starts empty; the base class's part of the record supplies it.
        CustomFunctionFieldDefinition definition = new CustomFunctionFieldDefinition(mgr, "");
        definition.readRecordWithList(archive, oldNamesAndValues);
        return definition;
    }

    @Override
    void readRecordWithList(ITslvInputRecordArchive archive,List oldNamesAndValues)
        throws SaveLoadException, ArchiveException
    {
        archive.startRecord(335, 1792, 101);
        super.readRecordWithList(archive, oldNamesAndValues);
        // A record holding only the base formula part leaves all function data at its defaults.
        if(archive.getRemainingRecordLength() > 0)
        {
            functionName = archive.readString();
            resultType = archive.loadInt16();
            allowsNull = archive.readBoolean();
            deterministic = archive.readBoolean();
            description = archive.readString();
            helpText = archive.readString();
            repositoryUri = archive.readString();
            libraryName = archive.readString();
            documentation = archive.readString();
            // The arguments list starts empty for a newly built definition, so position i of the
            // values loop below is the argument added here at position i.
            int numArgs = archive.loadInt32();
            for(int i = 0; i < numArgs; i++)
            {
                String name = archive.readString();
                arguments.add(new ArgumentMetaData(name));
            }

            if(archive.getRemainingRecordLength() > 0)
                variadic = archive.readBoolean();
            if(archive.getRemainingRecordLength() > 0)
            {
                for(int i = 0; i < numArgs; i++)
                {
                    int nv = archive.loadInt32();
                    for(int j = 0; j < nv; j++)
                    {
                        String value = archive.readString();
                        ((ArgumentMetaData)arguments.get(i)).addValue(value);
                    }

                }

            }
        }
        archive.endRecord();
    }

    @Override
    void saveType(IOutputArchive archive)
        throws SaveLoadException, ArchiveException
    {
        // Custom functions take no part in this save path; any call fails.
        throw new UnsupportedOperationException();
    }

    void renameFormula(String newName)
        throws ReportModificationException
    {
        String oldName = getName();
        // An exact match returns early. A change only in letter case skips name validation and the
        // local-variable check, but still rewrites the text and recompiles.
        if(oldName.equals(newName))
            return;
        ReportDefinition reportContext = (ReportDefinition) fieldManager.getReportDefinition();
        ReportDocument report = reportContext.getReportDocument();
        report.getFormulaService();
        NullReportFormulaContext fContext = report.getNullReportFormulaContext();
        // Checked before the rename, so only a function that compiled under its old name gets its
        // text updated and is recompiled.
        boolean wasCompiled = FormulaService.isSuccessfullyCompiled(this, fContext);
        if(!oldName.equalsIgnoreCase(newName))
        {

            fieldManager.validateCustomFunctionName(newName);
            if(getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax && wasCompiled)
            {
                // In Basic syntax, a local variable with the new name would clash with the
                // function name, so the rename is refused.
                if(getFormulaInfo().getVariableManager().getVariable(newName, FormulaVariable.Scope.local) != null)
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsALocalVariableName", newName);
            }
        }
        if(wasCompiled)
            FormulaTextUpdater.updateCustomFunctionText(fieldManager.getFormulaFields(), this, newName, fContext);
        setName(newName);
        if(wasCompiled)
            try
            {
                compile(fContext);
            }
            catch(FormulaException e)
            {
                // A compile failure after renaming is only asserted; the new name stays in place.
                CrystalAssert.assertTrue(false);
            }
    }

    public List getArguments()
    {
        // Returns the live list, not a copy; writeRecord casts every element to ArgumentMetaData.
        return arguments;
    }

    public List getArgumentNames()
    {
        // Null when setArguments stored null; otherwise a new list of names in argument order on
        // each call.
        List names = null;
        if(arguments != null)
        {
            int numArgs = arguments.size();
            names = new ArrayList(numArgs);
            for(int i = 0; i < numArgs; i++)
                names.add(((ArgumentMetaData)arguments.get(i)).getName());

        }
        return names;
    }

    public String getHelpText()
    {
        return helpText;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDocumentation()
    {
        return documentation;
    }

    public boolean isAllowsNull()
    {
        return allowsNull;
    }

    public boolean isVariadic()
    {
        return variadic;
    }

    public boolean isDeterministic()
    {
        return deterministic;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public String getLibraryName()
    {
        return libraryName;
    }

    public int getResultType()
    {
        return resultType;
    }

    public void setArguments(List arguments)
    {
        this.arguments = arguments;
    }

    public void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDocumentation(String documentation)
    {
        this.documentation = documentation;
    }

    public void setAllowsNull(boolean allowsNull)
    {
        this.allowsNull = allowsNull;
    }

    public void setVariadic(boolean variadic)
    {
        this.variadic = variadic;
    }

    public void setDeterministic(boolean deterministic)
    {
        this.deterministic = deterministic;
    }

    /**
     * Set when the function's text is changed through the report definition; not saved.
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean isModified()
    {
        return this.modified;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    public void setLibraryName(String libraryName)
    {
        this.libraryName = libraryName;
    }

    public void setResultType(int resultType)
    {
        this.resultType = resultType;
    }

    public void copyFrom(CustomFunctionFieldDefinition src)
    {
        setFunctionName(src.getFunctionName());
        setResultType(src.getResultType());
        setAllowsNull(src.isAllowsNull());
        setDeterministic(src.isDeterministic());
        setDescription(src.getDescription());
        setHelpText(src.getHelpText());
        setLibraryName(src.getLibraryName());
        setDocumentation(src.getDocumentation());
        // The list is new but shares the source's ArgumentMetaData objects. The repository
        // location, link state and modified flag are not copied.
        setArguments(new ArrayList(src.getArguments()));
        setVariadic(src.isVariadic());
    }

    /**
     * True when the loaded record names a repository location for this function.
     */
    boolean isFromRepository()
    {
        // setLinkId writes this same field, so changing the link id also changes this answer and
        // what writeRecord saves.
        return repositoryUri != null && repositoryUri.length() > 0;
    }

    /**
     * The repository link of the function: the link id is its repository location; whether it
     * is linked and the linked version are kept in memory only, as the modified flag is.
     * ChangeCustomFunctionNameCommand cuts the link on a rename and puts it back on undo.
     */
    public boolean isLinked()
    {
        return this.linked;
    }

    public void setLinked(boolean linked)
    {
        this.linked = linked;
    }

    public String getLinkId()
    {
        return this.repositoryUri;
    }

    public void setLinkId(String linkId)
    {
        this.repositoryUri = linkId;
    }

    public int getLinkVersion()
    {
        return this.linkVersion;
    }

    public void setLinkVersion(int linkVersion)
    {
        this.linkVersion = linkVersion;
    }
}
