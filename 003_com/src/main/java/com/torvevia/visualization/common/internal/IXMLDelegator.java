package com.torvevia.visualization.common.internal;

/**
 * An object that is written to xml through a generated binding object: getXMLDelegate builds the
 * binding (XML... class) that holds its current state.
 */
public interface IXMLDelegator
{
	Object getXMLDelegate();
}
