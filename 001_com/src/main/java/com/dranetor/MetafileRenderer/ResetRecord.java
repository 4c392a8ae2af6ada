package com.dranetor.MetafileRenderer;

/**
 * Carries no data, so reading always succeeds. Playing starts a new path.
 */
class ResetRecord extends EMFRecord
{
	@Override
	boolean read(Metafile metafile)
	{
		return true;
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.beginPath();
		return true;
	}
}
