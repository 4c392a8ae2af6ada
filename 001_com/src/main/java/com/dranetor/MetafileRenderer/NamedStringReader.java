package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Reader used to obtain a string.
 * 
 * 
 */
class NamedStringReader extends WordCountReader {
    @Override
    String readText( int charCount ) throws IOException
    {
        // Characters are read in the narrow form.
        return readNarrowString( charCount );
    }
}
