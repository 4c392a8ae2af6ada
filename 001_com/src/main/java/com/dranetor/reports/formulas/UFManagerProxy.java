/*
 * Connects formula evaluation to a native user-function manager through one eagerly built
 * singleton. The constructor tries to load the native library from the configured manager
 * directory. getLoadedLibraries then initializes the native manager, lists its functions and
 * groups them into NonJavaFormulaFunctionLibrary objects keyed by lowercased DLL name. startJob,
 * endJob and callFunction wrap each native call between beginCall and endCall, which count active
 * calls under this object's monitor. Loading holds loadLock and waits until that count reaches
 * zero, while beginCall rejects new calls whenever the lock is held, so a reload waits for running
 * calls and refuses new ones.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class UFManagerProxy
{
    /**
     * Read once at class initialization from the default Engine; it supplies the manager directory
     * for both System.load and the native initialize call.
     */
    private static final ConfigurationManager configurationManager = Engine
            .getDefault().getConfigurationManager();

    private static final String managerDirectoryKey = "NonJavaExternalFunctionLibraries.managerDirectory";

    private static final Logger logger = Logger
            .getLogger("com.dranetor.reports.formulas.UFManagerProxy");

    /**
     * Declared after configurationManager and logger because the constructor reads both; placed
     * above them, it would run while they were still null during static initialization.
     */
    private static final UFManagerProxy INSTANCE = new UFManagerProxy();

    /**
     * True only when System.load succeeded; loadLibraries does nothing without it and beginCall
     * asserts on it.
     */
    private boolean loaded;

    /**
     * Set after a completed enumeration, so the next load terminates the native manager before
     * initializing it again.
     */
    private boolean initialized;

    /**
     * Keyed by lowercased DLL name and changed only while loadLock is held.
     */
    private Map<String, NonJavaFormulaFunctionLibrary> libraries;

    /**
     * Held for a whole load; beginCall checks whether it is held to decide whether a native call
     * may start.
     */
    private final ReentrantLock loadLock = new ReentrantLock();

    /**
     * Guarded by this object's monitor; it is raised in beginCall, lowered in endCall and waited
     * on in lockAndAwaitIdle.
     */
    private int activeCalls = 0;

    /**
     * These methods are implemented in the jrcufmanager native library; their int results, except
     * the function count, are result codes read through ResultCode2.fromValue.
     */
    private native int JRCUFManagerInitialize(String sPath);

    private native int JRCUFManagerTerminate();

    private native int JRCUFManagerGetNumFunctions();

    private native int JRCUFManagerGetFunctionInfo(int iFunction,
            UFLFunctionInfo fInfo);

    private native void JRCUFManagerStartJob(int iJobNumber);

    private native void JRCUFManagerEndJob(int iJobNumber);

    private native int JRCUFManagerCallFunction(int iFunction,
            UFParamBlock pblk);

    /**
     * A load failure is only logged at debug level, leaving loaded false instead of failing
     * construction of the singleton.
     */
    private UFManagerProxy()
    {
        libraries = new HashMap<String, NonJavaFormulaFunctionLibrary>();
        loaded = false;
        initialized = false;
        try
        {
            // The path is the normalized directory plus the platform library name, for example
            // "/opt/ufl/" plus "libjrcufmanager.so" on Linux or "jrcufmanager.dll" on Windows.
            System.load(getManagerDirectory()
                    + System.mapLibraryName("jrcufmanager"));
            loaded = true;
        }
        catch (Throwable t)
        {
            if (logger.isDebugEnabled())
            {
                logger
                        .debug("The following error was thrown while loading the UFManager: "
                                + t);
            }
        }
    }

    @Override
    protected void finalize()
    {
        if (loaded)
        {
            JRCUFManagerTerminate();
        }
    }

    public static final UFManagerProxy getInstance()
    {
        return INSTANCE;
    }

    public static final String getManagerDirectoryKey()
    {
        return managerDirectoryKey;
    }

    public static final ConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }

    public Collection<NonJavaFormulaFunctionLibrary> getLibraries()
    {
        // Returns a copy of the map's values taken under the load lock, without loading, so it is
        // empty until getLoadedLibraries has run.
        loadLock.lock();
        try
        {
            return new ArrayList<NonJavaFormulaFunctionLibrary>(libraries.values());
        }
        finally
        {
            loadLock.unlock();
        }
    }

    /**
     * Each call runs a full load, so every call terminates the native manager and builds the
     * libraries again.
     */
    public Collection<NonJavaFormulaFunctionLibrary> getLoadedLibraries()
    {
        loadLibraries();
        return getLibraries();
    }

    private static String getManagerDirectory()
    {
        String result = configurationManager
                .getString(managerDirectoryKey);
        if (result == null)
        {
            if (logger.isDebugEnabled())
            {
                logger
                        .debug("Warning: Unable to get the manager directory from the configuration manager. Non Java UFLs may not load correctly.");
            }
            result = "";
        }
        else
        {
            result = result.trim();
            if (result.length() > 0 && !result.endsWith("/")
                    && !result.endsWith("\\"))
            {
                result += "/";
            }
        }
        return result;
    }

    /**
     * Takes loadLock and waits for active calls to finish, ends any earlier native session,
     * initializes the manager, then builds one proxy per function index. Each return path goes
     * through the finally block, so the lock is always released.
     */
    private void loadLibraries()
    {
        if (!loaded)
        {
            return;
        }
        lockAndAwaitIdle();
        try
        {
            if (initialized)
            { // To allow for Reloading
                // Terminating and clearing first prevents the new enumeration from being mixed
                // with proxies whose indexes belonged to the earlier session.
                JRCUFManagerTerminate();
                libraries.clear();
                initialized = false;
            }
            // Initialize the manager
            try
            {
                ResultCode2 rc = ResultCode2
                        .fromValue(JRCUFManagerInitialize(getManagerDirectory()));
                if (rc != ResultCode2.NO_ERROR)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger
                                .debug("Error Initializing JRCUFManager: Error='"
                                        + rc + "'");
                    }
                    // An initialization failure leaves initialized false and the map empty, so
                    // getLibraries returns an empty collection.
                    return;
                }
            }
            catch (Exception e)
            {
                if (logger.isDebugEnabled())
                {
                    logger
                            .debug("Error Initializing JRCUFManager: Exception from native method:'"
                                    + e + "'");
                }
                return;
            }

            // Enumerate available functions and new containers as appropriate
            int numFunctions = JRCUFManagerGetNumFunctions();
            for (int i = 0; i < numFunctions; i++)
            {

                // A fresh info object is used for each index because the native call fills it in.
                UFLFunctionInfo fInfo = new UFLFunctionInfo();
                try
                {
                    ResultCode2 rc = ResultCode2
                            .fromValue(JRCUFManagerGetFunctionInfo(i, fInfo));
                    if (rc != ResultCode2.NO_ERROR)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger
                                    .debug("Error Getting Function Info: Function Index="
                                            + i + " Error='" + rc + "'");
                        }
                        // A failing index is skipped and enumeration goes on with the next one.
                        continue;
                    }
                }
                catch (Exception e)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger
                                .debug("Error Getting Function Info: Exception from native method:'"
                                        + e + "'");
                    }
                    continue;
                }

                // Lowercasing the key merges names that differ only in case into one library,
                // which keeps the first spelling seen.
                String dllName = fInfo.DLLName.toLowerCase();
                NonJavaFormulaFunctionLibrary lib = libraries
                        .get(dllName);
                if (lib == null)
                {
                    lib = new NonJavaFormulaFunctionLibrary(fInfo.DLLName,
                            this);
                    libraries.put(dllName, lib);
                }

                try
                {
                    // The proxy keeps the native index i, which callFunction later passes back
                    // through getFunctionNumber.
                    lib.addProxyFunction(UFFunctionProxy.create(i, fInfo, lib));
                }
                catch (FormulaFunctionSetupException e)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger
                                .debug("Error Creating UFFunctionProxy:'" + e + "'");
                    }
                }
            }
            // This is reached only when initialization succeeded; a failure on a single function
            // does not prevent it.
            initialized = true;
        }
        finally
        {
            unlockLoad();
        }
    }

    /**
     * beginCall sits outside the try, so a rejected call throws AccessException without running
     * endCall and the count stays balanced. Native exceptions are only logged.
     */
    public void startJob(int iJobNumber) throws AccessException
    {
        beginCall();
        try
        {
            JRCUFManagerStartJob(iJobNumber);
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Error Starting Job: JobId=" + iJobNumber
                        + " Exception from native method:'" + e + "'");
            }
        }
        finally
        {
            endCall();
        }
    }

    public void endJob(int iJobNumber) throws AccessException
    {
        beginCall();
        try
        {
            JRCUFManagerEndJob(iJobNumber);
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Error Ending Job: JobId=" + iJobNumber
                        + " Exception from native method:'" + e + "'");
            }
        }
        finally
        {
            endCall();
        }
    }

    /**
     * A non-zero result code becomes a FormulaFunctionCallException whose message key comes from
     * the code and the block's userErrorString. Any other exception is wrapped with the
     * internal-error key.
     */
    void callFunction(UFFunctionProxy function, UFParamBlock pb)
            throws FormulaFunctionCallException, AccessException
    {
        beginCall();
        try
        {
            final int functionIndex = function.getFunctionNumber();
            try
            {
                ResultCode2 rc = ResultCode2.fromValue(JRCUFManagerCallFunction(
                        functionIndex, pb));
                if (rc != ResultCode2.NO_ERROR)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Error Calling Function: Function='"
                                + function + "' Error='" + rc + "'");
                    }
                    throw new FormulaFunctionCallException("JRC00003052", "",
                            FormulaResources.getResources(), rc.getMessageKey(pb.userErrorString), 
                            new String[] {pb.userErrorString}, null);
                }
            }
            catch (FormulaFunctionCallException e)
            {
                // Rethrown as is, so the general catch below does not wrap it a second time.
                throw e;
            }
            catch (Exception e)
            {
                throw new FormulaFunctionCallException("JRC00003053", "",
                        FormulaResources.getResources(), "UFErrorInternalError",
                        new String[] {pb.userErrorString}, e);
            }
        }
        finally
        {
            endCall();
        }
    }

    /**
     * Takes the load lock before entering the monitor. wait releases the monitor so endCall can
     * decrement and notify. Interrupts are ignored, and the loop keeps waiting until activeCalls
     * is zero.
     */
    private void lockAndAwaitIdle()
    {
        loadLock.lock();
        synchronized (this)
        {
            while (activeCalls != 0)
            {
                try
                {
                    this.wait();
                }
                catch (InterruptedException ie)
                {
                    // ok continue
                }
            }
        }
    }

    private void unlockLoad()
    {
        loadLock.unlock();
    }

    /**
     * Counting and checking the lock happen under the same monitor that lockAndAwaitIdle uses, so
     * a call either starts before the wait sees the count or is rejected.
     */
    private synchronized void beginCall() throws AccessException
    {
        if (!loaded)
        {
            CrystalAssert
                    .ASSERT(false,
                            "The jrcufmanager DLL was not found, should not be trying to access on java UFLs");
        }
        if (!loadLock.isLocked())
        {
            ++activeCalls;
        }
        else
        {
            throw new AccessException("JRC00003054",
                    "Unable to call the UFL, another thread is loading the UFManager");
        }
    }

    /**
     * Wakes the loader waiting in lockAndAwaitIdle, which checks the count again and goes back to
     * waiting while it is still non-zero.
     */
    private synchronized void endCall()
    {
        --activeCalls;
        this.notify();
    }

    public static class AccessException extends CrystalException
    {
        public AccessException(String msgid, String userStr)
        {
            super(msgid, userStr, null, null);
        }
    }
}
