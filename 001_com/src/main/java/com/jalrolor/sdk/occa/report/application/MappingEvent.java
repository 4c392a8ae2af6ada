/*
 * Event a DatabaseController emits about a mapping change. It carries a MappingKind, an integer
 * code returned by getKind, an optional payload returned by getData, and an optional name and tag,
 * which stay null when the four-argument constructor is used.
 */
package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

class MappingEvent extends EventObject
{

	private MappingKind type = null;

	private int data = 0;
	private Object dataValue = null;

	private String tag = null;
	private String name = null;

	public MappingEvent(DatabaseController source, MappingKind type, int data, Object dataValue)
	{
		// EventObject rejects a null source with IllegalArgumentException, so a controller must
		// always be supplied.
		super((Object)source);

		this.type = type;

		this.data = data;
		this.dataValue = dataValue;
	}

	public MappingEvent(DatabaseController source, MappingKind type, int data, Object dataValue, String name, String tag)
	{
		super((Object)source);

		this.type = type;

		this.data = data;
		this.dataValue = dataValue;

		this.tag = tag;
		this.name = name;
	}

	public MappingKind getType()
	{
		return this.type;
	}

	MappingKind getTypeInternal()
	{
		return this.type;
	}

	public int getKind()
	{
		return this.data;
	}

	public String getName()
	{
		return this.name;
	}

	public Object getData()
	{
		return this.dataValue;
	}

	public String getTag()
	{
		return this.tag;
	}
}
