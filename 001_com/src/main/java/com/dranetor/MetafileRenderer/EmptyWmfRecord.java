/*
 * Empty WMFRecord subclass; every method it has comes from WMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EmptyWmfRecord extends WMFRecord
{
}
