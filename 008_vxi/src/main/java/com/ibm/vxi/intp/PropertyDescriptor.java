package com.ibm.vxi.intp;

import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The utility class for creating an object to hold/get configuration
 * parameters for the <code>Interpreter</code>.  After the object has
 * been created you can use the appropriate set methods to modify the
 * values of the settable parameters.
 * <br>
 * <br>
 * The following parameters may be set and reported on using the
 * <code>PropertyDescriptor</code>:<br><br>
 * <table border="1" width="90%">
 * <tr>
 *   <th scope="col">Property Name</th>
 *   <th scope="col">Default Value</th>
 *   <th scope="col">Property Description</th>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fetchthreads</td>
 * <td>Integer(11)</td>
 * <td>Size of the pool of threads for processing fetches.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fetchexpire</td>
 * <td>Long(86400000)</td>
 * <td>Time when opaque objects assumed expired by fetch mechanism.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fetchtimeout</td>
 * <td>Long(20000)</td>
 * <td>Time at which a fetch timeout is generated.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.calltimeout</td>
 * <td>Long(-1)</td>
 * <td>Time out for each ECMAScript call</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.ppCapacity</td>
 * <td>Integer(19)</td>
 * <td>Capacity for the cache of prepared <code>Parser</code> objects.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.ppPreload</td>
 * <td>Integer(3)</td>
 * <td>Number of parser instances to prepare for at interpreter startup.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.locales</td>
 * <td>Locale.getDefault()<br><b>user's default</b></td>
 * <td>Array of Locale objects this <code>Document</code> is parsed in.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fcsize</td>
 * <td>Integer(9182)</td>
 * <td>The size of the cache in bytes.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fcthold</td>
 * <td>Integer(80)</td>
 * <td>The higher percentage of cache fill which triggers the culling operation.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.fselen</td>
 * <td>Integer(255)</td>
 * <td>The maximum number of bytes an object may occupy to be considered for caching.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.mcsize</td>
 * <td>Integer(2048)</td>
 * <td>The size of the in-memory cache in bytes.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.cachename</td>
 * <td>String({user.home}/vxicache)</td>
 * <td>the filesystem location of the cache</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.builtinurl</td>
 * <td>String("file:/")</td>
 * <td>the site-specific URI pointing to the built-in files for this interpreter.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.sitedoc</td>
 * <td>String("file:/")</td>
 * <td>the site-specific URI pointing to the cached site-specific interpreter doc.</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.ositedoc</td>
 * <td>String("")</td>
 * <td>the application-override URI for the interpreter configuration doc</td>
 * </tr>
 * <tr>
 * <td>com.ibm.vxi.intp.ovbrs</td>
 * <td>Object[](0)</td>
 * <td>the application-override array of <code>VoiceBrowserRegistry.ServiceEntry</code> data</td>
 * </tr>
 * </table>
 */
public class PropertyDescriptor {
	/**
	 * Constructor - to build a default descriptor
	 */
	public PropertyDescriptor() {
	}

	/**
	 * The VXML Property name for the built-in URL
	 */
	public static final String BUILTIN_URL = "com.ibm.vxi.intp.builtinurl";

	/**
	 * The vxml property name used to obtain the URL of the site doc
	 */
	public static final String SITE_DOC = "com.ibm.vxi.intp.sitedoc";
	
	/**
	 * The vxml property name used to obtain a possible application
	 * override of the platform configuration doc.
	 */
	public static final String OVERRIDE_SITE_DOC = "com.ibm.vxi.intp.ositedoc";

	/**
	 * The value used to initialize the capacity of the parse cache
	 */
	public static final String PP_CAPACITY = "com.ibm.vxi.intp.ppCapacity";

	/**
	 * The number of interpretation engine resources to preload 
	 */
	public static final String PP_PRELOAD = "com.ibm.vxi.intp.ppPreload";

	/**
	 * A comma separated list of valid Locale names
	 */
	public static final String LOCALE_LIST = "com.ibm.vxi.intp.locales";

	/**
	 * the VXML Property name to report the size of the caching subsystem
	 */
	public static final String CACHE_FC_SIZE = "com.ibm.vxi.intp.fcsize";

