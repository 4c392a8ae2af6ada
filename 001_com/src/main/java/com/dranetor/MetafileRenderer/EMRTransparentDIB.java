/*
 * An EMF record type with no fields or overrides beyond EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EMRTransparentDIB extends EMFRecord
{
}
