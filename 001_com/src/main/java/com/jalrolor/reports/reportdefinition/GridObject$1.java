/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.jalrolor.reports.reportdefinition;

class GridObject$1 {
    GridObject$1() {
    }
}
