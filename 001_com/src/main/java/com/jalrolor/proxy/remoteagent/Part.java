/*
 * Plain holder that pairs an integer kind and a label with a raw byte array.
 */
package com.jalrolor.proxy.remoteagent;

final class Part {
   String label = null;
   byte[] bytes = null;
   int kind = -1;

   Part(int aKind, String aLabel, byte[] aData) {
      this.bytes = aData;
      this.label = aLabel;
      this.kind = aKind;
   }
}
