/*
 * A catch handler for the event named error that keeps all of Ecatch's behaviour and only presets
 * the event name.
 */
package com.ibm.vxi.intp;

/*
 * element for catch <error></error>
 */
final class Eerror extends Ecatch {
	/*
	 * set serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * @see Ecatch#Ecatch()
	 */
	Eerror() {
		this.event = "error";
	}
}
