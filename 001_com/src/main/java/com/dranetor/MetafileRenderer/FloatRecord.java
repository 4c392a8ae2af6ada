package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * FloatRecord class. A single float param which needs one call to the dev
 * context.
 */
class FloatRecord extends EMFRecord {
    // The parameter value.
    private float value;

    /**
     * Parse the parameter block of this object.
     *
     * @param metafile The metafile being parsed.
     * @return True for success.
     */
    @Override
    boolean parse( Metafile metafile ){
        try {
            // The value is read as a 32-bit integer and widened to float, so 3 becomes 3.0f rather
            // than being read as float bits.
            this.value = this.readInt32s();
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
     * @return false for end of page, true for continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // The device context's result may end the page.
        return devCtx.setMiterLimit( this.value );
    }

    /**
     * Return a string description of this object.
     *
     * @return A string describing the contents of this object.
     */
    @Override
    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append( this.value );
        return sb.toString();
    }
}
