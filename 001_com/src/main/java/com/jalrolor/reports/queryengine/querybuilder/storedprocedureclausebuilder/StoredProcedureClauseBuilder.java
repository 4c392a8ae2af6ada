/*
 * Builds the call text that runs a stored procedure. It writes an opening brace, the call keyword
 * and the procedure name from the name builder, then one placeholder per parameter in parentheses
 * and a closing brace. The protected fields hold each token, and dialect subclasses reassign them
 * in their constructors once this constructor has run. The finished text is passed to
 * Query.setFullText.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class StoredProcedureClauseBuilder implements IStoredProcedureClauseBuilder
{
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

    // these variables can be set by derivative classes
    protected String openParen = "(";
    protected String closeParen = ")";
    protected String separator = ", ";
    protected String nullLiteral = "NULL";
    protected String callKeyword = "CALL ";
    protected String paramPrefix = ":";
    protected String openBrace = "{";
    protected String closeBrace = "}";
    protected String placeholder = "?";
    /**
     * Placeholders added on top of params.size(); the Oracle subclass sets it to 1.
     */
    protected int extraParamCount = 0;

    public StoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
    }

    @Override
    public void appendStoredProcedureClause(ITable procedure,
                                     ICollectionBase params,
                                     ExtendableOptions extendableOptions,
                                     Query query)
                                     throws IllegalArgumentException, QueryEngineException
    {
        // build our syntax:
        // {CALL procName(?, ?, ?)}

        if ( (nameBuilder == null) || (valueBuilder == null) )
        {
            // Both builders must be present; a null for either one fails here before any text is
            // built.
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }

        StringBuilder storedProcedureClause = new StringBuilder();
        StringBuilder fieldTextBuilder = new StringBuilder();

        storedProcedureClause.append(openBrace);
        storedProcedureClause.append(callKeyword);

        // append the name of the stored procedure
        nameBuilder.appendTableName(procedure, extendableOptions, storedProcedureClause);

        storedProcedureClause.append(openParen);

        // Only the parameter count matters, not the values: three params with extraParamCount 1
        // give four placeholders. params must not be null.
        int paramCount = params.size() + extraParamCount;
        for (int counter = 0; counter < paramCount; counter++)
        {
            // The separator goes before every placeholder except the first, so zero placeholders
            // leave openParen directly followed by closeParen, as in {CALL name()}.
            if (counter > 0)
            {
                storedProcedureClause.append(separator);
            }
            storedProcedureClause.append(placeholder);
        }

        storedProcedureClause.append(closeParen);

        storedProcedureClause.append(closeBrace);

        // The call text is handed over as the full query text rather than as one clause.
        query.setFullText(storedProcedureClause.toString());
    }
}
