/*
 * Declares an empty public class with no fields or methods.
 */
package com.dranetor.reports.common.filemanagement;

public class PreserveMe
{
}
