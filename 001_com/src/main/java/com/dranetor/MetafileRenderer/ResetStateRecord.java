package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * ResetStateRecord class for enhanced metafile record which resets the
 * device context state.
 */
class ResetStateRecord extends EMFRecord {
    /**
     * Parse the parameter block of this object.
     *
     * @param metafile The metafile being parsed.
     * @return True for success.
     */
    @Override
    boolean parse( Metafile metafile ){
        try {
            // Only the read position is prepared; no parameters are read.
            this.readRectangle32Ext(true);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Use this object to draw in the specified device context.
     *
     * @param devCtx The device context to draw in.
     * @param recordIndex The index of this record within the metafile (not
     *          used).
     * @return true to continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // Clip, transform and objects are all reset before the refresh, so the refresh sees the
        // reset state.
        devCtx.resetClip();
        devCtx.resetTransform();
        devCtx.resetObjects();
        devCtx.refresh();
        return true;
    }

}
