package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * This is a mutable info-structure that defines SQL Stored Procedure information.
 */
interface IProcedureInfo extends IClone
{

    // methods

    public String getName();

    public void setName(String name);

    /**
     * Raw Fields type, unlike IProcedure, so the compiler does not check parameter element types.
     */
    public Fields getParameters();

    public void setParameters(Fields parameters);

}
