/*
 * Renders a query's select list into text and stores it on the query sink. writeSelectList walks
 * the column definitions from the context and renders expression columns through the shared
 * renderer. It copies literal items as their text and joins everything with the separator. It
 * follows the ORDER BY builder's pattern but has no sort direction.
 */
package com.dranetor.reports.queryengine.selectlist;

import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.LiteralItem;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.sql.BuildContext;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.Iterator;

public class SelectListClauseBuilder implements SelectListBuilder {
    protected ExpressionRenderer renderer;
    protected QueryDialect dialect;

    protected String separator;
    protected String dotSeparator;

    public SelectListClauseBuilder(ExpressionRenderer renderer, QueryDialect dialect) {
        this.renderer = renderer;
        this.dialect = dialect;
        initDefaults();
    }

    /**
     * Called from the constructor; a subclass can override it to change the separators.
     */
    protected void initDefaults() {
        this.separator = ", "; //$NON-NLS-1$
        this.dotSeparator = "."; //$NON-NLS-1$
    }

    protected void reset() {

    }

    public void writeSelectList(QueryContext queryContext, BuildContext context, Query queryTextSink)
            throws IllegalArgumentException, QueryEngineException {
        StringBuffer sb = new StringBuffer();
        // Each element must be a ColumnDefinition, or the cast fails.
        Iterator it = queryContext.getDetailText().iterator();

        while (it.hasNext()) {
            ColumnDefinition column = (ColumnDefinition) it.next();

            // The separator goes only before the second and later columns; literals "a" and "b"
            // give "a, b".
            if (sb.length() > 0)
                sb.append(this.separator);

            // A column that is neither an expression nor a literal throws IllegalArgumentException
            // before setSelectClause runs, so this call leaves the sink unchanged.
            if (column instanceof ColumnExpression) {
                this.renderer.render(column, context, sb);
            } else if (column instanceof LiteralItem) {
                LiteralItem literalItem = (LiteralItem) column;
                sb.append(literalItem.getText());
            } else
                throw new IllegalArgumentException();
        }

        // An empty column list yields an empty select clause.
        queryTextSink.setSelectClause(sb.toString());
    }

}
