/*
 * Declares no methods, so any class can implement it without adding members.
 */
package com.dranetor.reports.recordcontentmodel;

public abstract interface IRCMTextLine
{
}
