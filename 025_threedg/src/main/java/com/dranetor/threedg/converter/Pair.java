/*
 * Two mutable int fields with an empty constructor; both start at zero.
 */
package com.dranetor.threedg.converter;

class Pair {

    int first;

    int second;

    Pair() {
    }
}