	/**
	 * the VXML Property name to report the maximum percentage of filled cache
	 * which triggers a culling operation
	 */
	public static final String CACHE_FC_THOLD = "com.ibm.vxi.intp.fcthold";

	/**
	 * the VXML Property name which is the maximum length of an object below
	 * which a FileSystem cache is to be used.
	 */
	public static final String CACHE_FSE_LEN = "com.ibm.vxi.intp.fselen";

	/**
	 * the VXML Property name which names the FileSystem store for the caching
	 * subsystem
	 */
	public static final String CACHE_NAME = "com.ibm.vxi.intp.cachename";

	/**
	 * the VXML Property name to report the size of the memory cache
	 */
	public static final String CACHE_MC_SIZE = "com.ibm.vxi.intp.mcsize";

	/**
	 * the VXML Property name to report the expire time for the fetch mechanism
	 */
	public static final String FETCH_EXPIRES = "com.ibm.vxi.intp.fetchexpire";

	/**
	 * the VXML Property name for the size of the pool of fetch worker threads
	 */
	public static final String FETCH_THREADS = "com.ibm.vxi.intp.fetchthreads";

	/**
	 * the VXML Property name for the fetch timeout
	 */
	public static final String FETCH_TIMEOUT = "com.ibm.vxi.intp.fetchtimeout";

	/**
	 * the VXML Property name to obtain the ECMAScript call timeout
	 */
	public static final String CALL_TIMEOUT = "com.ibm.vxi.intp.calltimeout";
	
	/**
	 * the vxml property name to obtain an array of <code>ServiceEntry</code>
	 * application override values.
	 */
	public static final String OVERRIDE_SERVICES = "com.ibm.vxi.intp.ovbrs";	
 
	/**
	 * Set the value of a property by name
	 * 
	 * @param name
	 *            of the property.
	 * @param value
	 *            the value of the property.
	 * @exception DescriptorSealedException
	 *                thrown when you attempt to set a sealed property.
	 * @exception DescriptorException
	 *                thrown when you attempt to set a non-existent property.
	 */
	public void setProperty(String name, Object value)
			throws DescriptorException, DescriptorSealedException {
		int which;
		if ((which = lookup(name)) > -1) {
			if (value == null)
				throw new NullPointerException("Invalid Property Value");
			if (properties[which].sealed) {
				throw new DescriptorSealedException(name + " is sealed");
			} else {
				properties[which].value = value;
			}
		} else {
			throw new DescriptorException("Invalid Property name");
		}
	}

	/**
	 * Get the current value of a specified property.
	 * 
	 * @param name
	 *            of the property.
	 * @return the current value of the specified property.
	 * @exception DescriptorException
	 *                thrown when you attempt to get a non-existent property.
	 */
	public Object getProperty(String name) throws DescriptorException {
		int which;
		Object obj = null;

		if ((which = lookup(name)) > -1) {
			obj = properties[which].value;
		} else {
			throw new DescriptorException("Invalid Property name");
		}
		return obj;
	}

	/**
	 * Get an <code>Enumeration</code> of the property names from this
	 * descriptor.
	 * 
	 * @return an <code>Enumeration</code> object of the names.
	 */
	public Enumeration getProperties() {
		return new Enumeration() {
			private int i = 0;

			public boolean hasMoreElements() {
				if (i < properties.length)
					return true;
				return false;
			}

			public Object nextElement() {
				if (hasMoreElements()) {
					return properties[i++].name;
				}
				throw new NoSuchElementException("No more elements");
			}
		};
	}

