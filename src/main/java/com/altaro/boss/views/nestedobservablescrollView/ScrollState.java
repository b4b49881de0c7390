package com.altaro.boss.views.nestedobservablescrollView;

/**
 * Direction of the last scroll when a touch ends: UP when the content moved up (the finger went
 * up), DOWN the other way, STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
