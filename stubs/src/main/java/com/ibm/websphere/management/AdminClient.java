/*
 * Stand-in for the application server's remote admin client interface (com.ibm.websphere.management).
 * Only held as a field type by the toolkit's server control; none of its operations are called.
 */
package com.ibm.websphere.management;

public interface AdminClient {
}
