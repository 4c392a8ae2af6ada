/*
 * An unchecked exception that passes all of its message work to an ExceptionWorker, which every
 * constructor creates from the error code, parameters, resource or group ids and a class loader.
 * The constructors differ only in where that class loader comes from: an explicit argument, the
 * class of a given throwable, or this exception's own runtime class. The cause can be set only
 * through a constructor. The two deserialising constructors build the worker from a map of
 * already-resolved messages instead of a class loader. The message, detail, error-code, parameter
 * and serialise methods all read from that one worker.
 */
package com.torvevia.foundation.exception;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

// Referenced classes of package com.torvevia.foundation.exception:
//            IInternalException, ExceptionWorker
// The unchecked twin of CheckedException: the same constructors and message handling.

public class UncheckedException extends RuntimeException
    implements IInternalException
{

    public UncheckedException(String resourceID, String GroupID, String errorCode, Object params[], Throwable cause)
    {
        // The cause goes to the superclass here, because setCause below always throws.
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, GroupID, getClass().getClassLoader(), errorCode, params, this, false);
    }

    public UncheckedException(String resourceID, String GroupID, String errorCode, Object params[], ClassLoader classLoader, Throwable cause)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, GroupID, classLoader, errorCode, params, this, false);
    }

    public UncheckedException(String resourceID, String GroupID, String errorCode, Object params[], Object creator, ClassLoader classLoader, Throwable cause)
    {
        super(cause);
        m_creator = null;
        // Of the constructors shown, only this one keeps a creator, which constructErrorMessage
        // later hands the lookup to.
        m_creator = creator;
        m_worker = new ExceptionWorker(resourceID, GroupID, classLoader, errorCode, params, this, false);
    }

    public UncheckedException(String resourceID, String GroupID, String errorCode, Object params[], Throwable cause, Throwable creator)
    {
        super(cause);
        m_creator = null;
        // Only the class loader of creator is used, and creator is not stored. A null creator
        // falls back to getClass(), which is the runtime subclass, so a subclass in another module
        // resolves its resources through its own loader.
        ClassLoader classLoader = creator != null ? creator.getClass().getClassLoader() : getClass().getClassLoader();
        m_worker = new ExceptionWorker(resourceID, GroupID, classLoader, errorCode, params, this, false);
    }

    public UncheckedException(String resourceID, String errorCode, Object params[], Throwable cause)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, errorCode, getClass().getClassLoader(), params, this, false);
    }

    public UncheckedException(String resourceID, String errorCode, Object params[], ClassLoader classLoader, Throwable cause)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, errorCode, classLoader, params, this, false);
    }

    public UncheckedException(Throwable exception, String resourceID, String errorCode, Object params[], Throwable cause)
    {
        super(cause);
        m_creator = null;
        ClassLoader classLoader = exception != null ? exception.getClass().getClassLoader() : getClass().getClassLoader();
        m_worker = new ExceptionWorker(resourceID, errorCode, classLoader, params, this, false);
    }

    /**
     * With no cause argument, the superclass cause stays unset; these three-argument forms are for
     * errors that have no underlying throwable.
     */
    public UncheckedException(String resourceID, String errorCode, Object params[])
    {
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, errorCode, getClass().getClassLoader(), params, this, false);
    }

    public UncheckedException(String resourceID, String errorCode, Object params[], ClassLoader classLoader)
    {
        m_creator = null;
        m_worker = new ExceptionWorker(resourceID, errorCode, classLoader, params, this, false);
    }

    public UncheckedException(Throwable cause, String resourceID, String errorCode, Object params[])
    {
        m_creator = null;
        // Here cause only chooses the class loader and is not passed to super, so getCause()
        // returns null for this constructor.
        ClassLoader classLoader = cause != null ? cause.getClass().getClassLoader() : getClass().getClassLoader();
        m_worker = new ExceptionWorker(resourceID, errorCode, classLoader, params, this, false);
    }

    /**
     * With no resource id, the worker is built from the error code and parameters alone.
     */
    protected UncheckedException(String errorCode, Object params[], Throwable cause)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(errorCode, params, getClass().getClassLoader(), this, false);
    }

    public UncheckedException(Object params[], Throwable cause, String errorCode)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(errorCode, params, getClass().getClassLoader(), this, false);
    }

    public UncheckedException(String errorCode, Object params[], ClassLoader classLoader, Throwable cause)
    {
        super(cause);
        m_creator = null;
        m_worker = new ExceptionWorker(errorCode, params, classLoader, this, false);
    }

    public UncheckedException(Throwable exception, Object params[], Throwable cause, String errorCode)
    {
        super(cause);
        m_creator = null;
        ClassLoader classLoader = exception != null ? exception.getClass().getClassLoader() : getClass().getClassLoader();
        m_worker = new ExceptionWorker(errorCode, params, classLoader, this, false);
    }

    public void setCause(Throwable cause)
    {
        // Any call fails, so existing code that attaches a cause after construction breaks at run
        // time rather than silently keeping a null cause.
        throw new UnsupportedOperationException("Please pass the cause to the constructor");
    }

    protected UncheckedException(Object params[], Throwable cause, String errorCode, HashMap deserializedMessages)
    {
        super(cause);
        m_creator = null;
        // Passes the map of deserialised messages and true, where the other constructors pass a
        // class loader and false; no class loader is consulted here.
        m_worker = new ExceptionWorker(errorCode, params, this, deserializedMessages, true);
    }

    protected UncheckedException(Object params[], String errorCode, HashMap deserializedMessages)
    {
        m_creator = null;
        m_worker = new ExceptionWorker(errorCode, params, this, deserializedMessages, true);
    }

    public String getMessage()
    {
        // Uses the locale from ExceptionWorker.getMessageLocale, so callers that want another
        // language call the Locale overload.
        return getMessage(getMessageLocale());
    }

    public String getMessage(Locale locale)
    {
        return m_worker.getMessage(locale);
    }

    public String getDetailMessage()
    {
        return getDetailMessage(getMessageLocale());
    }

    public String getDetailMessage(Locale locale)
    {
        return m_worker.getDetailMessage(locale);
    }

    public static Locale getMessageLocale()
    {
        return ExceptionWorker.getMessageLocale();
    }

    public String serialize()
    {
        // The stack trace is rendered to text first, then the worker includes it in its serialised
        // form together with the code and parameters.
        String stack = com.torvevia.foundation.exception.ExceptionSerializer.getStackTrace(this);
        return m_worker.serialize(stack);
    }

    public static void setThreadLocale(Locale tLocale)
    {
        ExceptionWorker.setThreadLocale(tLocale);
    }

    public String getErrorId()
    {
        return m_worker.getErrorCode();
    }

    public String getErrorCodeString()
    {
        return m_worker.getDeeperErrorCode();
    }

    protected ExceptionWorker getWorker()
    {
        return m_worker;
    }

    public Object[] getParams()
    {
        return m_worker.getParams();
    }

    public String constructErrorMessage(ResourceBundle resourceBundle, Locale locale, String nlsId)
    {
        // Returns null unless a creator was stored and it implements IInternalException; a creator
        // of any other type is ignored.
        if(m_creator instanceof IInternalException)
            return ((IInternalException)m_creator).constructErrorMessage(resourceBundle, locale, nlsId);
        else
            return null;
    }

    private static final long serialVersionUID = -6387523311406577290L;
    /**
     * Set by every constructor and never replaced, so each message and code accessor can read it
     * without a null check.
     */
    private ExceptionWorker m_worker;
    protected Object m_creator;
}
