package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.value.ValueType;

import java.util.UUID;

/**
 * Captures the state of a parameter field together with the
 * list of values objects that the prompt manager does not yet know.
 */
class ParameterFieldCapture
{
   static class CapturedState
   {
      UUID            parameterUuid;
      UUID            promptUuid;
      ILOVNetwork     lovNetwork;
      ILOVDataSource  lovDataSource;
      boolean         allowsCustomValue;
      boolean         allowsRange;
      int             displayOrder;
      ParameterFieldDefinition.ShowOnViewerPanelType viewerPanel;
      String          promptText;
      String          description;
      ValueType       valueType;
      UUID            defaultValueUuid;
      boolean         allowsMultipleValues;
   }

   static CapturedState capture(IPromptManager ipm, ParameterFieldDefinition pdFrom)
   {
      CapturedState captured = new CapturedState();

      captured.allowsCustomValue  = pdFrom.getSelectFirst();
      captured.allowsRange        = pdFrom.getPresetFlag();
      captured.displayOrder       = pdFrom.getLengthLimit();
      captured.viewerPanel        = pdFrom.getShowOnViewerPanel();
      captured.promptText         = pdFrom.getName();
      captured.description        = pdFrom.getParamName();
      captured.valueType          = pdFrom.getValueType();
      captured.promptUuid         = pdFrom.getPromptUUID();
      captured.allowsMultipleValues = pdFrom.isNullable();

      // Null here means the object is shared and stays with the prompt manager. parameterUuid is
      // then always overwritten from the LOV network.
      captured.lovNetwork = null;
      captured.lovDataSource = null;
      captured.parameterUuid = null;
      {
         // getLOVNetwork() must not return null, because nothing here guards against it.
         captured.parameterUuid = pdFrom.getLOVNetwork().getUUID();
         if ( ! ipm.isNetworkShared(captured.parameterUuid))
         {
            // The network is captured only if no other parameter field shares it. Its data source is
            // captured only if no other network shares it, so both can be set, only the network,
            // or neither.
            captured.lovNetwork = ipm.getLovNetwork(captured.parameterUuid);
            ILOVDataSource ids = captured.lovNetwork.getLOVDataSource();
            if (ids != null)
            {
               if ( ! ipm.isDataSourceShared(ids.getUUID()))
               {
                  captured.lovDataSource = ids;
               }
            }
         }
      }

      return captured;
   }
}
