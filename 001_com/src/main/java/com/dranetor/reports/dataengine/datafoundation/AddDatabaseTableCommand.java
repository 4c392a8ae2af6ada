/*
 * Builds an undoable report command that adds a database table to the report's data foundation and
 * removes it again by alias on undo. Three static factories log the request, turn a null
 * description into an empty string and a null qualified name into the table name, then call one of
 * three private constructors. Which of parameterName and parameters a constructor leaves null
 * decides, in redo, whether a plain table, a parameterized table or a command table is created.
 * Redo runs creation, parameter copying, optional validation and field refresh inside one
 * beginUpdate/endUpdate pair on the report definition, and execute simply runs redo.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFParameter;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps every argument in final fields so that redo can rebuild the same table after an undo; only
 * validate is mutable, and whichever constructor runs sets it once.
 */
public class AddDatabaseTableCommand extends ReportCommand
{
    /** 
     * Validate the added table and its parameter values
     */
    boolean validate = true;

    /**
     * Command name
     */
    private static String commandName = "AddDatabaseTableCommand";
    /**
     * Assigned by the static block at the end of the class, after commandName has been
     * initialized, so every factory and every redo or undo call finds it set.
     */
    private static Logger logger;

    /**
     * Field initializers run just after the superclass constructor returns, so this lookup relies
     * on super(document, commandName) having already bound the document; redo's create calls,
     * refreshFields and undo's removeTable all go through this one instance.
     */
    private final IReportDataFoundation dataFoundation = getReportDefinition().getDataFoundation();
    /**
     * Connection to use when adding the table
     */
    private final IDFConnection connection;

    /**
     * Alias to use for the table
     */
    private final String alias;
    /**
     * Table name
     */
    private final String tableName;
    /**
     * Qualified table name
     */
    private final String qualifiedName;

    /** Table description */
    private final String description;

    /**
     * Update mode to use
     */
    private final int updateMode;
    /**
     * Passed unchanged to whichever create method redo calls; nothing else in this class reads it.
     */
    private final boolean forceRefresh;
    /**
     * Collection of IDFParameters for parameterized tables
     */
    private final Collection<IDFParameter> parameters;
    /**
     * Read by parameter name only when validate is true; a name absent from the map yields null,
     * and that null is passed on to setParameterValue.
     */
    private final Map<String, CrystalValue> parameterValues;
    /**
     * Non-null only when createWithNamedParameter is given a name, and then it sends redo to
     * createCommandTable instead of createParameterizedTable.
     */
    private final String parameterName;

