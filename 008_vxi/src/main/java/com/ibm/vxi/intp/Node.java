/*
 * Base of the parsed element tree. Each node holds a type code from NodeType, a parent link and a
 * children array. addChild links a child and its parent both ways, and clear removes those links
 * recursively. Property, xml:lang and xml:base lookups walk up through the parents and fall back
 * to the IContext at the root. The attribute accessors throw by default, so subclasses override
 * only the ones they support. The toString variants print the subtree as nested tags.
 */
package com.ibm.vxi.intp;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * The base class for IntP nodes
 */
abstract class Node extends NodeType implements Serializable
{
    static final long serialVersionUID = 5200;  
    
    protected int uid;  // unique id
    /**
     * Element code from NodeType, for example PROPERTY, which getProperty tests when it scans the
     * children.
     */
    protected short type;
    protected short clas;
    protected Node p = null;        // parent
    protected Node[] c = null;      // children    

    protected Node(final short type, final short clas)
    {
        this.type = type;
        this.clas = clas;
        uid = 0;
    }

    protected Node()
    {
        this((short)0, (short)0);
    }

    /**
     * Copies the children into an array one slot larger on every add, so adding n children costs
     * quadratic copying. The last slot holds the new node, and the node's parent is set to this.
     */
    protected final void addChild(final Node node)
    {
        if (c == null) {
            c = new Node[1];
            c[0] = node;
        } else {
            final Node[] tmp = new Node[c.length+1];
            System.arraycopy(c, 0, tmp, 0, c.length);
            c = null;
            c = tmp;
            c[c.length-1] = node;
        }
        node.p = this;
    }

    /**
     * Depth-first: the children are cleared before this node drops its own links, so no parent or
     * child references stay in the subtree.
     */
    protected final void clear()
    {
        if (c != null) {
            for (int k=0; k<c.length; ++k)
                c[k].clear();
        }
        c = null;
        p = null;
    }
    
    protected String getElementName()
    {
        // Override this method to return the (optional) element name
        return null;
    }

    /**
     * Does nothing by default; nodes with attributes override it.
     */
    void setAttributes(final Attributes attrs) 
        throws IllegalArgumentException
    {
    }

    Attr[] getAttributes()
    {
        return null;
    }
    
    void validate() throws IllegalStateException {}

    /**
     * Default for every typed attribute getter: any name is unsupported unless a subclass
     * overrides the getter.
     */
    int getAttributeAsInt(final short name) throws IllegalArgumentException {
        throw new IllegalArgumentException("Unsupported attribute:" + name);
    }

    long getAttributeAsLong(final short name) throws IllegalArgumentException {
        throw new IllegalArgumentException("Unsupported attribute:" + name);
    }

    float getAttributeAsFloat(final short name) throws IllegalArgumentException {
        throw new IllegalArgumentException("Unsupported attribute:" + name);
    }

    String getAttributeAsString(final short name) throws IllegalArgumentException {
        throw new IllegalArgumentException("Unsupported attribute:" + name);
    }

    boolean getAttributeAsBoolean(final short name) throws IllegalArgumentException {
        throw new IllegalArgumentException("Unsupported attribute:" + name);
    }

    public String toString()
    {
        return toString(0);
    }

    /**
     * Prints one tag per line and indents each level of children by two more spaces than its
     * parent.
     */
    public String toString(final int pad)
    {
        final StringBuffer buff = new StringBuffer(Util.pad(pad));
        String className = null;

        className = getElementName();
        if (className == null) {
            // Without an element name, the tag comes from the simple class name minus its first
            // character and anything from the last underscore, for example Eproperty gives
            // "property".
            className = getClass().getName();
            className = className.substring(className.lastIndexOf('.')+2);
            if (className.indexOf('_') > -1)
                className = className.substring(0, className.lastIndexOf('_'));
        }
        buff.append("<").append(className);

        final Attr[] allowedAttrs = getAttributes();
        if (allowedAttrs != null) {
            for (int n=0; n<allowedAttrs.length; ++n) {
                final String value = allowedAttrs[n].toString();
                // Only attributes whose text is non-null are printed, each preceded by a space.
                if (value != null) {
                    buff.append(' ').append(allowedAttrs[n]);
                }
            }
        }
        buff.append('>').append('\n');

        if (c != null) {
            for (int k=0; k<c.length; ++k) {
                buff.append(c[k].toString(pad+2));
            }
        }
        
        buff.append(Util.pad(pad)).append("</").append(className).append(">\n");
        return buff.toString();
    }

