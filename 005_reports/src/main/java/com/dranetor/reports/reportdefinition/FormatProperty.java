/*
 * Base for a named formatting property that pairs a static base value with two optional
 * conditional formulas, left and right. Setting either formula makes this property its owner and
 * clears the cached dynamic flag, so isDynamic recomputes whether any formula is non-blank.
 * evaluateWith picks a value from looked-up formula results, trying right, then left, then the
 * static value, and returns a new subclass copy holding it. copy rebuilds a property the same way
 * through createCopy.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;

import java.util.Set;

public abstract class FormatProperty {
	// Property name
	private final String name;

	// Property base value
	private CrystalValue value;

	private ConditionalFormula left;

	private ConditionalFormula right;

	private Boolean dynamicCache;

	FormatProperty(String name, CrystalValue value, ConditionalFormula left, ConditionalFormula right) {
		this.name = name;
		this.value = value;

		setLeft(left);
		setRight(right);
	}

	/**
	 * Returns null for null input. The base value reference is shared, and both formulas pass
	 * through ConditionalFormula.copyOf and are attached to the new property.
	 */
	public static FormatProperty copy(FormatProperty prop) {
		if (prop == null) return null;
		// The class is abstract, so the subclass creates the copy.
		FormatProperty retVal = prop.createCopy();
		retVal.value = prop.value;
		retVal.setLeft(ConditionalFormula.copyOf(prop.left));
		retVal.setRight(ConditionalFormula.copyOf(prop.right));
		return retVal;
	}

	public String getName() {
		return name;
	}

	public abstract FormulaValueType getValueType();

	public CrystalValue getValue() {
		return value;
	}

	void setValue(CrystalValue value) {
		this.value = value;
	}

	public ConditionalFormula getLeft() {
		return left;
	}

	void setLeft(ConditionalFormula left) {
		this.left = left;
		attach(this.left);
	}

	public ConditionalFormula getRight() {
		return right;
	}

	void setRight(ConditionalFormula right) {
		this.right = right;
		attach(this.right);
	}

	private void attach(ConditionalFormula conditionalFormula) {
		ConditionalFormula.setOwner(conditionalFormula, this);
		// Any formula change can alter the answer of isDynamic, so the cached answer is dropped
		// and recomputed on the next call.
		dynamicCache = null;
	}

	public void collectFields(Set set, CollectOptions allOptions) {
		CellValue.addReferencedFields(this.left, set, allOptions);
		CellValue.addReferencedFields(right, set, allOptions);
	}

	/**
	 * Returns true if this property's value is dynamic, i.e. can be evaluated.
	 * 
	 * This returns false if and only if this property has no formula associated
	 * with it (only a static value).
	 * 
	 */
	public boolean isDynamic() {
		if (dynamicCache == null) {
			dynamicCache = Formulas.isBlank(left) && Formulas.isBlank(right) ? Boolean.FALSE : Boolean.TRUE;
		}
		return dynamicCache.booleanValue();
	}

	public FormulaValue evaluate(ConditionalFormula f, FormulaContext context) throws FormulaException {
		// When asked about the right formula while left is non-blank, the current value of the
		// left formula is returned instead of the base value.
		if (f == right && !Formulas.isBlank(left)) { return context.getCurValue(this.left); }
		return asFormulaValue();
	}

	public FormatProperty evaluateWith(FieldKey values) throws FormatException {
		if (!isDynamic()) return this;
		FormulaValue result = null;
		// Example: right is blank and left looks up to a value v, so the result is v. If both
		// lookups give null, the static base value is used.
		if (!Formulas.isBlank(this.right)) result = (FormulaValue) values.lookup(right);
		if (result == null && !Formulas.isBlank(this.left)) result = (FormulaValue) values.lookup(left);
		if (result == null) result = asFormulaValue();
		FormatProperty retVal = this.createCopy();
		retVal.setFormulaValue(result);
		return retVal;
	}

	abstract FormatProperty createCopy();

	FormulaValue asFormulaValue() {
		return (FormulaValue) getValue();
	}

	void setFormulaValue(FormulaValue value) {
		setValue(value);
	}

	public String toString() {
		return "FormatProperty [" + name + "=" + value + ", " + this.left + ", " + this.right + "]";
	}

}
