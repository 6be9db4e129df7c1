/*
 * Extends the transfer element with a type attribute. setAttributes reads the type alongside the
 * inherited attributes and forbids combining it with bridge, and getAttributes shows the type in
 * place of bridge. exec disables the context's grammars and adds the child grammars around the
 * transfer call, choosing the transfer kind from type or, when type is absent, from bridge.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

/**
 * Class that models the VoiceXML 2.1 <transfer> element.
 */
public class Etransfer_21 extends Etransfer {

    static final long serialVersionUID = 5200L;

    /**
     * -999 means no type attribute was given, which makes exec fall back to the bridge flag.
     */
    int typ = -999;

    Etransfer_21() {
        super();
    }

    /*
     * Obtain a integer attribute value. See cref{Node}.
     */
    int getAttributeAsInt(short attr_id) throws IllegalArgumentException {

        switch (attr_id) {
            case AttrType.A_TYPE:
                return typ;
            default:
                return super.getAttributeAsInt(attr_id);
        }
    }

    /**
     * Set the attribute values for the <transfer> element.
     * 
     * @param attrs
     *            The attribute List of the XML document.
     */
    void setAttributes(Attributes attrs) throws IllegalArgumentException {
    	
    	typ = AttrType.getTransferTypeValue(attrs);        
        // The type is read before the parent's checks run, and the bridge conflict is tested only
        // after they pass.
        super.setAttributes(attrs);
        
        // The raw attribute is tested rather than the bridge field, because that field is false
        // both when bridge is absent and when it is set to false.
        if ((attrs.getValue("bridge") != null) && (typ != -999)) {
            throw new IllegalArgumentException(
                    "Overloaded transfer attributes:'bridge', 'type'");
        }
    }

    /*
     * This method obtains the attributes for the attributes log method.
     * 
     * @return Array of Attr object with each attribute and it's value.
     */
    Attr[] getAttributes() {
    	
    	Attr[] attrs = super.getAttributes();
        String trans_type = null;
        
        // 53, 52 and 54 are shown as bridge, blind and consultation; any other value keeps the
        // bridge entry.
        switch(typ) {
            case 53 :
                trans_type = "bridge";
                break;
            case 52 :
                trans_type = "blind";
                break;
            case 54 :
                trans_type = "consultation";
                break;
            default :
                break;
        }
        
        if (trans_type != null) {
        	
            for (int i = 0; i < attrs.length; i ++) {
        	
                if (attrs[i].name.equals("bridge")) {
                    // Replaces the bridge entry in place, so the array keeps the parent's length
                    // and order.
                    attrs[i] = new Attr("type", trans_type);
                    break;	
                }
            }
        }

        return attrs;
    }

    /**
     * Handler for Etransfer element models <transfer> element. See cref{Node}.
     */
    Object exec(IContext u) throws CatchEvent {
        TransferResult result = null;
        VarScope scope = u.getScope();
        int trans_type = typ;
        
    	final String destination = dest != null ? dest : (String) scope.eval(destexpr);
    	String access_info = aai;    	
    	
        Logger logger = SystemLogger.getLogger();
        if (SystemLogger.isEnabled(32))
            logger.log(32, 50704, toStringTag());

        breakBefore(u);
        
        if (access_info == null && aaiexpr != null)
            access_info = (String) scope.eval(aaiexpr);

        try {
            // Grammars are disabled before the scoped ones are added, and the finally block
            // reverses both steps in the opposite order even when transfer throws.
            u.disableGrammars();
            enterScope(u, (short) 2002);
            
            if (typ == -999) {
                // no 'type', check for 'bridge'
                trans_type = bridge ? 53 : 52;
            }

			result = u.transfer(this, trans_type, destination, 
							access_info, 
							(trans_type == 52) ? null : getTransferAudio(u));            

            final Long dur = result.getDuration();
            final String utt = result.getUtterance();
            final String mod = result.getInputMode();
            
            if (name != null) {
                // Unlike the parent, only duration, inputmode and utterance are published, with
                // VarScope.UNDEFINED standing in for missing values.
                Object duration = dur != null ? dur : VarScope.UNDEFINED;
                Object utterance = utt != null ? utt : VarScope.UNDEFINED;
                Object mode = mod != null ? mod : VarScope.UNDEFINED;

                Scriptable so = scope.newObject(new StringBuffer().append(name)
                        .append("$").toString());
                scope.setValue(so, "duration", duration);
                scope.setValue(so, "inputmode", mode);
                scope.setValue(so, "utterance", utterance);
            }
        } finally {
            exitScope(u, (short) 2002);
            u.enableGrammars();
        }

        if (SystemLogger.isEnabled(64))
            logger.log(64, 50704);
     
        return result;
    }
}
