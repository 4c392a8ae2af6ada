/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

class CClosure {
}
