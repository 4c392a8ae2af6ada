/*
 * An EMF record type that adds no fields or overrides to EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EMRDrawEscape extends EMFRecord
{
}
