package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Form Interpretation algorithm.
 *
 * @see         Vscope
 */
public final class FIA {

	static Logger logger = SystemLogger.getLogger();

    /**
     * Document initialisation. Creates the document views, enters the document
     * level scopes and executes document level elements.
     *
     * @param    doc          the document to initialize
     * @param    ctxt         the context
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     */
	public static View[] initDocument(VXMLDocument doc, IContext ctxt)
	throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50562);
		}

		// create new view instances
		View[] views = new View[doc.getElementCount()];

		Node[] vars = doc.c[0].c;

		// create event filters
		ctxt.getEventDispatcher().documentLoad(doc, ctxt.getCurrURI());

		// create scopes, execute document level elements
		for (int i = 0; i < vars.length; i++) {
			Node child = vars[i];
			switch (child.type) {
				// enter document level scope
				case NodeType.FORM:
				case NodeType.LINK:
				case NodeType.MENU:
					((Gscope)child).enterScope(ctxt, (short) 2000);
					break;
						
				// execute document level elements
				case NodeType.META:
				case NodeType.METADATA:
				case NodeType.PROPERTY:
				case NodeType.SCRIPT:
				case NodeType.VAR:
				case NodeType.DATA:
					child.exec(ctxt);
					break;
			}
		}

		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50562);
		}
		return views;
	}

	public static void uninitDocument(VXMLDocument doc, IContext ctxt)
	throws FIAException, CatchEvent {
		Node[] vars = doc.c[0].c;

		// remove event filters 
		ctxt.getEventDispatcher().documentUnload(doc, ctxt.getCurrURI());

		// exit document level scope
		for (int i = 0; i < vars.length; i++) {
			Node child = vars[i];
			switch (child.type) {
				case NodeType.FORM:
				case NodeType.LINK:
				case NodeType.MENU:
					((Gscope)child).exitScope(ctxt, (short) 2000);
					break;
			}
		} 
	}

	/**
	 * Executes the Form Interpretation Algorithm (FIA) on a dialog.
	 *
	 * @param    node  is a <form> or <menu> node
	 * @param    views  is <i>document specific</i> dialog views
	 * @param    ctxt  is the context
	 * @param    initInputResult  is an input result to process first, or <code>null</code>
	 * @param    params  are the passed in params, or <code>null</code>
	 *
	 * @exception  FIAException
	 *               is externally process internal issues
	 * @exception  CatchEvent
	 *               is internally generated representing a VoiceXML event
	 */
	public static Result run(Node node, View[] views, IContext ctxt, InputResult initInputResult, HashMap params)
	throws FIAException, CatchEvent {

		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50563);
		}

		// initialize timer
		long timeBegin = 0;
		if (SystemLogger.isEnabled(8)) {
			timeBegin = System.currentTimeMillis();
		}

		// declare local variables
		Vscope vScope = null;
		Result result = null;
		boolean scopeEntered = false;
		boolean processCompleted = false;

		// try to retrieve/instantiate form/dialog vScope
		vScope = (Vscope)getView(node, views, ctxt.getScope());

		// set up current item
		ctxt.setCurrItem(node);

		node.breakBefore(ctxt);


		try	{
			// perform version check
			VXMLDocument leaf = ctxt.getLeafDoc();
			if (leaf != null) {
				Evxml root = (Evxml)ctxt.getRootDoc().c[0];
				Evxml eVxml = (Evxml)leaf.c[0];
				// version does not match
				if (!root.version.equals(eVxml.version)) {
					throw new CatchEvent("error.semantic",
					"Mismatched Voicexml document versions.  Application root and leaf versions must match");
				}
			}

			// enter dialog scope
			((Gscope)node).enterScope(ctxt, (short) 2001);
			scopeEntered = true;

			// initialize form
			if (node.type != NodeType.MENU) {
				result = init(node, views, ctxt, vScope, initInputResult, params);
			// menu - ignore collect phase
			} else {
				result = processMenu(node, views, ctxt, vScope, initInputResult);
			}

			// if result indicates waiting for prompt completion, then wait
			// on enqueue
			if(result.getType() ==  1001) 
				ctxt.waitForOutput();

					
			// processCompleted
			processCompleted = true;

		} catch (CatchEvent ce) {
			if(scopeEntered && processCompleted) {
				// escalate event signaling processing completed
				throw ce;
			} else {
				// handle uncaught event
				result = process(node, node, views, ctxt, vScope, ce, null);
				// if not handled, set result to EXIT to
				// pop entire document hierarchy
				if (result == null) {
					result = Result.EXIT;
				}
			}

		} finally {
			if(scopeEntered) {
				// exit scope
				((Gscope)node).exitScope(ctxt, (short) 2001);
			}

			// clean up current item and scope
			ctxt.setScope(vScope.getParentVarScope());
			ctxt.setCurrItem(null);

			// clean up views
			cleanDialogView(node, views);

		}

		if (SystemLogger.isEnabled(8)) {
			logger.log(8, "FIA::run elapsed time="+(System.currentTimeMillis()-timeBegin));
		}

		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50563);
		}
		return result;
	}

    /**
     * Initialization phase of the FIA turn. Declares the form item variables,
     * executes the dialog level elements, assigns passed in params and runs the
     * main interpretation loop. Events are handled by <code>process</code>.
     *
     * @param    node      parameter corresponding to form
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt       parameter corresponding to context
     * @param    vScope      parameter corresponding to dialog variable scope
     * @param    initInputResult  input result to process first, or <code>null</code>
     * @param    params      passed in params, or <code>null</code>
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     */
    private static Result init(Node node, View[] views, IContext ctxt, Vscope vScope, InputResult initInputResult, HashMap params)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50564);
		}

	    // result declaration
	    Result result = null;

	    Node[] children = node.c;
		if (children != null) {
		    try {
				for (int i = 0; i < children.length; i++) {
					Node child = children[i];
					switch (child.type) {
						case NodeType.VAR:
						case NodeType.SCRIPT:
						case NodeType.DATA:
							ctxt.setScope(vScope);
							child.exec(ctxt);
							// assign a pending param to the declared var
							if(params != null && child.type == NodeType.VAR) {
								String name = ((Evar)child).name;
								Object value = params.remove(name);
								if(value != null) {
									vScope.setValue(name, value);
								}
							}
							break;
						default:
							if (((child.clas & 0x10) == 0x10)
								|| ((child.clas & 0x400) == 0x400)) {
								// First, declare form item var
								declFIVar(child, views, vScope);

								// initialize the prompt counter
								if(child.type != NodeType.BLOCK) {
									defPC(child, views, vScope);
								}
							}
					}
				}
				// if param errors exist; report error
				if(params != null && !params.isEmpty()) {
					// get one of the bad params
					String[] names = (String[]) (params.keySet()).toArray(new String[params.size()]);
					throw new CatchEvent("error.semantic", "param is not declared in subdialog:"+names[0]);
				}
				
				// execute main interpretation loop and set result
		        result = main(node, views, ctxt, vScope, initInputResult);
		    } catch (CatchEvent ce) {
		        result = process(node, node, views, ctxt, vScope, ce, null);
		    }
		} else {
			result = Result.EXIT;
		}
		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50564);
		}
	    return result;
    }

    /**
     * Excutes main dialog interpretation loop (select, collect, process) until
     * either dialog satisfied or result=EXIT.
     *
     * @param    node      parameter corresponding to node
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt       parameter corresponding to context
     * @param    vScope      parameter corresponding to dialog variable scope
     * @param    initInputResult  input result to process first, or <code>null</code>
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return   return code
     */
    private static Result main(Node node, View[] views, IContext ctxt, Vscope vScope, InputResult initInputResult)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50565);
		}
		// return value declaration
		Result result = null;

		Node item = null;
		Iteration phase = new Iteration();

		// loop until explicitly ended
		while (!(phase.exit)) {
			// if initInputResult populated, use it and skip select and collect
			if(initInputResult != null) {
				result = initInputResult;
				initInputResult = null;
				phase.gotoSelectPhase = false;
				phase.gotoCollectPhase = false;
			}
			// SELECT PHASE - select form item
			if (phase.gotoSelectPhase) {
				// select form item for processing
				try {	   
					item = select(node, item, views, vScope, result);
				} catch (CatchEvent ce) {
					// handle event
					result = process(node, node, views, ctxt, vScope, ce, null);
					// adjust phase
					phase.gotoCollectPhase = false;
					phase.gotoProcessPhase = false;
					phase.exit = true;
				}
				
				// check if the dialog is satisfied
				if(!phase.exit && item == null) {
					// adjust phase
	 	            result = Result.EXIT;
					phase.gotoCollectPhase = false;
					phase.gotoProcessPhase = false;
					phase.exit = true;

				} else if(!phase.exit) {
					phase.gotoCollectPhase = true;
				}
			}

			// COLLECT PHASE
			if (phase.gotoCollectPhase) {
				// collect user input for selected item
				try {	
					result = collect(node, item, views, ctxt, vScope, result);
					phase.gotoProcessPhase = true;
	            } catch (CatchEvent ce) {
					// process catch event
					result = process(node, item, views, ctxt, vScope, ce, null);
					phase.gotoProcessPhase = false;
				} finally {
					// update phase flags based on result
		            phase = checkResult(node, item, result, phase);
				}
			}

			// PROCESS PHASE
			if (phase.gotoProcessPhase) {
				result = process(node, item, views, ctxt, vScope, null, result);
				phase.gotoSelectPhase = true;
				// update phase flags based on result
				phase = checkResult(node, item, result, phase);
			}
		}
		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50565);
		}

		// return result
		return(result);
    }

    /**
     * Selects item for processing in current interpretation turn.
     *
     * @param    node    parameter corresponding to the dialog node
     * @param    item    parameter corresponding to the previously selected item (null if first iteration)
     * @param    views       parameter corresponding to dialog views
     * @param    vScope      parameter corresponding to dialog variable scope
     * @param result   return code
     *
     * @exception  FIAException
     *           is externally process internal issues.
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return   selected item
     */
    private static Node select(Node node, Node item, View[] views, Vscope vScope, Result result)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50566);
		}

		Node nextItem = null;
		
		if (result != null && result.getType() == 1002) {
			try { 
				// form item transition selects the target item
				if(((GotoResult)result).isFormItemTransition()) {
					nextItem = (Node)result.getData();
				} 
			} catch (ClassCastException e) {
				logger.log(4, e.getMessage(), e);
			}

		} else if ((nextItem = isDialogSatisfied(node, views, vScope)) != null) {
		}

		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50566);
		}
		return nextItem;
	}

    /**
     * Collects user input for item selected in this interpretation turn.
     *
     * @param    node      parameter corresponding to the dialog node
     * @param    item      parameter corresponding to item
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt    parameter corresponding to context
     * @param    vScope      parameter corresponding to dialog variable scope
     * @param result   return code
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return   return code
     */
    private static Result collect(Node node, Node item, View[] views, IContext ctxt, Vscope vScope, Result result)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50567);
		}

		Result r = null;

        // update current item context
        ctxt.setCurrItem(item);

		// enqueue prompts unless a catch handler disabled it for this turn
		if(vScope.enqueuePrompts()) {
			if ( ((item.clas & 0x10) == 0x10) || 
			     (item.type == NodeType.INITIAL)){
				// play prompts
				enqueuePrompts(item, views, ctxt, vScope);
			}
		} else {
			vScope.setEnqueuePrompts(true);
		}

		// execute 
        r = exec(item, views, ctxt, vScope);

		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50567);
		}

		// return r
		return r;
    }


    /**
     * Processes item during this interpretation turn. Either handles the
     * passed in catch event, or assigns the input result and executes the
     * matching filled elements.
     *
     * @param    node      parameter corresponding to node
     * @param    item      parameter corresponding to item to be processed
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt     parameter corresponding to context
     * @param    vScope       parameter corresponding to dialog variable scope
     * @param    ce      parameter corresponding to catch event passed in from caller
     * @param    result  parameter corresponding to result passed in from caller
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return        <tt>Result</tt>
     */
    private static Result process(Node node, Node item, View[] views, IContext ctxt, Vscope vScope, CatchEvent ce, Result result)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50568);
		}

		if (ce != null) {
				// use exception raised by previous collect iteration
				result = processCatch(node, item, views, ctxt, vScope, ce);
		} else if (result != null) {
				HashMap items = vScope.getInputItems();
				String itemNames[] = (String[]) items.keySet().toArray(new String[items.size()]);
				StringBuffer filledUsrInput = new StringBuffer();

				if(result.getType() == 1003) {

					// retrieve SI Result and update slot
					Object siResult =  ((InputResult)result).getSIResult();
					Node targetNode = ((InputResult)result).getTargetNode();
					Node targetFieldNode = targetNode;
					
					if(targetFieldNode.type == NodeType.FIELD) {
						View formItemView = getView(targetFieldNode, views, vScope);
						// for simple values
						if(!(siResult instanceof Scriptable)) {
							// set value
							vScope.setValue(formItemView.getItemName(), siResult);
						// for compound values attempt to extract value
						} else {
							if(!processSIResult(views, vScope, (Scriptable)siResult, items, 
								new String[]{formItemView.getItemName()}, filledUsrInput)) {
								// default to default mechanism
								vScope.setValue(formItemView.getItemName(), siResult);
							}
						}
						// consider filled since target for grammar
	  	                formItemView.setFilled();
						
						// store utterence
						filledUsrInput.append(formItemView.getItemName()).append(' ');

					} else {
						// default the item to the target
						if(item == null) item = targetNode;
						
						// assign the properties matching form item vars
						if(siResult instanceof Scriptable) {
							processSIResult(views, vScope, (Scriptable)siResult, items, 
								itemNames, filledUsrInput);
						}
					}
				} else {
					// update filledUsrInput
					filledUsrInput.append(getView(item, views, vScope).getItemName()).append(' ');
				}

			    if(filledUsrInput.length() > 0) {
					// input was filled; set the vars of type 20 children to true
					Node[] children = node.c;
					for (int i = 0; i < children.length; i++) {
						Node child = children[i];
						if(child.type == NodeType.INITIAL) {
							View v = getView(child, views, vScope);
							vScope.setValue(v.getItemName(), Boolean.TRUE);
							v.setFilled();
						}
					}
				}

	  	      	// process matching filled elements
  		      	result = processFilled(node, item, views, ctxt, vScope, items, itemNames, filledUsrInput);
		}

		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50568);
		}

		// return result
		return result;
    }


    /**
     * Determines whether dialog has been satisfied by inspecting child items
     * and corresponding variables.
     *
     * @param    node        parameter corresponding to the dialog node
     * @param    views       parameter corresponding to dialog views
     * @param    vScope      parameter corresponding to dialog variable scope
     *
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return    Returns null or the item that has not been filled
     */
    private static final Node isDialogSatisfied(Node node, View[] views, Vscope vScope)
    throws CatchEvent {
		// default return value
		Node r = null;

		// iterate thru all items and check satisfaction
		Node[] children = node.c;
		if (children == null) {
			return(r);
		}

		for (int i = 0; i < children.length; i++) { 
			Node child = children[i];

			if (((child.clas & 0x10) == 0x10)
				|| ((child.clas & 0x400) == 0x400)) {
	       	    try { 
        	        // first unsatisfied item is selected
					if (!isSatisfied(child, views, vScope)) { 
						return(child);
					}
				} catch (FIAException e) {
					logger.log(2, e.getMessage(), e);
				}
			}
		}

		// return value;
		return r;
	}

    /**
     * Declare form item variables: assigns the item name, registers input
     * items and declares the variable with its expression.
     *
     * @param    child  parameter corresponding to the child node
     * @param    views   parameter corresponding to dialog views
     * @param    vScope  parameter corresponding to dialog variable scope
     *
     * @exception FIAException
     *               is externally process internal issues
     *
     * @exception CatchEvent
     *              on an invalid variable name
     */
    private static void declFIVar(Node child, View[] views, Vscope vScope)
    throws FIAException, CatchEvent {
		// get form item var name
		String name = null;
		try {
			if((child.clas & 8) == 8) {
				name = child.getAttributeAsString(AttrType.A_NAME); 
			} else if((child.clas & 4) == 4) {
				name = child.getAttributeAsString(AttrType.A_ID); 
			}
		} catch (IllegalArgumentException iae) {
			logger.log(4, iae.getMessage(), iae);
		}

		if (name != null) {	
			// check proper naming convention
			if ((name.charAt(0) == '_')||(name.charAt(name.length()-1) == '$')) {
				throw new CatchEvent("error.semantic",
				"form item variable name violates naming convention");
			}
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append('_').
				append(ViewFactory.names[child.type-1]).
				append(child.uid);
			name = buffer.toString();
		}

		// creates the view and add view to views array
		View v = getView(child, views, vScope);

		// remembers exact form item name
		v.setItemName(name); 

		if ((child.clas & 0x10) == 0x10) {
			vScope.getInputItems().put(name, child);
		}

		String expr = null;
		// attempt to retrieve the expression
		try {
			expr = child.getAttributeAsString(AttrType.A_EXPR);
		} catch (IllegalArgumentException iae) {
			logger.log(4, iae.getMessage(), iae);
		}

		// declare field expression to vScope's list
		vScope.setVarExpr(name, expr);

		// already defined vars count as filled
		if (vScope.isDefined(name)) {
			View view = getView(child, views, vScope);
			view.setFilled();
		}
	}

    /**
     * Define prompt count for select phase. 
     *
     * @param    child  parameter corresponding to the child node
     * @param    views   parameter corresponding to dialog views
     * @param    vScope  parameter corresponding to dialog variable scope
     *
     * @exception FIAException
     *               is externally process internal issues
     *
     */
    private static void defPC(Node child, View[] views, Vscope vScope)
	throws FIAException {
	View vew = getView(child, views, vScope);
	incrCounter(vew, child);
    }

    /**
     * Determines whether child item has been satisfied or not.
     *
     * @param    child  parameter corresponding to the child node
     * @param    views   parameter corresponding to dialog views
     * @param    vScope  parameter corresponding to dialog variable scope
     *
     *
     * @return    <b>true</b> if satisfied, <b>false</b> otherwise.
     */
    private static boolean isSatisfied(Node child, View[] views, Vscope vScope)
	throws FIAException, CatchEvent {
	// default return value
	boolean r_val = false;

	View v = getView(child, views, vScope);

	// satisfied if the var is defined or the condition is false
	if (vScope.isDefined(v.getItemName())) {
	    r_val = true;
	} else if (checkCond(child, vScope)) {
	    r_val = false;
	} else {
	    r_val = true;
	}

	return r_val;
    }

    /**
     * Executes node.
     *
     * @param    node  parameter corresponding to the node to be evaluated
     * @param    views   parameter corresponding to dialog views
     * @param    ctxt  is the current session context 
     * @param    vScope  parameter corresponding to dialog variable scope
     *
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return  return code
     */
    private static Result exec(Node node, View[] views, IContext ctxt, Vscope vScope)
    throws FIAException, CatchEvent {
		if (SystemLogger.isEnabled(96)) {
			logger.log(32, 50569);
		}

		Result r = null;
		Object returnObj = null;
		
		switch(node.type) {
			case NodeType.BLOCK:
	    		View view = getView(node, views, vScope);
	    		ctxt.setScope((Vscope)view);

	    		vScope.setValue(view.getItemName(), Boolean.TRUE);
	    		r = (Result)node.exec(ctxt);
				break;
			case NodeType.FIELD:
			case NodeType.INITIAL:
	    		ctxt.setScope(vScope);
	    		r = (Result)node.exec(ctxt);
				break;
			case NodeType.OBJECT:
	    		ctxt.setScope(vScope);
	    		r = (Result)node.exec(ctxt);
				// set the var to DECLARED
	    		View mo = getView(node, views, vScope);
				mo.setFilled();
				returnObj = r.getData();
				Class cls = returnObj.getClass();
				// strings, booleans and numbers are stored as script values
				if(cls != String.class && cls != Boolean.class && !(returnObj instanceof Number)) {
					vScope.setJavaObjectValue(mo.getItemName(), returnObj);
				} else {
					vScope.setValue(mo.getItemName(), returnObj);
				}
				break;
			case NodeType.RECORD:
			case NodeType.SUBDIALOG:
	    		ctxt.setScope(vScope);
	    		r = (Result)node.exec(ctxt);
				// set the var to DECLARED
	    		View v = getView(node, views, vScope);
				v.setFilled();
				break;
			case NodeType.TRANSFER:
	    		View o = getView(node, views, vScope);
	    		ctxt.setScope(vScope);
	    		r = (Result)node.exec(ctxt);

				// set the var to DECLARED
				o.setFilled();

				// if value exits
				if(r != null) {
					// store value
					vScope.setValue(o.getItemName(), r.getData());
				}
				break;
		}


		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50569);
		}

		// return r
		return r;
    }

    /**
     * Utility method returning the view of a node, creating and storing it
     * when it does not exist yet. Scope views get their parent and scope name.
     *
     * @param    node        parameter corresponding to node
     * @param    views       parameter corresponding to dialog views
     * @param    scope    parameter corresponding to variable scope
     *
     */
    static View getView(Node node, View[] views, VarScope scope)
	throws FIAException { 
		// first check if view exists
		View view = null;
		int uid = node.uid;
		if (uid <= views.length) {
			view = views[uid];
		}
		
		if (view == null) { 
			// view not yet initialize, create a new one
			try { 
				// create view
				view = ViewFactory.make(node);
			} catch (Exception e) {
				FIAException fe = new FIAException(e);
				logger.log(1, fe.getMessage(), fe); 
				throw fe;
			}			
			if(view.getType() == 0) {
				Vscope vscope = (Vscope)view;
				vscope.setParent(scope);
				
				if((node.clas & 8) == 8) {
					vscope.setScopeName("anonymous");
				} else if((node.clas & 4) == 4) {
					vscope.setScopeName("dialog");
				}
			}
			
			// set view in array
			views[uid] = view;
		}
		
		return view;
	}

    /**
     * Enqueue prompts based on the current prompt count. Non-prompt children
     * marked as prompt elements are executed; of the prompts whose count does
     * not exceed the prompt count and whose condition holds, those with the
     * highest count are enqueued.
     */
    private static void enqueuePrompts(Node item, View[] views, IContext ctxt, Vscope vScope)
    throws FIAException, CatchEvent {
	if (SystemLogger.isEnabled(96)) {
	    logger.log(32, 50570);
	}

	// get the prompt count
	View v = getView(item, views, vScope);
	int pc = getCounter(v, item);

	Node[] children = item.c;
	if (children != null) {

	    // create a dynamic array list to hold all prompts
	    //  candidates for enqueuing
	    ArrayList promptsList = new ArrayList();

	    // highest count found so far
	    int order = 0;

	    ctxt.setScope(vScope);
	    for (int i = 0; i < children.length; i++) {
		Node child = children[i];

		if ((child.clas & 0x200) == 0x200) {
		    if (child.type == NodeType.PROMPT) {
			// retrieve element count
			int cl = child.getAttributeAsInt(AttrType.A_COUNT);
      
			// skip if count exceeded
			if ((cl <= pc) && (cl >= order)) {
			    // check condition for this prompt
			    if (checkCond(child, vScope)) {
				order = cl;
                                // Add to prompt list
				promptsList.add(child);
			    }
			}

		    // for every other element, just execute 
		    } else {
			child.exec(ctxt);
		    }
		}
	    }

	    // convert arrayList to Node[] array
	    int size = promptsList.size();
	    Node[] loc_prompts = (Node[])promptsList.toArray(new Node[size]);

	    for (int j = 0; j < loc_prompts.length; j++) {
		Node e = loc_prompts[j];
		if (e.getAttributeAsInt(AttrType.A_COUNT) == order) {
		    e.exec(ctxt);
		}
	    }
	}

	// increment counters
	incrCounter(v, item);

	if (SystemLogger.isEnabled(96)) {
	    logger.log(64, 50570);
	}
    }

	private static Result processFilled(Node node, Node item, View[] views, IContext ctxt, Vscope vScope, HashMap items, String[] itemNames, StringBuffer filledUsrInput)
    throws FIAException, CatchEvent {
	// return value
	Result r = null;
	
	// try dialog level filled elements first
	boolean processed = false;
	for(int i=0; i<node.c.length && !processed; i++) {
		Node dChild = node.c[i];
		// if filled 
		if(dChild.type == NodeType.FILLED && isFilled(dChild, views, vScope, items, itemNames, filledUsrInput)) {
    		ctxt.setScope((Vscope)getView(dChild, views, vScope));
			try {
				Object tmp = dChild.exec(ctxt);
				// first one action stops filled processing
				if(tmp != null) {
					r = (Result)tmp;
					int type = r.getType();
					if((type == 1000) ||
					   (type == 1001) ||
					   (type == 1002) ||
					   (type == 1009)
					) { 
						processed = true;
					}
				}
			} catch (CatchEvent ce) {
				r = process(node, dChild, views, ctxt, vScope, ce, null);
	            processed = true;
			}
		// if any other node with user input
		} else if((dChild.clas & 0x10) == 0x10) {
			View v = getView(dChild, views, vScope);
			if(filledUsrInput.indexOf(v.getItemName()+' ') != -1) {
				// item was filled in this turn, check its filled elements
				if(dChild.c != null) {
					for(int j=0; j<dChild.c.length && !processed; j++) {
						Node ffChild = dChild.c[j];
						if(ffChild.type == NodeType.FILLED) {
							if(isFilled(ffChild, views, vScope, items, itemNames, filledUsrInput)) {
			    				ctxt.setScope((Vscope)getView(ffChild, views, vScope));
								try {
									Object tmp = ffChild.exec(ctxt);
									// first one action stops filled processing
									if(tmp != null) {
										r = (Result)tmp;
										int type = r.getType();
										if((type == 1000) ||
										   (type == 1001) ||
										   (type == 1002) ||
										   (type == 1009)
										) { 
											processed = true;
										}
									}
								} catch (CatchEvent ce) {
									r = process(node, ffChild, views, ctxt, vScope, ce, null);
						            processed = true;
								}
							}
						}
					}
				}
			}
		}
	}
	
	// return r
	return r;
	}

	
    /**
     * Processes the catchEvent. Finds the <tt>catch</tt> Node matching the
     * event in the enclosing elements and documents and executes it.
     *
     * @param    node      parameter corresponding to node
     * @param    item      parameter corresponding to item to be processed
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt     parameter corresponding to context
     * @param    vScope       parameter corresponding to dialog variable scope
     * @param    catchEvt parameter corresponding to current catch event
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               the event if no catch element handles it
     *
     * @return        <tt>Result</tt>
     */
    private static Result processCatch(Node node, Node item, View[] views, IContext ctxt, Vscope vScope, CatchEvent catchEvt)
    throws FIAException, CatchEvent {
	Result r = null;
	Node cth = null;
	String thrown = catchEvt.getThrown();

	// create a dynamic array list to hold all matching
	// catch elements
	ArrayList thrownList = new ArrayList();

	// increment event count for the thrown event
		int cnt = 1;
		if(item == null) { 
			item = node;
			View view = getView(item, views, vScope);
			cnt = incrCounter(view, thrown);

		} else {
			if(item.type == NodeType.FILLED) {
				View view = getView(item.p, views, vScope);
				cnt = incrCounter(view, thrown);
			} else {
				View view = getView(item, views, vScope);
				cnt = incrCounter(view, thrown);
			}
		}
	Node dialog = item; 

	Node[] children = null;

	// iterate thru document hierarchical tree catch nodes
	while(dialog != null) {
		children = dialog.c;
		if(children != null) {
			// check throw matches catch in this level
			for(int i=0; i<children.length; i++) {
				Node catchNode = children[i];
				if(catchNode.type == NodeType.CATCH) {
					String catchEvent = null;
					try {
						catchEvent = catchNode.getAttributeAsString(AttrType.A_EVENT);
					} catch(IllegalArgumentException iae) {
						logger.log(4 ,iae.getMessage(), iae);
					}

					// if catch element does not have event attribute, treat
					// as a catchall
					boolean match = false;

					if (catchEvent == null) {
						match = true; 
					} else if (catchEvent.equals(thrown)||catchEvent.equals(".")) {
						// catch event is equal to the event or is '.'
						match = true;
					} else {
						// check separated event names
						StringTokenizer tokens = new StringTokenizer(catchEvent);
						// contains more then one part
						if(tokens.countTokens() > 1) {
							while(tokens.hasMoreTokens()) {
								if(isPrefixEvent(thrown, tokens.nextToken())) {
									match = true;
									break;
								}
							}
						} else { 
							// prefix match up to the last period of the thrown event
							int end = catchEvent.length()-1;
							if(thrown.length() > catchEvent.length()) {
								// strip a trailing '.'
					            if (catchEvent.charAt(end) == '.') {
					                catchEvent = catchEvent.substring(0, end);
					            }
								end = thrown.lastIndexOf('.');
								if(end > 0) {
									if(isPrefixEvent(thrown.substring(0, end), catchEvent)) {
										match = true;
									}
								}
							}
						}
					}
					// check if this should be selected for processing
					try {
						if (match && checkCond(catchNode, vScope)) {
							thrownList.add(catchNode);
						}
					} catch (CatchEvent ce) {
						// catch event raised evaluating the condition
						// check if the event is cancel
						if(ce.getThrown().equals("error.platform.browser.cancel"))
							throw new FIAException("dialog cancel", ce);
						else {
							// process the raised event
							process(node, item, views, ctxt, vScope, infiniteLoopCheck(thrown, ce, vScope, null), null);
						}
					}					
				}							
			}
		}
		// advance to parent enclosing event context 
		// if not in parent list, fetch the parent document root
		if(dialog.p != null) {
			dialog = dialog.p;
		} else {
			VXMLDocument currDoc = (VXMLDocument)dialog;
			// advance to parent root doc
			currDoc = ctxt.getParentDoc(currDoc);
			if(currDoc != null) {
				dialog = currDoc.c[0];
			} else {
				// no more enclosing documents
				dialog = dialog.p;
			}
		}
	}

	// if a catch element was selected
	int size = thrownList.size();
	if(size > 0) {
		// find catch with highest count not exceeding the event count
		int minOrder = 0;
		Node[] copy = (Node[])thrownList.toArray(new Node[size]);
		for(int i=0; i<copy.length; i++) {
			int order = copy[i].getAttributeAsInt(AttrType.A_COUNT);
			if(order <= cnt) {
				if(order > minOrder) {
					minOrder = order;
					cth = copy[i];
				}
			}
		}
	}

    if (cth != null) {
		// add the _message and _event to the new scope
		VarScope varScp = new VarScope();
		varScp.setParent(vScope);

		// store the event
		varScp.setValue("_event", thrown);
		
		// store the message 
		String msg = catchEvt.getMessage();
		varScp.setValue("_message", msg != null ? msg : Vscope.UNDEFINED);
		
		try { 
			vScope.setEnqueuePrompts(false);
			ctxt.setScope(varScp); 
        	r = (Result)cth.exec(ctxt);
		} catch (CatchEvent ce) {
	    	    	// check if the event is cancel
			if(ce.getThrown().equals("error.platform.browser.cancel"))
		    	throw new FIAException("dialog cancel", ce);
			else {
				// process the raised event
				r = process(node, item, views, ctxt, vScope, infiniteLoopCheck(thrown, ce, vScope, cth), null);
			}
    	} finally {
			vScope.setCatchHandler(null);
		}

    } else {
		// not handled, rethrow the event
		throw catchEvt;
    }

    return(r);
  }

    /**
     * Checks whether the catch event name is a leading token prefix of the
     * thrown event name.
     */
    private static boolean isPrefixEvent(String thrown, String catchEvent) {
		if (catchEvent.endsWith(".")) {
			catchEvent = catchEvent.substring(0, catchEvent.length() - 1);
		}
		if (catchEvent.length() == 0) {
			return true;
		}
		return thrown.equals(catchEvent) || thrown.startsWith(catchEvent + ".");
	}

    /**
     * The &lt;filled> element is interpreted as specified in the FIA.
     *
     * @param    child     parameter corresponding to the filled node
     * @param    views       parameter corresponding to dialog views
     * @param    vScope       parameter corresponding to dialog variable scope
     * @param    items     input items by name
     * @param    itemNames names of all input items
     * @param    filledUsrInput names of the items filled in this turn
     *
     * @exception  FIAException     is externally process internal issues
     */
	private static boolean isFilled(Node child, View[] views, Vscope vScope, HashMap items, String[] itemNames, StringBuffer filledUsrInput)
    throws FIAException {
		// declare return value as false by default
		boolean r_val = false;

		// for filled element get mode and namelist parameters
		int mode = 5;
		String namelist = null;
		try {
			mode = child.getAttributeAsInt(AttrType.A_MODE);
			namelist = child.getAttributeAsString(AttrType.A_NAMELIST);
		} catch (IllegalArgumentException iae) {
			logger.log(4, iae.getMessage(), iae);
		}

		if (mode == -999) {
			View view = getView(child.p, views, vScope);
			if(view.filled() && filledUsrInput.indexOf(view.getItemName()+' ')!= -1) {
				r_val = true;
			}
		} else { 
			String[] names = null;
			// get parameters
			if(namelist != null) {
				StringTokenizer st = new StringTokenizer(namelist);
				names = new String[st.countTokens()];
				int i=0;
				while(st.hasMoreTokens()) {
					names[i++] = st.nextToken();
				}
			} else {
				names = itemNames;
			}

			if (mode == 5) {
				int count = 0;
				// get view of each item in the array
				for (int i=0; i < names.length; i++) {
					Node n = (Node)items.get(names[i]);
					View view =  getView(n, views, vScope);
					// all of the items must be filled
					if (view.filled()) {
						count++;
						if (count == names.length) {
							r_val = true;
							break;
						}
					}
				}
			} else {
				// get view of each item in the array
				for (int i = 0; i < names.length; i++) {
					Node n = (Node)items.get(names[i]);
					View view = getView(n, views, vScope);
					// check if view is filled
					if (view.filled()) {
						if(filledUsrInput.indexOf(view.getItemName()+' ')!= -1) {
							// if anyone is filled
							r_val = true;
							break;
						}
					}
				}
			}
		}
		
		return r_val;
	}

    /**
     * Returns the count stored in the view for the key, starting at 1.
     *
     * @param    view    parameter corresponding to dialog view
     * @param    key     parameter corresponding to key to get the right count
     *
     * @return        item count
     */
    private static int getCounter(View view, Object key) {
		HashMap counters = view.getCounters();
		Counter counter = null;
		Object tmp = null;
		if((tmp = counters.get(key)) != null) {
			counter = (Counter)tmp;
		} else {
			// create node item and initialize count
			counter = new Counter();
			counter.count++;
			counters.put(key, counter);
		}
		return(counter.count);
	}

    /**
     * Increments the count stored in the view for the key.
     *
     * @param    view    parameter corresponding to dialog view
     * @param    key     parameter corresponding to key to get the right count
     *
     * @return        item count
     */
    private static int incrCounter(View view, Object key) {
		HashMap counters = view.getCounters();
		Counter counter = null;
		Object tmp = null;
		if((tmp = counters.get(key)) != null) {
			counter = (Counter)tmp;
		} else {
			// create and increment count
			counter = new Counter();
		}
		counter.count++;
		counters.put(key, counter);
		
		return(counter.count);
	}

    /**
     * Utility method checking if a condition is true (default) or false
     *
     * @param    node  parameter corresponding to node
     * @param    vScope  parameter corresponding to dialog variable scope
     *
     * @return   retrun true for 'true' (default) value
     *
     * @exception  CatchEvent
     *               is internally generated
     */
    private static boolean checkCond(Node node, Vscope vScope)
	throws CatchEvent {
	// default behavior
	boolean cond = true;

	try {
		// get attribute value
	    String tmp = node.getAttributeAsString(AttrType.A_COND);
	    if (tmp != null) {
			// if condition retrieved
			// evaluate
			cond = vScope.toBoolean(vScope.evalAsObject(tmp));
		}
	} catch (IllegalArgumentException iae) {
	    logger.log(4, iae.getMessage(), iae);
	}

	return cond;
    }

    /**
     * Processes menu node
     *
     * @param    node      parameter corresponding to node
     * @param    views       parameter corresponding to dialog views
     * @param    ctxt     parameter corresponding to context
     * @param    vScope       parameter corresponding to dialog variable scope
     * @param    result     parameter corresponding to an input result, or <code>null</code>
     *
     * @exception  FIAException
     *               is externally process internal issues
     * @exception  CatchEvent
     *               is internally generated
     *
     * @return        <tt>Result</tt>
     */
    public static Result processMenu(Node node, View[] views, IContext ctxt, Vscope vScope, InputResult result)
    throws FIAException, CatchEvent {
		// return value
		Result r = null;
		boolean finished = false;
		// initialization or loop condition
		while(!finished) {
			try {
				// unless an input result is given, playback prompts
				if(result == null) {
					if(vScope.enqueuePrompts()) {	
						enqueuePrompts(node, views, ctxt, vScope);
					} else {
						vScope.setEnqueuePrompts(true);
					}
				}
				ctxt.setScope(vScope);
				r = (Result) ((Emenu) node).exec(ctxt, result);
			} catch (CatchEvent e)
			{
				// process catch handler
				r = process(node, node, views, ctxt, vScope, e, null);
			}
			
			if(r == null) {
				result = null;
			} else {
				switch(r.getType()) {
					case 1000:
					case 1001:
					case 1002:
					case 1003:
					case 1009:
						finished = true;
						break;

					default:
						result = null;
				}
			}
		}
	
		// return result
		return r;
    }

    /**
     * Assigns the properties of a semantic interpretation result to the
     * matching form item variables.
     *
     * @param    views     parameter corresponding to dialog views
     * @param    vScope    parameter corresponding to dialog variable scope
     * @param    jsObj     the semantic interpretation result
     * @param    items     input items by name
     * @param    filled    names of the form item vars to assign
     * @param    filledUsrInput receives the names of the assigned vars
     *
     * @exception  FIAException
     *               is externally process internal issues
     *
     * @return   true if any var was assigned
     */
    private static boolean processSIResult(View[] views, Vscope vScope, Scriptable jsObj, HashMap items, String[] filled, StringBuffer filledUsrInput)
    throws FIAException {
		
		boolean processed = false;
		for(int i=0; i<filled.length; i++) {
			Node n = (Node)items.get(filled[i]);
			// property to evaluate
			String attr = null;
			if(n.type == NodeType.FIELD) {
				attr = n.getAttributeAsString(AttrType.A_SLOT);
			}
			// if no property defined, use the form item var name
			if(attr == null) {
				attr = filled[i];
			}
			
			Object sival = null;
			try {
				sival = evalAsObject(jsObj, attr);
			} catch(Exception e) { 
				logger.log(96, "FIA::processSIResult "+e.getMessage()+": unable to evaluate:"+attr);
				// not all properties need exist
			} 
			
			if(sival != null) {
				processed = true;
				// place object into scope
				vScope.setValue(filled[i], sival);
				
				View vew = getView(n, views, vScope);
				vew.setFilled();
				
				filledUsrInput.append(filled[i]).append(' ');
			}
		}
		// return true if any filled[i] were set
		return	processed;
	}

	
    private static Object evalAsObject(Scriptable scope, String expr)
	throws JavaScriptException {
	Context ctx = null;
	try { 
	    ctx = Context.enter();
	    return ctx.evaluateString(scope, expr, "<cmd>", 1, null);
        } finally {
	    Context.exit();
        }
    }


	static CatchEvent infiniteLoopCheck(String thrown, CatchEvent ce, Vscope vScope, Node cth) throws CatchEvent {
		if (SystemLogger.isEnabled(96)) {
				logger.log(32, 50603);
		}
		
		CatchEvent evt = null;
		// if the same handler raised the same event again, report it
		if(vScope.getCatchHandler() == cth && ce.getThrown().equals(thrown)) {
			if(thrown.equals("error.semantic")) {
				logger.log(1, 50604, ce);
				throw ce;
			} else {
				StringBuffer buffer = new StringBuffer();
				buffer.append("<catch> element contains a <throw> element ")
				.append("with the same event: ").append(thrown)
				.append(" , possible infinite loop:");
							
				logger.log(2, buffer.toString(), ce);
					
				evt = new CatchEvent(
								"error.semantic",
								buffer.toString(),
								ce);
			}
		} else {
			// reraise differ event
			evt = ce;
		}
						
		// remember the catch handler
		vScope.setCatchHandler(cth);
		if (SystemLogger.isEnabled(96)) {
			logger.log(64, 50603);
		}
		return evt;
	}

	/**
	 * Method to clean dialog node from views.
	 * @param node parameter corresponding to the form/menu/dialog node visited
	 * @param views parameter corresponding to the view array
	 */
	static void cleanDialogView(Node node, View[] views) {
		if(node.c == null) return;

		// get the last node
		int last = node.c.length;
		
		// follow trail of last elements to find the last uid
		Node n = node.c[last-1];
		int uid = n.uid;
		if(n.c != null) {
			n = n.c[n.c.length-1];
			if(n.c != null) {
				for(int i=n.c.length-1; i>-1; i--) {
					if(n.c[i].type != NodeType.CDATA) {
						uid = n.c[i].uid;
						break;
					}
				}
			}
		}

		for(int i=node.uid; i<=uid; i++) {
			views[i] = null;
		}
	}
	
	/**
	 * Checks on return value, the result information is propagated to flags
	 * used to indicate progress through a particular FIA turn. In particular,
	 * we wish to skip various stages if certain conditions are met.
	 */
	static Iteration checkResult(Node node, Node item, Result result, Iteration phase) {
		if(result != null) {
			Node n = null;
			switch(result.getType()) {
				case 1001:
					// skip processing - to end of turn
					phase.gotoProcessPhase = false;
					phase.exit = true;
					break;
				case 1002:
					if(((GotoResult)result).isFormItemTransition()) {
						// select the target item
						n = (Node)result.getData();
						phase.gotoSelectPhase = true;
						phase.gotoProcessPhase = false;
					} else {
						// skip processing - to end of turn
						phase.gotoProcessPhase = false;
						phase.exit = true;
					}
					break;
				case 1003:
					// end turn if the target is outside this dialog
					n = ((InputResult)result).getTargetNode();
					if(n != node && n.p != node) {
						phase.gotoProcessPhase = false;
						phase.exit = true;
					}
					break;
				case 1006:
					// process a new select
					phase.gotoSelectPhase = true;
					phase.gotoProcessPhase = false;
					break; 
				case 1009:
					// skip processing - to end of turn
					phase.gotoProcessPhase = false;
					phase.exit = true;
					break;
			} 
		}
		return phase;
	}
	

/* ----------------------- INNER CLASSES ------------------------ */

	static class Iteration {
		boolean gotoSelectPhase = true;
		boolean gotoCollectPhase = true;
		boolean gotoProcessPhase = true;	      
		boolean exit = false;
	}

	static class Counter {
		int count = 0;
	}
}
