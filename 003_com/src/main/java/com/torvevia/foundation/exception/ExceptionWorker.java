package com.torvevia.foundation.exception;

import com.torvevia.foundation.language.LangException;
import com.torvevia.foundation.language.LangMgr;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.PrintStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the lookup data for one exception (bundle, string ID, class loader, arguments) and caches
 * its formatted messages per locale, with English as the fallback.
 */
class ExceptionWorker implements Serializable
{

    /**  
     * default Locale 
     */
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	/**
	 * Constructor with resource ID, string ID and args as parameters.
	 * 
	 * @param resourceBundle    Resource Bundle ID
	 * @param errorStringID     Error string ID
	 * @param classLoader       Class Loader
	 * @param args              An array of substitution arguments
	 */
    ExceptionWorker(String resourceBundle,
                    String errorStringID,
                    ClassLoader classLoader,
                    Object[] args,
                    Throwable exception,
					boolean isCheckedException)
    {
		// Unlike the two-argument-list constructors below, this one never sets an error code, so
		// initErrorCode always reads it from the "<strID>_code" key.
		m_isCheckedException = isCheckedException;
		m_args = verifyArguments(args);
		m_exception = exception;
        m_resourceID = resourceBundle;           
        m_strID = errorStringID;
        m_classLoader = classLoader;
	// exception has to be specified!
	assert exception != null;
	// Order matters: the error code must be known before getErrorMessages, because
	// constructErrorMessage appends it to every cached message.
	initErrorCode();
	getErrorMessages ();
    }

	/**
	 * Constructor with Error Code, class loader and args as parameters.
	 * The resource bundle and string ID are derived from the class name of the exception.
	 * 
	 * @param errorCode			Error Code
	 * @param args              An array of substitution arguments
	 * @param classLoader       Class Loader
	 * @param cause             The exception this worker belongs to
	 */
    ExceptionWorker(String errorCode,
                    Object[] args,
                    ClassLoader classLoader, 
                    Throwable cause,
					boolean isCheckedException)
    {
		assert classLoader != null;
		assert cause != null;
		m_classLoader = classLoader;
		// These arguments are stored as given, without verifyArguments, so they may be null or of
		// any type; getMessage then formats with them directly.
		m_args = args;
		m_exception = cause;
		m_errorCode = errorCode;
		m_isCheckedException = isCheckedException;

		// Derives bundle and key from the class name, e.g. a.b.Outer$Inner gives bundle
		// "a/b/OuterResources" and key "Inner", while a.b.Plain gives bundle "a/b/PlainResources"
		// and key "Plain".
		String resourceID = cause.getClass().getName();

		resourceID = resourceID.replace('.', '/');

		int delim = resourceID.lastIndexOf('$');
		if (delim != -1)
		{
			m_strID = resourceID.substring(delim + 1);

			resourceID = resourceID.substring(0, delim);
		}
		else
		{
			delim = resourceID.lastIndexOf('/');
			if (delim != -1)
			{
				m_strID = resourceID.substring(delim + 1);
			}
			else
			{
				m_strID = resourceID;
			}
		}

		// The bundle name keeps '/' separators rather than dots.
		m_resourceID = resourceID + "Resources";
        
        initErrorCode();
        getErrorMessages ();
    }

	/**
	 * Constructor with Error code, resource ID, string ID and args as parameters.
	 * 
	 * @param resourceBundle    Resource Bundle ID
	 * @param errorStringID     Error string ID
	 * @param classLoader       Class Loader
	 * @param errorCode			Error Code
	 * @param args              An array of substitution arguments
	 * @param cause             The exception this worker belongs to
	 */
    ExceptionWorker(String resourceBundle,
                    String errorStringID,
                    ClassLoader classLoader, 
					String errorCode,
                    Object[] args,
                    Throwable cause,
					boolean isCheckedException)
    {
		m_isCheckedException = isCheckedException;
		m_args = verifyArguments(args);
		m_exception = cause;
		m_errorCode = errorCode;
		m_resourceID = resourceBundle;           
        m_strID = errorStringID;
        m_classLoader = classLoader;
	// exception has to be specified!
	assert cause != null;
	initErrorCode();
	getErrorMessages ();
    }

