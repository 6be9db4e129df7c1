package com.ibm.vxi.intp;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * The utility class holding the boolean features of the <code>Interpreter</code>, the
 * companion of <code>PropertyDescriptor</code>.
 * <br>
 * <table border="1" width="90%">
 * <tr><th>Feature Name</th><th>Default</th><th>Description</th></tr>
 * <tr><td>com.ibm.vxi.intp.dtdvalidate</td><td>false</td>
 *     <td>Validate VoiceXML documents against their DTD.</td></tr>
 * <tr><td>com.ibm.vxi.intp.caching</td><td>true</td>
 *     <td>Cache fetched resources.</td></tr>
 * <tr><td>com.ibm.vxi.intp.ifmodified</td><td>true</td>
 *     <td>Revalidate cached resources with If-Modified-Since requests.</td></tr>
 * <tr><td>com.ibm.vxi.intp.debugmode</td><td>false</td>
 *     <td>Send breakpoint events to the browser events listener.</td></tr>
 * </table>
 */
public class FeatureDescriptor {

	public static final String DTD_VALIDATE = "com.ibm.vxi.intp.dtdvalidate";

	public static final String CACHING = "com.ibm.vxi.intp.caching";

	public static final String IF_MODIFIED = "com.ibm.vxi.intp.ifmodified";

	public static final String DEBUG_MODE = "com.ibm.vxi.intp.debugmode";

	/**
	 * Constructor - to build a default descriptor
	 */
	public FeatureDescriptor() {
	}

	public void setFeature(String name, boolean value)
			throws DescriptorException, DescriptorSealedException {
		int which;
		if ((which = lookup(name)) > -1) {
			if (features[which].sealed) {
				throw new DescriptorSealedException(name + " is sealed");
			}
			features[which].value = value;
		} else {
			throw new DescriptorException("Invalid Feature name");
		}
	}

	public boolean getFeature(String name) throws DescriptorException {
		int which;
		if ((which = lookup(name)) > -1) {
			return features[which].value;
		}
		throw new DescriptorException("Invalid Feature name");
	}

	public Enumeration getFeatures() {
		return new Enumeration() {
			private int i = 0;

			public boolean hasMoreElements() {
				return i < features.length;
			}

			public Object nextElement() {
				if (hasMoreElements()) {
					return features[i++].name;
				}
				throw new NoSuchElementException("No more elements");
			}
		};
	}

	public boolean isSealed(String name) throws DescriptorException {
		int which;
		if ((which = lookup(name)) > -1) {
			return features[which].sealed;
		}
		throw new DescriptorException("Feature " + name + " is unknown");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(128);
		sb.append("[FeatureDescriptor ");
		for (int i = 0; i < features.length; i++) {
			sb.append('(').append(features[i].name)
			  .append('=').append(features[i].value).append(") ");
		}
		sb.append(']');
		return sb.toString();
	}

	void setSealed(boolean sealVal) {
		for (int i = 0; i < features.length; i++) {
			features[i].sealed = sealVal;
		}
	}

	void setSealed(String name, boolean sealVal) {
		features[lookup(name)].sealed = sealVal;
	}

	private int lookup(final String fName) {
		for (int i = 0; i < features.length; i++) {
			if (features[i].name.equals(fName)) {
				return i;
			}
		}
		return -1;
	}

	private final Feature[] features = {
			new Feature(DTD_VALIDATE, false),
			new Feature(CACHING, true),
			new Feature(IF_MODIFIED, true),
			new Feature(DEBUG_MODE, false) };

	private static final class Feature {
		Feature(String name, boolean value) {
			this.name = name;
			this.value = value;
			this.sealed = false;
		}

		String name; // name of feature
		boolean value; // value of feature
		boolean sealed; // true if feature is immutable
	}

	/**
	 * Builds a descriptor from properties: each known feature set to "true" or "false"
	 * takes that value, others keep their defaults.
	 */
	public final static FeatureDescriptor make(Properties props) {
		FeatureDescriptor fd = new FeatureDescriptor();
		for (int i = 0; i < fd.features.length; i++) {
			String value = props.getProperty(fd.features[i].name);
			if (value != null) {
				value = value.trim();
				if (value.equalsIgnoreCase("true")) {
					fd.features[i].value = true;
				} else if (value.equalsIgnoreCase("false")) {
					fd.features[i].value = false;
				}
			}
		}
		return fd;
	}
}
