/*
 * Keeps an RC4-style byte permutation and two indices in StateTable and XORs data in place with
 * the keystream they produce, so the same call both encrypts and decrypts. The static crypt(data,
 * key) starts a fresh keystream on every call, while an ArcFour instance keeps one StateTable
 * across process calls until resetState rebuilds it from its own key copy.
 */
package com.jalrolor.reports.common.encryption;

public class ArcFour
{
    public static final class StateTable
    {
        public StateTable(byte[] key)
        {
            scheduleKey(key);
        }

        public void scheduleKey(byte[] key)
        {
            iIndex = 0;
            jIndex = 0;
            for (int i = 0; i < 256; i++)
            {
                state[i] = (byte)i;
            }

            int i = 0;
            int j = 0;
            int S_length = state.length;
            // An empty key skips the mixing loop and leaves state as the identity permutation.
            if (key.length > 0)
            {
                for (i = 0; i < S_length; i++)
                {
                    // Addition binds tighter than &, so the signed sum wraps into 0..255; a key
                    // byte of -1 adds as 255 modulo 256.
                    j = key[i % key.length]+state[i]+j & 255;
                    byte Temp = state[i];
                    state[i] = state[j];
                    state[j] = Temp;
                }
            }
        }

        private final byte[] state = new byte[256];
        private byte iIndex;
        private byte jIndex;
    }

    public static void crypt(byte[] data,StateTable tabInfo)
    {
        for (int i = 0; i < data.length; i++)
        {
            // iIndex and jIndex are kept as signed bytes, so every use is masked with 255; an
            // index of 128 is held as -128, and 255 & -128 gives 128 again.
            tabInfo.iIndex = (byte)(tabInfo.iIndex+1 & 255);
            tabInfo.jIndex = (byte)(tabInfo.state[255 & tabInfo.iIndex]+tabInfo.jIndex & 255);
            byte Temp = tabInfo.state[255 & tabInfo.iIndex];
            tabInfo.state[255 & tabInfo.iIndex] = tabInfo.state[255 & tabInfo.jIndex];
            tabInfo.state[255 & tabInfo.jIndex] = Temp;
            int t = (255 &(tabInfo.state[255 & tabInfo.iIndex]+tabInfo.state[255 & tabInfo.jIndex])) & 255;
            data[i] ^= tabInfo.state[t];
        }
    }

    public static void crypt(byte[] data,byte[] key)
    {
        crypt(data,new StateTable(key));
    }

    public ArcFour(byte[] key)
    {
        // Cloning lets resetState replay the same keystream even if the caller later changes its
        // array.
        this.key = key.clone();
        stateTable = new StateTable(this.key);
    }

    public void process(byte[] data)
    {
        crypt(data,stateTable);
    }

    public void resetState()
    {
        stateTable.scheduleKey(key);
    }

    private final byte[] key;
    private final StateTable stateTable;
    private static final int STATE_SIZE = 256;
}
