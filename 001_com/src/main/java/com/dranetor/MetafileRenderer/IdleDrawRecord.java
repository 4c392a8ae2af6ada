/*
 * Adds nothing to EMFRecord; every behavior is inherited.
 */
package com.dranetor.MetafileRenderer;

class IdleDrawRecord extends EMFRecord {

}
