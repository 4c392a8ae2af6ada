/*
 * Re-checks a report's tables against the database and queues the commands that bring the report
 * in line with it. A CheckDatabaseCommand finds changed and removed tables; formulas in use are
 * then checked against the changed tables' mappings, the changed tables are added again, and one
 * MapFieldsCommand applies all mappings. Old tables are then deleted, new aliases carried over,
 * indexes rebuilt, SQL expression types refreshed, groups without a condition field deleted and
 * subreport links restored. All of this work is queued on the report document through addCommand,
 * and the command reports itself as not undoable.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.datafoundation.CheckDatabaseCommand;
import com.dranetor.reports.dataengine.datafoundation.DeleteDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.MapFieldsCommand;
import com.dranetor.reports.reportdefinition.ChangeSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.DeleteGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldRef;
import com.dranetor.reports.reportdefinition.fieldmapping.TargetFieldRef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyDatabaseCommand extends DataEngineCommand
{
    private static final String commandName = "VerifyDatabaseCommand";
    private static final Logger logger;
    /**
     * Passed on to CheckDatabaseCommand.create when the command runs.
     */
    private final boolean checkFlag;
    
    public static Command create(final ReportDocument reportDocument, final boolean isFirstVerify, final boolean checkFlag) {
        if (VerifyDatabaseCommand.logger.isEnabled(VerifyDatabaseCommand.debugLevel)) {
            final Object[] array = { "isFirstVerify=" + isFirstVerify };
            CommandLogHelper.logCommand(VerifyDatabaseCommand.logger, VerifyDatabaseCommand.debugLevel, "VerifyDatabaseCommand", null, true, reportDocument, array);
        }
        assert reportDocument != null;
        final VerifyDatabaseCommand verifyDatabaseCommand = new VerifyDatabaseCommand(reportDocument, isFirstVerify, checkFlag);
        if (VerifyDatabaseCommand.logger.isEnabled(VerifyDatabaseCommand.debugLevel)) {
            CommandLogHelper.logCommand(VerifyDatabaseCommand.logger, VerifyDatabaseCommand.debugLevel, "VerifyDatabaseCommand", verifyDatabaseCommand, false, reportDocument, null);
        }
        return verifyDatabaseCommand;
    }
    
    private VerifyDatabaseCommand(final ReportDocument reportDocument, final boolean isFirstVerify, final boolean checkFlag) {
        super(reportDocument, "VerifyDatabaseCommand");
        this.checkFlag = checkFlag;
    }
    
    @Override
    protected void execute() {
        if (VerifyDatabaseCommand.logger.isEnabled(VerifyDatabaseCommand.debugLevel)) {
            CommandLogHelper.logPerform(VerifyDatabaseCommand.logger, VerifyDatabaseCommand.debugLevel, "VerifyDatabaseCommand", this, true, this.reportDocument);
        }
        if (VerifyDatabaseCommand.logger.isInfoEnabled()) {
            VerifyDatabaseCommand.logger.info("Verifying database");
        }
        // The check command is added to the document before any of its table names, tables or
        // mappings are read below.
        final CheckDatabaseCommand checkDatabaseCommand = (CheckDatabaseCommand)CheckDatabaseCommand.create(this.reportDocument, this.checkFlag);
        this.reportDocument.addCommand(checkDatabaseCommand);
        final IReportDefinition definition = this.reportDocument.getReportDefinition();
        final IReportDataFoundation dataFoundation = definition.getDataFoundation();
        // A changed table that loses a field a formula in use reads is refused here, before anything
        // changes: the mapping below would remove the field's objects, and the formula would then
        // fail to compile with nothing of the report to undo it.
        for (final String s0 : checkDatabaseCommand.getTableNames()) {
            // Only the changed tables' mappings are checked here; the removed tables' mappings,
            // gathered later with getFieldMappingFor, are not.
            checkFormulaFields(definition, checkDatabaseCommand.getFieldMapping(s0));
        }
        // Formulas are refreshed only after every check has passed, so a refused mapping throws
        // before the refresh is reached.
        definition.refreshFormulas();
        // The changed tables (the check's table names, keyed by their aliases in the report) are the ones
        // re-added from the database; the removed tables (its field names) only give mappings to drop.
        final List fieldNames = checkDatabaseCommand.getTableNames();
        final FieldMapping fieldMapping = new FieldMapping();
        final ArrayList<String> list = new ArrayList<String>();
        for (final String s : (List<String>) fieldNames) {
            final IDFTable table = checkDatabaseCommand.getTable(s);
            fieldMapping.addAll(checkDatabaseCommand.getFieldMapping(s));
            try {
                dataFoundation.addTable(table);
            }
            catch (CrystalException ex) {
                // A failing table add stops the command, and the check command and the tables
                // already added are not taken back here.
                throw new GeneralException("JRC99999999", "", ex);
            }
            // Aliases are collected in the same order as fieldNames, so the alias loop further
            // down can pair them by position.
            list.add(table.getAlias());
        }
        // Removed tables only contribute mappings; no table is added for them.
        final List tableNames = checkDatabaseCommand.getFieldNames();
        for (final String s2 : (List<String>) tableNames) {
            fieldMapping.addAll(checkDatabaseCommand.getFieldMappingFor(s2));
        }
        // One mapping command covers changed and removed tables together and is built from every
        // mapping gathered above.
        final MapFieldsCommand mapFieldsCommand = (MapFieldsCommand)MapFieldsCommand.create(this.reportDocument, fieldMapping);
        this.reportDocument.addCommand(mapFieldsCommand);
        for (final String s3 : (List<String>) tableNames) {
            // Each delete is queued after the mapping command, so remapping comes before the
            // removal of its table in the queue.
            final IDFMTable tableByName = dataFoundation.getTableByName(s3);
            final ReportCommand deleteDatabaseTableCommand = DeleteDatabaseTableCommand.create(this.reportDocument, tableByName);
            this.reportDocument.addCommand(deleteDatabaseTableCommand);
        }
        int n = 0;
        for (final String s4 : (List<String>) fieldNames) {
            // For a changed table, the table found under its old name is deleted, and
            // setConnectionAlias then gets the added table's alias and that old name. n counts the
            // position in both lists, so the second name s4 pairs with list.get(1).
            final IDFMTable tableByName2 = dataFoundation.getTableByName(s4);
            final ReportCommand deleteDatabaseTableCommand2 = DeleteDatabaseTableCommand.create(this.reportDocument, tableByName2);
            this.reportDocument.addCommand(deleteDatabaseTableCommand2);
            dataFoundation.setConnectionAlias(list.get(n++), s4);
        }
        try {
            // Indexes are rebuilt only after all table adds and alias changes have been made.
            definition.rebuildIndexes();
        }
        catch (ReportDefinitionException ex2) {
            throw new GeneralException("JRC99999999", "", ex2);
        }
        final List mappedFields = mapFieldsCommand.getMappedFields();
        // A null list from the mapping command skips the SQL expression update entirely.
        if (mappedFields != null) {
            for (final String s5 : (List<String>) mappedFields) {
                // strip the surrounding field markers from the mapped name
                final String fieldName = s5.substring(2, s5.length() - 1);
                final SQLExpressionFieldDefinition fieldDefinition = definition.getFieldManager().findSQLExpressionField(fieldName);
                SQLExpressionFieldDefinition sqlExpressionField;
                try {
                    // The SQL expression's text is checked again against the remapped fields (a
                    // temporary expression resolves its result type and size), and the type and
                    // size found are set on the report's SQL expression named fieldName.
                    sqlExpressionField = definition.getSqlExpressionField(fieldDefinition.getFormula());
                }
                catch (ReportDefinitionException ex3) {
                    throw new GeneralException("JRC99999999", "", ex3);
                }
                definition.setSQLExpressionFieldType(fieldName, sqlExpressionField.getValueType(), sqlExpressionField.getDataSize());
            }
        }
        // Groups are visited from the last index down, so when the deletions run in queue order,
        // each later one still refers to an index that has not shifted. For example, with groups 0
        // to 3 and groups 1 and 3 to delete, 3 is queued before 1.
        for (int n2 = definition.getGroupCount() - 1; 0 <= n2; --n2) {
            if (definition.getGroupAreaPair(n2).getGroupOptions().getConditionField() == null) {
                final ReportCommand deleteGroupAreaPairCommand = DeleteGroupAreaPairCommand.create(this.reportDocument, n2);
                this.reportDocument.addCommand(deleteGroupAreaPairCommand);
            }
        }
        // A subreport link whose field the mapping deleted once links it again when the table has it again. Deleting it
        // emptied the subreport's selection, so then every link to a subreport field is unlinked and linked again, writing each
        // condition back once; a link to the subreport's own parameter has no condition (linking it writes none) and is left.
        final ParameterLinkObject linkObject = this.reportDocument.getMainDocument().getReportDefinition().getParameterLinkObject(this.reportDocument);
        // With no link object there are no items, so no link is touched.
        final List<ParameterLinkItem> items = linkObject == null ? new ArrayList<ParameterLinkItem>() : linkObject.getItems();
        boolean found = false;
        for (final ParameterLinkItem item : items) {
            // found becomes true if at least one item has a lost field that the field manager now
            // resolves again; with none, the loop below gets an empty list and does nothing.
            found |= item.getLostSecondaryField() != null && definition.getFieldManager().getFieldByFormulaForm(item.getLostSecondaryField()) != null;
        }
        for (final ParameterLinkItem item : found ? items : new ArrayList<ParameterLinkItem>()) {
            if (item.getSecondaryField() == item.getParameterField()) {
                continue;
            }
            // The field to relink is the current secondary field when nothing was lost; otherwise
            // it is the lost field resolved again, which can be null.
            final FieldDefinition field = item.getLostSecondaryField() == null ? item.getSecondaryField() : definition.getFieldManager().getFieldByFormulaForm(item.getLostSecondaryField());
            // An item with no current secondary field gets only the relink, and one whose lost
            // field does not resolve gets only the unlink.
            if (item.getSecondaryField() != null) {
                this.reportDocument.addCommand(ChangeSubreportLinkCommand.create(this.reportDocument.getMainDocument(), item.getParameterField(), item.getLinkedField(), null, this.reportDocument));
            }
            if (field != null) {
                this.reportDocument.addCommand(ChangeSubreportLinkCommand.create(this.reportDocument.getMainDocument(), item.getParameterField(), item.getLinkedField(), field, this.reportDocument));
            }
        }
        if (VerifyDatabaseCommand.logger.isEnabled(VerifyDatabaseCommand.debugLevel)) {
            CommandLogHelper.logPerform(VerifyDatabaseCommand.logger, VerifyDatabaseCommand.debugLevel, "VerifyDatabaseCommand", this, false, this.reportDocument);
        }
    }
    
    /**
     * Refuses a mapping that leaves unmapped a database field on which a formula in use depends.
     */
    private static void checkFormulaFields(final IReportDefinition definition, final FieldMapping fieldMapping) {
        final IFieldManager fieldManager = definition.getFieldManager();
        // Every formula field is tested, but those not in use are skipped, and each in-use
        // formula's full dependency set is rebuilt on every call.
        for (final FormulaFieldDefinition formula : fieldManager.getFormulaFields()) {
            if (!fieldManager.isFieldInUse(formula)) {
                continue;
            }
            final Set<FieldDefinition> used = new HashSet<FieldDefinition>();
            FieldDefinition.buildDependencySet(formula, used, new DependencyFieldSetOptions());
            for (final FieldRef fieldRef : fieldMapping.getSourceFieldRefs()) {
                // Source fields are looked up in formula form; for example, a full name of
                // Orders.Amount becomes {Orders.Amount}.
                final String fieldName = "{" + fieldRef.getFullName() + "}";
                // A field left mapped to TargetFieldRef.ROOT that the formula depends on throws,
                // naming both the formula and the field, so the first such pair found stops the
                // whole command.
                if (fieldMapping.findTarget(fieldRef) == TargetFieldRef.ROOT && used.contains(fieldManager.getFieldByFormulaForm(fieldName))) {
                    throw new GeneralException("JRC99999999", "", DataEngineResources.getFactory(), "FieldOfFormulaNotInDataSource",
                        new String[] { formula.getFormulaForm(), fieldName });
                }
            }
        }
    }

    @Override
    public boolean isUndoable() {
        return false;
    }
    
    static {
        // The logger name is the base class's className followed by the command name.
        logger = LogManager.getLogger(VerifyDatabaseCommand.className + "." + "VerifyDatabaseCommand");
    }
}
