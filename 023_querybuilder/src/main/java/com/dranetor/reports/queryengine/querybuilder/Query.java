package com.dranetor.reports.queryengine.querybuilder;

/**
 * Builds SQL text from separately set clause strings. An empty buffer counts as an unset clause.
 */
public class Query implements IQuery
{

	/**
	 * Each keyword starts with a space, so clauses still stay apart when unformatted output puts
	 * no line break between them. Select "a" and from "t" give " SELECT a FROM   t".
	 */
	protected String selectKeyword = " SELECT ";

	protected String fromKeyword = " FROM   ";

	protected String whereKeyword = " WHERE  ";

	protected String groupByKeyword = " GROUP BY ";

	protected String havingKeyword = " HAVING   ";

	protected String orderByKeyword = " ORDER BY ";

	/**
	 * The option clause has no keyword of its own; this single space only keeps its text apart
	 * from the clause before it.
	 */
	protected String optionKeyword = " ";

	/**
	 * Each clause is held without its keyword and is replaced as a whole by its setter. A getter
	 * clears the caller's buffer and copies into it, so the caller never gets a reference to this
	 * one.
	 */
	StringBuffer selectClause = new StringBuffer();

	StringBuffer fromClause = new StringBuffer();

	StringBuffer whereClause = new StringBuffer();

	StringBuffer groupByClause = new StringBuffer();

	StringBuffer havingClause = new StringBuffer();

	StringBuffer orderByClause = new StringBuffer();

	StringBuffer optionClause = new StringBuffer();

	StringBuffer storedProcedureClause = new StringBuffer();

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getQuery(boolean)
	 */
	public String getQuery(boolean formattedOutput) throws IllegalArgumentException
	{
		// Built fresh on each call, so getQuery leaves the clause buffers unchanged and can be
		// called more than once.
		StringBuffer retVal = new StringBuffer();

		// A stored procedure call wins over everything else: once this buffer is non-empty, every
		// other clause is left out of the result, even if it has been set.
		if (storedProcedureClause.length() > 0)
		{
			// this is a plain stored procedure call
			// we don't need to add any keywords or clauses, this is all we need
			// also, there can be no other clauses
			if (formattedOutput)
			{
				retVal.append("\r\n");
			}
			retVal.append(storedProcedureClause);
		}
		else if (selectClause.length() > 0)
		{
			// With formatted output each clause starts on its own line, including the first.
			// Select "a" and from "t" give "\r\n SELECT a\r\n FROM   t".
			if (formattedOutput)
			{
				retVal.append("\r\n");
			}
			retVal.append(selectKeyword);

			retVal.append(selectClause);

			// The clauses after SELECT are each added only when non-empty, always in this fixed
			// order, whatever order their setters were called in.
			if (fromClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(fromKeyword);
				retVal.append(fromClause);
			}

			if (whereClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(whereKeyword);
				retVal.append(whereClause);
			}

			if (groupByClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(groupByKeyword);
				retVal.append(groupByClause);
			}

			if (havingClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(havingKeyword);
				retVal.append(havingClause);
			}

			if (orderByClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(orderByKeyword);
				retVal.append(orderByClause);
			}

			if (optionClause.length() > 0)
			{
				if (formattedOutput)
				{
					retVal.append("\r\n");
				}
				retVal.append(optionKeyword);
				retVal.append(optionClause);
			}
		}
		else
		{
			// Thrown when neither a stored procedure call nor a select list has been set, so a
			// query made of only FROM or WHERE text is never produced.
			throw new java.lang.IllegalArgumentException();
		}

		return retVal.toString();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setSelectClause(java.lang.String)
	 */
	public void setSelectClause(String selectClause)
	{
		// delete old contents
		this.selectClause.delete(0, this.selectClause.length());
		// insert new contents
		this.selectClause.append(selectClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getSelectClause(java.lang.StringBuffer)
	 */
	public void getSelectClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.selectClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setFromClause(java.lang.String)
	 */
	public void setFromClause(String fromClause)
	{
		// delete old contents
		this.fromClause.delete(0, this.fromClause.length());
		// insert new contents
		this.fromClause.append(fromClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getFromClause(java.lang.StringBuffer)
	 */
	public void getFromClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.fromClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setWhereClause(java.lang.String)
	 */
	public void setWhereClause(String whereClause)
	{
		// delete old contents
		this.whereClause.delete(0, this.whereClause.length());
		// insert new contents
		this.whereClause.append(whereClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getWhereClause(java.lang.StringBuffer)
	 */
	public void getWhereClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.whereClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setGroupByClause(java.lang.String)
	 */
	public void setGroupByClause(String groupByClause)
	{
		// delete old contents
		this.groupByClause.delete(0, this.groupByClause.length());
		// insert new contents
		this.groupByClause.append(groupByClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getGroupByClause(java.lang.StringBuffer)
	 */
	public void getGroupByClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.groupByClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setHavingClause(java.lang.String)
	 */
	public void setHavingClause(String havingClause)
	{
		// delete old contents
		this.havingClause.delete(0, this.havingClause.length());
		// insert new contents
		this.havingClause.append(havingClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getHavingClause(java.lang.StringBuffer)
	 */
	public void getHavingClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.havingClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setOrderByClause(java.lang.String)
	 */
	public void setOrderByClause(String orderByClause)
	{
		// delete old contents
		this.orderByClause.delete(0, this.orderByClause.length());
		// insert new contents
		this.orderByClause.append(orderByClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getOrderByClause(java.lang.StringBuffer)
	 */
	public void getOrderByClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.orderByClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setStoredProcedureClause(java.lang.String)
	 */
	public void setStoredProcedureClause(String storedProcedureClause)
	{
		// delete old contents
		this.storedProcedureClause.delete(0, this.storedProcedureClause.length());
		// insert new contents
		this.storedProcedureClause.append(storedProcedureClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getStoredProcedureClause(java.lang.StringBuffer)
	 */
	public void getStoredProcedureClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.storedProcedureClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#isStoredProcedure()
	 */
	public boolean isStoredProcedure()
	{
		// This is the same test getQuery uses, so true means getQuery returns only the stored
		// procedure text.
		return (storedProcedureClause.length() > 0);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#setOptionClause(java.lang.String)
	 */
	public void setOptionClause(String optionClause)
	{
		// delete old contents
		this.optionClause.delete(0, this.optionClause.length());
		// insert new contents
		this.optionClause.append(optionClause);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.queryengine.querybuilder.IQuery#getOptionClause(java.lang.StringBuffer)
	 */
	public void getOptionClause(StringBuffer sb)
	{
		// delete old contents
		sb.delete(0, sb.length());
		// insert new contents
		sb.append(this.optionClause);
	}

}
