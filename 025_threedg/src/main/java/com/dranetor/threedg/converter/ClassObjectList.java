package com.dranetor.threedg.converter;

import java.util.ArrayList;

/**
 * An ArrayList that can grow on demand and create its elements itself, from a Class fixed at
 * construction. Callers use getOrNull for bounds-checked reads that never throw, and getOrCreate
 * to fetch a slot and create it with the class's no-argument constructor if the slot is empty.
 */
class ClassObjectList extends ArrayList
{

    public ClassObjectList(Class pClassObject)
    {
        oClassObject = pClassObject;
    }

    public Object getOrNull(int pIndex)
    {
        if(pIndex >= 0 && pIndex < size())
            return get(pIndex);
        else
            return null;
    }

    public void setElement(int pIndex, Object pClassObject)
    {
        set(pIndex, pClassObject);
    }

    /**
     * Pads the list with nulls up to pIndex, then returns the existing element or creates one. For
     * example, with size 2, getOrCreate(4) adds nulls at 2, 3 and 4, then fills slot 4, while
     * slots 2 and 3 stay null.
     */
    public Object getOrCreate(int pIndex)
        throws ConverterException
    {
        if(pIndex < 0)
            throw new ConverterException(Messages.getResourceBundle(), "ArrayIndexLessThanZero");
        if(size() <= pIndex)
        {
            for(int index = size(); index <= pIndex; index++)
                add(null);

        }
        Object obj = getOrNull(pIndex);
        if(obj != null)
        {
            return obj;
        } else
        {
            try
            {
                // Needs an accessible no-argument constructor. Any failure is printed and then
                // reported as the FailedToCreateClassObject error below.
                Object created = oClassObject.newInstance();
                setElement(pIndex, created);
                return created;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            throw new ConverterException(Messages.getResourceBundle(), "FailedToCreateClassObject");
        }
    }

    private Class oClassObject;
}
