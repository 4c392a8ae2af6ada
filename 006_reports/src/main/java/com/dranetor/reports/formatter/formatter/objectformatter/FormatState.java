package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A cut position measured relative to an optional parent state.
 */
public class FormatState {

    private int position;

    private final FormatState parent;

    public FormatState(int i, FormatState formatState) {
        this.position = 0;
        this.position = i;
        this.parent = formatState;
    }

    public FormatState(int i) {
        this(i, null);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    /**
     * Adds the positions up the parent chain. For example, a parent at 100 with a child at 20
     * gives 120.
     */
    public int getAbsolutePosition() {
        return null != this.parent ? this.parent.getAbsolutePosition() + this.position : this.position;
    }

    /**
     * This base state always reports itself as resolved.
     */
    public boolean isResolved() {
        return true;
    }

    public String toString() {
        return describe("");
    }

    public String describe(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(str).append("cutPosition: ").append(this.position).append("\n");
        return stringBuffer.toString();
    }
}
