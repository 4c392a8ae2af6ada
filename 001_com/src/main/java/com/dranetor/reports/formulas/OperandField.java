package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * This interface is used to get a representation of current values of fields. All information about where the values
 * actually come from are kept in the interface implementation.
 */
public interface OperandField
{
    /**
     * Return the name of this the field is referring to. This name is not expected to include the syntactic elements
     * required to identify which type of field it is (like {}), but can be included if the character is not valid in an
     * identifier.
     *
     * @return the name of this the field is referring to.
     */
    public String getFormulaForm();

    /**
     * Gets the type of the value
     *
     * @return FormulaValueType
     */
    public FormulaValueType getFormulaValueType();

    /**
     * A field which can decide whether a NULL value should be treated as non null for a given function.
     */
    public interface VerifyNullOperandField extends OperandField
    {
        /**
         * Query the field on whether it should be treated as a default non null constant when passed to the given
         * function.
         *
         * @param f the function that needs to decide whether the field should be treated as non null.
         * @return true if the field should be treated as non NULL.
         */
        public boolean treatNullAsNonNull(FormulaFunctionDefinition f)
            throws NullNotAllowedException;
    }

    /**
     * Thrown when a field does not allow a NULL value.
     */
    public class NullNotAllowedException extends CrystalException
    {
        public NullNotAllowedException(String messageID, String resourceName, CrystalResourcesFactory resFactory,
                                       String resName)
        {
            // Raised from treatNullAsNonNull when a field refuses NULL for a function. The
            // arguments are passed to CrystalException unchanged.
            super(messageID, resourceName, resFactory, resName);
        }
    }
}
