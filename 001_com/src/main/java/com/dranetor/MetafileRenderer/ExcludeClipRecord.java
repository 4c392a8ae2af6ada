package com.dranetor.MetafileRenderer;

import java.awt.geom.Area;
import java.io.IOException;

/**
 * Record containing a region and a mode parameter.
 */
class ExcludeClipRecord extends EMFRecord 
{
    // The parameter value.
    private Area clipArea;
    private int mode;

    /**
     * Parse the parameter block of this object.
     *
     * @param metafile The metafile being parsed.
     * @return True for success.
     */
    @Override
    boolean parse( Metafile metafile )
    {
        try {
            int rgnSize = this.readInt32s();
            this.mode = this.readInt32s();
            // A region size of zero or less leaves clipArea null, and null is still passed to the
            // device context.
            if ( rgnSize > 0 ) {
                this.clipArea = this.readRegion();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Use this object to draw in the specified device context.
     *
     * @param devCtx The device context to draw in.
     * @param recordIndex The index of this record within the metafile.
     * @return false for end of page, true for continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex ) {
        // The device context receives the area even when it is null.
        return devCtx.combineClip( this.clipArea, this.mode );
    }

    /**
     * Return a string description of this object.
     *
     * @return A string describing the contents of this object.
     */
    @Override
    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append( this.clipArea == null ? null : this.clipArea.getBounds() ).append( ", " ).append( this.mode );
        return sb.toString();
    }

}
