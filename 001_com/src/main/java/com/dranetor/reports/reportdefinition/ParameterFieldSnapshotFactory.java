/*
 * Copies a parameter field's settings into a mutable snapshot struct that holds no link back to
 * the parameter. The LOV network's UUID keys the prompt manager lookups. The network and its data
 * source are attached only when the manager reports them as not shared; otherwise they stay null.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ParameterFieldSnapshotFactory
{
    /**
     * Plain package-private fields with no copying; a reader sees the values taken when
     * createSnapshot ran.
     */
    static class ParameterFieldSnapshot
    {
        UUID parameterUUID;
        UUID defaultValueUUID;
        ILOVNetwork lovNetwork;
        ILOVDataSource lovDataSource;

        boolean allowCustomValues;
        boolean allowMultipleValues;
        int maxValueCount;
        ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType;
        String promptText;
        String helpText;
        ValueType valueType;
        UUID ownerUUID;
        boolean isHidden;
        boolean isRequired;

        String name;
        List<CrystalValue> defaultValues;
        ParameterValueRangeKind rangeKind;
        String editMask;
        CrystalValue minimumValue;
        CrystalValue maximumValue;
    }

    static ParameterFieldSnapshot createSnapshot(IPromptManager manager, ParameterFieldDefinition parameter)
    {
        ParameterFieldSnapshot snapshot = new ParameterFieldSnapshot();

        // Inverted, so allowCustomValues is true exactly when the parameter does not disallow
        // custom values.
        snapshot.allowCustomValues = !parameter.disallowsCustomValues();
        snapshot.allowMultipleValues = parameter.allowsMultipleValues();
        snapshot.maxValueCount = parameter.getMaxValueCount();
        snapshot.viewerPanelType = parameter.getShowOnViewerPanel();
        snapshot.promptText = parameter.getDefaultPromptText();
        snapshot.helpText = parameter.getDescription();
        snapshot.valueType = parameter.getValueType();
        snapshot.ownerUUID = parameter.getNetworkUUID();
        snapshot.isHidden = parameter.isHidden();
        snapshot.lovNetwork = null;
        snapshot.lovDataSource = null;
        snapshot.parameterUUID = null;
        // The parameter must have a LOV network, because its UUID keys the manager lookups below.
        snapshot.parameterUUID = parameter.getLOVNetwork().getUUID();
        snapshot.isRequired = parameter.isValueRequired();

        snapshot.name = parameter.getName();
        // The static values of the parameter's list, in list order; empty when it has none.
        snapshot.defaultValues = new ArrayList<CrystalValue>();
        for (int i = 0; i < parameter.getValueCount(); i++)
        {
            snapshot.defaultValues.add(parameter.getStaticValue(i));
        }
        // Checked in this order, and the first match wins; a parameter matching neither test gets
        // discrete.
        if (parameter.allowsDiscreteAndRange())
        {
            snapshot.rangeKind = ParameterValueRangeKind.discreteAndRange;
        }
        else if (parameter.allowsRangeValues())
        {
            snapshot.rangeKind = ParameterValueRangeKind.range;
        }
        else
        {
            snapshot.rangeKind = ParameterValueRangeKind.discrete;
        }
        snapshot.editMask = parameter.getEditMask();
        snapshot.minimumValue = parameter.getMinValue();
        snapshot.maximumValue = parameter.getMax2();

        // For a shared network, both lovNetwork and lovDataSource stay null.
        if (!manager.isNetworkShared(snapshot.parameterUUID))
        {
            snapshot.lovNetwork = manager.getLovNetwork(snapshot.parameterUUID);

            // getLovNetwork must return non-null here, because its data source is read at once.
            ILOVDataSource currentLovDataSource = snapshot.lovNetwork.getLOVDataSource();
            // The data source is kept only when one exists and no other network shares it.
            // Otherwise lovDataSource stays null.
            if (currentLovDataSource != null && !manager.isDataSourceShared(currentLovDataSource.getUUID()))
            {
                snapshot.lovDataSource = currentLovDataSource;
            }
        }

        return snapshot;
    }
}
