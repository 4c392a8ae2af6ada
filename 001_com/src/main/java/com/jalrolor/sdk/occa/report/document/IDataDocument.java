/*
 * Extends the basic document with a database and a data definition, each exposed through a getter
 * and setter pair.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;

public interface IDataDocument extends IDocument {
   IDatabase getDatabase();

   IDataDefinition getDataDefinition();

   void setDatabase(IDatabase database);

   void setDataDefinition(IDataDefinition dataDefinition);
}
