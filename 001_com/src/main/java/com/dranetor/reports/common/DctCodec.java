/*
 * Sets up JPEG-style luminance and chrominance quantization tables scaled to a quality value, then
 * transforms and quantizes 8x8 sample blocks. The constructor fills both integer tables and their
 * reciprocal factor arrays once. quantTables and quantFactors then index them by table choice 0 or
 * 1. A block can go through fastForwardDct and then scaleByFactor, whose factors remove the fast
 * transform's per-coefficient scaling while dividing by the quantizer. quantize divides by the
 * table alone, and inverseDct evaluates the plain inverse transform directly.
 */
package com.dranetor.reports.common;

class DctCodec {
	  // Dimensions of a DCT block.  Blocks are square.
	  public int blockSize = 8;   // 8 x 8
	  // Default quality of the quantization tables (between 1 and 100).
	  public int quality = 80 ;

	  // The quantization tables, indexed by table choice (0 = luminance, 1 = chrominance)
	  //
	  public Object [] quantTables = new Object[2];
	  /**
	   * Entries are double[] here and int[] in quantTables, and callers cast them back. Both stay
	   * null until initQuantTables runs from the constructor.
	   */
	  public Object [] quantFactors = new Object[2];
	  // luminance (brightness) table
	  public int [] luminanceTable = new int[blockSize*blockSize];
	  /**
	   * Reciprocal multipliers, one per coefficient in row-major order, used by scaleByFactor.
	   * They are derived from luminanceTable only after that table has been scaled.
	   */
	  public double [] luminanceFactors = new double[blockSize*blockSize];
	  // chrominance (color) table
	  public int [] chrominanceTable = new int[blockSize*blockSize];
	  public double [] chrominanceFactors = new double[blockSize*blockSize];

  /**
   * Quality outside 1..100 is clamped rather than rejected. The quality field keeps its
   * initializer value and is not set from this argument.
   */
  public DctCodec(int quality) {
    initQuantTables(quality);
  }


