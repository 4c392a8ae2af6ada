/*
 * A report section with contents: its area pair kind, header and underlay flags, CSS class, group
 * information and print record number.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.AreaPairKind;

public interface IFCMSection extends IFCMObjectContents
{
    public abstract AreaPairKind getSectionType();

    public abstract int getDefaultsVector();

    public abstract String getCssClass();

    public abstract boolean isUnderlayed();

    public abstract boolean isHeader();

    public abstract IFCMGroupInfo getGroupInfo();

    public abstract int getPrintRecordNumber();
}
