package com.torvevia.reports.datainterface.fields;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * <p>An IField corresponding to a single code based formula.</p>
 */
public interface IFormulaField extends IField, FormulaDefinition
{
	/**
	 * <p>Returns the name of this formula.</p>
	 */
	public String getFormulaName();

	public FormulaInfo.Syntax getSyntax();

	/**
	 * Identifies whether the formula contains a user function.
	 *
	 * @return True if the formula contains a user function; false if not.
	 */
	public boolean hasUserFunction();

	/**
	 * Identifies whether the formula contains a SQL expression.
	 *
	 * @return True if the formula contains a SQL expression; false if not.
	 */
	public boolean hasSQLExpression();

	/**
	 * Whether the evaluation type may be cached.
	 */
	public boolean canCacheEvaluationType();

	/**
	 * Identifies whether this formula contains a query parameter.
	 *
	 * @return True if the formula contains a query parameter; false if not.
	 */
	public boolean hasQueryParameter();

	/**
	 * Whether the field should use data aware retrieval.
	 **/
	public boolean usesDataAwareRetrieval();

	/**
	 * Whether this field should be calculated using data aware evaluation.
	 **/
	public boolean usesDataAwareEvaluation();

	/**
	 * Compares the given digest with the digest of this field.
	 **/
	public boolean compareDigest(FormulaDigest pDigest_NoNull );

	/**
	 * The parameter name of compareDigest marks its argument as not null; pass a digest such as
	 * this one rather than null.
	 */
	public FormulaDigest getDigest();

	/**
	 * Whether the result of this call may be cached is reported by canCacheEvaluationType.
	 */
	public EvaluationType getEvaluationType();

	/**
	 * True for a formula evaluated per record (recurring).
	 */
	public boolean isDeferred();

	/**
	 * True when this formula, set to name a group, leaves the group its own value as name. By
	 * default the formula's value names the group.
	 */
	public default boolean isGroupNameUsed()
	{
		return false;
	}
}
