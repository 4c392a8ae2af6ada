/*
 * Adds no fields or overrides; all behaviour comes from EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EMRCreateColourSpace extends EMFRecord {
}
