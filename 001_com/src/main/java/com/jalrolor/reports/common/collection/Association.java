package com.jalrolor.reports.common.collection;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * findItem returns the first element whose matches(obj) is true, or null if none does.
 */
public class Association extends ArrayList
{
    public Association()
    {
        super();
    }

    public Object findItem(Object obj)
    {
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            IAssociationItem lookupObj = (IAssociationItem)iter.next();

            if ( lookupObj.matches(obj) )
                return lookupObj;
        }
        return null;
    }

    @Override
    public void add(int index, Object o)
    {
        CrystalAssert.assertTrue( o instanceof IAssociationItem );
        super.add(index, o);
    }

    @Override
    public boolean add(Object o)
    {
        // Unlike add(int, Object), this accepts null. A failed check is only reported; the item is
        // still added.
        CrystalAssert.assertTrue( o == null || o instanceof IAssociationItem );
        return super.add(o);
    }
}
