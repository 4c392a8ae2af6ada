package com.dranetor.reports.recordcontentmodel;

/**
 * This represents a field that is created on the grid like a formula
 * field would be.
 */
public interface IRCMGridGroupingFieldDefinition extends IRCMFieldDefinition {
    /**
     * Determine whether the field can be used as a subtotal.
     *
     * @return true if the field can be a subtotal.
     */
    boolean canBeSubtotalled();

    /**
     * Determine whether the field can be incorporated into a grand total.
     *
     * @return true if the field can be a grand total.
     */
    boolean canBeGrandTotalled();

    /**
     * Determine whether the field can be summarized.
     *
     * @return true if the field can be summarized.
     */
    boolean canBeSummarized();

    /**
     * Get the reference to the grid/crosstab/databar field that defines
     * this grid field.
     *
     * @return the definition of the grid grouping field.
     */
    IRCMFieldDefinition getGridGroupingField();

}
