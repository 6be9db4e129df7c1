/*
 * Builds and runs an SWT window for a SIP phone: a dial field with Dial, Hangup Call, Options and
 * Exit buttons, a twelve-key DTMF pad, a read-only panel of local phone details, and a scrolling
 * status log. Each button handler forwards to the SIPPhone passed in. The class registers itself
 * as that phone's listener, so status messages are queued onto the UI thread and appended to the
 * log. A status containing "Received INVITE" opens a separate incoming-call window, whose Answer
 * and Decline buttons record the choice on the phone and call notifyAnswerIsIn to wake a thread
 * waiting on this object. The constructor runs the main event loop itself and returns only after
 * the main window is disposed; the options and incoming-call windows each run a nested loop inside
 * the code that opened them.
 */
package com.ibm.voice.server.sip.phone;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class displays the GUI of the SIP Phone (UAC) and processes all user input.
 */

public final class SIPPhoneGUI implements SIPPhoneListener {
   
   /**
    * Display.getDefault creates the display on the first thread that calls it if none exists yet,
    * so this object must be built on the thread that will run the event loops. Every loop and
    * every asyncExec or syncExec call below uses this instance.
    */
   Display display = Display.getDefault();
   /**
    * This system color is used as the Answer button background in the incoming-call window. It is
    * owned by the display, so this class never has to dispose it.
    */
   final Color green = display.getSystemColor(SWT.COLOR_GREEN);
   /**
    * The main window is created during field initialization so the Text fields declared after it
    * can use it as their parent. Java runs field initializers in order, so moving those fields
    * above this line would hand them a null parent.
    */
   Shell shell = new Shell(SWT.MIN | SWT.MAX | SWT.BORDER);
   /**
    * setIncomingCallShell replaces this for each matching INVITE status, and statusReceived polls
    * it until it is disposed.
    */
   Shell incomingShell = null;
   /**
    * Each Options click rebuilds this through setOptionShell, and the click handler loops until it
    * is disposed.
    */
   Shell optionShell = null;
   
