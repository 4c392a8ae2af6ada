/*
 * Declares a cloneable pairing of one group and one sort, each readable and writable.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IGridCondition extends IClone {

    IGroup getGroup();

    void setGroup(IGroup group);

    ISort getSort();

    void setSort(ISort sort);

}
