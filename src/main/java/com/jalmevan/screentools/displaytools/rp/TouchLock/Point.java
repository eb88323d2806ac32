package com.jalmevan.screentools.displaytools.rp.TouchLock;

/**
 * Top-left corner, in view pixels, where MyView draws the lock bitmap.
 */
class Point {
    // variables that stores
    // location of touch
    float x, y;
}
