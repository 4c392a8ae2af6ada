/*
 * Created for META_FLOOD_FILL records; adds nothing to WMFRecord's behaviour.
 */
package com.dranetor.MetafileRenderer;

class WMFRecordAlias extends WMFRecord {
}
