package com.dranetor.MetafileRenderer;

/**
 * Record without parameters of its own.
 * 
 * 
 */
class NullWMFRecord extends WMFRecord {
}
