/*
 * Provides a fixed set of connection property kinds, each identified by an integer id from 0 to
 * 10. Each known id has one shared static instance. fromId maps an id to its shared instance,
 * isValid checks whether an id falls in the known range, and toString gives a display label. Only
 * the CUSTOM instance accepts a settable name, which toString returns instead of a fixed label.
 * Because CUSTOM is a single shared object, a name set on it is seen everywhere CUSTOM is used.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class DataConnectionProperty {

    /**
     * Database DLL.
     */
    public static final int databaseDllId = 0;

    /**
     * Pre-QE server type.
     */
    public static final int preQEServerTypeId = 1;

    /**
     * Pre-QE server name.
     */
    public static final int preQEServerNameId = 2;

    /**
     * Database.
     */
    public static final int databaseId = 3;

    /**
     * User name.
     */
    public static final int userIdId = 4;

    /**
     * User password.
     */
    public static final int passwordId = 5;

    /**
     * JDBC connection string.
     */
    public static final int jdbcConnectionStringId = 6;

    /**
     * Java ResultSet object.
     */
    public static final int javaResultSetId = 7;

    /**
     * Connection String.
     */
    public static final int connectionStringId = 8;

    /**
     * Custom Property; the property name is set by calling setCustomValue().
     */
    public static final int customId = 9;

    /**
     * XML DataSet object.
     */
    public static final int xmlDataSetId = 10;

    /**
     * These bounds drive isValid and assume the ids are contiguous. A new id above xmlDataSetId
     * falls outside isValid unless maxId moves with it.
     */
    private static int minId = databaseDllId, maxId = xmlDataSetId;

    /**
     * One instance per id, so known properties can be compared by identity.
     */
    public static final DataConnectionProperty DATABASE_DLL = new DataConnectionProperty(databaseDllId);
    public static final DataConnectionProperty DATABASE = new DataConnectionProperty(databaseId);
    public static final DataConnectionProperty PRE_QE_SERVER_NAME = new DataConnectionProperty(preQEServerNameId);
    public static final DataConnectionProperty PRE_QE_SERVER_TYPE = new DataConnectionProperty(preQEServerTypeId);
    public static final DataConnectionProperty USER_ID = new DataConnectionProperty(userIdId);
    public static final DataConnectionProperty PASSWORD = new DataConnectionProperty(passwordId);
    public static final DataConnectionProperty JDBC_CONNECTION_STRING = new DataConnectionProperty(jdbcConnectionStringId);
    public static final DataConnectionProperty JAVA_RESULT_SET = new DataConnectionProperty(javaResultSetId);
    public static final DataConnectionProperty CONNECTION_STRING = new DataConnectionProperty(connectionStringId);
    public static final DataConnectionProperty CUSTOM = new DataConnectionProperty(customId);
    public static final DataConnectionProperty XML_DATASET = new DataConnectionProperty(xmlDataSetId);

    /**
     * Starts empty and changes only through setCustomValue on an instance whose id is customId.
     */
    private String customValue = "";

    /**
     * Final, so an instance keeps its id for life.
     */
    private final int propertyId;

    /**
     * Private constructor.
     * @param nId the numeric property ID.
     */
    private DataConnectionProperty(int nId) {

        this.propertyId = nId;
    }

    /**
     * Sets the name of a custom property; ignored for all other properties.
     */
    public void setCustomValue(String value) {

        // For any other id the call has no effect. For example, setting a value on DATABASE leaves
        // its label as "database".
        if (this.propertyId == customId) {
            this.customValue = value;
        }
    }

    /**
     * Known ids return the shared constant every time. For example, fromId(3) and fromId(3) both
     * yield DATABASE, the same object.
     */
    public static DataConnectionProperty fromId(int nId) {

        switch (nId) {
        case databaseDllId:
            return DATABASE_DLL;

        case preQEServerTypeId:
            return PRE_QE_SERVER_TYPE;

        case preQEServerNameId:
            return PRE_QE_SERVER_NAME;

        case databaseId:
            return DATABASE;

        case userIdId:
            return USER_ID;

        case passwordId:
            return PASSWORD;

        case jdbcConnectionStringId:
            return JDBC_CONNECTION_STRING;

        case javaResultSetId:
            return JAVA_RESULT_SET;

        case connectionStringId:
            return CONNECTION_STRING;

        case customId:
            return CUSTOM;

        case xmlDataSetId:
            return XML_DATASET;

        // An id outside 0..10, such as 11, raises an assertion and then returns a fresh instance.
        // That instance is identical to no constant, and its toString gives "?".
        default:
            CrystalAssert.assertTrue(false);
            return new DataConnectionProperty(nId);
        }
    }

    /**
     * The bounds are inclusive: 0 and 10 pass, while -1 and 11 fail.
     */
    public static boolean isValid(int nId) {

        return (nId >= minId) && (nId <= maxId);
    }

    public int getId() {

        return this.propertyId;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Labels differ in spacing and case from id to id and are returned exactly as written.
        switch (this.propertyId) {
        case databaseDllId:
            return "Database DLL";

        case preQEServerTypeId:
            return "PreQEServerType";

        case preQEServerNameId:
            return "PreQEServerName";

        case databaseId:
            return "database";

        case userIdId:
            return "User ID";

        case passwordId:
            return "Password";

        case jdbcConnectionStringId:
            return "JDBC CONNECTION STRING";

        case javaResultSetId:
            return "Java ResultSet";

        case connectionStringId:
            return "Connection String";

        case customId:
            // CUSTOM reports its stored name, so its label depends on the last setCustomValue
            // call.
            return this.customValue;

        case xmlDataSetId:
            return "XML DataSet Object";

        default:
            // Reached only by instances built in the default branch of fromId.
            return "?";
        }
    }
}
