/*
 * Loads the model from rtpm.properties, starts receiving, listening and sending, then blocks
 * inside the GUI.
 */
package com.ibm.vxi.media.rtp;

public class RTPMediaMain {
    public static void main(String[] args) {
        RTPMediaModel model = new RTPMediaModel("rtpm.properties");
        model.startReceiving();
        model.startListening();
        model.startSending();
        new RTPMediaGUI(model);
    }
}
