package com.velnelin.dc_kline;

/**
 * Holds one constant that the static block below always sets to false.
 */
class FloatWindowMessageApi$1 {
    static final boolean assertionsOff;

    static {
        assertionsOff = false;
    }
}
