package com.torvevia.prompting.exceptions;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PromptingResources
{

  private ResourceBundle resourceBundle;

  /**
   * One shared factory for the whole process, so its per-locale cache is shared by every exception
   * built through getFactory.
   */
  private static PromptingResourcesFactory defaultFactory = new PromptingResourcesFactory("com.torvevia.prompting.exceptions.prompting");

  public static PromptingResourcesFactory getFactory()
  {
    return defaultFactory;
  }

  /**
   * Protected so that instances are normally obtained from a factory.
   */
  protected PromptingResources(ResourceBundle resourceBundle)
  {
    this.resourceBundle = resourceBundle;
  }

  public String loadString(String key)
  {
    try
    {
      return this.resourceBundle.getString(key);
    }
    catch (MissingResourceException ex)
    {
      // A missing key returns the key, so loadMessage formats the key text with its arguments
      // rather than failing.
      return key;
    }
  }

  public Enumeration<String> getKeys()
  {
    return this.resourceBundle.getKeys();
  }

  /**
   * Function for loading message from string table where message optionally contains place holders such as {0} for use
   * with java.text.MessageFormat. If the message is missing or empty, the key is returned.
   */

  public String loadMessage(String key, int arg)
  {
    // The int is boxed so MessageFormat can apply number formatting, e.g. 1234 may appear as
    // "1,234".
    return loadMessage(key, new Object[]
    { new Integer(arg) });
  }

  public String loadMessage(String key, String arg)
  {
    return loadMessage(key, new Object[]
    { arg });
  }

  public String loadMessage(String key, Object[] args)
  {
    String message = loadString(key);

    // An empty entry is replaced by the key unformatted, even when args are given.
    if ((message == null) || (message.length() == 0))
    {
      message = key;
    }
    else if (args == null)
    {
      // return the message unformatted - we dont want to call MessageFormat with null params
    }
    else
    {
       // MessageFormat treats single quotes as escapes, so a message like "can't {0}" leaves the
       // placeholder unreplaced.
       message = MessageFormat.format(message, args);
    }
    return message;
  }

}
