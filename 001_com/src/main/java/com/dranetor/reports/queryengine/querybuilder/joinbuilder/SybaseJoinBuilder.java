/*
 * Reuses the SQL Server FROM-clause builder with two flags off. A full outer join then raises
 * FullOuterJoinNotSupported, and a cross join is written as INNER JOIN ... ON 1 = 1.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Sybase join builder
 */
public class SybaseJoinBuilder extends SQLServerJoinBuilder
{

    public SybaseJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOptionType, ExtendableOptions extendableOptions)
    {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        // These assignments come after the SQL Server field initializers have set both flags true;
        // buildFromClause reads the flags on every call.
        fullOuterJoinSupported = false;
        crossJoinSupported = false;
    }

}
