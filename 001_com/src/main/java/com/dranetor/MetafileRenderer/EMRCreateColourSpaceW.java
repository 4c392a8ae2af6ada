/*
 * An EMF record type with no members; parsing and rendering come only from EMFRecord.
 */
package com.dranetor.MetafileRenderer;

class EMRCreateColourSpaceW extends EMFRecord
{
}
