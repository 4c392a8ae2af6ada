/*
 * Has an empty body, so GDICommentRecord supplies everything this type does.
 */
package com.dranetor.MetafileRenderer;

class EmptyWmfRecordD extends GDICommentRecord
{
}
