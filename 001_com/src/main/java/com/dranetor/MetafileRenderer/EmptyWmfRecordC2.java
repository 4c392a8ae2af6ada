/*
 * Declares nothing of its own and inherits all parsing and rendering from GDICommentRecord.
 */
package com.dranetor.MetafileRenderer;

class EmptyWmfRecordC2 extends GDICommentRecord
{
}
