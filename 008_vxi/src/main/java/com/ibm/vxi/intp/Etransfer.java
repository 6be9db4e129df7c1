/*
 * Models a transfer element. setAttributes reads and validates the destination, bridge, timing,
 * audio and aai attributes, and validate rejects scoped grammars among the children. exec resolves
 * the destination and aai, adds the child grammars between enterScope and exitScope, and asks the
 * context to transfer the call. When a name is set, exec also publishes the TransferResult as
 * properties of a script object named name followed by "$". getTransferAudio fetches the optional
 * hold audio and turns any failure into null.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

/*
 * Class that models the FIA tranfer element.
 */
class Etransfer extends Node implements ShadowVars, Gscope {

    static final long serialVersionUID = 5200L;

    /**
     * Only one of aai and aaiexpr may be set; the expression is evaluated at exec time when aai is
     * absent.
     */
    String aaiexpr = null;

    String name;

    String cond;

    /**
     * expr attribute
     */
    String expr;

    String dest;

    String destexpr;

    boolean bridge;

    /*
     * Max call duration.
     */
    int maxtime;

    /**
     * The duration of time that the interpreter will wait for the call to be
     * connected.
     */
    int connectto;

    String transferaudio;

    /*
     * Optional aai data.
     */
    String aai;

    Etransfer() {
    	
        super(TRANSFER, (short) (FORM_ITEM | INPUT_ITEM));

        aai = null;
        transferaudio = null;
        dest = destexpr = null;
        expr = cond = name = null;
        bridge = false;
        maxtime = 0;
        // -999 is the unset marker for the connect timeout; maxtime instead defaults to 0.
        connectto = -999;
    }

    /*
     * Obtain a string attribute value. See cref{Node}.
     */
    String getAttributeAsString(short attr_id)
            throws IllegalArgumentException {
        switch (attr_id) {
        case AttrType.A_NAME:
            return name;
        case AttrType.A_EXPR:
            return expr;
        case AttrType.A_COND:
            return cond;
        case AttrType.A_DEST:
            return dest;
        case AttrType.A_DESTEXPR:
            return destexpr;
        case AttrType.A_TRANSFERAUDIO:
            return transferaudio;
        case AttrType.A_AAI:
            return aai;
        case AttrType.A_AAIEXPR:
            return aaiexpr;
        default:
            return super.getAttributeAsString(attr_id);
        }
    }

    /*
     * Obtain a integer attribute value. See cref{Node}.
     */
    int getAttributeAsInt(short attr_id) throws IllegalArgumentException {
        switch (attr_id) {
        case AttrType.A_MAXTIME:
            return maxtime;
        case AttrType.A_CONNECTTIME:
            return connectto;
        case AttrType.A_FETCHTIMEOUT:
            // The fetch timeout id always answers -999, as this element keeps no such value.
            return -999;
        default:
            return super.getAttributeAsInt(attr_id);
        }
    }

    /*
     * Obtain a long attribute value. See cref{Node}.
     */
    long getAttributeAsLong(short attr_id) throws IllegalArgumentException {
        switch (attr_id) {
        case AttrType.A_MAXAGE:
        case AttrType.A_MAXSTALE:
            // maxage and maxstale always report the -99999 unset marker here.
            return -99999;
        default:
            return super.getAttributeAsLong(attr_id);
        }
    }

    /*
     * Obtain a boolean attribute value. See cref{Node}.
     */
    boolean getAttributeAsBoolean(short attr_id)
            throws IllegalArgumentException {
        switch (attr_id) {
        case AttrType.A_BRIDGE:
            return bridge;
        default:
            return super.getAttributeAsBoolean(attr_id);
        }
    }

    /*
     * Set Etransfer element attributes. See cref{Node}.
     */
    void setAttributes(Attributes attrs) throws IllegalArgumentException {
        name = attrs.getValue("name");
        cond = attrs.getValue("cond");
        expr = attrs.getValue("expr");
        dest = attrs.getValue("dest");
        destexpr = attrs.getValue("destexpr");
        // The current false value is passed as the fallback used by AttrType.getBoolean.
        bridge = AttrType.getBoolean(attrs.getValue("bridge"), bridge);
        connectto = AttrType.getDurationValue(attrs.getValue("connecttimeout"));
        maxtime = AttrType.getDurationValue(attrs.getValue("maxtime"));
        transferaudio = attrs.getValue("transferaudio");
        aai = attrs.getValue("aai");
        aaiexpr = attrs.getValue("aaiexpr");
       
        // Exactly one of dest and destexpr is required, and aai and aaiexpr may not both be given.
        if (dest != null && destexpr != null)
            throw new IllegalArgumentException(
                    "Overloaded transfer destination");
        if (dest == null && destexpr == null)
            throw new IllegalArgumentException(
                    "Missing transfer destination");
        if (aai != null && aaiexpr != null) {
            throw new IllegalArgumentException("Overloaded transfer aai");
        }
    }

