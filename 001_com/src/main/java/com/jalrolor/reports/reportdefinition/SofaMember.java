/*
 * Holds the Key identifying one member and produces its display text for a
 * SofaDimension.DisplayMode, rethrowing any exception as a SofaException.
 */
package com.jalrolor.reports.reportdefinition;

public class SofaMember
{
    static final class Key
    {

    }

    private final Key key;

    /**
     * The key is stored exactly as given; null is not checked.
     */
    SofaMember(Key key)
    {
        this.key = key;
    }

    String getDisplayText(SofaDimension.DisplayMode how) throws SofaException
    {
        String result = "";
        try
        {
            switch (how.getValue())
            {
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            throw new SofaException(e);
        }
        return result;
    }
}
