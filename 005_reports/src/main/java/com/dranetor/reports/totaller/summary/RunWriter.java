/*
 * Holds formatting for a contiguous range of indices and applies it to a FormatSetter. setRange
 * fixes the first index, base indent and length. For an index inside the range, applyTo resets
 * repeat, suppress and keep and sets the section. It marks the first index with suppress and
 * padding and the last with keep and border, copies the options, and indents by the index's
 * distance from the start.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.totaller.FormatSetter;

class RunWriter
{
    private IntPath section;
    private int firstIndex;
    private int baseIndent;
    private int count;
    private int padding;
    private int border;
    private boolean hasOptions;
    private BitFlags options;
    
    RunWriter() {
        this.section = null;
        // firstIndex -1 and count 0 leave the range empty until setRange is called.
        this.firstIndex = -1;
        this.baseIndent = -1;
        this.count = 0;
        this.padding = 0;
        this.border = 0;
        this.hasOptions = false;
        this.options = null;
    }
    
    // Applies this run's formatting when the index falls inside the run.
    boolean applyTo(final int index, final FormatSetter formatSetter) {
        if (index >= this.firstIndex && index < this.firstIndex + this.count) {
            formatSetter.setRepeat(false);
            formatSetter.setSuppress(false);
            formatSetter.setKeep(false);
            formatSetter.setSection(this.section);
            // Only a padding of -1 skips this step; the default of 0 still suppresses the first
            // index and applies zero padding.
            if (index == this.firstIndex && this.padding != -1) {
                formatSetter.setSuppress(true);
                formatSetter.setPadding(this.padding);
            }
            if (index == this.firstIndex + this.count - 1 && this.border != -1) {
                formatSetter.setKeep(true);
                formatSetter.setBorder(this.border);
            }
            for (int i = 0; this.hasOptions && i < this.options.size(); ++i) {
                formatSetter.setOption(i, this.options.get(i));
            }
            // For example, with firstIndex 3, count 4 and baseIndent 2, index 5 gets indent 4,
            // while index 7 lies outside the range.
            formatSetter.setIndent(this.baseIndent + (index - this.firstIndex));
            return true;
        }
        return false;
    }
    
    /**
     * Changing the section discards all enabled options; the next enabled option allocates a new
     * set sized for this section.
     */
    void setSection(final IntPath section) {
        this.section = section;
        this.hasOptions = false;
    }
    
    void setOption(final int index, final boolean enabled) {
        if (enabled) {
            if (!this.hasOptions) {
                this.hasOptions = true;
                // The set is sized from section.size(), so setSection must come before the first
                // enabled option.
                this.options = new BitFlags(this.section.size());
            }
            this.options.set(index);
        }
        else if (this.hasOptions) {
            // Clearing an option before any option has been enabled does nothing.
            this.options.clear(index);
        }
    }
    
    void setPadding(final int padding) {
        this.padding = padding;
    }
    
    void setBorder(final int border) {
        this.border = border;
    }
    
    void setRange(final int firstIndex, final int baseIndent, final int count) {
        this.firstIndex = firstIndex;
        this.baseIndent = baseIndent;
        this.count = count;
    }
}
