package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Loads from the {@link java.util.ResourceBundle} and returns the resource strings on demand.
 * Normally, this object is not instantiated directly. Instead, instantiate a {@link CrystalResourcesFactory} and use it to 
 * call {@link CrystalResourcesFactory#getInstance} to obtain an object from which you can call {@link #loadString}.
 */
public class CrystalResources
{
   private ResourceBundle bundle; // This is the bundle got from the Resource Bundle Factory.

   /**
    * Constructs a CrystalResources object associated with the specified
    * {@link ResourceBundle}. This constructor should only by called by the {@link CrystalResourcesFactory}.
    *
    * @param bundle bundle should not be null. This bundle will be used by loadString() to load the Strings.
    *
    */
   protected
   CrystalResources(ResourceBundle bundle)
   {
      this.bundle = bundle;
   }
   
   

   /**
    * Loads the requested resource as a String. 
    * If the resource is missing, this method logs the error and returns the key
    * as the value of the String.
    * 
    * @param key is the name of the resource String as specified in the .properties file. 
    * @return The appropriate resource String for the current locale. If there is an error
    *         the key is returned.
    */
   public String
   loadString(String key)
   {
         try
         {
            // A null bundle throws NullPointerException here, which is not caught.
            return this.bundle.getString(key); // This is the bundle from ResourceBundle.getBundle
         }
         catch (MissingResourceException e)
         {
            // In this case we just return the key
            StringBuilder msg = new StringBuilder(100);
            msg.append("Failed to load the resource '"); //$NON-NLS-1$
            msg.append(key);
            msg.append("' from the bundle ");//$NON-NLS-1$
            msg.append(this.bundle);
            msg.append(".");//$NON-NLS-1$
            Logger.getLogger("com.jalrolor.reports.common").error(msg.toString(), e); //$NON-NLS-1$
            // The key is returned so that callers get a visible, non-null placeholder instead of
            // an exception.
            return key;
         }
   }
 
   public Enumeration getKeys()
   {
       return this.bundle.getKeys();
   }

   /**
    * Constructs a formatted String. The loadString method is called to obtain a resource string. This string is then
    * formatted with the parameter.
    * 
    * @param key    contains the name/key of the resource string to be formatted.  This should be a key into
    *  the ResourceBundle and can be loaded with the <i>loadString()</i> method.
    * @param substitutionInt is the substitution parameter that will be used for the formatting.
    * @return The formatted string or the key if an error occurred;
    */
   public String
   loadMessage(String key, int substitutionInt)
   {
      // Wrapping the int lets MessageFormat apply its own number formatting, so 1234 may appear as
      // "1,234" depending on the pattern and locale.
      return this.loadMessage(key, new Object[] { new Integer(substitutionInt) });
   }

   /**
    * Constructs a formatted String. The <i>loadString()</i> method is called to obtain a resource string. This string is then
    * formatted with the parameter.
    * 
    * @param key contains the name/key of the resource string to be formatted.  This should be a key into
    *  the ResourceBundle and can be loaded with the <i>loadString()</i> method.
    * @param substitution is the substitution parameter that will be used for the formatting.
    * @return The formatted string or the key if an error occurred (this error will be logged).
    */
   public String
   loadMessage(String key, String substitution)
   {
      return this.loadMessage(key, new Object[] { substitution });
   }

   /**
    * Constructs a formatted string given an array of parameters to be used to format the resource string.
    * 
    * @param key contains the name/key of the resource string to be formatted.  This should be a key into
    *    the ResourceBundle and can be loaded with the <i>loadString()</i> method.
    * @param substitutions is an Object array of substitution parameters that will be used for the formatting.
    * 	   Each element in the array can be any object (the formatting algorithm is responsible for getting the string value of the object).
    * @return The formatted string or the key if an error occurred.
    */
   public String
   loadMessage(String key, Object[] substitutions)
   {
	  String retMessage;
	  String messageFormat = this.loadString(key);
	  // loadString returns the key when the resource is missing, so this branch is reached only
	  // for an empty resource value.
	  if (messageFormat == null || messageFormat.length() == 0)
	  {
		 CrystalAssert.assertTrue(false,"Failed to load a valid resource string");//$NON-NLS-1$
		 retMessage = key;
	  }
	  else
	  {
 	     // With no substitutions the raw pattern is returned, so quotes and braces meant for
 	     // MessageFormat stay unprocessed.
 	     if( substitutions == null )
            retMessage = messageFormat;
 	     else
 	        retMessage = MessageFormat.format( messageFormat, substitutions );
	  }
	  return retMessage;
   }
}
