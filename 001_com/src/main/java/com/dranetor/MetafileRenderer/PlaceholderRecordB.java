/*
 * Adds nothing to BaseRecord; every member is inherited.
 */
package com.dranetor.MetafileRenderer;

class PlaceholderRecordB extends BaseRecord
{
}
