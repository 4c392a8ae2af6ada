/*
 * Declares a final class with no fields or methods.
 */
package com.jalrolor.reports.common;

final class EmptyMarker {
}
