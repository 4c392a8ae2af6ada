/*
 * Loads the native crdbjnibridge library and exposes its entry points as static methods.
 * Initialize is the only method that loads the library. It calls loadLibraryIfNeeded, then passes
 * the directory where the library was found to the native Initialize, which returns the engine
 * handle. Every other native method takes that engine handle first, and most also take a
 * connection handle or another handle returned by an earlier native call. None of them load the
 * library themselves, so they depend on Initialize having run first. The static fields
 * dirPathToLibrary and isLibraryLoaded carry the result of the one successful load to later calls.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableIndex;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryCapability;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.io.File;
import java.util.Locale;

/**
 * Java side of the JNI bridge: loads the native crdbjnibridge library
 * and declares its native methods.
 */
public class CRDBJNIBridge {

	/** Directory the native library was loaded from. */
	private static String dirPathToLibrary = null;

	/**
	 * System.mapLibraryName turns this base name into the platform file name, for example
	 * "crdbjnibridge.dll" on Windows or "libcrdbjnibridge.so" on Linux.
	 */
	private static final String libraryFileNameBase = "crdbjnibridge";
	
	/**
	 * Set to true only after a load succeeds, so a failed attempt is tried again on the next
	 * Initialize call.
	 */
	private static boolean isLibraryLoaded = false;
	
    /**
     * Relative install path. It is used only in the Windows fallback, after a drive letter and a
     * separator, as in "C:" then separator then this path.
     */
    protected static final String COMMON_BIN = "Program Files\\SAP BusinessObjects\\SAP BusinessObjects Enterprise XI 4.0\\win32_x86";
	
    /**
     * <p>Creates the native portion of the connector, and returns a "handle" to it.
     * This handle is used in every further call to this native connector.</p> 
     * @param crdbDriverName The name of the actual connector.
     * @param runtimeLocation The runtime location value.
     * @param languageCode The language code.
     * @return The handle for the connector.
     * @throws DBException Error attempting to load the underlying driver library, or create / obtain a handle for it.
     */
    public static long Initialize ( String crdbDriverName, int runtimeLocation, String languageCode ) throws DBException {
        // Must come before the native call: the private native Initialize is linked from the
        // library loaded here, and dirPathToLibrary is set only by a successful load.
        loadLibraryIfNeeded();
        return Initialize(crdbDriverName, runtimeLocation, languageCode, dirPathToLibrary);
    }
    
