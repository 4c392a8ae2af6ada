/*
 * An EMF record type that declares nothing of its own and keeps all EMFRecord behaviour.
 */
package com.dranetor.MetafileRenderer;

class EMRColourMatchToTargetW extends EMFRecord
{
}
