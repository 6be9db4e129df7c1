/*
 * Stores the level of an SSML emphasis element as an integer code and turns that code back into
 * its keyword when the attributes are listed.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/*
 * SSML element <emphasis>
 */
final class Eemphasis extends SSMLItem {
	/*
	 * Set serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * level of the emphasis. Default is moderate.
	 */
	int level = 23;

	/*
	 * @see SSMLItem#SSMLItem(short, short)
	 */
	Eemphasis() {
		super(EMPHASIS, (short) (MISC_ITEM | TTS_ITEM));
	}

	/*
	 * @see Node#getAttributeAsInt(short)
	 */
	int getAttributeAsInt(short qn) throws IllegalArgumentException {
		int val;

		switch (qn) {
		case AttrType.A_LEVEL:
			val = level;
			break;
		default:
			val = super.getAttributeAsInt(qn);
			break;
		}
		return val;
	}

	/*
	 * @see Node#setAttributes(Attributes)
	 */
	void setAttributes(Attributes atts) {
		// AttrType turns the level keyword into a code, and getAttributes maps 22, 23, 24 and -21
		// back to keywords, so the two must agree.
		level = AttrType.getEmphasisLevelValue(atts);
	}

	/*
	 * @see Node#getAttributes()
	 */
	Attr[] getAttributes() {
		String val = null;

		// Any code other than these four leaves val null, and the level attribute is then listed
		// with a null value.
		switch (level) {
		case 22:
			val = "strong";
			break;
		case 23:
			val = "moderate";
			break;
		case 24:
			val = "reduced";
			break;
		case -21:
			val = "none";
			break;
		}
		return new Attr[] { new Attr("level", val) };
	}
}