  private void initQuantTables(int quality) {

        // Entry u scales row u and entry v scales column v of the fast transform's output. Both
        // are multiplied into each reciprocal factor below.
        double[] aanscalefactor = new double[]{
                       1.0d,
                       1.387039845d,
                       1.306562965d,
                       1.175875602d,
                       1.0d,
                       .785694958d,
                       .5411961d,
                       .275899379d};


    /* quality scaling as done by the jpeg algorithm */
    int scale_factor;
    int u,v;
    int i;

    /* quality levels are between 1-100 */
    if (quality <= 0){
      // Clamping before the division keeps 5000 / quality from dividing by zero and keeps the
      // scale factor positive.
      quality = 1;
    }
    if (quality > 100){
      quality = 100;
    }

    /* assign the scaling factor */
    if (quality < 50){
         // Below 50 the factor grows as quality falls. Quality 10 gives 5000 / 10 = 500, so a base
         // entry of 16 becomes (16*500+50)/100 = 80.
         scale_factor = 5000 / quality;
           }
    else{
         // From 50 up the factor falls linearly. Quality 80 gives 200 - 160 = 40, quality 50 gives
         // 100 (tables unchanged), and quality 100 gives 0.
         scale_factor = 200 - ( quality * 2);
    }

    // Set up the Luminance Tables
    luminanceTable[0] = 16;
    luminanceTable[ 1] = 11;
    luminanceTable[ 2] = 10;
    luminanceTable[ 3] = 16;
    luminanceTable[ 4] = 24;
    luminanceTable[ 5] = 40;
    luminanceTable[ 6] = 51;
    luminanceTable[ 7] = 61;
    luminanceTable[ 8] = 12;
    luminanceTable[ 9] = 12;
    luminanceTable[ 10] = 14;
    luminanceTable[ 11] = 19;
    luminanceTable[ 12] = 26;
    luminanceTable[ 13] = 58;
    luminanceTable[ 14] = 60;
    luminanceTable[ 15] = 55;
    luminanceTable[ 16] = 14;
    luminanceTable[ 17] = 13;
    luminanceTable[ 18] = 16;
    luminanceTable[ 19] = 24;
    luminanceTable[ 20] = 40;
    luminanceTable[ 21] = 57;
    luminanceTable[ 22] = 69;
    luminanceTable[ 23] = 56;
    luminanceTable[ 24] = 14;
    luminanceTable[ 25] = 17;
    luminanceTable[ 26] = 22;
    luminanceTable[ 27] = 29;
    luminanceTable[ 28] = 51;
    luminanceTable[ 29] = 87;
    luminanceTable[ 30] = 80;
    luminanceTable[ 31] = 62;
    luminanceTable[ 32] = 18;
    luminanceTable[ 33] = 22;
    luminanceTable[ 34] = 37;
    luminanceTable[ 35] = 56;
    luminanceTable[ 36] = 68;
    luminanceTable[ 37] = 109;
    luminanceTable[ 38] = 103;
    luminanceTable[ 39] = 77;
    luminanceTable[ 40] = 24;
    luminanceTable[ 41] = 35;
    luminanceTable[ 42] = 55;
    luminanceTable[ 43] = 64;
    luminanceTable[ 44] = 81;
    luminanceTable[ 45] = 104;
    luminanceTable[ 46] = 113;
    luminanceTable[ 47] = 92;
    luminanceTable[ 48] = 49;
    luminanceTable[ 49] = 64;
    luminanceTable[ 50] = 78;
    luminanceTable[ 51] = 87;
    luminanceTable[ 52] = 103;
    luminanceTable[ 53] = 121;
    luminanceTable[ 54] = 120;
    luminanceTable[ 55] = 101;
    luminanceTable[ 56] = 72;
    luminanceTable[ 57] = 92;
    luminanceTable[ 58] = 95;
    luminanceTable[ 59] = 98;
    luminanceTable[ 60] = 112;
    luminanceTable[ 61] = 100;
    luminanceTable[ 62] = 103;
    luminanceTable[ 63] = 99;
    /* scale the values to match the desired quality */
    for (i=0; i<64; ++i) {
       int temp;
       // Adding 50 before the integer division rounds to nearest. With scale 40, a base 16 gives
       // (640+50)/100 = 6.
       temp = ((luminanceTable[i] * scale_factor+ 50) / 100);
       /* limit the values to the valid range */
       if (temp <= 0){
           // This case occurs at quality 100, where scale 0 turns every entry into 50/100 = 0. A
           // zero entry would make its reciprocal factor infinite and make quantize divide by
           // zero.
           temp = 1;
       }
       // At low quality entries grow large. Quality 1 gives scale 5000, so a base 99 becomes 4950
       // and is cut to 255.
       if (temp > 255){
          temp = 255; /* limit to baseline range */
       }
       // The scaled value overwrites the base entry, so the base values exist only until this loop
       // runs.
       luminanceTable[i] = temp;
    }
    /* Precompute the reciprocal divisors, including the AAN scale factors,
    * applied to the output of the fast forward DCT.
    */
    i=0;
    // i walks the 64 entries row by row, with u as row and v as column, the same layout
    // scaleByFactor and quantize read.
    for (u=0;u<blockSize;++u){
       for (v=0;v<blockSize;++v){
           // Folding the quantizer, both AAN multipliers and the 8 into one reciprocal lets
           // scaleByFactor quantize with a single multiply. With entry 6 at u=v=0 the factor is
           // 1/(6*1*1*8) = 1/48.
           luminanceFactors[i] = 1.0d / ( (double)luminanceTable[i] *
                                 aanscalefactor[u] *
                                 aanscalefactor[v] * 8.0d);
           ++i;
       }
    }

    // Finished with the Luminance Table

    // Now the Chrominance Table
    chrominanceTable[0] = 17;
    chrominanceTable[ 1] = 18;
    chrominanceTable[ 2] = 24;
    chrominanceTable[ 3] = 47;
    chrominanceTable[ 4] = 99;
    chrominanceTable[ 5] = 99;
    chrominanceTable[ 6] = 99;
    chrominanceTable[ 7] = 99;
    chrominanceTable[ 8] = 18;
    chrominanceTable[ 9] = 21;
    chrominanceTable[ 10] = 26;
    chrominanceTable[ 11] = 66;
    chrominanceTable[ 12] = 99;
    chrominanceTable[ 13] = 99;
    chrominanceTable[ 14] = 99;
    chrominanceTable[ 15] = 99;
    chrominanceTable[ 16] = 24;
    chrominanceTable[ 17] = 26;
    chrominanceTable[ 18] = 56;
    chrominanceTable[ 19] = 99;
    chrominanceTable[ 20] = 99;
    chrominanceTable[ 21] = 99;
    chrominanceTable[ 22] = 99;
    chrominanceTable[ 23] = 99;
    chrominanceTable[ 24] = 47;
    chrominanceTable[ 25] = 66;
    chrominanceTable[ 26] = 99;
    chrominanceTable[ 27] = 99;
    chrominanceTable[ 28] = 99;
    chrominanceTable[ 29] = 99;
    chrominanceTable[ 30] = 99;
    chrominanceTable[ 31] = 99;
    chrominanceTable[ 32] = 99;
    chrominanceTable[ 33] = 99;
    chrominanceTable[ 34] = 99;
    chrominanceTable[ 35] = 99;
    chrominanceTable[ 36] = 99;
    chrominanceTable[ 37] = 99;
    chrominanceTable[ 38] = 99;
    chrominanceTable[ 39] = 99;
    chrominanceTable[ 40] = 99;
    chrominanceTable[ 41] = 99;
    chrominanceTable[ 42] = 99;
    chrominanceTable[ 43] = 99;
    chrominanceTable[ 44] = 99;
    chrominanceTable[ 45] = 99;
    chrominanceTable[ 46] = 99;
    chrominanceTable[ 47] = 99;
    chrominanceTable[ 48] = 99;
    chrominanceTable[ 49] = 99;
    chrominanceTable[ 50] = 99;
    chrominanceTable[ 51] = 99;
    chrominanceTable[ 52] = 99;
    chrominanceTable[ 53] = 99;
    chrominanceTable[ 54] = 99;
    chrominanceTable[ 55] = 99;
    chrominanceTable[ 56] = 99;
    chrominanceTable[ 57] = 99;
    chrominanceTable[ 58] = 99;
    chrominanceTable[ 59] = 99;
    chrominanceTable[ 60] = 99;
    chrominanceTable[ 61] = 99;
    chrominanceTable[ 62] = 99;
    chrominanceTable[ 63] = 99; /* scale the values */

    // Same rounding and clamping as the luminance loop; the >= 255 test gives the same results as
    // > 255.
    for (i=0; i<64; ++i) {
       int temp;
       temp = ((chrominanceTable[i] * scale_factor+ 50) / 100);
       /* limit the values to the valid range */
       if (temp <= 0){
           temp = 1;
       }
       if (temp >= 255){
          temp = 255;
       }
       chrominanceTable[i] = temp;
    }

    // Reset because the previous loop left i at 64.
    i=0;
    for (u=0;u<blockSize;++u){
       for (v=0;v<blockSize;++v){
           chrominanceFactors[i] = 1.0d / ( (double) chrominanceTable[i] *
                                   aanscalefactor[u] *
                                   aanscalefactor[v] * 8.0d);
           ++i;
       }
    }
    // Finished with the Chrominance Table Setup

    // set up an easy index to keep track of which quantTables we a referring to
    quantTables[0] = luminanceTable;
    // Slot 0 is luminance and slot 1 chrominance, as selected by tableChoice. The slots hold the
    // same array objects as the named fields.
    quantFactors[0] = luminanceFactors;
    quantTables[1] = chrominanceTable;
    quantFactors[1] = chrominanceFactors;
  }


