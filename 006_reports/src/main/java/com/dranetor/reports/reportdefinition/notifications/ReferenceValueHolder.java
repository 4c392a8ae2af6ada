/*
 * Plain notification, not a binding, carrying a paragraph element and an object key as its kind.
 * The constructor also stores a third argument, but neither getter returns it, so receivers see
 * only the element and the key.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.reportdefinition.ParagraphElement;

public class ReferenceValueHolder extends NotificationSource
{
    // accessors
    public ParagraphElement getValue()
    {
        return value;
    }

    public ObjectKey getKind()
    {
        return kind;
    }

    // data members
    private ParagraphElement value;
    private ObjectKey kind;
    private Object data; // unused

    // construction
    public ReferenceValueHolder(ParagraphElement _value, ObjectKey _kind, Object _data)
    {
        value = _value;
        kind = _kind;
        data = _data;
    }
}
