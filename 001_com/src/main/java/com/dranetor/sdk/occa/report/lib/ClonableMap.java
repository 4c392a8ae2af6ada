/*
 * A HashMap whose values can be cloned and compared by content through IClone. clone builds an
 * empty map of the runtime class by reflection and fills it with copyTo. A deep copy clones IClone
 * values, but reuses the target's existing value for the same key when CloneUtil allows, so those
 * objects keep their identity. hasContent compares sizes, then each key's value by compareTo,
 * hasContent or equals.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.CloneUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClonableMap<K, V>
    extends HashMap<K, V>
    implements IClone
{
    public ClonableMap(Map<? extends K, ? extends V> m)
    {
        super(m);
    }

    public ClonableMap()
    {
        super();
    }

    /**
     * The runtime class needs an accessible no-argument constructor; if newInstance fails, newMap
     * stays null and copyTo then throws NullPointerException.
     */
    public Object clone(boolean deepClone)
    {
        Object newMap = null;
        try
        {
            newMap = getClass().newInstance();
        }
        catch ( InstantiationException e )
        {
            // do nothing
        }
        catch ( IllegalAccessException e )
        {
            // do nothing
        }

        copyTo(newMap, deepClone);
        return newMap;
    }

    public void copyTo(Object destObj, boolean deepCopy)
    {
        if ( destObj == null )
        {
            throw new NullPointerException();
        }
        if ( !(destObj instanceof ClonableMap) )
        {
            throw new ClassCastException();
        }

        ClonableMap<K, V> destMap = (ClonableMap)destObj;

        // Keep the old elements so that they can be reused as copy targets after
        // the clear operation
        HashMap<K, V> oldElements = new HashMap<K, V>(destMap);

        destMap.clear();
        Iterator<K> keySetItr = keySet().iterator();
        while ( keySetItr.hasNext() )
        {
            K sKey = keySetItr.next();
            V obj = this.get(sKey);
            if ( obj instanceof IClone && deepCopy )
            {
                // The old value is reused only when it is an IClone that CloneUtil.canCopyTo
                // accepts; its contents are overwritten in place, so anything else holding that
                // object sees the new data.
                if ( oldElements.get(sKey) instanceof IClone && CloneUtil.canCopyTo((IClone)obj, (IClone)oldElements.get(sKey)) )
                {
                    IClone oldElement = (IClone)oldElements.get(sKey);
                    ((IClone)obj).copyTo(oldElement, true);
                    destMap.put(sKey, (V)oldElement);
                }
                else
                {
                    IClone clone = (IClone)((IClone)obj).clone(true);
                    destMap.put(sKey, (V)clone);
                }
            }
            else
            {
                // Shallow copies and non-IClone values put the same object into both maps; keys
                // are always shared, never copied.
                destMap.put(sKey, obj);
            }
        }
    }

    public boolean hasContent(Object obj)
    {
        if ( obj == null )
        {
            return false;
        }
        if ( obj == this )
        {
            return true;
        }
        if ( !(obj instanceof ClonableMap) )
        {
            return false;
        }

        ClonableMap<K, V> map = (ClonableMap)obj;
        // Equal sizes plus every key of this map being found in the other means both maps have the
        // same key set.
        if ( map.size() != this.size() )
        {
            return false;
        }
        Iterator<K> keySetItr = this.keySet().iterator();
        while ( keySetItr.hasNext() )
        {
            K sKey = keySetItr.next();
            Object value = this.get(sKey);
            if ( value == null )
            {
                // A null value matches only a key present in the other map with a null value; a
                // missing key also reads as null, hence the containsKey check.
                if ( map.get(sKey) == null && map.containsKey(sKey) )
                {
                    continue;
                }
                return false;
            }

            Object objCompare = map.get(sKey);
            if ( objCompare == null )
            {
                return false;
            }

            // compareTo takes priority over equals, so BigDecimal 1.0 and 1.00 count as equal
            // here; a ClassCastException from unlike value types counts as a mismatch.
            if ( value instanceof Comparable )
            {
                try
                {
                    if ( ((Comparable)value).compareTo(objCompare) != 0 )
                    {
                        return false;
                    }
                }
                catch ( ClassCastException e )
                {
                    return false;
                }
            }
            else if ( value instanceof IClone )
            {
                if ( !((IClone)value).hasContent(objCompare) )
                {
                    return false;
                }
            }
            else if ( !value.equals(objCompare) )
            {
                return false;
            }
        }
        return true;
    }

}
