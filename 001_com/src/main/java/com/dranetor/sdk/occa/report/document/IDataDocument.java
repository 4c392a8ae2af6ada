/*
 * Adds database and data definition access to the common document properties; DataDocument's copy
 * routines work through these accessors.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;

public interface IDataDocument extends IDocument
{

    IDatabase getDatabase();

    IDataDefinition getDataDefinition();

    void setDatabase(IDatabase iDatabase);

    void setDataDefinition(IDataDefinition iDataDefinition);
}
