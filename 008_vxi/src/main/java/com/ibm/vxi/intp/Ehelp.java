/*
 * Catch handler preset to the 'help' event by its constructor.
 */
package com.ibm.vxi.intp;

/**
 * Public class for system or user specified 'help' events.
 */
final class Ehelp extends Ecatch
{
	static final long serialVersionUID = 5200L;

	/**
	 * Package instantiation.
	 */
	Ehelp()
	{
		super();
		this.event	= "help";
	}
}
