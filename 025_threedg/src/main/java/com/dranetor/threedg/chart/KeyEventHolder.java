/*
 * Wraps one AWT KeyEvent so it can be stored and read back later.
 */
package com.dranetor.threedg.chart;

import java.awt.event.KeyEvent;

public class KeyEventHolder
{
    KeyEvent event;

    public KeyEventHolder(KeyEvent keyevent)
    {
        event = keyevent;
    }

    public KeyEvent getEvent()
    {
        return event;
    }
}
