package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IHierarchicalOptions extends IClone {

    /**
     * @return an optional parent ID field.
     */
    IField getParentIDField();

    /**
     * Sets the parent ID field for hierarchical arrangement.
     * @param parentIDField ID field representing the parent
     */
    void setParentIDField(IField parentIDField);

    /**
     * The indent for each hierarchy level. The setter's parameter name says it is measured in
     * twips.
     */
    int getGroupIndent();

    void setGroupIndent(int groupIndentInTwips);

}
