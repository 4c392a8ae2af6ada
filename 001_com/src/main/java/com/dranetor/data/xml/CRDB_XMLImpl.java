package com.dranetor.data.xml;

import OCA.OCAdbdll.DBTypeMappingInfo;
import OCA.OCAdbdll.DbBindingHandleHolder;
import OCA.OCAdbdll.DbDLLOperations;
import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfo;
import OCA.OCAdbdll.DbErrorInfoHolder;
import OCA.OCAdbdll.DbFetchTableInfoOptions;
import OCA.OCAdbdll.DbFetchTableOptions;
import OCA.OCAdbdll.DbFieldBindingInfo;
import OCA.OCAdbdll.DbFieldInfo;
import OCA.OCAdbdll.DbFieldInfoHolder;
import OCA.OCAdbdll.DbFieldKind;
import OCA.OCAdbdll.DbFieldRangeNode;
import OCA.OCAdbdll.DbForeignKeyInfo;
import OCA.OCAdbdll.DbIndexInfo;
import OCA.OCAdbdll.DbInfoType;
import OCA.OCAdbdll.DbInitializationInfo;
import OCA.OCAdbdll.DbLogonInfo;
import OCA.OCAdbdll.DbLogonInfoHolder;
import OCA.OCAdbdll.DbMatchLogonInfoOptions;
import OCA.OCAdbdll.DbParameterDirection;
import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbQueryDefinition1;
import OCA.OCAdbdll.DbQueryDefinition2;
import OCA.OCAdbdll.DbQueryOptions;
import OCA.OCAdbdll.DbQueryType;
import OCA.OCAdbdll.DbReadLocation;
import OCA.OCAdbdll.DbReadRecordOptions;
import OCA.OCAdbdll.DbRelationshipValue;
import OCA.OCAdbdll.DbServerFnAdditionalInfo;
import OCA.OCAdbdll.DbServerFnArgumentInfo;
import OCA.OCAdbdll.DbServerFunctionCategory;
import OCA.OCAdbdll.DbServerFunctionInfo;
import OCA.OCAdbdll.DbServerFunctionSupportInfo;
import OCA.OCAdbdll.DbServerFunctionSupportInfoHolder;
import OCA.OCAdbdll.DbSortFieldInfo;
import OCA.OCAdbdll.DbSummaryOperation;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.DbTableInfoHolder;
import OCA.OCAdbdll.DbTableLinkInfo;
import OCA.OCAdbdll.DbTableType;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.DbValueKind;
import OCA.OCAdbdll.DbValueType;
import OCA.OCAdbdll.DbValueTypeHolder;
import OCA.OCAdbdll.SeqDbFieldInfosHolder;
import OCA.OCAdbdll.SeqDbForeignKeyInfosHolder;
import OCA.OCAdbdll.SeqDbIndexInfosHolder;
import OCA.OCAdbdll.SeqDbParameterInfosHolder;
import OCA.OCAdbdll.SeqDbTableInfosHolder;
import OCA.OCAdbdll.SeqDbValuesHolder;
import OCA.OCAdbdll.SeqOctetHolder;
import OCA.OCAdbdll.SeqRowDataHolder;
import OCA.OCAdbdll.SeqWstringHolder;
import OCA.OCAdbdll.datum_value;

import com.dranetor.data.ResourceBundleManager;
import com.dranetor.data.xml.a.a;
import com.dranetor.enterprise.ocaframework.ServiceMgrFactory;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.thirdparty.org.omg.CORBA.Any;
import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;
import com.dranetor.thirdparty.org.omg.CORBA.ORB;
import com.dranetor.thirdparty.org.omg.CORBA.StringHolder;
import com.dranetor.thirdparty.org.omg.CORBA.SystemException;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.namespace.QName;

import org.apache.log4j.Level;
import org.apache.xmlbeans.SchemaType;

public class CRDB_XMLImpl implements DbDLLOperations {
   public static final int QUALIFIER_FETCHED = 0;
   public static final int OWNER_FETCHED = 1;
   public static final int SCHEMA_FETCHED_DONE = 2;
   private ResourceBundleManager bundleManager;

   private int runtimeLocation;
   private boolean validateFieldAtDesignTime;

   private ORB orb;
   private Hashtable serverConnections;
   private Hashtable rowsets;
   private Hashtable lobCache;
   private String databaseType;
   private DbFieldInfo fieldInfo;
   private String cachedName;
   private int index;
   private DbParameterInfo parameterInfo;
   private String cachedMessage;
   private int position;
   private int offset;
   private int count;
   private String cachedText;
   private int flags;
   private DbForeignKeyInfo foreignKeyInfo;
   private int infoValue;
   private DbServerFunctionSupportInfo serverFunctionSupport;
   private boolean matched;
   private boolean readRecordFlag;
   private int recordCount;
   private String cachedKey;

   private a webServiceCache;

   public CRDB_XMLImpl() {
      this.orb = ServiceMgrFactory.getServiceMgr().getORB();
      index = 0;
      position = 0;
      offset = 0;
      count = 0;
      flags = 0;
      infoValue = 0;
      matched = false;
      readRecordFlag = false;
      recordCount = 0;
      webServiceCache = null;
      d.u.debug("Entering CRDB_XMLImpl.CRDB_XMLImpl()");
      try {
         d.z = ResourceBundle.getBundle("XMLServerRes", Locale.getDefault());
         this.bundleManager = new ResourceBundleManager("XMLServerRes");
      } catch (Throwable e) {
         d.u.log(Level.FATAL, e.getMessage());
         if (e instanceof MissingResourceException) {
            throw new MissingResourceException(
               e.getMessage(),
               this.getClass().getName(),
               "XMLServerRes");
         } else {
            throw new Error(e.getMessage(), e);
         }
      }

      this.serverConnections = new Hashtable(10);
      this.rowsets = new Hashtable(10);
      d.u.debug("Exiting  CRDB_XMLImpl.CRDB_XMLImpl()");
   }

   public DbError DbHandleThrowableExecption(Throwable throwable) {
      return throwable instanceof OutOfMemoryError
         ? DbError.DbErr_MemoryFull
         : DbError.DbErr_Unexpected;
   }

   private DbErrorInfo getDbErrorInfo(DbError error, String message) {
      d.u.debug("Entering CRDB_XMLImpl.getDbErrorInfo()");
      DbErrorInfo[] childErrors = new DbErrorInfo[0];
      DbErrorInfo info = new DbErrorInfo(childErrors, error, message, 0);
      d.u.debug("Exiting  CRDB_XMLImpl.getDbErrorInfo()");
      return info;
   }

   public void setORB(ORB orb) {
      d.u.debug("Entering CRDB_XMLImpl.setORB()");
      this.orb = orb;
      d.u.debug("Exiting  CRDB_XMLImpl.setORB()");
   }

   public DbError DbInitialize(
      DbInitializationInfo info,
      String bundleName,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbInitialize()");
      ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbInitialize()");
      return DbError.DbErr_NoError;
   }

