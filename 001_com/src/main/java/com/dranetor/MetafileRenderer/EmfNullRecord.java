/*
 * Empty EMFRecord subclass; reading, playing and text all come from the parent.
 */
package com.dranetor.MetafileRenderer;

class EmfNullRecord extends EMFRecord {

}