    /**
     * Same output as toString(int) but without newlines or indentation, appended into the caller's
     * buffer so a whole subtree shares one buffer.
     */
    public StringBuffer toString(final StringBuffer buff)
    {
        String className = null;

        className = getElementName();
        if (className == null) {
            className = getClass().getName();
            className = className.substring(className.lastIndexOf('.')+2);
            if (className.indexOf('_') > -1)
                className = className.substring(0, className.lastIndexOf('_'));
        }
        buff.append("<").append(className);

        final Attr[] allowedAttrs = getAttributes();
        if (allowedAttrs != null) {
            for (int n=0; n<allowedAttrs.length; ++n) {
                final String value = allowedAttrs[n].toString();
                if (value != null) {
                    buff.append(' ').append(allowedAttrs[n]);
                }
            }
        }
        buff.append('>');

        if (c != null) {
            for (int k=0; k<c.length; ++k) {
                c[k].toString(buff);
            }
        }
        
        buff.append("</").append(className).append(">");
        return buff;
    }

    String toStringTag()
    {
        return toStringTag(20);
    }

    /**
     * Returns only the opening tag at a fixed width of pad characters: setLength cuts longer text
     * and fills shorter text with null characters.
     */
    String toStringTag(final int pad)
    {
        final StringBuffer buff = new StringBuffer(pad);
        String className = null;

        className = getElementName();
        if (className == null) {
            className = getClass().getName();
            className = className.substring(className.lastIndexOf('.')+2);
            if (className.indexOf('_') > -1)
                className = className.substring(0, className.lastIndexOf('_'));
        }
        buff.append("<").append(className);

        final Attr[] allowedAttrs = getAttributes();
        if (allowedAttrs != null) {
            for (int n=0; n<allowedAttrs.length; ++n) {
                final String value = allowedAttrs[n].toString();
                if (value != null) {
                    buff.append(' ').append(allowedAttrs[n]);
                }
            }
        }
        buff.append('>');
        buff.setLength(pad);
        return buff.toString();
    }

    /**
     * Children are scanned from last to first, so a later property child overrides an earlier one
     * with the same name. The fast reference check comes before equals. If no child matches, the
     * search moves to the parent, and at the root it goes to the context.
     */
    String getProperty(final IContext ctx, final String name)
    {
        // search children
        if (c != null) {
            for (int k=c.length-1; k>-1; --k) {
                if (c[k].type == PROPERTY &&
                    (((Eproperty)c[k]).name == name ||
                    ((Eproperty)c[k]).name.equals(name))) {
                    return ((Eproperty)c[k]).value;
                }
            }
        }
        return (p != null ? p.getProperty(ctx, name) : ctx.getProperty(this, name));
    }

    /**
     * The map is created only when the first property is found. Because existing keys are never
     * replaced, the nearest and latest definition of each name wins as the walk moves toward the
     * root and the context.
     */
    HashMap getProperties(final IContext ctx, HashMap map)
    {
        if (c != null) {
            for (int k=c.length-1; k>-1; --k) {
                if (c[k].type == PROPERTY) {
                    if (map == null) map = new HashMap();
                    if (!map.containsKey(((Eproperty)c[k]).name)) {
                        map.put(((Eproperty)c[k]).name, ((Eproperty)c[k]).value);
                    }
                }
            }
        }
        return (p != null ? p.getProperties(ctx, map) : ctx.getProperties(this, map));
    }

    Locale getXMLLang(final IContext ctx)
    {
        // search hierarchy for an xml:lang attribute
        return (p != null ? p.getXMLLang(ctx) : ctx.getXMLLang(this));
    }

    URI getXMLBase(final IContext ctx)
    {
        // search hierarchy for an xml:base attribute
        return (p != null ? p.getXMLBase(ctx) : ctx.getXMLBase(this));
    }

    /**
     * Default returns null; executable nodes override it.
     */
    Object exec(final IContext ctx) throws CatchEvent {
        return null;
    }

    final void breakBefore(final IContext ctx)
    {
        ctx.breakBefore(this);
    }

    /**
     * Removes all spaces, then puts exactly one space between the remaining characters, for
     * example "12 3" gives "1 2 3". An empty or all-space value gives "". The buffer is twice the
     * input length, which covers one character plus one space per input character.
     */
    final String normalizeDtmfAttr(final String value)
    {
        final char[] oldDTMF = value.toCharArray();
        final char[] newDTMF = new char[oldDTMF.length*2];

        int index = 0;
        for(int n=0;n<oldDTMF.length;n++){
        	if (oldDTMF[n] == ' ')
        		continue;
            newDTMF[index++]=oldDTMF[n]; 
            newDTMF[index++]=' ';
        }
        // index-1 drops the trailing space added after the last character.
        return new String(newDTMF, 0, index > 0 ? index-1 : 0);
    }
}
