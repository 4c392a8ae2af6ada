/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetor.reports.saveddata.batch;

class AgClosure {
}
