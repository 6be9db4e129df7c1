/*
 * Holds the text of an example element and prints it back as markup wrapped in a CDATA section.
 */
package com.ibm.vxi.intp;

/*
 * VXML element to wrap the <example><![CDATA[ some text ]]></example>
 */
final class Eexample extends Node {
	/*
	 * serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * Constructor to initialize the type (60) and capabilities (0001 0100 0000).
	 */
	Eexample() {
		super(EXAMPLE, (short) (MISC_ITEM | SRGS_ITEM));
	}

	/*
	 * @see com.ibm.vxi.intp.Node#toString(int)
	 */
	public String toString(int level) {
		StringBuffer sb = new StringBuffer(Util.pad(level));
		String tag = getClass().getName();
		// The +2 skips both the package dot and the leading E of the class name, so Eexample
		// yields the tag example.
		tag = tag.substring(tag.lastIndexOf('.') + 2);
		sb.append("<").append(tag).append('>').append('\n');
		sb.append("<![CDATA[");

		if (c != null) {
			for (int i = 0; i < c.length; i++) {
				// Children are printed two levels deeper, and the closing CDATA marker follows
				// them with no newline of its own.
				sb.append(c[i].toString(level + 2));
			}
		}

		sb.append("]]>");
		sb.append(Util.pad(level)).append("</").append(tag).append(">\n");
		return sb.toString();
	}
}
