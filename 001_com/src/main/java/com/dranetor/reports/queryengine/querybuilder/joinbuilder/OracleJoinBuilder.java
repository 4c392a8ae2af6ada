/*
 * Forwards all five constructor arguments to JoinBuilder unchanged. plusEqualJoin is set only
 * after the base constructor returns, so code running inside that constructor still sees
 * JoinBuilder's own value.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Same as the base join builder, except that plusEqualJoin is set to true.
 */
public class OracleJoinBuilder extends JoinBuilder
{
    public OracleJoinBuilder(final INameBuilder nameBuilder, final IValueBuilder valueBuilder, final OuterJoinEscSeqType outerJoinEscSeqType, final VerifyJoinTreeOptionType verifyJoinTreeOptionType, final ExtendableOptions extendableOptions) {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        this.plusEqualJoin = true;
    }
}
