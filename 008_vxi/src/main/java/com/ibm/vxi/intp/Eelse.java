/*
 * A bare Node built with type 8 and class 32, adding no state or behavior.
 */
package com.ibm.vxi.intp;

final class Eelse extends Node {
    static final long serialVersionUID = 5200L;

    Eelse() {
        super(ELSE, EXECUTE_ITEM);
    }
}
