package com.jalrolor.sdk.occa.report.data;

/**
 * A table that takes parameter fields.
 */
public interface IProcedure extends ITable {

    /**
     * @return the <code>Fields</code> object
     */
    Fields getParameters();

    /**
     * Sets the parameter <code>Fields</code> object.
     * @param fields the parameter <code>Fields</code> object
     */
    void setParameters(Fields fields);

}
