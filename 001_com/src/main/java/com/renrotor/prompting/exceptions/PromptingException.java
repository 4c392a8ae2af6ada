/*
 * Checked exception whose text is built only when asked for. The text comes from a resource key
 * looked up per locale through a PromptingResourcesFactory, and the category is put in front of
 * it. The wrapping constructor copies the wrapped exception's key, argument and factory, and
 * records the innermost wrapped exception so that any level of a chain formats the deepest
 * message. Message arguments that are themselves exceptions are first turned into text in the same
 * locale.
 */
package com.renrotor.prompting.exceptions;

import java.io.PrintStream;
import java.util.Locale;

public class PromptingException extends Exception
{   
   // Resource key of the message
   private String messageKey;

   // Innermost wrapped PromptingException, used for the message
   private PromptingException rootCause = null;

   // Prompting resources object used for localizing message
   protected final PromptingResourcesFactory resourcesFactory;

   // Any parameters for formatting message
   protected final Object messageArgument; 

   // Category of this exception
   protected final String category;
   
   // Title of this exception
   protected final String title;

   // Create exception with no messageArgument and no cause
   public PromptingException(String category,
                             String title,
                             PromptingResourcesFactory resourcesFactory,
                             String messageKey)
   {
      this(category, title, resourcesFactory, messageKey, null, null);
   }
   
   // Create exception with cause and no messageArgument
   public PromptingException(String category,
                             String title,
                             PromptingResourcesFactory resourcesFactory,
                             String messageKey,
                             Throwable cause)
   {
      this(category, title, resourcesFactory, messageKey, null, cause);
   }
   
   // Create exception with message parameter and no cause
   public PromptingException(String category,
                             String title,
                             PromptingResourcesFactory resourcesFactory,
                             String messageKey,
                             Object messageArgument)
   {
      this(category, title, resourcesFactory, messageKey, messageArgument, null);
   }
   
   // Create exception with messageArgument and cause
   public PromptingException(String category,
                             String title,
                             PromptingResourcesFactory resourcesFactory,
                             String messageKey,
                             Object messageArgument,
                             Throwable cause)
   {
      super(cause);
      this.resourcesFactory = resourcesFactory;
      this.messageKey = messageKey;
      this.messageArgument = messageArgument;
      this.category = category;
      this.title = title;
   }
   
   // Construct exception wrapping another PromptingException, reusing its message
   public PromptingException(String category,
                             String title,
                             PromptingException cause)
   {
      // The cause must not be null, since its fields are read while the arguments for the main
      // constructor are built.
      this(category, title, cause.resourcesFactory, cause.messageKey, cause.messageArgument, cause);
      // A cause that already wraps another passes its root on, so if A wraps B and B wraps C, A's
      // root is C.
      rootCause = (cause.rootCause == null) ? cause : cause.rootCause;
   }

   // Print full exception trace to standard error
   @Override
   public void printStackTrace()
   {
      printStackTrace(System.err);
   }

   @Override
   public void printStackTrace(PrintStream ps)
   {   
      super.printStackTrace(ps);
   }
         
   public String getMessageKey ()
   {
      return messageKey;
   }

   // format the message in the default Locale
   @Override
   public String getMessage()
   {
      return(formatMessage(Locale.getDefault()));
   }

   // format message in specified Locale
   public String formatMessage (Locale locale)
   {
      String errorMessage = null;
      
      if (rootCause == null)
      {
         errorMessage = lookupMessage(locale, resourcesFactory, messageKey, messageArgument);
      }
      else
      {
         errorMessage = lookupMessage(locale, rootCause.resourcesFactory, rootCause.messageKey,
                                      rootCause.messageArgument);
      }   
      
      // The result is this exception's category joined to the root text, e.g. "Load: " plus the
      // looked-up message; a null category shows as "null: ".
      return category + ": " + errorMessage;         
   }
   
   /**
    * Falls back to the key when there is no factory or key, when the factory has no resources for
    * the locale, or when formatting yields null or empty text. With both key and factory null it
    * returns null.
    */
   protected static String lookupMessage(Locale locale, PromptingResourcesFactory resourcesFactory, String messageKey,
                                                                            Object messageArgument)
   {
      String errorMessage = null;
      
      if (resourcesFactory != null && messageKey != null)
      {
         PromptingResources resources = resourcesFactory.getResources(locale); 
         // Returning here gives the bare key without substituting any arguments.
         if (resources == null)
            return messageKey;
         errorMessage = resources.format(messageKey, toFormatArguments(messageArgument, locale));          
      }
      
      if (errorMessage == null || errorMessage.length() == 0)
         errorMessage = messageKey;
      
      return errorMessage;
   }
   
   private static Object[] toFormatArguments(Object messageArgument, Locale locale)
   {
      // A null result makes PromptingResources.format return the pattern unformatted.
      if (messageArgument == null)
         return null;
      
      // Elements are converted into a new array, so the caller's array keeps its original
      // exception objects.
      if (messageArgument instanceof Object[])
      {
         Object[] origArgArray = (Object[])messageArgument;
         Object[] newArgArray = new Object[origArgArray.length];
         
         for(int i = 0; i < origArgArray.length; ++i)
         {
            newArgArray[i] = toLocalizedArgument(origArgArray[i], locale);
         }
         
         return newArgArray;
      }
      else
         return new Object[] {toLocalizedArgument(messageArgument, locale)};
   }
   
   private static Object toLocalizedArgument(Object messageArgument, Locale locale)
   {
      // This check must come before the Throwable one because PromptingException is a Throwable.
      // Formatting it this way keeps the requested locale and the category prefix. Arguments that
      // are not exceptions pass through unchanged.
      if (messageArgument instanceof PromptingException)
      {
         messageArgument = ((PromptingException)messageArgument).formatMessage(locale);
      }
      else if (messageArgument instanceof Throwable)
      {
         messageArgument = ((Throwable)messageArgument).getLocalizedMessage();
      }
      
      return messageArgument;
   }
}
