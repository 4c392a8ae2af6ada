package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Reader used to obtain a string.
 */
class StringReader2 extends WordCountReader {
  @Override
  String readText( int charCount ) throws IOException {
    // Characters are read in the wide form.
    return readWideString( charCount );
  }
}
