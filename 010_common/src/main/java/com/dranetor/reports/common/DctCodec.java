/*
 * Builds two quantization tables from a quality setting and turns 8 by 8 sample blocks into
 * quantized coefficients. The constructor runs setQuality once. It scales two built-in base
 * tables, stores them in quantTables (index 0 from quantLuma, 1 from quantChroma) and derives
 * matching reciprocal tables in scaleTables. A block goes through naiveDct or fastDct, then into
 * quantize, which divides by quantTables, or quantizeWithReciprocals, which multiplies by
 * scaleTables. Both fill a 64-entry array row by row. The loops use literal 8 and 64, not
 * blockSize.
 */
package com.dranetor.reports.common;

class DctCodec
{
    public int blockSize = 8;

    public int defaultQuality = 80;

    /**
     * Hold int[] and double[] entries typed as Object, so the quantize methods cast; the index
     * passed to them must be 0 or 1.
     */
    public Object[] quantTables = new Object[2];

    public Object[] scaleTables = new Object[2];

    /**
     * Field initialisers run in declaration order, so blockSize is already 8 when these four
     * 64-entry arrays are sized.
     */
    public int[] quantLuma = new int[this.blockSize * this.blockSize];

    public double[] scaleLuma = new double[this.blockSize * this.blockSize];

    public int[] quantChroma = new int[this.blockSize * this.blockSize];

    public double[] scaleChroma = new double[this.blockSize * this.blockSize];

    public DctCodec(int quality)
    {
        setQuality(quality);
    }