    /**
     * <p>The native library containing the JNI methods should be natively loaded in this method.</p>
     * <p> If the library cannot be loaded, a DBException will be thrown.</p> 
     * 
     * @throws DBException Thrown if the library cannot be loaded.
     */
	private static void loadLibraryIfNeeded() throws DBException
	{
		if (!isLibraryLoaded)
		{
			String commonBinDir = null;
			StringBuffer fullPathToLibrary = new StringBuffer();
            try
            {    
                // A null CommonBinDir falls back to the canonical path of the current working
                // directory.
                CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
                commonBinDir = conf.getString("CommonBinDir");
                if (commonBinDir == null)
                	commonBinDir = new File(".").getCanonicalPath(); 
                
                fullPathToLibrary = new StringBuffer(commonBinDir);
                // A separator is appended unless the directory already ends in one. For example,
                // "C:\bin" becomes "C:\bin\crdbjnibridge.dll", while "C:\bin\" is used as is. An
                // empty string makes charAt throw, and the catch below then tries loadLibrary.
                char lastCharOfCommonBinDir = commonBinDir.charAt(commonBinDir.length() - 1);
                if (lastCharOfCommonBinDir != '/' && lastCharOfCommonBinDir != '\\' && lastCharOfCommonBinDir != File.separatorChar)
                	fullPathToLibrary.append(File.separatorChar);
                
                String libraryFileName = System.mapLibraryName(CRDBJNIBridge.libraryFileNameBase);
				fullPathToLibrary.append(libraryFileName);
            	
            	boolean foundLib = false;
                File binDir = new File(fullPathToLibrary.toString());
                // The fallback locations are searched only when no file exists at the configured
                // path. Otherwise that path is loaded directly.
                if (!binDir.exists()) 
                {
                	// Only on Windows, C: and then D: are probed under COMMON_BIN, and the first
                	// drive where the file exists is used.
                	String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
                	if( os.indexOf("windows") >= 0 )
		            {
						String roots[] = {"C:", "D:"};
						for (int i = 0; i < roots.length; i++)
						{
                			fullPathToLibrary = new StringBuffer(roots[i]);
                			fullPathToLibrary.append(File.separatorChar);
							fullPathToLibrary.append(COMMON_BIN);
							// Records the candidate directory on each pass, so after a break it
							// names the folder that holds the found file.
							commonBinDir = fullPathToLibrary.toString();
							fullPathToLibrary.append(File.separatorChar).append(libraryFileName);
                			binDir = new File(fullPathToLibrary.toString());
                			if (binDir.exists())
                			{
                				foundLib = true;
                				break;
                			}						
						}							
		            }
                	// otherwise fall back to the current dir "."
                	if(!foundLib)
					{
						// The working directory is used without checking that the file exists. If
						// it is missing, System.load throws and the catch below takes over.
						fullPathToLibrary = new StringBuffer(new File(".").getCanonicalPath());
						commonBinDir = fullPathToLibrary.toString();
						fullPathToLibrary.append(File.separatorChar).append(libraryFileName);
					}
                }			    
                
		        // System.load needs an absolute path and throws an UnsatisfiedLinkError if the
		        // file is missing or cannot be linked. That error is a Throwable, so it reaches
		        // the catch.
		        System.load(fullPathToLibrary.toString());
			}
			catch (Throwable t1)
			{
                  // If we can't load the library from our typical place, let's try
                  // to load it from the library path.
                  try {
                        // The second attempt searches java.library.path by base name, so it does
                        // not depend on any of the directories tried above.
                        System.loadLibrary(CRDBJNIBridge.libraryFileNameBase);
                        
                        // The exact folder is unknown after loadLibrary, so "." is passed to the
                        // native Initialize as its directory.
                        dirPathToLibrary = ".";
                        isLibraryLoaded = true;
                        return;
                  } catch (Exception exp) {
                        // Only this branch prints the second failure's stack trace. Both branches
                        // then throw the same DBException.
                        exp.printStackTrace();                        
        			// The message and cause come from t1, the first failure. The reported path is
        			// the last full path tried, not the loadLibrary attempt.
        			throw new DBException("CRC00000178", t1.getMessage(), DatabaseConnectorResources.getFactory(), "FailedToLoadCRDBJNIBridgeLibrary",
        					fullPathToLibrary.toString(), t1);
                  } catch (Throwable t2) {                  
        			throw new DBException("CRC00000178", t1.getMessage(), DatabaseConnectorResources.getFactory(), "FailedToLoadCRDBJNIBridgeLibrary",
        					fullPathToLibrary.toString(), t1);
                  }
			}
			// Reached only after System.load succeeds. The recorded directory is the one holding
			// the loaded file, which matters because the native Initialize receives it.
			dirPathToLibrary = commonBinDir;
			isLibraryLoaded = true;
		}
	}
	
	/**
	 * @param crdbDriverName the name of the driver
	 * @param runtimeLocation the runtime location value
	 * @param languageCode the language code
	 * @param dirPathToLibrary the directory where the dll is found
	 * @return the handle for the connector
	 * @throws DBException
	 */
	private static native long Initialize(String crdbDriverName,
            int runtimeLocation, String languageCode,
            String dirPathToLibrary) throws DBException;


	/**
	 * Each native declaration must match a JNI symbol exported by the loaded library. Renaming a
	 * method, moving the class, or changing a parameter type breaks linking at the first call.
	 */
	public static native String GetDriveType(long engineHandle) throws DBException;

	
	public static native boolean MatchLogonInfo(long engineHandle, Object[] params, Object[] values, boolean exactMatch) throws DBException;


	/**
	 * Returns the connection handle that the calls taking a connectionHandle parameter expect.
	 */
	public static native long OpenConnection(long engineHandle, Object[] params, Object values) throws DBException;


