/*
 * Exposes a formatted text object to the record content model on top of a TextFormatter. bind
 * resets the inherited ReportObject state and stores the formatter, which also serves as the base
 * formatter. getFormattedContent creates a FormattedTextContent from the factory on first request
 * and caches it, and getSimpleContent is answered through that same content. release frees the
 * inherited state and the cached content, then returns the instance to its pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.TextFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

/**
 * Properties implementation for formatted text object.
 */
class TextObject extends ReportObject implements IRCMTextObject
{


  /**
   * Factory to create the formatted content on demand.
   */
  private final FormattedTextContent.FormattedTextFactory contentFactory;


  
  /**
   * Formatter object for this text object.
   */

  private TextFormatter formatObject;
  private String text;

    /**
   * Formatted text content object to expose on request
   */
  private FormattedTextContent formattedContent;

  private final TextObject.Pool pool;

  private TextObject()
  {
    formatObject = null;
    text = null;
    formattedContent = null;
    pool = ObjectFactory.getInstance().getTextObjectPool();
    // The factory is fixed for the lifetime of the instance, unlike the state that each bind
    // resets.
    contentFactory = ObjectFactory.getInstance().getFormattedTextFactory();
  }

  TextObject bind(TextFormatter object)
  {
    super.reset();
    formatObject = object;
    text = null;
    formattedContent = null;
    return this;
  }

  /**
   * @see com.dranetor.reports.formatter.model.ReportObject#getBaseFormatter()
   */
  protected FormattedObject getBaseFormatter()
  {
    return formatObject;
  }

    /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMTextObject#getFormattedContent()
   * @see IRCMFormattedTextContent
   */
  public IRCMFormattedTextContent getFormattedContent() throws CrystalException
  {
    // Created at most once per bind; later calls return the same content object, which this object
    // owns and releases.
    if (null == formattedContent)
    {
      formattedContent = contentFactory.get().bind(formatObject);
    }

    return formattedContent;
  }

  /**
   * @see com.dranetor.reports.recordcontentmodel.IRCMTextObject#getSimpleContent()
   * @see com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent
   */
  public IRCMSimpleTextContent getSimpleContent() throws CrystalException
  {
    // Makes sure the cached content exists, because formattedContent stays null until it is first
    // requested.
    getFormattedContent();
    return formattedContent.getSimpleContent();
  }

  /**
   * @see ReportObject#release()
   */
  protected void release()
  {
    super.release();
    if (formattedContent != null)
    {
      // Content is released only if it was requested, and this happens before this object is
      // pooled.
      formattedContent.release();
      formattedContent = null;
    }
    formatObject = null;
    text = null;
    pool.release(this);
  }

  static class Pool extends ObjectPool
  {
    protected PooledObject create()
    {
      return new TextObject();
    }

    TextObject get()
    {
      return (TextObject)super.acquire();
    }
    void release(TextObject object)
    {
      super.release(object);
    }
  }

}
