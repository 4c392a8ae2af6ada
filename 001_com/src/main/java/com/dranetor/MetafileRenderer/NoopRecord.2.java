/*
 * BaseRecord subclass that declares nothing of its own.
 */
package com.dranetor.MetafileRenderer;

class NoopRecord extends BaseRecord {

}
