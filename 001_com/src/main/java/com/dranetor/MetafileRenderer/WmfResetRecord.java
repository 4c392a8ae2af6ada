/*
 * On play calls setEmptyState with -1 and returns true; reading is inherited.
 */
package com.dranetor.MetafileRenderer;

class WmfResetRecord extends WMFRecord {

	@Override
	public boolean play(DeviceContext context, int i) {
		context.setEmptyState(-1);
		return true;
	}

}
