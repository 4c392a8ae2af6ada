/*
 * Decrypts one 16-byte block with the round keys and decryption tables inherited from BlockCipher.
 * The block is read as four little-endian int words and XORed with the first four key words. It
 * then goes through pairs of table rounds in Processing.processing, with the words rotated the
 * opposite way to BlockEncryptor. A last byte-wise round through finalDecSbox follows, and the
 * words are unpacked in the same byte order they were read.
 */
package com.dranetor.reports.common.encryption;

import com.dranetor.reports.common.assertions.Assert;

class BlockDecryptor extends BlockCipher
{
	BlockDecryptor(byte[] key)
	{
		super(key);
	}

	// applies the inverse rounds to one block from input to output. Buffers can overlap
	public void encryptBlock(byte[] input, byte[] output){
		// The unrolled indices below cover exactly bytes 0 to 15, so blockSize() must be 16 for
		// the whole block to be handled.
		Assert.assertTrue(input.length == blockSize());
		Assert.assertTrue(output.length == blockSize());
		int r, i;
		int tmps;

		int[] kw = roundKeys;
		int[] tmp = new int[4];
		// results of the first half of each double round
		int[] half = new int[4];

		// Bytes are packed little-endian with input[0] lowest, so bytes 01 02 03 04 give
		// 0x04030201. The masks strip Java's byte sign extension, so (byte)0x80 adds 0x80 rather
		// than 0xFFFFFF80.
		tmp[0] = ((input[3] << 24) & 0xFF000000 ) | ((input[2] << 16) & 0x00FF0000 ) |
				 ((input[1] << 8) & 0x0000FF00 ) | ((input[0] << 0) & 0x000000FF);
		tmp[0] ^= kw[0];

		tmp[1] = ((input[7] << 24) & 0xFF000000 ) | ((input[6] << 16) & 0x00FF0000 ) |
				 ((input[5] << 8) & 0x0000FF00 ) | ((input[4] << 0) & 0x000000FF);
		tmp[1] ^= kw[1];

		tmp[2] = ((input[11] << 24) & 0xFF000000 ) | ((input[10] << 16) & 0x00FF0000 ) |
				 ((input[9] << 8) & 0x0000FF00 ) | ((input[8] << 0) & 0x000000FF);
		tmp[2] ^= kw[2];

		tmp[3] = ((input[15] << 24) & 0xFF000000 ) | ((input[14] << 16) & 0x00FF0000 ) |
				 ((input[13] << 8) & 0x0000FF00 ) | ((input[12] << 0) & 0x000000FF);
		tmp[3] ^= kw[3];

		// r counts double rounds and i is the key offset, and each full pass uses eight key words.
		// With rounds = 10, r starts at 5: nine table rounds use kw[4..39], the break leaves i at
		// 40, and the final round uses kw[40..43]. So roundKeys must hold 4 * (rounds + 1) words.
		for (r = rounds >> 1, i = 0; ; ) {
			// Each result word mixes a byte from all four words, read in the order tmp[0], tmp[3],
			// tmp[2], tmp[1]. That rotation runs opposite to the one BlockEncryptor uses. Results
			// go into half, because tmp must stay intact until all four calls have read it.
			half[0] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   tmp[0], tmp[3], tmp[2], tmp[1], kw, i + 4);
			half[1] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   tmp[1], tmp[0], tmp[3], tmp[2], kw, i + 5);
			half[2] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   tmp[2], tmp[1], tmp[0], tmp[3], kw, i + 6);
			half[3] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   tmp[3], tmp[2], tmp[1], tmp[0], kw, i + 7);
			i += 8;
			// The break falls after the first half, so the last state sits in half and the final
			// round below reads from half.
			if (--r == 0) break;
			tmp[0] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   half[0], half[3], half[2], half[1], kw, i + 0);
			tmp[1] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   half[1], half[0], half[3], half[2], kw, i + 1);
			tmp[2] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   half[2], half[1], half[0], half[3], kw, i + 2);
			tmp[3] = Processing.processing(decSbox0, decSbox1, decSbox2, decSbox3,
							   half[3], half[2], half[1], half[0], kw, i + 3);
		}

		// The last round bypasses Processing. Each lane takes one byte from a different word
		// through finalDecSbox, keeps only that lane's bits of the lookup, and then the round key
		// is XORed in.
		tmps = finalDecSbox[(half[0] >> 24) &0xff] & 0xFF000000;
		tmps ^= finalDecSbox[(half[3] >> 16) &0xff] & 0x00FF0000;
		tmps ^= finalDecSbox[(half[2] >> 8) &0xff] & 0x0000FF00;
		tmps ^= finalDecSbox[(half[1] >> 0) &0xff] & 0x000000FF;
		tmp[0] = tmps ^ kw[i + 0];

		tmps = finalDecSbox[(half[1] >> 24) &0xff] & 0xFF000000;
		tmps ^= finalDecSbox[(half[0] >> 16) &0xff] & 0x00FF0000;
		tmps ^= finalDecSbox[(half[3] >> 8) &0xff] & 0x0000FF00;
		tmps ^= finalDecSbox[(half[2] >> 0) &0xff] & 0x000000FF;
		tmp[1] = tmps ^ kw[i + 1];

		tmps = finalDecSbox[(half[2] >> 24) &0xff] & 0xFF000000;
		tmps ^= finalDecSbox[(half[1] >> 16) &0xff] & 0x00FF0000;
		tmps ^= finalDecSbox[(half[0] >> 8) &0xff] & 0x0000FF00;
		tmps ^= finalDecSbox[(half[3] >> 0) &0xff] & 0x000000FF;
		tmp[2] = tmps ^ kw[i + 2];

		tmps = finalDecSbox[(half[3] >> 24) &0xff] & 0xFF000000;
		tmps ^= finalDecSbox[(half[2] >> 16) &0xff] & 0x00FF0000;
		tmps ^= finalDecSbox[(half[1] >> 8) &0xff] & 0x0000FF00;
		tmps ^= finalDecSbox[(half[0] >> 0) &0xff] & 0x000000FF;
		tmp[3] = tmps ^ kw[i + 3];

		// Output is written only after all sixteen input bytes are in tmp, which is why input and
		// output may be the same array.
		output[3] = (byte)( (tmp[0] >> 24) & 0xFF);
		output[2] = (byte) ((tmp[0] >> 16) & 0xFF);
		output[1] = (byte) ((tmp[0] >> 8) & 0xFF);
		output[0] = (byte) ((tmp[0] >> 0) & 0xFF);
		output[7] = (byte)((tmp[1] >> 24) & 0xFF);
		output[6] = (byte) ((tmp[1] >> 16) & 0xFF);
		output[5] = (byte) ((tmp[1] >> 8) & 0xFF);
		output[4] = (byte) ((tmp[1] >> 0) & 0xFF);
		output[11] = (byte)((tmp[2] >> 24) & 0xFF);
		output[10] = (byte) ((tmp[2] >> 16) & 0xFF);
		output[9] = (byte) ((tmp[2] >> 8) & 0xFF);
		output[8] = (byte) ((tmp[2] >> 0) & 0xFF);
		output[15] = (byte)((tmp[3] >> 24) & 0xFF);
		output[14] = (byte) ((tmp[3] >> 16) & 0xFF);
		output[13] = (byte) ((tmp[3] >> 8) & 0xFF);
		output[12] = (byte) ((tmp[3] >> 0) & 0xFF);
	}

}
