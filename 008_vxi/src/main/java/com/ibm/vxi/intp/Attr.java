package com.ibm.vxi.intp;

import java.io.Serializable;

/**
 * A name/value pair describing one attribute of a <code>Node</code>, used to print an
 * element back as XML text. <code>toString</code> yields <code>name="value"</code>, or
 * <code>null</code> when the attribute holds no value (a null object or one of the
 * AttrType "no value" sentinels), so callers can skip absent attributes.
 */
final class Attr implements Serializable
{
    static final long serialVersionUID = 5200L;

    /** attribute name */
    String name;
    /** attribute value as text, null when absent */
    String value;

    Attr(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    Attr(String name, Object value)
    {
        this(name, value != null ? value.toString() : null);
    }

    Attr(String name, int value)
    {
        this(name, value == AttrType.NO_INT_VALUE ? null : Integer.toString(value));
    }

    Attr(String name, long value)
    {
        this(name, value == AttrType.NO_LONG_VALUE ? null : Long.toString(value));
    }

    Attr(String name, float value)
    {
        this(name, value == AttrType.NO_FLOAT_VALUE ? null : Float.toString(value));
    }

    Attr(String name, boolean value)
    {
        this(name, String.valueOf(value));
    }

    Attr(String name, int value, String unit)
    {
        this(name, value == AttrType.NO_INT_VALUE ? null : Integer.toString(value) + unit);
    }

    Attr(String name, long value, String unit)
    {
        this(name, value == AttrType.NO_LONG_VALUE ? null : Long.toString(value) + unit);
    }

    public String toString()
    {
        if (value == null) return null;
        StringBuffer b = new StringBuffer(name.length() + value.length() + 3);
        b.append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '"': b.append("&quot;"); break;
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            default: b.append(ch);
            }
        }
        return b.append('"').toString();
    }
}