  /**
   * Each output sample is a direct double sum over all 64 coefficients, with 1/sqrt(2) weighting
   * index 0 in each direction. The 128 removed by fastForwardDct is not added back here.
   */
  public double[][] inverseDct(float blkIn[][]) {
    /* does the inverse discrete cosine transform  */

    int i,j,u,v;

    double[][] outMatrix = new double[blockSize][blockSize];

    // The loops are fixed at 8, so blkIn must be at least 8x8.
    for (i = 0; i < 8; ++i) {
         for (j = 0; j < 8; ++j) {
               for (u = 0; u < 8; ++u) {
                    for (v = 0; v < 8; ++v) {
                         outMatrix[i][j] = outMatrix[i][j] + (
                                   blkIn[u][v] *
                                   (u == 0 ?  1.0d/Math.sqrt(2.0d) : 1.0d)  *
                                   (v == 0 ?  1.0d/Math.sqrt(2.0d) : 1.0d)  *
                                   Math.cos(((double)(2 * i + 1) * (double) u * 3.141592653589793d) / 16) *
                                   Math.cos(((double)(2 * j + 1) * (double) v * 3.141592653589793d) / 16) );
                    }
               }
           // The 0.25 is the 1/2 normalization of the 8-point transform, applied once for rows and
           // once for columns.
           outMatrix[i][j] = outMatrix[i][j] * 0.25d;
         }
    }

    return outMatrix;
  }

