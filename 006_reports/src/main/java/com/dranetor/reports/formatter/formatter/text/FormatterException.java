/*
 * Gives the formatter layer its own CrystalException subtype, so callers can catch formatting
 * failures apart from other CrystalException subclasses while keeping the resource-factory,
 * string, argument and cause forms.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

/**
 * Formatting error raised through CrystalException; every constructor passes its arguments
 * straight to the superclass.
 */
class FormatterException extends CrystalException
{

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s)
    {
        super(crystalresourcesfactory, s);
    }

    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Throwable throwable)
    {
        super(crystalresourcesfactory, s, throwable);
    }

    /**
     * The extra Object travels with the string to the superclass; nothing here inspects it.
     */
    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Object obj)
    {
        super(crystalresourcesfactory, s, obj);
    }

    /**
     * This is the fullest form, carrying resource factory, string, extra argument and cause
     * together.
     */
    public FormatterException(CrystalResourcesFactory crystalresourcesfactory, String s, Object obj, Throwable throwable)
    {
        super(crystalresourcesfactory, s, obj, throwable);
    }

    public FormatterException(CrystalException reportcommandexception)
    {
        // Wraps an existing CrystalException as a FormatterException.
        super(reportcommandexception);
    }
}
