/*
 * Implementers say through allowsNull whether null is accepted.
 */
package com.jalrolor.reports.formulas;

public interface NullVerifier {
    public boolean allowsNull();
}
