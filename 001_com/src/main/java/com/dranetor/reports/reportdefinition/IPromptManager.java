package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVDataSources;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;

import java.util.List;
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

   /**
    * Registers a parameter group; every group calls this when it is built.
    */
   void addParameterGroupDefinition(ParameterGroupDefinition group);

   /**
    * Drops a parameter group, as when its last parameter is removed.
    */
   void removeParameterGroupDefinition(ParameterGroupDefinition group);

   /**
    * @return the parameter groups in prompting order
    */
   List<ParameterGroupDefinition> getParameterGroupDefinitions();

   /**
    * Orders the parameter groups by their UUIDs.
    */
   void setParameterGroupDefinitionOrder(List<UUID> order);

   /**
    * @return the parameter field whose prompt has the given UUID, or null
    */
   ParameterFieldDefinition getParameterFieldDefinition(UUID promptUUID);
}
