package com.dranetor.MetafileRenderer;

/**
 * Record which passes its rectangle parameter to the device context.
 * 
 * 
 */
class ObjectDrawRecord extends RectangleRecord {

    /**
     * Use this object to draw in the specified device context.
     * 
     * @param devCtx The device context to draw in.
     * @param recordIndex The index of this record within the metafile.
     * @return false for end of page, true for continue.
     */
    @Override
    public boolean render(DeviceContext devCtx, int recordIndex) {
        // The result decides whether rendering continues past this record.
        return devCtx.drawObject(rect);
    }
}