    /**
     * Clamps quality to 1..100 and maps it to a percentage q. It then scales each base entry by
     * q/100, rounded to nearest and held in 1..255. The base values are written first and then
     * overwritten in place by the scaled ones.
     */
    private void setQuality(int quality)
    {
        double[] aanscalefactor =
          { 1.0D, 1.387039845D, 1.306562965D, 1.175875602D, 1.0D, 0.785694958D, 0.5411961D, 0.275899379D };

        int temp = quality;
        if (temp <= 0)
        {
            temp = 1;
        }
        if (temp > 100)
        {
            temp = 100;
        }
        int q;
        // Below 50 the scale grows as 5000/quality; from 50 on it falls linearly. Quality 25 gives
        // q 200, 50 gives 100 (the base itself) and 80 gives 40.
        if (temp < 50)
        {
            q = 5000 / temp;
        }
        else
        {
            q = 200 - temp * 2;
        }
        this.quantLuma[0] = 16;
        this.quantLuma[1] = 11;
        this.quantLuma[2] = 10;
        this.quantLuma[3] = 16;
        this.quantLuma[4] = 24;
        this.quantLuma[5] = 40;
        this.quantLuma[6] = 51;
        this.quantLuma[7] = 61;
        this.quantLuma[8] = 12;
        this.quantLuma[9] = 12;
        this.quantLuma[10] = 14;
        this.quantLuma[11] = 19;
        this.quantLuma[12] = 26;
        this.quantLuma[13] = 58;
        this.quantLuma[14] = 60;
        this.quantLuma[15] = 55;
        this.quantLuma[16] = 14;
        this.quantLuma[17] = 13;
        this.quantLuma[18] = 16;
        this.quantLuma[19] = 24;
        this.quantLuma[20] = 40;
        this.quantLuma[21] = 57;
        this.quantLuma[22] = 69;
        this.quantLuma[23] = 56;
        this.quantLuma[24] = 14;
        this.quantLuma[25] = 17;
        this.quantLuma[26] = 22;
        this.quantLuma[27] = 29;
        this.quantLuma[28] = 51;
        this.quantLuma[29] = 87;
        this.quantLuma[30] = 80;
        this.quantLuma[31] = 62;
        this.quantLuma[32] = 18;
        this.quantLuma[33] = 22;
        this.quantLuma[34] = 37;
        this.quantLuma[35] = 56;
        this.quantLuma[36] = 68;
        this.quantLuma[37] = 109;
        this.quantLuma[38] = 103;
        this.quantLuma[39] = 77;
        this.quantLuma[40] = 24;
        this.quantLuma[41] = 35;
        this.quantLuma[42] = 55;
        this.quantLuma[43] = 64;
        this.quantLuma[44] = 81;
        this.quantLuma[45] = 104;
        this.quantLuma[46] = 113;
        this.quantLuma[47] = 92;
        this.quantLuma[48] = 49;
        this.quantLuma[49] = 64;
        this.quantLuma[50] = 78;
        this.quantLuma[51] = 87;
        this.quantLuma[52] = 103;
        this.quantLuma[53] = 121;
        this.quantLuma[54] = 120;
        this.quantLuma[55] = 101;
        this.quantLuma[56] = 72;
        this.quantLuma[57] = 92;
        this.quantLuma[58] = 95;
        this.quantLuma[59] = 98;
        this.quantLuma[60] = 112;
        this.quantLuma[61] = 100;
        this.quantLuma[62] = 103;
        this.quantLuma[63] = 99;
        for (int i = 0; i < 64; i++)
        {
            // Adding 50 before dividing by 100 rounds to nearest. At quality 80, base 16 gives
            // (640 + 50) / 100 = 6. At quality 1, q is 5000 and 16 becomes 800, clamped to 255.
            // The lower clamp keeps every divisor at least 1, which quantize relies on.
            int temp2 = (this.quantLuma[i] * q + 50) / 100;
            if (temp2 <= 0)
            {
                temp2 = 1;
            }
            if (temp2 > 255)
            {
                temp2 = 255;
            }
            this.quantLuma[i] = temp2;
        }
        int i = 0;
        // m is the row and j1 the column of entry i. Each reciprocal folds the scaled quantizer
        // with the aanscalefactor values for that row and column and a factor of 8, so
        // quantizeWithReciprocals can multiply instead of divide.
        for (int m = 0; m < 8; m++)
        {
            for (int j1 = 0; j1 < 8; j1++)
            {
                this.scaleLuma[i] = (1.0D / (this.quantLuma[i] * aanscalefactor[m] * aanscalefactor[j1] * 8.0D));

                i++;
            }
        }
        this.quantChroma[0] = 17;
        this.quantChroma[1] = 18;
        this.quantChroma[2] = 24;
        this.quantChroma[3] = 47;
        this.quantChroma[4] = 99;
        this.quantChroma[5] = 99;
        this.quantChroma[6] = 99;
        this.quantChroma[7] = 99;
        this.quantChroma[8] = 18;
        this.quantChroma[9] = 21;
        this.quantChroma[10] = 26;
        this.quantChroma[11] = 66;
        this.quantChroma[12] = 99;
        this.quantChroma[13] = 99;
        this.quantChroma[14] = 99;
        this.quantChroma[15] = 99;
        this.quantChroma[16] = 24;
        this.quantChroma[17] = 26;
        this.quantChroma[18] = 56;
        this.quantChroma[19] = 99;
        this.quantChroma[20] = 99;
        this.quantChroma[21] = 99;
        this.quantChroma[22] = 99;
        this.quantChroma[23] = 99;
        this.quantChroma[24] = 47;
        this.quantChroma[25] = 66;
        this.quantChroma[26] = 99;
        this.quantChroma[27] = 99;
        this.quantChroma[28] = 99;
        this.quantChroma[29] = 99;
        this.quantChroma[30] = 99;
        this.quantChroma[31] = 99;
        this.quantChroma[32] = 99;
        this.quantChroma[33] = 99;
        this.quantChroma[34] = 99;
        this.quantChroma[35] = 99;
        this.quantChroma[36] = 99;
        this.quantChroma[37] = 99;
        this.quantChroma[38] = 99;
        this.quantChroma[39] = 99;
        this.quantChroma[40] = 99;
        this.quantChroma[41] = 99;
        this.quantChroma[42] = 99;
        this.quantChroma[43] = 99;
        this.quantChroma[44] = 99;
        this.quantChroma[45] = 99;
        this.quantChroma[46] = 99;
        this.quantChroma[47] = 99;
        this.quantChroma[48] = 99;
        this.quantChroma[49] = 99;
        this.quantChroma[50] = 99;
        this.quantChroma[51] = 99;
        this.quantChroma[52] = 99;
        this.quantChroma[53] = 99;
        this.quantChroma[54] = 99;
        this.quantChroma[55] = 99;
        this.quantChroma[56] = 99;
        this.quantChroma[57] = 99;
        this.quantChroma[58] = 99;
        this.quantChroma[59] = 99;
        this.quantChroma[60] = 99;
        this.quantChroma[61] = 99;
        this.quantChroma[62] = 99;
        this.quantChroma[63] = 99;
        for (int k = 0; k < 64; k++)
        {
            int temp2 = (this.quantChroma[k] * q + 50) / 100;
            if (temp2 <= 0)
            {
                temp2 = 1;
            }
            if (temp2 >= 255)
            {
                temp2 = 255;
            }
            this.quantChroma[k] = temp2;
        }
        i = 0;
        for (int m = 0; m < 8; m++)
        {
            for (int j1 = 0; j1 < 8; j1++)
            {
                this.scaleChroma[i] = (1.0D / (this.quantChroma[i] * aanscalefactor[m] * aanscalefactor[j1] * 8.0D));

                i++;
            }
        }
        // The arrays are stored by reference, so later changes to quantLuma or scaleLuma show
        // through quantTables and scaleTables.
        this.quantTables[0] = this.quantLuma;
        this.scaleTables[0] = this.scaleLuma;
        this.quantTables[1] = this.quantChroma;
        this.scaleTables[1] = this.scaleChroma;
    }

