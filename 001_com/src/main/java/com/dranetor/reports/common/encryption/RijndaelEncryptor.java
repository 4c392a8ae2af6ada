/*
 * Table-driven Rijndael forward cipher on one 16-byte block, used as the block transform under the
 * CFB streams in both directions. The block becomes four little-endian words XORed with round-key
 * words 0..3. It then goes through passes of two table rounds via Processing.processing on
 * encTable0..3. It ends with a round that picks single bytes from encLastRoundTable before the
 * words are written back out.
 */
package com.dranetor.reports.common.encryption;

class RijndaelEncryptor extends Rijndael
{
    RijndaelEncryptor(byte[] key)
    {
        super(key);
    }

    @Override
    public void transformBlock(byte[] inputData, byte[] outputBuffer)
    {
        // These checks run only with assertions enabled; the code indexes bytes 0..15 of both
        // arrays directly.
        assert inputData.length == getBlockSize();
        assert outputBuffer.length == getBlockSize();

        int[] roundKey = this.roundKeys;
        int offset = 0;

        // The byte masks cancel sign extension: (byte)0xff shifted by 16 would otherwise set the
        // whole upper half of the word instead of giving 0x00ff0000.
        int a = (inputData[3] << 24 & 0xff000000) | (inputData[2] << 16 & 0xff0000) | (inputData[1] << 8 & 0xff00) | (inputData[0] << 0 & 0xff);
        int b = (inputData[7] << 24 & 0xff000000) | (inputData[6] << 16 & 0xff0000) | (inputData[5] << 8 & 0xff00) | (inputData[4] << 0 & 0xff);
        int c = (inputData[11] << 24 & 0xff000000) | (inputData[10] << 16 & 0xff0000) | (inputData[9] << 8 & 0xff00) | (inputData[8] << 0 & 0xff);
        int d = (inputData[15] << 24 & 0xff000000) | (inputData[14] << 16 & 0xff0000) | (inputData[13] << 8 & 0xff00) | (inputData[12] << 0 & 0xff);

        a ^= roundKey[0];
        b ^= roundKey[1];
        c ^= roundKey[2];
        d ^= roundKey[3];

        // two rounds per pass
        int rounds = this.numRounds >> 1;

        // numRounds 14 gives 7 passes. The passes use key words 4..55, and the final round uses
        // 56..59, for 60 words in total.
        do
        {
            // Each new column takes its top byte from one word and its lower bytes from the
            // following words in the rotation a, b, c, d, which applies the row shift inside the
            // lookup.
            int new_a = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    a, b, c, d, roundKey, offset + 4
            );
            int new_b = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    b, c, d, a, roundKey, offset + 5
            );
            int new_c = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    c, d, a, b, roundKey, offset + 6
            );
            int new_d = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    d, a, b, c, roundKey, offset + 7
            );

            // Moves past the eight key words this pass uses, so the second round below reads
            // offset+0..3.
            offset += 8;

            // In the last pass the second table round is replaced by one where each result keeps
            // one byte lane per lookup through its mask. The four lanes combine without overlap
            // before the last key word is added.
            if (--rounds == 0)
            {
                // final round
                int result_a = (this.encLastRoundTable[(new_a >> 24 & 0xff)] & 0xff000000) ^
                        (this.encLastRoundTable[(new_b >> 16 & 0xff)] & 0xff0000) ^
                        (this.encLastRoundTable[(new_c >> 8 & 0xff)] & 0xff00) ^
                        (this.encLastRoundTable[(new_d & 0xff)] & 0xff) ^
                        roundKey[(offset + 0)];

                int result_b = (this.encLastRoundTable[(new_b >> 24 & 0xff)] & 0xff000000) ^
                        (this.encLastRoundTable[(new_c >> 16 & 0xff)] & 0xff0000) ^
                        (this.encLastRoundTable[(new_d >> 8 & 0xff)] & 0xff00) ^
                        (this.encLastRoundTable[(new_a & 0xff)] & 0xff) ^
                        roundKey[(offset + 1)];

                int result_c = (this.encLastRoundTable[(new_c >> 24 & 0xff)] & 0xff000000) ^
                        (this.encLastRoundTable[(new_d >> 16 & 0xff)] & 0xff0000) ^
                        (this.encLastRoundTable[(new_a >> 8 & 0xff)] & 0xff00) ^
                        (this.encLastRoundTable[(new_b & 0xff)] & 0xff) ^
                        roundKey[(offset + 2)];

                int result_d = (this.encLastRoundTable[(new_d >> 24 & 0xff)] & 0xff000000) ^
                        (this.encLastRoundTable[(new_a >> 16 & 0xff)] & 0xff0000) ^
                        (this.encLastRoundTable[(new_b >> 8 & 0xff)] & 0xff00) ^
                        (this.encLastRoundTable[(new_c & 0xff)] & 0xff) ^
                        roundKey[(offset + 3)];

                // Writes the words back out in the same little-endian byte order the input was
                // read in.
                outputBuffer[3] = (byte) (result_a >> 24 & 0xff);
                outputBuffer[2] = (byte) (result_a >> 16 & 0xff);
                outputBuffer[1] = (byte) (result_a >> 8 & 0xff);
                outputBuffer[0] = (byte) (result_a & 0xff);

                outputBuffer[7] = (byte) (result_b >> 24 & 0xff);
                outputBuffer[6] = (byte) (result_b >> 16 & 0xff);
                outputBuffer[5] = (byte) (result_b >> 8 & 0xff);
                outputBuffer[4] = (byte) (result_b & 0xff);

                outputBuffer[11] = (byte) (result_c >> 24 & 0xff);
                outputBuffer[10] = (byte) (result_c >> 16 & 0xff);
                outputBuffer[9] = (byte) (result_c >> 8 & 0xff);
                outputBuffer[8] = (byte) (result_c & 0xff);

                outputBuffer[15] = (byte) (result_d >> 24 & 0xff);
                outputBuffer[14] = (byte) (result_d >> 16 & 0xff);
                outputBuffer[13] = (byte) (result_d >> 8 & 0xff);
                outputBuffer[12] = (byte) (result_d & 0xff);
                return;
            }

            // Second round of the pass; its words become the inputs to the next pass's first
            // round.
            a = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    new_a, new_b, new_c, new_d, roundKey, offset + 0
            );
            b = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    new_b, new_c, new_d, new_a, roundKey, offset + 1
            );
            c = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    new_c, new_d, new_a, new_b, roundKey, offset + 2
            );
            d = Processing.processing(
                    this.encTable0, this.encTable1, this.encTable2, this.encTable3,
                    new_d, new_a, new_b, new_c, roundKey, offset + 3
            );
        }
        while (true);
    }
}
