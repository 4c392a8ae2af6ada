/*
 * Record type with no members; EMFRecord supplies all of its behavior.
 */
package com.dranetor.MetafileRenderer;

class EmfNoopRecord extends EMFRecord {

}
