/*
 * A graphic object that also has a settable data source name.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IBlobFieldObject extends IGraphicObject {
   String getDataSourceName();

   void setDataSourceName(String dataSourceName);
}
