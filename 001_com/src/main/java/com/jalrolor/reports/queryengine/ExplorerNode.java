/*
 * Holds the state of one node in an explorer tree: the owning explorer, a node type that starts as
 * ExplorerNodeType.firstType, display text, a database driver and connection, a list of children,
 * a table, a node collection and an expanded flag. The IExplorerNode accessors here return null,
 * and initialize and refresh have empty bodies.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.ExplorerNodes;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;

import java.util.ArrayList;
import java.util.List;

public class ExplorerNode extends QEBase implements IExplorerNode {

  protected Explorer explorer = null;
  protected ExplorerNodeType nodeType = ExplorerNodeType.firstType;
  protected String text = null;
  protected IDatabaseDriver databaseDriver = null;
  protected Connection connection = null;
  protected List children = new ArrayList();
  protected ITable table = null;
  protected ExplorerNodes nodes = null;
  protected boolean expanded = false;


  /**
   * Protected, so nodes are built by subclasses or within the package; the session is passed on to
   * QEBase.
   */
  protected ExplorerNode(Session session) {
    super(session);
  }



  protected void initialize() throws QueryEngineException {
  }

  public String getName() throws QueryEngineException {
    return null;
  }
  public ExplorerNodeType getNodeType() throws QueryEngineException {
    return null;
  }
  public String getDescription() throws QueryEngineException {
    return null;
  }
  public IConnection getConnection() throws QueryEngineException {
    return null;
  }
  public ITable getTable() throws QueryEngineException {
    return null;
  }
  public ICollectionBase getChildren() throws QueryEngineException {
    return null;
  }

  public void refresh() throws QueryEngineException {
  }
}
