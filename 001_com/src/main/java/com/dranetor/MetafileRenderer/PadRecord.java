package com.dranetor.MetafileRenderer;

/**
 * Record without parameters of its own.
 */
class PadRecord extends WMFRecord {
}