    /*
     * Obtain all Etransfer element attributes. See cref{Node}.
     */
    Attr[] getAttributes() {
        // aai and aaiexpr are not included in the logged attributes.
        return new Attr[] { new Attr("name", name), new Attr("cond", cond),
                new Attr("expr", expr), new Attr("dest", dest),
                new Attr("destexpr", destexpr), new Attr("bridge", bridge),
                new Attr("connecttimeout", connectto, "ms"),
                new Attr("maxtime", maxtime, "ms"),
                new Attr("transferaudio", transferaudio) };
        
    }

    void validate() throws IllegalStateException {
    	if (c == null)
    		return;
         for (int i = 0; i < c.length; ++i) {
                // A grammar child (type 17) whose scope differs from the -999 unset marker is
                // rejected, since grammar scope cannot be set inside this container.
                if (c[i].type == GRAMMAR &&
                                                ((Egrammar) c[i]).scope != -999) {
                        throw new IllegalStateException(
                                        "Grammar scope cannot be defined within container element");
                }
        }
    }

    /*
     * Handler for Etransfer element models <transfer> element. See
     * cref{Node}.
     */
    Object exec(IContext u) throws CatchEvent {
    	TransferResult result = null;
    	VarScope scope = u.getScope();
    	// The destination and aai are resolved before anything else, so an error while evaluating
    	// destexpr is raised before the entry log and breakBefore.
    	final String destination = dest != null ? dest : (String) scope.eval(destexpr);
    	String access_info = aai;
    	
        Logger logger = SystemLogger.getLogger();
        if (SystemLogger.isEnabled(32))
            logger.log(32, 50539, toStringTag());

        breakBefore(u);

        if (access_info == null && aaiexpr != null)
            access_info = (String) scope.eval(aaiexpr);

        try {
        	// Child grammars are added for the length of the transfer; the finally block removes
        	// them even if transfer or the shadow updates throw.
        	enterScope(u, (short) 2002);
        	// A bridge transfer uses type 53 and may play fetched hold audio; otherwise type 52 is
        	// used and no audio is fetched.
        	result = u.transfer(this, bridge ? 53
						: 52, 
						destination, 
						access_info, 
						bridge ? getTransferAudio(u) : null);

            final Long dur = result.getDuration();
            final String utt = result.getUtterance();
            final String mod = result.getInputMode();
            
            if (name != null) {
                // Missing duration, utterance or input mode are stored as VarScope.UNDEFINED
                // rather than null. The recording and mark values are copied from the result as
                // they are.
                Object duration = dur != null ? dur : VarScope.UNDEFINED;
                Object utterance = utt != null ? utt : VarScope.UNDEFINED;
                Object mode = mod != null ? mod : VarScope.UNDEFINED;

                Scriptable so = scope.newObject(new StringBuffer().append(name)
                        .append("$").toString());
                scope.setValue(so, "duration", duration);
                scope.setValue(so, "inputmode", mode);
                scope.setValue(so, "utterance", utterance);
                scope.setValue(so, "recording", result.getAudioURI());
                scope.setValue(so, "recordingduration", result.getAudioDuration());
                scope.setValue(so, "recordingsize", result.getAudioSize());
                scope.setValue(so, "markname", result.getMarkName());
                scope.setValue(so, "marktime", result.getMarkTime());
            }
        } finally {
        	exitScope(u, (short) 2002);
        }

        if (SystemLogger.isEnabled(64))
            logger.log(64, 50539);
     
        return result;
    }

    /*
     * Overridden interface method. See cref{Node}.
     */
    public void enterScope(IContext u, short scope_id) throws CatchEvent {
        // enter transfer scope
        if (c != null) {
            for (int i = 0; i < c.length; ++i) {
                Node o = c[i];
                switch (o.type) {
                case GRAMMAR:
                    ((Grammar) o).addScopedGrammars(u, this);
                    break;
                }
            }
        }
    }

    /*
     * Overridden interface method. See cref{Node}.
     */
    public void exitScope(IContext u, short scope_id) throws CatchEvent {
    	// exit transfer scope
        if (c != null) {
            for (int i = 0; i < c.length; ++i) {
                Node o = c[i];
                switch (o.type) {
                case GRAMMAR:
                    ((Grammar) o).removeScopedGrammars(u);
                    break;
                }
            }
        }
    }
  
    /*
     * Retrieves the transferaudio resource.  This code must not throw an
     * exception if it fails, as it's a non-fatal failure.  If a valid
     * resource could not be fetched, then this returns null.
     */
    protected FetchProperties.FetchEvent getTransferAudio(IContext cxt){
    	// Returns null when no transferaudio is set, when the fetch throws CatchEvent, or when the
    	// fetch event's state is anything but 1. A failed fetch therefore never stops the
    	// transfer.
    	FetchProperties.FetchEvent fe = null;
            
    	if (transferaudio != null) {
    		try {
    			//>> Fetch the requested audio clip.
                fe = cxt.fetchAudioClip(this, 
                        transferaudio, 
                        false);
                if (fe.getState() != 1){
                	fe = null;
                }
    		} catch (CatchEvent e) {
    		    //>> If something goes wrong, then let's not play anything
    			fe = null;
    		}
    	} 
    	return fe;
    }
}
