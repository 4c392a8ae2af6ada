/*
 * EMFRecord subclass with no members of its own.
 */
package com.dranetor.MetafileRenderer;

class EmptyDrawRecord extends EMFRecord {
}
