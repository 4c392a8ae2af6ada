/*
 * An EMF record type with an empty body, so it uses EMFRecord's defaults throughout.
 */
package com.dranetor.MetafileRenderer;

class EMRExtFloodFill extends EMFRecord
{
}
