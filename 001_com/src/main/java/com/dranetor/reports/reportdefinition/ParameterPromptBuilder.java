package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.value.ValueType;

import java.util.UUID;

/**
 * Methods for building prompt manager info for parameter fields
 */
class ParameterPromptBuilder {

    /**
     * Struct for containing the various prompt info parts
     */
    static class ParameterPromptData  {
        /**
         * The prompt's UUID
         */
        UUID promptUuid;

        /**
         * The data source id
         */
        UUID dataSourceId;

        /**
         * The prompt's LOV network, or null
         */
        ILOVNetwork lovNetwork;

        /**
         * If a prompt; is this single or multi value selection
         */
        boolean isMultiValue;

        /**
         * Has default value
         */
        boolean hasDefault;

        /**
         * Allows for limiting text parameter length
         */
        int maxLength;

        /**
         * The LOV data source, or null
         */
        ILOVDataSource lovDataSource;

        /**
         * How the parameter is shown on the viewer panel
         */
        ParameterFieldDefinition.ShowOnViewerPanelType viewerPanel;

        /**
         * The prompt's optional help text
         */
        String helpText;

        /**
         * The prompt's label
         */
        String label;
        ValueType valueType;

        /**
         * Parameter field's UUID
         */
        UUID fieldUuid;

        boolean isRequired;
    }

    /**
     * Returns the prompt data for the given parameter field. The LOV network and
     * data source are only filled in when the prompt manager does not treat the
     * prompt or its data source as special.
     *
     * @param promptManager - the prompt manager to query
     * @param definition - The parameter field - it should have a prompt
     * @return Prompt data
     */
    static ParameterPromptData buildInfo(IPromptManager promptManager, ParameterFieldDefinition definition) {
        ParameterPromptData data = new ParameterPromptData();

        data.isMultiValue = definition.allowsMultipleValues();
        data.hasDefault = definition.hasDefaultValues();
        data.maxLength = definition.getLengthLimit();
        data.viewerPanel = definition.getShowOnViewerPanel();
        data.label = definition.getLabel();
        data.helpText = definition.getDescription();
        data.valueType = definition.getValueType();
        data.fieldUuid = definition.getPromptUUID();
        data.isRequired = definition.isValueRequired();
        data.lovNetwork = null;
        data.lovDataSource = null;
        data.promptUuid = null;

        data.promptUuid = definition.getPromptUUID();

        // Shared networks stay with the prompt manager and are not kept
        if (!promptManager.isNetworkShared(data.promptUuid)) {
            data.lovNetwork = promptManager.getLovNetwork(data.promptUuid);
            // The network is dereferenced without a check, so the prompt manager must return one
            // for every prompt that is not special.
            ILOVDataSource lovDataSource = data.lovNetwork.getLOVDataSource();

            // shared data sources are not kept
            if (lovDataSource != null && !promptManager.isDataSourceShared(lovDataSource.getUUID())) {
                data.lovDataSource = lovDataSource;
            }
        }

        return data;
    }

}
