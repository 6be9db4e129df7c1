/*
 * Extends the script element with a srcexpr attribute, an expression evaluated at run time to name
 * the script to fetch. When srcexpr is absent, validation and execution defer to Escript. When it
 * is present, validate rejects any src or inline code, and exec evaluates the expression, fetches
 * that location and runs the result the same way Escript handles src.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.ResmgrException;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;

public class Escript_21 extends Escript{
	static final long serialVersionUID = 5200L;
	
	/**
	 * Null unless the srcexpr attribute is present; whether it is null decides which path validate
	 * and exec take.
	 */
	String srcexpr = null;
	
	Escript_21() {
		super();
	}
	
	String getAttributeAsString(short name) 
	throws IllegalArgumentException {
String value;
switch(name) {
case AttrType.A_SRCEXPR:
	value = srcexpr;
	break;
default:
	value = super.getAttributeAsString(name);
	break;
}
return value;
}
	
	void setAttributes(Attributes attributes) 
	throws IllegalArgumentException {
		// Escript's setAttributes then fills the shared fields, including the UTF-8 charset
		// default that exec relies on for text scripts.
		this.srcexpr = attributes.getValue("srcexpr");
		super.setAttributes(attributes);
	}
	
	/**
	 * Appends srcexpr after the superclass attributes, so Escript's six entries become seven with
	 * srcexpr last.
	 */
	Attr[] getAttributes() {
		Attr result = new Attr("srcexpr", srcexpr);
		Attr[] temp = super.getAttributes();
		Attr[] vals = null;
		vals = new Attr[temp.length+1];
		System.arraycopy(temp, 0, vals, 0, temp.length);
		vals[temp.length] = result;
		return vals;
	}
	
	void validate() throws IllegalStateException {
		
		//srcexpr and src/ecmascript are mutually exclusive elements.
		if(srcexpr==null)//srcexpr is not specified, delegate to ancestor.
			super.validate();
		else {
			//srcexpr is specified.
			//src or ecmascript should not be specified.
			if ((src != null) || (c != null) ) {
			       throw new IllegalStateException("script specifies multiple sources");
			}
		}
	}
	
	/**
	 * When srcexpr is set, its string result is fetched and run like Escript's src path. Failures
	 * are reported as url:message, with error.internal for I/O and error.badfetch for resource
	 * manager errors.
	 */
	Object exec(IContext ctx) throws CatchEvent {
        Logger log          = SystemLogger.getLogger();

        VarScope scope = ctx.getScope();
        FetchProperties.FetchEvent event = null;
        InputStreamReader r = null;
        ByteArrayInputStream bais = null;
        
        if (SystemLogger.isEnabled(32)) {
            log.log(32,
			50703,
			toStringTag());
        }

        breakBefore(ctx);
        
		/*
		 * If we are using srcexpr, then evaluate it and fetch the resulting script.
		 */
		if(srcexpr!=null) {
			r=null;
			bais=null;
			// The expression is evaluated afresh on each execution, so different runs can fetch
			// different locations.
			String url=(String) scope.eval(srcexpr);

            try {
                event = ctx.fetchScript(this, url, false);
                if (event.getState() == 1) {
                    switch (event.getDataFlavor()) {
                    case 1 :
                        // precompiled script
                        bais = new ByteArrayInputStream((byte [])event.getData());
                        scope.execScript(VarScope.deserializeScript(bais));
                        break;
                    case 2 :
                        r = new InputStreamReader((InputStream)event.getData(), charset);
                        scope.eval(r);
                        r.close();
                        r = null;
                    }
                } else {
                    CatchEvent.makeEvent(event);
                }
            } catch (IOException e) {
                StringBuffer s = new StringBuffer(128);
                s.append(url).append(':').append(e.getMessage());
                throw new CatchEvent("error.internal", s.toString(), e);
            } catch (ResmgrException e) {
                StringBuffer s = new StringBuffer(128);
                s.append(url).append(':').append(e.getMessage());
                throw new CatchEvent("error.badfetch", s.toString(), e);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {}
                }
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {}
                }
            }
		}
		else{
			//delegate to ancestor.
			super.exec(ctx);
		}
        
        if (SystemLogger.isEnabled(64))
        {
            log.log(64,
                    50703);
        }
			
        return null;
    }
}
