/*
 * Sets up a JoinBuilder with the given builders and options, then sets the inherited
 * wrapArithmetic flag; the clause itself is built by the inherited code.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
* This class builds JOIN statements using the "*=" or "=*" outer join syntax;
* it enables that syntax in JoinBuilder.
*/
public class StarEqualJoinBuilder extends JoinBuilder
{
    public StarEqualJoinBuilder(INameBuilder nameBuilder,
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
        // Assigned after super(...) so it replaces whatever value the base constructor left in the
        // field.
        wrapArithmetic = true;

	}
}
