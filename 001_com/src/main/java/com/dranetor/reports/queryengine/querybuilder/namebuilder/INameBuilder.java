package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Builders append into the caller's buffer instead of returning a string. That lets
 * SQLServerJoinBuilder write table names straight into its join text. extractTableQualifiers
 * returns its three parts through the passed buffers.
 */
public interface INameBuilder
{

    /**
     * Construct the full table name for the passed table info structure
     * @param table table info from the decoder
     * @param executionOptions basic extendable options
     * @param theResult the buffer to put the result into
     */
    void buildFullTableName(TableInfo table, ExtendableOptions executionOptions, StringBuffer theResult);

    /**
     * Construct the full stored procedure name for the passed table info structure
     * @param table table info from the decoder
     * @param executionOptions basic extendable options
     * @param theResult the buffer to put the result into
     */
    void buildFullStoredProcedureName(TableInfo table, ExtendableOptions executionOptions, StringBuffer theResult);

    /**
     * Construct the full field name for the passed field info structure
     * @param field field info from the decoder
     * @param executionOptions basic extendable options
     * @param theResult the buffer to put the result into
     */
    void buildFullFieldName(FieldInfo field, ExtendableOptions executionOptions, StringBuffer theResult);

    /**
     * Extract table qualifier components given a qualified table name
     * @param fqName table or proc name
     * @param qualifier name qualifier
     * @param owner name owner
     * @param objectName the remainder of the name
     * @exception IllegalArgumentException object does not match naming criteria
     */
    void extractTableQualifiers(String fqName, StringBuffer qualifier, StringBuffer owner, StringBuffer objectName) throws IllegalArgumentException;

}
