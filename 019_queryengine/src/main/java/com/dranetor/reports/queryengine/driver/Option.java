/*
 * Plain holder pairing an enabled flag with a label, both unset initially.
 */
package com.dranetor.reports.queryengine.driver;

public class Option
{

    public boolean enabled;
    public String label;

    public Option()
    {
        enabled = false;
        label = null;
    }
}
