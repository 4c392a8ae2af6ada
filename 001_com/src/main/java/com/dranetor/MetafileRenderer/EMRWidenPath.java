/*
 * An EMF record type that adds nothing to EMFRecord's parsing or rendering.
 */
package com.dranetor.MetafileRenderer;

class EMRWidenPath extends EMFRecord
{
}
