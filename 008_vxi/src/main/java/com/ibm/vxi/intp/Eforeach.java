/*
 * Runs a foreach element: it evaluates the array expression, requires the result to be a Rhino
 * NativeArray, and for each element assigns the item variable in the current scope and runs the
 * children in order. Text and inline children fill a pending buffer, which is queued as a prompt
 * whenever a prompt or enumerate child runs and once more at the end. Any other child that returns
 * a non-null result stops the whole loop, and that result is returned.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

/*
 * VXML element <foreach>
 */
final class Eforeach extends Node {
	/*
	 * serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * ECMAScript leftside value. (required).
	 */
	String item = null;

	/*
	 * ECMAScript variable. REQUIRED.
	 */
	String array = null;
	
	/*
	 * @see Node#Node(short, short)
	 */
	public Eforeach() {
		super(FOREACH, (short) (EXECUTE_ITEM | OUTPUT_ITEM));
	}

	/*
	 * @see Node#getAttributeAsString(short)
	 */
	String getAttributeAsString(short qn) throws IllegalArgumentException {
		String val = null;
		switch (qn) {
		case AttrType.A_ITEM:
			val = item;
			break;
		case AttrType.A_ARRAY:
			val = array;
			break;
		default:
			val = super.getAttributeAsString(qn);
			break;
		}
		return val;
	}


	/*
	 * @see Node#setAttributes(Attributes)
	 */ 
	void setAttributes(Attributes atts) throws IllegalArgumentException {
		array = atts.getValue("array");
		item = atts.getValue("item");
		
		/*
		 * item and array are two mandatory attribute and should be defined
		 */
		if((array == null) || (item == null)) {
			throw new IllegalArgumentException("Missing item/array attribute pair");
		}
	}
	
	/*
	 * @see Node#getAttributes()
	 */
	Attr[] getAttributes() {
		return new Attr[] { new Attr("array", array), new Attr("item", item) };
	}

	/*
	 * @see Node#exec(IContext)
	 */
	Object exec(IContext ic) throws CatchEvent {
		Object result = null;
		StringBuffer sb;
		String promptStr = null;
		Object value;
		Class nativeCls;
		Scriptable jscList;
		Object[] ecmaStrArray;
		Logger log = SystemLogger.getLogger();
		VarScope scope = ic.getScope();
		
		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50705, toStringTag());
		}
		
		breakBefore(ic);
		
		/*
		 * evaluate the "array" attribute contents and check the "array" attribute 
		 * results in the ECMAscript NativeArray, do the foreach over the list 
		 * elements, otherwise throw error.semantic.
		 */ 
		value = scope.evalAsObject(array);
		nativeCls = Eforeach.classForName("org.mozilla.javascript.NativeArray");
		// The class is looked up by name on every execution and compared exactly, so a subclass of
		// NativeArray or any other array-like object is rejected with error.semantic.
		if(value.getClass() != nativeCls) 
			throw new CatchEvent("error.semantic", "'foreach' 'array' value results in a non-vector type:" + array);
		
		/*
		 * retrieve the list elements in the NativeArray
		 */
		jscList = (Scriptable) value;
		// Rhino's Context.getElements returns the array's elements as a Java array, using the
		// Context bound to the current thread.
		ecmaStrArray = Context.getCurrentContext().getElements(jscList);
		
		/*
		 * By default make it as undefined
		 */ 
		scope.setValue(item, Vscope.UNDEFINED);

		if(c != null) {
			// One buffer is shared by all iterations, so text not flushed by a prompt or enumerate
			// runs on into the next element's text and is queued once at the end.
			sb = new StringBuffer();
			
			eloop:
			
			for(int i = 0; i < ecmaStrArray.length; i++) {
				
				/*
				 * add the item in the scope of the foreach.
				 */
				scope.setValue(item, ecmaStrArray[i]);
				
				/*
				 * iterate over the child element of the foreach
				 */
				for(int j = 0; j < c.length ; j++) {
					Node node = c[j];
					switch (node.type) {
						case AUDIO:
						case ENUMERATE:
							// With a text child "a" followed by a type 2 prompt, "a" is queued
							// first and the prompt runs after it, keeping document order.
							int len = sb.length();
							/*
							 * queue the pending text to the IC, then
							 * execute the prompt or enumerate
							 */
							if (len > 0) {
								promptStr = Eprompt.trim(sb);
								ic.queuePrompt(this, promptStr);
								sb.delete(0, len);
							}
							node.exec(ic);
							break;
							
						case CDATA:
							sb.append(c[j]);
							break;
							
						case VALUE:
							sb.append(node.exec(ic));
							break;
						
						default:
							// Children with bit 0x80 in clas count as inline content, and their
							// exec value is appended as text instead of being allowed to end the
							// loop.
							if ((node.clas & 0x80) == 0x80) {
								sb.append(node.exec(ic));
								break;
							}
							/*
							 * else iterate for result
							 */
							result = node.exec(ic);
	
							if (result != null) {
								// A non-null result from any other child leaves both loops at
								// once; text still pending in the buffer is queued before
								// returning.
								break eloop;
							}
					}
				}
			}
			
			if (sb.length() > 0) {
				promptStr = Eprompt.trim(sb);
				ic.queuePrompt(this, promptStr);
			}
		}
		
		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50705);
		}

		return result;
	}
	
	/*
	 * load the named class, failing with NoClassDefFoundError
	 */
	static Class classForName(String name) {
		// The checked ClassNotFoundException is rethrown as an error, so a missing class makes
		// exec fail with NoClassDefFoundError instead of a CatchEvent.
		try{
			return Class.forName(name);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
