/*
 * Gives access to a formatted object's children by index, by name and by their offset inside it.
 * getObjectCount and getObject only delegate to getChildCount and getChild.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;

public interface IFormattedObjectContainer extends IFormattedObject
{
    public abstract int getChildCount ();

    public abstract IFormattedObject getChild ( int index );

    public abstract IFormattedObject getChildByName ( String name );

    public abstract TwipPoint getChildOffset ( IFormattedObject child );

    public default int getObjectCount () {
        return getChildCount();
    }

    public default IFormattedObject getObject ( int index ) {
        return getChild(index);
    }
}