	/**
	 * Constructor with Error code, args and already resolved messages as parameters.
	 * 
	 * @param errorCode         Error Code
	 * @param args              An array of substitution arguments
	 * @param cause             The exception this worker belongs to
	 * @param messages          Messages keyed by locale
	 */
    ExceptionWorker(String errorCode,
                    Object[] args, 
                    Throwable cause,
                    HashMap messages,
					boolean isCheckedException)
    {
		// No bundle data is set here, so getMessage can only use the given messages map; a locale
		// missing from it yields null.
		m_isCheckedException = isCheckedException;
		m_args = verifyArguments(args);
		m_exception = cause;
		m_errorCode = errorCode;
		m_errorMessages = messages;
    }


	/**
	 * Get the cause of the wrapped exception.
	 */
	protected Throwable getCause()
    {
        return m_exception.getCause();        
    }	

	/**
	 * Get the message locale.
	 */
	public static Locale getMessageLocale()
	{
		// Lookup order is the thread's locale, then the JVM default, then English.
		Locale defaultLocale =  (Locale)s_threadLocale.get();
		if ( defaultLocale == null )
			defaultLocale = Locale.getDefault();
		if ( defaultLocale == null )
			return DEFAULT_LOCALE; 
		return defaultLocale;
	}

	protected boolean isCheckedException()
	{
		return m_isCheckedException;
	}
	
