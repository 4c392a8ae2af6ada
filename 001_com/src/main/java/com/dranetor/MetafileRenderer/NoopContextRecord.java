/*
 * Subclass of BaseRecord with no members; BaseRecord supplies all of its behavior.
 */
package com.dranetor.MetafileRenderer;

class NoopContextRecord extends BaseRecord {

}
