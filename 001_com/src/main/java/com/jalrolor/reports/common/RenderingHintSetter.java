/*
 * Changes one rendering hint on a Graphics2D and can put it back afterwards. The constructor
 * records the hint's current value, or defaultValue when the graphics object reports none, before
 * any change is made. setHint can then be called any number of times, and restoreHint writes the
 * recorded value back.
 */
package com.jalrolor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class RenderingHintSetter
{
    private final Graphics2D mG2D;
    private final RenderingHints.Key mHintKey;
    private Object mHintValue;

    
    public RenderingHintSetter(Graphics2D g2d, RenderingHints.Key hintKey, Object defaultValue)
    {
        this.mG2D = g2d;
        this.mHintKey = hintKey;
        this.mHintValue = this.mG2D.getRenderingHint(this.mHintKey);
        if (this.mHintValue == null)
        {
            this.mHintValue = defaultValue;
        }
    }


    
    public RenderingHintSetter(Graphics2D g2d, RenderingHints.Key hintKey, Object defaultValue, Object newValue)
    {
        this(g2d, hintKey, defaultValue);
        setHint(newValue);
    }


    
    public void setHint(Object newValue)
    {
        this.mG2D.setRenderingHint(this.mHintKey, newValue);
    }


    
    public void restoreHint()
    {
        setHint(this.mHintValue);
    }
}
