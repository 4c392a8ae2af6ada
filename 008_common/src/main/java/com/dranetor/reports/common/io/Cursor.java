/*
 * Mutable position into a temporary file table entry: a handle, an offset and a length, starting
 * as null, 0 and 0.
 */
package com.dranetor.reports.common.io;

public class Cursor {

    private TemporaryFileTable.Handle handle = null;
    private long offset = 0L;
    private long length = 0L;

    public Cursor() {
        this.handle = null;
        this.offset = 0L;
        this.length = 0L;
    }


    /**
     * Copies the handle reference, not the handle itself, so both cursors share the same handle.
     */
    public Cursor(Cursor another) {
        this.handle = another.handle;
        this.offset = another.offset;
        this.length = another.length;
    }


    public TemporaryFileTable.Handle getHandle() {
        return this.handle;
    }

    public void setHandle(TemporaryFileTable.Handle handle) {
        this.handle = handle;
    }


    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }


    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

} // class Cursor
