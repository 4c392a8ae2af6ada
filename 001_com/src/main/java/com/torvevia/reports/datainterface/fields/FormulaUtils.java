package com.torvevia.reports.datainterface.fields;

import com.dranetor.reports.formulas.FormulaInfo;

public class FormulaUtils
{
	private FormulaUtils()
	{
		super();
	}
	
	/**
	 * A formula is unusable when it is null, has no FormulaInfo, has invalid code, or has no code.
	 */
	public static boolean isFormulaUnusable(IFormulaField pFormula)
	{
		if (pFormula == null)
        {
			return true;
        }
		FormulaInfo formulaInfo = pFormula.getFormulaInfo();
       
		if (formulaInfo == null) 
        { 
            return true; 
        }
		// Valid but absent code still counts as unusable here, although hasValidFormulaCode
		// returns true for it.
		return !formulaInfo. hasValidCode() || formulaInfo. hasNoCode();
	}
	
	/**
	 * Returns null IFF pFormula is deemed unusable via isFormulaUnusable().
	 * @param <T>
	 * @param pFormula
	 * @return pFormula if usable
	 */
	public static <T extends IFormulaField> T nullIfUnusable(T pFormula)
	{
		if (isFormulaUnusable(pFormula)) 
        { 
            return null; 
        }
		return pFormula;
	}

	
	/**
	 * Returns true IFF pFormula has formula info with valid code.
	 * @param pFormula
	 * @return whether the formula code is valid
	 */
	public static boolean hasValidFormulaCode(IFormulaField pFormula)
	{
		if (pFormula == null)
        {
			return false;
        }
		final FormulaInfo formulaInfo = pFormula.getFormulaInfo();
		if (formulaInfo == null)
		{
			return false;
		}
		return formulaInfo. hasValidCode();
	}


	
	/**
	 * Whether a condition formula holds where only its text is known: an unusable formula sets no
	 * condition, so the flag it goes with stands alone (true); otherwise the formula holds when its
	 * text is the constant True.
	 */
	public static boolean isTrue(IFormulaField pFormula)
	{
		if (isFormulaUnusable(pFormula))
		{
			return true;
		}
		final String text = pFormula.getFormulaInfo().getText();
		return text != null && "true".equalsIgnoreCase(text.trim());
	}
}
