/*
 * Supplies the engine's configuration object. It is a MultiThreadedConfig whose synchronized calls
 * go to a CrystalConfigurationImpl created per instance, and it also defines the key names read
 * elsewhere, such as the keycode key that KeycodeManager observes.
 */
package com.jalrolor.reports.common.engine;

import com.jalrolor.reports.common.engine.config.MultiThreadedConfig;
import com.jalrolor.reports.common.engine.config.apache.CrystalConfigurationImpl;

public class ConfigurationManager extends MultiThreadedConfig
{
    public static final String CONFIG_CLASSPATH = "classpath";
    public static final String CONFIG_KEYCODE = "keycode";

    public static final String CONFIG_EXTERNAL_FUNCTION_LIBS = "ExternalFunctionLibraryClassNames";
    /**
     * Sub-keys are built by appending a dotted suffix, so this key is
     * ExternalFunctionLibraryClassNames.classname.
     */
    public static final String CONFIG_EXTERNAL_FUNCTION_LIBS_CLASSNAME = CONFIG_EXTERNAL_FUNCTION_LIBS + ".classname";

    public static final String CONFIG_DB_CONNECTION_INFO = "DatabaseConnectionInformation";
    public static final String CONFIG_DB_CONNECTION_INFO_CONN = CONFIG_DB_CONNECTION_INFO + ".Connection";

    public static final String CONFIG_ADAPTER_TIMEOUT = "timeout";
    public static final String CONFIG_REPORT_LOCATION = "reportlocation";

    public static final String CONFIG_PREREAD_N_BYTES = "PreReadNBytes";

    public static final String CONFIG_USE_LEGACY_SHOW_SQL = "UseLegacyShowSQL";

    public static final String JNDI_JDBC_FALLBACK_OPTION = "JNDIToJDBCFallBackOption";

    public static final String SUPPORT_UNV_RPT = "SupportUniverseReport";

    /**
     * Each manager gets its own new delegate, so two managers share no configuration values or
     * observers.
     */
    public ConfigurationManager()
    {
        super(new CrystalConfigurationImpl());
    }
}
