/*
 * Declares an empty package-private class with no fields, methods or constructors besides the
 * default.
 */
package com.jalrolor.reports.dataengine;

class DataProcessor2$1 {
}
