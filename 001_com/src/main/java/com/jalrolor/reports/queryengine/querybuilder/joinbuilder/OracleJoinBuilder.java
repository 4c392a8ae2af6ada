/*
 * Sets up a JoinBuilder with the given builders, escape type, tree check option and extended
 * options, then raises the inherited fullOuterUnsupported flag; all join text comes from the
 * inherited code.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
* This class builds Oracle JOIN statements; it enables the Oracle join syntax
* of JoinBuilder.
*/
public class OracleJoinBuilder extends JoinBuilder
{
    public OracleJoinBuilder(INameBuilder nameBuilder,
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
        // Set after super(...) so that it replaces whatever value the base constructor left in
        // this field.
        fullOuterUnsupported = true;

	}
}
