/*
 * A PolylineRecord whose constructor sets closed to true.
 */
package com.dranetor.MetafileRenderer;

class FlagRecord extends PolylineRecord
{
	public FlagRecord()
	{
		this.closed = true;
	}
}