	public static native CrystalValue[] GetConnectionCapabilities(long engineHandle, long connectionHandle) throws DBException;


	public static native boolean CheckQueryCapability(long engineHandle, long connectionHandle, QueryCapability queryCapability) throws DBException;


	/**
	 * After this call the connection handle should not be passed to the other native methods.
	 */
	public static native void CloseConnection(long engineHandle, long connectionHandle) throws DBException;


	public static native String GetServerName(long engineHandle, long connectionHandle) throws DBException;


	public static native TableInfo[] FetchTableList(long engineHandle, long connectionHandle, String[] tableTypes,
		FetchTableOptions tableOptions, boolean saveTableInfo) throws DBException;


	public static native TableNode FetchTableQualifiers(long engineHandle, long connectionHandle, FetchTableOptions tableOptions,
		String[] qualifierTypes) throws DBException;


	public static native TableInfo FetchTableInfo(long engineHandle, long connectionHandle, String aliasName) throws DBException;


	public static native TableInfo[] FetchChildTables(long engineHandle, long connectionHandle, TableInfo dbtableInfo) throws DBException;


	public static native String CheckValidAlias(long engineHandle, long connectionHandle, TableInfo dbtableInfo) throws DBException;


	public static native ParameterInfo[] FetchTableParameters(long engineHandle, long connectionHandle, TableInfo tableInfo) throws DBException;


	public static native DbFieldInfo[] FetchTableFields(long engineHandle, long connectionHandle, TableInfo tableInfo, Object[] values)
		throws DBException;

	
	public static native TableIndex[] FetchTableIndexes(long engineHandle, long connectionHandle, TableInfo tableInfo) throws DBException;


	public static native TableForeignKey[] FetchForeginKeys(long engineHandle, long connectionHandle, TableInfo primaryTable,
		TableInfo foreignTable) throws DBException;

	
	public static native String BuildCommand(long engineHandle, long connectionHandle, Object[] params, Object[] ownedTableList,
		Object command, Object[] tableList, Object selectType, Object[] selectedCols, Object[] filterCols,
		CRDBJNIQueryOptions dbOpt) throws DBException;


	/**
	 * Returns a long handle produced by the native side. Like ExecuteQuery, it uses the same
	 * engine and connection handles as the other calls.
	 */
	public static native long ExecuteCommand(long engineHandle, long connectionHandle, String command, CRDBJNIQueryOptions dbOpt)
		throws DBException;


	public static native long ExecuteQuery(long engineHandle, long connectionHandle, QueryType queryType, Object[] fields,
		Object[] tables, Object command, Object[] tableOrder, Object SEJoinList, Object[] SEJoinFieldList, Object[] dbViewList,
		CRDBJNIQueryOptions dbOpt) throws DBException;


	public static native void CancelQuery(long engineHandle, long connectionHandle, long handle) throws DBException;


	public static native boolean CanAttachToRowset(long engineHandle, Object handle) throws DBException;


	public static native long AttachToRowset(long engineHandle, long handle) throws DBException;


	public static native FieldInfo[] FetchRowsetFields(long engineHandle, long handle) throws DBException;

	
	public static native void CloseRowset(long engineHandle, long handle) throws DBException;


	public static native void UpdateFilter(long engineHandle, long handle, RangeInfoNodeJDB rangeInfoNodeJDB) throws DBException;


	public static native void UpdateSort(long engineHandle, long handle) throws DBException;


	/**
	 * Returns a long handle from the native side. SetFieldOrder later takes an array of such long
	 * handles.
	 */
	public static native long BindToField(long engineHandle, long handle, FieldBindingInfo fieldbindinginfo) throws DBException;


	public static native void SetFieldOrder(long engineHandle, long handle, long handles[]) throws DBException;


	public static native CrystalValue[] ReadNext(long engineHandle, long handle) throws DBException;


    public static native String ConvertValueToString(long engineHandle,
            long handle, CrystalValue crystalValue, ValueType valType,
            int minLength, boolean format) throws DBException;
    
}
