/*
 * Prompting error type built on the Crystal exception base. Each of the first four constructors
 * passes the superclass only the resources factory and the fourth string. The last constructor
 * passes only the wrapped Crystal exception. This class keeps none of the other arguments.
 */
package com.renrotor.reports.crprompting;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class CRPromptingException extends CrystalException
{
    public CRPromptingException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2)
    {
        super(crystalresourcesfactory, s2);
    }

    public CRPromptingException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Object obj, Throwable throwable)
    {
        super(crystalresourcesfactory, s2);
    }

    public CRPromptingException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Object obj)
    {
        super(crystalresourcesfactory, s2);
    }

    public CRPromptingException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Throwable throwable)
    {
        super(crystalresourcesfactory, s2);
    }

    /**
     * Wraps an existing Crystal exception; only that exception reaches the superclass, and the two
     * strings are not used.
     */
    public CRPromptingException(String s, String s1, CrystalException crystalexception)
    {
        super(crystalexception);
    }
}
