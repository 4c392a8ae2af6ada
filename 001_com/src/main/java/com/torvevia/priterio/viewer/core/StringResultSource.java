package com.torvevia.priterio.viewer.core;

// A record source that can tell whether it supplies a string result
// stream and which encoding that stream uses.
//
public interface StringResultSource extends RecordSource {
    boolean isStringResultStream();
    String getContentEncoding();
}
