/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetor.reports.dataengine;

class A8Closure {}
