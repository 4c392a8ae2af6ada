/*
 * Lists the three sides a node may be taken from: both, from or to.
 */
package com.torvevia.reports.jdbinterface.common;

public enum SideOfNode
{
	bothSides,
	fromSide,
	toSide
};
