package com.dranetor.MetafileRenderer;

// Sets the empty state of the device context with index -1.
class ClipResetRecord extends WMFRecord {

    public boolean play(DeviceContext deviceContext, int playState) {
        // Always passes -1; the record has no data.
        deviceContext.setEmptyState( -1);
        return true;
    } 

}
