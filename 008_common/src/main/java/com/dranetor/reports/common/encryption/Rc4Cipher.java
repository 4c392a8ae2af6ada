package com.dranetor.reports.common.encryption;

/**
 * RC4 Cipher
 */
public class Rc4Cipher
{

	/**
	 * Transform the data in drData with the RC4 algorithm
	 * The transformed data will be placed in drData
	 * The data-array will not be copied, so this has to be done before
	 * The array drData will be changed
	 */
	public static void transform(byte[] drData, Rc4State state)
	{
		int returnByte = 0;

		for (int position = 0; position < drData.length; position++)
		{
			// NOTE: In Java byte values are signed, so they are masked with 0xFF
			// before being used as indices or added up.
			state.x = (byte)((state.x + 1) & 0xFF);
			state.y = (byte)(( state.sbox[(state.x & 0xFF)] + state.y) & 0xFF);

			byte temp = state.sbox[(state.x & 0xFF)];
			state.sbox[(state.x & 0xFF)] = state.sbox[(state.y & 0xFF)];
			state.sbox[(state.y & 0xFF)] = temp;

			int index = (state.sbox[(state.x & 0xFF)] + state.sbox[(state.y & 0xFF)]) & 0xFF;

			returnByte = state.sbox[index];

			drData[position] ^= returnByte;

		}
	}

	public static void transform(byte[] drData, byte[] btKeyData)
	{
		transform(drData, new Rc4State(btKeyData));
	}

	/**
	 * State for RC4 cipher
	 */
	public static final class Rc4State
	{
		/**
		 * Creates a RC4 state with the binary key
		 */
		public Rc4State(byte[] btKeyData)
		{
			setKey(btKeyData);
		}

		/**
		 * Reset state and calculate new key
		 * @param centralKey key bytes; an empty key leaves the identity permutation
		 */
		public void setKey(byte[] centralKey)
		{
			x = 0;	
			y = 0;
			
			// build identity permutation of sbox
			for (int v = 0; v < STATE_SIZE; v++)
			{
				sbox[v] = (byte) v;
			}
			
			int index1 = 0;
			int index2 = 0;
			
			final int nstate = sbox.length;
	        if (centralKey.length > 0)
	        {
				for (int counter = 0; counter < nstate; counter++)
				{
					// NOTE: java defaults to signed byte
					index2 = ((centralKey[counter % centralKey.length] + sbox[counter] + index2) & 0xFF);
	                //------------------------------------------------------------
	                byte temp = sbox[counter];
	                sbox[counter] = sbox[index2];
	                sbox[index2] = temp;
					//------------------------------------------------------------
				}
			}
		}

		//	 --- def members ---
		private final byte[] sbox = new byte[STATE_SIZE];
		private byte x;
		private byte y;
	}

	//---------------------------------------------------
	//	def members
	private static final int STATE_SIZE = 256;
	
	//--------------------------------------------------
	//constructors
	/**
	 * Constructs RC4 cipher
	 * @param d Data to use for initialization of state of RC4
	 */
	public Rc4Cipher(byte[] d) throws CloneNotSupportedException
	{
		super();
		this.key = d.clone();
		state = new Rc4State(key);
	}

	/**
	 * Process a stream of bytes
	 * @param dataarray Data to process
	 */
	public void process(byte[] dataarray)
	{
		transform(dataarray, state);
	}

	/**
	 * Reinitialize the state
	 */
	public void reset()
	{
		state.setKey(key);
	}

	// data members
	private final Rc4State state;
	private final byte[] key;
}
