package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Uses the SQL Server join syntax, with fullOuterJoinSupported and wrapWithoutOuterJoins of the base builder set to true.
 */
public class Oracle9JoinBuilder extends SQLServerJoinBuilder
{
    public Oracle9JoinBuilder(final INameBuilder nameBuilder, final IValueBuilder valueBuilder, final OuterJoinEscSeqType outerJoinEscSeqType, final VerifyJoinTreeOptionType verifyJoinTreeOptionType, final ExtendableOptions extendableOptions) {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        this.fullOuterJoinSupported = true;
        this.wrapWithoutOuterJoins = true;
    }
}
