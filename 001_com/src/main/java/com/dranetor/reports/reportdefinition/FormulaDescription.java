package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaInfo;

/**
 * Immutable value holding a formula's name, text, syntax and null treatment. The name may be null;
 * the other fields are whatever the caller passed.
 */
public class FormulaDescription 
{
	/**
	 * Formula's name (or null)
	 */
	public final String name;
	
	/**
	 * Formula's text.
	 */
	public final String formulaText;

	/**
	 * Formula syntax
	 */
	public final FormulaInfo.Syntax formulaSyntax;

	/**
	 * Null treatment
	 */
	public final FormulaInfo.NullTreatment nullTreatment;

    /**
     * Create a formula without a name.
     * 
     * @param formulaText
     * @param formulaSyntax
     * @param nullTreatment
     */
    public FormulaDescription(String formulaText, FormulaInfo.Syntax formulaSyntax, FormulaInfo.NullTreatment nullTreatment)
    {
        this.formulaText = formulaText;
        this.formulaSyntax = formulaSyntax;
        this.nullTreatment = nullTreatment;
        // Unnamed descriptions always carry a null name.
        this.name = null;
    }

    /**
     * Create a named formula.
     * 
     * @param name
     * @param formulaText
     * @param formulaSyntax
     * @param nullTreatment
     */
    public FormulaDescription(String name, String formulaText, FormulaInfo.Syntax formulaSyntax, FormulaInfo.NullTreatment nullTreatment)
    {
        this.formulaText = formulaText;
        this.formulaSyntax = formulaSyntax;
        this.nullTreatment = nullTreatment;
        this.name = name;
    }

	/**
	 * Constructor.
	 * @param d FormulaFieldDefinitionBase
	 */
	public FormulaDescription(FormulaFieldDefinitionBase d)
	{
        // Takes the definition's values at construction time. Later edits to the definition do not
        // show up here.
        this.formulaText = d.getFormulaText();
		this.formulaSyntax = d.getFormulaSyntax();
		this.nullTreatment = d.getNullTreatment();
		this.name = d.getName();
	}

	/**
	 * (overrides Object)
	 */
	@Override
	public String toString()
	{
		StringBuilder out	= new StringBuilder("FormulaDescription:");
		out.append("<name="	+ name + ">");
		out.append("<formulaText="	+ CommandLogHelper.quote(formulaText)	+ ">");
		out.append("<formulaSyntax="	+ formulaSyntax	+ ">");
		out.append("<nullTreatmentType="	+ nullTreatment	+ ">");
		return out.toString();
	}

	/**
	 * (overrides Object)
	 * @param o Object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object o)
	{
		// Requires an exact class match, so a subclass instance never equals a FormulaDescription.
		if (o == null || !getClass().equals(o.getClass()))
		{
			return false;
		}
		
		if (this == o)
		{
			return true;
		}

		FormulaDescription other = (FormulaDescription) o;

		// Equality covers text, syntax and null treatment only; the name takes no part.
		return (formulaText.equals(other.formulaText) && formulaSyntax == other.formulaSyntax
				&& nullTreatment == other.nullTreatment);
	}

	/**
	 * Generate a hash code.
	 * @return int
	 */
	@Override
	public int hashCode()
	{
		int result = 17;
		result = 37 * result	+ ((formulaText	== null) ? 0: formulaText.hashCode());
		// A null syntax or null treatment contributes -1 in place of the enum's value().
		result = 37 * result	+ ((formulaSyntax == null) ? -1 : formulaSyntax.value());
		result = 37 * result	+ ((nullTreatment == null) ? -1 : nullTreatment.value());
		return result;
	}
}
