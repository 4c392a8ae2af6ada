package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.collections.IProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class XmlPromptParser
{
  private static final String SEPARATOR = "\u0006";
  private static final String SERVER_TYPE_KEY = "PREQESERVERTYPE";
  private static final String XML_USER_ID_KEY = "USERID HTTP(S) XML";
  private static final String XML_PASSWORD_KEY = "PASSWORD HTTP(S) XML";
  private static final String SCHEMA_USER_ID_KEY = "USERID HTTP(S) SCHEMA";
  private static final String SCHEMA_PASSWORD_KEY = "PASSWORD HTTP(S) SCHEMA";
  private static final String WEBSERVICE_USER_ID_KEY = "USERID HTTP(S) WEBSERVICE";
  private static final String WEBSERVICE_PASSWORD_KEY = "PASSWORD HTTP(S) WEBSERVICE";
  public static final String USER_ID_KEY = "USER ID";
  public static final String PASSWORD_KEY = "PASSWORD";
  public static final String DSN_KEY = "DSN";
  private static final String SPECIFY_SCHEMA_KEY = "SPECIFY SCHEMA";
  private static final String USE_LOCAL_DATASOURCE_KEY = "USE LOCAL DATASOURCE";
  private static final String USE_HTTP_DATASOURCE_KEY = "USE HTTP(S) DATASOURCE";
  private static final String USE_WEBSERVICE_DATASOURCE_KEY = "USE WEBSERVICE DATASOURCE";
  private static final String USE_STREAM_DATASOURCE_KEY = "USE STREAM DATASOURCE";
  private static final String USE_LOCAL_SCHEMA_KEY = "USE LOCAL SCHEMA";
  private static final String USE_HTTP_SCHEMA_KEY = "USE HTTP(S) SCHEMA ";
  private static final String USE_LOCAL_WEBSERVICE_KEY = "USE LOCAL WEBSERVICE";
  private static final String USE_HTTP_WEBSERVICE_KEY = "USE HTTP(S) WEBSERVICE";
  private static final String LOCAL_XML_FILE_KEY = "LOCAL XML FILE";
  private static final String HTTP_XML_URL_KEY = "HTTP(S) XML URL";
  private static final String LOCAL_SCHEMA_FILE_KEY = "LOCAL SCHEMA FILE";
  private static final String HTTP_SCHEMA_URL_KEY = "HTTP(S) SCHEMA URL";
  private static final String LOCAL_WEBSERVICE_FILE_KEY = "LOCAL WEBSERVICE FILE";
  private static final String HTTP_WEBSERVICE_URL_KEY = "HTTP WEBSERVICE URL";
  private static final String LIST_SERVICES_KEY = "LIST SERVICES";
  private static final String LIST_PORTS_KEY = "LIST PORTS";
  private static final String LIST_METHODS_KEY = "LIST METHODS";
  public static final String FROM_LOCAL = "FromLocal";
  public static final String FROM_HTTP = "FromHttp";
  public static final String FROM_WEBSERVICE = "FromWebService";
  public static final String FROM_STREAM = "FromStream";
  private static final String USER_ID_PROPERTY = "UserID";
  private static final String PASSWORD_PROPERTY = "Password";
  private static final String SCHEMA_USER_ID_PROPERTY = "SchemaUserID";
  private static final String SCHEMA_PASSWORD_PROPERTY = "SchemaPassword";
  private static final String XML_URL_PROPERTY = "XmlUrl";
  private static final String SCHEMA_URL_PROPERTY = "SchemaUrl";
  private static final String WEBSERVICE_URL_PROPERTY = "WebServiceUrl";
  private static final String DATA_SOURCE_TYPE_PROPERTY = "XMLDataSourceType";
  private static final String SCHEMA_LOCATION_PROPERTY = "SchemaLocation";
  private static final String WS_LOCATION_PROPERTY = "WSLocation";
  private static final String PRE_READ_NBYTES_PROPERTY = "PreReadNBytes";
  private static final String SERVICE_PROPERTY = "Service";
  private static final String PORT_PROPERTY = "Port";
  private static final String METHOD_PROPERTY = "Method";
  private static final String PRE_READ_NBYTES_CONFIG_KEY = "PreReadNBytes";
  private static final String PROMPT_PREFIX = "@Prompt";
  private static final String TYPE_CODE_STRING = "A";
  private static final String TYPE_CODE_NUMBER = "N";
  private static final String TYPE_CODE_DATE = "D";
  private static final String MONO_CODE = "MONO";
  private static final String MULTI_CODE = "MULTI";
  private static final String FREE_CODE = "FREE";
  private static final String CONSTRAINED_CODE = "CONSTRAINED";
  private static final Logger LOGGER = Logger.getLogger("com.jalrolor.reports.queryengine.driver");
  private Properties dataSourceProperties = null;
  private Properties promptNameMap = null;
  private XmlDataSourceType dataSourceType = null;
  private String dataSourceSummary = null;
  private List promptNames = new ArrayList();
  
  public XmlPromptParser(IProperties props)
  {
    if (props == null)
    {
      CrystalAssert.assertTrue(false);
      return;
    }
    loadProperties(props);
  }
  
  public XmlDataSourceType getDataSourceType()
  {
    return this.dataSourceType;
  }
  
  public String getDataSourceSummary()
  {
    return this.dataSourceSummary;
  }
  
  public String buildConnectionString()
  {
    if (this.dataSourceProperties == null)
    {
      CrystalAssert.assertTrue(false);
      return null;
    }
    this.dataSourceType = detectDataSourceType();
    StringBuilder sb = new StringBuilder();
    sb.append("XMLDataSourceType");
    sb.append("=");
    sb.append(this.dataSourceType.toString());
    sb.append("\u0006");
    if (this.dataSourceType == XmlDataSourceType.WEB_SERVICE)
    {
      String value = this.dataSourceProperties.getProperty("LOCAL WEBSERVICE FILE");
      String location = "FromLocal";
      boolean isHttp = false;
      if (value == null)
      {
        value = this.dataSourceProperties.getProperty("HTTP WEBSERVICE URL", "");
        location = "FromHttp";
        isHttp = true;
      }
      sb.append("WebServiceUrl");
      sb.append("=");
      sb.append(value);
      sb.append("\u0006");
      sb.append("WSLocation");
      sb.append("=");
      sb.append(location);
      sb.append("\u0006");
      if (isHttp)
      {
        String userID = this.dataSourceProperties.getProperty("USER ID", "");
        String pwd = this.dataSourceProperties.getProperty("PASSWORD", "");
        if (userID.length() == 0) {
          userID = this.dataSourceProperties.getProperty("USERID HTTP(S) WEBSERVICE", "");
        }
        if (pwd.length() == 0) {
          pwd = this.dataSourceProperties.getProperty("PASSWORD HTTP(S) WEBSERVICE", "");
        }
        if (userID.length() > 0)
        {
          sb.append("UserID");
          sb.append("=");
          sb.append(userID);
          sb.append("\u0006");
        }
        if (pwd.length() > 0)
        {
          sb.append("Password");
          sb.append("=");
          sb.append(pwd);
          sb.append("\u0006");
        }
      }
      String services = this.dataSourceProperties.getProperty("LIST SERVICES", "");
      sb.append("Service");
      sb.append("=");
      sb.append(services);
      sb.append("\u0006");
      String ports = this.dataSourceProperties.getProperty("LIST PORTS", "");
      sb.append("Port");
      sb.append("=");
      sb.append(ports);
      sb.append("\u0006");
      String methods = this.dataSourceProperties.getProperty("LIST METHODS", "");
      sb.append("Method");
      sb.append("=");
      sb.append(methods);
      sb.append("\u0006");
      
      this.dataSourceSummary = (value + " " + services);
      this.dataSourceSummary = (this.dataSourceSummary + " " + ports);
      this.dataSourceSummary = (this.dataSourceSummary + " " + methods);
    }
    else
    {
      if (this.dataSourceType == XmlDataSourceType.STREAM)
      {
        this.dataSourceSummary = "XML Stream";
      }
      else
      {
        String xmlUrl = null;
        if (this.dataSourceType == XmlDataSourceType.LOCAL)
        {
          xmlUrl = this.dataSourceProperties.getProperty("LOCAL XML FILE", "");
          this.dataSourceSummary = xmlUrl;
        }
        else
        {
          xmlUrl = this.dataSourceProperties.getProperty("HTTP(S) XML URL", "");
          String baseUrl = xmlUrl;
          
          // Prompt values replace any query string already present in the URL
          String promptString = buildPromptQueryString();
          if ((promptString != null) && (promptString.length() > 0))
          {
            int ix = xmlUrl.indexOf('?');
            if (ix != -1)
            {
              baseUrl = xmlUrl.substring(0, ix);
            }
            xmlUrl = baseUrl + promptString;
          }
          this.dataSourceSummary = baseUrl;
        }
        sb.append("XmlUrl");
        sb.append("=");
        sb.append(xmlUrl);
        sb.append("\u0006");
        if (this.dataSourceType == XmlDataSourceType.HTTP)
        {
          String userID = this.dataSourceProperties.getProperty("USER ID", "");
          String pwd = this.dataSourceProperties.getProperty("PASSWORD", "");
          if (userID.length() == 0) {
            userID = this.dataSourceProperties.getProperty("USERID HTTP(S) XML", "");
          }
          if (pwd.length() == 0) {
            pwd = this.dataSourceProperties.getProperty("PASSWORD HTTP(S) XML", "");
          }
          if (userID.length() > 0)
          {
            sb.append("UserID");
            sb.append("=");
            sb.append(userID);
            sb.append("\u0006");
          }
          if (pwd.length() > 0)
          {
            sb.append("Password");
            sb.append("=");
            sb.append(pwd);
            sb.append("\u0006");
          }
        }
        String xmlSchema = this.dataSourceProperties.getProperty("LOCAL SCHEMA FILE");
        String location = "FromLocal";
        boolean isHttp = false;
        if (xmlSchema == null)
        {
          xmlSchema = this.dataSourceProperties.getProperty("HTTP(S) SCHEMA URL");
          location = "FromHttp";
          isHttp = true;
        }
        if (xmlSchema != null)
        {
          sb.append("SchemaUrl");
          sb.append("=");
          sb.append(xmlSchema);
          sb.append("\u0006");
          sb.append("SchemaLocation");
          sb.append("=");
          sb.append(location);
          sb.append("\u0006");
          if (isHttp)
          {
            String userID = this.dataSourceProperties.getProperty("USER ID", "");
            String pwd = this.dataSourceProperties.getProperty("PASSWORD", "");
            if (userID.length() == 0) {
              userID = this.dataSourceProperties.getProperty("USERID HTTP(S) SCHEMA", "");
            }
            if (pwd.length() == 0) {
              pwd = this.dataSourceProperties.getProperty("PASSWORD HTTP(S) SCHEMA", "");
            }
            if (userID.length() > 0)
            {
              sb.append("SchemaUserID");
              sb.append("=");
              sb.append(userID);
              sb.append("\u0006");
            }
            if (pwd.length() > 0)
            {
              sb.append("SchemaPassword");
              sb.append("=");
              sb.append(pwd);
              sb.append("\u0006");
            }
          }
        }
        else
        {
          xmlSchema = "";
        }
        this.dataSourceSummary = (this.dataSourceSummary + " " + xmlSchema);
      }
    }
    String preReadNBytesAsStr = Engine.getDefault().getConfigurationManager().getString("PreReadNBytes");
    if ((preReadNBytesAsStr != null) && (!"".equals(preReadNBytesAsStr)))
    {
      try
      {
        int preReadNBytes = Integer.parseInt(preReadNBytesAsStr);
        if (preReadNBytes > 0)
        {
          sb.append("PreReadNBytes");
          sb.append("=");
          sb.append(preReadNBytes);
          sb.append("\u0006");
        }
        else
        {
          LOGGER.warn("PreReadNBytes configuration key should be greater than zero. Current setting (" + preReadNBytes + ") ignored.");
        }
      }
      catch (NumberFormatException e)
      {
        LOGGER.warn("PreReadNBytes configuration key has to be an integer", e);
      }
    }
    return sb.toString();
  }
  
  // Builds a "?name=value&..." query string from the prompt properties
  String buildPromptQueryString()
  {
    if (this.dataSourceProperties == null)
    {
      CrystalAssert.assertTrue(false);
      return null;
    }
    Properties prompts = filterPromptProperties();
    
    StringBuilder result = new StringBuilder("");
    boolean firstPrompt = true;
    
    this.promptNames.clear();
    
    Enumeration keys = prompts.propertyNames();
    while (keys.hasMoreElements())
    {
      String nextKey = keys.nextElement().toString();
      String promptTrasform = prompts.getProperty(nextKey);
      
      String promptName = this.promptNameMap.getProperty(nextKey);
      this.promptNames.add(promptName);
      PromptSpec spec = new PromptSpec();
      if (!parsePrompt(promptTrasform, spec)) {
        continue;
      }
      if (firstPrompt)
      {
        result.append("?");
        firstPrompt = false;
      }
      else
      {
        result.append("&");
      }
      result.append(promptName);
      result.append("=");
      String valueString = "";
      if (spec.value.getValueType().isArray()) {
        valueString = ((StringValue)((ArrayValue)spec.value).get(0)).getString();
      } else {
        valueString = ((StringValue)spec.value).getString();
      }
      try
      {
        result.append(URLEncoder.encode(valueString, "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
        result.append(valueString);
      }
    }
    return result.toString();
  }
  
  boolean parsePrompt(String promptTrasform, PromptSpec promptSpec)
  {
    if (promptTrasform == null) {
      return true;
    }
    if (promptTrasform.toLowerCase().startsWith("@Prompt".toLowerCase()) == false) {
      return false;
    }
    String rest = promptTrasform.substring("@Prompt".length()).trim();
    if ((rest.startsWith("(") == false) || (rest.endsWith(")") == false)) {
      return false;
    }
    rest = rest.substring(1, rest.length() - 1).trim();
    
    List parts = splitTopLevel(rest, ',');
    if (parts.size() != 5) {
      return false;
    }
    Iterator it = parts.iterator();
    
    promptSpec.label = ((String)it.next());
    
    String code = (String)it.next();
    if ((code != null) && (code.length() == 1))
    {
      if (code.compareToIgnoreCase("A") == 0) {
        promptSpec.valueType = ValueType.stringType;
      } else if (code.compareToIgnoreCase("D") == 0) {
        promptSpec.valueType = ValueType.dateType;
      } else if (code.compareToIgnoreCase("N") == 0) {
        promptSpec.valueType = ValueType.numberType;
      } else {
        promptSpec.valueType = ValueType.stringType;
      }
    }
    String rangePart = (String)it.next();
    String[] ranges = new String[0];
    if (rangePart != null)
    {
      String substring;
      if (rangePart.startsWith("{")) {
        if (!rangePart.endsWith("}")) {
          return false;
        }
      }
      if (rangePart.startsWith("'")) {
        if (!rangePart.endsWith("'")) {
          return false;
        }
      }
      if (rangePart.startsWith("{"))
      {
        substring = rangePart.substring(1, rangePart.length() - 1);
        ranges = substring.split(",");
      }
      else if (rangePart.startsWith("'"))
      {
        substring = rangePart.substring(1, rangePart.length() - 1);
        ranges = substring.split("\\\\");
      }
      else
      {
        return false;
      }
    }
    code = (String)it.next();
    if (code.compareToIgnoreCase("MONO") == 0) {
      promptSpec.isMulti = false;
    } else if (code.compareToIgnoreCase("MULTI") == 0) {
      promptSpec.isMulti = true;
    } else {
      promptSpec.isMulti = false;
    }
    code = (String)it.next();
    if (code.compareToIgnoreCase("FREE") == 0) {
      promptSpec.isFree = true;
    } else if (code.compareToIgnoreCase("CONSTRAINED") == 0) {
      promptSpec.isFree = false;
    } else {
      promptSpec.isFree = true;
    }
    if (ranges.length > 1)
    {
      promptSpec.valueType = promptSpec.valueType.asArray();
      StringValue[] array = new StringValue[ranges.length];
      for (int i = 0; i < ranges.length; i++)
      {
        String val = ranges[i].trim();
        if (val.charAt(0) == '\'') {
          val = val.substring(1, val.length() - 1).trim();
        }
        array[i] = StringValue.fromString(val);
      }
      promptSpec.value = ArrayValue.fromArray(array, FormulaValueType.string);
    }
    else if (ranges.length == 1)
    {
      String val = ranges[0].trim();
      if (val.startsWith("'")) {
        val = val.substring(1, val.length() - 1).trim();
      }
      promptSpec.value = StringValue.fromString(val);
    }
    else
    {
      promptSpec.value = StringValue.fromString("");
    }
    return true;
  }
  
  // Splits on splitChar only outside quotes and brackets
  private ArrayList splitTopLevel(String toSplit, char splitChar)
  {
    ArrayList result = new ArrayList();
    if (toSplit == null) {
      return result;
    }
    int levelCount = 0;
    int start = 0;
    for (int i = 0; i < toSplit.length(); i++)
    {
      char c = toSplit.charAt(i);
      if ((c == splitChar) && (levelCount == 0))
      {
        String part = toSplit.substring(start, i).trim();
        if (part.startsWith("'")) {
          part = part.substring(1, part.length() - 1).trim();
        }
        result.add(part);
        start = i + 1;
      }
      else if (c == '\'')
      {
        levelCount = levelCount == 0 ? 1 : 0;
      }
      else if ((c == '(') || (c == '{') || (c == '['))
      {
        if (levelCount == 0) {
          levelCount = 1;
        }
      }
      else if (((c == ')') || (c == '}') || (c == ']')) && 
        (levelCount == 1)) {
        levelCount = 0;
      }
    }
    if (levelCount == 0)
    {
      String lastPart = toSplit.substring(start);
      lastPart = lastPart.trim();
      result.add(lastPart);
    }
    return result;
  }
  
  // Copy of the properties without the data source settings, leaving only prompts
  private Properties filterPromptProperties()
  {
    if (this.dataSourceProperties == null)
    {
      CrystalAssert.assertTrue(false);
      return null;
    }
    Properties prompts = new Properties();
    Enumeration keys = this.dataSourceProperties.propertyNames();
    while (keys.hasMoreElements())
    {
      String key = keys.nextElement().toString();
      prompts.setProperty(key, this.dataSourceProperties.getProperty(key));
    }
    prompts.remove("USE LOCAL DATASOURCE");
    prompts.remove("USE HTTP(S) DATASOURCE");
    prompts.remove("USE WEBSERVICE DATASOURCE");
    prompts.remove("USE STREAM DATASOURCE");
    prompts.remove("LOCAL XML FILE");
    prompts.remove("HTTP(S) XML URL");
    prompts.remove("USERID HTTP(S) XML");
    prompts.remove("PASSWORD HTTP(S) XML");
    prompts.remove("SPECIFY SCHEMA");
    prompts.remove("USE LOCAL SCHEMA");
    prompts.remove("USE HTTP(S) SCHEMA ");
    prompts.remove("LOCAL SCHEMA FILE");
    prompts.remove("HTTP(S) SCHEMA URL");
    prompts.remove("USERID HTTP(S) SCHEMA");
    prompts.remove("PASSWORD HTTP(S) SCHEMA");
    
    prompts.remove("USE LOCAL WEBSERVICE");
    prompts.remove("USE HTTP(S) WEBSERVICE");
    prompts.remove("LOCAL WEBSERVICE FILE");
    prompts.remove("HTTP WEBSERVICE URL");
    prompts.remove("USERID HTTP(S) WEBSERVICE");
    prompts.remove("PASSWORD HTTP(S) WEBSERVICE");
    prompts.remove("LIST SERVICES");
    prompts.remove("LIST PORTS");
    prompts.remove("LIST METHODS");
    
    prompts.remove("DSN");
    prompts.remove("USER ID");
    prompts.remove("PASSWORD");
    prompts.remove("PREQESERVERTYPE");
    
    return prompts;
  }
  
  private class PromptSpec
  {
    String label = "";
    ValueType valueType = ValueType.stringType;
    CrystalValue value = StringValue.fromString("");
    boolean isFree = true;
    boolean isMulti = false;
  }
  
  private XmlDataSourceType detectDataSourceType()
  {
    if (this.dataSourceProperties == null)
    {
      CrystalAssert.assertTrue(false);
      return null;
    }
    boolean useLocalDataSource = false;
    boolean useHttpDataSource = false;
    boolean useStreamDataSource = false;
    
    // A flag counts as set when it contains 'T' or '1'
    String value = this.dataSourceProperties.getProperty("USE LOCAL DATASOURCE");
    if (value != null) {
      if ((value.indexOf(84) >= 0) || (value.indexOf(49) >= 0)) {
        useLocalDataSource = true;
      }
    }
    if (this.dataSourceProperties.getProperty("LOCAL XML FILE") != null) {
      useLocalDataSource = true;
    }
    if (useLocalDataSource) {
      return XmlDataSourceType.LOCAL;
    }
    value = this.dataSourceProperties.getProperty("USE HTTP(S) DATASOURCE");
    if (value != null) {
      if ((value.indexOf(84) >= 0) || (value.indexOf(49) >= 0)) {
        useHttpDataSource = true;
      }
    }
    if (this.dataSourceProperties.getProperty("HTTP(S) XML URL") != null) {
      useHttpDataSource = true;
    }
    if (useHttpDataSource) {
      return XmlDataSourceType.HTTP;
    }
    value = this.dataSourceProperties.getProperty("USE STREAM DATASOURCE");
    if (value != null) {
      if ((value.toUpperCase().indexOf(84) >= 0) || (value.indexOf(49) >= 0)) {
        useStreamDataSource = true;
      }
    }
    if (useStreamDataSource) {
      return XmlDataSourceType.STREAM;
    }
    return XmlDataSourceType.WEB_SERVICE;
  }
  
  private void loadProperties(IProperties props)
  {
    if (props == null) {
      return;
    }
    this.dataSourceProperties = new Properties();
    this.promptNameMap = new Properties();
    
    try
    {
      Iterator iterator = props.iterator();
      while (iterator.hasNext())
      {
        IProperty prop = (IProperty)iterator.next();
        if (prop != null)
        {
          String name = prop.getName();
          String uppercaseName = name.toUpperCase();
          String val;
          if (uppercaseName.indexOf("PASSWORD") < 0)
          {
            CrystalValue crystalvalue = prop.getValue();
            if (crystalvalue != null)
            {
              val = crystalvalue.toString();
              if ((val != null) && (val.length() > 2))
              {
                this.dataSourceProperties.setProperty(uppercaseName, val.substring(2, val.length() - 1));
                this.promptNameMap.setProperty(uppercaseName, name);
              }
            }
          }
          else
          {
            Property property = (Property)prop;
            if (property != null)
            {
              CrystalValue crystalvalue = property.getValueUnchecked();
              if (crystalvalue != null)
              {
                val = crystalvalue.toString();
                if ((val != null) && (val.length() > 2))
                {
                  this.dataSourceProperties.setProperty(uppercaseName, val.substring(2, val.length() - 1));
                  this.promptNameMap.setProperty(uppercaseName, name);
                }
              }
            }
          }
        }
      }
    }
    catch (QueryEngineException qe)
    {
      CrystalAssert.assertTrue(false);
    }
  }
  
  public List getPromptNames()
  {
    return this.promptNames;
  }
}
