package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Join builder for the SForce driver.
 * 
 *
 */
public class SForceJoinBuilder extends JoinBuilder
{
	/**
	 * Constructor of the class
	 * 
	 * 
	 * @param nameBuilder
	 *            [IN] the I Name Builder
	 * @param valueBuilder
	 *            [IN] the Value Builder used to format literal dates in ON clauses
	 * @param outerJoinEscSeqType
	 *            [IN] outer join escape sequence type
	 * @param verifyJoinTreeOption
	 *            argument to determine the mode of the join tree verification
	 * @param queryBuilderOptions
	 *            [IN] query engine options
	 */
	public SForceJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOption,
		ExtendableOptions queryBuilderOptions)
	{
		/*
		 * Call Join Builder constructor
		 */
		super(nameBuilder, valueBuilder, outerJoinEscSeqType, verifyJoinTreeOption, queryBuilderOptions);
	}
}
