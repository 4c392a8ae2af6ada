/*
 * Empty EMFRecord subclass that adds or overrides nothing.
 */
package com.dranetor.MetafileRenderer;

class ExtraRecordB extends EMFRecord
{
}
