/*
 * Extends the parameter prompt information interface with setters for its properties, so a prompt
 * can be built up field by field after it is created. It also carries state beyond plain settings:
 * constant and function initial value lists, the UUIDs of direct prerequisite prompts, a
 * cursor-backed list of values, a prompt unit and range information.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;

import java.util.Set;
import java.util.UUID;

public interface IPromptInternal extends IPromptInfo.IParameterPromptInfo
{
    public abstract void setUUID(UUID uuid);
    
    public abstract void setReportName(String reportName);

    public abstract void setParameterName(String parameterName);

    public abstract void setPromptText(String promptText);

    public abstract void setValueType(PromptValueType valueType);

    public abstract void setAllowNoValues(boolean allowNoValues);

    public abstract void setAllowNullValues(boolean allowNullValues);

    public abstract void setAllowMultipleValues(boolean allowMultipleValues);

    public abstract void setAllowDiscreteValues(boolean allowDiscreteValues);

    public abstract void setAllowRangeValues(boolean allowRangeValues);

    public abstract void setAllowCustomValues(boolean allowCustomValues);

    public abstract void setAllowHierarchyValues(boolean allowHierarchyValues);

    /**
     * Bounds use the prompt value type, the same type held in the initial value lists below.
     */
    public abstract void setMin(IPromptValue min);

    public abstract void setMax(IPromptValue max);

    public abstract void setEditMask(String editMask);

    public abstract void setIsPassword(boolean isPassword);

    public abstract void setIsMember(boolean isMember);

    /**
     * This function is used to set the ReadOnly property on a prompt
     * @param readOnly boolean flag for readonly property
     */
    void setReadOnly(boolean readOnly);

    /**
     * This function is used to set the personalization property of a prompt
     * @param status personalization status on the prompt can be set here
     */
    void setPersonalizationStatus(IPromptInfo.PersonalizationStatus status);

    /**
     * Returns one initial value list to use, unlike the constant and function lists below, each of
     * which can be read and replaced on its own.
     */
    public abstract IPromptValue.IPromptValueList chooseInitialValues();

    public abstract IPromptValue.IPromptValueList getConstantInitialValues();

    public abstract void setConstantInitialValues(IPromptValue.IPromptValueList constantInitialValues);

    public abstract IPromptValue.IPromptValueList getFunctionInitialValues();

    public abstract void setFunctionInitialValues(IPromptValue.IPromptValueList functionInitialValues);

    public abstract void setKeepLastValueSelected(boolean keepLastValueSelected);

    /**
     * Holds only the prompts this one depends on directly, each identified by UUID.
     */
    public abstract Set<UUID> getDirectPrerequisitePromptUUIDs();

    public abstract void setDirectPrerequisitePromptUUIDs(Set<UUID> directPrerequisitePromptUUIDs);

    /**
     * The list of values is the cursor-based type from this package, which hands out cursors over
     * its rows.
     */
    public ICursorLOV getLOV();

    public void setLOV(ICursorLOV cursorLOV);

    public abstract void setPromptUnit(IPromptInfo.IPromptUnit promptUnit);

    public abstract void setRangeInfo(IPromptInfo.IRangeInfo rangeInfo);

    /**
     * A separate flag lets an empty prerequisite set be told apart from prerequisite information
     * that is not available.
     */
    public abstract void setIsPrerequisiteInfoAvailable(boolean isPrerequisiteInfoAvailable);
}
