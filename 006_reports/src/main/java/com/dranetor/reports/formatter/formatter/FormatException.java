/*
 * Exception for formatting failures. It is built from a resource factory and a message, with an
 * optional single argument and cause, or by wrapping another CrystalException. Each constructor
 * only forwards to the matching superclass constructor.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

public class FormatException extends CrystalException
{

    public FormatException(CrystalResourcesFactory crystalresourcesfactory, String s)
    {
        super(crystalresourcesfactory, s);
    }


    public FormatException(CrystalResourcesFactory crystalresourcesfactory, String s,
        Throwable cause)
    {
        super(crystalresourcesfactory, s, cause);
    }


    public FormatException(CrystalResourcesFactory crystalresourcesfactory, String message, Object p0)
    {
        super(crystalresourcesfactory, message ,p0);
    }


    /**
     * Combines the one-argument and cause forms.
     */
    public FormatException(CrystalResourcesFactory crystalresourcesfactory, String message, Object p0,
        Throwable cause)
    {
        super(crystalresourcesfactory, message ,p0, cause);
    }


    /**
     * Builds a FormatException from another CrystalException.
     */
    public FormatException(CrystalException cause)
    {
        super(cause);
    }

}
