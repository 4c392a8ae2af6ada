package com.dranetor.reports.common.encryption;

public class Processing
{
    // One column of a table-driven Rijndael round: four table lookups XORed with a round key word
    public static int processing(int[] table0, int[] table1, int[] table2, int[] table3, int word0, int word1, int word2, int word3, int[] roundKeys, int index)
    {
        return table0[word0 >> 24 & 0xff] ^ table1[word1 >> 16 & 0xff] ^ table2[word2 >> 8 & 0xff] ^ table3[word3 & 0xff] ^ roundKeys[index];
    }
}
