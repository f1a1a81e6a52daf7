// Stand-in for the unserved page indicator library (com.rd pageindicatorview): its animation kinds.
package com.rd.animation.type;

/** How the selected dot moves to the next page; the stand-in draws no animation. */
public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
