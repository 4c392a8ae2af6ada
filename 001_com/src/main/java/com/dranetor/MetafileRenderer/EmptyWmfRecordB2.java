/*
 * A WMF record type with an empty body that keeps WMFRecord's default parsing and rendering.
 */
package com.dranetor.MetafileRenderer;

class EmptyWmfRecordB2 extends WMFRecord
{
}
