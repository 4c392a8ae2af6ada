/*
 * Stack of context messages; in this package get peeks at the top and remove clears it.
 */
package com.jalrolor.sdk.occa.report.lib.trace;

public interface INDC {
    public void push(String message);

    public String pop();

    public String get();

    public void remove();
}
