/*
 * Writes trace lines for method entry and exit, trace points, exceptions and listener events,
 * gated by a hex bit mask read once from the trace.level system property in the constructor. The
 * constructor widens that mask: bit 0x2000 switches on levels 3, 2 and 1, bit 0x1000 levels 2 and
 * 1, and bit 0x800 level 1. Each of these also ORs in the matching group masks, so isLoggable's
 * bit test passes for every type in those groups. Entry and exit output depends on bit 0x1000,
 * exception output on bit 0x800, and trace and event output on isLoggable. Every line starts with
 * the prefix built by formatTraceMessage, and each argument is printed on its own indented line
 * after it.
 */
package com.ibm.voice.server.common.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleTracer implements ITracer {
	
    private final int T_FIELD_MAX = 8;             // number of characters for threadname
	private final int C_FIELD_MAX = 12;            // number of characters for component name
	private final String SPACE_STR = "            ";
	private final String ENTRY_STR = "ENTRY";
	private final String EXIT_STR = "EXIT";
	/**
	 * Stripped from the front of the component name so that the 12-character column holds the rest
	 * of the name.
	 */
	private final String COMP_PREFIX = "IBM WVS ";
	private boolean isLevel_1 = false;
	private boolean isLevel_2 = false;
	private boolean isLevel_3 = false;
	/**
	 * Effective trace mask after the constructor's widening; it stays 0, so nothing is traced,
	 * when trace.level is unset or not valid hex. The type parameters of trace and isLoggable
	 * shadow it.
	 */
	private long type = 0;               

	/**
	 * Types rendered with 'e' by getTraceChar and switched on by bit 0x800; the bits OR to 0xC68.
	 */
	private final long LEVEL1_MASK = (8L
								 |	0x800L
								 |	0x400L
								 |	0x20L
								 |	0x40L
								 );			 

	/**
	 * Types rendered with '>' and switched on by bit 0x1000; the bits OR to 0x1387.
	 */
	private final long LEVEL2_MASK = (4L
								 |	0x1000L
								 |	1L
								 |	2L
								 |	0x80L
				    			 |	0x100L
				    			 |	0x200L
								 );			 
	/**
	 * Level-3 group, ORing to 0x2010; getTraceChar also gives 'd' to any type outside the first
	 * two masks.
	 */
	private final long LEVEL3_MASK = (0x10L
			 					 | 0x2000L     
								 );
		
    private final char ENTRY_CHAR = '>';
	private final char EXIT_CHAR = '<';
	private final char LEVEL1_CHAR = 'e';
	private final char LEVEL2_CHAR = '>';
	private final char LEVEL3_CHAR = 'd';

	private String component;
	private PrintStream out = System.out;
	/**
	 * Only exception() writes here; all other output goes to out.
	 */
	private PrintStream err = System.err;

    private SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS z");

	SimpleTracer(String group, String component) throws LogException {
		if (group == null || component == null) {
		    throw new LogException("parameter missing in SimpleTracer constructor");
		}
		
		if (component.startsWith(COMP_PREFIX)) {
			// Example: a component made of the prefix plus "Media" is stored as Media.
			component = component.substring(COMP_PREFIX.length(), component.length());
		}
		this.component = component;
		String _level = null;

		// trace level is given as a hex bit mask
		if ((_level = System.getProperty("trace.level")) != null) {
     	   try {  
               // Example: -Dtrace.level=1000 gives 0x1000, which the block below widens to 0x1000
               // | 0x1387 | 0xC68 = 0x1FEF, setting levels 1 and 2 but not 3.
               type = Long.parseLong(_level, 16);
               // The checks run highest bit first, and the ORed masks carry the lower bits, so
               // 0x2000 also satisfies the two later checks; the blocks only add bits and flags,
               // never clear them.
               if ((type & 0x2000L) != 0) { 
               		isLevel_3 = true;
               		isLevel_2 = true;
               		isLevel_1 = true;
               		type |= LEVEL3_MASK | LEVEL2_MASK | LEVEL1_MASK; 
               }
               if ((type & 0x1000L) != 0) {
            	  	isLevel_2 = true;
            	   	isLevel_1 = true;
            	   	type |= LEVEL2_MASK | LEVEL1_MASK;  
               }
               if ((type & 0x800L) != 0) {
            	  	isLevel_1 = true;
            	    type |= LEVEL1_MASK;  
               }
            } catch (NumberFormatException nfe) {
            	// A value that is not hex, or is too large for a signed long, lands here; the mask
            	// stays 0 and all level flags stay false.
            	out.println(new StringBuffer("Number Format exception. Can't convert ").append(_level).append(" to hex.").toString());
            }
        }
	}

	public void entry(Object id, String className, String method) {
		// Entry and exit lines depend only on bit 0x1000, which the constructor sets for
		// trace.level bits 0x1000 or 0x2000; isLoggable is not consulted.
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, ENTRY_CHAR, className, method, ENTRY_STR, null));
		 }	
	}
	
	public void entry(Object id, String className, String method, Object parm) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, ENTRY_CHAR, className, method, ENTRY_STR, null));
			// Arguments go on separate lines indented by 32 spaces; null arguments are skipped
			// here, while the array overload prints them as null.
			if (parm != null) out.println(new StringBuffer("                                ").append(parm).toString());
		 }	
	}
	 
	public void entry(Object id, String className, String method, Object parm1, Object parm2) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, ENTRY_CHAR, className, method, ENTRY_STR, null));
			if (parm1 != null) out.println(new StringBuffer("                                ").append(parm1).toString());
			if (parm2 != null) out.println(new StringBuffer("                                ").append(parm2).toString());
		 }	
	}
	
	public void entry(Object id, String className, String method, Object[] parms) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, ENTRY_CHAR, className, method, ENTRY_STR, null));
			// With a null array only the ENTRY line is printed.
			if (parms == null) return;
		    for (int i = 0; i < parms.length; i++) {
			    out.println(new StringBuffer("                                ").append(parms[i]).toString());
		    }
		 }	
	}
		
	public void exit(Object id, String className, String method) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));   
		 }	
	}
	
	public void exit(Object id, String className, String method, byte retValue) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));  
			// Primitive results are always printed; only the Object overload skips a null result.
			out.println(new StringBuffer("                                ").append(new Byte(retValue)).toString());
		 }	
	}
	
	public void exit(Object id, String className, String method, short retValue) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));   
			out.println(new StringBuffer("                                ").append(new Short(retValue)).toString());
		 }	
	}
	
	public void exit(Object id, String className, String method, int retValue) {
		if ((type & 0x1000L) != 0) {
			    out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));    
			    out.println(new StringBuffer("                                ").append(retValue).toString());
		 }	
	}
	
	public void exit(Object id, String className, String method, long retValue) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));   
			out.println(new StringBuffer("                                ").append(retValue).toString());
		 }	
	}
	
	public void exit(Object id, String className, String method, float retValue) {
		if ((type & 0x1000L) != 0) {
			out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));     
			out.println(new StringBuffer("                                ").append(retValue).toString());
		 }	
	}
	
	public void exit(Object id, String className, String method, double retValue) {
		if ((type & 0x1000L) != 0) {
		    out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));  
		    out.println(new StringBuffer("                                ").append(retValue).toString());
		  }	 
	}
	
	public void exit(Object id, String className, String method, char retValue) {
		if ((type & 0x1000L) != 0) {
		    out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));  
		    out.println(new StringBuffer("                                ").append(retValue).toString());
		  }	 
	}
	
	public void exit(Object id, String className, String method, boolean retValue) {
		if ((type & 0x1000L) != 0) {
		    out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));    
		    out.println(new StringBuffer("                                ").append(retValue).toString());
		  }	  
	}
	
	public void exit(Object id, String className, String method, Object retValue) {
		if ((type & 0x1000L) != 0) {
		    out.println(formatTraceMessage(id, EXIT_CHAR, className, method, EXIT_STR, null));  
		    if (retValue != null) out.println(new StringBuffer("                                ").append(retValue).toString());
		  }	    
	}
	
	public void trace(Object id, long type, String className, String method, String msg) {
		if (isLoggable(type)) {
		    // The trace letter comes from the type's mask group: for example 0x400 gives 'e', 0x80
		    // gives '>', and 0x10 or 0 gives 'd'.
		    out.println(formatTraceMessage(id, getTraceChar(type), className, method, msg, null));
		}
	}
	
	public void trace(Object id, long type, String className, String method, String msg, Object parm) {
		if (isLoggable(type)) {
		    out.println(formatTraceMessage(id, getTraceChar(type), className, method, msg, null)); 
		    if (parm != null) out.println(new StringBuffer("                                ").append(parm).toString());
		}
	}
	
	public void trace(Object id, long type, String className, String method, String msg, Object parm1, Object parm2) {
		if (isLoggable(type)) {
		    out.println(formatTraceMessage(id, getTraceChar(type), className, method, msg, null));  
		    if (parm1 != null) out.println(new StringBuffer("                                ").append(parm1).toString());
		    if (parm2 != null) out.println(new StringBuffer("                                ").append(parm2).toString());
		}
	}
	
	public void trace(Object id, long type, String className, String method, String msg, Object[] parms) {
		if (isLoggable(type)) {
		    out.println(formatTraceMessage(id, getTraceChar(type), className, method, msg, null));  
			if (parms == null) return;
			for (int i = 0; i < parms.length; i++) {
				out.println(new StringBuffer("                                ").append(parms[i]).toString());
			}
	    }
	}
	
	public void exception(Object id,String className, String method, Exception e) {
		// Gated on bit 0x800 of the mask rather than isLoggable, and written to err together with
		// the stack trace.
		if ((type & 0x800L) != 0) {
		   if (e == null) { 
			err.println(formatTraceMessage(id, LEVEL1_CHAR, className, method, "exception called but exception is null", null)); 
		   } else {
		       // A null exception message is appended as the text null.
		       err.println(formatTraceMessage(id, LEVEL1_CHAR, className, method, e.getMessage(), null));
		       e.printStackTrace(err);
		   }
		}
	} 

	public void event(Object id, String className, String method, String eventName, Object source, Object target, Object data) {
		// 2048 is 0x800, so this needs level 1; the nested trace call repeats the check and prints
		// with 'e' because 0x800 is in LEVEL1_MASK.
		if (isLoggable(2048L)) {
		    trace(id, 2048L, className, method, createEvent(id, eventName, source, target, data));
		}
	}
	
	/**
	 * Builds a listener element that quotes id, event name, source and target by their string
	 * forms, with null appearing as null. Data, when present, follows a CRLF inside the element.
	 */
	String createEvent(Object id, String eventName, Object source, Object target, Object data) {
		StringBuffer msg = new StringBuffer();
		msg.append("<listener id=\"").append(id).append('"');
		msg.append(" event=\"").append(eventName).append('"');
		msg.append(" observer=\"").append(source).append('"');
		msg.append(" handler=\"").append(target).append("\">");
		if (data != null) msg.append("\r\n").append(data.toString());
		msg.append("</listener>");
		return msg.toString(); 
	} 
	
	//Check if a given level is loggable. type can be more than one type at a time 
	public final boolean isLoggable(long type){ 
	 	// The exact values 2048, 4096 and 8192 are answered by the level flags. Anything else,
	 	// including combinations such as 0x1800, passes if it shares any bit with the widened
	 	// mask. Example: with trace.level 1000, isLoggable(0x80) is true because 0x80 was ORed in
	 	// from LEVEL2_MASK.
	 	if (type ==  2048L) {
		 	return isLevel1(); 
	 	} else if (type ==  4096L) {
		 	return isLevel2(); 
	 	} else if (type ==  8192L) {
		 	return isLevel3();
	 	}
		 
	 	if ((this.type & type) != 0) {
	 		return true;				
		}
			
		return false;
	}
	
	//Check if L1 is loggable
	public final boolean isLevel1() {
		return isLevel_1;
	}
		
	//Check if L2 is loggable
	public final boolean isLevel2() {
		return isLevel_2;
	}
	
	//Check if L3 is loggable
	public final boolean isLevel3() {
		return isLevel_3;
	}
	
	/**
	 * Layout is "[timestamp] thread(8) component(12) typechar id class method text", with single
	 * spaces between fields; short names are padded from SPACE_STR and long ones are cut. A null
	 * id is omitted, but a null class, method or text prints as null. The date format is locked
	 * because SimpleDateFormat is not thread-safe.
	 */
	private String formatTraceMessage(Object id, char ttype, String className, String method, String _msg, Object[] parms) {
		String msg = "[";
		String _str = null;
		int _len = 0;
        
		// add time and date
		synchronized (sdf) { msg+= sdf.format(new Date()); }
		msg += "] ";
		
		// add thread field
		_str = Thread.currentThread().getName();
		if (_str != null) {
			_len = _str.length();
			if ( _len < T_FIELD_MAX) {
				msg+= _str;
				msg += SPACE_STR.substring(0,(T_FIELD_MAX-_len));
			} else {
				msg += _str.substring(0, T_FIELD_MAX);
			}
		}
		msg += " ";
		
	    // add component field
		_str = component;
		if (_str != null) {
			_len = _str.length();
			if ( _len < C_FIELD_MAX) {
				msg += _str;
				msg += SPACE_STR.substring(0,(C_FIELD_MAX-_len));
			} else {
				msg += _str.substring(0, C_FIELD_MAX);
			}
		}
		msg += " ";
        
 		// add Type field
		msg += String.valueOf(ttype)  ;
		msg += " ";
		if (id != null) {
			msg += id.toString();
			msg += " ";
		
		}
		
 		// add class and method
		msg += className;
		msg += " ";
		msg += method;
		msg += " ";
		msg += _msg;
		
		if (parms != null) {
		    for (int i = 0; i < parms.length; i++) {
		    	msg += " ";
		    	msg += parms[i];
		    }
		}
        
		return msg;		 
	}
	
	private char getTraceChar(long type) {
		// Groups are tested level 1 first, then level 2, so a type with bits in both gets 'e', and
		// one in neither, including 0, gets 'd'.
		if ((type & LEVEL1_MASK) != 0) {
			return LEVEL1_CHAR;
		} else if ((type & LEVEL2_MASK) != 0) {
			return LEVEL2_CHAR;	
		}
			
		return LEVEL3_CHAR;
	
	}
	
}
