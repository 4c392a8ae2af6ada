/*
 * Error raised for the CutOnGridAdornment case; it passes its two strings and resource factory to
 * the base exception, together with that fixed key.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

class CutOnGridAdornmentException extends CrystalException
{
    public CutOnGridAdornmentException(final String s, final String s2, final CrystalResourcesFactory crystalResourcesFactory) {
        super(s, s2, crystalResourcesFactory, "CutOnGridAdornment");
    }
}
