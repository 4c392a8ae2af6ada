package com.dranetor.reports.formulas;

class StringScanner {
   private final String text;
   private final int length;
   private int position;

   StringScanner(String text) {
      this.text = text;
      this.length = text.length();
      this.position = 0;
   }

   // Returns '\0' at the end; a CR/LF pair in either order is read as a single '\n'.
   char readChar() {
      if (this.position >= this.length) {
         return '\u0000';
      } else {
         char current = this.text.charAt(this.position++);
         if (current != '\r' && current != '\n') {
            return current;
         } else if (this.position >= this.length) {
            return '\u0000';
         } else {
            char next = this.text.charAt(this.position);
            if ((next == '\r' || next == '\n') && next != current) {
               ++this.position;
            }

            return '\n';
         }
      }
   }

   int getLength() {
      return this.length;
   }

   int getPosition() {
      return this.position;
   }

   void setPosition(int newPosition) {
      this.position = Math.min(newPosition, this.length);
   }
}
