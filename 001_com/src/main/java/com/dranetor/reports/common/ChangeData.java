/*
 * Empty class; it has no fields or methods.
 */
package com.dranetor.reports.common;

public class ChangeData
{
}