   public DbError ReadLOB(
      int rowsetHandle,
      int fieldIndex,
      int recordIndex,
      short lobKind,
      SeqOctetHolder dataHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.ReadLOB()");
      ResourceBundle bundle = this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);
      byte[] data = new byte[1];
      data[0] = 1;
      dataHolder.value = data;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.ReadLOB()");
      return DbError.DbErr_NoError;
   }

   public DbError DbTerminate(String langCode, DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbTerminate()");
      ResourceBundle bundle = this.bundleManager.getResBundleByLangCode(langCode);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbTerminate()");
      return DbError.DbErr_NoError;
   }

   public DbError DbGetInfo(
      int serverHandle,
      DbInfoType infoType,
      IntHolder valueHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbGetInfo()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      valueHolder.value = this.infoValue;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbGetInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchDatabaseType(
      String langCode,
      StringHolder typeHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbFetchDatabaseType()");
      ResourceBundle resourcebundle =
         this.bundleManager.getResBundleByLangCode(langCode);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, resourcebundle.getString("No_error"));
      this.databaseType = "XML";
      typeHolder.value = this.databaseType;
      d.u.debug("Exiting CRDB_XMLImpl.DbFetchDatabaseType()");
      return DbError.DbErr_NoError;
   }

   public DbError DbLogonServer(
      DbLogonInfo logonInfo,
      DbLogonInfoHolder logonInfoHolder,
      String clientId,
      String langCode,
      IntHolder serverHandle,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbLogonServer()");
      this.bundleManager.getResBundleByLangCode(langCode);
      String separator = "\u0006";
      String escape = "!";
      String externalNamespace = null;
      String preReadBytes = "5000";
      String dataSourceType = "";
      String webServiceUserId = null;
      String webServicePassword = null;

      String[] properties = logonInfo.logonProperties.split(separator);
      Hashtable propertyTable = new Hashtable();

      for (int k = 0; k < properties.length; ++k) {
         String[] pair = properties[k].split("=", 2);
         if (pair.length == 2) {
            propertyTable.put(pair[0], pair[1]);
         }
      }

      Object propertyValue = propertyTable.get("XMLDataSourceType");
      if (propertyValue != null)
         dataSourceType = propertyValue.toString();
      d.u.debug("Entering  --XMLDataSourceType : " + dataSourceType);

      propertyValue = propertyTable.get("RuntimeLocation");
      if (propertyValue != null) {
         try {
            this.runtimeLocation = Integer.parseInt(propertyValue.toString());
         } catch (Exception e) {
            d.u.debug(
               "The value of runtimeLocation is not valid"
                  + propertyValue.toString());
            this.runtimeLocation = 2;
         }
      } else {
         this.runtimeLocation = 2;
      }
      d.u.debug("Entering  --runtimeLocation : " + this.runtimeLocation);

      propertyValue = propertyTable.get("ValidateFieldAtDesignTime");
      if (propertyValue != null) {
         if (propertyValue.toString().compareToIgnoreCase("on") == 0)
            this.validateFieldAtDesignTime = true;
         else
            this.validateFieldAtDesignTime = false;
      } else {
         this.validateFieldAtDesignTime = false;
      }
      d.u.debug(
         "Entering  --ValidateFieldAtDesignTime : " + this.validateFieldAtDesignTime);

      propertyValue = propertyTable.get("ExternalNamespace");
      if (propertyValue != null)
         externalNamespace = propertyValue.toString();

      propertyValue = propertyTable.get("PreReadNBytes");
      if (propertyValue != null)
         preReadBytes = propertyValue.toString();

      propertyValue = propertyTable.get("ConvertMultiValueToTable");
      boolean convertMultiValue = false;
      if (propertyValue != null && propertyValue.toString().length() > 0) {
         String convertText = propertyValue.toString();
         if (convertText.trim().equalsIgnoreCase("true"))
            convertMultiValue = true;
         else if (convertText.trim().equalsIgnoreCase("false"))
            convertMultiValue = false;
         else {
            try {
               convertMultiValue = new Integer(convertText).intValue() != 0;
            } catch (Exception e) {
            }
         }
      }

      f connection = new f(new Integer(preReadBytes).longValue());
      connection.a(convertMultiValue);

      if (dataSourceType.compareToIgnoreCase("FromWebService") == 0) {
         connection.char__2(externalNamespace);

         try {
            String webServiceUrl = (String) propertyTable.get("WebServiceUrl");
            String serviceName = null;
            String portName = null;
            String methodName = null;
            String wsLocation = "FromLocal";
            String securityFileLocation = null;
            String userId = null;
            String password = null;
            String repositoryPath = null;
            Integer socketTimeout = new Integer(60000);

            for (int k = 0; k < properties.length; ++k) {
               if (properties[k].indexOf("Service") == 0) {
                  serviceName =
                     properties[k].substring(
                        properties[k].indexOf("=") + 1);
               } else if (properties[k].indexOf("Port") == 0) {
                  portName =
                     properties[k].substring(
                        properties[k].indexOf("=") + 1);
               } else if (properties[k].indexOf("Method") == 0) {
                  methodName =
                     properties[k].substring(
                        properties[k].indexOf("=") + 1);
               }
            }

            if (serviceName == null || portName == null || methodName == null) {
               d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "WebServiceLackElement");
            }

            propertyValue = propertyTable.get("UserID");
            if (propertyValue != null) {
               userId = propertyValue.toString();
            }

            propertyValue = propertyTable.get("Password");
            if (propertyValue != null) {
               password = propertyValue.toString();
            }

            propertyValue = propertyTable.get("WSLocation");
            if (propertyValue != null) {
               wsLocation = propertyValue.toString();
            }

            propertyValue = propertyTable.get("WSSecurityFileLocation");
            if (propertyValue != null) {
               securityFileLocation = propertyValue.toString();
            }

            propertyValue = propertyTable.get("RepositoryPath");
            if (propertyValue != null) {
               repositoryPath = propertyValue.toString();
            }

            propertyValue = propertyTable.get("WebServiceUserID");
            if (propertyValue != null) {
               webServiceUserId = (String) propertyValue;
            }

            propertyValue = propertyTable.get("WebServicePassword");
            if (propertyValue != null) {
               webServicePassword = (String) propertyValue;
            }

            propertyValue = propertyTable.get("SocketTimeout");
            if (propertyValue != null) {
               try {
                  socketTimeout = new Integer(propertyValue.toString());
               } catch (NumberFormatException e) {
               }
            }

            if (serviceName == null
               || portName == null
               || methodName == null
               || serviceName.equals("")
               || portName.equals("")
               || methodName.equals("")) {
               d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "WebServiceLackElement");
            }

            if (webServiceUserId != null && webServiceUserId.length() != 0) {
               connection.a(webServiceUserId, webServicePassword);
            } else {
               connection.a(userId, password);
            }

            connection.a(
               this.webServiceCache,
               webServiceUrl,
               userId,
               password,
               wsLocation);
            connection.a(serviceName, portName, methodName, (List) null);
            connection.case_(repositoryPath);
            connection.for__2(securityFileLocation);

            connection.a(socketTimeout);

            this.serverConnections.put(
               new Integer(serverHandle.value),
               connection);
            this.bundleManager.putServerHandleLangCode(
               serverHandle.value,
               langCode);
            ResourceBundle bundle =
               this.bundleManager.getResBundleByLangCode(langCode);
            errorHolder.value =
               this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));

            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return DbError.DbErr_NoError;
         } catch (r xmlex) {
            d.u.log(
               Level.FATAL,
               "XmlDriverException happened in the function CRDB_XMLImpl.DbLogonServer()when logoning from web service");
            if (connection != null)
               connection.char_();
            DbErrorInfo errorInfo = xmlex.if_();
            errorHolder.value = errorInfo;

            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return errorInfo.errCode;
         }
      }
      if (dataSourceType.compareToIgnoreCase("FromHttp") == 0) {
         String maxCacheSize = "153600";
         String schemaLocation = "FromLocal";
         String userId = null;
         String password = null;
         String schemaUrl = null;
         String xmlUrl = null;
         boolean validateXml = false;
         ResourceBundle bundle;

         try {
            propertyValue = propertyTable.get("XmlUrl");
            if (propertyValue != null) {
               xmlUrl = propertyValue.toString();
            }

            if (xmlUrl == null) {
               d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "XmlNotFound");
            }

            propertyValue = propertyTable.get("UserID");
            if (propertyValue != null) {
               userId = propertyValue.toString();
            }

            propertyValue = propertyTable.get("Password");
            if (propertyValue != null) {
               password = propertyValue.toString();
            }

            propertyValue = propertyTable.get("SchemaUrl");
            if (propertyValue != null) {
               schemaUrl = propertyValue.toString();
            }

            propertyValue = propertyTable.get("MaxCacheXMLSize");
            if (propertyValue != null) {
               maxCacheSize = propertyValue.toString();
            }

            propertyValue = propertyTable.get("ValidateXML");
            if (propertyValue != null && propertyValue.toString().length() > 0) {
               validateXml = propertyValue.toString().equalsIgnoreCase("true")
                  || (!propertyValue.toString().equalsIgnoreCase("false")
                     && new Integer(propertyValue.toString()).intValue() != 0);
            }

            if (schemaUrl == null) {
               connection.if__6(validateXml);

               connection.a(new Integer(maxCacheSize).longValue());
               connection.if_(xmlUrl, userId, password, "FromHttp");
               this.serverConnections.put(
                  new Integer(serverHandle.value),
                  connection);
               this.bundleManager.putServerHandleLangCode(
                  serverHandle.value,
                  langCode);

               bundle = this.bundleManager.getResBundleByLangCode(langCode);

            } else {
               propertyValue = propertyTable.get("SchemaLocation");
               if (propertyValue != null) {
                  schemaLocation = propertyValue.toString();
               }
               String schemaUserId = null;
               String schemaPassword = null;
               if (schemaLocation.compareToIgnoreCase("FromHttp") == 0) {
                  propertyValue = propertyTable.get("SchemaUserID");
                  if (propertyValue != null) {
                     schemaUserId = propertyValue.toString();
                  }

                  propertyValue = propertyTable.get("SchemaPassword");
                  if (propertyValue != null) {
                     schemaPassword = propertyValue.toString();
                  }
               }

               if (validateXml) {
                  InputStream xmlStream =
                     q.a(xmlUrl, userId, password);
                  new o(
                     xmlStream,
                     schemaUrl,
                     schemaLocation,
                     schemaUserId,
                     schemaPassword).if_();
               }

               connection.a(new Integer(maxCacheSize).longValue());

               connection.a(schemaUrl, schemaUserId, schemaPassword, schemaLocation, 1);
               if (xmlUrl != null) {
                  connection.a(
                     xmlUrl,
                     userId,
                     password,
                     "FromHttp");
               }
               this.serverConnections.put(
                  new Integer(serverHandle.value),
                  connection);
               this.bundleManager.putServerHandleLangCode(
                  serverHandle.value,
                  langCode);

               bundle = this.bundleManager.getResBundleByLangCode(langCode);
               connection.try__2("");
            }

         } catch (r xmlex) {
            d.u.log(
               Level.FATAL,
               "XmlDriverException happened in the function CRDB_XMLImpl.DbLogonServer()when logoning from HTTP/S");
            if (connection != null)
               connection.char_();
            DbErrorInfo errorInfo = xmlex.if_();
            errorHolder.value = errorInfo;

            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return errorInfo.errCode;
         }

         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_NoError,
               bundle.getString("No_error"));

         logonInfoHolder.value = logonInfo;
         d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
         return DbError.DbErr_NoError;
      }
      if (dataSourceType.compareToIgnoreCase("FromLocal") == 0) {
         String xmlUrl = null;
         String schemaUrl = null;
         String schemaLocation = "FromLocal";
         String schemaUserId = null;
         String schemaPassword = null;
         boolean validateXml = false;

         try {
            propertyValue = propertyTable.get("XmlUrl");
            if (propertyValue != null) {
               xmlUrl = propertyValue.toString();
            }
            if (xmlUrl == null || xmlUrl.length() == 0) {
               d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "XmlNotFound");
            }

            propertyValue = propertyTable.get("SchemaUrl");
            if (propertyValue != null) {
               schemaUrl = propertyValue.toString();
            }

            propertyValue = propertyTable.get("ValidateXML");
            if (propertyValue != null && propertyValue.toString().length() > 0) {
               validateXml = propertyValue.toString().equalsIgnoreCase("true")
                  || (!propertyValue.toString().equalsIgnoreCase("false")
                     && new Integer(propertyValue.toString()).intValue() != 0);
            }

            ResourceBundle bundle;
            if (schemaUrl == null) {
               connection.if__6(validateXml);

               connection.if_(xmlUrl, null, null, "FromLocal");
               this.serverConnections.put(
                  new Integer(serverHandle.value),
                  connection);
               this.bundleManager.putServerHandleLangCode(
                  serverHandle.value,
                  langCode);

               bundle = this.bundleManager.getResBundleByLangCode(langCode);
            } else {
               propertyValue = propertyTable.get("SchemaLocation");
               if (propertyValue != null) {
                  schemaLocation = propertyValue.toString();
               }
               if (schemaLocation.compareToIgnoreCase("FromHttp") == 0) {
                  propertyValue = propertyTable.get("SchemaUserID");
                  if (propertyValue != null) {
                     schemaUserId = propertyValue.toString();
                  }
                  propertyValue = propertyTable.get("SchemaPassword");
                  if (propertyValue != null) {
                     schemaPassword = propertyValue.toString();
                  }
               }

               if (validateXml) {
                  InputStream xmlStream =
                     q.a(xmlUrl);
                  new o(
                     xmlStream,
                     schemaUrl,
                     schemaLocation,
                     schemaUserId,
                     schemaPassword).if_();
               }
               connection.a(schemaUrl, schemaUserId, schemaPassword, schemaLocation, 1);
               if (xmlUrl != null)
                  connection.a(
                     xmlUrl,
                     null,
                     null,
                     "FromLocal");
               this.serverConnections.put(
                  new Integer(serverHandle.value),
                  connection);
               this.bundleManager.putServerHandleLangCode(
                  serverHandle.value,
                  langCode);
               bundle = this.bundleManager.getResBundleByLangCode(langCode);

               connection.try__2("");
            }
            errorHolder.value =
               this.getDbErrorInfo(
                  DbError.DbErr_NoError,
                  bundle.getString("No_error"));

            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return DbError.DbErr_NoError;

         } catch (r xmlex) {
            d.u.log(
               Level.FATAL,
               "XmlDriverException happened in the function CRDB_XMLImpl.DbLogonServer() when logoning from Local");
            if (connection != null)
               connection.char_();
            DbErrorInfo errorInfo = xmlex.if_();
            errorHolder.value = errorInfo;

            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return errorInfo.errCode;
         }
      }
      if (dataSourceType.compareToIgnoreCase("FromStream") == 0) {
         try {
            String streamLocation = "FromStream";
            byte[] secondBlock = null;
            int readIndex = 0;
            byte[] lengthBytes = new byte[4];
            if (logonInfo.binaryData.length < 8)
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "InvalidStreamLength");
            // the stream starts with two little-endian lengths followed by both blocks
            for (int k = 0; k < 4; ++k) {
               lengthBytes[k] = logonInfo.binaryData[readIndex++];
            }

            int firstLength = readLittleEndianInt(lengthBytes);
            for (int k = 0; k < 4; ++k) {
               lengthBytes[k] = logonInfo.binaryData[readIndex++];
            }

            int secondLength = readLittleEndianInt(lengthBytes);

            if (firstLength < 0
               || secondLength < 0
               || 8 + firstLength + secondLength
                  != logonInfo.binaryData.length) {
               throw new r(
                  DbError.DbErr_InvalidArgument,
                  "InvalidStreamLength");
            }

            byte[] firstBlock = new byte[firstLength];
            for (int k = 0; k < firstLength; ++k) {
               firstBlock[k] = logonInfo.binaryData[readIndex++];
            }

            if (secondLength > 0) {
               secondBlock = new byte[secondLength];
               for (int k = 0; k < secondLength; ++k) {
                  secondBlock[k] = logonInfo.binaryData[readIndex++];
               }
            }

            connection.if__2(firstBlock, secondBlock, streamLocation);

            this.serverConnections.put(
               new Integer(serverHandle.value),
               connection);
            this.bundleManager.putServerHandleLangCode(
               serverHandle.value,
               langCode);

            ResourceBundle bundle =
               this.bundleManager.getResBundleByLangCode(langCode);
            errorHolder.value =
               this.getDbErrorInfo(
                  DbError.DbErr_NoError,
                  bundle.getString("No_error"));

            logonInfo.binaryData = new byte[1];
            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return DbError.DbErr_NoError;
         } catch (r xmlex) {
            d.u.log(
               Level.FATAL,
               "XmlDriverException happened in the function CRDB_XMLImpl.DbLogonServer() when logoning from Local");
            if (connection != null)
               connection.char_();
            DbErrorInfo errorInfo = xmlex.if_();
            errorHolder.value = errorInfo;
            logonInfo.binaryData = new byte[1];
            logonInfoHolder.value = logonInfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
            return errorInfo.errCode;
         }
      }

      DbErrorInfo errorInfo =
         new r(
            DbError.DbErr_InvalidArgument,
            "UnknownDataSourceType").if_();
      errorHolder.value = errorInfo;
      logonInfoHolder.value = logonInfo;
      d.u.debug("Exiting  CRDB_XMLImpl.DbLogonServer()");
      return errorInfo.errCode;
   }

   public DbError DbLogoffServer(int serverHandle, DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbLogoffServer()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f connection = (f) this.serverConnections.get(new Integer(serverHandle));
      if (connection != null)
         connection.char_();
      this.serverConnections.remove(new Integer(serverHandle));
      this.bundleManager.removeServerHandlelangCode(serverHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbLogoffServer()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchServerName(
      int serverHandle,
      StringHolder nameHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbFetchServerName()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      nameHolder.value = "";
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbFetchServerName()");
      return DbError.DbErr_NoError;
   }

   public DbError DbMatchLogonInfo(
      DbLogonInfo logonInfo,
      DbLogonInfo otherLogonInfo,
      String clientId,
      String langCode,
      String otherClientId,
      DbMatchLogonInfoOptions[] options,
      BooleanHolder matchHolder) {
      d.u.debug(
         "Entering CRDB_XMLImpl.DbMatchLogonInfo()");
      matchHolder.value = this.matched;
      d.u.debug("Exiting CRDB_XMLImpl.DbMatchLogonInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchLogonUIInfo(
      int serverHandle,
      DbLogonInfo logonInfo,
      String clientId,
      String langCode,
      DbLogonInfoHolder logonInfoHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbFetchLogonUIInfo()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      logonInfoHolder.value = logonInfo;
      d.u.debug("Exiting CRDB_XMLImpl.DbFetchLogonUIInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbUpdateLogonInfo(
      int serverHandle,
      DbLogonInfo logonInfo,
      DbLogonInfoHolder logonInfoHolder,
      String clientId,
      String langCode,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbUpdateLogonInfo()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      logonInfoHolder.value = logonInfo;
      d.u.debug("Exiting CRDB_XMLImpl.DbUpdateLogonInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchTableQualifiers(
      int serverHandle,
      DbFetchTableOptions options,
      String parentQualifier,
      SeqWstringHolder qualifiersHolder,
      IntHolder countHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug(
         "Entering  CRDB_XMLImpl.DbFetchTableQualifiers()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f connection =
         (f) this.serverConnections.get(new Integer(serverHandle));
      if (connection == null) {
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_InvalidArgument,
               bundle.getString("No_error"));
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbFetchTableQualifiers()");
         return DbError.DbErr_InvalidArgument;
      }

      if (parentQualifier != null && !parentQualifier.equals("")) {
         c[] tables = connection.int__2();
         List qualifiers = new ArrayList();
         for (int t = 0; t < tables.length; ++t) {
            if (tables[t].goto_().length > 1) {
               String path = "";
               for (int p = 0;
                  p < tables[t].goto_().length - 2;
                  ++p) {
                  if (p != 0) {
                     path = path + ".";
                  }
                  if (!tables[t]
                     .goto_()[p]
                     .getPrefix()
                     .equals("")) {
                     path = path + tables[t].goto_()[p].getPrefix() + ":";
                  }
                  path =
                     path
                        + tables[t].goto_()[p].getLocalPart();
               }
               if (path.equals(parentQualifier)) {
                  QName[] names = tables[t].goto_();
                  String prefix;
                  prefix =
                     names[names.length - 2].getPrefix();

                  if (!prefix.equals("")) {
                     prefix += ":";
                  }
                  qualifiers.add(
                     prefix
                        + names[names.length - 2].getLocalPart());
               }
            }
         }

         String[] result = new String[qualifiers.size()];
         for (int t = 0; t < qualifiers.size(); ++t) {
            result[t] = (String) qualifiers.get(t);
         }
         qualifiersHolder.value = result;
         countHolder.value = result.length;
      } else {
         try {
            String[] result = connection.case__2();
            qualifiersHolder.value = result;
            countHolder.value = result.length;
         } catch (r xmlex) {
            qualifiersHolder.value = new String[0];
            countHolder.value = 0;
            errorHolder.value = xmlex.if_();
            return errorHolder.value.errCode;
         }
      }
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableQualifiers()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchTableList(
      int serverHandle,
      DbFetchTableOptions options,
      String qualifier,
      boolean useQualifier,
      SeqDbTableInfosHolder tablesHolder,
      IntHolder countHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering  CRDB_XMLImpl.DbFetchTableList()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f xmlservice =
         (f) this.serverConnections.get(new Integer(serverHandle));
      c[] tables;
      if (qualifier != null && (qualifier.equals("") == false || useQualifier)) {
         tables = xmlservice.new_(qualifier);
      } else {
         tables = xmlservice.int__2();
      }
      if (tables == null) {
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_InvalidArgument,
               bundle.getString("No_error"));

         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbFetchTableList()");
         return DbError.DbErr_InvalidArgument;
      }
      DbTableInfo[] infos = new DbTableInfo[tables.length];

      for (int t = 0; t < tables.length; ++t) {
         int length = tables[t].goto_().length;
         String[] qualifiers = new String[length];
         String fullName = "";
         String lastName = "";
         for (int p = 0; p < length; ++p) {
            if (p == 0) {
               qualifiers[0] =
                  tables[t].goto_()[0].getPrefix();
               if (qualifiers[0].equals("") == false) {
                  qualifiers[0] += ":";
               }
               qualifiers[0] +=
                  tables[t].goto_()[0].getLocalPart();
               fullName = qualifiers[0];
            } else {
               qualifiers[p] =
                  tables[t]
                     .goto_()[p - 1]
                     .getPrefix();
               if (qualifiers[p] != "") {
                  qualifiers[p] += ":";
               }
               qualifiers[p] +=
                  tables[t]
                     .goto_()[p - 1]
                     .getLocalPart();
               fullName += ".";
               fullName += qualifiers[p];
            }
         }
         if (fullName != "") {
            fullName += ".";
         }
         if (tables[t].goto_()[length - 1].getPrefix()
            != "") {
            lastName =
               tables[t]
                  .goto_()[length - 1]
                  .getPrefix();
            lastName += ":";
         }
         lastName +=
            tables[t]
               .goto_()[length - 1]
               .getLocalPart();
         fullName += tables[t].try_();
         infos[t] =
            new DbTableInfo(
               10,
               tables[t].try_(),
               "",
               fullName,
               length,
               qualifiers,
               DbTableType.TableType_StoredProc,
               "",
               false,
               true,
               "",
               false,
               "",
               new byte[] { 0 },
               0,
               false,
               "");
      }

      tablesHolder.value = infos;
      countHolder.value = tables.length;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableList()");
      return DbError.DbErr_NoError;
   }

   String getTableTypeString(int tableType) {

      d.u.debug("Entering CRDB_XMLImpl.getTableTypeString()");

      d.u.debug("Exiting CRDB_XMLImpl.getTableTypeString()");
      return "TABLE";
   }

   public DbError DbFetchTableInfoEx(
      int serverHandle,
      String tableName,
      DbFetchTableInfoOptions options,
      DbTableInfoHolder tableHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering  CRDB_XMLImpl.DbFetchTableInfoEx()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f connection =
         (f) this.serverConnections.get(new Integer(serverHandle));
      c outputTable = null;
      try {
         List qualifiers = new ArrayList();
         String remaining = tableName;
         int slashIndex = remaining.indexOf("/");

         String segment = "";
         String[] qualifierNames = connection.case__2();
         qualifiers.addAll(Arrays.asList(qualifierNames));
         while (slashIndex > 0) {
            remaining = remaining.substring(slashIndex + 1);
            if (segment != "") {
               qualifiers.add(segment);
            }
            slashIndex = remaining.indexOf("/");
            if (slashIndex > 0) {
               segment = remaining.substring(0, slashIndex);
            }
         }

         // strip known qualifier prefixes until none is left
         boolean stripped = true;
         while (stripped) {
            stripped = false;
            for (int q = 0; q < qualifiers.size(); ++q) {
               if (tableName.startsWith(qualifiers.get(q) + ".")) {
                  tableName =
                     tableName.substring(qualifiers.get(q).toString().length() + 1);
                  stripped = true;
                  break;
               }
            }
         }
         for (int database = 0; database < qualifierNames.length; ++database) {
            c[] tables = connection.new_(qualifierNames[database]);
            for (int t = 0; t < tables.length; ++t) {
               if (tables[t].try_().equals(tableName)) {
                  outputTable = tables[t];
               }
            }
         }

      } catch (r xmlex) {
         // a failed lookup is reported below as a missing table
      }
      if (outputTable == null) {
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_TableNotFound,
               bundle.getString("NoOutputTable"));
         d.u.error(errorHolder.value.errmsg);
         d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableInfoEx()");
         return DbError.DbErr_TableNotFound;
      }

      int length = outputTable.goto_().length;
      String[] qualifierPath = new String[length];
      String fullName = "";
      String lastName = "";
      for (int p = 0; p < length; ++p) {
         if (p == 0) {
            qualifierPath[0] = outputTable.goto_()[0].getPrefix();
            if (qualifierPath[0] != "") {
               qualifierPath[0] += ":";
            }
            qualifierPath[0] += outputTable.goto_()[0].getLocalPart();
            fullName = qualifierPath[p];
         } else {
            qualifierPath[p] =
               outputTable.goto_()[p - 1].getPrefix();
            if (qualifierPath[p] != "") {
               qualifierPath[p] += ":";
            }
            qualifierPath[p] +=
               outputTable.goto_()[p - 1].getLocalPart();
            fullName += ".";
            fullName += qualifierPath[p];
         }
      }
      if (fullName != "") {
         fullName += ".";
      }
      if (outputTable.goto_()[length - 1].getPrefix() != "") {
         lastName = outputTable.goto_()[length - 1].getPrefix();
         lastName += ":";
      }
      lastName += outputTable.goto_()[length - 1].getLocalPart();
      fullName += outputTable.try_();
      DbTableInfo info =
         new DbTableInfo(
            10,
            outputTable.try_(),
            "",
            fullName,
            length,
            qualifierPath,
            DbTableType.TableType_StoredProc,
            "",
            false,
            true,
            "",
            false,
            "",
            new byte[] { 0 },
            0,
            false,
            "");
      info.isLinkable = true;
      tableHolder.value = info;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableInfoEx()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFreeTableInfo(DbTableInfo table) {
      d.u.debug("Entering CRDB_XMLImpl.DbFreeTableInfo()");

      d.u.debug("Exiting CRDB_XMLImpl.DbFreeTableInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchTableFields(
      int serverHandle,
      DbTableInfo table,
      int parameterCount,
      DbParameterInfo[] parameters,
      DbValue[] parameterValues,
      IntHolder countHolder,
      SeqDbFieldInfosHolder fieldsHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug("Entering CRDB_XMLImpl.DbFetchTableFields()");
      ResourceBundle resbundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f xmlserviceObject =
         (f) this.serverConnections.get(new Integer(serverHandle));
      c schemaTable =
         xmlserviceObject.byte__2(table.tableName);

      String warnings = "";
      int warningCount = 0;
      int tableMissing = 0;
      boolean structureChecked = false;
      if (this.validateFieldAtDesignTime
         && this.runtimeLocation == 1) {
         structureChecked = xmlserviceObject.byte_();

         if (!structureChecked) {
            try {
               xmlserviceObject.a(this.runtimeLocation);
               structureChecked = true;
            } catch (Exception e) {
               d.u.debug("check table structure failed");
               d.u.debug(e.getMessage());
               structureChecked = false;
            }
         }
         if (structureChecked && schemaTable != null && !schemaTable.for_()) {
            tableMissing = 1;
            warnings = "The table \"" + schemaTable.try_() + "\" is not presented in XML doc.\n";
         }
      }
      try {
         if (schemaTable == null) {
            d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableFields()");
            throw new r(
               DbError.DbErr_InvalidArgument,
               "Schema_NoSpecifiedTable");
         }

         g[] fields = schemaTable.char_();
         DbFieldInfo[] infos = new DbFieldInfo[fields.length];

         for (int selectindex = 0; selectindex < fields.length; ++selectindex) {
            infos[selectindex] =
               h.if__2(fields[selectindex]);
            infos[selectindex].table = table;
            if (this.validateFieldAtDesignTime
               && this.runtimeLocation == 1
               && structureChecked
               && tableMissing == 0
               && warningCount <= 3) {
               if (fields[selectindex].k() == false) {
                  if (!schemaTable.a()
                     ||
                         fields[selectindex]
                              .e()
                              .compareTo("Internal_ID")
                           != 0) {
                     warnings =
                        warnings
                           + "The field \""
                           + fields[selectindex].do_()
                           + "\" is not presented in XML doc.\n";
                     ++warningCount;
                  }
               } else {
                  String fieldWarning = fields[selectindex].h();
                  if (fieldWarning != null) {
                     warnings += fieldWarning;
                     ++warningCount;
                  }
               }
            }
         }

         countHolder.value = fields.length;
         fieldsHolder.value = infos;

      } catch (r xmlex) {
         d.u.log(
            Level.FATAL,
            "XmlDriverException happened in the function CRDB_XMLImpl.DbFetchTableFields()");
         countHolder.value = 0;
         DbFieldInfo[] emptyFields = new DbFieldInfo[1];
         DbTableType tabletype = DbTableType.TableType_Unknown;
         DbTableInfo atableinfo =
            new DbTableInfo(
               0,
               "",
               "",
               "",
               0,
               new String[] { "" },
               tabletype,
               "",
               false,
               false,
               "",
               false,
               "",
               new byte[] { 0 },
               0,
               false,
               "");
         DbFieldKind fieldkind1 = DbFieldKind.DbFieldKind_Unknown;
         DbSummaryOperation summaryop = DbSummaryOperation.NoOp;
         DbValueType valuetype1 = DbValueType.unknownValue;
         DbFieldInfo afieldinfo =
            new DbFieldInfo(
               0,
               atableinfo,
               fieldkind1,
               "",
               "",
               summaryop,
               "",
               valuetype1,
               0,
               0,
               0);
         emptyFields[0] = afieldinfo;
         fieldsHolder.value = emptyFields;

         errorHolder.value = xmlex.if_();
         d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableFields()");
         return errorHolder.value.errCode;
      }
      if (warnings.trim().length() > 0) {
         errorHolder.value = new DbErrorInfo();
         errorHolder.value.errmsg = warnings;
         errorHolder.value.errCode = DbError.DbErr_NoError;
         errorHolder.value.childError = new DbErrorInfo[0];
         errorHolder.value.nativeCode = 0;
      } else {
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_NoError,
               resbundle.getString("No_error"));
      }
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableFields()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchTableParameters(
      int serverHandle,
      DbTableInfo table,
      IntHolder countHolder,
      SeqDbParameterInfosHolder parametersHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug(
         "Entering CRDB_XMLImpl.DbFetchTableParameters()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      DbParameterInfo[] infos = null;
      f connection =
         (f) this.serverConnections.get(new Integer(serverHandle));

      if (connection == null) {
         d.u.log(Level.INFO, "Not connected...");
         infos = new DbParameterInfo[1];
         DbParameterDirection direction =
            DbParameterDirection.UnknownParameterDirection;
         DbValueType type = DbValueType.unknownValue;
         DbValueKind kind = DbValueKind.DbParameterInfoValueKind;
         DbValue value = new DbValue(0, kind, type, this.orb.create_any());

         infos[0] =
            new DbParameterInfo(
               0,
               "",
               "",
               direction,
               type,
               0,
               0,
               0,
               true,
               false,
               false,
               value,
               false,
               false,
               (short) 0,
               false,
               false,
               false);
         parametersHolder.value = infos;
         countHolder.value = 0;
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_NoError,
               bundle.getString("No_error"));
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbFetchTableParameters()");
         return DbError.DbErr_NoError;
      }

      try {
         b[] serviceParameters = connection.for_();
         if (serviceParameters == null) {
            d.u.log(Level.INFO, "No parameter found in this service.");
            infos = new DbParameterInfo[1];
            DbParameterDirection parameterDirection =
               DbParameterDirection.UnknownParameterDirection;
            DbValueType type = DbValueType.unknownValue;
            DbValueKind kind = DbValueKind.DbParameterInfoValueKind;
            DbValue value =
               new DbValue(0, kind, type, this.orb.create_any());

            infos[0] =
               new DbParameterInfo(
                  0,
                  "",
                  "",
                  parameterDirection,
                  type,
                  0,
                  0,
                  0,
                  true,
                  false,
                  false,
                  value,
                  false,
                  false,
                  (short) 0,
                  false,
                  false,
                  false);

            parametersHolder.value = infos;
            countHolder.value = 0;
            errorHolder.value =
               this.getDbErrorInfo(
                  DbError.DbErr_NoError,
                  bundle.getString("No_error"));
            d.u.debug(
               "Exiting  CRDB_XMLImpl.DbFetchTableParameters()");
            return DbError.DbErr_NoError;
         }

         infos = new DbParameterInfo[serviceParameters.length];
         for (int p = 0; p < serviceParameters.length; ++p) {
            infos[p] = serviceParameters[p].a();
         }

         parametersHolder.value = infos;
         countHolder.value = serviceParameters.length;

         d.u.log(
            Level.INFO,
            "Found " + serviceParameters.length + " parameters in this service.");
      } catch (r xmlex) {
         d.u.log(
            Level.FATAL,
            "XmlDriverException happened in the function CRDB_XMLImpl.DbFetchTableParameters()");

         DbErrorInfo errinfo = xmlex.if_();
         errorHolder.value = errinfo;
         DbValueKind kind = DbValueKind.DbSingleValueKind;
         DbValueType type = DbValueType.unknownValue;
         Any any = this.orb.create_any();
         any.insert_long(0);
         DbValue value = new DbValue(0, kind, type, any);
         infos = new DbParameterInfo[1];
         DbParameterInfo emptyParameter =
            new DbParameterInfo(
               0,
               " ",
               " ",
               DbParameterDirection.UnknownParameterDirection,
               DbValueType.unknownValue,
               0,
               0,
               0,
               false,
               false,
               false,
               value,
               false,
               false,
               (short) 0,
               false,
               false,
               false);
         infos[0] = emptyParameter;
         parametersHolder.value = infos;
         countHolder.value = -1;
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbFetchTableParameters()");

         return errinfo.errCode;
      }
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchTableParameters()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchTableIndexes(
      int serverHandle,
      DbTableInfo table,
      IntHolder countHolder,
      SeqDbIndexInfosHolder indexesHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug(
         "Entering CRDB_XMLImpl.DbFetchTableIndexes()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      DbIndexInfo[] infos = new DbIndexInfo[1];
      DbIndexInfo placeholder =
         new DbIndexInfo(0, "indexName", 0, "columnName", false, false);
      infos[0] = placeholder;
      indexesHolder.value = infos;
      countHolder.value = 0;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbFetchTableIndexes()");
      return DbError.DbErr_NoError;
   }

   public DbError DbGetForeignKeyInfo(
      int serverHandle,
      DbTableInfo table,
      DbTableInfo foreignTable,
      IntHolder countHolder,
      SeqDbForeignKeyInfosHolder keysHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug(
         "Entering  CRDB_XMLImpl.DbGetForeignKeyInfo()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      new ArrayList();
      f connection =
         (f) this.serverConnections.get(new Integer(serverHandle));
      if (connection == null) {
         DbTableLinkInfo linkInfo =
            new DbTableLinkInfo(0, "", "", 0, "", "");
         this.foreignKeyInfo =
            new DbForeignKeyInfo(0, "", "", linkInfo, 0, 0);
         DbForeignKeyInfo[] keys = new DbForeignKeyInfo[1];
         keys[0] = this.foreignKeyInfo;
         keysHolder.value = keys;
         countHolder.value = 0;
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_InvalidValueKind,
               bundle.getString("ConnectionIsClosed"));
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbGetForeignKeyInfo()");
         return DbError.DbErr_InvalidValueKind;
      }
      if (foreignTable != null) {
         DbForeignKeyInfo[] keys =
            connection.if__4(foreignTable.tableName);
         if (keys != null) {
            keysHolder.value = keys;
            countHolder.value = keys.length;
         } else {
            DbTableLinkInfo linkInfo =
               new DbTableLinkInfo(0, "", "", 0, "", "");
            this.foreignKeyInfo =
               new DbForeignKeyInfo(0, "", "", linkInfo, 0, 0);
            DbForeignKeyInfo[] emptyKeys = new DbForeignKeyInfo[1];
            emptyKeys[0] = this.foreignKeyInfo;
            keysHolder.value = emptyKeys;
            countHolder.value = 0;
         }
      }
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbGetForeignKeyInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbBuildCommand(
      int serverHandle,
      DbQueryDefinition1 definition1,
      DbQueryDefinition2 definition2,
      DbQueryOptions options,
      boolean flag,
      StringHolder commandHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug("Entering  CRDB_XMLImpl.DbBuildCommand()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      f connection =
         (f) this.serverConnections.get(new Integer(serverHandle));
      if (definition2.nParameters > 0 && connection != null) {
         String query = "";
         try {
            for (int p = 0;
               p < definition2.nParameters;
               ++p) {
               String name =
                  definition2.parameters[p].name.trim();
               String value = h.a(definition2.parameterInputValues[p]);
               if (p == 0) {
                  query +=
                     "?" + name + "=" + value.trim();
               } else {
                  query +=
                     "&" + name + "=" + value.trim();
               }
            }
            d.u.debug(
               "Entering  Http Paremters " + query);
            d.u.debug(
               "Entering  --- Re-get the input stream ---");

         } catch (SystemException e) {
            d.u.log(
               Level.FATAL,
               "SystemException happened in the function CRDB_XMLImpl.DbBuildCommand()");
            DbErrorInfo[] childErrors = new DbErrorInfo[0];
            DbErrorInfo errinfo =
               new DbErrorInfo(
                  childErrors,
                  DbError.DbErr_Unexpected,
                  e.toString(),
                  0);
            errorHolder.value = errinfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbBuildCommand()");
            return errinfo.errCode;
         }
         try {
            connection.int_(query);
         } catch (r xmlex) {
            d.u.log(
               Level.FATAL,
               "XmlDriverException happened in the function CRDB_XMLImpl.DbBuildCommand()");
            DbErrorInfo errinfo = xmlex.if_();
            errorHolder.value = errinfo;
            d.u.debug("Exiting  CRDB_XMLImpl.DbBuildCommand()");
            return errinfo.errCode;
         }
      }
      commandHolder.value = "";
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbBuildCommand()");
      return DbError.DbErr_NoError;
   }

   public DbError DbBindToFieldEx(
      int rowsetHandle,
      DbFieldBindingInfo bindingInfo,
      DbBindingHandleHolder bindingHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbBindToFieldEx()");

      d.u.debug("Exiting CRDB_XMLImpl.DbBindToFieldEx()");
      return DbError.DbErr_NoError;
   }

   public DbError DbExecuteQuery(
      int serverHandle,
      DbQueryType queryType,
      DbQueryDefinition1 definition1,
      DbQueryDefinition2 definition2,
      DbQueryOptions options,
      String command,
      DbRelationshipValue relationship,
      IntHolder rowsetHandle,
      SeqDbValuesHolder valuesHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug("Entering  CRDB_XMLImpl.DbExecuteQuery()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      try {
         f connection =
            (f) this.serverConnections.get(new Integer(serverHandle));
         String tableName = definition1.tables[0].tableName;
         String qualifier;
         if (tableName.indexOf("/") >= 0) {
            qualifier =
               tableName.substring(0, tableName.indexOf("/"));
         } else {
            qualifier = definition1.tables[0].tableName;
         }
         if (definition2.nParameters > 0) {
            String query = "";
            for (int p = 0;
               p < definition2.nParameters;
               ++p) {
               String name =
                  definition2.parameters[p].name.trim();
               String value =
                  h.a(definition2.parameterInputValues[p]);
               if (p == 0) {
                  query +=
                     "?" + name + "=" + value.trim();
               } else {
                  query +=
                     "&" + name + "=" + value.trim();
               }
            }
            d.u.debug(
               "Entering  Http Paremters " + query);
            d.u.debug(
               "Entering  --- Re-get the input stream ---");
            connection.int_(query);
         } else {
            connection.int_("?");
         }

         c[] tables =
            connection.new_(qualifier);
         connection.a(tables[0].goto_()[0]);
         List tableList = new ArrayList();
         tableList.addAll(Arrays.asList(tables));
         List fieldPaths = new ArrayList();
         List tablePaths = new ArrayList();
         List fields = new ArrayList();
         for (int k = 0;
            k < definition1.nRequiredFields;
            ++k) {
            String fieldTableName = definition1.requiredFields[k].table.tableName;
            String fieldName = definition1.requiredFields[k].name;
            c table =
               connection.byte__2(fieldTableName);
            if (table != null) {
               g field = table.a(fieldName);
               if (field != null) {
                  QName[] rightpath =
                     new QName[table.goto_().length + 1];
                  for (int p = 0;
                     p < rightpath.length - 1;
                     ++p) {
                     rightpath[p] = table.goto_()[p];
                  }
                  if (field.m()) {
                     rightpath[rightpath.length - 1] =
                        new QName(
                           field.l().getNamespaceURI(),
                           "@" + field.l().getLocalPart(),
                           field.l().getPrefix());
                  } else {
                     rightpath[rightpath.length - 1] = field.l();
                  }
                  fieldPaths.add(rightpath);
                  fields.add(field);
               }
               tablePaths.add(table.goto_());
            }
         }
         // common leading path shared by all required tables
         List commonPath = new ArrayList();
         if (tablePaths.size() == 1)
            commonPath.addAll(Arrays.asList((QName[]) tablePaths.get(0)));
         if (tablePaths.size() > 1) {
            boolean finished = false;
            commonPath.add(((QName[]) tablePaths.get(0))[0]);
            while (finished == false) {
               QName nextName = null;
               int depth = commonPath.size();
               for (int p = 0; p < tablePaths.size(); ++p) {
                  QName[] path = (QName[]) tablePaths.get(p);
                  if (depth >= path.length) {
                     finished = true;
                     break;
                  }
                  if (nextName == null) {
                     nextName = path[depth];
                  } else if (!path[depth].equals(nextName)) {
                     finished = true;
                  }
               }
               if (finished == false) {
                  commonPath.add(nextName);
               }
            }
         }
         String parentName = "";
         for (int p = 0; p < commonPath.size(); ++p) {
            parentName +=
               ((QName) commonPath.get(p)).getLocalPart() + "//";
         }
         d.u.debug(
            "Entering  --get the related parent tablename:" + parentName);

         d.u.debug(
            "Entering  --get "
               + fields.size()
               + " field structure from schema by qualifer");
         Reader inputStream = connection.if__3();
         l parser =
            new l(inputStream, tableList, commonPath, fieldPaths);
         u rowset = new u(fields, fieldPaths, parser);
         this.rowsets.put(new Integer(rowsetHandle.value), rowset);
         this.bundleManager.putRowsetHandleServerHandle(rowsetHandle.value, serverHandle);
         DbValueKind kind = DbValueKind.DbSingleValueKind;
         DbValueType type = DbValueType.unknownValue;
         DbValue[] values = new DbValue[1];
         Any any = this.orb.create_any();
         values[0] = new DbValue(100, kind, type, any);
         valuesHolder.value = values;
      } catch (r xmlex) {
         d.u.log(
            Level.FATAL,
            "XmlDriverException happened in the function CRDB_XMLImpl.DbExecuteQuery()");
         DbErrorInfo errorInfo = xmlex.if_();
         errorHolder.value = errorInfo;
         DbValueKind kind = DbValueKind.DbSingleValueKind;
         DbValueType type = DbValueType.unknownValue;
         DbValue[] values = new DbValue[1];
         Any any = this.orb.create_any();
         values[0] = new DbValue(100, kind, type, any);
         valuesHolder.value = values;

         d.u.debug("Exiting  CRDB_XMLImpl.DbExecuteQuery()");
         return errorInfo.errCode;
      }
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbExecuteQuery()");
      return DbError.DbErr_NoError;
   }

   public DbError DbCancelQuery(
      int serverHandle,
      int rowsetHandle,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbCancelQuery()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);

      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbCancelQuery()");
      return DbError.DbErr_NoError;
   }

   public DbError DbCloseRowset(int rowsetHandle, DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering  CRDB_XMLImpl.DbCloseRowset()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);
      this.rowsets.remove(new Integer(rowsetHandle));
      this.bundleManager.removeRowsetHandleServerHandle(rowsetHandle);

      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("exiting  CRDB_XMLImpl.DbCloseRowset()");
      return DbError.DbErr_NoError;
   }

   public DbError DbUpdateFilter(
      int rowsetHandle,
      DbFieldRangeNode filter,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbUpdateFilter()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbUpdateFilter()");
      return DbError.DbErr_NoError;
   }

   public DbError DbUpdateSort(
      int rowsetHandle,
      int sortCount,
      DbSortFieldInfo[] sortFields,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbUpdateSort()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbUpdateSort()");
      return DbError.DbErr_NoError;
   }

   public DbError DbFetchRowsetFields(
      int rowsetHandle,
      IntHolder countHolder,
      SeqDbFieldInfosHolder fieldsHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering  CRDB_XMLImpl.DbFetchRowsetFields()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);
      u rowset =
         (u) this.rowsets.get(new Integer(rowsetHandle));
      List fieldList = rowset.do_();
      d.u.log(
         Level.INFO,
         "Get the rowset and begin to convert data type definition.");
      try {
         int fieldCount;

         fieldCount = fieldList.size();
         d.u.log(Level.INFO, "Total field number is " + fieldCount);
         DbFieldInfo[] infos = new DbFieldInfo[fieldCount];
         countHolder.value = fieldCount;
         String fieldName = null;
         int precision = 0;
         int attributes = 0;
         int fieldLength = 0;
         for (int k = 0; k < fieldCount; ++k) {
            byte[] tableData = new byte[] { 0 };
            DbTableType tableType = DbTableType.TableType_StoredProc;
            DbTableInfo tableInfo =
               new DbTableInfo(
                  0,
                  "",
                  "",
                  "",
                  0,
                  new String[] { "" },
                  tableType,
                  "",
                  false,
                  false,
                  "",
                  false,
                  "",
                  tableData,
                  0,
                  false,
                  "");
            g field =
               (g) fieldList.get(k);
            fieldName = field.e();
            DbValueType valueType =
               h.a(field);
            precision =
               h.a(field, "PRECISION");
            attributes =
               h.a(field, "ATTRIBUTES");
            fieldLength =
               h.a(field, "FIELDLENGTH");

            DbFieldInfo info =
               new DbFieldInfo(
                  0,
                  tableInfo,
                  DbFieldKind.DbFieldKind_Database,
                  fieldName,
                  " ",
                  DbSummaryOperation.NoOp,
                  " ",
                  valueType,
                  fieldLength,
                  attributes,
                  precision);
            infos[k] = info;
         }

         fieldsHolder.value = infos;
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_NoError,
               bundle.getString("No_error"));
      } catch (Throwable throwable) {
         DbError error = this.DbHandleThrowableExecption(throwable);
         d.u.log(
            Level.WARN,
            "Unknown Exception is found in the function CRDB_XMLImpl.DbFetchRowsetFields().");
         errorHolder.value =
            this.getDbErrorInfo(
               error,
               bundle.getString("Exception")
                  + throwable.getMessage());
         new IntHolder(0);
         DbFieldInfo[] emptyFields = new DbFieldInfo[1];
         DbTableType tableType = DbTableType.TableType_Unknown;
         byte[] tableData = new byte[] { 1 };
         DbTableInfo tableInfo =
            new DbTableInfo(
               0,
               "",
               "",
               "",
               0,
               new String[] { " " },
               tableType,
               " ",
               false,
               false,
               " ",
               false,
               " ",
               tableData,
               tableData.length,
               false,
               " ");
         DbFieldKind kind = DbFieldKind.DbFieldKind_Unknown;
         DbSummaryOperation operation = DbSummaryOperation.NoOp;
         DbValueType valueType = DbValueType.unknownValue;
         DbFieldInfo info =
            new DbFieldInfo(
               0,
               tableInfo,
               kind,
               " ",
               " ",
               operation,
               " ",
               valueType,
               0,
               0,
               0);
         emptyFields[0] = info;
         fieldsHolder.value = emptyFields;

         StringWriter writer = new StringWriter();
         throwable.printStackTrace(new PrintWriter(writer, true));
         d.u.log(Level.FATAL, writer.toString());
         d.u.debug("Exiting  CRDB_XMLImpl.DbFetchRowsetFields()");
         return error;
      }
      d.u.log(Level.INFO, "Finish data type definition convertion.");
      d.u.debug("Exiting  CRDB_XMLImpl.DbFetchRowsetFields()");
      return DbError.DbErr_NoError;
   }

   public DbError DbReadRecord(
      int rowsetHandle,
      DbReadLocation location,
      DbReadRecordOptions options,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbReadRecord()");

      DbError error = DbError.DbErr_NoError;
      d.u.debug("Exiting CRDB_XMLImpl.DbReadRecord()");
      return error;
   }

   public DbError DbReadRecordEx(
      int rowsetHandle,
      DbReadLocation location,
      int recordNumber,
      DbReadRecordOptions options,
      int bindingHandle,
      DbValueType valueType,
      int bufferLength,
      int bufferOffset,
      BooleanHolder flagHolder,
      DbValueTypeHolder typeHolder,
      IntHolder countHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbReadRecordEx()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);

      DbValueType unknownValue = DbValueType.unknownValue;
      flagHolder.value = this.readRecordFlag;
      typeHolder.value = unknownValue;
      countHolder.value = this.recordCount;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting CRDB_XMLImpl.DbReadRecordEx()");
      return DbError.DbErr_NoError;
   }

   public DbError DbGetServerFunctionInfo(
      int serverHandle,
      int category,
      DbServerFunctionSupportInfoHolder supportHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug(
         "Entering CRDB_XMLImpl.DbGetServerFunctionInfo()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      DbServerFnArgumentInfo argumentInfo =
         new DbServerFnArgumentInfo(
            0,
            "",
            DbValueType.unknownValue);
      DBTypeMappingInfo mappingInfo =
         new DBTypeMappingInfo(
            0,
            "",
            DbValueType.unknownValue);
      DbServerFnAdditionalInfo additionalInfo =
         new DbServerFnAdditionalInfo(0, 0, mappingInfo, 0);
      DbServerFunctionInfo functionInfo =
         new DbServerFunctionInfo(
            0,
            "",
            DbValueType.unknownValue,
            0,
            argumentInfo,
            additionalInfo,
            0);
      DbServerFunctionCategory functionCategory =
         new DbServerFunctionCategory(0, "", 0, functionInfo);
      this.serverFunctionSupport =
         new DbServerFunctionSupportInfo(0, 0, functionCategory);
      supportHolder.value = this.serverFunctionSupport;
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug(
         "Exiting CRDB_XMLImpl.DbGetServerFunctionInfo()");
      return DbError.DbErr_NoError;
   }

   public DbError DbParseExpressionOnServer(
      int serverHandle,
      DbFieldInfoHolder fieldHolder,
      int tableCount,
      DbTableInfo[] tables,
      DbErrorInfoHolder errorHolder) {
      d.u.debug(
         "Entering CRDB_XMLImpl.DbParseExpressionOnServer()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      return DbError.DbErr_NoError;
   }

   private void putToLobHash(
      int rowsetHandle,
      int fieldIndex,
      int recordIndex,
      short lobKind,
      Object value) {
      d.u.debug("Entering CRDB_XMLImpl.PutToLobHash()");
      if (this.lobCache == null) {
         this.lobCache = new Hashtable();
      }
      String key =
         rowsetHandle
            + "*"
            + fieldIndex
            + "*"
            + recordIndex
            + "*"
            + lobKind;
      if (this.lobCache.get(key) != null) {
         this.lobCache.remove(key);
      }
      this.lobCache.put(key, value);
      d.u.debug("Exiting CRDB_XMLImpl.PutToLobHash()");
   }

   private void clearLobHash() {
      d.u.debug("Entering CRDB_XMLImpl.ClearLobHash()");
      if (this.lobCache != null) {
         this.lobCache.clear();
      }
      d.u.debug("Exiting CRDB_XMLImpl.ClearLobHash()");
   }

   public DbError DbReadNRecords(
      int rowsetHandle,
      int requestedCount,
      SeqRowDataHolder rowsHolder,
      IntHolder countHolder,
      BooleanHolder endHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug("Entering  CRDB_XMLImpl.DbReadNRecords()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByRowsetHandle(rowsetHandle);

      datum_value[][] aaDatum;
      try {
         if (requestedCount <= 0) {
            d.u.log(
               Level.WARN,
               "The number of records which is asked to read is less than zero. 'DbReadNRecords' is terminated.");
            errorHolder.value =
               this.getDbErrorInfo(
                  DbError.DbErr_NoError,
                  bundle.getString("No_error"));
            endHolder.value = true;
            countHolder.value = -1;
            datum_value emptyValue = new datum_value();
            emptyValue.text("");
            aaDatum = new datum_value[2][1];
            aaDatum[0][0] = emptyValue;
            aaDatum[1][0] = emptyValue;
            rowsHolder.value = aaDatum;
            d.u.debug(
               "Exiting  CRDB_XMLImpl.DbReadNRecords()");
            return DbError.DbErr_InvalidArgument;
         }

         u rowset =
            (u) this.rowsets.get(new Integer(rowsetHandle));
         List finalFieldInfoList = rowset.do_();
         int fieldNumber = finalFieldInfoList.size();
         rowset.else_();
         aaDatum = new datum_value[requestedCount][fieldNumber];

         for (int row = 0; row < requestedCount; ++row) {
            for (int column = 0;
               column < fieldNumber;
               ++column) {
               aaDatum[row][column] = new datum_value();
               aaDatum[row][column]._null(true);
            }
         }
         rowsHolder.value = aaDatum;
         endHolder.value = false;
         countHolder.value = 0;
         d.u.log(Level.INFO, "Finish initializing COBRA container");

         l parserObject = rowset.try_();

         d.u.debug("Entering  -----------starting parse the xml ---------");
         int foundRecordNumber = rowset.case_() - rowset.byte_() - 1;
         boolean firstChunk = true;
         while (foundRecordNumber < requestedCount && !parserObject.do_()) {
            List filelineList = parserObject.a();
            if (parserObject.do_()) {
               if (rowset.case_() > 0
                  && rowset.if_(rowset.case_() - 1).size() == 0) {
                  rowset.a(rowset.case_() - 1);
               }
               parserObject.if__4();
               if (filelineList.size() == 0 || !firstChunk) {
                  break;
               }
            }
            firstChunk = false;

            n nodeRecord = new i(filelineList).a(0);
            if (nodeRecord != null) {
               new ArrayList();
               List recordList = nodeRecord.a(rowset.if__2());
               if (recordList != null) {
                  for (int k = 0;
                     k < recordList.size();
                     ++k) {
                     rowset.a((List) recordList.get(k));
                  }
                  foundRecordNumber = recordList.size() + foundRecordNumber;
               }
            }
         }
         d.u.debug(
            "Entering  --get "
               + rowset.case_()
               + " records of XML");
         rowset.case_();

         int readCount;
         for (readCount = 0;
            !endHolder.value && requestedCount > 0 && readCount < requestedCount;
            ++readCount) {
            List recordFields = rowset.for_();
            if (recordFields == null && rowset.int_()) {
               endHolder.value = true;
               break;
            }
            int fieldSize = recordFields.size();
            for (int k = 0;
               k < fieldSize;
               ++k) {
               g field =
                  (g) recordFields.get(k);
               SchemaType type = field.n();
               for (int column = 0;
                  column < finalFieldInfoList.size();
                  ++column) {
                  if (field
                     .do_()
                     .equals(((g) finalFieldInfoList.get(column)).do_())) {
                     aaDatum[readCount][column] =
                        h.a(type, field);
                  }
               }
            }
         }
         int rebackSteps = readCount;
         while (rebackSteps > 0) {
            rowset.a(rebackSteps - 1);
            --rebackSteps;
         }

         rowsHolder.value = aaDatum;
         this.rowsets.put(new Integer(rowsetHandle), rowset);

         countHolder.value = readCount;
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_NoError,
               bundle.getString("No_error"));
         d.u.log(
            Level.INFO,
            "Finish read record and field value conversion");
         d.u.debug("Exiting  CRDB_XMLImpl.DbReadNRecords()");
         return DbError.DbErr_NoError;

      } catch (r xmlex) {
         d.u.log(
            Level.WARN,
            "'CRDB_XMLImpl.DbReadNRecords()' is terminated.");
         d.u.log(Level.WARN, xmlex.if_().errmsg);
         errorHolder.value = xmlex.if_();
         endHolder.value = true;
         countHolder.value = -1;
         datum_value emptyValue = new datum_value();
         emptyValue.text("");
         aaDatum = new datum_value[2][1];
         aaDatum[0][0] = emptyValue;
         aaDatum[1][0] = emptyValue;
         rowsHolder.value = aaDatum;

         d.u.debug("Exiting  CRDB_XMLImpl.DbReadNRecords()");
         return xmlex.if_().errCode;

      } catch (Throwable throwable) {
         DbError error = this.DbHandleThrowableExecption(throwable);
         d.u.log(
            Level.WARN,
            "Unknown Exception is found in the function CRDB_XMLImpl.DbReadNRecords().");
         errorHolder.value =
            this.getDbErrorInfo(
               error,
               bundle.getString("Exception") + throwable.getMessage());
         endHolder.value = true;
         countHolder.value = -1;
         datum_value emptyValue = new datum_value();
         emptyValue.text("");
         aaDatum = new datum_value[2][1];
         aaDatum[0][0] = emptyValue;
         aaDatum[1][0] = emptyValue;
         rowsHolder.value = aaDatum;

         StringWriter writer = new StringWriter();
         throwable.printStackTrace(new PrintWriter(writer, true));
         d.u.log(Level.FATAL, writer.toString());
         d.u.debug("Exiting  CRDB_XMLImpl.DbReadNRecords()");
         return error;
      }
   }

   public DbError DbReadNRecordValues(
      int rowsetHandle,
      int requestedCount,
      SeqDbValuesHolder valuesHolder,
      IntHolder countHolder,
      BooleanHolder endHolder,
      DbErrorInfoHolder errorHolder) {
      d.u.debug("Entering CRDB_XMLImpl.DbReadNRecordValues()");

      d.u.debug("Exiting CRDB_XMLImpl.DbReadNRecordValues()");
      return DbError.DbErr_NoError;
   }

   public DbError DbHandleUIPropertyRequest(
      int serverHandle,
      int requestId,
      String requestType,
      String propertyString,
      String option1,
      String option2,
      StringHolder resultHolder,
      DbErrorInfoHolder errorHolder) {

      d.u.debug(
         "Entering  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
      ResourceBundle bundle =
         this.bundleManager.getResBundleByServerHandle(serverHandle);
      String separator = "\u0006";
      String escape = "!";
      Hashtable properties = new Hashtable();
      String[] pairs = propertyString.split(separator);

      for (int k = 0; k < pairs.length; ++k) {
         String[] pair = pairs[k].split("=", 2);
         if (2 == pair.length) {
            properties.put(pair[0], pair[1]);
         } else {
            properties.put(pair[0], "");
         }
      }
      Object wsLocationValue = properties.get("WSLocation");
      if (wsLocationValue == null) {
         resultHolder.value = "";
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_InvalidArgument,
               bundle.getString("WebServiceLocation"));
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
         return DbError.DbErr_InvalidArgument;
      }

      String userId = null;
      String password = null;

      String wsLocation = wsLocationValue.toString();
      Object urlValue = properties.get("WebServiceUrl");
      if (urlValue == null) {
         resultHolder.value = "";
         errorHolder.value =
            this.getDbErrorInfo(
               DbError.DbErr_InvalidArgument,
               bundle.getString("WebServiceLocation"));
         d.u.debug(
            "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
         return DbError.DbErr_InvalidArgument;
      }
      String uri = urlValue.toString();

      Object userValue = properties.get("UserID");
      if (userValue != null) {
         userId = userValue.toString();
      }
      Object passwordValue = properties.get("Password");
      if (passwordValue != null) {
         password = passwordValue.toString();
      }
      try {
         StringBuffer buffer = new StringBuffer("");
         if (wsLocation.equals("FromLocal")) {
            if (this.webServiceCache
                  == null ||
                  !uri.equals(this.webServiceCache.try_())) {

               this.webServiceCache = new a(uri, null, null, "FromLocal");
            }
         } else if (
            this.webServiceCache
                  == null ||
               !uri.equals(this.webServiceCache.try_())
               ||
               !EqualsUtil.areEqual(userId, this.webServiceCache.for_())
               ||
               !EqualsUtil.areEqual(password, this.webServiceCache.int_())) {
            this.webServiceCache =
               new a(
                  uri,
                  userId,
                  password,
                  "FromHttp");
         }
         if (requestType.equalsIgnoreCase("WEBSERVICES")) {

            d.u.log(Level.INFO, "Get web services...");
            String[] services = this.webServiceCache.if_();
            if (services == null) {
               resultHolder.value = "";
               errorHolder.value =
                  this.getDbErrorInfo(
                     DbError.DbErr_NoError,
                     bundle.getString("No_error"));
               d.u.log(Level.INFO, "No service found in wsdl.");
               d.u.debug("Exiting  DbHandleUIPropertyRequest(...)");
               return DbError.DbErr_NoError;
            }
            for (int k = 0; k < services.length; ++k) {
               buffer.append(services[k]);
               buffer.append(separator);
            }
            resultHolder.value = buffer.toString();
         } else if (requestType.equalsIgnoreCase("PORTS")) {
            d.u.log(Level.INFO, "Get ports...");
            Object serviceValue = properties.get("Service");
            // No service named gives no ports.
            String[] ports = serviceValue == null || serviceValue.toString().equals("") ? null :
               this.webServiceCache.a(serviceValue.toString());
            if (ports == null || ports.length < 1) {
               resultHolder.value = "";
               errorHolder.value =
                  this.getDbErrorInfo(
                     DbError.DbErr_InvalidArgument,
                     bundle.getString("WebServiceLocation"));
               d.u.log(Level.INFO, "No port find in service.");
               d.u.debug(
                  "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
               return DbError.DbErr_InvalidArgument;
            }
            StringBuffer portBuffer = new StringBuffer("");
            for (int k = 0; k < ports.length; ++k) {
               portBuffer.append(ports[k]);
               portBuffer.append(separator);
            }
            resultHolder.value = portBuffer.toString();
         } else if (requestType.equalsIgnoreCase("METHODS")) {

            d.u.log(Level.INFO, "Get operations...");
            Object serviceValue = properties.get("Service");
            if (serviceValue == null || serviceValue.toString().equals("")) {
               resultHolder.value = "";
               errorHolder.value =
                  this.getDbErrorInfo(
                     DbError.DbErr_InvalidArgument,
                     bundle.getString("WebServiceLocation"));
               d.u.log(Level.INFO, "No operation found in port.");
               d.u.debug(
                  "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
               return DbError.DbErr_InvalidArgument;
            }
            String serviceName = serviceValue.toString();
            Object portValue = properties.get("Port");
            if (portValue == null || portValue.toString().equals("")) {
               resultHolder.value = "";
               errorHolder.value =
                  this.getDbErrorInfo(
                     DbError.DbErr_InvalidArgument,
                     bundle.getString("WebServiceLocation"));
               d.u.debug(
                  "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
               return DbError.DbErr_InvalidArgument;
            }
            String portName = portValue.toString();
            StringBuffer methodBuffer = new StringBuffer("");
            String[] operations =
               this.webServiceCache.if__3(serviceName, portName);
            if (operations == null || operations.length < 1) {
               resultHolder.value = "";
               errorHolder.value =
                  this.getDbErrorInfo(
                     DbError.DbErr_InvalidArgument,
                     bundle.getString("WebServiceLocation"));
               d.u.debug(
                  "Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
               return DbError.DbErr_InvalidArgument;
            }
            if (this.webServiceCache.do__3(serviceName, portName)
               != 2) {
               methodBuffer.append("ServiceNeedAuthentication=false");
            } else {
               methodBuffer.append("ServiceNeedAuthentication=true");
            }
            methodBuffer.append(separator);
            for (int k = 0; k < operations.length; ++k) {
               methodBuffer.append(operations[k]);
               methodBuffer.append(separator);
            }
            resultHolder.value = methodBuffer.toString();
         } else if (requestType.equalsIgnoreCase("PARAMETERS")) {
            // nothing to do for parameter requests
         }
      } catch (r xmlex) {
         d.u.log(
            Level.FATAL,
            "XmlDriverException happened in the function CRDB_XMLImpl.DbHandleUIPropertyRequest()");
         resultHolder.value = "";
         errorHolder.value = xmlex.if_();
         d.u.debug("Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
         return xmlex.if_().errCode;
      }
      errorHolder.value =
         this.getDbErrorInfo(DbError.DbErr_NoError, bundle.getString("No_error"));
      d.u.debug("Exiting  CRDB_XMLImpl.DbHandleUIPropertyRequest()");
      return DbError.DbErr_NoError;
   }

   private static int readLittleEndianInt(byte[] bytes) {
      int result = 0;
      for (int k = 0; k < 4; ++k) {
         result += (bytes[k] & 255) << 8 * k;
      }
      return result;
   }

   public DbError DbBuildFullyQualifiedTableName(
      int serverHandle,
      String qualifier,
      String owner,
      String tableName,
      StringHolder nameHolder,
      DbErrorInfoHolder errorHolder) {
      return DbError.DbErr_DllMissingFunction;
   }
}
