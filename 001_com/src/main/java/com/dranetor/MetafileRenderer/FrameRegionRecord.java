/*
 * Created for META_FRAME_REGION records; adds nothing to WMFRecord's behaviour.
 */
package com.dranetor.MetafileRenderer;

class FrameRegionRecord extends WMFRecord {
}
