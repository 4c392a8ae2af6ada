/*
 * Builds an escape-style stored procedure call such as "{CALL name(?, ?)}" and stores it on the
 * query sink. The procedure name is the first field collected from the query context, rendered
 * through the expression renderer. The argument list holds one "?" placeholder per label in the
 * context plus extraParamCount. The punctuation strings are protected fields set in the
 * constructor, so a subclass can change them.
 */
package com.dranetor.reports.queryengine.procedure;

import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.SelectQuery;
import com.dranetor.reports.queryengine.sql.BuildContext;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.Collection;
import java.util.Iterator;

public class ProcedureCallClauseBuilder implements ProcedureClauseBuilder {
    protected ExpressionRenderer expressionRenderer;
    protected QueryDialect dialect;

    protected String openParen;
    protected String closeParen;
    protected String separator;
    protected String nullText;
    protected String callKeyword;
    protected String labelSeparator;
    protected String openBrace;
    protected String closeBrace;
    protected String placeholder;

    /**
     * Added to the label count to get the number of placeholders; it is zero here, so only labels
     * produce placeholders unless a subclass raises it.
     */
    protected int extraParamCount = 0;

    public ProcedureCallClauseBuilder(ExpressionRenderer expressionRenderer, QueryDialect dialect) {
        this.openParen = "(";
        this.closeParen = ")";
        this.separator = ", ";
        this.nullText = "NULL";
        this.callKeyword = "CALL ";
        this.labelSeparator = ":";
        this.openBrace = "{";
        this.closeBrace = "}";
        this.placeholder = "?";

        this.expressionRenderer = expressionRenderer;
        this.dialect = dialect;
    }

    public void writeClause(QueryContext queryContext, BuildContext context, Query queryTextSink)
            throws IllegalArgumentException, QueryEngineException {
        // Both collaborators must be set; otherwise the call fails with the UnknownQueryTarget
        // error and no text is produced.
        if ((this.expressionRenderer != null) && (this.dialect != null)) {
            StringBuffer sb = new StringBuffer();

            StringBuffer temp = new StringBuffer();

            sb.append(this.openBrace);
            sb.append(this.callKeyword);

            Collection col = SelectQuery.collectColumns(queryContext, false);
            Iterator it = col.iterator();

            // A call needs a procedure name, so an empty column collection is reported as an
            // unexpected engine error.
            if (!it.hasNext()) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            // Only the first collected field is used, as the procedure name; any further ones are
            // ignored.
            FieldRef fieldRef = (FieldRef) it.next();

            this.expressionRenderer.renderField(fieldRef, context, sb);

            sb.append(this.openParen);

            int count = queryContext.getLabel().size();

            // Example: two labels and an extraParamCount of 1 give three placeholders, "(?, ?,
            // ?)"; with neither the list is "()".
            count += this.extraParamCount;

            for (int i = 0; i < count; ++i) {
                if (i > 0) {
                    sb.append(this.separator);
                }
                sb.append(this.placeholder);
            }

            sb.append(this.closeParen);
            sb.append(this.closeBrace);

            queryTextSink.setStoredProcedureClause(sb.toString());
        } else {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnknownQueryTarget");
        }
    }
}