  /**
   * Runs the separable fast transform on a copy of the block: one pass over rows, then one over
   * columns of the row results. Coefficients come out multiplied by 8 and by the per-index AAN
   * factors. scaleByFactor divides these back out; quantize does not.
   */
  public double[][] fastForwardDct(float [][] blkIn) {
    /*  Fast (AAN) floating point implementation of the forward discrete cosine transform  */

    int i,j;

    // A fresh array is filled, so the caller's float block is left unchanged.
    double[][] outMatrix = new double[blockSize][blockSize];

    /* level shift */
    for (i=0;i<8;++i){
       for (j=0;j<8;++j){
       // Subtracting 128 centres 0..255 samples on zero, so a flat block of 128 yields all-zero
       // coefficients.
       outMatrix[i][j] = blkIn[i][j]-128.0d;
       }
    }

    /* do first pass of DCT */

    double tmp0, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, tmp7;
    double tmp10, tmp11, tmp12, tmp13;
    double z1, z2, z3, z4, z5, z11, z13;

    int rowctr;

    for (rowctr = 0; rowctr < 8; ++rowctr) {
      // Sums and differences of the mirrored pairs (0,7), (1,6), (2,5), (3,4) split the row into
      // an even half feeding outputs 0, 2, 4, 6 and an odd half feeding 1, 3, 5, 7.
      tmp0 = (outMatrix[rowctr][0] + outMatrix[rowctr][7]);
      tmp7 = (outMatrix[rowctr][0] - outMatrix[rowctr][7]);
      tmp1 = (outMatrix[rowctr][1] + outMatrix[rowctr][6]);
      tmp6 = (outMatrix[rowctr][1] - outMatrix[rowctr][6]);
      tmp2 = (outMatrix[rowctr][2] + outMatrix[rowctr][5]);
      tmp5 = (outMatrix[rowctr][2] - outMatrix[rowctr][5]);
      tmp3 = (outMatrix[rowctr][3] + outMatrix[rowctr][4]);
      tmp4 = (outMatrix[rowctr][3] - outMatrix[rowctr][4]);
      tmp10 = tmp0 + tmp3;
      tmp13 = tmp0 - tmp3;
      tmp11 = tmp1 + tmp2;
      tmp12 = tmp1 - tmp2;
      // For a constant row of value c, tmp10 = tmp11 = 4c, so output 0 is 8c and every other
      // output is 0.
      outMatrix[rowctr][0] = tmp10 + tmp11;
      outMatrix[rowctr][4] = tmp10 - tmp11;
      z1 = (tmp12 + tmp13) * 0.707106781d;
      outMatrix[rowctr][2] = tmp13 + z1;
      outMatrix[rowctr][6] = tmp13 - z1;
      // tmp10 to tmp12 are reused for new sums here, so the even outputs must already be written.
      tmp10 = tmp4 + tmp5;
      tmp11 = tmp5 + tmp6;
      tmp12 = tmp6 + tmp7;
      z5 = (tmp10 - tmp12) * 0.382683433d;
      z2 = (0.541196100d * tmp10) + z5;
      z4 = (1.306562965d * tmp12) + z5;
      z3 = tmp11 * 0.707106781d;
      z11 = tmp7 + z3;
      z13 = tmp7 - z3;
      // All eight inputs were read into tmp0 to tmp7 above, so writing results back into the same
      // row loses nothing.
      outMatrix[rowctr][5] = z13 + z2;
      outMatrix[rowctr][3] = z13 - z2;
      outMatrix[rowctr][1] = z11 + z4;
      outMatrix[rowctr][7] = z11 - z4;
    }

    /* do second pass of the DCT */

    int colctr;

    // Same butterfly as the row pass, run down each column over the row results. After both passes
    // a flat block of value c gives 64(c-128) at [0][0] and zero elsewhere.
    for (colctr = 0; colctr < 8; ++colctr) {
        tmp0 = outMatrix[0][colctr] + outMatrix[7][colctr];
        tmp7 = outMatrix[0][colctr] - outMatrix[7][colctr];
        tmp1 = outMatrix[1][colctr] + outMatrix[6][colctr];
        tmp6 = outMatrix[1][colctr] - outMatrix[6][colctr];
        tmp2 = outMatrix[2][colctr] + outMatrix[5][colctr];
        tmp5 = outMatrix[2][colctr] - outMatrix[5][colctr];
        tmp3 = outMatrix[3][colctr] + outMatrix[4][colctr];
        tmp4 = outMatrix[3][colctr] - outMatrix[4][colctr];
        tmp10 = tmp0 + tmp3;
        tmp13 = tmp0 - tmp3;
        tmp11 = tmp1 + tmp2;
        tmp12 = tmp1 - tmp2;
        outMatrix[0][colctr] = tmp10 + tmp11;
        outMatrix[4][colctr] = tmp10 - tmp11;
        z1 = (tmp12 + tmp13) * 0.707106781d;
        outMatrix[2][colctr] = tmp13 + z1;
        outMatrix[6][colctr] = tmp13 - z1;
        tmp10 = tmp4 + tmp5;
        tmp11 = tmp5 + tmp6;
        tmp12 = tmp6 + tmp7;
        z5 = (tmp10 - tmp12) * 0.382683433d;
        z2 = (0.541196100d * tmp10) + z5;
        z4 = (1.306562965d * tmp12) + z5;
        z3 = tmp11 * 0.707106781d;
        z11 = tmp7 + z3;
        z13 = tmp7 - z3;
        outMatrix[5][colctr] = z13 + z2;
        outMatrix[3][colctr] = z13 - z2;
        outMatrix[1][colctr] = z11 + z4;
        outMatrix[7][colctr] = z11 - z4;
    }

    return outMatrix;
  }




