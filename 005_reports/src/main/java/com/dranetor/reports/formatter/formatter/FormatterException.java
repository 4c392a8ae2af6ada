/*
 * Signals formatter errors, built from a resource factory and message key with an optional value
 * and cause, or by wrapping another CrystalException. Each constructor only forwards its arguments
 * to the matching superclass constructor.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class FormatterException extends CrystalException
{
		public FormatterException(CrystalResourcesFactory messages,String key)
		{
				super(messages, key);
    }

    public FormatterException(CrystalResourcesFactory cat,String key,Throwable cause )
    {
      super(cat, key,cause);
    }

    public FormatterException(CrystalResourcesFactory messages,String key,Object value)
    {
        super(messages, key,value);
    }

    public FormatterException(CrystalResourcesFactory messages,String key,Object value,Throwable cause)
    {
        super(messages, key,value,cause);
    }

    public FormatterException(CrystalException cause)
    {
      super(cause);
    }
}
