/*
 * Empty package-private final class with no members or behaviour.
 */
package com.dranetor.reports.common;

final class CommonMarker
{
}
