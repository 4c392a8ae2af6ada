package com.dranetor.reports.queryengine.driverImpl.xml;

import OCA.OCAdbdll.DbLogonInfo;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.LogonProperty;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.data.JDBXMLDataSet;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.jalrolor.reports.queryengine.driverImpl.XmlDataSourceType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class XMLLogonInfo
{
    private static final String PROPERTY_SEPARATOR = "\u0006";

    // CR logon parameter names
    private static final String PRE_QE_SERVER_TYPE_KEY = "PREQESERVERTYPE";
    private static final String PRE_QE_SERVER_NAME_KEY = "PreQEServerName";
    private static final String SERVER_KEY = "Server";
    private static final String SERVER_TYPE_KEY = "SERVER TYPE";
    private static final String USER_ID_HTTPS_XML_KEY = "USERID HTTP(S) XML";
    private static final String PASSWORD_HTTPS_XML_KEY = "PASSWORD HTTP(S) XML";
    private static final String USER_ID_HTTPS_SCHEMA_KEY = "USERID HTTP(S) SCHEMA";
    private static final String PASSWORD_HTTPS_SCHEMA_KEY = "PASSWORD HTTP(S) SCHEMA";
    private static final String USER_ID_HTTPS_WEBSERVICE_KEY = "USERID HTTP(S) WEBSERVICE";
    private static final String PASSWORD_HTTPS_WEBSERVICE_KEY = "PASSWORD HTTP(S) WEBSERVICE";

    public final static String USERID_PSEUDONYM = "USER ID";
    public final static String PASSWORD_PSEUDONYM = "PASSWORD";
    public final static String[] Server_Name_PSEUDONYM = new String[]{"PREQESERVERNAME", "SERVER", "SERVER NAME"};
    public final static String DatabaseDLLPseudonyms = "Database DLL";

    private static final String SPECIFY_SCHEMA_KEY = "SPECIFY SCHEMA";
    private static final String USE_LOCAL_DATASOURCE_KEY = "USE LOCAL DATASOURCE";
    private static final String USE_HTTPS_DATASOURCE_KEY = "USE HTTP(S) DATASOURCE";
    private static final String USE_WEBSERVICE_DATASOURCE_KEY = "USE WEBSERVICE DATASOURCE";
    private static final String USE_STREAM_DATASOURCE_KEY = "USE STREAM DATASOURCE";
    private static final String USE_LOCAL_SCHEMA_KEY = "USE LOCAL SCHEMA";
    private static final String USE_HTTPS_SCHEMA_KEY = "USE HTTP(S) SCHEMA ";
    private static final String VALIDATE_XML_KEY = "VALIDATE XML";
    private static final String CONVERT_MULTIVALUE_TO_TABLE_KEY = "CONVERT MULITIVALUE TO TABLE";
    private static final String USE_LOCAL_WEBSERVICE_KEY = "USE LOCAL WEBSERVICE";
    private static final String USE_HTTPS_WEBSERVICE_KEY = "USE HTTP(S) WEBSERVICE";
    private static final String LOCAL_XML_FILE_KEY = "LOCAL XML FILE";
    private static final String HTTPS_XML_URL_KEY = "HTTP(S) XML URL";
    private static final String LOCAL_SCHEMA_FILE_KEY = "LOCAL SCHEMA FILE";
    private static final String HTTPS_SCHEMA_URL_KEY = "HTTP(S) SCHEMA URL";
    private static final String LOCAL_WEBSERVICE_FILE_KEY = "LOCAL WEBSERVICE FILE";
    private static final String HTTP_WEBSERVICE_URL_KEY = "HTTP WEBSERVICE URL";
    private static final String LIST_SERVICES_KEY = "LIST SERVICES";
    private static final String LIST_PORTS_KEY = "LIST PORTS";
    private static final String LIST_METHODS_KEY = "LIST METHODS";
    private static final String WEB_SERVICE_AUTH_USER_KEY = "WEB SERVICE AUTHENTICATION USER";
    private static final String WEB_SERVICE_AUTH_PASSWORD_KEY = "WEB SERVICE AUTHENTICATION PASSWORD";
    private static final String WS_SECURITY_CONFIG_FILE_KEY = "USE WS-SECURITY CONFIG FILE";
    private static final String WS_SECURITY_FILE_LOCATION_KEY = "WS-SECURITY FILE LOCATION";

    public static final String FROM_LOCAL = "FromLocal";
    public static final String FROM_HTTP = "FromHttp";
    public static final String FROM_WEBSERVICE = "FromWebService";
    public final static String FROM_STREAM = "FromStream";
   
    
    // connection string property names
    private static final String USER_ID_PROPERTY = "UserID";
    private static final String PASSWORD_PROPERTY = "Password";
    private static final String SCHEMA_USER_ID_PROPERTY = "SchemaUserID";
    private static final String SCHEMA_PASSWORD_PROPERTY = "SchemaPassword";
    private static final String XML_URL_PROPERTY = "XmlUrl";
    private static final String SCHEMA_URL_PROPERTY = "SchemaUrl";
    private static final String WEB_SERVICE_URL_PROPERTY = "WebServiceUrl";
    private static final String XML_DATA_SOURCE_TYPE_PROPERTY = "XMLDataSourceType";
    private static final String SCHEMA_LOCATION_PROPERTY = "SchemaLocation";
    private static final String WS_LOCATION_PROPERTY = "WSLocation";
    private static final String PRE_READ_N_BYTES_PROPERTY = "PreReadNBytes";
    private static final String SERVICE_PROPERTY = "Service";
    private static final String PORT_PROPERTY = "Port";
    private static final String METHOD_PROPERTY = "Method";
    private static final String WEB_SERVICE_USER_ID_PROPERTY = "WebServiceUserID";
    private static final String WEB_SERVICE_PASSWORD_PROPERTY = "WebServicePassword";
    private static final String VALIDATE_XML_PROPERTY = "ValidateXML";
    private static final String CONVERT_MULTIVALUE_TO_TABLE_PROPERTY = "ConvertMultiValueToTable";
    private static final String WS_SECURITY_FILE_LOCATION_PROPERTY = "WSSecurityFileLocation";
    private static final String SOCKET_TIMEOUT_PROPERTY = "SocketTimeout";
    private static final String REPOSITORY_PATH_PROPERTY = "RepositoryPath";
    private static final String EXTERNAL_NAMESPACE_PROPERTY = "ExternalNamespace";

    /**
     * The logon property names returned when querying for logon.
     */
    final static String[] LOGON_PROPERTY_NAMES = new String[]{
           //0
           PRE_QE_SERVER_TYPE_KEY,
           PRE_QE_SERVER_NAME_KEY,
           SERVER_KEY,
           //3
           USER_ID_HTTPS_XML_KEY,
           PASSWORD_HTTPS_XML_KEY,
           //5
           USER_ID_HTTPS_SCHEMA_KEY,
           PASSWORD_HTTPS_SCHEMA_KEY,
           //7
           USER_ID_HTTPS_WEBSERVICE_KEY,
           PASSWORD_HTTPS_WEBSERVICE_KEY,
           //9
           SPECIFY_SCHEMA_KEY,
           VALIDATE_XML_KEY,
           //11
           USE_LOCAL_DATASOURCE_KEY,
           USE_HTTPS_DATASOURCE_KEY,
           USE_WEBSERVICE_DATASOURCE_KEY,
           USE_STREAM_DATASOURCE_KEY,
           //15
           USE_LOCAL_SCHEMA_KEY,
           USE_HTTPS_SCHEMA_KEY,
           //17
           USE_LOCAL_WEBSERVICE_KEY,
           USE_HTTPS_WEBSERVICE_KEY,
           //19
           LOCAL_XML_FILE_KEY,
           HTTPS_XML_URL_KEY,
           LOCAL_SCHEMA_FILE_KEY,
           //22
           HTTPS_SCHEMA_URL_KEY,
           LOCAL_WEBSERVICE_FILE_KEY,
           HTTP_WEBSERVICE_URL_KEY,
           //25
           WS_SECURITY_CONFIG_FILE_KEY,
           WS_SECURITY_FILE_LOCATION_KEY,
           LIST_SERVICES_KEY,
           LIST_PORTS_KEY,
           LIST_METHODS_KEY,
           WEB_SERVICE_AUTH_USER_KEY,
           WEB_SERVICE_AUTH_PASSWORD_KEY,
           };

    private static final String PROMPT_PREFIX = "@Prompt";
    private static final String STRING_TYPE_CODE = "A";
    private static final String NUMBER_TYPE_CODE = "N";
    private static final String DATE_TYPE_CODE = "D";
    private static final String MONO_CARDINALITY = "MONO";
    private static final String MULTI_CARDINALITY = "MULTI";
    private static final String FREE_MODE = "FREE";
    private static final String CONSTRAINED_MODE = "CONSTRAINED";

    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.queryengine.driver");

    Properties logonProperties = null; // uppercase parameter names mapped to their values
    Properties crNamesByJavaKey = null;

    private XmlDataSourceType dataSourceType = null;
    private String serverName = null;
    private ArrayList<String> connectionParameters = new ArrayList<String>();

    private byte[] xmlDataBytes = null;
    private byte[] xmlSchemaBytes = null;

    /**
     * List of logon parameters as set through setLogonProperties. They have CR parameter names.
     */
    List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

    /**
     * Process the logon parameters to extract
     *  -- a list of parameters keyed by name in lowercase
     *  -- any file byte streams that came along with the parameters
     * @throws DBException
     */
    public void processLogonInfo() throws DBException {
        boolean fileInfoTransfered = false;
        List<ParameterInfo> paramList = new LinkedList<ParameterInfo>();
        Map<String, ParameterInfo> dbLogonProperties_ = new HashMap<String, ParameterInfo>();
        for (ParameterInfo pair : parameters) {
            dbLogonProperties_.put(pair.m_Name.toLowerCase(), pair);
        }
        if (dbLogonProperties_.containsKey("xml dataset object")) {
            ParameterInfo fileInfo = dbLogonProperties_.get("xml dataset object");
            CrystalValue value = fileInfo.currentValue;
            if (value == null || !(value instanceof ReferenceValue)) {
                throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            }
            JDBXMLDataSet jdb = (JDBXMLDataSet) ((ReferenceValue) value).getObject();
            this.xmlDataBytes = jdb.getXMLDataBytes();
            this.xmlSchemaBytes = jdb.getXMLSchemaBytes();
            if (dbLogonProperties_.containsKey("use stream datasource"))
                dbLogonProperties_.remove("use stream datasource");
            dbLogonProperties_.put("use stream datasource", new ParameterInfo(USE_STREAM_DATASOURCE_KEY, BooleanValue.TRUE));
            fileInfoTransfered = true;
        }
        if (fileInfoTransfered)
            dbLogonProperties_.remove("xml dataset object");
        for (ParameterInfo paramInfo : dbLogonProperties_.values()) {
            if (isUsableParameter(paramInfo)) {
                paramList.add(paramInfo);
            }
        }
        // parse the CR parameter tags into java properties that we can use
        convertCRProperties2JavaProperties(paramList);

        this.dataSourceType = determineDataSourceType();
    }

    /**
     * Tell if the parameter passed in is okay to use
     * <p>
     * If the parameter is null or is an empty prompt (e.g s()), then we can ignore it
     * </p>
     *
     * @param param the parameter to determine if it can be used.
     * @return boolean if it is a usable parameter.
     */
    private static boolean isUsableParameter(ParameterInfo param) {
        // null values can get converted to empty prompt values like this
        // "s()" or "b()" so we need to filter those out
        if (param == null)
            return false;
        CrystalValue value = param.currentValue;
        if (value != null) {

            String prompt = value.toString();

            if ((prompt.startsWith("s(") || prompt.startsWith("b("))
                    && prompt.endsWith(")")
                    && prompt.substring(2, prompt.length() - 1).length() == 0)
                return false;
        }

        return true;
    }
    
    /**
     * Sets the logon properties.
     *
     * @param parameters the parameters
     */
public void setLogonProperties(List<ParameterInfo> parameters) {
        this.parameters.clear();
        // copy the given parameters
        for ( ParameterInfo parameter : parameters ) {
                this.parameters.add( parameter );
            }
    }

/**
 * GetLogonProperties -- called when querying logon parameters
 *
 * @param options the matching search
 * @return List<ParameterInfo> the found logon properties.
 */
public List<ParameterInfo> getLogonProperties(LogonOptions options) {
        List<ParameterInfo> parametersToReturn = null;
        if ( options == LogonOptions.ForLogon ) {
        parametersToReturn = getParametersForLogon();
        } else if ( options == LogonOptions.ForSave ) {
        parametersToReturn = getParametersForSave();
    }

    return parametersToReturn;
    }

    /**
     * Gets the parameters for save.
     *
     * @return List<ParameterInfo> the parameters for save.
     */
    private List<ParameterInfo> getParametersForSave() {
        if (parameters == null)
            return null;
        List<ParameterInfo> params = new ArrayList<ParameterInfo>();
        boolean foundServer = false;
        String preQEServerName = null;
        for (ParameterInfo param : parameters) {
            String crName = param.m_Name;
            // Passwords and the database DLL are not saved

            if (
                    (crName.compareToIgnoreCase(PASSWORD_PSEUDONYM) == 0) // 'Password'
                        || (crName.compareToIgnoreCase(PASSWORD_HTTPS_XML_KEY) == 0) // 'PASSWORD HTTP(S) XML'
                        || (crName.compareToIgnoreCase(PASSWORD_HTTPS_SCHEMA_KEY) == 0) // 'PASSWORD HTTP(S) SCHEMA'
                        || (crName.compareToIgnoreCase(PASSWORD_HTTPS_WEBSERVICE_KEY) == 0) // 'PASSWORD HTTP(S) WEBSERVICE'
                        || (crName.compareToIgnoreCase(WEB_SERVICE_AUTH_PASSWORD_KEY) == 0) // 'WEB SERVICE AUTHENTICATION PASSWORD'
                        || (crName.compareToIgnoreCase(DatabaseDLLPseudonyms) == 0) // 'Database DLL'

                    ) {
                continue;
            } else if (crName.compareToIgnoreCase(PRE_QE_SERVER_NAME_KEY) == 0) {
                // Don't return this as a parameter. We'll add it in as a Server parameter below.
                if (param.currentValue == null) {
                    continue;
                }
                preQEServerName = param.currentValue.toString();
                // Strip off parm value if prompt type
                if (preQEServerName.startsWith("s(") && preQEServerName.endsWith(")")) {
                    preQEServerName = preQEServerName.substring(2,preQEServerName.length()-1);
                }
                continue;
            }

            ParameterInfo newParam = new ParameterInfo();
            if (crName.compareToIgnoreCase(SERVER_KEY) == 0) { // 'Server'
                foundServer = true;
            }
            newParam.m_Name = crName;
            newParam.dataType = param.dataType;
            newParam.currentValue = param.currentValue;
            newParam.m_Attributes = param.m_Attributes;
            params.add(newParam);
        }
        // Adjust the Server Name parameter
        if ((preQEServerName != null) && (!foundServer)) {
            ParameterInfo serverParam = new ParameterInfo();
            serverParam.m_Name = SERVER_KEY;
            serverParam.dataType = ValueType.string;
            serverParam.currentValue = StringValue.fromString(preQEServerName);
            params.add(serverParam);
        }
        return params;
    }

    /**
     * Gets the parameters for logon.
     *
     * @return List<ParameterInfo> the parameters for logon.
     */
    private List<ParameterInfo> getParametersForLogon() {
        List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
        int length = LOGON_PROPERTY_NAMES.length;
        for (int i = 0; i < length; i++) {
            ParameterInfo param = new ParameterInfo();
            param.m_Name = LOGON_PROPERTY_NAMES[i];
            param.fieldKind = FieldKind.parameter;
            parameters.add(param);
        }
        return parameters;
    }

	/**
	 * Gets the data source type.
	 *
	 * @return XmlDataSourceType the data source type
	 */
	public XmlDataSourceType getDataSourceType() {
        return this.dataSourceType;
    }

    /**
     * Gets the server name.
     *
     * @return String  the server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Parses the logon properties into a big string.
     *
     * @return a connection string of name=value pairs, each followed by PROPERTY_SEPARATOR
     */
    public String parseLogonProperties() {
        if (this.logonProperties == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(XML_DATA_SOURCE_TYPE_PROPERTY);
        buf.append("=");
        buf.append(this.dataSourceType.toString());
        buf.append(PROPERTY_SEPARATOR);
        if (this.dataSourceType == XmlDataSourceType.WEB_SERVICE) {
            String url = this.logonProperties.getProperty(LOCAL_WEBSERVICE_FILE_KEY);
            String wsLocation = FROM_LOCAL;
            boolean usesHttps = false;
            if (url == null) {
                url = this.logonProperties.getProperty(HTTP_WEBSERVICE_URL_KEY, "");
                wsLocation = FROM_HTTP;
                usesHttps = true;
            }
            buf.append(WEB_SERVICE_URL_PROPERTY);
            buf.append("=");
            buf.append(url);
            buf.append(PROPERTY_SEPARATOR);
            buf.append(WS_LOCATION_PROPERTY);
            buf.append("=");
            buf.append(wsLocation);
            buf.append(PROPERTY_SEPARATOR);
            if (usesHttps) {
                String userName = getUserIdProperty(USER_ID_HTTPS_WEBSERVICE_KEY);
                String password =  getPasswordProperty(PASSWORD_HTTPS_WEBSERVICE_KEY);
                if (userName.length() > 0) {
                    buf.append(USER_ID_PROPERTY);
                    buf.append("=");
                    buf.append(userName);
                    buf.append(PROPERTY_SEPARATOR);
                }
                if (password.length() > 0) {
                    buf.append(PASSWORD_PROPERTY);
                    buf.append("=");
                    buf.append(password);
                    buf.append(PROPERTY_SEPARATOR);
                }
            }
            String userName = getUserIdProperty(WEB_SERVICE_AUTH_USER_KEY);
            String password =  getPasswordProperty(WEB_SERVICE_AUTH_PASSWORD_KEY);
            if (userName.length() > 0) {
                buf.append(WEB_SERVICE_USER_ID_PROPERTY);
                buf.append("=");
                buf.append(userName);
                buf.append(PROPERTY_SEPARATOR);
            }
            if (password.length() > 0) {
                buf.append(WEB_SERVICE_PASSWORD_PROPERTY);
                buf.append("=");
                buf.append(password);
                buf.append(PROPERTY_SEPARATOR);
            }

            String service = logonProperties.getProperty(LIST_SERVICES_KEY, "");
            buf.append(SERVICE_PROPERTY);
            buf.append("=");
            buf.append(service);
            buf.append(PROPERTY_SEPARATOR);

            String port = logonProperties.getProperty(LIST_PORTS_KEY, "");
            buf.append(PORT_PROPERTY);
            buf.append("=");
            buf.append(port);
            buf.append(PROPERTY_SEPARATOR);

            String method = logonProperties.getProperty(LIST_METHODS_KEY, "");
            buf.append(METHOD_PROPERTY);
            buf.append("=");
            buf.append(method);
            buf.append(PROPERTY_SEPARATOR);

            String wsSecurityFileLocation = logonProperties.getProperty(WS_SECURITY_FILE_LOCATION_KEY, "");
            buf.append(WS_SECURITY_FILE_LOCATION_PROPERTY);
            buf.append("=");
            buf.append(wsSecurityFileLocation);
            buf.append(PROPERTY_SEPARATOR);

            // pull this out of server config and put in connection string
            ConfigurationManager configManager = Engine.getDefault().getConfigurationManager();
            String socketTimeout = configManager.getString("Javaserver-configuration.XML.SocketTimeout");
            if ((socketTimeout != null) && (socketTimeout.length() > 0)) {
                buf.append(SOCKET_TIMEOUT_PROPERTY);
                buf.append("=");
                buf.append(socketTimeout);
                buf.append(PROPERTY_SEPARATOR);
            }

            String repositoryPath = configManager.getString("Javaserver-configuration.XML.RepositoryPath");
            if ((repositoryPath == null) || (repositoryPath.length() == 0)) {
                if (getClass().getClassLoader().getResource("XMLConnector.properties") != null) {
                    String tempURL =  getClass().getClassLoader().getResource("XMLConnector.properties").toString();
                    int posn = tempURL.lastIndexOf("/");
                    repositoryPath = tempURL.substring(0, posn+1);
                } else {
                    repositoryPath = "";
                }
            }
            buf.append(REPOSITORY_PATH_PROPERTY);
            buf.append("=");
            buf.append(repositoryPath);
            buf.append(PROPERTY_SEPARATOR);

            String externalNamespace = configManager.getString("Javaserver-configuration.XML.ExternalNamespace");
            if ((externalNamespace != null) && (externalNamespace.length() > 0)) {
                buf.append(EXTERNAL_NAMESPACE_PROPERTY);
                buf.append("=");
                buf.append(externalNamespace);
                buf.append(PROPERTY_SEPARATOR);
            }

            this.serverName = url + " " + service + " " + port + " " + method;
        } else if (this.dataSourceType == XmlDataSourceType.STREAM) {
            this.serverName = "XML Stream";
        } else  {
            String theURL = null;
            if (this.dataSourceType == XmlDataSourceType.LOCAL) {
                theURL = logonProperties.getProperty(LOCAL_XML_FILE_KEY, "");
                this.serverName = theURL;
            } else {
                theURL = logonProperties.getProperty(HTTPS_XML_URL_KEY, "");
                String url = theURL;
                String prompts = buildPromptQueryString();
                if ((prompts != null) && (prompts.length() > 0)) {
                    int posn = theURL.indexOf('?');
                    if (posn != -1) {
                        url = theURL.substring(0, posn);
                    }
                    theURL = url + prompts;
                }
                this.serverName = url;
            }
            buf.append(XML_URL_PROPERTY);
            buf.append("=");
            buf.append(theURL);
            buf.append(PROPERTY_SEPARATOR);

            if (this.dataSourceType == XmlDataSourceType.HTTP) {
                // look in new keys and then old ones
                String userName = getUserIdProperty(USER_ID_HTTPS_XML_KEY);
                String password =  getPasswordProperty(PASSWORD_HTTPS_XML_KEY);
                if (userName.length() > 0) {
                    buf.append(USER_ID_PROPERTY);
                    buf.append("=");
                    buf.append(userName);
                    buf.append(PROPERTY_SEPARATOR);
                }
                if (password.length() > 0) {
                    buf.append(PASSWORD_PROPERTY);
                    buf.append("=");
                    buf.append(password);
                    buf.append(PROPERTY_SEPARATOR);
                }
            }

            // check the schema
            theURL = this.logonProperties.getProperty(LOCAL_SCHEMA_FILE_KEY);
            String schemaLocation = FROM_LOCAL;
            boolean usesHttps = false;
            if (theURL == null) {
                theURL = this.logonProperties.getProperty(HTTPS_SCHEMA_URL_KEY);
                schemaLocation = FROM_HTTP;
                usesHttps = true;
            }
            if (theURL != null) {
                buf.append(SCHEMA_URL_PROPERTY);
                buf.append("=");
                buf.append(theURL);
                buf.append(PROPERTY_SEPARATOR);
                buf.append(SCHEMA_LOCATION_PROPERTY);
                buf.append("=");
                buf.append(schemaLocation);
                buf.append(PROPERTY_SEPARATOR);

                if (usesHttps) {
                    // look in new keys and then old ones
                    String userName = getUserIdProperty(USER_ID_HTTPS_SCHEMA_KEY);
                    String password =  getPasswordProperty(PASSWORD_HTTPS_SCHEMA_KEY);
                    if (userName.length() > 0) {
                        buf.append(SCHEMA_USER_ID_PROPERTY);
                        buf.append("=");
                        buf.append(userName);
                        buf.append(PROPERTY_SEPARATOR);
                    }
                    if (password.length() > 0) {
                        buf.append(SCHEMA_PASSWORD_PROPERTY);
                        buf.append("=");
                        buf.append(password);
                        buf.append(PROPERTY_SEPARATOR);
                    }
                }
            } else {
                theURL = "";
            }
            this.serverName = this.serverName + " " + theURL;
        }

        String validate = logonProperties.getProperty(VALIDATE_XML_KEY, "");
        buf.append(VALIDATE_XML_PROPERTY);
        buf.append("=");
        buf.append(validate);
        buf.append(PROPERTY_SEPARATOR);

        String convertMultiValueToTable = logonProperties.getProperty(CONVERT_MULTIVALUE_TO_TABLE_KEY, "");
        buf.append(CONVERT_MULTIVALUE_TO_TABLE_PROPERTY);
        buf.append("=");
        buf.append(convertMultiValueToTable);
        buf.append(PROPERTY_SEPARATOR);

        String strPreReadNBytes = Engine.getDefault().getConfigurationManager().getString(PRE_READ_N_BYTES_PROPERTY);
        if (strPreReadNBytes == null || "".equals(strPreReadNBytes)) {
            buf.append(PRE_READ_N_BYTES_PROPERTY);
            buf.append("=");
            buf.append(4096); // default when not configured
            buf.append(PROPERTY_SEPARATOR);
        } else {
            try {
                int preReadNBytes = Integer.parseInt(strPreReadNBytes);
                if (preReadNBytes > 0) {
                    buf.append(PRE_READ_N_BYTES_PROPERTY);
                    buf.append("=");
                    buf.append(preReadNBytes);
                    buf.append(PROPERTY_SEPARATOR);
                } else {
                    LOG.warn("PreReadNBytes configuration key should be greater than zero. Current setting ("+preReadNBytes+") ignored.");
                }
            } catch (NumberFormatException nfe) {
                LOG.warn("PreReadNBytes configuration key has to be an integer", nfe);
            }
        }

        return buf.toString();
    }

    /**
     * Builds the prompt query string.
     *
     * @return String the prompt query string.
     */
    String buildPromptQueryString() {
        if (this.logonProperties == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        Properties connectionProperties = getConnectionProperties();
        StringBuffer buf = new StringBuffer("");
        boolean firstTime = true;
        this.connectionParameters.clear();
        for (Enumeration props = connectionProperties.propertyNames(); props.hasMoreElements();) {
            String key = props.nextElement().toString();
            String data = connectionProperties.getProperty(key);
            String crName = this.crNamesByJavaKey.getProperty(key);
            connectionParameters.add(crName);
            PromptValue promptValue = new PromptValue();
            if (!parsePromptValue(data, promptValue)) {
                continue;
            }
            // '?nam=val&nam=val'
            if (firstTime) {
                buf.append("?");
                firstTime = false;
            } else {
                buf.append("&");
            }
            buf.append(crName);
            buf.append("=");

            // for an array default value only the first element is used
            String value = "";

            if (promptValue.defaultValue.getValueType().isArray()) {
                ArrayValue array = (ArrayValue) promptValue.defaultValue;
                value = ((StringValue) array.get(0)).getString();
            } else {
                value = ((StringValue) promptValue.defaultValue).getString();
            }

            try {
                buf.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                buf.append(value);
            }
        }
        return buf.toString();
    }

    /**
     * Parses a prompt value of the form
     * <pre>
     * {@code @Prompt(text, type, default value, cardinality, entry mode)}
     * </pre>
     *
     * @param propertyValue the prompt string
     * @param promptValue the decoded prompt value.
     * @return boolean
     */
    boolean parsePromptValue(String propertyValue, PromptValue promptValue) {
        if (propertyValue == null) {
            return true;
        } else if (!propertyValue.toLowerCase().startsWith(PROMPT_PREFIX.toLowerCase())) {
            return false;
        }
        String values = propertyValue.substring(PROMPT_PREFIX.length()).trim();
        if (values.startsWith("(") && values.endsWith(")")) {
            ArrayList<String> valueTokens = splitOutsideQuotes(values.substring(1, values.length() - 1).trim(), ',');
            if (valueTokens.size() != 5) {
                return false;
            }
            Iterator<String> iter = valueTokens.iterator();
            promptValue.promptText = iter.next();
            String typeCode = iter.next();
            if ((typeCode != null) && (typeCode.length() == 1)) {
                if (typeCode.compareToIgnoreCase(STRING_TYPE_CODE) == 0) {
                    promptValue.valueType = ValueType.string;
                } else if (typeCode.compareToIgnoreCase(DATE_TYPE_CODE) == 0) {
                    promptValue.valueType = ValueType.date;
                } else if (typeCode.compareToIgnoreCase(NUMBER_TYPE_CODE) == 0) {
                    promptValue.valueType = ValueType.number;
                } else {
                    promptValue.valueType = ValueType.string;
                }
            }

            String defaultValue = iter.next();
            String[] defaulValuesTokens = new String[0];
            if (defaultValue != null) {
                if (defaultValue.startsWith("{") && defaultValue.endsWith("}")) {
                    defaulValuesTokens = defaultValue.substring(1, defaultValue.length() - 1).split(",");
                } else if (defaultValue.startsWith("'") && defaultValue.endsWith("'")) {
                    defaulValuesTokens = defaultValue.substring(1, defaultValue.length() - 1).split("\\\\");
                } else {
                    return false;
                }
            }

            String cardinality = iter.next();
            if (cardinality.compareToIgnoreCase(MONO_CARDINALITY) == 0) {
                promptValue.multiValued = false;
            } else if (cardinality.compareToIgnoreCase(MULTI_CARDINALITY) == 0) {
                promptValue.multiValued = true;
            } else {
                promptValue.multiValued = false;
            }

            String entryMode = iter.next();
            if (entryMode.compareToIgnoreCase(FREE_MODE) == 0) {
                promptValue.freeEntry = true;
            } else if (entryMode.compareToIgnoreCase(CONSTRAINED_MODE) == 0) {
                promptValue.freeEntry = false;
            } else {
                promptValue.freeEntry = true;
            }

            if (defaulValuesTokens.length > 1) {
                promptValue.valueType = promptValue.valueType.getArrayValueType();
                StringValue[] defaultValues = new StringValue[defaulValuesTokens.length];
                for (int i = 0; i < defaulValuesTokens.length; i++) {
                    String defValue = defaulValuesTokens[i].trim();
                    if (defValue.charAt(0) == '\'') {
                        defValue = defValue.substring(1, defValue.length() - 1).trim();
                    }
                    defaultValues[i] = StringValue.fromString(defValue);
                }
                promptValue.defaultValue = ArrayValue.fromArray(defaultValues, FormulaValueType.string);
            } else if (defaulValuesTokens.length == 1) {
                String defaultValue2 = defaulValuesTokens[0].trim();
                if (defaultValue2.length() > 0 && defaultValue2.charAt(0) == '\'') {
                    defaultValue2 = defaultValue2.substring(1, defaultValue2.length() - 1).trim();
                }
                promptValue.defaultValue = StringValue.fromString(defaultValue2);
            } else {
                promptValue.defaultValue = StringValue.fromString("");
            }
            return true;
        }
        return false;
    }

    /**
     * Splits a string on the given character into an ArrayList, ignoring split characters inside
     * single quotes or brackets. Quoted tokens have their quotes removed.
     *
     * @param currentString The entire string.
     * @param splitChar The character to split outside quotes on.
     * @return ArrayList The array list from the string.
     */
    private ArrayList<String> splitOutsideQuotes(String currentString, char splitChar) {
        ArrayList<String> list = new ArrayList<String>();
        if (currentString == null) {
            return list;
        }
        boolean inQuotes = false;
        int previousIndex = 0;
        int i = 0;
        while (i < currentString.length()) {
            char currentChar = currentString.charAt(i);
            if ((currentChar == splitChar) && !inQuotes) {
                // Found a break point, add a String from the previous point to this one.
                String currentToken = currentString.substring(previousIndex, i).trim();
                if ((currentToken.length() > 0) && (currentToken.charAt(0) == '\'')) {
                    currentToken = currentToken.substring(1, currentToken.length() - 1);
                    currentToken = currentToken.trim();
                }
                list.add(currentToken);
                previousIndex = i + 1;
            } else if (currentChar == '\'') {
                // found a single quote -- We invert the inQuotes variable.
                inQuotes = !inQuotes;
            } else if ((currentChar == '(' || currentChar == '{' || currentChar == '[')
                    && inQuotes == false) {
                // found a starting bracket outside quotes
                inQuotes = true;
            } else if ((currentChar == ')' || currentChar == '}' || currentChar == ']')
                    && inQuotes == true) {
                // found the right bracket that closes the bracket
                inQuotes = false;
            }
            i++;
        }
        if (!inQuotes) {
            String currentToken = currentString.substring(previousIndex);
            currentToken = currentToken.trim();

            list.add(currentToken);
        }
        return list;
    }

    /**
     * Gets the connection properties - the logon properties without the data source, schema,
     * web service and authentication keys
     *
     * @return Properties the connection properties
     */
    private Properties getConnectionProperties() {
        if (logonProperties == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        Properties props = new Properties();
        for (Enumeration propertyNames = this.logonProperties.propertyNames(); propertyNames.hasMoreElements();) {
            String key = propertyNames.nextElement().toString();
            props.setProperty(key, this.logonProperties.getProperty(key));
        }
        // Let's remove the property types
        props.remove(USE_LOCAL_DATASOURCE_KEY);
        props.remove(USE_HTTPS_DATASOURCE_KEY);
        props.remove(USE_WEBSERVICE_DATASOURCE_KEY);
        props.remove(USE_STREAM_DATASOURCE_KEY);
        props.remove(LOCAL_XML_FILE_KEY);
        props.remove(HTTPS_XML_URL_KEY);
        props.remove(USER_ID_HTTPS_XML_KEY);
        props.remove(PASSWORD_HTTPS_XML_KEY);

        props.remove(SPECIFY_SCHEMA_KEY);
        props.remove(USE_LOCAL_SCHEMA_KEY);
        props.remove(USE_HTTPS_SCHEMA_KEY);
        props.remove(LOCAL_SCHEMA_FILE_KEY);
        props.remove(HTTPS_SCHEMA_URL_KEY);
        props.remove(USER_ID_HTTPS_SCHEMA_KEY);
        props.remove(PASSWORD_HTTPS_SCHEMA_KEY);

        props.remove(USE_LOCAL_WEBSERVICE_KEY);
        props.remove(USE_HTTPS_WEBSERVICE_KEY);
        props.remove(LOCAL_WEBSERVICE_FILE_KEY);
        props.remove(HTTP_WEBSERVICE_URL_KEY);
        props.remove(USER_ID_HTTPS_WEBSERVICE_KEY);
        props.remove(PASSWORD_HTTPS_WEBSERVICE_KEY);
        props.remove(LIST_SERVICES_KEY);
        props.remove(LIST_PORTS_KEY);
        props.remove(LIST_METHODS_KEY);
        props.remove(WEB_SERVICE_AUTH_USER_KEY);
        props.remove(WEB_SERVICE_AUTH_PASSWORD_KEY);
        props.remove(WS_SECURITY_CONFIG_FILE_KEY);
        props.remove(WS_SECURITY_FILE_LOCATION_KEY);

        props.remove(WEB_SERVICE_AUTH_PASSWORD_KEY);
        props.remove(WEB_SERVICE_AUTH_PASSWORD_KEY);

        // Remove server name, userId, database DLL and password
        int length = Server_Name_PSEUDONYM.length;
        for (int i = 0; i < length; i++) {
            props.remove(Server_Name_PSEUDONYM[i].toUpperCase());
        }
        length = LogonProperty.UserIdPseudonyms.length;
        for (int i = 0; i < length; i++) {
            props.remove(LogonProperty.UserIdPseudonyms[i].toUpperCase());
        }
        length = LogonProperty.DatabaseDLLPseudonyms.length;
        for (int i = 0; i < length; i++) {
            props.remove(LogonProperty.DatabaseDLLPseudonyms[i].toUpperCase());
        }
        props.remove(PASSWORD_PSEUDONYM);

        props.remove(PRE_QE_SERVER_TYPE_KEY);
        props.remove(SERVER_TYPE_KEY);
        props.remove(CONVERT_MULTIVALUE_TO_TABLE_KEY);
        return props;
    }

    /**
     * Determine the data source type. A new connection is made for different datasource types.
     *
     * @return XmlDataSourceType the data source type.
     */
    private XmlDataSourceType determineDataSourceType() {
        if (logonProperties == null) {
            CrystalAssert.ASSERT(false);
            return null;
        }
        boolean useLocal = logonProperties.getProperty(USE_LOCAL_DATASOURCE_KEY) != null &&
                (logonProperties.getProperty(USE_LOCAL_DATASOURCE_KEY).indexOf('T') >= 0 ||
                logonProperties.getProperty(USE_LOCAL_DATASOURCE_KEY).indexOf('1') >= 0) ||
                logonProperties.getProperty(LOCAL_XML_FILE_KEY) != null ;
        if (useLocal) {
            return XmlDataSourceType.LOCAL;
        }

        boolean useHttps = logonProperties.getProperty(USE_HTTPS_DATASOURCE_KEY) != null &&
                (logonProperties.getProperty(USE_HTTPS_DATASOURCE_KEY).indexOf('T') >= 0 ||
                logonProperties.getProperty(USE_HTTPS_DATASOURCE_KEY).indexOf('1') >= 0) ||
                logonProperties.getProperty(HTTPS_XML_URL_KEY) != null ;
        if (useHttps) {
            return XmlDataSourceType.HTTP;
        }

        boolean useStream = logonProperties.getProperty(USE_STREAM_DATASOURCE_KEY) != null &&
                (logonProperties.getProperty(USE_STREAM_DATASOURCE_KEY).toUpperCase().indexOf('T') >= 0 ||
                logonProperties.getProperty(USE_STREAM_DATASOURCE_KEY).indexOf('1') >= 0);
        if (useStream) {
            return XmlDataSourceType.STREAM;
        }

        // Neither local, HTTP or XML stream. Must be a web service then.
        return XmlDataSourceType.WEB_SERVICE;
    }

    /**
     * Convert crystal properties to java properties.
     *
     * @param parameters The parameters to convert.
     */
    public void convertCRProperties2JavaProperties(List<ParameterInfo> parameters) {
        if (parameters == null) {
            return;
        }
        this.logonProperties = new Properties();
        this.crNamesByJavaKey = new Properties();
        for (ParameterInfo param : parameters) {
            if (param != null) {
                String crName = param.m_Name;
                String jcName = crName.toUpperCase();
                CrystalValue value = param.currentValue;
                if (value != null) {
                    String data = value.toString();
                    if ((data.startsWith("s(") || data.startsWith("b(")) && data.endsWith(")")) {
                        // We have a value.
                        this.logonProperties.setProperty(jcName, data.substring(2, data.length() - 1));
                        this.crNamesByJavaKey.setProperty(jcName, crName);
                    }
                }
            }
        }
    }

    /**
     * Gets the connection parameter.
     *
     * @return List<String> The connection parameter.
     */
    public List<String> getConnectionParameter() {
        return connectionParameters;
    }

    /**
     * init JDB logon information
     * @return DbLogonInfo
     */
    public DbLogonInfo initDbLogonInfo() {
        return TypeConvertor.LogonInfo2DbLogonInfo(parseLogonProperties(), this.xmlDataBytes, this.xmlSchemaBytes);
    }
    /**
     * Test whether the given key is for authentication properties
     * @param key
     * @return boolean
     */
    public static boolean isAuthenticationProp(String key)
    {
        if(key.equalsIgnoreCase(USERID_PSEUDONYM)||key.equalsIgnoreCase(PASSWORD_PSEUDONYM)||
           key.equalsIgnoreCase(USER_ID_HTTPS_XML_KEY)||key.equalsIgnoreCase(PASSWORD_HTTPS_XML_KEY)||
           key.equalsIgnoreCase(USER_ID_HTTPS_SCHEMA_KEY)||key.equalsIgnoreCase(PASSWORD_HTTPS_SCHEMA_KEY)||
           key.equalsIgnoreCase(USER_ID_HTTPS_WEBSERVICE_KEY)||key.equalsIgnoreCase(PASSWORD_HTTPS_WEBSERVICE_KEY)||
           key.equalsIgnoreCase(WEB_SERVICE_AUTH_USER_KEY)||key.equalsIgnoreCase(WEB_SERVICE_AUTH_PASSWORD_KEY))
            return true;        
        return false;
    }

    /**
     * get pseudonyms for dbLogonProperties
     * @return Map<String, String[]>
     */
    public Map<String, String[]> getLogonPropertiesPseudonyms()
    {
        Map<String, String[]> propSet = new HashMap<String, String[]>();
        propSet.put("Server Name", Server_Name_PSEUDONYM);
        propSet.put("User ID", new String[]{USERID_PSEUDONYM});
        propSet.put("Database DLL", new String[]{DatabaseDLLPseudonyms});
        return propSet;
    }
    
    public String getXMLURL(XmlDataSourceType dataSourceType){
        String xmlURL = null;
        if(dataSourceType == XmlDataSourceType.LOCAL)
            xmlURL = logonProperties.getProperty(LOCAL_XML_FILE_KEY);
        else
            xmlURL = logonProperties.getProperty(HTTPS_XML_URL_KEY);
        return xmlURL;
    }
    
    public String getSchemaURL(SchemaFileType schemaFileType){
        String schemaURL = null;
        if(schemaFileType == SchemaFileType.FromLocal)
            schemaURL = logonProperties.getProperty(LOCAL_SCHEMA_FILE_KEY);
        else
            schemaURL = logonProperties.getProperty(HTTPS_SCHEMA_URL_KEY);
        return schemaURL;
    }
    
    public String getWSDLURL(WSDLFileType wsdlFileType){
        String wsdlURL = null;
        if(wsdlFileType == WSDLFileType.FromLocal)
            wsdlURL = logonProperties.getProperty(LOCAL_WEBSERVICE_FILE_KEY);
        else
            wsdlURL = logonProperties.getProperty(HTTP_WEBSERVICE_URL_KEY);
        return wsdlURL;
    }

    public boolean Matches(XMLLogonInfo that, boolean compareAllProps)
    {
        boolean check = true;
        XmlDataSourceType myDataSourceType = this.dataSourceType;
        XmlDataSourceType thatDataSourceType = that.getDataSourceType();

        Properties myLogonProperties = this.logonProperties;
        Properties thatLogonProperties = that.logonProperties;

        // check datasource
        if (!myDataSourceType.equals(thatDataSourceType))
            return false;

        if (myDataSourceType == XmlDataSourceType.LOCAL
                || myDataSourceType == XmlDataSourceType.HTTP)
        {
            check = valuesEqual(getXMLURL(myDataSourceType), that.getXMLURL(thatDataSourceType));
            if (!check)
                return false;

            // check schema file type first
            SchemaFileType myFileType = this.getSchemaFileType();
            SchemaFileType thatFileType = that.getSchemaFileType();

            if (!myFileType.equals(thatFileType))
                return false;
            // check if schema file name is the same
            check = valuesEqual(getSchemaURL(myFileType), that.getSchemaURL(thatFileType));
            if(!check)
                return false;

            if (compareAllProps)
            {
                check = valuesEqual(getUserIdProperty(USER_ID_HTTPS_XML_KEY), that.getUserIdProperty(USER_ID_HTTPS_XML_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getPasswordProperty(PASSWORD_HTTPS_XML_KEY), that.getPasswordProperty(PASSWORD_HTTPS_XML_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getUserIdProperty(USER_ID_HTTPS_SCHEMA_KEY), that.getUserIdProperty(USER_ID_HTTPS_SCHEMA_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getPasswordProperty(PASSWORD_HTTPS_SCHEMA_KEY), that.getPasswordProperty(PASSWORD_HTTPS_SCHEMA_KEY));
                if (!check)
                    return false;
            }

            if (myDataSourceType == XmlDataSourceType.HTTP)
            {
                Properties myProps = getConnectionProperties();
                Properties thatProps = that.getConnectionProperties();
                if (myProps == null || thatProps == null || myProps.size() != thatProps.size())
                    return false;

                for (Enumeration props = myProps.propertyNames(); props.hasMoreElements();)
                {
                    String key = props.nextElement().toString();
                    if (!myProps.getProperty(key).equals(thatProps.getProperty(key)))
                        return false;
                }
            }
        }
        else if (myDataSourceType == XmlDataSourceType.WEB_SERVICE)
        {

            WSDLFileType myFileType = this.getWebServiceFileType();
            WSDLFileType thatFileType = that.getWebServiceFileType();

            if (!myFileType.equals(thatFileType))
                return false;

            check = valuesEqual(getWSDLURL(myFileType), that.getWSDLURL(thatFileType));
            if (!check)
                return false;

            check = valuesEqual(myLogonProperties.getProperty(LIST_SERVICES_KEY), thatLogonProperties.getProperty(LIST_SERVICES_KEY));
            if (!check)
                return false;
            check = valuesEqual(myLogonProperties.getProperty(LIST_PORTS_KEY), thatLogonProperties.getProperty(LIST_PORTS_KEY));
            if (!check)
                return false;
            check = valuesEqual(myLogonProperties.getProperty(LIST_METHODS_KEY), thatLogonProperties.getProperty(LIST_METHODS_KEY));
            if (!check)
                return false;
            check = valuesEqual(myLogonProperties.getProperty(WS_SECURITY_FILE_LOCATION_KEY), thatLogonProperties.getProperty(WS_SECURITY_FILE_LOCATION_KEY));
            if (!check)
                return false;

            if (compareAllProps)
            {
                check = valuesEqual(getUserIdProperty(USER_ID_HTTPS_WEBSERVICE_KEY), that.getUserIdProperty(USER_ID_HTTPS_WEBSERVICE_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getPasswordProperty(PASSWORD_HTTPS_WEBSERVICE_KEY), that.getPasswordProperty(PASSWORD_HTTPS_WEBSERVICE_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getUserIdProperty(WEB_SERVICE_AUTH_USER_KEY), that.getUserIdProperty(WEB_SERVICE_AUTH_USER_KEY));
                if (!check)
                    return false;
                check = valuesEqual(getPasswordProperty(WEB_SERVICE_AUTH_PASSWORD_KEY), that.getPasswordProperty(WEB_SERVICE_AUTH_PASSWORD_KEY));
                if (!check)
                    return false;
            }
        }
        else if (myDataSourceType == XmlDataSourceType.STREAM)
        {
            // stream data sources never match
            return false;
        }
        return true;
    }

    /**
     * Get the password propertys out of the logon properties
     *
     * @param propertyName the property to check it
     * @return String the value if it exists
     */
    private String getPasswordProperty(String propertyName) {
        String prop = logonProperties.getProperty(PASSWORD_PSEUDONYM, "");
        if (prop.length() == 0)
            prop = logonProperties.getProperty(propertyName, "");
        return prop;
    }

    /**
     * Get the user id properties out of the logon properties
     *
     * @param propertyName the property to check it
     * @return String the value if it exists
     */
    private String getUserIdProperty(String propertyName) {
        String prop = logonProperties.getProperty(USERID_PSEUDONYM, "");
        if (prop.length() == 0)
            prop = logonProperties.getProperty(propertyName, "");
        return prop;
    }

    private WSDLFileType getWebServiceFileType() {
        boolean useLocal = logonProperties.getProperty(USE_LOCAL_WEBSERVICE_KEY) != null
                && (logonProperties.getProperty(USE_LOCAL_WEBSERVICE_KEY).indexOf('T') >= 0 
                || logonProperties.getProperty(USE_LOCAL_WEBSERVICE_KEY).indexOf('1') >= 0);
        if (useLocal)
            return WSDLFileType.FromLocal;
        
        if(logonProperties.getProperty(LOCAL_WEBSERVICE_FILE_KEY) != null)
            return WSDLFileType.FromLocal;
        
        return WSDLFileType.FromHttp;
    }

    private SchemaFileType getSchemaFileType() {
        boolean useLocal = logonProperties.getProperty(USE_LOCAL_SCHEMA_KEY) != null
                && (logonProperties.getProperty(USE_LOCAL_SCHEMA_KEY).indexOf('T') >= 0
                || logonProperties.getProperty(USE_LOCAL_SCHEMA_KEY).indexOf('1') >= 0);
        if (useLocal)
            return SchemaFileType.FromLocal;

        if (logonProperties.getProperty(LOCAL_SCHEMA_FILE_KEY) != null)
            return SchemaFileType.FromLocal;

        return SchemaFileType.FromHttp;
    }

    private boolean valuesEqual(String s1, String s2) {
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        return s1.equals(s2);
    }

    /**
     * Stores the extracted prompt, default value type, default value, cardinality and entry mode for a specific prompt.
     */
    private class PromptValue {
        String promptText = "";

        ValueType valueType = ValueType.string;

        CrystalValue defaultValue = StringValue.fromString("");

        boolean freeEntry = true;

        boolean multiValued = false;

    }

    enum WSDLFileType {
        FromLocal,
        FromHttp
    }
    
    enum SchemaFileType {
        FromLocal,
        FromHttp
    }
    
}
