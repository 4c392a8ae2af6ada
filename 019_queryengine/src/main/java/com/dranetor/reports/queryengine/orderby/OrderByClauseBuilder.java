/*
 * Renders a query's ORDER BY list into text and stores it on the query sink. writeOrderBy walks
 * the sort items from the query context and renders expression columns through the shared
 * renderer. It copies literal items verbatim, joins the items with the separator and marks the
 * descending ones. The separator comes from initDefaults, which the constructor calls and a
 * subclass can override.
 */
package com.dranetor.reports.queryengine.orderby;

import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.LiteralItem;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.RowsetSource;
import com.dranetor.reports.queryengine.sql.BuildContext;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.Iterator;

public class OrderByClauseBuilder implements OrderByBuilder {
    protected ExpressionRenderer renderer;
    protected QueryDialect dialect;

    protected String separator;
    protected String dotSeparator;

    public OrderByClauseBuilder(ExpressionRenderer renderer, QueryDialect dialect) {
        this.renderer = renderer;
        this.dialect = dialect;
        initDefaults();
    }

    protected void initDefaults() {
        this.separator = ", "; //$NON-NLS-1$
        this.dotSeparator = "."; //$NON-NLS-1$
    }

    protected void reset() {

    }

    public void writeOrderBy(QueryContext queryContext, BuildContext context, Query queryTextSink)
            throws IllegalArgumentException, QueryEngineException {
        StringBuffer sb = new StringBuffer();
        // Each item must be a RowsetSource carrying both the column and its sort direction; any
        // other element type fails the cast.
        Iterator it = queryContext.getFooterText().iterator();

        while (it.hasNext()) {
            RowsetSource rs = (RowsetSource) it.next();

            ColumnDefinition column = rs.getColumn();

            // The separator goes before every item but the first, so there is no leading or
            // trailing comma.
            if (sb.length() > 0)
                sb.append(this.separator);

            // Expression columns go through the renderer and literals are appended as their text.
            // Any other kind throws IllegalArgumentException before the sink is touched, because
            // setOrderByClause runs only after the loop.
            if (column instanceof ColumnExpression) {
                this.renderer.render(column, context, sb);
            } else if (column instanceof LiteralItem) {
                LiteralItem literalItem = (LiteralItem) column;
                sb.append(literalItem.getText());
            } else
                throw new IllegalArgumentException();

            // Only descending items get a suffix; literals "x" ascending and "y" descending give
            // "x, y DESC".
            if (!rs.isAscending())
                sb.append(" DESC"); //$NON-NLS-1$
        }

        // With no sort items the clause is an empty string.
        queryTextSink.setOrderByClause(sb.toString());
    }
}
