package com.dranetor.threedg.converter;

class Marker {

    Marker() {
    }
}