    /**
     * <p>Adds a table to the report.</p>
     * @param document document to which the table should be added
     * @param connection connection to use for reading the fields for the table
     * @param tableName table to use for adding to the report's datafoundation
     * @param description description of the table
     * @param qualifiedName qualified name
     * @param alias alias to use
     * @param updateMode to be used when adding to the report
     * @param validate validate the table after adding it
     * @param forceRefresh force refresh
     */
    public static AddDatabaseTableCommand create(ReportDocument document,
                                                 IDFConnection connection,
                                                 String tableName,
                                                 String description,
                                                 String qualifiedName,
                                                 String alias,
                                                 int updateMode,
                                                 boolean validate,
                                                 boolean forceRefresh)
    {
        // The guard keeps the argument array and its string concatenations from being built when
        // this level is off; the true flag marks the entry log, which has no command yet.
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[]
                    {"connection=" + connection,
                         "tableName=" + tableName,
                         "description=" + description,
                         "qualifiedName=" + qualifiedName,
                         "tableAlias=" + alias};
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, null, true, document, args);
        }
        // Validate the input.
        assert document != null;
        // These checks run only when assertions are enabled; otherwise a null or empty alias or
        // table name reaches the constructor unchanged.
        assert
            alias != null && alias.length() > 0 &&
            connection != null && tableName != null && tableName.length() > 0;
        // A null description becomes the empty string, so the command and the created table never
        // receive null for it.
        if (description == null)
            description = StringUtil.EMPTY_STRING;
        // For example, tableName "Orders" with a null qualifiedName stores "Orders" in both
        // fields.
        if (qualifiedName == null)
            qualifiedName = tableName;
        AddDatabaseTableCommand command = new AddDatabaseTableCommand(
            document, connection, alias, tableName, qualifiedName, description,
            updateMode, validate, forceRefresh);
        // The closing log passes the built command and false, which pairs it with the entry log
        // above.
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, command, false, document, null);
        }
        return command;
    }

    /**
     * <p>Create a command for adding parametered Tables/Views</p>
     */
    public static AddDatabaseTableCommand createWithParameters(ReportDocument document,
                                                               IDFConnection connection,
                                                               String tableName,
                                                               String description,
                                                               String qualifiedName,
                                                               String alias,
                                                               Collection<IDFParameter> parameters,
                                                               Map<String, CrystalValue> parameterValues,
                                                               int updateMode,
                                                               boolean validate,
                                                               boolean forceRefresh)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[]
                    {"connection=" + connection,
                         "tableName=" + tableName,
                         "description=" + description,
                         "qualifiedName=" + qualifiedName,
                         "tableAlias=" + alias};
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, null, true, document, args);
        }
        // Validate the input.
        assert document != null;
        assert alias != null &&
                     alias.length() > 0 &&
                     connection != null &&
                     tableName != null &&
                     tableName.length() > 0;
        if (description == null)
            description = StringUtil.EMPTY_STRING;
        if (qualifiedName == null)
            qualifiedName = tableName;

        // If parameters is null here, redo treats the command like one from create, because it
        // takes the plain path when both parameters and parameterName are null.
        AddDatabaseTableCommand command = new AddDatabaseTableCommand(
            document, connection, alias, tableName, qualifiedName, description, parameters, parameterValues, updateMode, validate, forceRefresh);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, command, false, document, null);
        }
        return command;
    }

    /**
     * <p>Create a command for adding parametered table/views with a named parameter</p>
     */
    public static AddDatabaseTableCommand createWithNamedParameter(
        ReportDocument document, IDFConnection connection, String tableName, String description, String qualifiedName,
        String alias, String parameterName, Collection<IDFParameter> parameters, Map<String, CrystalValue> parameterValues,
        int updateMode, boolean validate, boolean forceRefresh)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[]
                    {"connection=" + connection,
                         "tableName=" + tableName,
                         "description=" + description,
                         "qualifiedName=" + qualifiedName,
                         "tableAlias=" + alias};
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, null, true, document, args);
        }
        // Validate the input.
        assert document != null;
        // This factory asserts only alias and connection and does not assert tableName, so a null
        // table name also leaves qualifiedName null when none is given.
        assert alias != null &&
                     alias.length() > 0;
        assert connection != null;
        if (description == null)
            description = StringUtil.EMPTY_STRING;
        if (qualifiedName == null)
            qualifiedName = tableName;
        
        // parameters must be non-null for this form, because redo iterates it on the parameterized
        // and command-table paths without a null check.
        AddDatabaseTableCommand command = new AddDatabaseTableCommand(
            document, connection, alias, tableName, qualifiedName, description, parameterName, parameters, parameterValues, updateMode, validate, forceRefresh);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(
                logger, logLevel, commandName, command, false, document, null);
        }
        return command;
    }

    /**
     * @see #create
     */
    private AddDatabaseTableCommand(ReportDocument document,
                                    IDFConnection connection,
                                    String alias,
                                    String tableName,
                                    String qualifiedName,
                                    String description,
                                    int updateMode,
                                    boolean validate,
                                    boolean forceRefresh)
    {
        // Initialize the command data members
        super(document, commandName);
        this.connection = connection;
        this.alias = alias;
        this.tableName = tableName;
        this.qualifiedName = qualifiedName;
        this.description = description;
        this.updateMode = updateMode;
        this.validate = validate;
        this.forceRefresh = forceRefresh;
        // All three parameter fields are null, which selects the plain createTable path in redo.
        this.parameters = null;
        this.parameterValues = null;
        this.parameterName = null;
    }

    /**
     * @see #createWithParameters
     */
    private AddDatabaseTableCommand(ReportDocument document,
                                    IDFConnection connection,
                                    String alias,
                                    String tableName,
                                    String qualifiedName,
                                    String description,
                                    Collection<IDFParameter> parameters,
                                    Map<String, CrystalValue> parameterValues,
                                    int updateMode,
                                    boolean validate,
                                    boolean forceRefresh)
    {
        // Initialize the command data members
        super(document, commandName);
        this.connection = connection;
        this.alias = alias;
        this.tableName = tableName;
        this.qualifiedName = qualifiedName;
        this.description = description;
        this.updateMode = updateMode;
        this.validate = validate;
        this.forceRefresh = forceRefresh;
        this.parameters = parameters;
        this.parameterValues = parameterValues;
        this.parameterName = null;
    }

    /**
     * @see #createWithNamedParameter
     */
    private AddDatabaseTableCommand(ReportDocument document, IDFConnection connection, String alias,
                                    String tableName, String qualifiedName, String description,
                                    String parameterName, Collection<IDFParameter> parameters,
                                    Map<String, CrystalValue> parameterValues, int updateMode, boolean validate,
                                    boolean forceRefresh)
    {
        super(document, commandName);
        this.connection = connection;
        this.alias = alias;
        this.tableName = tableName;
        this.qualifiedName = qualifiedName;
        this.description = description;
        this.updateMode = updateMode;
        this.validate = validate;
        this.forceRefresh = forceRefresh;
        this.parameters = parameters;
        this.parameterValues = parameterValues;
        this.parameterName = parameterName;
    }

    /**
     * The first run does what redo does (ReportCommand.perform runs execute).
     */
    @Override
    protected void execute()
    {
        redo();
    }

    /**
     * <p>Adds the table to the data foundation.</p>
     */
    @Override
    protected void redo()
    {
        // The entry log is written before the update bracket opens, so it appears even if table
        // creation later fails.
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(
                logger, logLevel, commandName, this, true, getDocument());
        }

        // The update bracket comes from the data foundation's own report definition; the finally
        // block below ends the update even when creation, parameter setup or refresh throws.
        IReportDefinition reportDefinition = dataFoundation.getReportDefinition();
        reportDefinition.beginUpdate();
        try
        {
        IDFMTable table = null;
        // create leaves both fields null and reaches this branch; the other factories set
        // parameters, and a non-null parameterName further chooses the command-table form below.
        if (parameterName == null && parameters == null)
        {
            // createTable adds the table to the design (DataFoundation.addDatabaseTable) and takes
            // the arguments in this order; updateMode is the position (-1 appends).
            table = dataFoundation.createTable(
                connection, alias, tableName, qualifiedName, description, updateMode, forceRefresh);
        }
        else
        {
            IDFMParameterizedTable paramtable = null;
            if (parameterName != null)
            {
                // The named form is the command table: its callers pass the command text in this
                // place (DatabaseRequestHandler's CommandTable path).
                paramtable = dataFoundation.createCommandTable(
                    connection, alias, tableName, qualifiedName, description, parameterName, updateMode, forceRefresh);   
            }
            else
            {
                paramtable = dataFoundation.createParameterizedTable(
                    connection, alias, tableName, qualifiedName, description, updateMode, forceRefresh);
            }
            
            // Both branches just above assign paramtable; the assertion stops a null result before
            // the parameter loop dereferences it.
            assert paramtable != null;
            // Each source parameter is recreated on the new table with all its attributes, in the
            // collection's iteration order; an empty collection adds none.
            Iterator<IDFParameter> parametersIt = parameters.iterator();
            while (parametersIt.hasNext())
            {
                IDFParameter param = parametersIt.next();
                // Argument order of createParameter, as DFBuilder copies a parameter.
                paramtable.createParameter(param.getName(), param.getDescription(), param.getValueType(),
                                 param.getLength(), param.allowsNullValue(),
                                 param.allowsMultipleValues(), param.isRangeValue(), param.getDirection(),
                                 param.getDefaultValues());
            }
            // Values are assigned only when validating, so a non-validating command never reads
            // parameterValues and leaves the new parameters with whatever values the table gives
            // them.
            if (validate)
            {
                // This walks the table's own parameter list rather than the input collection, so
                // every parameter the table reports gets a value looked up by name.
                for (IDFParameter param : paramtable.getParameters())
                {
                    paramtable.setParameterValue(param, parameterValues.get(param.getName()));
                }
            }
            // From here on the parameterized table goes through the same validation and field
            // refresh as a plain table.
            table = paramtable;
        }
        // Both branches assign table before this point, so the assertion fails only if a create
        // method returned null.
        assert table != null;
        // Confirm the existence of this table before progressing further.
        if (validate)
        {
            try
            {
                // A logon failure is rethrown as GeneralException; beginUpdate was already called,
                // and endUpdate is still called by the enclosing finally block.
                // refresh logs on if needed and resyncs the table with its database.
                table.refresh();
            }
            catch (LogonFailureException caughtException)
            {
                // Only LogonFailureException is wrapped here; any other exception from refresh
                // propagates as is, and in either case refreshFields is skipped.
                throw new GeneralException("JRC99999999", "", caughtException);
            }
        }

        // Notifies the data foundation only after the table, its parameters and the optional
        // verify have all succeeded.
        // The field manager picks up the new table's fields, as after createCommandTable.
        dataFoundation.refreshFields();
        }
        finally
        {
            reportDefinition.endUpdate();
        }

        // Reached only when redo completes without an exception, so a failed redo leaves no
        // closing log entry.
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(
                logger, logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    public boolean isUndoable()
    {
        // Always reported as undoable; undo finds the table again through the alias stored at
        // construction.
        return true;
    }

    /**
     * <p>Removes the table with the given alias from the data foundation.</p>
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(
                logger, logLevel, commandName, this, true, getDocument());
        }
        // Unlike redo, this takes the bracket from the command's own report definition rather than
        // from the data foundation.
        IReportDefinition reportDefinition = getReportDefinition();
        reportDefinition.beginUpdate();
        try
        {
            // The table is found by the alias given at construction, so undo depends on that alias
            // still naming the table that redo added.
            dataFoundation.removeTable(alias, false, true);
        }
        catch (CrystalException caughtException)
        {
            // A CrystalException from removal is rethrown as GeneralException, and endUpdate still
            // runs in the finally block as it propagates.
            throw new GeneralException("JRC99999999", "", caughtException);
        }
        finally
        {
            reportDefinition.endUpdate();
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(
                logger, logLevel, commandName, this, false, getDocument());
        }
    }

   static {
    // Static initializers run in textual order, so commandName is already set when this name is
    // built, giving a logger under the ReportCommand namespace with AddDatabaseTableCommand as the
    // suffix.
    logger = LogManager.getLogger(
         "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  }

}
