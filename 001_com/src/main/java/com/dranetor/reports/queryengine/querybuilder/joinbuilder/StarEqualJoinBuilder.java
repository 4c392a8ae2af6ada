/*
 * Reuses all of JoinBuilder's behaviour unchanged; the constructor only fixes one inherited flag.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Differs from JoinBuilder only in that starEqualJoin is set true after the base constructor runs.
 */
public class StarEqualJoinBuilder extends JoinBuilder
{

    public StarEqualJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOptionType, ExtendableOptions extendableOptions)
    {
        super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOptionType, extendableOptions);
        // This is set after super returns, so it replaces any value the base constructor left in
        // the inherited field.
        starEqualJoin = true;
    }

}
