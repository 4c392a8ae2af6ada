/*
 * Root of the cross-tab layout tree: it holds the CrossTabModel, the row-group branch made by
 * createChild, and, when column groups exist, a separate column NodeSequence in child2. attach
 * must be called first, since it stores the GridContext that getContext returns and builds child2.
 * finishChildren completes both axes' layouts, computePositions places the column headers, this
 * node and then the row branch, and render and renderChild emit column and row cells from index 0.
 * applyFilter passes a change down to the tree only when every group's settings accept it.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.model.CrossTabModel;
import com.dranetor.reports.totaller.model.DataDefinition;
import com.dranetor.reports.totaller.model.FieldDefinition;
import com.dranetor.reports.totaller.model.ModelRegistry;
import com.dranetor.reports.totaller.model.TotalModel;

class SummaryLevel extends GroupNode
{
    private CrossTabModel model;
    private TreeNode child2;
    private GridContext context;
    /**
     * Upper bound that applyFilter asserts for each group index.
     */
    private static int maxIndex = 65535;

    private SummaryLevel(CrossTabModel model)
    {
        super(null, null);
        this.model = null;
        this.child2 = null;
        this.context = null;
        this.model = model;
    }

    static SummaryLevel create(CrossTabModel model)
    {
        return new SummaryLevel(model);
    }

    void attach(GridContext context)
    {
        CrystalAssert.check(context != null);
        this.context = context;
        super.initializeNode();
        if (this.getDataDefinition().getCrossTab().getColumnGroupCount() > 0)
        {
            // the column groups start after the row groups
            FieldDefinition field = this.getDataDefinition().getField(this.getDataDefinition().getCrossTab().getRowGroupCount());
            CrystalAssert.check(field != null);
            // child2 holds the column axis, kept apart from the row branch that getChild returns.
            this.child2 = new NodeSequence(context, field, this);
        }
    }

    TreeNode createChild()
    {
        int level;
        NodeBranch branch = null;
        level = this.getLevel();
        // No row branch is made when the cross tab has no row groups, or when the level is at or
        // past the total group count.
        if (this.getDataDefinition().getCrossTab().getRowGroupCount() != 0)
        {
            if (this.getDataDefinition().getCrossTab().getGroupCount() > level)
            {
                FieldDefinition field = this.getDataDefinition().getField(level);
                branch = new NodeBranch(this.getContext(), field, this);
            }
        }
        return branch;
    }

    public GridContext getContext()
    {
        return this.context;
    }

    public ModelRegistry getModelFields()
    {
        return this.model.getRegistry();
    }

    public TotalModel getModel()
    {
        return this.model;
    }

    TreeNode newChild()
    {
        return null;
    }

    DataDefinition getDataDefinition()
    {
        return this.model.getDataDefinition();
    }

    String getLabel() throws TotallerException
    {
        return "";
    }

    int getChildCount()
    {
        // Starts at 1 for this node and lets the row branch add its rows, so with no row groups
        // the result is 1.
        int count = 1;
        NodeBranch branch = (NodeBranch) this.getChild();
        if (branch != null)
        {
            count = branch.countRows(count);
        }
        return count;
    }

    int getNewCount()
    {
        // Same scheme for the column axis: 1 for this node, then computeEnd carries it past the
        // column sequence.
        int count = 1;
        if (this.child2 != null)
        {
            count = ((NodeSequence) this.child2).computeEnd(count);
        }
        return count;
    }

    void render(CrosstabGrid grid)
    {
        // Column cells are emitted from index 0; nothing is written when there are no column
        // groups.
        if (this.child2 != null) ((NodeSequence) this.child2).emitCells(grid, 0);
    }

    void renderChild(CrosstabGrid grid)
    {
        NodeBranch branch = (NodeBranch) this.getChild();
        if (branch != null)
        {
            branch.emitCells(grid, 0);
        }
    }

    void finishChildren() throws TotallerException
    {
        NodeBranch branch = (NodeBranch) this.getChild();
        if (branch != null)
        {
            branch.completeLayout(this);
        }
        // With no row branch, child2 completes its layout against this node; with one, the row
        // branch takes this node and child2 gets null.
        if (this.child2 != null)
        {
            if (branch == null)
            {
                ((NodeBranch) this.child2).completeLayout(this);
            }
            else
            {
                ((NodeSequence) this.child2).completeLayout(null);
            }
        }
    }

    void computePositions(CrosstabGrid grid) throws TotallerException
    {
        NodeBranch branch = null;
        MutableInteger columnIndex = new MutableInteger();
        MutableInteger rowIndex = new MutableInteger();
        if (this.child2 != null)
        {
            // Column headers are laid out along the grid's last row, starting from column 0.
            rowIndex.value = grid.getRowCount() - 1;
            ((NodeBranch) this.child2).assignPositions(grid, null, this, rowIndex, columnIndex);
        }
        // This node is placed at the last row and last column indices, where the two axes meet.
        grid.placeNode(grid.getRowCount() - 1, grid.getColumnCount() - 1, this);
        branch = (NodeBranch) this.getChild();
        if (branch != null)
        {
            // Row cells then start at row 0 in the last column, with the column sequence passed
            // along.
            columnIndex.value = grid.getColumnCount() - 1;
            rowIndex.value = 0;
            branch.assignPositions(grid, (NodeSequence) this.child2, this, rowIndex, columnIndex);
        }
    }

    public void applyFilter(ChangeContext context, NodeFilter filter) throws TotallerException
    {
        for (int index = 0; index < this.model.getGroupCount(); ++index)
        {
            CrossTabObject crossTab = this.getDataDefinition().getCrossTab();
            int groupIndex = this.model.getGroupIndex(index);
            CrystalAssert.check(groupIndex < maxIndex);

            IGroupOptions settings = crossTab.getGroupSettings(groupIndex);
            try
            {
                // stop at the first group that does not accept the change
                if (settings.accepts(context))
                    continue;
            }
            catch (ChangeException ex)
            {
                // A ChangeException from the settings check is wrapped so callers only see
                // TotallerException.
                throw new TotallerException(TotallerResources.getFactory(), "Failed to filterUnspecifiedValues", ex);
            }
            // Returning here leaves this node and child2 unfiltered; only if every group accepts
            // does the loop end and filtering go on.
            return;
        }
        super.applyFilter(context, filter);
        if (this.child2 != null)
        {
            this.child2.applyFilter(context, filter);
        }

    }

    /**
     * Empty: the root changes no bounds here.
     */
    public void resetBounds(MutableInteger bounds, NodeFilter filter)
    {
    }

    /**
     * Empty: the root changes no counters here.
     */
    public void resetCounters(MutableInteger first, MutableInteger second)
    {
    }
}
