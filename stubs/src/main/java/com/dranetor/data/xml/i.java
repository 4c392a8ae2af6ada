// Stand-in for the maker's XML data engine: turns a parsed chunk of the document into record nodes.
package com.dranetor.data.xml;

import java.util.List;

import org.w3c.dom.Node;

public class i {
   private final List chunk;

   public i(List chunk) {
      this.chunk = chunk;
   }

   /** The node of the chunk's entry at that index, or null. */
   public n a(int index) {
      if (index < 0 || index >= chunk.size() || !(chunk.get(index) instanceof Node)) {
         return null;
      }
      return new n((Node) chunk.get(index));
   }
}
