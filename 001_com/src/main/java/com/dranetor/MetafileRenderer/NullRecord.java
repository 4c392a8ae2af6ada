package com.dranetor.MetafileRenderer;

/**
 * NullRecord class. An enhanced metafile record without parameters of its
 * own.
 */
class NullRecord extends EMFRecord 
{
}
