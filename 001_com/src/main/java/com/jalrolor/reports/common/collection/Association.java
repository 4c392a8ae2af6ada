/*
 * A list searched by findItem, which returns the first non-null element whose matches accepts the
 * object, or null if none does.
 */
package com.jalrolor.reports.common.collection;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;

public class Association<E> extends ArrayList<E>
{
    public Association()
    {
        super();
    }

    public E findItem(Object obj)
    {
        for ( Iterator iter = this.iterator(); iter.hasNext(); )
        {
            IAssociationItem lookupObj = (IAssociationItem)iter.next();

            if ( lookupObj != null && lookupObj.matches(obj) )
                return (E) lookupObj;
        }
        return null;
    }

    @Override
    public void add(int index, E o)
    {
        // Unlike add(E), null fails this check; on failure the element is still inserted unless
        // the assertion throws.
        CrystalAssert.assertTrue( o instanceof IAssociationItem );
        super.add(index, o);
    }

    @Override
    public boolean add(E o)
    {
        CrystalAssert.assertTrue( o == null || o instanceof IAssociationItem );
        return super.add(o);
    }
}
