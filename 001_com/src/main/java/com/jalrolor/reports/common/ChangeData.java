/*
 * Carries one public modified flag that starts false and that callers set directly.
 */
package com.jalrolor.reports.common;

public class ChangeData {
    public boolean modified = false;
}
