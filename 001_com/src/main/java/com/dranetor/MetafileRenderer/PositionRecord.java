package com.dranetor.MetafileRenderer;

/**
 * Record containing two params, namely a position.
 */
class PositionRecord extends PairBaseRecord
{
    /**
     * Use this object to draw in the specified device context.
     * 
     * @param devCtx The device context to draw in.
     * @return true to continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex ) {
        // x and y come from the parent's parsing.
        devCtx.translateOrigin(this.xPos, this.yPos);
        return true;
    }
}
