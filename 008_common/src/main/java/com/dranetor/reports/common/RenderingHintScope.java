package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * This class manages temporary settings of rendering hints. It memorizes the original
 * setting and restores it when requested by the method {@link #restore()}.
 *
 */
public final class RenderingHintScope {

    private final Graphics2D graphics;
    private final RenderingHints.Key hintKey;
    private Object savedValue;


    public RenderingHintScope(Graphics2D graphicsIn, RenderingHints.Key keyIn, Object defaultValueIn) {
        this.graphics = graphicsIn;
        this.hintKey = keyIn;
        // The current hint is captured before any change. An unset hint is replaced by the
        // default, so restore always sets a concrete value.
        this.savedValue = this.graphics.getRenderingHint(this.hintKey);
        if (this.savedValue == null) {
            this.savedValue = defaultValueIn;
        }
    }


    public RenderingHintScope(Graphics2D graphicsIn, RenderingHints.Key keyIn, Object defaultValueIn, Object valueIn) {
        this(graphicsIn, keyIn, defaultValueIn);
        // The original value is saved before the new one is applied, so restore returns to the
        // state before construction.
        this.setHint(valueIn);
    }


    public void setHint(Object valueIn) {
        graphics.setRenderingHint(hintKey, valueIn);
    }


    public void restore() {
        // This can be called more than once; each call reapplies the same saved value.
        setHint(this.savedValue);
    }

}
