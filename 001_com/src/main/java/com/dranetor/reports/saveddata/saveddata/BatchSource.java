/*
 * An empty package-private class with no fields or methods.
 */
package com.dranetor.reports.saveddata.saveddata;

class BatchSource {
}
