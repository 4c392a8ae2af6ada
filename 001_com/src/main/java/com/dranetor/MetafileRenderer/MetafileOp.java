/*
 * Contract for a playable record: an opcode, and play, which draws onto a DeviceContext and
 * returns a success flag.
 */
package com.dranetor.MetafileRenderer;

interface MetafileOp {

	int getOpcode();

	boolean play(DeviceContext context, int i);

}
