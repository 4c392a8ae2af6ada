/*
 * An EMF record type that relies entirely on EMFRecord's inherited members.
 */
package com.dranetor.MetafileRenderer;

class EMRSmallTextOut extends EMFRecord
{
}
