/*
 * A WMF record type with no members of its own, inheriting all behaviour from WMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EmptyWmfRecordA extends WMFRecord
{
}
