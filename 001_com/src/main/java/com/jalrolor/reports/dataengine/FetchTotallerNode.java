package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.totaller.ITotallerNode;

/**
 * Implementation of {@link IFetchTotallerNode}, through a {@link AbstractDataSource}.
 * 
 *  
 */
public class FetchTotallerNode implements IFetchTotallerNode
{
   /**
    * @param viewContext the view context, or null.
    * @param reportDefinition the report document.
    * @return a new IFetchTotallerNode.
    * @throws DataEngineException if there's a problem creating the IFetchTotallerNode.
    */
   public static IFetchTotallerNode create (final ViewContext viewContext, final IReportDefinition reportDefinition)
         throws DataEngineException
   {
      // The document's session is fetched with both flags set.
      final DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl) reportDefinition.getReportDocument ().getDataSourceManager ();
      DataEngineContext docSession = dataSourceManager
            .getViewStates ()
            .getOrCreate (reportDefinition.getReportDocument (), true, true);

      // A derived session is used only when the view has a non-empty group path or an alert.
      // Otherwise the document's session is used directly. A non-null view context must return a
      // non-null group path.
      if (viewContext != null && (viewContext.getGroupPath ().getLength () > 0 || viewContext.getAlert () != null))
      {
         docSession = DataEngineContext.derive(docSession, viewContext.getGroupPath(), viewContext.getAlert());
      }
      final AbstractDataSource dataEngine = docSession.resolveDataSource ();
      docSession.getState ();

      final DataSourceManagerImpl dsm = (DataSourceManagerImpl) reportDefinition.getReportDocument ().getDataSourceManager ();
      // Data source changes are checked against the processor only after it has been fetched.
      dsm.checkDataSourceChanges (dataEngine);
      return new FetchTotallerNode (dataEngine);
   }

   private final AbstractDataSource rootNode;

   /**
    * Create a FetchTotallerNode.
    * 
    * @param rootNode the root of the Node path.
    * @throws DataEngineException
    */
   private FetchTotallerNode (final AbstractDataSource rootNode) throws DataEngineException
   {
      // Guarantees a non-null root, so the delegating methods never need a null check.
      if (rootNode == null)
         throw new NullPointerException ();

      this.rootNode = rootNode;
   }

   /**
    * @see com.jalrolor.reports.dataengine.IFetchTotallerNode#getTotallerNode(com.jalrolor.reports.common.GroupPath)
    */
   @Override
   public ITotallerNode getTotallerNode (final GroupPath groupPath) throws DataEngineException
   {
      return this.rootNode.getTotallerNode (groupPath);
   }

   /**
    * @see com.jalrolor.reports.dataengine.IFetchTotallerNode#getTotallerNodeAt(int,
    *      int, int)
    */
   @Override
   public ITotallerNode getTotallerNodeAt (final int depth, final int column, final int row) throws DataEngineException
   {
      return this.rootNode.findTotallerNodeByGroup (depth, column, row);
   }

   /**
    * @see com.jalrolor.reports.dataengine.IFetchTotallerNode#getViewInfo()
    */
   @Override
   public IReportViewInfo getViewInfo ()
   {
      // Throws ClassCastException if the processor's parameters are not ParameterViewState.
      return ((ParameterViewState) this.rootNode.getParameters ());
   }
}
