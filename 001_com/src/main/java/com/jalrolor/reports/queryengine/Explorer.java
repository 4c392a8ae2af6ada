package com.jalrolor.reports.queryengine;

/**
 * Implements IExplorer; the node lookups are not implemented and
 * always return null.
 */
public class Explorer extends QEBaseWithDependencies implements
    IExplorer
{
  protected ExplorerNode rootNode = null;
  protected ExplorerNode currentNode = null;
  protected FetchTableOptions fetchTableOptions = new FetchTableOptions();

  public Explorer(Session session)
  {
    super(session);
  }

  /**
   * @see IExplorer#getRootNode
   */
  @Override
  public IExplorerNode getRootNode() throws QueryEngineException
  {
    return null;
  }

  /**
   * @see IExplorer#getCurrentNode
   */
  @Override
  public IExplorerNode getSelectedNode() throws QueryEngineException
  {
    return null;
  }

  /**
   * @see IExplorer#getNode
   */
  @Override
  public IExplorerNode getNode(Object newLocation) throws QueryEngineException
  {
    return null;
  }

  /**
   * @see IExplorer#getFetchOptions
   */
  @Override
  public FetchTableOptions getFetchOptions()
      throws QueryEngineException
  {
    return null;
  }
}
