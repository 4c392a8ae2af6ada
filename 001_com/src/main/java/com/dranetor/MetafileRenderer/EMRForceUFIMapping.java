/*
 * An EMF record type that inherits everything from EMFRecord unchanged.
 */
package com.dranetor.MetafileRenderer;

class EMRForceUFIMapping extends EMFRecord
{
}