    /**
     * Computes each coefficient straight from the cosine sum over all 64 samples, then applies 1/4
     * and 1/sqrt(2) for each zero frequency. It does not subtract 128 from the samples, unlike
     * fastDct. The first output index k pairs with the input's column index j and the second, l,
     * with its row index i.
     */
    public double[][] naiveDct(float[][] z)
    {
        double[][] workSpace = new double[this.blockSize][this.blockSize];


        for (int k = 0; k < 8; k++)
        {
            for (int l = 0; l < 8; l++)
            {
                for (int i = 0; i < 8; i++)
                {
                    for (int j = 0; j < 8; j++)
                    {
                        workSpace[k][l] += z[i][j] * Math.cos((double)(2 * i + 1) * l * 3.141592653589793D / 16.0D) * Math.cos((double)(2 * j + 1) * k * 3.141592653589793D / 16.0D);
                    }
                }

                workSpace[k][l] *= 0.25D * (l == 0 ? 1.0D / Math.sqrt(2.0D) : 1.0D) * (k == 0 ? 1.0D / Math.sqrt(2.0D) : 1.0D);
            }
        }

        return workSpace;
    }

    /**
     * Shifts the block down by 128, then runs one butterfly pass over each row in place and the
     * same pass over each column. The column pass therefore reads the row pass's output. No 1/4 or
     * zero-frequency factor like naiveDct's is applied. The scaleTables entries that
     * quantizeWithReciprocals multiplies in hold aanscalefactor products and a factor of 8.
     */
    public double[][] fastDct(float[][] inData)
    {
        double[][] workSpace = new double[this.blockSize][this.blockSize];


        for (int row = 0; row < 8; row++)
        {
            for (int col = 0; col < 8; col++)
            {
                // Samples are centred on 128: 128 becomes 0 and 255 becomes 127.
                workSpace[row][col] = (inData[row][col] - 128.0D);
            }
        }
        for (int row = 0; row < 8; row++)
        {
            // All eight values are read into sums and differences of mirrored pairs before any
            // slot is written, which is what lets the pass overwrite the row in place.
            double tmp0 = workSpace[row][0] + workSpace[row][7];
            double tmp7 = workSpace[row][0] - workSpace[row][7];

            double tmp1 = workSpace[row][1] + workSpace[row][6];
            double tmp6 = workSpace[row][1] - workSpace[row][6];

            double tmp2 = workSpace[row][2] + workSpace[row][5];
            double tmp5 = workSpace[row][2] - workSpace[row][5];

            double tmp3 = workSpace[row][3] + workSpace[row][4];
            double tmp4 = workSpace[row][3] - workSpace[row][4];


            double tmp10 = tmp0 + tmp3;
            double tmp13 = tmp0 - tmp3;
            double tmp11 = tmp1 + tmp2;
            double tmp12 = tmp1 - tmp2;


            // Outputs 0, 4, 2 and 6 come from the pair sums; outputs 1, 3, 5 and 7 are built from
            // the differences below.
            workSpace[row][0] = (tmp10 + tmp11);
            workSpace[row][4] = (tmp10 - tmp11);

            double z1 = (tmp12 + tmp13) * 0.707106781D;
            workSpace[row][2] = (tmp13 + z1);
            workSpace[row][6] = (tmp13 - z1);


            tmp10 = tmp4 + tmp5;
            tmp11 = tmp5 + tmp6;
            tmp12 = tmp6 + tmp7;


            double z5 = (tmp10 - tmp12) * 0.382683433D;
            double z2 = 0.5411961D * tmp10 + z5;
            double z4 = 1.306562965D * tmp12 + z5;
            double z3 = tmp11 * 0.707106781D;

            double z11 = tmp7 + z3;
            double z13 = tmp7 - z3;

            workSpace[row][5] = (z13 + z2);
            workSpace[row][3] = (z13 - z2);
            workSpace[row][1] = (z11 + z4);
            workSpace[row][7] = (z11 - z4);
        }

        // Repeats the row pass step for step down each column.
        for (int col = 0; col < 8; col++)
        {
            double tmp0 = workSpace[0][col] + workSpace[7][col];
            double tmp7 = workSpace[0][col] - workSpace[7][col];

            double tmp1 = workSpace[1][col] + workSpace[6][col];
            double tmp6 = workSpace[1][col] - workSpace[6][col];

            double tmp2 = workSpace[2][col] + workSpace[5][col];
            double tmp5 = workSpace[2][col] - workSpace[5][col];

            double tmp3 = workSpace[3][col] + workSpace[4][col];
            double tmp4 = workSpace[3][col] - workSpace[4][col];


            double tmp10 = tmp0 + tmp3;
            double tmp13 = tmp0 - tmp3;
            double tmp11 = tmp1 + tmp2;
            double tmp12 = tmp1 - tmp2;


            workSpace[0][col] = (tmp10 + tmp11);
            workSpace[4][col] = (tmp10 - tmp11);

            double z1 = (tmp12 + tmp13) * 0.707106781D;
            workSpace[2][col] = (tmp13 + z1);
            workSpace[6][col] = (tmp13 - z1);


            tmp10 = tmp4 + tmp5;
            tmp11 = tmp5 + tmp6;
            tmp12 = tmp6 + tmp7;


            double z5 = (tmp10 - tmp12) * 0.382683433D;
            double z2 = 0.5411961D * tmp10 + z5;
            double z4 = 1.306562965D * tmp12 + z5;
            double z3 = tmp11 * 0.707106781D;

            double z11 = tmp7 + z3;
            double z13 = tmp7 - z3;

            workSpace[5][col] = (z13 + z2);
            workSpace[3][col] = (z13 - z2);
            workSpace[1][col] = (z11 + z4);
            workSpace[7][col] = (z11 - z4);
        }

        return workSpace;
    }

    /**
     * Multiplies each coefficient by the matching scaleTables entry and rounds to nearest;
     * Math.round yields a long, narrowed to int. Entry i is row * 8 + col.
     */
    public int[] quantizeWithReciprocals(double[][] inData, int quantTableIndex)
    {
        int[] result = new int[this.blockSize * this.blockSize];
        double[] scaleData = (double[])this.scaleTables[quantTableIndex];

        int i = 0;
        for (int row = 0; row < 8; row++)
        {
            for (int col = 0; col < 8; col++)
            {
                result[i] = ((int)Math.round(inData[row][col] * scaleData[i]));

                i++;
            }
        }
        return result;
    }

    /**
     * Divides by the integer quantizer in double arithmetic, since inData is double, so a
     * coefficient of 20 over a divisor of 6 rounds to 3.
     */
    public int[] quantize(double[][] inData, int quantTableIndex)
    {
        int[] result = new int[this.blockSize * this.blockSize];
        int[] quantData = (int[])this.quantTables[quantTableIndex];

        int i = 0;
        for (int row = 0; row < 8; row++)
        {
            for (int col = 0; col < 8; col++)
            {
                result[i] = ((int)Math.round(inData[row][col] / quantData[i]));

                i++;
            }
        }
        return result;
    }
}
