/*
 * An EMF record type whose body is empty; EMFRecord supplies all behaviour.
 */
package com.dranetor.MetafileRenderer;

class EMRSetColourAdjustment extends EMFRecord
{
}
