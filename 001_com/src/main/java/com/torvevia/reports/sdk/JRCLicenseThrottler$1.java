/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.torvevia.reports.sdk;

class JRCLicenseThrottler$1
{
}
