package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;

/**
 * <p>
 * Represents a formula field.
 * </p>
 * 
 */
public class FormulaFieldOffsetItem extends FieldItem
{

	/**
	 * If the formula definition has been initialized.
	 */
	private boolean initialized = false;

	/**
	 * The text of the formula, set to an empty string when loaded from the definition.
	 */
	private String formulaText;

	/**
	 * The formula digest.
	 */
	private FormulaDigest digest = null;

	/**
	 * The evaluation type.
	 */
	private EvaluationType evaluationType = EvaluationType.RECURRING;

	/**
	 * If the formula is active.
	 */
	private boolean active = true;

	/**
	 * The constructor for a {@link FormulaFieldOffsetItem} object.
	 * @param definition The field object.
	 * 
	 */
	public FormulaFieldOffsetItem(FormulaFieldDefinition definition)
	{
		super(definition);
		// loadFromDefinition casts the definition, so it must be a non-null
		// FormulaFieldDefinition.
		this.loadFromDefinition();
	}

	/**
	 * The constructor for a {@link FormulaFieldOffsetItem} object.
	 * @param definition The field object.
	 * @param et the evaluation type.
	 * 
	 */
	public FormulaFieldOffsetItem(FormulaFieldDefinition definition, EvaluationType et)
	{
		super(definition);
		this.loadFromDefinition();
		// This is assigned after loading, so et overrides the definition's own evaluation type.
		this.evaluationType = et;
	}

	/**
	 * If the formula definition has been initialized.
	 * @return <code>true</code> if the formula definition has been initialized.
	 */
	public boolean isInitialized()
	{
		return this.initialized;
	}

	/**
	 * If the formula is deferred.
	 * @return <code>true</code> if the formula is deferred.
	 */
	public boolean isDeferred()
	{
		// An inactive formula never reports as deferred, whatever its evaluation type.
		return this.active && this.evaluationType == EvaluationType.PRINT_TIME;
	}

	/**
	 * Sets whether the formula field is active.
	 * @param active <code>true</code> if the formula field is active.
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Initialize the formula definition.
	 */
	public void loadFromDefinition()
	{

		this.initialized = true;
		// The text is not kept; only the digest is stored.
		this.formulaText = "";
		this.evaluationType = ((FormulaFieldDefinition)getDefinition()).getEvaluationType();
		this.digest = ((FormulaFieldDefinition)getDefinition()).getDigest();
	}

	/**
	 * get formulaText
	 * @return Returns the formulaText.
	 */
	public String getFormulaText()
	{
		return this.formulaText;
	}

	/**
	 * get digest
	 * @return Returns the digest.
	 */
	public FormulaDigest getDigest()
	{
		return this.digest;
	}
}
