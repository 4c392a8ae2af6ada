package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;

import java.sql.SQLException;

/**
 * A JDBC layer exception.  This is a translation of a <code>SQLException</code>.
 *
 * 
 */
public class JdbcException extends QueryEngineException
{
	public JdbcException(SQLException sqle)
	{
		// The SQLException is kept as the cause, and its localized message fills the "JdbcError"
		// text. A null argument throws NullPointerException here.
		super(QueryEngineResources.getFactory(),
				"JdbcError", sqle.getLocalizedMessage(), sqle);
	}
}