   /**
    * Holds the raw dial target typed by the user; getUserHostPort parses it when Dial is pressed.
    */
   Text callToInput = new Text(shell, SWT.BORDER);
   /**
    * Starts with the local host and port. Each successful Set User or Add I-lines click in the
    * options window appends a line.
    */
   Text hostPhoneText = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
   /**
    * Append-only log fed by the DTMF buttons, dial errors and statusReceived.
    */
   Text statusText = new Text (shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
   
   /**
    * Port used when the dial target has no colon after its host part.
    */
   private final int SIP_PORT = 5060;
   /**
    * Milliseconds each event loop sleeps when readAndDispatch finds no pending event. Thread.sleep
    * is not woken by asyncExec, so work queued from other threads can wait up to this long before
    * it runs.
    */
   private int GUIResponseRate = 200;
   
   /**
    * The phone that the DTMF, dial, hangup, exit, answer, decline and option handlers drive; it is
    * set once, in the constructor.
    */
   SIPPhone sipPhone = null;
   
   /*
    * Separators that may follow a host name or a port number
    */ 
   private final char[] separators = {';', '>', '(', ')', '<', '@', ',', ':', '\\', '/', '"','[',']', '?', '=', ' '};

   
   /**
    * The listener is registered before any widget is configured, so statusReceived may be called
    * before the window opens. Its asyncExec runnables wait in the display queue until the loop at
    * the end of this constructor starts dispatching them.
    */
   public SIPPhoneGUI(SIPPhone sipPhone) {
      this.sipPhone = sipPhone;
      this.sipPhone.addSIPPhoneListener(this);
      
      // SETUP THE MAIN SHELL

      shell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
      shell.setFont(ResourceManager.getFont("Centaur", 20, SWT.BOLD));
      // Children are placed by fixed pixel offsets from the top-left corner (numerator 0) or from
      // neighbouring controls. The 445 by 400 size set below is what keeps the right-hand keypad
      // and the 425-pixel-wide status box visible.
      FormLayout shellFormLayout = new FormLayout();
      shellFormLayout.marginWidth = 2;
      shellFormLayout.marginHeight = 2;
      shell.setLayout(shellFormLayout);
      shell.setText("IBM SIP Phone");
      shell.setSize(445, 400);
      
      // SETUP DTMF KEYPAD AND ADD DTMF KEYPAD BUTTONS

      Label dtmfKeypadLabel = new Label(shell, SWT.NONE);
      // The label spans x 337 to 425, the same horizontal extent as the three keypad columns below
      // it.
      FormData dtmfKeypadFormData = new FormData();
      dtmfKeypadFormData.bottom = new FormAttachment(0, 35);
      dtmfKeypadFormData.top = new FormAttachment(0, 10);
      dtmfKeypadFormData.right = new FormAttachment(0, 425);
      dtmfKeypadFormData.left = new FormAttachment(0, 337);
      dtmfKeypadLabel.setLayoutData(dtmfKeypadFormData);
      dtmfKeypadLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      dtmfKeypadLabel.setText("DTMF Keypad");

      Button dtmf2Button = new Button (shell, SWT.NONE);
      dtmf2Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // The log line is written after sendDTMF returns whether or not a call is up, because
            // nothing here checks isCallEstablished.
            sipPhone.sendDTMF(2);
            statusText.append("DTMF 2 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf2Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      // Keypad grid: the columns span x 337–365, 367–395 and 397–425, and the rows span y 40–68,
      // 70–98, 100–128 and 130–158. That gives 28-pixel keys with 2-pixel gaps, arranged like a
      // telephone pad with 1-2-3 on top and *-0-# at the bottom.
      final FormData dtmf2FormData = new FormData();
      dtmf2FormData.top = new FormAttachment(0, 40);
      dtmf2FormData.bottom = new FormAttachment(0, 68);
      dtmf2FormData.right = new FormAttachment(0, 395);
      dtmf2FormData.left = new FormAttachment(0, 367);
      dtmf2Button.setLayoutData(dtmf2FormData);
      dtmf2Button.setText("2");

      Button dtmf5Button = new Button (shell, SWT.NONE);
      dtmf5Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // Each digit key passes its own value to sendDTMF, here 5.
            sipPhone.sendDTMF(5);
            statusText.append("DTMF 5 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf5Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf5FormData = new FormData();
      dtmf5FormData.top = new FormAttachment(0, 70);
      dtmf5FormData.left = new FormAttachment(0, 367);
      dtmf5FormData.bottom = new FormAttachment(0, 98);
      dtmf5FormData.right = new FormAttachment(0, 395);
      dtmf5Button.setLayoutData(dtmf5FormData);
      dtmf5Button.setText("5");

      Button dtmf6Button = new Button (shell, SWT.NONE);
      dtmf6Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(6);
            statusText.append("DTMF 6 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf6Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf6FormData = new FormData();
      dtmf6FormData.top = new FormAttachment(0, 70);
      dtmf6FormData.left = new FormAttachment(0, 397);
      dtmf6FormData.bottom = new FormAttachment(0, 98);
      dtmf6FormData.right = new FormAttachment(0, 425);
      dtmf6Button.setLayoutData(dtmf6FormData);
      dtmf6Button.setText("6");

      Button dtmf3Button = new Button (shell, SWT.NONE);
      dtmf3Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(3);
            statusText.append("DTMF 3 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf3Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf3FormData = new FormData();
      dtmf3FormData.top = new FormAttachment(0, 40);
      dtmf3FormData.left = new FormAttachment(0, 397);
      dtmf3FormData.bottom = new FormAttachment(0, 68);
      dtmf3FormData.right = new FormAttachment(0, 425);
      dtmf3Button.setLayoutData(dtmf3FormData);
      dtmf3Button.setText("3");

      Button dtmf4Button = new Button (shell, SWT.NONE);
      dtmf4Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(4);
            statusText.append("DTMF 4 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf4Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf4FormData = new FormData();
      dtmf4FormData.top = new FormAttachment(0, 70);
      dtmf4FormData.bottom = new FormAttachment(0, 98);
      dtmf4FormData.right = new FormAttachment(0, 365);
      dtmf4FormData.left = new FormAttachment(0, 337);
      dtmf4Button.setLayoutData(dtmf4FormData);
      dtmf4Button.setText("4");

      Button dtmf7Button = new Button (shell, SWT.NONE);
      dtmf7Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(7);
            statusText.append("DTMF 7 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf7Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf7FormData = new FormData();
      dtmf7FormData.top = new FormAttachment(0, 100);
      dtmf7FormData.left = new FormAttachment(0, 337);
      dtmf7FormData.bottom = new FormAttachment(0, 128);
      dtmf7FormData.right = new FormAttachment(0, 365);
      dtmf7Button.setLayoutData(dtmf7FormData);
      dtmf7Button.setText("7");

      Button dtmfStarButton = new Button (shell, SWT.NONE);
      dtmfStarButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // The star key is sent as code 10, the value after the ten digit codes 0 to 9.
            sipPhone.sendDTMF(10);
            statusText.append("DTMF * is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmfStarButton.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmfStarFormData = new FormData();
      dtmfStarFormData.top = new FormAttachment(0, 130);
      dtmfStarFormData.left = new FormAttachment(0, 337);
      dtmfStarFormData.bottom = new FormAttachment(0, 158);
      dtmfStarFormData.right = new FormAttachment(0, 365);
      dtmfStarButton.setLayoutData(dtmfStarFormData);
      dtmfStarButton.setText("*");

      Button dtmf0Button = new Button (shell, SWT.NONE);
      dtmf0Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(0);
            statusText.append("DTMF 0 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf0Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf0FormData = new FormData();
      dtmf0FormData.top = new FormAttachment(0, 130);
      dtmf0FormData.left = new FormAttachment(0, 367);
      dtmf0FormData.bottom = new FormAttachment(0, 158);
      dtmf0FormData.right = new FormAttachment(0, 395);
      dtmf0Button.setLayoutData(dtmf0FormData);
      dtmf0Button.setText("0");

      Button dtmf1Button = new Button (shell, SWT.NONE);
      dtmf1Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(1);
            statusText.append("DTMF 1 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf1Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf1FormData = new FormData();
      dtmf1FormData.top = new FormAttachment(0, 40);
      dtmf1FormData.left = new FormAttachment(0, 337);
      dtmf1FormData.bottom = new FormAttachment(0, 68);
      dtmf1FormData.right = new FormAttachment(0, 365);
      dtmf1Button.setLayoutData(dtmf1FormData);
      dtmf1Button.setText("1");

      Button dtmf8Button = new Button (shell, SWT.NONE);
      dtmf8Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(8);
            statusText.append("DTMF 8 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf8Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf8FormData = new FormData();
      dtmf8FormData.top = new FormAttachment(0, 100);
      dtmf8FormData.left = new FormAttachment(0, 367);
      dtmf8FormData.bottom = new FormAttachment(0, 128);
      dtmf8FormData.right = new FormAttachment(0, 395);
      dtmf8Button.setLayoutData(dtmf8FormData);
      dtmf8Button.setText("8");

      Button dtmf9Button = new Button (shell, SWT.NONE);
      dtmf9Button.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            sipPhone.sendDTMF(9);
            statusText.append("DTMF 9 is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmf9Button.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      final FormData dtmf9FormData = new FormData();
      dtmf9FormData.top = new FormAttachment(0, 100);
      dtmf9FormData.left = new FormAttachment(0, 397);
      dtmf9FormData.bottom = new FormAttachment(0, 128);
      dtmf9FormData.right = new FormAttachment(0, 425);
      dtmf9Button.setLayoutData(dtmf9FormData);
      dtmf9Button.setText("9");

      Button dtmfPoundButton = new Button (shell, SWT.NONE);
      dtmfPoundButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // The pound key is sent as code 11.
            sipPhone.sendDTMF(11);
            statusText.append("DTMF # is sent.\n");
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dtmfPoundButton.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
      // Despite its generic name, this layout data places the # key in the bottom-right cell of
      // the grid.
      final FormData dtmfButtonFormData = new FormData();
      dtmfButtonFormData.top = new FormAttachment(0, 130);
      dtmfButtonFormData.left = new FormAttachment(0, 397);
      dtmfButtonFormData.bottom = new FormAttachment(0, 158);
      dtmfButtonFormData.right = new FormAttachment(0, 425);
      dtmfPoundButton.setLayoutData(dtmfButtonFormData);
      dtmfPoundButton.setText("#");

      // ADD MAKE CALL BUTTON, CALL TARGET INPUT FIELD, AND HANGUP CALL BUTTON

      Button dialButton = new Button (shell, SWT.PUSH);
      dialButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent dialEvent) {
            try {
               // Dial does nothing while a call is established or the field is blank. Any
               // exception from parsing or dialing ends up in the catch below, including the
               // failure getUserHostPort throws for an empty host and a non-numeric port rejected
               // by Integer.parseInt.
               if (!sipPhone.isCallEstablished() && callToInput.getText().trim().length() > 0) {
                  String[] address = getUserHostPort(callToInput.getText());
                  // address[0] is the user part and is null when the input had no '@'. address[2]
                  // is the port string, converted to an int only here.
                  sipPhone.makeCall(address[0], address[1], Integer.parseInt(address[2]));
               }
            }
            catch (Exception e) {
               // makeCall failures print the same message, because the catch wraps the whole
               // block.
               statusText.append("ERROR: INVALID DESTINATION ADDRESS\n");
            }
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      dialButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      final FormData dialFormData = new FormData();
      dialFormData.bottom = new FormAttachment(0, 35);
      dialFormData.right = new FormAttachment(0, 90);
      dialFormData.top = new FormAttachment(0, 10);
      // Left button column: Dial at y 10–35, then Hangup Call, Options and Exit, each 5 pixels
      // below the previous one and 25 pixels tall (40–65, 70–95, 100–125).
      dialFormData.left = new FormAttachment(0, 10);
      dialButton.setLayoutData(dialFormData);
      dialButton.setText("Dial");

      Label callToLabel = new Label(shell, SWT.NONE);
      FormData callToFormData = new FormData();
      callToFormData.bottom = new FormAttachment(0, 25);
      callToFormData.top = new FormAttachment(0, 10);
      callToFormData.right = new FormAttachment(0, 140);
      callToFormData.left = new FormAttachment(0, 100);
      callToLabel.setLayoutData(callToFormData);
      callToLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      callToLabel.setText("Call To:");

      FormData callToInputData = new FormData();
      callToInputData.left = new FormAttachment(0, 100);
      callToInputData.bottom = new FormAttachment(callToLabel, 20, SWT.BOTTOM);
      // The input is attached 2 to 20 pixels below the label's bottom edge, so it moves with the
      // label if the label is repositioned.
      callToInputData.top = new FormAttachment(callToLabel, 2, SWT.BOTTOM);
      callToInputData.right = new FormAttachment(0, 300);
      callToInput.setLayoutData(callToInputData);

      // SETUP HOST PHONE INFO FIELD 

      Label hostPhoneLabel = new Label(shell, SWT.NONE);
      FormData hostPhoneLabelFormData = new FormData();
      hostPhoneLabelFormData.bottom = new FormAttachment(callToInput, 40, SWT.BOTTOM);
      hostPhoneLabelFormData.top = new FormAttachment(callToInput, 25, SWT.BOTTOM);
      hostPhoneLabelFormData.right = new FormAttachment(0, 180);
      hostPhoneLabelFormData.left = new FormAttachment(0, 100);
      hostPhoneLabel.setLayoutData(hostPhoneLabelFormData);
      hostPhoneLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      hostPhoneLabel.setText("Host Phone:");

      FormData hostPhoneTextFormData = new FormData();
      hostPhoneTextFormData.left = new FormAttachment(0, 100);
      // Vertical chain down the middle column: label 10–25, call input 27–45, host label 70–85,
      // host text 87–185. Each position is derived from the bottom edge of the control above.
      hostPhoneTextFormData.bottom = new FormAttachment(hostPhoneLabel, 100, SWT.BOTTOM);
      hostPhoneTextFormData.top = new FormAttachment(hostPhoneLabel, 2, SWT.BOTTOM);
      hostPhoneTextFormData.right = new FormAttachment(0, 300);
      hostPhoneText.setLayoutData(hostPhoneTextFormData);
      // This is the only setText on this panel, so its first two lines keep the UAC host and port
      // read at construction; later updates only append.
      hostPhoneText.setText("Address: " + this.sipPhone.getUAC().getHost());
      hostPhoneText.append("\n");
      hostPhoneText.append("Port: " + this.sipPhone.getUAC().getPort());
 
      Button hangupButton = new Button (shell, SWT.PUSH);
      FormData hangupButtonLabelFormData = new FormData();
      hangupButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
           // Hangup does nothing when no call is established.
           if (sipPhone.isCallEstablished()) {
              sipPhone.hangupCall();        
           }
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      hangupButtonLabelFormData.bottom = new FormAttachment(dialButton, 30, SWT.BOTTOM);
      hangupButtonLabelFormData.top = new FormAttachment(dialButton, 5, SWT.BOTTOM);
      hangupButtonLabelFormData.right = new FormAttachment(0, 90);
      hangupButtonLabelFormData.left = new FormAttachment(0, 10);
      hangupButton.setLayoutData(hangupButtonLabelFormData);
      hangupButton.setForeground(ResourceManager.getColor(0,0,255));
      hangupButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      hangupButton.setText("Hangup Call");
      
      // SETUP OPTIONS BUTTON
      
      Button optionsButton = new Button(shell, SWT.PUSH);
      FormData optionsButtonFormData = new FormData();
      optionsButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {

            // A new options window is built on every click and replaces the field. The nested loop
            // below keeps dispatching events for all windows, so the main window stays responsive,
            // and this handler returns only once the options window is disposed.
            setOptionShell();
            optionShell.layout();
            optionShell.open();
            
            while (!optionShell.isDisposed()) {

               if (!display.readAndDispatch()) {
                  try {
                     // Thread.sleep is static, so calling it through currentThread still pauses
                     // the UI thread. An interruption is caught and the loop continues.
                     Thread.currentThread().sleep(GUIResponseRate);
                  }
                  catch (Exception interException) {
                  }
               }
            }

         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      optionsButtonFormData.bottom = new FormAttachment(hangupButton, 30, SWT.BOTTOM);
      optionsButtonFormData.top = new FormAttachment(hangupButton, 5, SWT.BOTTOM);
      optionsButtonFormData.right = new FormAttachment(0, 90);
      optionsButtonFormData.left = new FormAttachment(0, 10);
      optionsButton.setLayoutData(optionsButtonFormData);
      optionsButton.setForeground(ResourceManager.getColor(0,0,255));
      optionsButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      optionsButton.setText("Options");
      
      // SETUP EXIT BUTTON
      
      Button exitButton = new Button(shell, SWT.PUSH);
      FormData exitButtonFormData = new FormData();
      exitButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // An established call is hung up before System.exit ends the JVM. The shells and
            // display are not disposed first.
            if (sipPhone.isCallEstablished()) {
               sipPhone.hangupCall();        
            }
            System.exit(0);
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      exitButtonFormData.bottom = new FormAttachment(optionsButton, 30, SWT.BOTTOM);
      exitButtonFormData.top = new FormAttachment(optionsButton, 5, SWT.BOTTOM);
      exitButtonFormData.right = new FormAttachment(0, 90);
      exitButtonFormData.left = new FormAttachment(0, 10);
      exitButton.setLayoutData(exitButtonFormData);
      exitButton.setForeground(ResourceManager.getColor(0,0,255));
      exitButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      exitButton.setText("Exit");

      // STATUS TEXT SCREEN
      
      Label statusLabel = new Label(shell, SWT.NONE);
      FormData statusLabelFormData = new FormData();
      statusLabelFormData.bottom = new FormAttachment(hostPhoneText, 25, SWT.BOTTOM);
      // The status label sits 10 to 25 pixels below the host text's bottom edge at 185, that is at
      // y 195–210.
      statusLabelFormData.top = new FormAttachment(hostPhoneText, 10, SWT.BOTTOM);
      statusLabelFormData.right = new FormAttachment(0, 100);
      statusLabelFormData.left = new FormAttachment(0, 10);
      statusLabel.setLayoutData(statusLabelFormData);
      statusLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      statusLabel.setText("Status:");

      FormData statusTextFormData = new FormData();
      statusTextFormData.left = new FormAttachment(0, 10);
      // The status box follows at y 215–360 and spans x 10 to 425, so it runs beneath both the
      // left button column and the keypad.
      statusTextFormData.bottom = new FormAttachment(statusLabel, 150, SWT.BOTTOM);
      statusTextFormData.top = new FormAttachment(statusLabel, 5, SWT.BOTTOM);
      statusTextFormData.right = new FormAttachment(0, 425);
      statusText.setLayoutData(statusTextFormData);
            
      // RUN THE MAIN SHELL EVENT LOOP
      
      shell.layout();
      shell.open();
      
      // A standard SWT dispatch loop, except that it sleeps a fixed GUIResponseRate instead of
      // calling display.sleep. It ends when the window is disposed, and only then does the
      // constructor return.
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            try {
               Thread.currentThread().sleep(GUIResponseRate);
            }
            catch (Exception interException) {
            }
         }
      }

   }
   
   /**
    * When a status event is received, the GUI will display the event
    */
   public void statusReceived(final String status) {
      
      // This may be called from whichever thread the phone reports on. asyncExec queues the work
      // onto the UI thread and returns at once, because SWT widgets may be touched only from that
      // thread.
      display.asyncExec(new Runnable() {

         public void run() {

            // Each status is followed by a line holding one space, which leaves a gap between
            // entries.
            statusText.append(status + "\n" + " \n");
            // The test is a substring match anywhere in the status text, and each matching status
            // builds its own incoming-call window.
            if (status.indexOf("Received INVITE") != -1) {
               
               setIncomingCallShell(status);
               incomingShell.layout();
               incomingShell.open();
               
               // The runnable stays here until the incoming window is disposed. readAndDispatch
               // inside this loop keeps running other events and later queued runnables, so the
               // log keeps updating while the window is open.
               while (!incomingShell.isDisposed()) {
                  
                  if (!display.readAndDispatch()) {
                     try {
                        Thread.currentThread().sleep(GUIResponseRate);
                     }
                     catch (Exception interException) {
                     }
                  }
               }
            }
         }
      });
   }
   
   /**
    * Gets the user, user host and user port from the input
    */
   private String[] getUserHostPort(String inputAddress) throws Exception {
      String temp = null;
      String userHost = null;
      String userPort = null;
      String user = null;
      
      //FOR FORMAT sip:<user>@<user-host>:port 

      if (inputAddress.indexOf('@') != -1) {
         temp = inputAddress.substring(0,inputAddress.indexOf('@'));
         // The user is everything after the first colon of the part before '@', so both
         // "sip:user1" and a bare "user1" yield "user1" (indexOf gives -1, and -1 + 1 = 0).
         user = temp.substring(temp.indexOf(":") + 1);
         // Only the first '@' splits the input; everything after it becomes the host:port text.
         temp = inputAddress.substring(inputAddress.indexOf('@')+1);
      }

      //FOR FORMAT sip:<user-host>:port 

      else if (inputAddress.indexOf("sip") != -1) {
         // This branch is reached only when there is no '@', so user stays null.
         temp = inputAddress;
         // The scheme is stripped only when "sip:" or "sips:" starts the input or follows a
         // character that is not a word character, dot or hyphen. "<sips:host.example:5061>"
         // becomes "host.example:5061>". A host such as "mysip.example" does not match, so it is
         // kept whole and later gets SIP_PORT.
         if (temp.matches("(.*[^\\w.-])?sips?:.*")) {
            temp = temp.substring(temp.indexOf("sip"));
            temp = temp.substring(temp.indexOf(":")+1);
         }
      }

      // FOR FORMAT <user-host>:port

      else if (inputAddress.indexOf(":") != -1) {
         // Plain host:port with no scheme or user. Input containing none of '@', "sip" or ':'
         // leaves temp null; the host check below then throws, and the Dial handler reports that
         // as an invalid destination.
         temp = inputAddress;
      
      }

      if (temp != null) {
         // The first colon separates host from port. With no colon, the whole text is the host and
         // SIP_PORT is used.
         if (temp.indexOf(":") != -1) {
            userHost = temp.substring(0,temp.indexOf(":"));      
            userPort = temp.substring(temp.indexOf(":")+1);
            
            /*
             * Remove any special identifiers that could follow the port number
             */
            
            for (int i = 0; i < separators.length; i++) {
               // Each pass cuts at the first occurrence of one separator. Because every cut only
               // shortens the string, the result is the text before the earliest separator of any
               // kind: "5070;transport=udp" loses ";transport=udp", and "5061>" becomes "5061".
               if (userPort.indexOf(separators[i]) != -1) {
                  userPort = userPort.substring(0, userPort.indexOf(separators[i]));
               }
            }
         }
         else {
            userPort = String.valueOf(SIP_PORT);
            userHost = temp;
         }
         
         /*
          *  Remove any special identifiers that could follow the host name
          */
         
         for (int i = 0; i < separators.length; i++) {
            // The same trimming matters most on the no-colon path. There
            // "sip:host.example;transport=tcp" leaves temp "host.example;transport=tcp", whose
            // host is cut to "host.example" with port 5060.
            if (userHost.indexOf(separators[i]) != -1) {
               userHost = userHost.substring(0, userHost.indexOf(separators[i]));
            }
         }
         
      }

      // A host that trimming leaves empty fails here. For example, ":5060" gives host "" and
      // throws, which the Dial handler turns into its error message.
      if (userHost.trim().length() == 0) {
         throw new Exception();
      }
      // The port is still a string at this point, so a port such as "abc" is rejected only when
      // the Dial handler calls Integer.parseInt.
      return new String[]{user, userHost, String.valueOf(userPort)};
   }

   public void notifyAnswerIsIn() {
      // Object.notify requires holding this object's monitor, hence the synchronized block. It
      // wakes one thread waiting on this GUI instance, and does nothing if none is waiting.
      synchronized (this) {
         this.notify();
      }
   }
   
   private void setIncomingCallShell(final String status) {
      
      // Stores a new window in incomingShell. The caller lays it out, opens it and waits for it to
      // be disposed.
      incomingShell = new Shell(SWT.MIN | SWT.MAX | SWT.BORDER);
      
      // INCOMING PHONE INFO FIELD 

      Text incomingPhoneText = new Text(incomingShell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      // The read-only field shows the full status text that triggered this window.
      incomingPhoneText.setText(status);
      FormData incomingPhoneTextFormData = new FormData();
      incomingPhoneTextFormData.left = new FormAttachment(0, 100);
      incomingPhoneTextFormData.bottom = new FormAttachment(0, 100);
      incomingPhoneTextFormData.top = new FormAttachment(0, 10);
      incomingPhoneTextFormData.right = new FormAttachment(0, 400);
      incomingPhoneText.setLayoutData(incomingPhoneTextFormData);
      
      // SETUP THE INCOMING CALL SHELL
      
      incomingShell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
      incomingShell.setFont(ResourceManager.getFont("Centaur", 20, SWT.BOLD));
      FormLayout shellFormLayout = new FormLayout();
      shellFormLayout.marginWidth = 2;
      shellFormLayout.marginHeight = 2;
      incomingShell.setLayout(shellFormLayout);
      incomingShell.setText("IBM SIP Phone - Incoming Call");
      incomingShell.setSize(445, 200);

      // ADD ANSWER CALL BUTTON AND DECLINE CALL BUTTON

      Button answerButton = new Button (incomingShell, SWT.PUSH);
      // Answer is the only button given the green background.
      answerButton.setBackground(green);
      FormData answerButtonFormData = new FormData();
      answerButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // This handler already runs on the UI thread, where SWT runs syncExec runnables
            // immediately. The order is therefore: record the answer, notify the waiting thread,
            // then close the window.
            display.syncExec(new Runnable() {

               public void run() {
                  try {
                     // The choice is recorded and notifyAnswerIsIn is called only while no call is
                     // established. Exceptions from the phone are caught and dropped, and the
                     // window closes in every case.
                     if (!sipPhone.isCallEstablished()) {
                        sipPhone.setCallAnswered(true);
                        notifyAnswerIsIn();
                     }
                  }
                  catch (Exception answerException) {
                  }
               }
            });
            
            // Closing disposes the shell, which ends the nested loop in statusReceived.
            incomingShell.close();
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      answerButtonFormData.bottom = new FormAttachment(0, 35);
      answerButtonFormData.top = new FormAttachment(0, 10);
      answerButtonFormData.right = new FormAttachment(0, 90);
      answerButtonFormData.left = new FormAttachment(0, 10);
      answerButton.setLayoutData(answerButtonFormData);
      answerButton.setForeground(ResourceManager.getColor(0,0,255));
      answerButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      answerButton.setText("Answer Call");
      
      Button declineButton = new Button(incomingShell, SWT.PUSH);
      FormData declineButtonFormData = new FormData();
      declineButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            display.syncExec(new Runnable() {

               public void run() {
                  try {
                     // Decline mirrors Answer with false, under the same no-established-call
                     // condition and with the same caught-and-dropped exceptions.
                     if (!sipPhone.isCallEstablished()) {
                        sipPhone.setCallAnswered(false);
                        notifyAnswerIsIn();
                     }
                  }
                  catch (Exception declineException) {
                  }
               }
            });
            incomingShell.close();
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      declineButtonFormData.bottom = new FormAttachment(answerButton, 30, SWT.BOTTOM);
      declineButtonFormData.top = new FormAttachment(answerButton, 5, SWT.BOTTOM);
      declineButtonFormData.right = new FormAttachment(0, 90);
      declineButtonFormData.left = new FormAttachment(0, 10);
      declineButton.setLayoutData(declineButtonFormData);
      declineButton.setForeground(ResourceManager.getColor(0,0,255));
      declineButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      declineButton.setText("Decline Call");
   }
   
   private void setOptionShell() {
      // A new window is built per Options click. Its three input fields start empty, so current
      // settings are not shown in them.
      optionShell = new Shell(SWT.MIN | SWT.MAX | SWT.BORDER);
      
      // SETUP THE OPTIONS SHELL
      
      optionShell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
      optionShell.setFont(ResourceManager.getFont("Centaur", 20, SWT.BOLD));
      FormLayout shellFormLayout = new FormLayout();
      shellFormLayout.marginWidth = 2;
      shellFormLayout.marginHeight = 2;
      optionShell.setLayout(shellFormLayout);
      optionShell.setText("IBM SIP Phone - Options");
      optionShell.setSize(445, 200);
      
      // ADD INPUT FIELDS, LABELS, AND BUTTONS FOR OPTIONS
      
      final Text uacUsername = new Text(optionShell, SWT.BORDER);
      // The fields are final so the anonymous listeners below can read them.
      final Text toolkitMode = new Text(optionShell, SWT.BORDER);
      final Text documentUri = new Text(optionShell, SWT.BORDER);
      
      Button setUserButton = new Button(optionShell, SWT.PUSH);
      FormData setUserFormData = new FormData();
      Label userLabel = new Label(optionShell, SWT.NONE);
      FormData userLabelFormData = new FormData();
      setUserButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // Blank input is ignored. Otherwise setupCaller receives the untrimmed text, and the
            // user name read back from the UAC is appended to the main window's host panel, one
            // new line per click.
            if (uacUsername.getText().trim().length() > 0) {
               sipPhone.setupCaller(uacUsername.getText());
               hostPhoneText.append("\n");
               hostPhoneText.append("User: " + sipPhone.getUAC().getUserName());
            }
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });
      setUserFormData.bottom = new FormAttachment(0, 35);
      setUserFormData.top = new FormAttachment(0, 10);
      setUserFormData.right = new FormAttachment(0, 90);
      setUserFormData.left = new FormAttachment(0, 10);
      setUserButton.setLayoutData(setUserFormData);
      setUserButton.setForeground(ResourceManager.getColor(0,0,255));
      setUserButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      setUserButton.setText("Set User");

      userLabelFormData.bottom = new FormAttachment(0, 25);
      userLabelFormData.top = new FormAttachment(0, 10);
      userLabelFormData.right = new FormAttachment(0, 140);
      userLabelFormData.left = new FormAttachment(0, 100);
      userLabel.setLayoutData(userLabelFormData);
      userLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      userLabel.setText("User :");

      FormData uacUsernameFormData = new FormData();
      uacUsernameFormData.left = new FormAttachment(0, 100);
      uacUsernameFormData.bottom = new FormAttachment(userLabel, 20, SWT.BOTTOM);
      uacUsernameFormData.top = new FormAttachment(userLabel, 2, SWT.BOTTOM);
      uacUsernameFormData.right = new FormAttachment(0, 300);
      uacUsername.setLayoutData(uacUsernameFormData);
      
      Button addILinesButton = new Button(optionShell, SWT.PUSH);
      FormData addILinesFormData = new FormData();
      Label toolkitModeLabel = new Label(optionShell, SWT.NONE);
      FormData toolkitModeLabelFormData = new FormData();
      FormData toolkitModeFormData = new FormData();
      Label documentUriLabel = new Label(optionShell, SWT.NONE);
      FormData documentUriLabelFormData = new FormData();
      FormData documentUriFormData = new FormData();

      addILinesButton.addSelectionListener(new SelectionListener() {
         public void widgetSelected(SelectionEvent e) {
            // Toolkit mode and document URI are applied independently, each only when its field is
            // non-blank. The line added to the host panel shows the value read back through the
            // phone's getter, not the raw field text.
            if (toolkitMode.getText().trim().length() > 0) {
               sipPhone.setToolkitMode(toolkitMode.getText());
               hostPhoneText.append("\n");
               hostPhoneText.append("Toolkit Mode: " + sipPhone.getToolkitMode());
            }
            if (documentUri.getText().trim().length() > 0) {
               sipPhone.setDocumentUri(documentUri.getText());
               hostPhoneText.append("\n");
               hostPhoneText.append("Document URI: " + sipPhone.getDocumentUri());
            }
         }
         public void widgetDefaultSelected(SelectionEvent e) {}
      });

      addILinesFormData.bottom = new FormAttachment(setUserButton, 30, SWT.BOTTOM);
      addILinesFormData.top = new FormAttachment(setUserButton, 5, SWT.BOTTOM);
      addILinesFormData.right = new FormAttachment(0, 90);
      addILinesFormData.left = new FormAttachment(0, 10);
      addILinesButton.setLayoutData(addILinesFormData);
      addILinesButton.setForeground(ResourceManager.getColor(0,0,255));
      addILinesButton.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      addILinesButton.setText("Add I-lines");

      // The options column chains downward: user label 10–25, user field 27–45, toolkit label
      // 55–70, toolkit field 72–90, URI label 100–115, URI field 117–135. Everything fits inside
      // the 200-pixel-high options window.
      toolkitModeLabelFormData.bottom = new FormAttachment(uacUsername, 25, SWT.BOTTOM);
      toolkitModeLabelFormData.top = new FormAttachment(uacUsername, 10, SWT.BOTTOM);
      toolkitModeLabelFormData.right = new FormAttachment(0, 250);
      toolkitModeLabelFormData.left = new FormAttachment(0, 100);
      toolkitModeLabel.setLayoutData(toolkitModeLabelFormData);
      toolkitModeLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      toolkitModeLabel.setText("I-line Toolkit Mode :");

      toolkitModeFormData.left = new FormAttachment(0, 100);
      toolkitModeFormData.bottom = new FormAttachment(toolkitModeLabel, 20, SWT.BOTTOM);
      toolkitModeFormData.top = new FormAttachment(toolkitModeLabel, 2, SWT.BOTTOM);
      toolkitModeFormData.right = new FormAttachment(0, 300);
      toolkitMode.setLayoutData(toolkitModeFormData);

      documentUriLabelFormData.bottom = new FormAttachment(toolkitMode, 25, SWT.BOTTOM);
      documentUriLabelFormData.top = new FormAttachment(toolkitMode, 10, SWT.BOTTOM);
      documentUriLabelFormData.right = new FormAttachment(0, 250);
      documentUriLabelFormData.left = new FormAttachment(0, 100);
      documentUriLabel.setLayoutData(documentUriLabelFormData);
      documentUriLabel.setFont(ResourceManager.getFont("", 8, SWT.BOLD));
      documentUriLabel.setText("I-line Document URI :");

      documentUriFormData.left = new FormAttachment(0, 100);
      documentUriFormData.bottom = new FormAttachment(documentUriLabel, 20, SWT.BOTTOM);
      documentUriFormData.top = new FormAttachment(documentUriLabel, 2, SWT.BOTTOM);
      documentUriFormData.right = new FormAttachment(0, 300);
      documentUri.setLayoutData(documentUriFormData);
   }
}
