package com.renrotor.prompting.exceptions;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps one resource bundle; missing keys never throw, they echo the key.
 */
public class PromptingResources 
{    
   // Encapsulate resource bundle
   private ResourceBundle bundle;

   // Created by PromptingResourcesFactory

   protected PromptingResources(ResourceBundle resourceBundle)
   {
      bundle = resourceBundle;
   }   

   // Get non-parameterized String resource associated with the key

   public String getString(String key)
   {
      String message;

      try
      {
         message = bundle.getString(key);
      }
      catch (MissingResourceException mre)
      {
         // default message is key
         message = key;
      }

      return message;
   }   

   // Get enumeration over all keys

   public Enumeration getKeys()
   {
      return bundle.getKeys();
   }   

   // Format message with one int parameter

   public String formatWithInt(String key, int intValue)
   {
      Object[] intArgument = { new Integer(intValue) };
      return format(key, intArgument);
   }   

   // Format message with one string parameter

   public String formatWithString(String key, String stringValue)
   {
      Object[] stringArgument = { stringValue };
      return format(key, stringArgument);
   }   
   
   // Format a message with any number of arguments

   public String format(String key, Object[] arguments)
   {
      String message = getString(key);

      // An empty resource string falls back to the key.
      if (message == null || message.length() == 0)
         return key;
      
      // Without arguments the text is returned as is, so single quotes and braces are not
      // processed by MessageFormat.
      if (arguments == null)
         return message;
      
      return MessageFormat.format(message, arguments);
   }   
}
