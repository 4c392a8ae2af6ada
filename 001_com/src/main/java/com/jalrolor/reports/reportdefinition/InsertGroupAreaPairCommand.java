package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.enums.GroupCondition;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <P>
 * Inserts at the specified position an empty Group AreaPair.
 * @see AreaPair
 */
public class InsertGroupAreaPairCommand extends ReportCommand
{
    /**
     * The logger name is built from the shared ReportCommand prefix plus className, and every log
     * call below is guarded by ReportCommand.logLevel.
     */
    private static String className = "InsertGroupAreaPairCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);
    
    private IGroupOptions groupOptions;
    private boolean repeatHeader;
    private boolean keepGroupTogether;
    private boolean autoInsertGroupNameField;
    private ReportCommand groupNameFieldCommand;
    
    private int groupIndex;

    /**
     * Creates a command that adds a new group area pair at the given index.
     */
    public static Command create(ReportDocument reportDoc, FieldDefinition groupField,  int groupN, int groupCondition, SortDirection sortDirection, boolean repeatHeader, boolean keepTogether, boolean autoInsertNameField) throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            Object[] params = new Object[7];
            params[0] = "conditionField=" + groupField.getFieldID();
            params[1] = "groupN=" + groupN;
            params[2] = "groupCondition_" + groupCondition;
            params[3] = "direction_" + sortDirection;
            params[4] = "repeatHeader_" + repeatHeader;
            params[5] = "keepGroupTogether_" + keepTogether;
            params[6] = "autoInsertGroupNameField" + autoInsertNameField;
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true, reportDoc, params);
        }
        // validate the parms
        // accept group n with value of 0. The user
        // can insert group header/footer at top of report.
        if (reportDoc == null || sortDirection == null) {
            throw new InvalidArgumentException();
        }
        // groupN may range from -1 to the current group count: -1 appends, 0 puts the new group
        // outermost, and groupCount places it after every existing group.
        int groupCount = reportDoc.getReportDefinition().getGroupCount();
        if (groupN < -1 || groupN > groupCount) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupIndexError", new Integer(groupN));
        }
        reportDoc.getReportDefinition();
        // The group condition must suit the value type of the grouping field; a mismatch is
        // rejected here, before any command exists.
        if (!GroupCondition.isValidForType(groupCondition, groupField.getFormulaValueType())) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupCondition");
        }
        // alloc the command
        InsertGroupAreaPairCommand command = new InsertGroupAreaPairCommand(reportDoc, groupField,  groupN, groupCondition, sortDirection, repeatHeader, keepTogether, autoInsertNameField);

        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, command, false, reportDoc, null);
        }
        return command;
    }


    /**
     * Constructor.
     */
    private InsertGroupAreaPairCommand(
        ReportDocument reportDoc,
        FieldDefinition groupField,
        int group,
        int groupCondition,
        SortDirection sortDirection,
        boolean repeatHeader,
        boolean keepTogether,
        boolean autoInsertGroupNameField)
    {
        super(reportDoc, className);
        // The options are captured once as a GroupOptionsDescription; redo and finish each build a
        // fresh GroupOptions2 from it, so every new area pair gets its own options object.
        GroupOptions2 grpOptions = new GroupOptions2(reportDoc.getReportDefinition(),
                        groupField,  groupCondition, sortDirection);
        groupOptions = new GroupOptionsDescription(grpOptions);
        // This may still be -1 here; prepare turns it into a real index.
        groupIndex = group;
        this.repeatHeader = repeatHeader;
        keepGroupTogether = keepTogether;
        this.autoInsertGroupNameField = autoInsertGroupNameField;
    }


    /**
     * Validate the command's state
     * @exception CrystalException
     */
    @Override
    protected void prepare() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        // The -1 is resolved against the pair count when prepare runs, not at creation, so it
        // appends after any groups added in between.
        ReportDefinition reportDef = getCurrentReportDefinition();
        
        //use the -1 group index to say we want to append this group.
        groupIndex = (groupIndex == -1 ? reportDef.getGroupAreaPairs().size() : groupIndex);
        
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }


    /**
     * <P>Create a new group header/footer a pair of areas and insert it into the collection
     * of areas for this report.
     * @exception CrystalException
     */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        ReportDefinition reportDef = getCurrentReportDefinition();

        // create the new area pair object
        int groupCount = reportDef.getGroupCount();
        // The pair is constructed with the current group count and then placed at groupIndex; the
        // index fix-up below corrects the numbering of it and its neighbours.
        AreaPair.GroupAreaPair areaPair = new AreaPair.GroupAreaPair(groupCount, reportDef);

        // insert the new area pair object
        reportDef.insertGroupAreaPair(areaPair, groupIndex, false);
        
        // the insert has changed the indices on an array so we have to recallculate
        List list = reportDef.getGroupAreaPairs();
        // Inserting in the middle shifts every later pair, so indices are recomputed from the list
        // in its new order.
        AreaPair[] aAreaPairs = new AreaPair[list.size()];
        list.toArray(aAreaPairs);
        // setGroupAreaPairs numbers the group pairs by their place in the array and rebuilds the
        // section list.
        reportDef.setGroupAreaPairs(aAreaPairs);

        //set repeat heading flag
        areaPair.setRepeatHeader(repeatHeader);
        //set keep t ogether flag.
        areaPair.setKeepTogether(keepGroupTogether);

        //setup the group options object
        // A group pair holds a GroupSortSpec (as ChangeGroupOptionsCommand sets it).
        GroupSortSpec groupOpts = new GroupSortSpec(reportDef);
        // The options are copied from the description rather than shared, so undo and redo never
        // alias one options object.
        groupOpts.applyOptions(groupOptions);
        //associate groupopts with group
        areaPair.setGroupCondition(groupOpts);

        // The group name field goes into the first header section of the new pair.
        if (autoInsertGroupNameField) {
            IFieldManager fieldManager = reportDef.getFieldManager();
            Section groupHeaderSection = areaPair.getTopSection(0);
            // The header's group number selects the group-name field of that group.
            int groupCondition = groupHeaderSection.getGroupNumber();
            GroupNameFieldDefinition def =
                fieldManager.getGroupNameField(GroupType.STANDARD, groupCondition);
            LogicalFont textDef = reportDef.getLogicalFont(4);
            Section sec = areaPair.getTopSection(0);
            
            textDef.copy();

            //get field dimensions
            TwipSize size = FieldObject.defaultSizeFor(reportDef);
            // The field is placed at the section origin with the default field-object size.
            TwipRect fieldRect = new TwipRect(0,0,size.cx, size.cy);
            // The field command is created only on the first redo and reused afterwards, so undo
            // and finish act on the same inserted field.
            if( groupNameFieldCommand == null ) {
                groupNameFieldCommand =
                    InsertFieldObjectCommand.createFieldObject(
                        getReportDocument(), def, textDef, sec, fieldRect, false, Color.BLACK );
            }
            // prepare runs before redo, matching how the command framework drives a command.
            groupNameFieldCommand.prepare();
            groupNameFieldCommand.redo();
        }
        //fire the changes made on the report definition (as DeleteGroupAreaPairCommand and
        // ChangeGroupOptionsCommand tell the listeners)
        getReportDocument().notifyAllListeners(ChangeType.GROUPS_CHANGED, null);
        
        // The document is marked modified even when no name field was added.
        getReportDocument().setModifiedFlag(true);

        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

    /**
     * <P>Must return true if this command can be run.
     */
    @Override
    public boolean canExecute()
    {
        return true;
    }

    /**
     * <P>Remove the group area pair and any field names for this section.
     * @exception CrystalException
     */
    @Override
    protected void undo() throws CrystalException
    {
        // The auto-inserted name field is undone first, while its header section still exists,
        // reversing the order used in redo.
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }
        //remove group name field from header if
        // field name was auto added.
        if (groupNameFieldCommand != null)
            groupNameFieldCommand.undo();        
        
        //remove the group.

        ReportDefinition reportDef = getCurrentReportDefinition();

        // remove the area pair that redo inserted at groupIndex
        AreaPair.GroupAreaPair pair = reportDef.getGroupAreaPair(groupIndex);
        reportDef.removeGroupAreaPair(pair);
        
        // tidy up any outstanding cross-references
        pair.getGroupCondition().setGroupAreaPair( null ); // the removed pair's options no longer name it
        
        // Clearing the options' pair above leaves the removed group options with no reference
        // back to the pair.
        getReportDocument().setModifiedFlag(true);
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logUndo(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

    /**
     * <P>Insert the new group (field).
     * @exception CrystalException
     */
    @Override
    protected void finish() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logRedo(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        // Unlike redo, finish attaches the group options before the pair is inserted.
        ReportDefinition reportDef = getCurrentReportDefinition();

        //setup the group options object
        GroupSortSpec groupOpts = new GroupSortSpec(reportDef);
        groupOpts.applyOptions(groupOptions);
        // create the new AreaPair object
        int groupCount = reportDef.getGroupCount();
        AreaPair.GroupAreaPair areaPair = new AreaPair.GroupAreaPair(groupCount, reportDef);

        //associate groupopts with group
        areaPair.setGroupCondition(groupOpts);

        // insert the new area pair object
        reportDef.insertGroupAreaPair(areaPair, groupIndex, false);
        List list = reportDef.getGroupAreaPairs();
        AreaPair[] aAreaPairs = new AreaPair[list.size()];
        list.toArray(aAreaPairs);
        reportDef.setGroupAreaPairs(aAreaPairs);

        //set repeat heading flag
        areaPair.setRepeatHeader(repeatHeader);
        //set keep t ogether flag.
        areaPair.setKeepTogether(keepGroupTogether);

        // finally re-insert the group name field if required
        if( autoInsertGroupNameField )
        {
            // This relies on the field command created during redo; it is re-prepared and then
            // finished, not redone.
            groupNameFieldCommand.prepare();
            groupNameFieldCommand.finish();               
        }
        getReportDocument().setModifiedFlag(true);

        if (logger.isEnabled(ReportCommand.logLevel)) {
            CommandLogHelper.logRedo(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }
}
