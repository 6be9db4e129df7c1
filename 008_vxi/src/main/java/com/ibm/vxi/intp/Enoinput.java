/*
 * Catch handler preset to the "noinput" event; everything else comes from Ecatch.
 */
package com.ibm.vxi.intp;

final class Enoinput extends Ecatch {
  static final long serialVersionUID = 5200L;

  Enoinput() {
    super();

    event = "noinput";
  }
}
