/*
 * Shared constants name each connection property. fromCode maps a stored code back to its
 * constant, and toString yields the property's text name; for CUSTOM that is whatever
 * setCustomName last stored. Because the constants are shared statics, that custom name is state
 * seen by every holder of CUSTOM.
 */
package com.torvevia.reports.datamodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Names a data connection property by a fixed code from 0 to 14. CUSTOM is the only one whose
 * display name can be set.
 */
public final class DataConnectionProperty {
    /**
     * fromCode and toString both switch on these codes, so a new code needs a case in each and a
     * higher MAX_CODE.
     */
    public static final int DATABASE_DLL_CODE = 0;
    public static final int PRE_QE_SERVER_TYPE_CODE = 1;
    public static final int PRE_QE_SERVER_NAME_CODE = 2;
    public static final int DATABASE_CODE = 3;
    public static final int USER_ID_CODE = 4;
    public static final int PASSWORD_CODE = 5;
    public static final int JDBC_CONNECTION_STRING_CODE = 6;
    public static final int JAVA_RESULT_SET_CODE = 7;
    public static final int CONNECTION_STRING_CODE = 8;
    public static final int CUSTOM_CODE = 9;
    public static final int XML_DATASET_OBJECT_CODE = 10;
    public static final int DATABASE_CLASS_NAME_CODE = 11;
    public static final int DRIVER_JAR_FILES_CODE = 12;
    public static final int DATA_SOURCE_NAME_CODE = 13;
    public static final int CATALOG_NAME_CODE = 14;
    /**
     * Bounds read only by isValidCode; they must match the lowest and highest code constants.
     */
    private static int MIN_CODE = 0;
    private static int MAX_CODE = 14;
    /**
     * Declaration order is not code order (DATABASE, code 3, comes before PRE_QE_SERVER_NAME, code
     * 2); only the code passed to the constructor counts.
     */
    public static final DataConnectionProperty DATABASE_DLL = new DataConnectionProperty(0);
    public static final DataConnectionProperty DATABASE = new DataConnectionProperty(3);
    public static final DataConnectionProperty PRE_QE_SERVER_NAME = new DataConnectionProperty(2);
    public static final DataConnectionProperty PRE_QE_SERVER_TYPE = new DataConnectionProperty(1);
    public static final DataConnectionProperty USER_ID = new DataConnectionProperty(4);
    public static final DataConnectionProperty PASSWORD = new DataConnectionProperty(5);
    public static final DataConnectionProperty JDBC_CONNECTION_STRING = new DataConnectionProperty(6);
    public static final DataConnectionProperty JAVA_RESULT_SET = new DataConnectionProperty(7);
    public static final DataConnectionProperty CONNECTION_STRING = new DataConnectionProperty(8);
    public static final DataConnectionProperty CUSTOM = new DataConnectionProperty(9);
    public static final DataConnectionProperty XML_DATASET_OBJECT = new DataConnectionProperty(10);
    public static final DataConnectionProperty DATABASE_CLASS_NAME = new DataConnectionProperty(11);
    public static final DataConnectionProperty DRIVER_JAR_FILES = new DataConnectionProperty(12);
    public static final DataConnectionProperty DATA_SOURCE_NAME = new DataConnectionProperty(13);
    public static final DataConnectionProperty CATALOG_NAME = new DataConnectionProperty(14);
    /**
     * Starts empty and is read only for code 9, so CUSTOM prints as empty text until setCustomName
     * runs.
     */
    private String customName = "";
    /**
     * Final and set once by the private constructor; it decides both the name lookup and whether
     * setCustomName has any effect.
     */
    private final int code;

    private DataConnectionProperty(int code) {
        this.code = code;
    }

    // Only the custom property takes a caller-supplied name; others ignore it.
    public void setCustomName(String propName) {
        // CUSTOM is a single shared instance, so the stored name is seen by every holder of CUSTOM
        // and by later fromCode(9) results.
        if (this.code == 9) {
            this.customName = propName;
        }

    }

    public static DataConnectionProperty fromCode(int code) {
        switch(code) {
        case 0:
            return DATABASE_DLL;
        case 1:
            return PRE_QE_SERVER_TYPE;
        case 2:
            return PRE_QE_SERVER_NAME;
        case 3:
            return DATABASE;
        case 4:
            return USER_ID;
        case 5:
            return PASSWORD;
        case 6:
            return JDBC_CONNECTION_STRING;
        case 7:
            return JAVA_RESULT_SET;
        case 8:
            return CONNECTION_STRING;
        case 9:
            return CUSTOM;
        case 10:
            return XML_DATASET_OBJECT;
        case 11:
            return DATABASE_CLASS_NAME;
        case 12:
            return DRIVER_JAR_FILES;
        case 13:
            return DATA_SOURCE_NAME;
        case 14:
            return CATALOG_NAME;
        // An out-of-range code is reported through CrystalAssert.ASSERT(false). If that returns, a
        // new unshared instance keeps the code, and its toString gives "?".
        default:
            CrystalAssert.ASSERT(false);
            return new DataConnectionProperty(code);
        }
    }

    /**
     * Checks the range only. 0 to 14 pass and, for example, 15 or -1 fail.
     */
    public static boolean isValidCode(int i) {
        // A true result means fromCode returns a shared constant for that code rather than the
        // fallback.
        return i >= MIN_CODE && i <= MAX_CODE;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Each name comes back exactly as written, with its own spacing and case ("User ID",
     * "DriverJarFiles", "database"). Editing one changes the text every caller receives.
     */
    @Override
    public String toString() {
        switch(this.code) {
        case 0:
            return "Database DLL";
        case 1:
            return "PreQEServerType";
        case 2:
            return "PreQEServerName";
        case 3:
            return "database";
        case 4:
            return "User ID";
        case 5:
            return "Password";
        case 6:
            return "JDBC CONNECTION STRING";
        case 7:
            return "Java ResultSet";
        case 8:
            return "Connection String";
        case 9:
            // Returns the name set by setCustomName, or the initial empty text if none was set.
            return this.customName;
        case 10:
            return "XML DataSet Object";
        case 11:
            return "Database Class Name";
        case 12:
            return "DriverJarFiles";
        case 13:
            return "Data Source Name";
        case 14:
            return "Catalog Name";
        default:
            return "?";
        }
    }
}
