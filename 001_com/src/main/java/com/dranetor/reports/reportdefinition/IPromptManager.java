package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVDataSources;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;

import java.util.UUID;

public interface IPromptManager {
   void addLovNetwork(ILOVNetwork network);

   void addLovDataSource(ILOVDataSource dataSource);

   ILOVNetwork getLovNetwork(UUID id);

   ILOVDataSource getLovDataSource(UUID id);

   /**
    * Networks can be removed by id, but no removal method is declared for data sources.
    */
   void removeLovNetwork(UUID id);

   ILOVNetworks getLovNetworks();

   ILOVDataSources getLovDataSources();

   /**
    * True when more than one parameter field uses the network (more than one network uses the data
    * source); callers capture or drop only what is not shared.
    */
   boolean isNetworkShared(UUID id);

   boolean isDataSourceShared(UUID id);
}
