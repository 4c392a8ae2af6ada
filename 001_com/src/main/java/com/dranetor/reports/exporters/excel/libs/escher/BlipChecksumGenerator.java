package com.dranetor.reports.exporters.excel.libs.escher;

/**
 * Holds one digest that is reused across calls, so an instance must not be shared between threads.
 */
class BlipChecksumGenerator
{
   private ChecksumDigest digest = null;

   /**
    * Comparable checksum of a blip.
    */
   public static class BlipChecksum implements Comparable<BlipChecksum>
   {
      /**
       * the hash itself
       */
      byte[] hash;

      /**
       * The source must hold at least 16 bytes; only the first 16 are kept, and a shorter array
       * throws from arraycopy.
       */
      BlipChecksum(byte[] b)
      {
         // Don't keep a reference to the original buffer, copy the contents
         hash = new byte[16];
         System.arraycopy(b, 0, hash, 0, 16);
      }

      /**
       * @return the hash.
       */
      byte[] getHash()
      {
         return hash;
      }

      /*
       * @see java.lang.Comparable#compareTo(java.lang.Object)
       */
      public int compareTo(BlipChecksumGenerator.BlipChecksum o)
      {
         byte[] otherHash = o.getHash();
         
         // Compares byte by byte as signed Java bytes, so 0x80 sorts before 0x7F; the order is
         // consistent but not unsigned lexicographic.
         for(int i = 0; i < 16; ++ i)
         {
            if(otherHash[i] != this.hash[i])
            {
               return (this.hash[i] < otherHash[i])? -1 : 1;
            }
         }
         
         return 0;
      }
   }
   
   /**
    * Default ctor.
    */
   public BlipChecksumGenerator()
   {
   }

   /**
    * @param data the blip data
    * @return the checksum of the data
    */
   public BlipChecksum computeChecksum(byte[] data)
   {
      // The digest is created on the first call and then reset and reused for every later call.
      if(null == digest)
         digest = new ChecksumDigest();

      digest.reset();
      // A null data array throws NullPointerException here; an empty array still yields a 16-byte
      // checksum.
      digest.updateBytes(data, 0, data.length);
      byte[] hash = digest.computeDigest();

      return new BlipChecksum(hash);
   }
}
