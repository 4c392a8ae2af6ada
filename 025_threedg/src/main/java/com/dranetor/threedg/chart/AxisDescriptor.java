/*
 * Splits a unit length, from 0 to 1, among several axes. Each index has an enabled flag, a start
 * fraction and a size fraction. The flags-only constructor shares the length equally among enabled
 * entries in index order. The three-array constructor copies explicit starts and sizes, after
 * checking that each lies in [0, 1] and that each enabled entry has a positive size. Both
 * constructors require the first entry to be enabled, and the getters answer 0 or false for
 * indices past the stored length.
 */
package com.dranetor.threedg.chart;

public class AxisDescriptor
        implements java.io.Serializable {
    /**
     * Ready-made all-enabled flag sets for two to five axes, for use with the flags-only
     * constructor.
     */
    public static final boolean TWO_ENTRIES[] = {true, true};
    public static final boolean THREE_ENTRIES[] = {true, true, true};
    public static final boolean FOUR_ENTRIES[] = {true, true, true, true};
    public static final boolean FIVE_ENTRIES[] = {true, true, true, true, true};
    /**
     * Parallel arrays of one length, indexed by axis.
     */
    protected final boolean enabled[];
    protected final float starts[];
    protected final float sizes[];


    public AxisDescriptor(boolean flags[])
            throws IllegalArgumentException {
        boolean enabledFlags[] = flags;

        if (enabledFlags == null) {
            throw new IllegalArgumentException("NYDescriptor cannot be constructed with null values");
        }
        // Requiring the first flag makes count at least 1, so the divisor count - used below is at
        // least 1 for every enabled entry.
        if (enabledFlags.length == 0 || !enabledFlags[0]) {
            throw new IllegalArgumentException("NYDescriptor cannot be constructed without valid Y1 values");
        }
        this.enabled = new boolean[enabledFlags.length];
        this.starts = new float[enabledFlags.length];
        this.sizes = new float[enabledFlags.length];
        int count = 0;
        for (int i = 0; i < enabledFlags.length; i++) {
            if (enabledFlags[i])
                count++;
        }
        // share the remaining space equally among the enabled axes
        float s = 1.0F;
        int used = 0;
        for (int i = 0; i < enabledFlags.length; i++) {
            this.enabled[i] = enabledFlags[i];

            if (!enabledFlags[i])
                this.starts[i] = this.sizes[i] = 0.0F;
            else {
                // Each enabled entry takes an equal part of what is left. For flags {true, false,
                // true}, count is 2: entry 0 gets size 0.5 and start 0, entry 1 gets 0 and 0,
                // entry 2 gets 0.5 / 1 = 0.5 and start 0.5, so the enabled entries tile [0, 1] in
                // order.
                float next = s / (count - used);
                this.sizes[i] = next;
                // The start is the part already handed out, 1 - s.
                this.starts[i] = 1.0F - s;
                s -= next;
                used++;
            }
        }
    }


    public AxisDescriptor(boolean flags[], float startValues[], float sizeValues[])
            throws IllegalArgumentException {
        boolean enabledFlags[] = flags;
        float starts[] = startValues;
        float sizes[] = sizeValues;

        if (enabledFlags == null || starts == null || sizes == null) {
            throw new IllegalArgumentException("NYDescriptor cannot be constructed with null arguments");
        }
        // Only the first min entries of each array are kept, and extra entries in longer arrays
        // are ignored.
        int min = Math.min(Math.min(enabledFlags.length, starts.length), sizes.length);
        if (min == 0 || !enabledFlags[0] || sizes[0] <= 0.0F) {
            throw new IllegalArgumentException("NYDescriptor cannot be constructed with empty arrays or invalid Y1 values");
        }
        this.enabled = new boolean[min];
        this.starts = new float[min];
        this.sizes = new float[min];
        for (int i = 0; i < min; i++) {
            // Entries are checked while they are copied, and the first bad entry throws before the
            // constructor completes.
            if (starts[i] < 0.0F || starts[i] > 1.0F || sizes[i] < 0.0F || sizes[i] > 1.0F) {
                throw new IllegalArgumentException("start and size values must be between 0 and 1");
            }
            if (enabledFlags[i] && sizes[i] == 0.0F) {
                throw new IllegalArgumentException("size must be positive if the axis is in use");
            }
            this.enabled[i] = enabledFlags[i];
            this.starts[i] = starts[i];
            this.sizes[i] = sizes[i];
        }
    }


    public boolean isEnabled(int index) {
        // An index at or past the length answers false instead of throwing.
        return index < this.enabled.length && this.enabled[index];
    }


    public float getStart(int index) {
        // The same length check as isEnabled, with 0 for an index at or past the length.
        if (index < this.starts.length)
            return this.starts[index];
        else
            return 0.0F;
    }


    public float getSize(int index) {
        if (index < this.sizes.length)
            return this.sizes[index];
        else
            return 0.0F;
    }


    public String toString() {
        return super.toString();
    }
}

// eof
