/*
 * Packs a fixed count of bits 32 per int, with bit i in word i>>5 at position i&31. Only set
 * checks the range, and it accepts 0 through size inclusive.
 */
package com.dranetor.reports.common;

public final class FixedSizeBitSet {
   private int[] bits;
   private int size;
 
   public FixedSizeBitSet(int size) {
      this.size = size;
      // The extra word lets index size itself fit: size 32 gives two words.
      this.bits = new int[(this.size /32) + 1];
   }
   
   public FixedSizeBitSet(int[] bits) {
      // Size counts every bit of the given words, and one spare word is added past them.
      this.size = bits.length * 32;
      this.bits = new int[bits.length + 1];

      for (int i =0; i < bits.length; i++)
      {
         this.bits[i] = bits[i];
      }
   }
   
    public FixedSizeBitSet(FixedSizeBitSet src)
	{
		this(src.size());
    	
   		// Copies one bit at a time through get and set into a new set of the same size.
   		for (int i=0; i<src.size(); i++){
			if (src.get(i))
				set(i);
		}
	}    
   /**
     * Sets the bit at the given index.
     */
    public void set(int bitIndex)
    {
    	if ((bitIndex < 0) || (bitIndex > this.size)){
    		throw new ArrayIndexOutOfBoundsException("");
    	}
    	
        // Example: index 37 maps to word 1 (37>>5) and bit 5 (37&31), giving mask 0x20.
        int foo = bitIndex >> 5;
        this.bits[foo] |= (1 << (bitIndex & 31));
        
    }
 
	/**
     * Clears the bit at the given index.
     */
    public void clear(int bitIndex) 
    {
         int foo = bitIndex >> 5;
        this.bits[foo] &= ~(1 << (bitIndex & 31));
    }
    
    /**
     * Returns the bit at the given index.
     */
    public boolean get(int bitIndex) 
    {
     
        int foo = bitIndex >> 5;
        return (this.bits[foo] & (1 << (bitIndex & 31))) != 0;
    }
    
    public int size() {
    	return this.size;
    }
}
