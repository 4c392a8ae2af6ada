/*
 * Hands out one CrossTabValueGridBuilder per createDataReceiver call and tracks it as pending.
 * When the builder reports back through onBuilderFinished, it moves to a map keyed by its group
 * path, and the consumer is told once nothing is pending. The row and column totaller infos are
 * built on the first call and shared by every later builder. fetchValueGrid only serves finished
 * builders, and isValid needs at least one finished builder and none pending.
 */
package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IDataReceiver;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Data receiver/value grid factory for cross-tabs. It creates the value grid
 * builders and keeps the finished ones by group path.
 */
public class CrossTabTotallerFactory implements IValueGridDataReceiverFactory
{
  private final CrossTabObject crossTabObject;
  
  private final IDataSource dataSource;
  

  private final IValueGridDataReceiverFactoryConsumer consumer;
  
  /**
   * Null until createDataReceiver builds it from the data source's current row; every later
   * builder then reuses the same instance.
   */
  private TotallerInfo rowTotallerInfo = null;
  private TotallerInfo columnTotallerInfo = null;

  /**
   * Builders handed out but not yet finished; onBuilderFinished removes each one once.
   */
  private Set<CrossTabValueGridBuilder> pendingBuilders = new HashSet<CrossTabValueGridBuilder>();
  /**
   * Finished builders keyed by getKey(); a later builder with an equal key replaces the earlier
   * entry.
   */
  private Map<GroupPath, CrossTabValueGridBuilder> buildersByPath = new HashMap<GroupPath, CrossTabValueGridBuilder>();


  private CrossTabTotallerFactory(
      CrossTabObject cto,
      IDataSource ds,
      IValueGridDataReceiverFactoryConsumer consumer)
    throws TotallerException
  {
    crossTabObject = cto;
    dataSource = ds;
    this.consumer = consumer;
  }


  public static CrossTabTotallerFactory GetDataReceiverFactory(
      CrossTabObject cto,
      IDataSource ds,
      IValueGridDataReceiverFactoryConsumer consumer)
    throws TotallerException
  {
    return new CrossTabTotallerFactory(cto, ds, consumer);
  }

  
  @Override
  public IDataSource getDataSource()
  {
      return dataSource;
  }

  @Override
  public ReportObject getReportObject()
  {
    return crossTabObject;
  }

  
  @Override
  public void cleanup()
  {
    // The totaller infos are kept, but after this fetchValueGrid throws for every path and isValid
    // returns false.
    pendingBuilders.clear();
    buildersByPath.clear();
  }

    
  /**
   * Called when a builder has finished; notifies the consumer once no
   * builders are pending.
   * 
   * @param builder builder sending this notification.
   */
  void onBuilderFinished(CrossTabValueGridBuilder builder)
  {
    // A builder not created here, or one that already finished, is rejected, so a repeated
    // notification throws.
    if ( !pendingBuilders.contains(builder))
    {
      throw new IllegalArgumentException();
    }
    pendingBuilders.remove(builder);
    buildersByPath.put(builder.getKey(), builder);
    // Fires each time the pending set empties. For example, with two receivers created, the first
    // finish leaves one pending and does not notify, but the second does.
    if (pendingBuilders.isEmpty() && consumer != null)
    {
      consumer.notifyFinished(this);
    }
  }


  @Override
  public IValueGrid fetchValueGrid(GroupPath groupPath)
  {
    // Throws for a path whose builder has not finished yet.
    if (!buildersByPath.containsKey(groupPath))
    {
      throw new IllegalArgumentException();
    }
    return buildersByPath.get(groupPath).getValueGrid();
  }
  

  @Override
  public IDataReceiver createDataReceiver()
  {
    try
    {
    	// create Row and Column totallerinfo on demand
    	if (rowTotallerInfo == null || columnTotallerInfo == null) {

    		// Whichever row is current at the first call shapes both infos for all builders.
    		IRow row = dataSource.getCurrentRow();
    		ReportDefinitionModel reportDef = crossTabObject.getDefinition();	
    		
    		if (rowTotallerInfo == null) {
    			rowTotallerInfo = CrossTabTotallerInfo.NewCrossTabRowTotallerInfo(crossTabObject, reportDef, row);	
    		}
    		
    		if (columnTotallerInfo == null) {
    			columnTotallerInfo = CrossTabTotallerInfo.NewCrossTabColumnTotallerInfo(crossTabObject, reportDef, row);
    		}
    	}
		CrossTabValueGridBuilder builder = CrossTabValueGridBuilder.create(
			crossTabObject,				// CrossTabObject
			this,						// factory
			rowTotallerInfo,			// rowgroupTotallerinfo
			columnTotallerInfo);		// columngroupTotallerinfo
		pendingBuilders.add(builder);
		return builder;
    }
    catch (CrystalException e)
    {
    	// Only the exception's text is carried into the unchecked exception.
    	throw new IllegalArgumentException("Failed to create data receiver, exception: " + e.toString());
    }
  }

  @Override
  public boolean isValid()
  {
	  return ! buildersByPath.isEmpty() && pendingBuilders.isEmpty();
  }
  
}
