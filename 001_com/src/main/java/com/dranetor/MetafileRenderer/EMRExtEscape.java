/*
 * An EMF record type that leaves all parsing and rendering to EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EMRExtEscape extends EMFRecord
{
}
