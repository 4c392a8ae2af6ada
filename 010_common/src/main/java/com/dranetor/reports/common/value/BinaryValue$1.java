/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.dranetor.reports.common.value;

class BinaryValue$1
{
}
