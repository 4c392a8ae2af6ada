/*
 * Produces the same join text as its parent class, except that fullOuterJoinSupported is cleared.
 * buildJoinClause therefore throws FullOuterJoinNotSupported on reaching a full outer join node
 * instead of writing the full outer keyword.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
* This class builds Sybase JOIN statements with the SQLServer join syntax,
* except that full outer joins are not supported.
*/
public class SybaseJoinBuilder extends SQLServerJoinBuilder
{
    public SybaseJoinBuilder(INameBuilder nameBuilder,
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
        // Set after super(...) because the parent class starts this field as true.
        fullOuterJoinSupported = false;
	}
}
