/*
 * Entry points to an explorer tree: its root and selected nodes, a node looked up from an object,
 * and the options used when fetching tables.
 */
package com.jalrolor.reports.queryengine;

public interface IExplorer extends IQEBase {
  IExplorerNode getRootNode() throws QueryEngineException;
  IExplorerNode getSelectedNode() throws QueryEngineException;
  IExplorerNode getNode(Object obj) throws QueryEngineException;
  FetchTableOptions getFetchOptions() throws QueryEngineException;
}
