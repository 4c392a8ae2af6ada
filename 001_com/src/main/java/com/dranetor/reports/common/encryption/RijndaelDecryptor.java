/*
 * Table-driven Rijndael inverse cipher on one 16-byte block. The block is loaded into four 32-bit
 * words and XORed with the first four round-key words. It then passes through pairs of rounds
 * built from Processing.processing lookups in the four inverse tables. A last round takes single
 * bytes from decLastRoundTable. The round keys, tables and numRounds are fields inherited from
 * Rijndael and must be set up by its constructor before transformBlock runs.
 */
package com.dranetor.reports.common.encryption;

class RijndaelDecryptor extends Rijndael
{

    RijndaelDecryptor(byte[] key)
    {
        super(key);
    }

    @Override
    public void transformBlock(byte[] inputData, byte[] outputData)
    {
        // These checks run only with assertions enabled; the code indexes bytes 0..15 of both
        // arrays directly.
        assert inputData.length == getBlockSize();
        assert outputData.length == getBlockSize();
        int[] roundKeys = this.roundKeys;
        int offset = 0;

        // Each word is little-endian, with byte 0 in the low lane. The masks strip the sign
        // extension that Java applies when shifting a byte, so byte 0x80 at shift 8 adds
        // 0x00008000 rather than 0xffff8000.
        int a = (inputData[3] << 24 & 0xff000000) | (inputData[2] << 16 & 0xff0000) |
                (inputData[1] << 8 & 0xff00) | (inputData[0] << 0 & 0xff);
        int b = (inputData[7] << 24 & 0xff000000) | (inputData[6] << 16 & 0xff0000) |
                (inputData[5] << 8 & 0xff00) | (inputData[4] << 0 & 0xff);
        int c = (inputData[11] << 24 & 0xff000000) | (inputData[10] << 16 & 0xff0000) |
                (inputData[9] << 8 & 0xff00) | (inputData[8] << 0 & 0xff);
        int d = (inputData[15] << 24 & 0xff000000) | (inputData[14] << 16 & 0xff0000) |
                (inputData[13] << 8 & 0xff00) | (inputData[12] << 0 & 0xff);

        a ^= roundKeys[0];
        b ^= roundKeys[1];
        c ^= roundKeys[2];
        d ^= roundKeys[3];

        // two rounds per pass
        int roundCount = this.numRounds >> 1;

        // numRounds 10 gives 5 passes. The passes read key words 4..39, and the final round reads
        // 40..43, for 44 words in all.
        while (true)
        {
            // Each inverse column draws its bytes from a, d, c, b in turn. This is the opposite
            // rotation to the encryptor's a, b, c, d, and it undoes the row shift within the
            // lookup.
            int newA = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    a,
                    d,
                    c,
                    b,
                    roundKeys,
                    offset + 4
            );
            int newB = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    b,
                    a,
                    d,
                    c,
                    roundKeys,
                    offset + 5
            );
            int newC = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    c,
                    b,
                    a,
                    d,
                    roundKeys,
                    offset + 6
            );
            int newD = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    d,
                    c,
                    b,
                    a,
                    roundKeys,
                    offset + 7
            );

            // Moves past the eight key words one pass uses; the second half of the pass reads
            // offset+0..3, which are words 8..11 on the first pass.
            offset += 8;

            if (--roundCount == 0)
            {
                // final round
                int resultA = (this.decLastRoundTable[(newA >> 24 & 0xff)] & 0xff000000) ^ (this.decLastRoundTable[(newD >> 16 & 0xff)] & 0xff0000) ^ (this.decLastRoundTable[(newC >> 8 & 0xff)] & 0xff00) ^ (this.decLastRoundTable[(newB & 0xff)] & 0xff) ^ roundKeys[(offset + 0)];
                int resultB = (this.decLastRoundTable[(newB >> 24 & 0xff)] & 0xff000000) ^ (this.decLastRoundTable[(newA >> 16 & 0xff)] & 0xff0000) ^ (this.decLastRoundTable[(newD >> 8 & 0xff)] & 0xff00) ^ (this.decLastRoundTable[(newC & 0xff)] & 0xff) ^ roundKeys[(offset + 1)];
                int resultC = (this.decLastRoundTable[(newC >> 24 & 0xff)] & 0xff000000) ^ (this.decLastRoundTable[(newB >> 16 & 0xff)] & 0xff0000) ^ (this.decLastRoundTable[(newA >> 8 & 0xff)] & 0xff00) ^ (this.decLastRoundTable[(newD & 0xff)] & 0xff) ^ roundKeys[(offset + 2)];
                int resultD = (this.decLastRoundTable[(newD >> 24 & 0xff)] & 0xff000000) ^ (this.decLastRoundTable[(newC >> 16 & 0xff)] & 0xff0000) ^ (this.decLastRoundTable[(newB >> 8 & 0xff)] & 0xff00) ^ (this.decLastRoundTable[(newA & 0xff)] & 0xff) ^ roundKeys[(offset + 3)];

                // Writes the words back out in the same little-endian byte order the input was
                // read in.
                outputData[3] = (byte) (resultA >> 24 & 0xff);
                outputData[2] = (byte) (resultA >> 16 & 0xff);
                outputData[1] = (byte) (resultA >> 8 & 0xff);
                outputData[0] = (byte) (resultA & 0xff);
                outputData[7] = (byte) (resultB >> 24 & 0xff);
                outputData[6] = (byte) (resultB >> 16 & 0xff);
                outputData[5] = (byte) (resultB >> 8 & 0xff);
                outputData[4] = (byte) (resultB & 0xff);
                outputData[11] = (byte) (resultC >> 24 & 0xff);
                outputData[10] = (byte) (resultC >> 16 & 0xff);
                outputData[9] = (byte) (resultC >> 8 & 0xff);
                outputData[8] = (byte) (resultC & 0xff);
                outputData[15] = (byte) (resultD >> 24 & 0xff);
                outputData[14] = (byte) (resultD >> 16 & 0xff);
                outputData[13] = (byte) (resultD >> 8 & 0xff);
                outputData[12] = (byte) (resultD & 0xff);
                return;
            }

            // Second round of the pass; its words become the inputs to the next pass's first
            // round.
            a = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    newA,
                    newD,
                    newC,
                    newB,
                    roundKeys,
                    offset + 0
            );
            b = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    newB,
                    newA,
                    newD,
                    newC,
                    roundKeys,
                    offset + 1
            );
            c = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    newC,
                    newB,
                    newA,
                    newD,
                    roundKeys,
                    offset + 2
            );
            d = Processing.processing(
                    this.decTable0,
                    this.decTable1,
                    this.decTable2,
                    this.decTable3,
                    newD,
                    newC,
                    newB,
                    newA,
                    roundKeys,
                    offset + 3
            );
        }
    }
}
