package com.dranetor.MetafileRenderer;

/** The layout setting is ignored.
 */
class SetLayoutRecord extends BaseRecord {
}
