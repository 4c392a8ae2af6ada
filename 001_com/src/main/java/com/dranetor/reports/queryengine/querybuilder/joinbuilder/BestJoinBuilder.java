/*
 * Declares a join builder that adds no members of its own and hands every constructor argument
 * straight to JoinBuilder.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class BestJoinBuilder
  extends JoinBuilder
{
  public BestJoinBuilder(INameBuilder namebuilder, IValueBuilder valuebuilder, OuterJoinEscSeqType outerjoinescseq, VerifyJoinTreeOptionType verifyjointree, ExtendableOptions extendableoptions)
  {
    // The five arguments pass through in their given order, and none is checked or altered here.
    super(namebuilder, valuebuilder, outerjoinescseq, verifyjointree, extendableoptions);
  }
}
