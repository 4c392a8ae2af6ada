package com.dranetor.MetafileRenderer;

/**
 * Adds nothing to CompoundRecord and inherits all of its behaviour.
 */
class ExtraRecordB extends CompoundRecord
{
}
