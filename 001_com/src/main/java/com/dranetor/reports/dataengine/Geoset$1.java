/*
 * Declares an empty package-private class in the data engine package, with no fields or methods.
 */
package com.dranetor.reports.dataengine;

class Geoset$1 {}
