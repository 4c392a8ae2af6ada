package com.dranetor.reports.totaller.summaries;

/**
 * Instances can only be obtained through <code>create()</code>
 * and cannot be cloned.
 *
 */
final class UninstantiableHolder
{
    private UninstantiableHolder()
    {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    static UninstantiableHolder create()
    {
        return new UninstantiableHolder();
    }
}
