package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.HashMap;
import java.util.Map;

/**
 * A cut state of a container: its own cut position, plus the cut state of each child, keyed by
 * the child's report object.
 */
public class KeyedState extends FormatState2
{
    private final Map states = new HashMap();

    public KeyedState(int cutPosition, FormatState2 parent)
    {
        super(cutPosition, parent);
    }

    public void setCutPosition(int cutPosition)
    {
        setPosition(cutPosition);
    }

    public void putState(Object key, FormatState2 state)
    {
        this.states.put(key, state);
    }

    public void removeState(Object key)
    {
        this.states.remove(key);
    }

    public FormatState2 getState(Object key)
    {
        return (FormatState2) this.states.get(key);
    }

    public Map getStates()
    {
        return this.states;
    }
}
