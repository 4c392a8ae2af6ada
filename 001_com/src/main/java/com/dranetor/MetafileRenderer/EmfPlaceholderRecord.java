/*
 * Declares a record type with nothing of its own beyond EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EmfPlaceholderRecord extends EMFRecord {

}
