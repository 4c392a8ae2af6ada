/*
 * Transforms a byte buffer in place by XORing each byte with the current feedback register and
 * writing the incoming byte back into that register, so each later register is built from input
 * bytes. Single bytes go through transformByte, which calls the base class's nextBlock once the
 * register position reaches blockSize. transform first finishes a partly used register, then works
 * in whole blocks, then handles the tail byte by byte.
 */
package com.jalrolor.reports.common.encryption;

class CfbCipherStream extends BlockCipherStream {
   /**
    * Holds a copy of an input block taken before the XOR overwrites it, so those input bytes can
    * be restored into the register.
    */
   private byte[] savedBlock;

   public CfbCipherStream(Rijndael alg, byte[] iv) {
      this(alg, iv, 0);
   }

   public CfbCipherStream(Rijndael alg, byte[] iv, int feedbackSize) {
      super(alg, iv, feedbackSize);
      this.savedBlock = new byte[this.blockSize];
   }

   @Override
   public byte transformByte(byte b) {
      // nextBlock runs only when another byte is needed, so after a full block position stays at
      // blockSize and a later call resumes from there.
      if (this.position == this.blockSize) {
         this.nextBlock();
      }

      byte rb = (byte)(this.register[this.position] ^ b);
      // The input byte, not the XOR result, is fed back into the register.
      this.register[this.position++] = b;
      return rb;
   }

   @Override
   public void transform(byte[] buff, int offset, int count) {
      // Counts the bytes left unused in the current register; for example, blockSize 16 and
      // position 10 give 6.
      int partialCount = this.blockSize == this.position ? 0 : this.blockSize - this.position;

      for(int i = offset; i < offset + partialCount && i < count; ++i) {
         buff[i] = this.transformByte(buff[i]);
      }

      int i = offset + partialCount;
      if (this.position == this.blockSize) {
         this.nextBlock();
      }

      while(i + this.blockSize <= count) {
         // keep the input block, it becomes the next feedback register
         System.arraycopy(buff, i, this.savedBlock, 0, this.blockSize);

         // unrolled for a 16-byte block
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;
         buff[i] = (byte)(this.register[this.position++] ^ buff[i]);
         i++;

         // buff now holds the XOR results, so the saved input bytes are copied back to serve as
         // feedback.
         System.arraycopy(this.savedBlock, 0, this.register, 0, this.blockSize);
         this.nextBlock();
      }

      // Fewer than blockSize bytes remain; transformByte advances position, so the next call
      // continues mid-register.
      for(int j = i; j < count; ++j) {
         buff[j] = this.transformByte(buff[j]);
      }
   }
}
