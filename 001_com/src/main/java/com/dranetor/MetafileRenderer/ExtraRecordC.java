/*
 * Empty subclass of GDICommentRecord, which supplies all of its behaviour.
 */
package com.dranetor.MetafileRenderer;

class ExtraRecordC extends GDICommentRecord
{
}
