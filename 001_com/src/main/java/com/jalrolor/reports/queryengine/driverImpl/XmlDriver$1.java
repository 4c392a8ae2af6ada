/*
 * Declares an empty package-private class in this package; it holds no state and defines no
 * methods.
 */
package com.jalrolor.reports.queryengine.driverImpl;

class XmlDriver$1
{
}
