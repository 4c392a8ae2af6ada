/*
 * Holds a cut position relative to an optional parent state; the absolute position is the sum of
 * positions along the parent chain.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public class FormatState2
{
    private int position;
    private final FormatState2 parent;
    
    public FormatState2(final int cutPosition) {
        this(cutPosition, null);
    }
    
    public FormatState2(final int position, final FormatState2 parent) {
        this.position = 0;
        this.position = position;
        this.parent = parent;
    }
    
    public int getPosition() {
        return this.position;
    }
    
    public void setPosition(final int position) {
        this.position = position;
    }
    
    /**
     * Example: a parent at 100 and a child at 20 give 120. The recursion ends at the state with no
     * parent.
     */
    public int getAbsolutePosition() {
        if (this.parent != null) {
            return this.parent.getAbsolutePosition() + this.position;
        }
        return this.position;
    }
    
    public boolean isValid() {
        return true;
    }
    
    /**
     * Negates the relative position, not the absolute one.
     */
    public int negated() {
        return -this.getPosition();
    }
    
    public void adjust(final int amount) {
    }
    
    @Override
    public String toString() {
        return this.describe("");
    }
    
    public String describe(final String indent) {
        return indent + "cutPosition: " + this.position + "\n";
    }
}
