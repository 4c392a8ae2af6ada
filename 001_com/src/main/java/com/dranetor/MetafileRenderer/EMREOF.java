package com.dranetor.MetafileRenderer;

/**
 * Ends the record list. Its palette fields are not used, so reading always succeeds and playing
 * draws nothing.
 */
class EMREOF extends EMFRecord
{
	@Override
	boolean read(Metafile metafile)
	{
		return true;
	}
}
