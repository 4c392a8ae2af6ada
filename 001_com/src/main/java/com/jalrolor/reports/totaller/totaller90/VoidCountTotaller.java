package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;

/**
 * A cross-tab group node that accumulates a void count from its group
 * subtotal levels while filling a <tt>CrossTabGrid</tt>.
 */
class VoidCountTotaller extends CrossTabGroupNode
{
    /**
     * Only fillRecords adds to this, and nothing in this class resets it, so a second fill adds
     * the counts again.
     */
    private int m_voidCount = 0;

    VoidCountTotaller(AbstractTotaller i_owner, GroupSubtotalInfo i_subtotalInfo, TotallerNode i_parent)
    {
        super(i_owner, i_subtotalInfo, i_parent);
    }

    @Override
    GroupSubtotaller createNode(CrystalValue i_groupValue1, CrystalValue i_groupValue2, CrystalValue i_startRecord)
    {
        // Every child is a GroupSubtotalLevel. The casts in getBaseSpan and fillRecords rely on
        // this.
        return new GroupSubtotalLevel(this, i_groupValue1, i_groupValue2, i_startRecord);
    }

    /**
     * Returns the number of group subtotal levels that this object
     * has beneath it in the tree.
     */
    @Override
    int getBaseSpan()
    {
    // The sum of countLevels over all children. For example, children with 2 and 3 levels give 5.
    int count = 0;
        for (int i = 0, imax = size(); i < imax; i++)
        {
            count += ((GroupSubtotalLevel)getNode(i)).getSpan();
        }
        return count;
    } // getBaseSpan

    /**
     * A void count adds no span of its own.
     */
    @Override
    int getTotalSpan()
    {
        return 0;
    } // getTotalSpan

    /** Simple accessor **/
    int getVoidCount()
    {
        return m_voidCount;
    } // getVoidCount

    /**
     * Recursively add records to the cells of a CrossTabGrid.
     */
    @Override
    void fillRecords(CrossTabGrid i_grid, VoidCountTotaller i_countTotaller, MutableInteger i_static, MutableInteger i_row) throws TotallerException
    {
        for (int i = 0, imax = size(); i < imax; i++)
        {
            GroupSubtotalLevel groupLevel = (GroupSubtotalLevel)getNode(i);
            // Each level fills its records before its subtotal count is read and added.
            groupLevel.fillRecords(i_grid, i_countTotaller, i_static, i_row);

            // Accumulate any void counts found
            m_voidCount += groupLevel.getSubtotalCount();
        }
    } // fillRecords
} // class VoidCountTotaller