  /**
   * Multiplies each fast-transform coefficient by its precomputed factor and rounds to nearest. A
   * flat block of 138 gives 640 at [0][0], and at quality 80 the luminance factor 1/48 yields
   * round(13.33) = 13.
   */
  public int[] scaleByFactor(double [][] blkIn, int tableChoice) {

    int i = 0;
    int u;
    int v;

    int [] fdctintArray = new int[blockSize*blockSize];

    for (u=0;u<blockSize;++u){
       for (v=0;v<blockSize;++v){
           // tableChoice must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
           fdctintArray[i] =  (int)Math.round(blkIn[u][v] *
                                ((double[])quantFactors[tableChoice])[i]);
           ++i;
       }
    }

    return fdctintArray;
  }

  /**
   * Divides by the integer quantizer alone, with no AAN or factor-8 correction. It therefore suits
   * coefficients already in plain DCT scale rather than the raw output of fastForwardDct.
   */
  public int[] quantize(double [][] blkIn, int tableChoice) {

    int i = 0;
    int u;
    int v;

    int [] fdctintArray = new int[blockSize*blockSize];

    for (u=0;u<blockSize;++u){
       for (v=0;v<blockSize;++v){
           // A double divided by an int stays a double, so Math.round rounds to nearest instead of
           // truncating. Halves round up, so -2.5 becomes -2.
           fdctintArray[i] =  (int)Math.round(blkIn[u][v] /
                                 ((int[])quantTables[tableChoice])[i]);
           ++i;
       }
    }

    return fdctintArray;
  }


}
