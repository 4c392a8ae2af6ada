/*
 * Defines a FormatterException subtype whose constructor passes the resource catalog and the fixed
 * key "CutOnGridAdornment" to the superclass.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.formatter.formatter.FormatterException;

public class CutOnGridAdornment extends FormatterException
{
    public CutOnGridAdornment(CrystalResourcesFactory catalog)
    {
        super(catalog, "CutOnGridAdornment");
    }
}
