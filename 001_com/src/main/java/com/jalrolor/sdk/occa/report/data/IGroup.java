package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * A group built on a condition field, with options and an index.
 */
public interface IGroup extends IClone {

    IField getConditionField();

    IGroupOptions getOptions();

    void setConditionField(IField conditionField);

    void setOptions(IGroupOptions options);

    /**
     * @return the group index for this group.
     */
    int getGroupIndex();
}
