package com.ibm.vxi.intp;

/**
 * Small helpers shared by the node classes.
 */
final class Util
{
    private Util() {}

    /**
     * Returns a string of <code>n</code> spaces, used to indent printed elements.
     */
    static String pad(int n)
    {
        if (n <= 0) return "";
        char[] b = new char[n];
        java.util.Arrays.fill(b, ' ');
        return new String(b);
    }
}
