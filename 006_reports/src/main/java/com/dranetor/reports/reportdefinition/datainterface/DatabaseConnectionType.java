/*
 * Defines a closed set of connection property kinds as shared instances keyed by int codes 0 to
 * 10, each with a display text. fromCode returns the shared constant for a code, isValidCode
 * checks the range, and toString gives the text that SetConnectionPropertyCommand also passes as a
 * property name. equals is not overridden, so comparisons with the constants are by identity.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class DatabaseConnectionType {
    public static final int DATABASE_DLL_CODE           = 0;
    public static final int PRE_QE_SERVER_TYPE_CODE     = 1;
    public static final int PRE_QE_SERVER_NAME_CODE     = 2;
    public static final int DATABASE_CODE               = 3;
    public static final int USER_ID_CODE                = 4;
    public static final int PASSWORD_CODE               = 5;
    public static final int JDBC_CONNECTION_STRING_CODE = 6;
    public static final int JAVA_RESULT_SET_CODE        = 7;
    public static final int CONNECTION_STRING_CODE      = 8;
    public static final int CUSTOM_CODE                 = 9;
    public static final int XML_DATASET_CODE            = 10;

    /**
     * Bounds for isValidCode, tied to the lowest and highest code constants; a new code past
     * XML_DATASET_CODE needs MAX_CODE moved too.
     */
    private static int MIN_CODE = DATABASE_DLL_CODE;
    private static int MAX_CODE = XML_DATASET_CODE;

    /**
     * One shared instance per code; fromCode hands these back, so identity comparison works for
     * every valid code.
     */
    public static final DatabaseConnectionType DATABASE_DLL            = new DatabaseConnectionType(DATABASE_DLL_CODE);
    public static final DatabaseConnectionType DATABASE                = new DatabaseConnectionType(DATABASE_CODE);
    public static final DatabaseConnectionType PRE_QE_SERVER_NAME      = new DatabaseConnectionType(PRE_QE_SERVER_NAME_CODE);
    public static final DatabaseConnectionType PRE_QE_SERVER_TYPE      = new DatabaseConnectionType(PRE_QE_SERVER_TYPE_CODE);
    public static final DatabaseConnectionType USER_ID                 = new DatabaseConnectionType(USER_ID_CODE);
    public static final DatabaseConnectionType PASSWORD                = new DatabaseConnectionType(PASSWORD_CODE);
    public static final DatabaseConnectionType JDBC_CONNECTION_STRING  = new DatabaseConnectionType(JDBC_CONNECTION_STRING_CODE);
    public static final DatabaseConnectionType JAVA_RESULT_SET         = new DatabaseConnectionType(JAVA_RESULT_SET_CODE);
    public static final DatabaseConnectionType CONNECTION_STRING       = new DatabaseConnectionType(CONNECTION_STRING_CODE);
    public static final DatabaseConnectionType CUSTOM                  = new DatabaseConnectionType(CUSTOM_CODE);
    public static final DatabaseConnectionType XML_DATASET             = new DatabaseConnectionType(XML_DATASET_CODE);

    /**
     * Only meaningful on CUSTOM, and it starts as an empty string; because CUSTOM is one shared
     * instance, setting its text changes the name that every holder of CUSTOM sees.
     */
    private String customText = "";
    private final int code;

    private DatabaseConnectionType(int code) {
        this.code = code;
    }

    public void setCustomText(String text) {
        // Calls on any other kind are ignored, so their text stays fixed.
        if (code == CUSTOM_CODE) customText = text;
    }

    public static DatabaseConnectionType fromCode(int code) {
        switch (code) {
        case DATABASE_DLL_CODE:
            return DATABASE_DLL;
        case PRE_QE_SERVER_TYPE_CODE:
            return PRE_QE_SERVER_TYPE;
        case PRE_QE_SERVER_NAME_CODE:
            return PRE_QE_SERVER_NAME;
        case DATABASE_CODE:
            return DATABASE;
        case USER_ID_CODE:
            return USER_ID;
        case PASSWORD_CODE:
            return PASSWORD;
        case JDBC_CONNECTION_STRING_CODE:
            return JDBC_CONNECTION_STRING;
        case JAVA_RESULT_SET_CODE:
            return JAVA_RESULT_SET;
        case CONNECTION_STRING_CODE:
            return CONNECTION_STRING;
        case CUSTOM_CODE:
            return CUSTOM;
        case XML_DATASET_CODE:
            return XML_DATASET;
        // An unknown code fails the assertion and, if execution goes on, gets a fresh instance
        // that equals none of the constants and prints as ?.
        default:
            CrystalAssert.check(false);
            return new DatabaseConnectionType(code);
        }
    }

    public static boolean isValidCode(int code) {
        // Inclusive on both ends: 0 and 10 pass, -1 and 11 fail.
        return (MIN_CODE <= code && code <= MAX_CODE);
    }

    public int getCode() {
        return code;
    }

    /**
     * Besides display, these texts serve as property keys in SetConnectionPropertyCommand, so
     * changing one changes which connection property is read and written.
     */
    public String toString() {
        switch (code) {
        case DATABASE_DLL_CODE:
            return "Database DLL";
        case PRE_QE_SERVER_TYPE_CODE:
            return "PreQEServerType";
        case PRE_QE_SERVER_NAME_CODE:
            return "PreQEServerName";
        case DATABASE_CODE:
            return "database";
        case USER_ID_CODE:
            return "User ID";
        case PASSWORD_CODE:
            return "Password";
        case JDBC_CONNECTION_STRING_CODE:
            return "JDBC CONNECTION STRING";
        case JAVA_RESULT_SET_CODE:
            return "Java ResultSet";
        case CONNECTION_STRING_CODE:
            return "Connection String";
        case CUSTOM_CODE:
            return customText;
        case XML_DATASET_CODE:
            return "XML DataSet Object";
        default:
            return "?";
        }
    }
}
