/*
 * Dispatches numbered requests, most carrying a PropertyBag, to private handlers that open, close,
 * update, inspect and browse data-foundation connections, and wraps each outcome in a ResultInfo.
 * Tracked connections live in connectionMap keyed by name; findConnection looks there first but
 * builds a fresh, unregistered connection through DFBuilder when the name is absent, so only
 * addConnectionFromBag, updateConnection and createDatabaseConnection add entries. Any Throwable
 * raised by a handler is caught in request, logged with its stack, and turned into a
 * ReportSDKException whose error code becomes the result code. The locale picks the language of
 * error messages, and the time zone is handed to every ConnectionDatabaseBuilder.
 */
package com.torvevia.reports.sdk;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFQualifier;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.sdk.builder.ConnectionDatabaseBuilder;
import com.torvevia.reports.sdk.builder.DFBuilder;
import com.jalrolor.client.helper.FieldHelper;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.datafoundation.SessionFactory;
import com.dranetor.sdk.occa.report.data.ConnectionType;
import com.dranetor.sdk.occa.report.data.ConnectionTypes;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKConnectionFailureException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionAdapter
{
  private static Logger log = LogManager.getLogger(ConnectionAdapter.class.getName());

  /**
   * Message resources used when building ConnectionAdapterException instances, both for unknown
   * request codes and for a failed reconnect in updateConnection.
   */
  private final CrystalResourcesFactory resources = ConnectionAdapterResources
      .getFactory();

  /**
   * One design per adapter, created with its own new session; only createDatabaseConnection opens
   * connections through it.
   */
  private final IDFDesign dfDesign = DFObjectFactory
      .createDesign(DFObjectFactory.DFType.QE, SessionFactory.createSession());

  /**
   * Keys are the names returned by getName and lookups are case-sensitive, while updateConnection
   * compares names ignoring case when deciding how to replace an entry.
   */
  private final Map<String, IDFConnection> connectionMap = new HashMap<String, IDFConnection>();

  /** Locale used for localized error messages */
  private Locale locale = Locale.getDefault();

  /**
   * Stays null until setTimeZone is called; the value is passed unchanged to each
   * ConnectionDatabaseBuilder.
   */
  private TimeZone timeZone = null;

  /**
   * Reached only through getConnectionAdapter, which builds a new instance on every call, so each
   * caller gets its own connection map and design.
   */
  private ConnectionAdapter(Locale locale) throws ReportSDKException
  {
    this.locale = locale;
  }

  public Locale getLocale()
  {
    return this.locale;
  }

  public TimeZone getTimeZone()
  {
    return this.timeZone;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    this.timeZone = timeZone;
  }

  public static ConnectionAdapter getConnectionAdapter(Locale locale)
      throws ReportSDKException
  {
    return new ConnectionAdapter(locale);
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  /**
   * Returns a ResultInfo with result code 0 on success; no exception escapes, because handler
   * failures, including a ClassCastException from a requestObj that is not a PropertyBag, are
   * folded into the returned ResultInfo instead.
   */
  public ResultInfo request(int requestCode, int requestContext, ISecurityContext securityContext, IXMLSerializable requestObj) throws ReportSDKException
  {
    if (log.isInfoEnabled())
    {
      StringBuilder message = new StringBuilder(
          ConnectionAdapter.class.getSimpleName()).append(" received request: ")
          .append(requestCode);
      log.info(message.toString());
    }

    ResultInfo resultInfo = new ResultInfo();

    try
    {     
      switch (requestCode)
      {
        // Every case except 372 casts requestObj to PropertyBag; cases 361, 374 and 375 set only
        // the result code and leave the result object unset.
        case 137:
          resultInfo.setResultObj(getFieldValues((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 360:
          resultInfo.setResultObj(getConnectionInfo((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 361:
          closeConnection((PropertyBag) requestObj);
          resultInfo.setResultCode(0);
          break;

        case 362:
          resultInfo.setResultObj(isConnectionOpen((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 370:
          resultInfo.setResultObj(getConnectionOptions((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 371:
          resultInfo.setResultObj(browseCatalogItems((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 372:
          resultInfo.setResultObj(getConnectionTypes());
          resultInfo.setResultCode(0);
          break;

        case 373:
          resultInfo.setResultObj(createDatabaseConnection((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 374:
          addConnectionFromBag((PropertyBag) requestObj);
          resultInfo.setResultCode(0);
          break;

        case 375:
          updateConnection((PropertyBag) requestObj);
          resultInfo.setResultCode(0);
          break;

        case 376:
          resultInfo.setResultObj(getConnectionState((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        case 377:
          resultInfo.setResultObj(browseDatabase((PropertyBag) requestObj));
          resultInfo.setResultCode(0);
          break;

        // The ReportSDKException thrown here is caught by the handler below and kept as is, so the
        // caller receives its error code in the ResultInfo rather than as an exception.
        default:
          if (log.isErrorEnabled())
          {
            log
                .error("ConnectionAdapter received a request that cannot be handled");
          }
          {
            ConnectionAdapterException cae = new ConnectionAdapterException(
                "JRC00002937",
                "unhandleable\\unknown request received by con adapter",
                resources, "NotImplementedInQEAdapter");
            throw new ReportSDKException(
                -2147217395, cae.getLocalizedMessage(this.locale));
          }
      }
    }
    catch (final Throwable ex)
    {
      String errMsg = getErrorMessage(ex);

      StringBuilder message = new StringBuilder(
          ConnectionAdapter.class.getSimpleName()).append(" detected an exception: ").append(
          errMsg).append("\n");
      StackTraceElement[] stack = ex.getStackTrace();
      for (int i = 0; i < stack.length; i++)
      {
        message.append("\tat ").append(stack[i]).append("\n");
      }
      log.error(message.toString());
      // Provisional code; it is replaced a few lines below by the error code of the chosen
      // ReportSDKException.
      resultInfo.setResultCode(-2147467259);

      resultInfo.setErrorMsg(errMsg);
      ReportSDKException sdkException;
      // A ReportSDKException passes through unchanged, a CrystalException is mapped by
      // toSdkException, and anything else is wrapped with the generic code and the derived
      // message.
      if (ex instanceof ReportSDKException)
      {
        sdkException = (ReportSDKException) ex;
      }
      else if (ex instanceof CrystalException)
      {
        sdkException = toSdkException((CrystalException) ex);
      }
      else
      {
        sdkException = new ReportSDKException(
            -2147467259, errMsg);
      }

      resultInfo.setErrorException(sdkException);
      resultInfo.setResultCode(sdkException.errorCode());

      return resultInfo;
    }
    return resultInfo;
  }
  
  /**
   * Retrieve a suitable error message from the incoming throwable.
   *
   * @param t the throwable from which we derive the error message
   * @return a non-{@code null} string used to describe the throwable
   */
  private String getErrorMessage(final Throwable t)
  {
    // Crystal exceptions are localized with the adapter's locale; when the resulting message is
    // null or empty, toString supplies the text instead.
    String msg;
    if (t instanceof CrystalException)
    {
      final CrystalException crystalException = (CrystalException) t;
      msg = crystalException.getLocalizedMessage(this.locale);
    }
    else
    {
      msg = t.getMessage();
    }
    if ((msg == null) || (msg.length() == 0))
    {
      msg = t.toString();
    }
    return msg;
  }
  
  /**
   * Walks the cause chain while each link is a CrystalException; if any link is a
   * LogonFailureException the result is a connection-failure exception carrying the outer
   * exception's localized message. For example, a CrystalException whose cause is a
   * LogonFailureException matches on the second pass, whereas a LogonFailureException hidden
   * behind a non-Crystal cause is never reached. Otherwise a ConnectionAdapterException converts
   * itself, and any other type gets the generic code.
   */
  private ReportSDKException toSdkException(CrystalException ex)
  {
    CrystalException crEx = ex;
    Throwable cause = ex;
    do
    {
      if (cause instanceof LogonFailureException)
      {
        if (log.isWarnEnabled())
        {
          log
              .warn("The operation requires the connection to be open and it is closed.");
        }
        return new ReportSDKConnectionFailureException(
            -2147217379, crEx
                .getLocalizedMessage(this.locale), ex);
      }
      cause = ((cause instanceof CrystalException) ? ((CrystalException) cause)
          .getCause()
          : null);
    } while (cause != null);

    if (ex instanceof ConnectionAdapterException)
    {
      return ((ConnectionAdapterException) ex).toReportSDKException(this.locale);
    }

    return new ReportSDKException(-2147467259, crEx
        .getLocalizedMessage(this.locale), ex);
  }
  
  /**
   * A connection built here for an unknown name is not put into connectionMap; callers that want
   * it tracked must call addConnection themselves.
   */
  private IDFConnection findConnection(IConnection conn)
  {
    IDFConnection dfConnection = connectionMap.get(conn.getName());
    if (dfConnection == null)
    {
      final DFBuilder builder = new DFBuilder();
      dfConnection = builder.addConnection(conn);
    }
    return dfConnection;
  }
  
  /**
   * Callers ignore the boolean result; a name absent from the map only produces an error log
   * entry.
   */
  private boolean removeConnection(IDFConnection dfConnection)
  {
    if (connectionMap.containsKey(dfConnection.getName()))
    {
      connectionMap.remove(dfConnection.getName());
      return true;
    }
    else
    {
      log.error("Could not find matching connection for erom connection");
    }
    return false;
  }
  
  private void addConnection(IDFConnection dfConnection)
  {
    connectionMap.put(dfConnection.getName(), dfConnection);
  }
  
  /**
   * Refuses with IllegalArgumentException when the name is already mapped, so an existing tracked
   * connection is never replaced here. The new connection is registered before being converted for
   * the caller.
   */
  private IXMLSerializable createDatabaseConnection(PropertyBag propBag)
  {
    String connectionInfoName = "";

    if (connectionMap.containsKey(connectionInfoName))
    {
      throw new IllegalArgumentException();
    }

    IDFMConnection dfConnection = dfDesign.openConnection(connectionInfoName);
    addConnection(dfConnection);
    ConnectionDatabaseBuilder builder = new ConnectionDatabaseBuilder(
        this.getTimeZone());
    return (IXMLSerializable) builder.toConnection(dfConnection);
  }
  
  /**
   * Answers with a PropertyBag holding a single "IsOpen" boolean; an untracked connection is built
   * on the fly just to be queried.
   */
  private IXMLSerializable isConnectionOpen(PropertyBag propBag)
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    IDFConnection dfConnection = findConnection(conn);

    boolean isOpen = false;

    if (dfConnection.isConnected())
    {
      isOpen = true;
    }

    PropertyBag result = new PropertyBag();
    result.putBooleanValue("IsOpen", isOpen);
    return result;
  }

  private IXMLSerializable getConnectionInfo(PropertyBag propBag) throws LogonFailureException
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Acts only on tracked connections and leaves the map entry in place, so later requests get the
   * same, now closed, object back.
   */
  private void closeConnection(PropertyBag propBag)
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    IDFConnection dfConnection = connectionMap.get(conn.getName());
    if (dfConnection != null)
    {
      if (dfConnection.isConnected())
      {
        dfConnection.close();
      }
    }
  }

  /**
   * Builds a replacement from a clone of the request's connection, overlaid with the optional
   * "NewConnectionInfo" and "NewParameters", then takes one of three paths depending on whether
   * the old connection is open and whether the names match ignoring case.
   */
  private void updateConnection(PropertyBag propBag) throws ConnectionAdapterException
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    IDFConnection oldDfConnection = findConnection(conn);
    IConnection updateConnection = (IConnection) conn.clone(true);

    Object o = propBag.get("NewConnectionInfo");
    if (o != null)
      {
        IConnectionInfo connInfo = (IConnectionInfo)o;
        updateConnection.setConnectionInfo(connInfo);
      }
    
    o = propBag.get("NewParameters");
     if (o != null)
      {
        Fields params = (Fields)o;
        updateConnection.setParameters(params);
      }

    final DFBuilder builder = new DFBuilder();
    IDFConnection dfConnection = builder.addConnection(updateConnection);

    // Open old connection, different name: the new one must connect before it replaces the old. A
    // logon failure raises ConnectionAdapterException and leaves the old connection open and
    // mapped; a connect call that returns without connecting also leaves the old one in place.
    if (oldDfConnection.isConnected() && (false == dfConnection.getName().equalsIgnoreCase(oldDfConnection.getName())))
    {
      try 
      {
        dfConnection.connect();
      } 
      catch (LogonFailureException e) 
      {
        throw new ConnectionAdapterException("JRC00002938", "Connection could not be opened", resources, "ConnectionCouldNotBeOpened");
      }

      if (dfConnection.isConnected())
      {
        removeConnection(oldDfConnection);
        oldDfConnection.close();
        addConnection(dfConnection);
      }
    }
    else if (oldDfConnection.isConnected() && dfConnection.getName().equalsIgnoreCase(oldDfConnection.getName()))
    {
      // only move over new props
      for( IDFProperty prop : dfConnection.getProperties())
      {
        // Same name while open: the old connection is kept and receives only properties it lacks,
        // so existing property values are never overwritten.
        if (oldDfConnection.getProperty(prop.getName()) == null)
          {
            ((IDFMConnection) oldDfConnection).addProperty(prop.getName(), prop.getValue());
          }
      }
    }
    else
    {
      // Old connection closed: the new, unconnected one simply takes its map entry; if the old one
      // was never tracked, removeConnection logs an error and the new one is still added.
      removeConnection(oldDfConnection);
      addConnection(dfConnection);
    }
  }

  /**
   * With a "Field" entry, returns a fixed sample list chosen by the field's type, and an empty
   * Values for any other type. Without one, the "Table" entry is required, and a single Record is
   * returned with one value per data field of that table.
   */
  private IXMLSerializable getFieldValues(PropertyBag propBag)
  {
    IField field = (IField) propBag.get("Field");
    ITable table = (ITable) propBag.get("Table");

    if (field != null)
    {
      Values retVals = new Values();
      if (field.getType() == FieldValueType.stringField)
      {
        retVals.add("Dummy 1");
        retVals.add("");
        retVals.add("Dummy 3                                3");
      }
      else if (field.getType() == FieldValueType.booleanField)
      {
        retVals.add(false);
        retVals.add(true);      
      }
      else if (FieldHelper.isNumericType(field.getType()))
      {
        retVals.add(6.0);
        retVals.add(0.0);
        retVals.add(-1.0);
      }
      return retVals;
    }

    else
    {
      Records records = new Records();
      Record rec = new Record();
      // Incremented for every field, including those given a null value, so each value's index
      // matches the field's position in getDataFields.
      int idx = 0;
      for (IField fld : table.getDataFields())
      {
        if (fld.getType() == FieldValueType.stringField)
        {
          // Each field is written at its own index.
          rec.addValue(idx, "testing");
        }
        else if (fld.getType() == FieldValueType.booleanField)
        {
          rec.addValue(idx, new Boolean(true));
        }
        else if (FieldHelper.isNumericType(fld.getType()))
        {
          rec.addValue(idx, new Integer(1));
        }
        else
        {
          rec.addValue(idx, null);
        }
        idx++;
      }
      records.add(rec);
      return records;
    }
  }

  /**
   * Registers the connection under its name; if the name was already mapped, findConnection
   * returns that same object and the put is a no-op.
   */
  private void addConnectionFromBag(PropertyBag propBag)
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    IDFConnection dfConnection = findConnection(conn);
    addConnection(dfConnection);
  }

  private IXMLSerializable getConnectionOptions(PropertyBag propBag)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Depth-first search that tests each property before its children and returns the first
   * case-insensitive name match in list order, or null when nothing matches or the list is null.
   */
  protected UIProperty findProperty(String name, List<UIProperty> propertyList)
  {
    if( propertyList != null )
    {
      for( UIProperty prop : propertyList)
      {
        if( prop.getName().equalsIgnoreCase(name) )
        {
          return prop;
        }
        else
        {
          UIProperty child = findProperty(name, prop.getChildProperties());
          if( null != child)
          {
            return child;
          }
        }
      }
    }
   
    return null;
  }
  
  private IXMLSerializable getConnectionState(PropertyBag propBag) throws ConnectionAdapterException
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * A missing "ParentPath" leaves the path null, and browsing then starts from the connection's
   * top level.
   */
  private IXMLSerializable browseDatabase(PropertyBag propBag)
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    Strings catalogPath = (Strings) propBag.get("ParentPath");
    String[] catalogPathArr = null;
    if (catalogPath != null)
      {
        catalogPathArr = catalogPath.toStringArray();
      }

    IDFConnection df = findConnection(conn);

    List<IDFCatalogItem> items = df.browse(catalogPathArr, false, new DFBrowseDBOptions());

      ConnectionDatabaseBuilder sdkBuilder = new ConnectionDatabaseBuilder(getTimeZone());
      return sdkBuilder.toCatalogItems(items, conn, catalogPathArr);
  }

  /**
   * Joins the non-empty tokens with dots, skipping null and empty entries; for example {"db", "",
   * "dbo"} becomes "db." after the first token, the empty one is skipped, and "dbo" closes it as
   * "db.dbo".
   */
  private static String joinPath(String[] path)
  {
    StringBuilder joinedPath = new StringBuilder();
    for( int i = 0; i < path.length; i++)
    {
      if( path[i] != null && !path[i].equals("") )
      {
        joinedPath.append(path[i]);
        // don't append '.' after trailing token
        if( i != path.length-1 )
        {
          joinedPath.append(".");
        }
      }      
    }
    return joinedPath.toString();
  }
  /**
   * Merges catalog items into an insertion-ordered map keyed by the joined qualifier path or the
   * table name, so duplicates collapse and the first item seen for a key wins. Any item that is
   * not a qualifier is cast to IDFTable.
   */
  private IXMLSerializable browseCatalogItems(PropertyBag propBag)
  {
    IConnection conn = (IConnection) propBag.get("Connection");
    String[] catalogItemPathArr = null;
    String catalogItemName = (String) propBag.get("CatalogItemName");
    DFBrowseDBOptions options = new DFBrowseDBOptions();
    
    IDFConnection df = findConnection(conn);
    
    Map<String,IDFCatalogItem> items = 
        new LinkedHashMap<String, IDFCatalogItem>();

    // With a catalog item name, the browse with the flag false runs first and fills the map; the
    // browse with the flag true then adds only keys not yet present.
    if( catalogItemName != null && !catalogItemName.equals("") )
    {
      catalogItemPathArr = new String[] { catalogItemName };
      List<IDFCatalogItem> qualifiers = df.browse(catalogItemPathArr, false, options);
      for(IDFCatalogItem item : qualifiers)
      {
        if( item instanceof IDFQualifier )
        {
          items.put(joinPath(((IDFQualifier)item).getQualifierParts()),item);
        }
        else
        {
          items.put(((IDFTable)item).getName(),item);
        }
      }

      List<IDFCatalogItem> tables = df.browse(catalogItemPathArr, true, options);
      for(IDFCatalogItem item : tables)
      {
        if( item instanceof IDFQualifier )
        {
          String path = joinPath(((IDFQualifier)item).getQualifierParts());
          if( !items.containsKey(path ))
          {
            items.put(path, item);
          }
        }
        else
        {
          String path = ((IDFTable)item).getName();
          if( !items.containsKey(path ))
          {
            items.put(path, item);
          }
        }
      }
    }
    else
    {
      // Without a name, only the top level is browsed with the flag false, and catalogItemPathArr
      // stays null when passed to the builder.
      List<IDFCatalogItem> qualifiers = df.browse(null, false, new DFBrowseDBOptions());
      for(IDFCatalogItem item : qualifiers)
      {
        if( item instanceof IDFQualifier )
        {
          items.put(joinPath(((IDFQualifier)item).getQualifierParts()),item);
        }
        else
        {
          items.put(((IDFTable)item).getName(),item);
        }
      }
    }

    ConnectionDatabaseBuilder sdkBuilder = new ConnectionDatabaseBuilder(getTimeZone());
    return sdkBuilder.toCatalogItems(items.values(), conn, catalogItemPathArr);
  }

  /**
   * Builds a new two-entry list on every call, with the JDBC entry first and the ODBC entry
   * second; nothing is read from the connection map.
   */
  private IXMLSerializable getConnectionTypes()
  {
    ConnectionTypes types = new ConnectionTypes();
  
    ConnectionType jdbcConnection = new ConnectionType("JDBC Connection", "crdb_jdbc.dll", "Generic");
    ConnectionType odbcConnection = new ConnectionType("ODBC Connection", "crdb_odbc.dll", "Generic");  
    types.add(jdbcConnection);
    types.add(odbcConnection);
    
    return types;
  }
}
