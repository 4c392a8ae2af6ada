/*
 * Sort action with type code 13 when adding, 14 otherwise; isAdd is then cleared.
 */
package com.jalrolor.sdk.occa.report.application;

class BooleanFlagOperation extends SortAction
{
	BooleanFlagOperation(boolean isAdd)
	{
		super(isAdd);

		if(isAdd)
		{
			this.type = 13;
		}
		else
		{
			this.type = 14;
		}

		this.isAdd = false;
	}
}
