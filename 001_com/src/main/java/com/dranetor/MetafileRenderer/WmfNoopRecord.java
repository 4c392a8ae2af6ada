/*
 * GDICommentRecord subclass that adds nothing; reading and playing are inherited.
 */
package com.dranetor.MetafileRenderer;

class WmfNoopRecord extends GDICommentRecord {

}
