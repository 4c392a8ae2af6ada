package com.dranetor.reports.common.engine;

import com.dranetor.reports.common.engine.config.ForwardingConfiguration;
import com.dranetor.reports.common.engine.config.crystalconfig.LayeredConfiguration;

/**
 * The configuration manager for the Java reporting component.
 * It takes care of the "CRConfig.xml" file.
 * 
 * The configuration is kept as a stack of layers: the "CRConfig.xml" is pushed
 * as the base layer, followed by any configuration given by the client to
 * {@link Engine#configure(java.net.URL[])}.
 * 
 * The "CRConfig.xml" is looked up in the following places (lower to higher precedence):
 * <ul>
 *   <li>In the current thread's class loader</li>
 *   <li>In the class loader of the Engine class</li>
 *   <li>In the path provided by the client to the Engine by {@link Engine#setClientSpecifiedConfigFilePathname(String)}</li>
 * </ul>
 */
public class ConfigurationManager extends ForwardingConfiguration
{
    /**
     * The key prefix (in the configuration) for the classpath 
     */
    public static final String CONFIG_CLASSPATH                 = "classpath";
    
    /**
     * The key prefix (in the configuration) for the keycode information
     */
    public static final String CONFIG_KEYCODE                   = "keycode";
    
    /**
     * The key prefix (in the configuration) for the external function library
     */
    public static final String CONFIG_EXTERNAL_FUNCTION_LIBS          = "ExternalFunctionLibraryClassNames";
    /**
     * Fully qualified key for each external function library class name entry, built by appending
     * ".classname" to the prefix above.
     */
    public static final String CONFIG_EXTERNAL_FUNCTION_LIBS_CLASSNAME= "ExternalFunctionLibraryClassNames.classname";
    
    /**
     * Key prefix for the database connection information; the Connection key below is built from
     * it, so renaming it renames both.
     */
    public static final String CONFIG_DB_CONNECTION_INFO = "DatabaseConnectionInformation";
    public static final String CONFIG_DB_CONNECTION_INFO_CONN = CONFIG_DB_CONNECTION_INFO+".Connection";
    
    /**
     * Key prefix for the adapter timeout setting.
     */
    public static final String CONFIG_ADAPTER_TIMEOUT   = "timeout";
    
    /**
     * Key prefix for the report location setting.
     */
    public static final String CONFIG_REPORT_LOCATION = "reportlocation";

    /**
     * Number of bytes to pre-read.
     */
    public static final String CONFIG_PREREAD_N_BYTES = "PreReadNBytes";
    
    /**
     * Whether to use the legacy "Show SQL" command.  
     */
    public static final String CONFIG_USE_LEGACY_SHOW_SQL = "UseLegacyShowSQL";
    
    
    /**
     * Whether to fall back to JDBC when JNDI fails.
     */
    public static final String JNDI_JDBC_FALLBACK_OPTION = "JNDIToJDBCFallBackOption";

    
    /**
     * A named setting of the configuration with the value it takes when the configuration does
     * not hold its key. Read it with {@link ConfigurationManager#getValue(Setting)}.
     */
    public static final class Setting<T>
    {
        private final String key;
        private final T defaultValue;

        Setting(String key, T defaultValue)
        {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey()
        {
            return key;
        }

        public T getDefaultValue()
        {
            return defaultValue;
        }
    }

    /**
     * Whether the reporting component runs inside a report server (rather than in a client
     * application); false unless the configuration sets it.
     */
    public static final Setting<Boolean> LOADED_BY_SERVER = new Setting<Boolean>("LoadedByServer", Boolean.FALSE);

    /**
     * Whether the reporting component runs inside the Java report designer; false unless the
     * configuration sets it.
     */
    public static final Setting<Boolean> LOADED_BY_JAVA_DESIGNER = new Setting<Boolean>("LoadedByJavaDesigner", Boolean.FALSE);

    /**
     * Whether a page larger than MAXIMUM_PAGESIZE is refused; false (accepted) unless the
     * configuration sets it.
     */
    public static final Setting<Boolean> FAIL_LOADING_ON_MAX_PAGE_SIZE_ERROR = new Setting<Boolean>("FailLoadingOnMaxPageSizeError", Boolean.FALSE);

    /**
     * The largest page width or height in twips; no limit unless the configuration sets one.
     */
    public static final Setting<Integer> MAXIMUM_PAGESIZE = new Setting<Integer>("MaximumPageSize", Integer.valueOf(Integer.MAX_VALUE));

    /**
     * Every call builds a new, empty layered configuration; nothing is pushed here, so the Engine
     * must push the XML layers before values can be read.
     */
    public ConfigurationManager()
    {
        super(new LayeredConfiguration());
    }

    /**
     * The value of a setting: the configured one, read as the type of the setting's default value
     * (Boolean and Integer settings through getBoolean and getInteger, so their text is converted), or the default
     * when the configuration does not hold the key.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Setting<T> setting)
    {
        T defaultValue = setting.getDefaultValue();
        if (defaultValue instanceof Boolean)
        {
            return (T) getBoolean(setting.getKey(), (Boolean) defaultValue);
        }
        if (defaultValue instanceof Integer)
        {
            return (T) getInteger(setting.getKey(), (Integer) defaultValue);
        }
        Object value = getProperty(setting.getKey());
        return value == null ? defaultValue : (T) value;
    }
 
}
