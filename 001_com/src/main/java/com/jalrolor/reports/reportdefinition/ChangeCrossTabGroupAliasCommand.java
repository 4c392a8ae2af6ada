package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 *  Changes the group alias of a report object group cross-tab to the specified alias.<p>
 *  This command operates on a report object group that must be represented by 
 *  an instance of <code>CrossTabObject</code>.
 */
public class ChangeCrossTabGroupAliasCommand extends AggregatableChangeObjectCommand
{
    
    /**
     * Creates a ChangeCrossTabGroupAliasCommand object.
     * 
     * @param cross_tab_box cross-tab that owns group we wish to change.
     * @param alias_new new alias name for the group.
     * @param groupIndex Row/column index we are part of.
     * @param column true if this is a column, false for a row.
     * @param validateTarget whether the target of the command is validated.
     * @return the created command.
     * @throws CrystalException thrown if the command is invalid. For example if groupIndex
     * doesn't exist or alias name is blank or is already used.
     */
    public static AggregatableChangeObjectCommand create(CrossTabObject cross_tab_box,
            String alias_new, 
            int groupIndex, 
            boolean column, 
            boolean validateTarget)
            throws CrystalException
    {
        // make sure that invoker sent the correct values.
        if ( ( cross_tab_box == null ) || ( alias_new == null ) || ( alias_new.trim().length() == 0 ) )
        {
            throw new InvalidArgumentException();
        }
        ChangeCrossTabGroupAliasCommand command = new ChangeCrossTabGroupAliasCommand(cross_tab_box, groupIndex, column, alias_new, validateTarget);
        command.checkTargetExists();
        return command;
    }

    /**
     * Private constructor.
     */
    private ChangeCrossTabGroupAliasCommand(CrossTabObject cross_tab_box, 
            int groupIndex, 
            boolean column, 
            String alias_new, 
            boolean validateTarget)
    {
        super(cross_tab_box.getDocument(), "ChangeCrossTabGroupAliasCommand", cross_tab_box, validateTarget);
        this.m_groupIndex = groupIndex;
        this.m_column =column;
        this.m_alias_new = alias_new;
     }


    /**
     * Checks that the group index is valid and that the alias is not already used.
     * @throws InvalidArgumentException thrown if this command is checked and it is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        CrossTabObject oCrossTabObject = (CrossTabObject)this.getReportObject();
        
        // see if it's a valid group index.
        ChangeGridObjectCommand.Validator.validateGroupIndex(oCrossTabObject, this.m_groupIndex, this.m_column);
        
        String errorType = null;
        Object[] errorParam = null;
        // Group index 0 passes the range check but is still refused, reported with 0 as the bad
        // index.
        if (this.m_groupIndex == 0)
        {
            errorType = "InvalidGridGroupIndex";
            errorParam = new Object[1];
            errorParam[0] = new Integer(0);
        }
        // make sure that alias is not already used.
        else if (CrossTabDefinition.hasDuplicateGroupName(oCrossTabObject.getGridDefinition(), this.m_alias_new, this.m_groupIndex, this.m_column) == true)
        {
            errorType = "GroupAliasAlreadyUsed";
            errorParam = new Object[1];
            errorParam[0] = this.m_alias_new;
        }
        
        if (errorType != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), errorType, errorParam);
        }
    }

    /**
     * Prepares the change for commit.
     * @throws CrystalException
     */
    @Override
    void prepareChange()
    throws CrystalException
{
    //let's validate the command at this point.
    this.checkTargetExists();
}
    /**
     * Prepares the command to be aggregated.
     * @throws CrystalException
     */
    @Override
    void prepareAggregate()
    throws CrystalException
    {
        // remember the old alias so that we can undo.
        this.m_alias_old = this.findGroup().getAlias();
    }
    
    /**
     * redo a grid change
     */
    @Override
    protected void redo()
    {
        this.findGroup().setAlias(this.m_alias_new);
    }

    /**
     * undo a grid change.
     */
    @Override
    protected void undo()
    {
        this.findGroup().setAlias(this.m_alias_old);
    }

    /**
     * @return the GridGroup object.
     */
    private GridGroup findGroup()
    {
        GridObject gridBox = (GridObject)this.getReportObject();
        GridGroup group = gridBox.getGroup (this.m_groupIndex, this.m_column);
        // Every path depends on the group existing; the index was validated in checkTargetExists.
        CrystalAssert.assertTrue (group != null);
        return group;
    }

    //////////////////////////////////////////////////////////////////////////////
    // the new group alias
    private String m_alias_new;
    // old group alias
    private String m_alias_old;
    // which group we are in
    private int m_groupIndex;
    // are we horizontal or vertical?
    private boolean m_column;
    
}
