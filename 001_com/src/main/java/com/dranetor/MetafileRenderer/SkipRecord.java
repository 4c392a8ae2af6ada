package com.dranetor.MetafileRenderer;

/**
 * Record which adds nothing to its base class.
 */
class SkipRecord extends EMFRecord {
}
