/*
 * Empty marker interface; implementing it adds no methods to satisfy.
 */
package com.dranetor.reports.recordcontentmodel;

public abstract interface IRCMTabUnit
{
}
