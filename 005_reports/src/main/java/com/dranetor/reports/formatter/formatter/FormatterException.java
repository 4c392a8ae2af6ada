package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

/**
 * Localizable formatter error; the message is looked up by key in the given catalog, with an
 * optional argument and cause.
 */
public class FormatterException extends LocalizableException
{
		public FormatterException(MessageCatalog messages,String key)
		{
				super(messages, key);
    }

    public FormatterException(MessageCatalog cat,String key,Throwable cause )
    {
      super(cat, key,cause);
    }

    public FormatterException(MessageCatalog messages,String key,Object value)
    {
        super(messages, key,value);
    }

    public FormatterException(MessageCatalog messages,String key,Object value,Throwable cause)
    {
        super(messages, key,value,cause);
    }

    /**
     * Wraps another localizable exception as the cause.
     */
    public FormatterException(LocalizableException cause)
    {
      super(cause);
    }
}
