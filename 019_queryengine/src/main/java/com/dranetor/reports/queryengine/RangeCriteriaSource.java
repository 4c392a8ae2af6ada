package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;

/**
 * Interface that exposes the properties of a range criteria.
 */
public interface RangeCriteriaSource extends QueryObject {

	String getCriteriaText();

	String getCriteriaName();

	/**
	 * Primary field of the range criteria.
	 */
	FieldRef getPrimaryField();

	/**
	 * Secondary field of the range criteria.
	 */
	FieldRef getSecondaryField();

	/**
	 * Primary criteria operand.
	 */
	CrystalValue getPrimaryValue();

	/**
	 * Secondary criteria operand.
	 */
	CrystalValue getSecondaryValue();

	BindFlags getFormat();

	CriteriaKind getCriteriaKind();
}
