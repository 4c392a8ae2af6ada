package com.dranetor.MetafileRenderer;

/**
 * Adds nothing to CompoundRecord.
 */
class IdleDrawRecord extends CompoundRecord {

}
