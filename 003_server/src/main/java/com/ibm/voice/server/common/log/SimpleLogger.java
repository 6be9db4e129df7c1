/*
 * Writes formatted log lines to standard output, either from resource-bundle message keys or from
 * literal text. The public msg, textMessage and exception overloads normalise their parameters
 * into an Object array, hand it to one of two private formatters, and print the result. Both
 * formatters begin with the prefix from getLogPrefix: a timestamp, the padded thread name, the
 * padded short component name and a one-letter severity. The bundle is loaded once in the
 * constructor and only read afterwards.
 */
package com.ibm.voice.server.common.log;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SimpleLogger implements ILogger {
	
	/**
	 * Bundle named by the short name; each key is looked up in it by formatLogMessage.
	 */
	private ResourceBundle msgs;
    private String component;
    private PrintStream out = System.out;
    
    private final static int T_FIELD_MAX = 8;  	          // number of characters for threadname
	private final static int C_FIELD_MAX = 12;            // number of characters for component name
	private final static String SPACE_STR = "            ";
    /**
     * Shared by every calling thread, so getLogPrefix formats under a lock on it, since
     * SimpleDateFormat keeps mutable state.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS z");

	SimpleLogger(String group, String comp, String sname) 
		throws IllegalArgumentException, MissingResourceException
	{
		// check parameters
        if (group == null) throw new IllegalArgumentException("missing group");
        if (comp == null) throw new IllegalArgumentException("missing component");
        if (sname == null) throw new IllegalArgumentException("missing shortname");
        
        // Only the short name is kept; it becomes both the component column and the bundle base
        // name.
        component = sname;

        try {
        	msgs = ResourceBundle.getBundle(sname);
        } catch (MissingResourceException mre) {
            // Retried with the lower-cased name; if that also fails, MissingResourceException
            // leaves the constructor and no logger is built.
            msgs = ResourceBundle.getBundle(sname.toLowerCase());          
        }
	}
	
	public void msg(Object id, long type, String className, String method, String key) {
		out.println(formatLogMessage(id, type, className, method, key, null));
	}
	
	public void msg(Object id, long type, String className,String method, String key, Object parm) {
		// A null argument is replaced so that {0} in the bundle text renders as <null>.
		if (parm == null) parm = "<null>";
		out.println(formatLogMessage(id, type, className, method, key, new Object[] { parm }));
	}
	
	public void msg(Object id, long type, String className, String method, String key, Object parm1, Object parm2) {
		if (parm1 == null) parm1 = "<null>";
		if (parm2 == null) parm2 = "<null>";
		out.println(formatLogMessage(id, type, className, method, key, new Object[] { parm1, parm2 } ));
	}
	
	public void msg(Object id, long type, String className, String method, String key, Object[] parms) {
		if (parms == null) {
		 	// A null array still becomes a one-element array, so a pattern's {0} is filled with
		 	// <null>; higher placeholders are left as written by MessageFormat.
		 	out.println(formatLogMessage(id, type, className, method, key, new Object[] { "<null>" } ));
		}
		else {
			out.println(formatLogMessage(id, type, className, method, key, parms));
		}
	}
	
	/**
	 * Builds prefix, key, colon and id. A null key, a missing bundle or a key absent from the
	 * bundle ends the line there. Otherwise the bundle text is appended, and it goes through
	 * MessageFormat only when parms is non-null, so with the parameterless overload placeholders
	 * and quotes stay as written. Example: text "Call {0} ended" with parms {"42"} gives "... KEY:
	 * Call 42 ended".
	 */
	private String formatLogMessage(Object id, long type, String className, String method, String key, Object[] parms) {
		String msg = getLogPrefix(type);
		if (key == null) {
			msg += "NULL_MESSAGE_KEY_PASSED: ";
			if (id != null) {
				msg += id.toString();
			}
			return msg;
		}
		msg += key;
		msg += ": ";
		if (id != null) {
			msg += id.toString();
			msg += " ";
		}
		
		if (msgs == null) return msg;
		String formatmsg = key;
		
		try {
			formatmsg = msgs.getString(key);
		} catch (Exception e) {
			// Any lookup failure, such as a missing key or a non-string value, leaves just prefix,
			// key and id.
			return msg;
		}
		
		if (parms != null) {
			msg += MessageFormat.format(formatmsg, parms);
		} else {
			msg += formatmsg;
		}
		return msg;
	}
	
//	 text message overloads  -------------------------------------------------------------
	public void textMessage(Object id, long type, String className,String method, String msg) {
		out.println(formatLogTextMessage(id, type, className, method, msg, null));
	}
	
	public void textMessage(Object id, long type, String className,String method, String msg, Object parm) {
		if (parm == null) parm = "<null>";
		out.println(formatLogTextMessage(id, type, className, method, msg, new Object[] { parm }));
	}
	
	public void textMessage(Object id, long type, String className, String method, String msg, Object parm1, Object parm2) {
		if (parm1 == null) parm1 = "<null>";
		if (parm2 == null) parm2 = "<null>";
		out.println(formatLogTextMessage(id, type, className, method, msg, new Object[] { parm1, parm2 } ));
	}
	
	public void textMessage(Object id, long type, String className, String method, String msg, Object[] parms) {
		if (parms == null) {
		 	out.println(formatLogTextMessage(id, type, className, method, msg, new Object[] { "<null>" } ));
		}
		else {
			out.println(formatLogTextMessage(id, type, className, method, msg, parms));
		}
	}
	
	/**
	 * Concatenates prefix, id, the literal text and each parameter, separated by single spaces;
	 * there is no bundle lookup or placeholder substitution. Example: text "done" with parms {1,
	 * "x"} gives "... done 1 x".
	 */
	private String formatLogTextMessage(Object id, long type, String className, String method, String msgtext, Object[] parms) {
		String msg = getLogPrefix(type);
		if (id != null) {
			msg += id.toString();
			msg += " ";
		}
		
		if (msgtext != null) {
			msg += msgtext;
		} else {
			msg += "NULL_MESSAGE_KEY_PASSED";
		}
		
		if (parms != null) {
		    for (int i = 0; i < parms.length; i++) {
		    	msg += " ";
		    	msg += parms[i];
		    }
		}
        
		return msg;		 
	}
	
//  exception method implementation
	public void exception(Object id,long type, String className, String method, Exception e) {
		if (e == null) { 
			out.println(formatLogTextMessage(id, type, className, method, "exception is null", null)); 		 
		} else {       
			// A null exception message becomes empty text so the line never shows null; the stack
			// trace follows on the same stream.
			out.println(formatLogTextMessage(id, type, className, method, (e.getMessage() == null) ? "" : e.getMessage(), null));		 
			e.printStackTrace(out);
		}
	}
	
	/**
	 * Produces "[timestamp] thread component C ". The thread name is padded or cut to 8 characters
	 * and the component to 12, using slices of the 12-space SPACE_STR, so the columns line up.
	 * Example: thread main (4 chars) gets 4 trailing spaces.
	 */
	private String getLogPrefix(long type) {
		String msg = "[";
		String _str = null;
		int _len = 0;
        
		// add time and date
		synchronized (sdf) {
			msg+= sdf.format(new Date());
		}
		msg += "] ";
		
		// add thread field
		_str = Thread.currentThread().getName();
		if (_str != null) {
			_len = _str.length();
			if ( _len < T_FIELD_MAX) {
				msg+= _str;
				msg += SPACE_STR.substring(0,T_FIELD_MAX-_len);
			} else {
				msg += _str.substring(0,T_FIELD_MAX);
			}
		}
		msg += " ";
		
    // add component field
		_str = component;
		if (_str != null) {
			_len = _str.length();
			if ( _len < C_FIELD_MAX) {
				msg += _str;
				msg += SPACE_STR.substring(0,(C_FIELD_MAX - _len));
			} else {
				msg += _str.substring(0,C_FIELD_MAX);
			}
		}
		msg += " ";
        
 		// add Type field
		msg += getLogChar((int) type) ;
		msg += " ";
		
		return msg;
	}
	
	/**
	 * Maps 1 to A, 2 to W and 4 to E; every other value, including combined bits such as 3, yields
	 * a blank.
	 */
	private char getLogChar(int type) {
		char ch = ' ';
		switch (type) {   
		  case 1:
			ch = 'A';
			break;
		  case 2:
			ch = 'W';
			break;
		  case 4:
			ch = 'E';
			break;
		} 
		
		return ch;	
	}
}
