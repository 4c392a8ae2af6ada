/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetor.reports.formatter.model;

class RunningTotalField$1 {

}
