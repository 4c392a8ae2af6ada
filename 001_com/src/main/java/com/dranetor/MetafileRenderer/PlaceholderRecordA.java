/*
 * A BaseRecord subclass with an empty body that inherits everything.
 */
package com.dranetor.MetafileRenderer;

class PlaceholderRecordA extends BaseRecord
{
}
