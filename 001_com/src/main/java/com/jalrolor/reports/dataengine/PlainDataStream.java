/*
 * Declares a GridStateHolder subclass that adds no members of its own.
 */
package com.jalrolor.reports.dataengine;

class PlainDataStream
extends GridStateHolder
{
}
