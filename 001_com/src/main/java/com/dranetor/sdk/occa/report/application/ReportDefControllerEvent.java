/*
 * Event from a ReportDefController that carries an ObjectKind and a payload plus optional numeric
 * details. Each of the four constructors fills a different subset: position, count, start and end;
 * a checked flag; or new and old indexes. Fields a constructor does not set keep their defaults of
 * 0 or false, so a reader must know which constructor built the event. Only the two indexes can
 * change after construction.
 */
package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

class ReportDefControllerEvent extends EventObject
{
    private ObjectKind changeType = null;
    private Object data = null;
    private int position = 0;
    private int count = 0;
    private int end = 0;
    private int start = 0;
    private boolean checked = false;
    private int newIndex = 0;
    private int oldIndex = 0;

    public ReportDefControllerEvent(ReportDefController source, ObjectKind type, Object data)
    {
        super(source);

        changeType = type;
        this.data = data;
    }

    public ReportDefControllerEvent(ReportDefController source,
                                    ObjectKind type, Object data,
                                    int position, int count,
                                    int start, int end) {
        super(source);
        changeType = type;
        this.data = data;
        this.position = position;
        this.count = count;
        this.end = end;
        this.start = start;
    }

    public ReportDefControllerEvent(ReportDefController source, ObjectKind type, Object data, boolean checked)
    {
        super(source);
        changeType = type;
        this.data = data;
        this.checked = checked;
    }

    /**
     * Argument order differs from the other constructors: newIndex comes before oldIndex, and data
     * comes last.
     */
    public ReportDefControllerEvent(ReportDefController source, ObjectKind type, int newIndex,
                                    int oldIndex, Object data)
    {
        super(source);

        changeType = type;
        this.data = data;

        this.newIndex = newIndex;
        this.oldIndex = oldIndex;
    }

    public int getStart() { return start; }

    public boolean isChecked() { return checked; }

    public int getCount() { return count; }

    public Object getData() { return data; }

    public ObjectKind getObjectKind() { return changeType; }

    public int getEnd() { return end; }

    public int getPosition() { return position; }

    public int getNewIndex() { return newIndex; }

    /**
     * These two setters are the only way to alter an event after it is built; kind, payload,
     * position, count, start, end and checked stay fixed.
     */
    public void setNewIndex(int newIndex) { this.newIndex = newIndex; }

    public int getOldIndex() { return oldIndex; }

    public void setOldIndex(int oldIndex) { this.oldIndex = oldIndex; }
}
