/*
 * Holds an ordered list of named properties in three parallel Vectors that share one index, so
 * entry i is the name, value and set flag at i. loadFrom sizes the list to the requested names and
 * fills values from a directory item's UID property bag. allSet, countSet and getValues then
 * report which entries received a value. An entry counts as present only after setValue, even when
 * the value given was null.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.data.IDirectoryItem;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.Vector;

public class CrystalProperties
{
    //////////////
    // fields
    //////////////

    // The collections to hold the property information
    private Vector names;
    private Vector values;
    private Vector isSet;

    //////////////
    // constructors
    //////////////

    public CrystalProperties()
    {
        names = new Vector();
        values = new Vector();
        isSet = new Vector();
    }

    //////////////
    // public methods
    //////////////

    public boolean allSet()
    {
        int n = size();

        for (int i=0; i< n; i++)
        {
            if (isValueSet(i) == false)
                return false;
        }
        return true;
    }

    public void resize(int newSize)
    {
        // All three Vectors are resized together so their lengths stay equal; growing pads them
        // with nulls and shrinking drops trailing entries.
        names.setSize(newSize);
        values.setSize(newSize);
        isSet.setSize(newSize);
    }

    public String getName(int index)
    {
        return (String) names.get(index);
    }

    public Object getValue(int index)
    {
        return values.get(index);
    }

    public Object[] getValues()
    {
        // Unset entries come out as null, so a null here may mean either unset or set to null; for
        // names a and b with only a set, the result is the value of a followed by null.
        Object[] valueList = new Object[size()];
        for (int i=0; i< size(); i++)
        {
            if (isValueSet(i))
                valueList[i] = values.get(i);
            else
                valueList[i] = null;
        }

        return valueList;
    }

    public int countSet()
    {
        int nCount = 0;
        for (int i=0; i< size(); i++)
        {
            if (isValueSet(i))
                nCount++;
        }
        return nCount;
    }

    public void loadFrom(IDirectoryItem directoryItem, String[] propNames)
    {

        int n = propNames.length;
        // An empty name array returns before resize, so any earlier contents stay intact.
        if(n == 0)
        {
            return;
        }

        // Resizing keeps entries below n, so an index that already held a value keeps that value
        // and its set flag when the bag has none for the new name.
        resize(n);

        PropertyBag uid = directoryItem.getUID();

        for (int i=0; i< n; i++)
        {
            // add information to the collections.
            setName(i, propNames[i]);
            // With no UID bag, only the names are filled and every new slot stays unset.
            if (uid != null)
            {
                Object obj = uid.get(propNames[i]);
                if (obj != null)
                {
                    setValue(i, obj);
                }
            }
        }
    }

    public boolean isValueSet(int nIndex)
    {
        // entries added by resize hold no flag until a value is set
        Boolean set = (Boolean)isSet.get(nIndex);
        return set != null && set.booleanValue();
    }

    public void setName(int index, String name)
    {
        names.set(index, name);
    }

    public void setValue(int index, Object value)
    {
        values.set(index, value);
        isSet.set(index, new Boolean(true));
    }

    public int size()
    {
        return names.size();
    }

}
