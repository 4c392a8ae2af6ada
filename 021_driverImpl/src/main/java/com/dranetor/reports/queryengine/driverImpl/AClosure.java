/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranetor.reports.queryengine.driverImpl;

class AClosure
{
}
