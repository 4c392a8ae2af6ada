package com.jalrolor.reports.common.encryption;

public class Processing
{
    // One table-driven round column: looks up each state byte in its table and mixes in the round key.
    public static int processing(int[] c0,int[] c1,
        int[] c2,int[] c3,
        int s0,
        int s1,
        int s2,
        int s3,
        int[] KE,int ke_index)
    {
        return c0[255 &(s0 >> 24)] ^ c1[255 &(s1 >> 16)] ^ c2[255 &(s2 >> 8)] ^ c3[255 &(s3 >> 0)] ^ KE[ke_index];
    }
}
