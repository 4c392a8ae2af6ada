package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
* This class builds Oracle 9 JOIN statements with the SQLServer join syntax.
* Full outer joins are supported, and the join clause is always wrapped in the
* "{oj ...}" escape when the MS_OUTER_JOIN_ESC type is used.
*/
public class Oracle9JoinBuilder extends SQLServerJoinBuilder
{
    public Oracle9JoinBuilder(INameBuilder nameBuilder,
                            IValueBuilder valueBuilder,
                            OuterJoinEscSeqType outerJoinEscapeSequenceType,
                            VerifyJoinTreeOptionType verifyJoinTreeType,
                            ExtendableOptions extOptions
                          )
    {
        super(  nameBuilder,
                valueBuilder,
                outerJoinEscapeSequenceType,
                verifyJoinTreeType,
                extOptions);
        // Allows FULL OUTER JOIN, which the Sybase subclass turns off.
        fullOuterJoinSupported = true;
        // Makes buildJoinClause apply the "{oj ...}" wrap even when the tree has no outer join, as long
        // as the MS escape type is set.
        ojEscapeAlways = true;
	}
}
