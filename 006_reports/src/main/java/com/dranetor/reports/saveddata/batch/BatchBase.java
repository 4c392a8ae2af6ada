/*
 * Adds a settable name to BatchLayout, passing the batch type, encryption info and storage
 * unchanged to the parent constructor.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.Storage;

abstract class BatchBase extends BatchLayout {

	// This is the name of the batch.
	private String name = null;

	public BatchBase(BatchType type, String name, EncryptionInfo encryptor, Storage storage) {
		super(type, encryptor, storage);
		this.name = name;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}
}
