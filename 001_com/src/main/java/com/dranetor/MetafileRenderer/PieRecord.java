/*
 * Renders a pie wedge from the inherited arc bounds and angles, filling it first and then
 * outlining it.
 */
package com.dranetor.MetafileRenderer;

/**
 * PieRecord class.
 */
class PieRecord extends ArcBaseRecord {
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex )
    {
        devCtx.fillArcPie( this.arcBounds, this.arcStart, this.arcEnd, true);
        // Outlining after the fill keeps the edge painted on top of the interior.
        devCtx.drawArcPie( this.arcBounds, this.arcStart, this.arcEnd, true, false );
        return true;
    }
}
