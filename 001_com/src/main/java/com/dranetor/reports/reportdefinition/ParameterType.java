package com.dranetor.reports.reportdefinition;

/**
 * Enumeration type for Parameter class (strongly typed enum pattern).
 */
public final class ParameterType
{
    /**
     * Ids are persisted values that of() and isValid() switch on; changing one breaks reading them
     * back.
     */
    public static final int REPORT_PARAM_ID             = 0;
    public static final int QUERY_PARAM_ID              = 1;
    public static final int DB_TABLE_PARAM_ID           = 2;
    public static final int DB_CONNECTION_PARAM_ID      = 3;


    /**
     * One shared instance per id, so the constants can be compared by reference; of() returns
     * these same objects for known ids.
     */
    public static final ParameterType REPORT_PARAM   = new ParameterType(REPORT_PARAM_ID);

    /**
     * Obsolete query parameter type.
     */
    public static final ParameterType QUERY_PARAM    = new ParameterType(QUERY_PARAM_ID);

    public static final ParameterType DB_TABLE_PARAM = new ParameterType(DB_TABLE_PARAM_ID);

    public static final ParameterType DB_CONNECTION_PARAM = new ParameterType(DB_CONNECTION_PARAM_ID);

    /**
     * Factory method. Creates an enum for specified value.
     *
     * @param value the parameter type id
     * @return parameter type of specified value
     */
    public static ParameterType of(int value){
        switch(value){
            case REPORT_PARAM_ID:
                return REPORT_PARAM;

            case QUERY_PARAM_ID:
                return QUERY_PARAM;

            case DB_TABLE_PARAM_ID:
                return DB_TABLE_PARAM;

            case DB_CONNECTION_PARAM_ID:
                return DB_CONNECTION_PARAM;
        }
        // An unknown id trips the assertion when assertions are on; otherwise a new instance is
        // returned that equals no constant and prints as "".
        assert false;
        return new ParameterType(value);
    }//of(int)


    /**
     * Returns if the specified value is a valid ParameterType value.
     *
     * @param value the parameter type id to check
     * @return true if the value is valid
     */
    public static boolean isValid(int value){
        switch(value){
            case REPORT_PARAM_ID:
            case QUERY_PARAM_ID:
            case DB_TABLE_PARAM_ID:
            case DB_CONNECTION_PARAM_ID:
                return true;
        }
        return false;
    }//isValid(int)


    public int getValue(){ return value; }


    @Override
    public String toString(){
        // Every id listed in of() needs a name here too, or toString() asserts and returns "".
        switch(value){
            case REPORT_PARAM_ID:
                return "reportParam";

            case QUERY_PARAM_ID:
                return "queryParam_obsolete";

            case DB_TABLE_PARAM_ID:
                return "dbTableParam";

            case DB_CONNECTION_PARAM_ID:
                return "dbConnectionParam";
        }
        assert false : "Invalid ParameterType";
        return "";
    }//toString()


    private ParameterType(int value){ this.value = value; }

    private final int value;

}//ParameterType