    /**
	 * Get the localized message of the exception.
	 * @return The message as a String
	 */
    public String getMessage(Locale currLocale)
    {
        String msg = null;

        // try to look in cache first
        if (m_errorMessages.containsKey(currLocale))
        {
            msg = (String)m_errorMessages.get(currLocale);
        }
        else
        {
            if (m_resourceID != null &&
                m_classLoader != null &&
                m_strID != null)
            {
                try
                {
                    ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID, currLocale, m_classLoader);
                    msg = constructErrorMessage(bundle, currLocale);

                    //update the cached message if it's different than the default message
                    if (!msg.equalsIgnoreCase(m_defaultErrorMessage))
                    {
                        m_errorMessages.put(currLocale, msg);
                    }
                }
                catch(Exception e)
                {
                    if (LOG.isDebugEnabled())
                        LOG.debug("getErrorMessage(): cannot obtain string, bundle: " +
                                    m_resourceID + ", strID: " +
                                    m_strID + ", locale: " +
                                    currLocale, e);
                }
            }
        }
		// Falls back to the English message built at construction; null only when even that bundle
		// was missing.
		if (msg == null)
		{
			msg = m_defaultErrorMessage;
		}
		if (msg != null)
		{
			// Each message is treated as a MessageFormat pattern, so a literal quote or brace in a
			// bundle string must be escaped there.
			MessageFormat format = new MessageFormat(msg, currLocale);
			return format.format(m_args);
		}
		return null;
    }

	/**
	 * Get the detailed message.
     * @param locale
	 * @return string representing the detailed message
	 */
    public String getDetailMessage(Locale locale){
      StringBuffer builder = new StringBuffer();
      String errorMsg = getMessage(locale);
      builder.append(errorMsg);
      Throwable cause = getCause();
      if (cause != null){
        String detail = null;
        if (cause instanceof IException) {
          IException bobjException = (IException) cause;
          detail = bobjException.getDetailMessage(locale);
        } else {
          detail = cause.getLocalizedMessage();
        }
        // The cause's text follows after a single space; a cause with no message adds the text
        // "null".
        builder.append(EMPTY_SPACE);
        builder.append(detail);
      }
      return builder.toString();
    }
	
	/**
	 * Set the message locale for the current thread.
	 */
	public static void setThreadLocale(Locale locale)
    {
		s_threadLocale.set(locale);
    }

	/**
	 * Serialize the exception with its cached messages and arguments.
	 */
	public String serialize(String stackTrace)
	{
		// Without installed languages the cache was filled only for English and the default
		// locale, so the bundle files are scanned first to add more languages to the serialized
		// form.
		checkForMoreLanguages();
		ExceptionSerializer serializer = new ExceptionSerializer(	this, 
  																	m_errorMessages,
																	m_args,
																	stackTrace);

		return serializer.serialize();
	}

	protected void setStackTrace(String stack)
	{
		m_stackTrace = stack;
	}

	public String getErrorCode()
	{
		return m_errorCode;
	}

	public Object[] getParams()
	{
		return m_args;
	}

	public String getDeeperErrorCode()
	{
		//return deeper getErrorCode of a combination of IException-Throwable-Cause objects,
		//if none of them is IException, this will return m_errorCode of this object 

		String code = m_errorCode;
      	Throwable baseException = getCause();
        // Walks the cause chain and stops at the first IException, even if its code is null; that
        // case keeps this worker's code.
        while (baseException!=null)
        {
      		if ( baseException instanceof IException )
            {
        		IException baseEx = (IException)baseException;
       			String tmpErrorCode = baseEx.getErrorCodeString();
        		if ( tmpErrorCode != null )
            		code = tmpErrorCode;
        		break;
            }
      		baseException = baseException.getCause();
        }
     	return code;
	}

	static Throwable deserialize(String serializedException)
	{
 
		return ExceptionSerializer.deserialize(serializedException);
	}



	/**
	 * Get all error messages if they are not cached
	 */        
    private void getErrorMessages ()
    {

		if (m_resourceID == null ||
			m_classLoader == null)
		{
			LOG.error("getErrorMessage():  resourceID or classLoader is null");
		
			return;
		}
				
		//cache the default all English Message
		try
		{
			ResourceBundle defaultBundle = ResourceBundle.getBundle
				(m_resourceID, Locale.ENGLISH, m_classLoader);
			// Built in English regardless of the message locale, so getMessage always has a
			// fallback text.
			m_defaultErrorMessage = constructErrorMessage(defaultBundle, Locale.ENGLISH);
		}
		catch(MissingResourceException e)
		{
            if (LOG.isDebugEnabled())
            {
				LOG.debug(ExceptionWorker.class.getName() +
                            ".getErrorMessage(): cannot obtain default string English bundle. " +
                            m_resourceID + ", strID: " + m_strID);
			}        
		}

		// cache other messages
		List locales = null;
		try
		{
			locales = getSupportedLanguages();
		}
		catch( LangException e )
		{
			// Remembered so that serialize can later look for languages through the bundle files
			// instead.
			m_installedLanguagesMissing = true;
			LOG.error("getErrorMessage(): cannot obtain installed locales");
		}
		
		cacheErrorMessages(locales);

		// Check to see if the default locale is a different language, then check the corresponding
		// resource bundle and get the localized error code.
		Locale defaultLocale = Locale.getDefault();
		// The JVM default locale is cached separately only when it is neither English nor among
		// the installed locales already cached.
		if ( defaultLocale != null &&
			 !defaultLocale.equals(Locale.ENGLISH) && 
			 (locales == null || !locales.contains(defaultLocale)) )
		{
			try
			{
				ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID, defaultLocale, m_classLoader);
				// This overwrites any error code already set, including one passed to the
				// constructor, whenever the default locale's bundle has a "_code" key.
				m_errorCode = bundle.getString(m_strID + "_code");					
				String message = constructErrorMessage(bundle, defaultLocale);
				m_errorMessages.put(defaultLocale, message);
			}
			catch(MissingResourceException e)
			{
	            if (LOG.isDebugEnabled())
				{
					LOG.debug(ExceptionWorker.class.getName() + ".getErrorMessage(): cannot obtain resource bundle. " +
									m_resourceID + ", strID: " + m_strID + ", locale: " + defaultLocale.toString());
				}        
			}
		}

        return;
    }    
    
	/**
	 * Cache all resources from this resource bundle for the languages list
	 * @param locales list
	 */
    private void cacheErrorMessages(List locales)
    {
        if (locales != null)
        {
            Iterator localeIter = locales.iterator();
            
            while (localeIter.hasNext())
            {                
                Locale locale = (Locale)localeIter.next();
                
                try
                {
                    ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID, locale, m_classLoader);
					String message = constructErrorMessage(bundle, locale);
					    
					// Keeps the first message cached per locale; later passes, such as
					// checkForMoreLanguages, never replace one.
					if (!m_errorMessages.containsKey(locale))
					{
						m_errorMessages.put(locale, message);
					}
                }
                catch(Exception e)
                {
                    if (LOG.isDebugEnabled())
                    	LOG.debug("getErrorMessage(): cannot obtain string. bundle: " +
                                    m_resourceID + ", strID: " + 
                                    m_strID + ", locale: " + locale, e);
                }
            }
        }
    }

	/**
	 *	Collect the locales of the available resource files when the installed
	 *  languages could not be obtained.
	 */
	private void checkForMoreLanguages()
	{
		if ( m_installedLanguagesMissing )
		{
			List locales = ResourceFinder.findResourceLocales(m_classLoader,m_resourceID);
			cacheErrorMessages(locales);
		}
	}

    /**
	 *  Get a list of supported locales/languages.
     *
     *  @return Locale List
     */              
    private List getSupportedLanguages() throws LangException
    {
        LangMgr lmgr = LangMgr.makeLangMgr();
               
        return lmgr.getInstalledLocales(); 
    }
	
	/**
     * Make the arguments to string
     *
     * @param args An array of substitution arguments
     * @return Object [] containing string argument if chosen args are not supported
     */
     private Object [] verifyArguments(Object [] args) 
     {
		if (args != null)
		{
			// Strings, dates, numbers and booleans are kept; anything else becomes its toString
			// and null becomes the text "null", so arguments stay formattable and serializable. A
			// null array becomes an empty one.
			Object [] verifiedArgs = new Object[args.length];

			for (int i = 0 ; i < args.length; i++)
			{
				Object arg = args[i];
				if (arg instanceof String ||
					arg instanceof Date ||
					arg instanceof Number ||
					arg instanceof Boolean)
				{
					verifiedArgs[i] = arg;
				}
				else if (arg != null)
				{
					verifiedArgs[i] = arg.toString();
				}
				else
				{
					verifiedArgs[i] = "null";
				}
				
			}
			return verifiedArgs;
		}
		else 
		{
			return new Object[0];	
		}
     }

	/**
	 * print propagated stacktrace...
	 */
	protected void printStackTrace()
	{
		printStackTrace(System.err);
	}

	/**
	 * print propagated stacktrace...
	 */
	protected void printStackTrace(PrintStream s)
	{
		if( m_stackTrace != null )
			s.print(m_stackTrace);
		else
			m_exception.getCause().printStackTrace(s);
	}

	private String constructErrorMessage(ResourceBundle bundle, Locale locale)
    {
		String message = null;

		if (m_exception instanceof IInternalException)
		{
			// An IInternalException can build the text itself; returning null falls through to the
			// plain bundle string.
			message = ((IInternalException)m_exception).constructErrorMessage(bundle, locale, m_strID);
		}

        if (message == null)
        {
			// Throws MissingResourceException when the key is absent, which the callers catch.
			message = bundle.getString(m_strID);

			if (m_errorCode != null && m_errorCode.length() != 0)
			{
				// E.g. "Disk full" with code "E42" becomes "Disk full (E42)".
				message = message + " (" + m_errorCode + ")";
			}
        }

		return message;
	}

	
	/**
	 * Retrieves the error code for this exception from the resource bundle
	 * of the message locale if no error code is set yet.
	 */
	private void initErrorCode()
	{
		// Runs only when no code was passed in, and uses the message locale, which is per thread.
		if (m_errorCode == null)
		{
			Locale defaultLocale = getMessageLocale();
			
			try
			{
				ResourceBundle bundle = ResourceBundle.getBundle(m_resourceID, defaultLocale, m_classLoader);
				m_errorCode = bundle.getString(m_strID + "_code");					
			}
			catch(MissingResourceException e)
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("getErrorMessage(): cannot obtain string. bundle: " +
								m_resourceID + ", strID: " + m_strID + "_code", e);
				}
			}
		}
	}

	private String m_defaultErrorMessage;

    private boolean m_installedLanguagesMissing = false;    

	private Object[] m_args;
	private String m_errorCode;
	private Throwable m_exception;
	private String m_resourceID;
	private ClassLoader m_classLoader;
	private String m_strID;
	private boolean m_isCheckedException = false;

	private String m_stackTrace = null;

    private HashMap m_errorMessages = new HashMap();

    private static final String EMPTY_SPACE = " ";
    private static final ILogger LOG = LoggerManager.getLogger(ExceptionWorker.class);

	private static ThreadLocal s_threadLocale = new ThreadLocal();
	
	private static final long serialVersionUID = 854575151617074882L;
}
