package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * This is the definition of the mutable object that represents a field link.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IFieldLink extends IClone
{

    // methods

    /**
     * Gets the field of the link to originate from the Field property of an {@link IFields}
     * collection.
     */
    public IField getFromField();

    /**
     * Sets the field of the link to originate from the Field property of an {@link IFields}
     * collection.
     * <p>
     * The {@link IField} must reference a data field correctly defined within a valid query
     * and report definition.
     */
    public void setFromField(IField field);

    /**
     * Gets the field of the link to target the Field property of an {@link IFields} collection.
     */
    public IField getToField();

    /**
     * Sets the field of the link to target the Field property of an {@link IFields} collection.
     * <p>
     *  The {@link IField} must reference a data field correctly defined within a valid query
     * and report definition.
     */
    public void setToField(IField field);

    /**
     * Gets the logical operator that defines the relationship between the TargetField
     * and SourceField of a communication link or table join.
     */
    public FieldLinkOperator getLinkOperator();

    /**
     * Sets the logical operator that defines the relationship between the TargetField
     * and SourceField of a communication link or table join.
     */
    public void setLinkOperator(FieldLinkOperator operator);

}
