package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines an immutable data object for managing a formula error. When a syntax error
 * is encountered in a formula, the error will be interpreted as much as possible,
 * and the error message along with the location of the error will be returned.
 * <br> <!-- header end -->
 */
public interface IFormulaError extends IClone
{

    // properties

    /**
     * Gets an UTF-16 based text message describing the error behavior of the engine.
     */
    public String getErrorMessage();

    /**
     * Gets the UTF-16 text offset of the error location in the analyzed text.
     */
    public int getStartLocation();

    /**
     * Gets the UTF-16 text offset of the location for text selection of the error in the analyzed text
     *  in addition to FirstTextLocation. This value defines the error range.
     */
    public int getEndLocation();

    /**
     * Sets an UTF-16 based text message describing the error behavior of the engine.
     */
    public void setErrorMessage(String value);

    /**
     * Sets the UTF-16 text offset of the error location in the analyzed text.
     * <p>
     * Note: It is the responsibility of the developer to ensure that the Start and
     * End locations are set to valid ranges within the query.
     */
    public void setStartLocation(int value);

    /**
     * Sets the UTF-16 text offset of the location for text selection of the error
     * in the analyzed text in addition to FirstTextLocation. This value defines the error range.
     * <p>
     * Note: It is the responsibility of the developer to ensure that the Start and
     * End locations are set to valid ranges within the query.
     */
    public void setEndLocation(int value);
}
