package com.dranetor.reports.common;

/**
* Forward Discrete Cosine Transform and quantization for JPEG blocks.
*/
class JpegDctCodec
{
    // The block size
    public int BLOCK_SIZE = 8;

    // The quality (of compression) 1..100 (1=poor, 100=high)
    public int quality = 80;

    // The quantization tables
    public Object[] quantTables;
    /**
     * Index 0 holds luminance and index 1 chrominance, matching quantTables. The whichTable and
     * table arguments of quantize and dequantize select by this index.
     */
    public Object[] quantDivisorTables;

    // The luminance table
    public int[]    luminanceQuant;
    public double[] luminanceDivisors;

    // The chrominance table
    public int[]	chrominanceQuant;
    public double[] chrominanceDivisors;


    /**
    * Constructor.  Sets up the Quantization Tables.
    */
    public JpegDctCodec(int quality)
    {
        // Use constants to size the table
        quantTables = new Object[2];
        // Tables hold 64 entries in row-major order. The loops below hard-code 8 and 64, so they
        // assume BLOCK_SIZE stays 8.
        quantDivisorTables = new Object[2];
        luminanceQuant = new int[BLOCK_SIZE * BLOCK_SIZE];
        luminanceDivisors = new double[BLOCK_SIZE * BLOCK_SIZE];
        chrominanceQuant = new int[BLOCK_SIZE * BLOCK_SIZE];
        chrominanceDivisors = new double[BLOCK_SIZE * BLOCK_SIZE];
        // Get the quant table
        buildQuantTables(quality);
    }

    /**
    * Builds the quantization tables.<p>
    * The quality values are 1 to 100 (low to high quality).
    * @param quality The quality desired.
    */
    private void buildQuantTables(int quality)
    {
        int index;
        int outerIndex;
        int innerIndex;

        // A few quantization table values.
        int quantLumaQ50[] = {
            16,11,10,16,24,40,51,61,
            12,12,14,19,26,58,60,55,
            14,13,16,24,40,57,69,56,
            14,17,22,29,51,87,80,62,
            18,22,37,56,68,109,103,77,
            24,35,55,64,81,104,113,92,
            49,64,78,87,103,121,120,101,
            72,92,95,98,112,100,103,99
        };
        // At quality 50 the scale below is 200 - 100 = 100%, so both base tables are used
        // unchanged: (v*100+50)/100 = v.
        int quantChromaQ50[] = {
            17,18,24,47,99,99,99,99,
            18,21,26,66,99,99,99,99,
            24,26,56,99,99,99,99,99,
            47,66,99,99,99,99,99,99,
            99,99,99,99,99,99,99,99,
            99,99,99,99,99,99,99,99,
            99,99,99,99,99,99,99,99,
            99,99,99,99,99,99,99,99
        };
        // Row and column scale factors of the fast DCT: 1 for k=0, otherwise sqrt(2)*cos(k*pi/16).
        // For example, 1.414214*0.980785 = 1.387040.
        double aansf[] = {
            1.0, 1.387039845, 1.306562965, 1.175875602,
            1.0, 0.785694958, 0.5411961, 0.275899379
        };
        int sf_index = 0;

        // Set the quant levels
        int qualityLevel = quality;

        // Sanity check the value
        if (qualityLevel <= 0)
            qualityLevel = 1;
        // The clamp to 1..100 also keeps the division by qualityLevel below from dividing by zero.
        if (qualityLevel > 100)
            qualityLevel = 100;

        // Convert the quality into a scaling percentage
        if (qualityLevel < 50)
            qualityLevel = 5000 / qualityLevel;
        else
            qualityLevel = 200 - qualityLevel*2;

        // Set up the quant table
        for (index = 0; index < 64; index++) {
            // qualityLevel is now a percentage. Quality 10 gives 500, 50 gives 100, 80 gives 40,
            // and 100 gives 0, which makes every entry clamp to 1.
            luminanceQuant[index] = quantLumaQ50[index];
        }
        for (index = 0; index < 64; index++) {
            chrominanceQuant[index] = quantChromaQ50[index];
        }

        // Now scale the quant table according to the quality parameter
        for (index = 0; index < 64; index++)
        {
            // Adding 50 rounds to nearest, e.g. 16 at 40% gives (640+50)/100 = 6. Entries stay in
            // 1..255, so the divisors below never divide by zero.
            int temp = (luminanceQuant[index] * qualityLevel + 50) / 100;
            if (temp <= 0)
                temp = 1;
            if (temp > 255)
                temp = 255;
            luminanceQuant[index] = temp;
        }

        // Divisors for DCT efficiency
        for (outerIndex = 0; outerIndex < 8; outerIndex++)
        {
            for (innerIndex =0; innerIndex < 8; innerIndex++)
            {
                // Folds the fast-DCT scaling into the divisor: 1/(q*aansf[row]*aansf[col]*8).
                // Multiplying a forwardDctFast coefficient by it both normalises and quantizes.
                // Entry 0 with q=16 gives 1/128.
                luminanceDivisors[sf_index] = 1.0 /
                        (luminanceQuant[sf_index] * aansf[outerIndex] *
                            aansf[innerIndex] * 8.0);
                sf_index++;
            }
        }

        // Now scale chrominance table according to the quality parameter
        for (index = 0; index < 64; index++)
        {
            int temp = (chrominanceQuant[index] * qualityLevel + 50) / 100;
            if (temp <= 0)
                temp = 1;
            if (temp >= 255)
                temp = 255;
            chrominanceQuant[index] = temp;
        }

        //Divisors for DCT efficiency
        sf_index = 0;
        // sf_index must be reset because the luminance loop left it at 64.
        for (outerIndex = 0;outerIndex < 8;outerIndex++)
        {
            for (innerIndex =0;innerIndex < 8;innerIndex++)
            {
                chrominanceDivisors[sf_index] = 1.0 /
                        (chrominanceQuant[sf_index] * aansf[outerIndex] *
                            aansf[innerIndex] * 8.0);
                sf_index++;
            }
        }

        // Set it into the table array
        quantTables[0] = luminanceQuant;
        // The arrays are stored by reference, so later edits to the four fields show through these
        // tables.
        quantDivisorTables[0] = luminanceDivisors;
        quantTables[1] = chrominanceQuant;
        quantDivisorTables[1] = chrominanceDivisors;
    }

