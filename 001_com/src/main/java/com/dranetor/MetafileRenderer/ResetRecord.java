package com.dranetor.MetafileRenderer;

/**
 * Carries no data, so reading always succeeds. Playing resets the context state.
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
		context.resetState();
		return true;
	}
}
