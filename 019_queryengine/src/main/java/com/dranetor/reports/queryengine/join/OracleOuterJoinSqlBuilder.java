/*
 * Configures the outer-join builder so that a full outer join throws FullOuterJoinNotSupported
 * and, in MS_ESC mode, the FROM text is wrapped in {oj ...} even without an outer join.
 */
package com.dranetor.reports.queryengine.join;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.sql.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

public class OracleOuterJoinSqlBuilder extends OuterJoinSqlBuilder
{
    public OracleOuterJoinSqlBuilder(ExpressionRenderer formatter, QueryDialect quoter, OuterJoinType mode, VerifyJoinTreeOption verifyOption, ExtendableOptions context)
    {
        super(formatter, quoter, mode, verifyOption, context);
        // These are assigned after super so they replace the defaults the parent constructor set.
        this.fullOuterJoinSupported = false;
        this.wrapWithOjSyntax = true;
    }
}