    /**
    * Performs the forward DCT step on an 8x8 block of samples.
    * @param data The 8x8 array of sample values [-128..127].
    */
    public double[][] forwardDct(float[][] data)
    {
        // Direct formula with no level shift; the 1/4 and 1/sqrt(2) normalisation is applied here.
        // result[i][j] pairs j with the first index of data and i with the second.
        double[][] result = new double[BLOCK_SIZE][BLOCK_SIZE];

        // Very slow DCT
        for (int i=0; i<8; i++) {
            for (int j=0; j<8; j++) {
                for (int x=0; x<8; x++) {
                    for (int y=0; y<8; y++) {
                        result[i][j] += data[x][y] * Math.cos((double)(2*x+1)*j*Math.PI/16.0) * Math.cos((double)(2*y+1)*i*Math.PI/16.0);
                    }
                }
                // Final scaling
                result[i][j] *= 0.25*(j==0?1.0/Math.sqrt(2):1) * (i==0?1.0/Math.sqrt(2):1);

            }
        }
        return result;
    }

    /**
    * Performs a faster forward DCT step on an 8x8 block of sampled data.
    * @param input An 8x8 array of sampled values, shifted down by 128 before the transform.
    * @return result The calculated frequency distribution.
    */
    public double[][] forwardDctFast(float[][] input)
    {
        // Butterfly DCT working in place on result. Its output is left unnormalised, scaled by the
        // aansf factors times 8, and quantize's divisors remove that scaling.
        double[][] result = new double[BLOCK_SIZE][BLOCK_SIZE];
        double t0,t1,t2,t3,t4,t5,t6,t7; // intermediate variables
        double z1,z2,z3,z4,z5,z11,z13;

        // Level shift the samples by 128
        for (int row=0;row<8;row++) {
            for (int col=0;col<8;col++) {
                // Input is expected in 0..255 and is centred here, unlike forwardDct, which takes
                // already-centred samples.
                result[row][col] = input[row][col] - 128.0;
            }
        }

        // For a vector in R8, y = {x0,x1,x2,x3,x4,x5,x6,x7}

        int cols = 8;
        int rows = 8;
        // Transform the rows
        for (int currentRow=0;currentRow<rows;currentRow++)
        {
            // Rows are transformed in place first. The column pass then reads these row results,
            // so the two passes cannot be swapped independently of each other.
            t0 = result[currentRow][0] + result[currentRow][7];
            t1 = result[currentRow][0] - result[currentRow][7];
            t2 = result[currentRow][1] + result[currentRow][6];
            t3 = result[currentRow][1] - result[currentRow][6];
            t4 = result[currentRow][2] + result[currentRow][5];
            t5 = result[currentRow][2] - result[currentRow][5];
            t6 = result[currentRow][3] + result[currentRow][4];
            t7 = result[currentRow][3] - result[currentRow][4];

            // Even part only works with 4 terms
            z11 = t0 + t6;
            z13 = t0 - t6;
            z4 = t2 + t4;
            z5 = t2 - t4;

            result[currentRow][0] = z11 + z4; // y0
            result[currentRow][4] = z11 - z4; // y4

            // 0.707106781 is cos(pi/4).
            z1 = (z5 + z13)*0.707106781;
            result[currentRow][2] = z13 + z1; // y2
            result[currentRow][6] = z13 - z1; // y6

            // Odd terms are where the action is
            z11 = t7 + t5;
            z4  = t3 + t1;

            // The constants are cos(3pi/8), sqrt(2)*cos(3pi/8) and sqrt(2)*cos(pi/8).
            z5 = (z11 - z4)*0.382683433;
            z2 = 0.541196100*z11 + z5;
            z3 = 1.306562965*z4  + z5;

            z1 = (t5 + t3)*0.707106781;

            z11 = t1 + z1;
            z13 = t1 - z1;

            result[currentRow][5] = z13 + z2; // y5
            result[currentRow][3] = z13 - z2; // y3
            result[currentRow][1] = z11 + z3; // y1
            result[currentRow][7] = z11 - z3; // y7
        }

        // Transform the columns
        for (int currentCol=0;currentCol<cols;currentCol++)
        {
            // The same butterfly as the row pass, applied to each column; no final scaling
            // follows.
            t0 = result[0][currentCol] + result[7][currentCol];
            t1 = result[0][currentCol] - result[7][currentCol];
            t2 = result[1][currentCol] + result[6][currentCol];
            t3 = result[1][currentCol] - result[6][currentCol];
            t4 = result[2][currentCol] + result[5][currentCol];
            t5 = result[2][currentCol] - result[5][currentCol];
            t6 = result[3][currentCol] + result[4][currentCol];
            t7 = result[3][currentCol] - result[4][currentCol];

            // Even part only works with 4 terms
            z11 = t0 + t6;
            z13 = t0 - t6;
            z4 = t2 + t4;
            z5 = t2 - t4;

            result[0][currentCol] = z11 + z4; // y0
            result[4][currentCol] = z11 - z4; // y4

            z1 = (z5 + z13)*0.707106781;
            result[2][currentCol] = z13 + z1; // y2
            result[6][currentCol] = z13 - z1; // y6

            // Odd terms are where the action is
            z11 = t7 + t5;
            z4  = t3 + t1;

            z5 = (z11 - z4)*0.382683433;
            z2 = 0.541196100*z11 + z5;
            z3 = 1.306562965*z4  + z5;

            z1 = (t5 + t3)*0.707106781;

            z11 = t1 + z1;
            z13 = t1 - z1;

            result[5][currentCol] = z13 + z2; // y5
            result[3][currentCol] = z13 - z2; // y3
            result[1][currentCol] = z11 + z3; // y1
            result[7][currentCol] = z11 - z3; // y7
        }
        return result;
    }

