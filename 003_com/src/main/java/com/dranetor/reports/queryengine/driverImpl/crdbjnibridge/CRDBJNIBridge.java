/*
 * Loads the native bridge library once per class loader and exposes the native calls that the
 * connector layer makes through it. The public Initialize runs loadLibrary first and then hands
 * the directory the library came from to the native Initialize, so it must be called before any
 * other native method here can link. The static loaded flag and loadedBinDir are shared by every
 * caller. loaded is set only after a successful System.load, so a failed attempt is retried on the
 * next call. Every other method takes the long returned by Initialize as its first argument.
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
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.io.File;

public class CRDBJNIBridge {
	/**
	 * Directory in which the library was looked for on the successful load; it stays null until
	 * then and is passed to the native Initialize.
	 */
	private static String loadedBinDir = null;
	private final static String libraryName = "crdbjnibridge";
	/**
	 * Guards against loading the library twice; it is only set once System.load has returned
	 * normally.
	 */
	private static boolean loaded = false;
	/**
	 * Path relative to a drive root; on Windows it is tried under C: and then D: when the
	 * configured or current directory lacks the library.
	 */
	protected final static String defaultBinPath = "Program Files\\Business Objects\\Common\\4.0\\bin";

	/**
	 * Initialize the bridge
	 * 
	 * @param strEntryPoint
	 * @param strDllName
	 * @return long apInstance
	 * @throws DBException
	 */
	public static long Initialize(String strEntryPoint, String strDllName)
			throws DBException {

		loadLibrary();
		
		// loadedBinDir is the configured directory, the matching drive path, or the current
		// directory, whichever the search settled on.
		return Initialize(strEntryPoint, strDllName, loadedBinDir);
	}

	/**
	 * Search order is the CommonBinDir setting (or the canonical current directory if that setting
	 * is null), then on Windows C: and D: with defaultBinPath, then the current directory again;
	 * System.load is tried on the last path built even if no file was seen there.
	 */
	private static void loadLibrary () throws DBException   {
		if (!loaded) {
			Throwable error = null;
			StringBuffer sb = new StringBuffer();
			String binDir = null;
			try {
				binDir = Engine.getDefault().getConfigurationManager().getString("CommonBinDir");
				// An empty configured value makes the charAt below throw, which the catch turns
				// into a load failure.
				if (binDir == null) binDir = new File(".").getCanonicalPath();
				sb=new StringBuffer(binDir);
				char lastchar = binDir.charAt(binDir.length()-1);
				// Adds a separator only when one is missing; for example "/opt/app" plus the
				// mapped name gives "/opt/app/libcrdbjnibridge.so" on Linux, and a Windows
				// directory gives "...\crdbjnibridge.dll".
				if (!(lastchar=='/' || lastchar=='\\' || lastchar==File.separatorChar))
					sb.append(File.separatorChar);
				String fileName = System.mapLibraryName(libraryName);
				sb.append(fileName);

				File file = new File(sb.toString());
				boolean fileFound=false;
				if(file.exists()){
					fileFound=true;
				}
				if (!fileFound){
					// On Windows, try the hard-coded install path on the C: and D: drives
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0){
						// binDir is overwritten on every try, so after the loop it names the last
						// drive tried when neither drive has the file.
						String testDrive[] = { "C:" , "D:"};
						for (int i = 0; i < testDrive.length; i++){
							String binDirectoryPath = testDrive[i];
							sb=new StringBuffer(binDirectoryPath);
							sb.append(File.separatorChar);
							sb.append(defaultBinPath);
							binDir= sb.toString();
							sb.append(File.separatorChar).append(fileName);
							file = new File(sb.toString());
							if(file.exists()){
								fileFound = true;
								break;
							}
						}
					}
					// Otherwise fall back to the current directory
					if (!fileFound){
						sb=new StringBuffer(new File(".").getCanonicalPath());
						binDir= sb.toString();
						sb.append(File.separatorChar).append(fileName);
					}
				}            
				// The catch must take Throwable because a missing or unloadable library raises
				// UnsatisfiedLinkError, which is an Error and not an Exception.
				System.load(sb.toString());
			} catch (Throwable t) {
				error=t;
			}

			if (error!=null) {
				// The exception carries the full path that was attempted, and the underlying error
				// becomes its cause.
				throw new DBException ("RCICRC99999999", error.getMessage(), DatabaseConnectorResources.getFactory(), "FailedToLoadCRDBJNIBridgeLibrary", sb.toString(), error);
			}      
			loadedBinDir=binDir;
			loaded=true;
		}
	}

	/**
	 * Initialize the bridge
	 * 
	 * @param strEntryPoint
	 * @param strDllName
	 * @return long apInstance
	 * @throws DBException
	 */
	private static native long Initialize(String strEntryPoint,
			String strDllName, String CommonBinDir) throws DBException;

	/**
	 * Each method from here on is implemented in the native library and takes the long returned by
	 * Initialize as its first argument.
	 */
	public static native String GetDriveType(long apInstance) throws DBException;

	public static native boolean MatchLogonInfo(long apInstance,
			Object compatItemList[], Object item2List[],
			boolean keepDefaultFalse) throws DBException;

	public static native long OpenConnection(long apInstance,
			Object connItemList[], Object connProperties) throws DBException;

	public static native CrystalValue[] GetConnectionCapabilities(
			long apInstance, long apConnection) throws DBException;

	public static native boolean CheckQueryCapability(long apInstance,
			long apConnection, QueryCapability capability) throws DBException;

	public static native void CloseConnection(long apInstance,
			long apConnection) throws DBException;

	public static native String GetServerName(long apInstance, long apConnection)
			throws DBException;

	public static native TableInfo[] FetchTableList(long apInstance,
			long apConnection, String filterList[], FetchTableOptions properties,
			boolean bExpandSynonyms) throws DBException;

	public static native TableNode FetchTableQualifiers(long apInstance,
			long apConnection, FetchTableOptions properties,
			String strQualifierList[]) throws DBException;

	public static native TableInfo FetchTableInfo(long apInstance,
			long apConnection, String strQualifiedName) throws DBException;

	public static native TableInfo[] FetchChildTables(long apInstance,
			long apConnection, TableInfo parentTable) throws DBException;

	public static native String CheckValidAlias(long apInstance,
			long apConnection, TableInfo aTable) throws DBException;

	public static native ParameterInfo[] FetchTableParameters(long apInstance,
			long apConnection, TableInfo aTable) throws DBException;

	public static native DbFieldInfo[] FetchTableFields(long apInstance,
			long apConnection, TableInfo aTable, Object fieldNames[])
			throws DBException;

	public static native TableIndex[] FetchTableIndexes(long apInstance,
			long apConnection, TableInfo aTable) throws DBException;

	public static native TableForeignKey[] FetchForeginKeys(long apInstance,
			long apConnection, TableInfo aPKTable, TableInfo aFKTable)
			throws DBException;

	public static native String BuildCommand(long apInstance, long apConnection,
			Object tableList[], Object conditionList[],
			Object conditionOperatorList, Object sortFieldList[],
			Object sortOrderList, Object fieldList[], Object parameterList[],
			CRDBJNIQueryOptions queryOptions) throws DBException;

	public static native long ExecuteCommand(long apInstance,
			long apConnection, String strCommand, CRDBJNIQueryOptions queryOptions)
			throws DBException;

	public static native long ExecuteQuery(long apInstance, long apConnection,
			Object tableList[], Object conditionList[],
			Object conditionOperatorList, Object sortFieldList[],
			Object sortOrderList, Object fieldList[], Object parameterList[],
			CRDBJNIQueryOptions queryOptions) throws DBException;

	public static native void CancelQuery(long apInstance, long apConnection,
			long apRowset) throws DBException;

	public static native boolean CanAttachToRowset(long apInstance, Object userData)
			throws DBException;

	public static native long AttachToRowset(long apInstance, long apRowset)
			throws DBException;

	public static native FieldInfo[] FetchRowsetFields(long apInstance,
			long apRowset) throws DBException;
	
	public static native void CloseRowset(long apInstance, long apRowset)
			throws DBException;

	public static native void UpdateFilter(long apInstance, long apRowset,
			RangeInfoNodeJDB filter) throws DBException;

	public static native void UpdateSort(long apInstance, long apRowset)
			throws DBException;

	public static native long BindToField(long apInstance, long apRowset,
			FieldBindingInfo fieldUsage) throws DBException;

	public static native void SetFieldOrder(long apInstance, long apRowset,
			long fieldOrder[]) throws DBException;

	public static native CrystalValue[] ReadNext(long apInstance, long apRowset)
			throws DBException;

	public static native String ConvertValueToString(long apInstance, long apRowset,
				CrystalValue value, ValueType valueType, int valueLength, boolean exportToCSV) throws DBException;
}
