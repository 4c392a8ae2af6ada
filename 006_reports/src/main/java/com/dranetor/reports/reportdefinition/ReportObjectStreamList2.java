/*
 * An ArrayList whose two add methods accept only ReportObjectStreamWrapper elements and throw
 * IllegalArgumentException for anything else. getSaver returns elements already cast to that type.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

class ReportObjectStreamList2 extends ArrayList
{
    public com.jalrolor.reports.reportdefinition.ReportObjectStreamWrapper getSaver(int var1)
    {
        // An index out of range throws from get before the cast.
        return (com.jalrolor.reports.reportdefinition.ReportObjectStreamWrapper)this.get(var1);
    }

    public boolean add(Object var1)
    {
        // A null argument fails the instanceof test, so nulls are rejected too.
        if (!(var1 instanceof com.jalrolor.reports.reportdefinition.ReportObjectStreamWrapper))
        {
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        }
        else
        {
            return super.add(var1);
        }
    }

    public void add(int var1, Object var2) throws IllegalArgumentException
    {
        if (!(var2 instanceof com.jalrolor.reports.reportdefinition.ReportObjectStreamWrapper))
        {
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        }
        else
        {
            super.add(var1, var2);
        }
    }
}
