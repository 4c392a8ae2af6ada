/*
 * One node of an explorer tree: its name, kind, description, the connection or table it may stand
 * for, its children, and a refresh call.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

public interface IExplorerNode extends IQEBase {
  String getName() throws QueryEngineException;
  ExplorerNodeType getNodeType() throws QueryEngineException;
  String getDescription() throws QueryEngineException;
  IConnection getConnection() throws QueryEngineException;
  ITable getTable() throws QueryEngineException;
  ICollectionBase getChildren() throws QueryEngineException;
  void refresh() throws QueryEngineException;
}
