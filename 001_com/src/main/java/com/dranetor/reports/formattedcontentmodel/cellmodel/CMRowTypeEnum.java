/*
 * Declares an empty class with no fields, constants or methods.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public class CMRowTypeEnum
{
}
