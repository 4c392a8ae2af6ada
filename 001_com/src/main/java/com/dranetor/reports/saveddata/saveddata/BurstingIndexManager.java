/*
 * Declares an empty class with no fields or methods.
 */
package com.dranetor.reports.saveddata.saveddata;

public class BurstingIndexManager {
}
