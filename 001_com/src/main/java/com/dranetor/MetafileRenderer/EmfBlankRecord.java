/*
 * Record type with no members; all reading and playing come from EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EmfBlankRecord extends EMFRecord {

}
