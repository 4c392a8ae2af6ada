package com.dranetor.reports.common.progress;

/**
 * Contains the names of the various status variables used in the 
 * report generation process.
 */
public final class JRCStatusKeys {

    /**
     * Holds only the status variable names used with setStatusVariable and getStatusVariable, so
     * it is never instantiated. Readers and writers must use the same key; a variable set under
     * another name reads back as null.
     */
    private JRCStatusKeys() { }
    
    // the descriptive string corresponding to the current activity
    public static String CURRENT_ACTIVITY = "current_activity";
    
    // the approximate number of stages we expect to go through
    public static String TOTAL_STAGES = "total_stages";
    
    // the current stage
    public static String CURRENT_STAGE = "current_stage";

    // number of records read so far
    public static String PROCESSED_RECORDS = "processed_records"; 
    
    // the currently processed record
    public static String CURRENT_RECORD = "current_record";
    
    // the total number of records available
    public static String TOTAL_RECORDS = "total_records";
    
    // the formatted group path of the current record
    public static String CURRENT_GROUP_PATH = "current_group_path";
    
    // the approximate number of pages processed so far
    public static String CURRENT_PAGE = "current_page";
    
    // The page currently being exported.
    public static String CURRENT_EXPORT_PAGE = "current_export_page";
    
    // The total page count.
    public static String TOTAL_PAGE_COUNT = "total_page_count";
    
    // The page we're supposed to be going to.
    public static String GOING_TO_PAGE = "going_to_page";
}
