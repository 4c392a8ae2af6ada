package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * Event a DatabaseController sends to its IDatabaseControllerEventListeners: the kind of database
 * object that changed (connection info, table, table link, data source, ...), its index, the
 * object itself, and for an alias change the alias before and after.
 */
class DatabaseControllerEvent extends EventObject
{
    private ChangeType2 kind = null;
    private int index = 0;
    private Object data = null;
    private String oldObjectName = null;
    private String objectName = null;

    public DatabaseControllerEvent(DatabaseController source, ChangeType2 kind, int index, Object data,
                                   String oldObjectName, String objectName)
    {
        super(source);

        this.kind = kind;
        this.index = index;
        this.data = data;
        this.oldObjectName = oldObjectName;
        this.objectName = objectName;
    }

    public ChangeType2 getKind() { return kind; }

    /** The index the event carries; for a table link change, the index of the link. */
    public int getLinkIndex() { return index; }

    public Object getData() { return data; }

    public String getOldObjectName() { return oldObjectName; }

    public String getObjectName() { return objectName; }
}
