package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Options that control how a query is built beyond the basics of writing out
 * the clauses based on the query definition.
 */
public class QueryOptions {
	/**
	 * <p>Set this to true if you want to force the db interface to generate
	 * a 'distinct records' query.</p>
	 */
	public boolean selectDistinctRecords = false;
	/**
	 * If null, no sql modifications apply. Otherwise, if specified, fields
	 * in the SQLModification apply to the query.
	 */
	public SQLModifications sqlModifications = null;
	/**
	 * If true, the db interface tries to use the robust plan.
	 */
	public boolean useRobustPlan = false;
	/**
	 * Allows the caller to set the maximum records to be returned.
	 */
	public long maxRecords = 0;
	/**
	 * Allows the caller to set the query timeout override for this query.
	 */
	public long timeOut = 0;

    /**
     * copy passed options into own values
     * @param qropts the qr opts to set from
     */
    public void setFrom( QueryOptions qropts ) {
        this.selectDistinctRecords = qropts.selectDistinctRecords;
        // The modifications object is shared by reference, so later edits to its fields show in
        // both options objects.
        this.sqlModifications = qropts.sqlModifications;
        this.useRobustPlan = qropts.useRobustPlan;
        this.maxRecords = qropts.maxRecords;
        this.timeOut = qropts.timeOut;
    }
}
