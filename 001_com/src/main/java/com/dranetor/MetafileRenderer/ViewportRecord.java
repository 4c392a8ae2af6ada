package com.dranetor.MetafileRenderer;

/**
 * Record containing viewport extent parameter.
 */
class ViewportRecord extends BoundsRecord
{
    /**
     * Use this object to draw in the specified device context.
     * 
     * @param devCtx The device context to draw in.
     * @return true to continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex ) {
        // The extent comes from the parent's parsing; this record only forwards it.
        devCtx.setDeviceExtent( bounds );
        return true;
    }
}
