/*
 * Holds only public static String constants and no methods. The prefixes group them as connection
 * information, prompt properties and status keys, alongside a few object and layout names. Each
 * value is a compile-time constant, so classes that read one copy the literal into their own
 * compiled code, and a changed value reaches them only after they are recompiled. The class is
 * final but declares no constructor, so Java still supplies a public one. Matching these values
 * with equals needs their exact spelling and case.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * static fields
 *
 */
public final class PropertyBagHelper
{

    /**
     * These are the CONNINFO_ keys. Most of their values are words separated by spaces, while the
     * CRQE_ group uses underscores and no spaces.
     */
    public static final String CONNINFO_DATABASE_DLL = "Database DLL";

    public static final String CONNINFO_SSO_ENABLED = "SSO Enabled";

    public static final String CONNINFO_SERVER_TYPE = "Server Type";

    public static final String CONNINFO_SERVER_NAME = "Server Name";

    public static final String CONNINFO_DATABASE_NAME = "Database Name";

    public static final String CONNINFO_CONNECTION_STRING = "Connection String";

    public static final String CONNINFO_URI = "URI";

    public static final String CONNINFO_CRQE_DATABASETYPE = "QE_DatabaseType";

    public static final String CONNINFO_CRQE_SERVERDESCRIPTION = "QE_ServerDescription";

    public static final String CONNINFO_CRQE_SQLDB = "QE_SQLDB";

    public static final String CONNINFO_CRQE_LOGONPROPERTIES = "QE_LogonProperties";

    public static final String CONNINFO_CRQE_DATABASENAME = "QE_DatabaseName";

    public static final String CONNINFO_JDBC_DATABASECLASSNAME = "Database Class Name";

    public static final String CONNINFO_JDBC_CONNECTION_URL = "Connection URL";

    public static final String CONNINFO_DATASOURCE_TYPE = "Data Source Type";

    public static final String CONNINFO_WS_SECURITY_FILE = "WS-Security File Location";

    public static final String CONNINFO_XML_CONVERT_MULTI2TABLE = "Convert Mulitivalue to Table";
    
    public static final String CONNINFO_POJO_PACKAGE_NAME = "POJO Package Name";

    public static final String CONNINFO_POJO_CLASS_NAME = "POJO Class Name";

    public static final String CONNINFO_POJO_TYPE_PATH = "POJO Type Path";

    public static final String CONNINFO_POJO_PROJECT_NAME = "POJO Project Name";

    /**
     * These are the prompt property keys. Unlike the connection keys, their values are joined
     * words with no spaces.
     */
    public static final String PROMPTPROPERTY_INCLUDEONDEMANDSUBREPORT = "IncludeOndemandSubreport";

    public static final String PROMPTPROPERTY_REPORTNAME = "ReportName";

    public static final String PROMPTPROPERTY_ALL = "All";

    public static final String PROMPTPROPERTY_INCLUDEMETADATASUBCONNECTIONS = "IncludeMetaDataSubConnections";

    public static final String PROMPTPROPERTY_INCLUDEOLAPCONNECTIONS = "IncludeOlapConnections";

    /**
     * Object and layout names, written in the same joined-word style as the prompt keys.
     */
    public static final String TEXTOBJECT = "TextObject";

    public static final String GRAPHICS2D_OBJECT = "Graphics2DObject";

	public static final String FIRST_BASELINE = "FirstBaseLine";
	
	/**
	 * this is used to define the JNDI Datasource name 
	 */
	public static final String JNDI_OPTIONALNAME = "JNDI Datasource Name";
    
	/**
	 * definition for a java resultset connection 
	 */
	public static final String JAVA_RESULTSET = "Java ResultSet";
	
	/** Status string keys for print progress. */

	/** StatusKey representing index of the page last generated and printed*/
	public static final String STATUSKEY_PRINTCURRENTPAGE = "print_current_page";
	
	/** StatusKey representing percentage of completion of report generation*/
	public static final String STATUSKEY_PRINTPERCENTAGECOMPLETE = "print_precentage_complete";
	
}
