/*
 * Declares an empty, package-private final class with no members.
 */
package com.dranetor.reports.common;

final class Marker
{
}
