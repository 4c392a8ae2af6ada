/*
 * Takes a snapshot of a parameter definition's prompting attributes and its list-of-values
 * network, and puts them in a LovState holder. The network and its data source are fetched from
 * the prompt manager only when the manager reports them as not shared. A null network or
 * dataSource in the result therefore means the shared object stays with the manager.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.value.ValueType;

import java.util.UUID;

class ParameterLovCapture {
   static LovState captureLovState(IPromptManager promptManager, ParameterFieldDefinition paramDef) {
      LovState lovState = new LovState();
      lovState.isDiscrete = paramDef.allowsDiscreteValues();
      lovState.isRange = paramDef.isRange();
      lovState.maxCount = paramDef.getMaxValueCount();
      lovState.showOnViewer = paramDef.getShowOnViewerPanel();
      lovState.name = paramDef.getName();
      lovState.description = paramDef.getDescription();
      lovState.valueType = paramDef.getValueType();
      lovState.parameterId = paramDef.getPromptUUID();
      lovState.hasDefault = paramDef.hasDefaultValues();
      lovState.network = null;
      lovState.dataSource = null;
      lovState.lovId = null;
      // getLOVNetwork() must be non-null. Its UUID is the key for both the sharing check and the
      // lookup below.
      lovState.lovId = paramDef.getLOVNetwork().getUUID();
      // network and data source are only captured when no other user shares them
      if (!promptManager.isNetworkShared(lovState.lovId)) {
         lovState.network = promptManager.getLovNetwork(lovState.lovId);
         // The data source comes from the network returned by the manager, not from paramDef, so
         // getLovNetwork must not return null here.
         ILOVDataSource lovDataSource = lovState.network.getLOVDataSource();
         // A data source another network shares is left null; it stays with the manager.
         if (lovDataSource != null && !promptManager.isDataSourceShared(lovDataSource.getUUID())) {
            lovState.dataSource = lovDataSource;
         }
      }

      return lovState;
   }

   /**
    * A mutable holder with package-access fields and no behaviour. captureLovState never sets
    * lovOwnerId.
    */
   static class LovState {
      UUID lovId;
      UUID lovOwnerId;
      ILOVNetwork network;
      ILOVDataSource dataSource;
      boolean isDiscrete;
      boolean isRange;
      int maxCount;
      ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer;
      String name;
      String description;
      ValueType valueType;
      UUID parameterId;
      boolean hasDefault;
   }
}
