package com.dranetor.MetafileRenderer;

/**
 * Adds nothing to CompoundRecord.
 */
class EmptyDrawRecord extends CompoundRecord {
}