    /**
    * Quantizes the data to the specified quantization table.
    * @param input The data to be quantized.
    */
    public int[] quantize(double[][] input, int whichTable)
    {
        int[] result = new int[BLOCK_SIZE * BLOCK_SIZE];

        // Do the quantization through the table
        int sf_index = 0;
        for (int outer = 0; outer < 8; outer++) {
            for (int inner=0; inner < 8; inner++) {
        // Math.round rounds halves up. The output is row-major, one value per table entry.
        result[sf_index] = (int)Math.round((input[outer][inner] *
            ((double[])quantDivisorTables[whichTable])[sf_index]));
                sf_index++;
            }
        }
        return result;
    }

    /**
    * Divides a data block by the given quantization table and rounds the results.
    * @param input The data block
    * @param table The index of the quantization table to use.
    * @return int[]
    */
    public int[] dequantize(double[][] input, int table)
    {
        int[] result = new int[BLOCK_SIZE * BLOCK_SIZE];

        // Use the quantization table
        int sf_index = 0;
        for (int outer = 0; outer < 8; outer++) {
            for (int inner=0; inner < 8; inner++) {
                // Uses the plain integer table, not the scaled divisors. The int entry is widened
                // to double, so this is not integer division.
                result[sf_index] = (int)Math.round(input[outer][inner] /
                    ((int[])quantTables[table])[sf_index]);
                sf_index++;
            }
        }
        return result;
    }

}
