/*
 * Collects totals merged into a catch-all group, flattening nested others groups into their
 * members. At layout it turns the record ranges of all collected totals into runs of this list,
 * then performs the normal RunList layout. The record count grows with each merge and must equal
 * the total run length at layout. The collected list is dropped after layout, so dumpTree prints
 * members only before it.
 */
package com.dranetor.reports.totaller.summary;

import java.util.ArrayList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.totaller.TotallerException;

import org.apache.log4j.Logger;

/**
 * The OthersGroup collects the totals merged into it. When it is laid out,
 * the record runs of all collected totals become the runs of this group.
 */
class OthersGroup extends RunList
{
    // totals merged into this group, cleared by layout()
    ArrayList others;

    OthersGroup(BaseTotaller totaller)
    {
        super(null, null, totaller);
        others = new ArrayList();
    }

    void reserveOthers(int size)
    {
        if(size > 0)
        {
            others.ensureCapacity(size);
        }
    }

    ArrayList getOthers()
    {
        return others;
    }

    boolean isOthers()
    {
        return true;
    }

    void addEntry(EntryIndex ctx, boolean key)
        throws TotallerException
    {
        CrystalAssert.check(ctx != null);
        CrystalAssert.check(!key);
        // A key is never passed here. The entry is added only when the spec is non-empty or
        // drill-down is on.
        if(!getSpec().isEmpty() || getOptions().hasDrillDown())
        {
            super.addEntry(ctx, key);
        }
    }

    void merge(ChildTotaller total)
        throws TotallerException
    {
        CrystalAssert.check(total != null);
        CrystalAssert.check(total != this);
        getOptions();
        // Nested others groups are merged member by member, so others never holds another others
        // group, which layout asserts.
        if(total.isOthers())
        {
            ArrayList elems = ((OthersGroup)total).getOthers();
            others.ensureCapacity(others.size()+elems.size());
            for(int i = 0, e = elems.size(); i < e; ++i)
            {
                merge((ChildTotaller)elems.get(i));
            }
        }
        else
        {						
            getFormatter().notifyMerge(this, total);
            // For a plain total, the formatter is notified, its record count is added, and a leaf
            // node records it in others. When this group has a child, the merged total must have
            // one too, and that child is attached.
            count += total.getRecordCount();
            createLeafNode().addMember(total, others);
            if (getChild() != null)
            {
                CrystalAssert.check(total.getChild() != null);
                getChild().addChild(total.getChild());
            }
        }
    }

    public void layout(RecordCounter count1, RecordCounter count2)
        throws TotallerException
    {
        // gather all the data into this collection
        int count = this.count;
        int actual = 0;
        for(int i = 0, e = others.size(); i < e; ++i)
        {
            ChildTotaller total = (ChildTotaller)others.get(i);
            CrystalAssert.check(!total.isOthers());
            // Packed totals contribute each of their runs; other totals contribute one run from
            // their start index over their record count. For example, a total of 4 records plus a
            // packed total with runs of 2 and 3 gives 9, which must equal count.
            if(total.isPacked())
            {
                RunList runlist = (RunList)total;
                for(int ii = 0, ee = runlist.size(); ii < ee; ++ii)
                {
                    super.addRun(runlist.offsetAt(ii), runlist.lengthAt(ii));
                    actual += runlist.lengthAt(ii);
                }
            }
            else
            {
                super.addRun(total.getStartIndex(), total.getRecordCount());
                actual += total.getRecordCount();
            }
        }
        CrystalAssert.check(actual == this.count);
        CrystalAssert.check(actual == count);
        others = null;
        super.layout(count1, count2);
    }

    void dumpTree(String prefix, boolean recurse, boolean comp)
    {
        super.dumpTree(prefix, recurse, comp);
        if(others != null)
        {
            Logger log = getOptions().getLogger();
            String name = "";
            String part = "    ";
            if(comp)
            {
                // In compact mode the line is indented four spaces per level. A failing group-name
                // lookup adds placeholder text instead of stopping the dump.
                for(int k = 0, e2 = getLevel(); k < e2; ++k)
                {
                    name += part;
                }
            }
            name += part + "OTHERS:"; 			

            for(int i = 0; i < others.size(); ++i)
            {
                ChildTotaller total = (ChildTotaller)others.get(i);	
                try
                {
                    name += " " + total.getGroupName();
                }
                catch(TotallerException e)
                {
                    name += " Error fetch group name";
                }
            }
            log.debug(name);
        }
    }
}
