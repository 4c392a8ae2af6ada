package com.dranetor.reports.common.encryption;

abstract class FeedbackMode
{
	BlockCipher cipher;
	byte[] register;
	byte[] output;
	int blockSize;
	int feedbackSize; // bytes shifted into the register per block; 0 in the constructor means blockSize

	// points into the output array
	/**
	 * The position in the current block we are.
	 */
	int position;

	/**
	 * Feedback modes work on top of another cipher
	 */
	public FeedbackMode(BlockCipher cipher,
						  byte[] iv,
						  int feedbackSize)
	{
		this.cipher = cipher;
		this.blockSize = this.cipher.blockSize();
		if (feedbackSize == 0) {
			this.feedbackSize = this.blockSize;
		} else {
			this.feedbackSize = feedbackSize;
		}
		position = 0;

		register = new byte[blockSize];
		for(int i = 0; i < blockSize; ++i)
			register[i] = iv[i];
		output = new byte[blockSize];
		this.cipher.encryptBlock(register, output);
		position = 0;
	}

	protected void advance() {

		// shift feedback register
		if (blockSize == feedbackSize) {
			System.arraycopy(output, 0, register, 0, blockSize);
		} else {
			for(int i = 0; i < blockSize - feedbackSize; ++i) {
				register[i] = register[i + feedbackSize];
			}
			for(int i = 0; i < feedbackSize; ++i) {
				register[i + (blockSize - feedbackSize)] = output[i];
			}
		}

		cipher.encryptBlock(register, output);
		position = 0;
	}

	public abstract byte transformByte(byte b);

	public void transform(byte[] dataArray, int start, int end) {
		for (int i = start; i < end; i++) {
			dataArray[i] = transformByte(dataArray[i]);
		}
	}

}
