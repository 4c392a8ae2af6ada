package com.dranetor.reports.recordcontentmodel;

/**
 * Represents a user-defined formula field.
 */
public interface IRCMFormulaFieldDefinition extends IRCMFieldDefinition {
    /**
     * Access the text of the user-defined formula.
     *
     * @return The full formula field formula text.
     */
    String getFormulaText();

    /**
     * @return true if this field value should be treated as a constant for
     *         expression evaluation purposes.
     */
    boolean isConstantField();

    /**
     * @return true if this field is a reference to a custom function, rather
     *         than a true formula field.
     */
    boolean isCustomFunction();

}
