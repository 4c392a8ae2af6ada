package com.jalrolor.sdk.occa.report.data;

import java.util.AbstractList;

/**
 * List view of a data definition's parameter fields: each call fetches the Fields from
 * getParameterFields and forwards to it, casting elements to IParameter. Nothing is cached, so
 * every call works on whatever getParameterFields returns at that moment.
 */
public class Parameters extends AbstractList<IParameter>
{
	private final IDataDefinition dataDefinition;

	Parameters(IDataDefinition dataDefinition)
	{
		this.dataDefinition = dataDefinition;
	}

	private Fields parameterFields()
	{
		return dataDefinition.getParameterFields();
	}

	public IParameter get(int index)
	{
		return (IParameter) parameterFields().get(index);
	}

	public int size()
	{
		return parameterFields().size();
	}

	public void add(int index, IParameter element)
	{
		parameterFields().add(index, element);
	}

	public IParameter remove(int index)
	{
		return (IParameter) parameterFields().remove(index);
	}

	public IParameter set(int index, IParameter element)
	{
		return (IParameter) parameterFields().set(index, element);
	}
}
