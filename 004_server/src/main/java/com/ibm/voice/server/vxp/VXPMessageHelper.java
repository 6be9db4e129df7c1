/*
 * Builds sequence-numbered VXML event messages from runtime events. Errors get a cause header.
 * Turn output lists its output lines in the body, turn input gives grammars and a result status,
 * and breakpoints give URI, element name and the execution stack.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.vc.TurnInputEvent;
import com.ibm.voice.server.vc.TurnOutputEvent;
import com.ibm.vxi.intp.CatchEvent;
import com.ibm.vxi.intp.VXIEventSupportImplDebug;
import com.ibm.vxi.vxmlev.BreakpointEv;
import com.ibm.vxi.vxmlev.ExecutionLocator;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class VXPMessageHelper implements com.ibm.voice.server.common.message.vxmlev.Constants{

    /**
     * Headers come from the innermost cause, so cause must be non-null. If that root is a
     * CatchEvent, its thrown name and message fill the headers and addInfo is ignored. Otherwise
     * the root's message is the cause, and addInfo is added only when non-null.
     */
    public static VXMLEVMessage createErrorMessage(int seqNbr, Throwable cause, String addInfo){
        VXMLEVMessage msg = new VXMLEVMessage("VXML-ERROR", seqNbr);
        Throwable cs = cause;
        while(cs.getCause() != null) cs = cs.getCause();
        if (cs instanceof CatchEvent){
            CatchEvent ce = (CatchEvent)cs;
            msg.setHeader("cause", ce.getThrown());
            msg.setHeader("additional-info", ce.getMessage());
        }else{
            msg.setHeader("cause", cs.getMessage());
            if (addInfo != null) msg.setHeader("additional-info", addInfo);
        }
        return msg;
    }

    public static VXMLEVMessage createTurnMessage(int seqNbr, TurnOutputEvent event) throws ParseException{
        VXMLEVMessage msg = new VXMLEVMessage("VXML-TURN-OUTPUT", seqNbr);
        List outputQ = event.getOutputQ();
        // A null or empty queue gives a message with no body.
        if (outputQ == null || outputQ.size() <= 0) return msg;
        Iterator iter = outputQ.iterator();
        // Entries are joined with CRLF, so ["a","b"] becomes "a\r\nb".
        StringBuffer sb = new StringBuffer(iter.next().toString());
        while (iter.hasNext()){
            sb.append("\r\n").append(iter.next());
        }
        msg.setBody(sb.toString());
        return msg;
    }

    public static VXMLEVMessage createTurnMessage(int seqNbr, TurnInputEvent event) throws ParseException{
        VXMLEVMessage msg = new VXMLEVMessage("VXML-TURN-INPUT", seqNbr);
        List outputList = event.getGrammars();
        // Grammars are comma-joined, so [g1,g2] gives "g1,g2", and an empty list gives an empty
        // header.
        if (outputList.size() != 0){
            Iterator iter = outputList.iterator();
            StringBuffer sb = new StringBuffer(iter.next().toString());
            while (iter.hasNext()){
                sb.append(',').append(iter.next());
            }
            msg.setHeader("grammars", sb.toString());
        }else msg.setHeader("grammars", "");
        List results = event.getResults();
        // A null result list means noinput and an empty list means nomatch. Otherwise the result
        // is match when accepted and nomatch when not, and the list goes into the body through
        // setBodyJava.
        if (results == null) msg.setHeader("result", "noinput");
        else if (results.size() == 0) msg.setHeader("result", "nomatch");
        else{
            msg.setHeader("result", event.isAccepted()?"match":"nomatch");
            try{
                msg.setBodyJava(results);
            }catch(IOException ioe){throw new ParseException(ioe);}
        }
        return msg;
    }

    public static VXMLEVMessage createDbgMessage(int seqNbr, BreakpointEv vxmlev) throws ParseException{
        VXMLEVMessage msg = new VXMLEVMessage("VXML-DBG-BREAKPOINT", seqNbr);
        msg.setHeader("uri", vxmlev.getDocumentURI());
        String element = null;
        try{
            element = ((VXIEventSupportImplDebug)vxmlev.getSource()).getInformation();
            // element name sits between a fixed-length prefix and the next ':'
            int index1 = 18;
            // If no ':' follows, indexOf returns -1 and substring throws. That error, a failed
            // cast or a null string all become a ParseException carrying the string read so far,
            // which may be null.
            int index2 = element.indexOf(':', index1);
            element = element.substring(index1, index2);
            msg.setHeader("element", element);
        }catch (RuntimeException ex){ throw new ParseException(element, ex);}
        ExecutionLocator[] locators = vxmlev.getExecutionStack();
        // A null or empty stack leaves the message without a body.
        if (locators == null || locators.length <= 0) return msg;
        int index = locators.length-1;
        StringBuffer buffer = new StringBuffer();
        buffer.append(locators[index].getLine());
        buffer.append(',').append(locators[index].getColumn());
        buffer.append(',').append(locators[index].getURI());
        // Frames go out from the last array entry to the first, one "line,column,uri" per line.
        // Two locators give index 1's entry, then CRLF, then index 0's.
        for (int i=index-1; i>=0; i--){
            buffer.append("\r\n").append(locators[i].getLine());
            buffer.append(',').append(locators[i].getColumn());
            buffer.append(',').append(locators[i].getURI());
        }
        msg.setBody(buffer.toString());
        return msg;
    }

}
