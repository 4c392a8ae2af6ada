/*
 * Declares an empty class, visible only inside this package, with no members.
 */
package com.jalrolor.reports.reportdefinition;

class InteractiveSortManagerClosure {
}
