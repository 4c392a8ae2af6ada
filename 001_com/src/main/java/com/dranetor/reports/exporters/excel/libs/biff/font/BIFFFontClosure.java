/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.dranetor.reports.exporters.excel.libs.biff.font;

class BIFFFontClosure
{
}
