package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.Strings;

/**
 * Defines a mutable data object for verifying a database.
 * <br> <!-- header end -->
 */
public interface IVerifyDatabaseFeedback extends IClone
{

    // properties

    /**
     * Gets the name of the report being verified.
     */
    public String getReportName();

    /**
     * Gets an object that contains the names of the tables that could not be matched.
     */
    public Strings getMissingTables();

    /**
     * Gets a list of database table errors found during the verification of a database.
     *  After a database is verified using the VerifyDatabase method successfully,
     *  use the TableChangeFeedbacks property to verify other access any errors found
     *  during the verification of the database.
     */
    public TableChangeFeedbacks getTableChangeFeedbacks();
}
