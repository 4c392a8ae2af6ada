package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Column/intermediate totalling node
 */
class LevelNode extends GroupLevel {

    /**
     * Construct a new level node.
     * 
     * @param settings
     *            group settings
     * @param groupLink
     *            group definition link
     * @param parent
     *            - parent node.
     */
    LevelNode(SummaryBase settings, com.dranetor.reports.totaller.definition.GroupLink groupLink,
            TotalNode parent) {
        super(settings, groupLink, parent);
    }

    /**
     * Create a new total cell for this intermediate node
     * 
     * @param totalDefLink
     *            total definition
     * @param value
     *            value
     * @param localeName
     *            locale name
     * @return child node
     */
    TotalCell createCell(Value totalDefLink,
            Value value, Value localeName) {
        return new ColumnTotalNode(
                this, totalDefLink, value, localeName);
    }

    /**
     * Compute the index following this node's columns and their children.
     * 
     * @param current
     *            - Current index.
     * @return the next index
     */
    int nextIndex(int current) {
        // Each column occupies one index, then each column's subtree adds its own; e.g. two leaf
        // columns starting at 1 give 3.
        int i = current + nodes.size();
        // The loop body is empty; the update clause threads the index through each child in order.
        for (int nChild = 0, nCount = nodes.size(); nChild < nCount; i = ((ColumnTotalNode) getNode(nChild++))
                .computeNextIndex(i));
        return i;
    }

    /**
     * identity.
     * 
     * @param current
     *            - Current index.
     * @return the given index
     */
    int identity(int current) {
        return current;
    }

    /**
     * accumulated count of the columns under this node
     */
    private int nullCount = 0;

    /**
     * Get the null count
     * 
     * @return the count for this level.
     */
    int getNullCount() {
        return nullCount;
    }

    /**
     * Run-time emitting
     * 
     * @param writer
     *            - Repository writer.
     * @param group
     *            - previous detail or higher level group.
     * @param parent
     *            - owning node.
     * @param startGroup
     *            - start group offset.
     * @param endGroup
     *            - end group offset.
     * @throws TotallerException
     *             - throw exception while accumulating node.
     */
    void accumulate(GridWriter writer, LevelNode group,
            TotalNode parent, IndexCursor startGroup,
            IndexCursor endGroup) throws TotallerException {
        int nCount = this.getNodeCount();
        for (int nNode = 0; nNode < nCount; ++nNode) {
            com.dranetor.reports.totaller.summary.ColumnTotalNode column = (ColumnTotalNode) getNode(nNode);

            // accumulate this column
            column.emit(writer, group, startGroup, endGroup);
            // Accumulates across calls and is never reset, so calling accumulate twice doubles the
            // count.
            nullCount += column.getCount();
        }
    }
}