	/**
	 * Get a <code>String</code> description of the property names and values.
	 * 
	 * @return a <code>String</code> containing the description.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(128);
		sb.append("[PropertyDescriptor ");
		for (int i = 0; i < properties.length; i++) {
			sb.append('(').append(properties[i].name)
			  .append('=').append(properties[i].value).append(") ");
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Set the values of all unsealed properties to their default values.
	 * 
	 * @exception DescriptorSealedException
	 *                thrown when you attempt to reset a sealed property.
	 */
	public void reset() throws DescriptorSealedException {
		// first, make sure all properties are unsealed
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].sealed) {
				throw new DescriptorSealedException("Property "
						+ properties[i].name + " is sealed");
			}
		}
		// then, reset all values to default values
		_reset();
	}

	/**
	 * Get the sealed state of the property.
	 * 
	 * @param name
	 *            of the property to get the sealed state of.
	 * @return <code>true</code> if this property is sealed.
	 * @exception DescriptorException
	 *                thrown when you attempt to get non-existent property.
	 */
	public boolean isSealed(String name) throws DescriptorException {
		int which;
		if ((which = lookup(name)) > -1) {
			return properties[which].sealed;
		} else {
			throw new DescriptorException("Property " + name + " is unknown");
		}
	}

	/**
	 * hook to allow model to seal or unseal all properties
	 */
	void setSealed(boolean sealVal) {
		for (int i = 0; i < properties.length; i++) {
			properties[i].sealed = sealVal;
		}
	}

	/**
	 * hook to allow model to seal a specific property
	 */
	void setSealed(String name, boolean sealVal) {
		int which;

		which = lookup(name);
		properties[which].sealed = sealVal;
	}

	/**
	 * lookup and return index of pName
	 */
	private int lookup(final String pName) {
		int i = 0;
		boolean found = false;
		for (i = 0; i < properties.length; i++) {
			if (properties[i].name.equals(pName)) {
				found = true;
				break;
			}
		}
		if (!found) i = -1;
		return i;
	}

	/**
	 * defaults
	 */
	private void _reset() {
		properties[0].value = DEF_FETCH_THREADS;
		properties[1].value = DEF_FETCH_EXPIRES;
		properties[2].value = DEF_CACHE_MC_SIZE;
		properties[3].value = DEF_CACHE_FSE_LEN;
		properties[4].value = DEF_CACHE_FC_THOLD;
		properties[5].value = DEF_CACHE_FC_SIZE;
		properties[6].value = DEF_CACHE_NAME;
		properties[7].value = DEF_CALL_TIMEOUT;
		properties[8].value = DEF_FETCH_TIMEOUT;
		properties[9].value = DEF_PP_CAPACITY;
		properties[10].value = DEF_PP_PRELOAD;
		properties[11].value = new Locale[] { Locale.getDefault() };
		properties[12].value = DEF_SITE_DOC;
		properties[13].value = DEF_BUILTIN_URL;
		properties[14].value = EMPTY_STRING;
		properties[15].value = EMPTY_ARRAY;
	}

	/**
	 * the property table
	 */
	private final Property[] properties = {
			/* fetchthreads */ new Property(FETCH_THREADS, DEF_FETCH_THREADS),
			/* fetchexpire */ new Property(FETCH_EXPIRES, DEF_FETCH_EXPIRES),
			/* mcsize */ new Property(CACHE_MC_SIZE, DEF_CACHE_MC_SIZE),
			/* fselen */ new Property(CACHE_FSE_LEN, DEF_CACHE_FSE_LEN),
			/* fcthold */ new Property(CACHE_FC_THOLD, DEF_CACHE_FC_THOLD), /* fcsize */
			new Property(CACHE_FC_SIZE, DEF_CACHE_FC_SIZE),
			/* cache directory */ new Property(CACHE_NAME, DEF_CACHE_NAME),
			/* calltimeout */ new Property(CALL_TIMEOUT, DEF_CALL_TIMEOUT),
			/* fetchtimeout */ new Property(FETCH_TIMEOUT, DEF_FETCH_TIMEOUT),
			/* ppCapacity */ new Property(PP_CAPACITY, DEF_PP_CAPACITY),
			/* ppPreload */ new Property(PP_PRELOAD, DEF_PP_PRELOAD),
			/* locale list */ new Property(LOCALE_LIST,
					new Locale[] { Locale.getDefault() }),
			/* siteDocURL */ new Property(SITE_DOC, DEF_SITE_DOC),
			/* builtin URL */ new Property(BUILTIN_URL, DEF_BUILTIN_URL),
			/* override Site Properties doc */
			new Property(OVERRIDE_SITE_DOC, EMPTY_STRING),
			/* override VoiceBrowserRegistry properties data */
			new Property(OVERRIDE_SERVICES, EMPTY_ARRAY) };

	private static final class Property {
		Property(String name, Object value) {
			this.name = name;
			this.value = value;
			this.sealed = false;
		}

		String name; // name of property
		Object value; // value of property
		boolean sealed; // true if property is immutable
	}

	/** Default properties values for non-initialized properties */
	private static final Integer DEF_PP_CAPACITY = new Integer(19);

	private static final Integer DEF_PP_PRELOAD = new Integer(3);

	private static final Integer DEF_FETCH_THREADS = new Integer(11);

	private static final Integer DEF_CACHE_MC_SIZE = new Integer(2048);

	private static final Integer DEF_CACHE_FSE_LEN = new Integer(255);

	private static final Integer DEF_CACHE_FC_THOLD = new Integer(80);

	private static final Integer DEF_CACHE_FC_SIZE = new Integer(9182);

	private static final Long DEF_CALL_TIMEOUT = new Long(-1L);

	private static final Long DEF_FETCH_TIMEOUT = new Long(20000L);

	private static final Long DEF_FETCH_EXPIRES = new Long(86400000L);

	private static final String DEF_CACHE_NAME =
		System.getProperty("user.home") + File.separator + "vxicache";

	private static final String DEF_SITE_DOC = "file:/";

	private static final String DEF_BUILTIN_URL = "file:/";
	
	private static final String EMPTY_STRING = "";
	
	private static final Object[] EMPTY_ARRAY = new VoiceBrowserRegistry.ServiceEntry[0];

	/**
	 * utility method to generate a new <code>PropertyDescriptor</code>
	 * object based on the properties in the <code>Properties</code> instance.
	 * @param props the initializer object
	 * @return the new <code>PropertyDescriptor</code> object
	 */
	public final static PropertyDescriptor make(Properties props) {
		PropertyDescriptor pd = new PropertyDescriptor();
		Object value = null;

		try {
			pd.setProperty(BUILTIN_URL,
					props.getProperty(BUILTIN_URL, DEF_BUILTIN_URL));
		} catch (DescriptorException e) {
			/* should not throw */
		}

		try {
			pd.setProperty(SITE_DOC, props.getProperty(SITE_DOC, DEF_SITE_DOC));
		} catch (DescriptorException e) {
			/* should not throw */
		}

		if ((value = props.getProperty(PP_CAPACITY)) != null) {
			try {
				pd.setProperty(PP_CAPACITY, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(PP_PRELOAD)) != null) {
			try {
				pd.setProperty(PP_PRELOAD, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		try {
			if ((value = props.getProperty(LOCALE_LIST)) != null) {
				StringTokenizer st = new StringTokenizer((String) value, ",");
				Locale[] locales = new Locale[st.countTokens()];
				for (int i = 0; st.hasMoreTokens(); i++) {
					locales[i] = new Locale(st.nextToken());
				}
				pd.setProperty(LOCALE_LIST, locales);
			}
		} catch (DescriptorException e) {
		}

		if ((value = props.getProperty(CACHE_FC_SIZE)) != null) {
			try {
				pd.setProperty(CACHE_FC_SIZE, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(CACHE_FC_THOLD)) != null) {
			try {
				pd.setProperty(CACHE_FC_THOLD, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(CACHE_FSE_LEN)) != null) {
			try {
				pd.setProperty(CACHE_FSE_LEN, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(CACHE_MC_SIZE)) != null) {
			try {
				pd.setProperty(CACHE_MC_SIZE, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(CACHE_NAME)) != null) {
			try {
				pd.setProperty(CACHE_NAME, (String) value);
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(FETCH_EXPIRES)) != null) {
			try {
				pd.setProperty(FETCH_EXPIRES, Long.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(FETCH_THREADS)) != null) {
			try {
				pd.setProperty(FETCH_THREADS, Integer.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(FETCH_TIMEOUT)) != null) {
			try {
				pd.setProperty(FETCH_TIMEOUT, Long.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		if ((value = props.getProperty(CALL_TIMEOUT)) != null) {
			try {
				pd.setProperty(CALL_TIMEOUT, Long.valueOf((String) value));
			} catch (NumberFormatException e) {
			} catch (DescriptorException e) {
			}
		}

		try {
			pd.setProperty(OVERRIDE_SITE_DOC, props.getProperty(OVERRIDE_SITE_DOC, EMPTY_STRING));
		} catch (DescriptorException e) {
			/* should not throw */
		}

		try {
			pd.setProperty(OVERRIDE_SERVICES, EMPTY_ARRAY);
		} catch (DescriptorException e) {
			/* should not throw */
		}

		return pd;
	}

}
