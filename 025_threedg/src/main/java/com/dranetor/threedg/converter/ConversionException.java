/*
 * The checked conversion error for this package. Each constructor passes a resource factory and
 * message key, plus optional argument and cause, straight to the shared base exception. The last
 * constructor wraps an existing base-type exception so it can be rethrown as this type.
 */
package com.dranetor.threedg.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class ConversionException extends CrystalException
{

    public ConversionException(CrystalResourcesFactory pBundle, String pKey)
    {
        super(pBundle, pKey);
    }

    public ConversionException(CrystalResourcesFactory pBundle, String pKey, Throwable pCause)
    {
        super(pBundle, pKey, pCause);
    }

    public ConversionException(CrystalResourcesFactory pBundle, String pKey, Object pArg)
    {
        super(pBundle, pKey, pArg);
    }

    public ConversionException(CrystalResourcesFactory pBundle, String pKey, Object pArg, Throwable pCause)
    {
        super(pBundle, pKey, pArg, pCause);
    }

    public ConversionException(CrystalException pOther)
    {
        super(pOther);
    }
}
