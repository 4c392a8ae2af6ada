/*
 * Holds a render mode between 1 and 3 and a visible flag derived from it: mode 2 is hidden, 1 and
 * 3 visible, and any other value throws ChartException.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class RenderMode
    implements Serializable
{
    public RenderMode()
    {
        // The default is mode 3, visible.
        this(3);
    }

    public RenderMode(int mode)
    {
        this.mode = mode;
        switch(this.mode)
        {
        case 1: // '\001'
        case 3: // '\003'
            visible = true;
            break;

        case 2: // '\002'
            visible = false;
            break;

        default:
            throw new ChartException(1, 2, mode);
        }
        locked = false;
    }

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public int mode;
    public boolean visible;
    public boolean locked;
}
