/*
 * Catch handler preset to the "nomatch" event; all other behaviour comes from Ecatch.
 */
package com.ibm.vxi.intp;

final class Enomatch extends Ecatch {
  static final long serialVersionUID = 5200L;

  Enomatch() {
    super();

    event = "nomatch";
  }
}
