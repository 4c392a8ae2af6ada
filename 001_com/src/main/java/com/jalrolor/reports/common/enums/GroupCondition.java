package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
 *  Explicitly defines the possible types of group condition. This class includes methods for 
 * validating base condition codes, for translating extended condition codes, and for validating 
 * conditions against the data type of the field under which they are grouped.
 */

public class GroupCondition
{
    // Base condition codes
    public final static int baseZero = 0;
    /**
     * Same value as baseZero
     */
    public final static int baseZeroAlias = baseZero;
    /**
     * The base codes continue from 0, but baseEight is absent from validateBase.
     */
    public final static int baseOne = 1;
    public final static int baseTwo = 2;
    public final static int baseThree = 3;
    public final static int baseFour = 4;
    public final static int baseFive = 5;
    public final static int baseSix = 6;
    public final static int baseSeven = 7;
    public final static int baseEight = 8;

    /**
     * These are the zero-based results of validateExtended, mapping raw codes 8 to 11 onto 0 to 3.
     */
    public final static int extendedZero = 0;
    public final static int extendedOne = 1;
    public final static int extendedTwo = 2;
    public final static int extendedThree = 3;
    public final static int extendedFour = 4;

    public final static int optionZero = 0;
    public final static int optionOne = 1;
    public final static int optionTwo = 2;
    public final static int optionThree = 3;
    public final static int optionFour = 4;
    public final static int optionFive = 5;
    public final static int optionSix = 6;
    public final static int optionSeven = 7;
    public final static int optionEight = 8;
    public final static int optionNine = 9;
    public final static int optionTen = 10;
    public final static int optionEleven = 11;
    public final static int optionTwelve = 12;

    public final static int modifierOne = 1;
    public final static int modifierTwo = 2;
    public final static int modifierThree = 3;
    public final static int modifierFour = 4;
    public final static int modifierFive = 5;
    public final static int modifierSix = 6;
    public final static int modifierSeven = 7;

    /**
     * Tests code for the base condition types and returns the constant value of that base condition, otherwise throws an
     * exception.
     *
     * @param inputCondition the condition to validate.
     * @return the constant condition value.
     */
    public static int validateBase(int inputCondition)
    {
        // Accepts 0 to 7 and returns the same number, so the return value equals the input.
        switch (inputCondition)
        {
            case baseZero:
                return baseZeroAlias;
            case baseOne:
                return baseOne;
            case baseTwo:
                return baseTwo;
            case baseThree:
                return baseThree;
            case baseFour:
                return baseFour;
            case baseFive:
                return baseFive;
            case baseSix:
                return baseSix;
            case baseSeven:
                return baseSeven;
        }
        // Any code outside 0 to 7 throws, with no assert first, unlike the fromInt methods.
        throw new IllegalArgumentException();
    }

    /**
     * Translates an extended condition code (8 to 11) to its zero-based value. Throws an exception if an invalid
     * code is received.
     *
     * @param inputCondition the condition to validate.
     * @return the translated condition value.
     */
    public static int validateExtended(int inputCondition)
    {
        // Subtracts 8 in effect: 8 becomes 0, 9 becomes 1, 10 becomes 2 and 11 becomes 3. Any
        // other code throws.
        switch (inputCondition)
        {
            case 8:
                return extendedZero;
            case 9:
                return extendedOne;
            case 10:
                return extendedTwo;
            case 11:
                return extendedThree;
        }
        throw new IllegalArgumentException();
    }

    /**
     * We are given the formula value type and the condition code of the condition to be validated. First, we check that
     * the condition code is not negative (which would be invalid for any data type).
     *
     * @param inputCondition the condition to validate.
     * @return true if the passed condition is valid for this datatype.
     */
    public static boolean isValidForType(int inputCondition, FormulaValueType inputType)
    {
        // A negative condition fails for every type before the type is even looked at.
        if (inputCondition < 0)
            return false;

        // The check switches on the base type's code, not on inputType itself.
        int baseFormulaValueType = inputType.getBaseFormulaValueType().value();
        // Each listed base type accepts conditions 0 up to but not including its limit. For
        // example, base type 15 accepts 0 to 11.
        switch (baseFormulaValueType)
        {
            case 8:
                return (inputCondition < 7);
            case 9:
                return (inputCondition < 8);
            case 10:
                return (inputCondition < 4);
            case 15:
                return (inputCondition < 12);
        }
        // All other types only accept condition 0.

        return inputCondition == 0;
    }

}
