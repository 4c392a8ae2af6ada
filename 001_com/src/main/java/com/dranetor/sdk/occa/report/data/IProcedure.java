package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents an procedure.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IProcedure extends ITable
{

    // methods

    /**
     * Returns the parameters associated with a procedure.
     */
    public Fields<IParameterField> getParameters();

    /**
     * Sets the parameters associated with a procedure.
     */
    public void setParameters(Fields<IParameterField> value);

}
