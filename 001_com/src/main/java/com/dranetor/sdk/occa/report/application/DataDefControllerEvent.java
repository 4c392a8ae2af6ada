/*
 * Event whose source is a DataDefController. It carries an ActionKind, an index, a position and an
 * untyped payload, all set once in the constructor and read only through getters.
 * ReportDocumentListener casts the payload to PropertyBag or IGroup depending on the kind.
 */
package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

class DataDefControllerEvent extends EventObject
{
    private ActionKind changeType = null;
    private int index = 0;
    private Object data = null;
    private int position = 0;

    public DataDefControllerEvent(DataDefController source, ActionKind type,
                                  int index, int position, Object data)
    {
        super(source);

        changeType = type;
        this.index = index;
        this.position = position;
        this.data = data;
    }

    public ActionKind getChangeType() { return changeType; }

    public int getIndex() { return index; }

    public Object getData() { return data; }

    public int getPosition() { return position; }

}
