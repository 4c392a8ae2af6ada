/*
 * Table link action set up as a removal, with type code 3.
 */
package com.jalrolor.sdk.occa.report.application;

class UnlinkOperation extends TableLinkAction
{
	UnlinkOperation()
	{
		super();

		this.type = 3;
		this.isAdd = false;
	}
}
