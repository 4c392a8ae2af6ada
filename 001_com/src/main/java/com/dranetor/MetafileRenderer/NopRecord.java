package com.dranetor.MetafileRenderer;

/**
 * Record which adds nothing to its base class.
 * 
 * 
 */
class NopRecord extends BaseRecord {
}
