package com.dranetor.MetafileRenderer;

/**
 * Adds nothing to CompoundRecord.
 */
class StubDrawRecord extends EMFRecord {

}
