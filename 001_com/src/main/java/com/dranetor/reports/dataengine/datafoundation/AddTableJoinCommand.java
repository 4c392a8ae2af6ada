package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This command is used for adding Join to a DataFoundation.  The command
 * also contains code which can undo the adding of the join.</p>
 */
public class AddTableJoinCommand extends ReportCommand {

    /**
     * Command name
     */
    private static String commandName = "AddTableJoinCommand";
    private static Logger logger;

    /**
     * <p>Adds a link between two tables in a report.</p>
     *
     * @param document current ReportDocument
     * @param sourceTable sourceTable
     * @param destTable dest table
     * @param enforceType enforceType
     * @param linkType linkType
     */
    public static ReportCommand create(ReportDocument document,
                                             IDFTable sourceTable,
                                             IDFTable destTable,
                                             IDFTableJoin.EnforceType enforceType,
                                             IDFTableJoin.JoinType linkType) {
        if (logger.isEnabled(logLevel)) {
            Object[] args = new Object[] {
                "srcTable=" + sourceTable +
                "destTable=" + destTable +
                "enforceType=" + enforceType +
                "joinType=" + linkType};
            CommandLogHelper.logCommand(logger, logLevel,
                                        commandName, null, true, document, args);
        }
        // Arguments are checked and the link validated at creation time, before any change to the
        // report is made.
        if ((sourceTable != null) && (destTable != null) && (enforceType != null) && (linkType != null)) {
            // Validate 1) not linking a table to itself
            // 2) the link between them does not already exist
            validateLink(document.getReportDefinition().getDataFoundation(), sourceTable, destTable, enforceType, linkType);

            AddTableJoinCommand command = new AddTableJoinCommand(document,
                                                                  sourceTable, destTable, enforceType, linkType);
            if (logger.isEnabled(logLevel)) {
                CommandLogHelper.logCommand(logger, logLevel,
                                            commandName, command, false, document, null);
            }
            return command;
        }
        else {
            throw ExceptionFactory.invalidArgumentException(
                "JRC00001912");
        }
    }

    /**
     * Checks that a table is not linked to itself and that the tables are not linked yet.
     *
     * @param srcTable srcTable
     * @param destTable destTable
     * @param enforceType enforceType
     * @param linkType linkType
     */
    private static void validateLink(IReportDataFoundation dataFoundation, IDFTable srcTable, IDFTable destTable,
                                     IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType linkType) {
        // Cannot link to itself.
        if (EqualsUtil.areEqual(srcTable.getAlias(), destTable.getAlias())) {
            throw new GeneralException("JRC00001914", "", 
                                        DataEngineResources.getFactory(), "LinkToSameTableError");
        }
        // Don't link the tables if they are linked already.
        IDFTableJoin join =  dataFoundation.getTableJoin(srcTable, destTable);
        if (join != null) {
            throw new GeneralException("JRC00001915", "", 
                                        DataEngineResources.getFactory(), "LinkAlreadyExistError");
        }
    }

    /**
     * Add Join command members
     */
    private final IDFTable sourceTable;
    private final IDFTable destTable;
    private final IDFTableJoin.EnforceType enforceType;
    private final IDFTableJoin.JoinType joinType;

    /**
     * Constructor.
     *
     * @see #create
     */
    private AddTableJoinCommand(ReportDocument document,
                                IDFTable sourceTable,
                                IDFTable destTable,
                                IDFTableJoin.EnforceType enforceType,
                                IDFTableJoin.JoinType linkType) {
        // Initialize the command data members
        super(document, AddTableJoinCommand.commandName);
        this.sourceTable = sourceTable;
        this.destTable = destTable;
        this.enforceType = enforceType;
        this.joinType = linkType;
        return;
    }

    /**
     * The first run does what redo does (ReportCommand.perform runs execute).
     */
    @Override
    protected void execute() {
        redo();
    }

    @Override
    protected void redo() {
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this,
                                 true, getDocument());
        }
        IReportDefinition reportDefinition = getReportDefinition();
        IReportDataFoundation dataFoundation = reportDefinition.getDataFoundation();
        reportDefinition.beginUpdate();

        // Added with the stored types; validateLink ran only at creation, so a join added between
        // creation and redo is not rechecked here.
        dataFoundation.createTableJoin(sourceTable, destTable, enforceType, joinType);

        reportDefinition.endUpdate();

        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this,
                                 false, getDocument());
        }

        return;
    }

    /**
     * <p>Returns <b>true</b> to indicate that this command can be undone.</p>
     * @return true
     */
    @Override
    public boolean isUndoable() {
        return true;
    }

    /**
     * <p>Deletes the corresponding TableJoin from the DataFoundation.</p>
     */
    @Override
    protected void undo() {
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this,
                                  true, getDocument());
        }
        
        IReportDefinition reportDefinition = getReportDefinition();
        IReportDataFoundation dataFoundation = reportDefinition.getDataFoundation();
        reportDefinition.beginUpdate();
        // delete the join
        IDFTableJoin tableJoin = dataFoundation.getTableJoin(sourceTable, destTable);
        dataFoundation.getDesign().removeTableJoin(tableJoin);
        reportDefinition.endUpdate();

        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this,
                                  false, getDocument());
        }

    }

    static {
        logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

}
