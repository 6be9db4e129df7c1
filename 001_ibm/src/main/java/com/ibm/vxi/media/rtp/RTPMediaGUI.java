/*
 * Builds an SWT control window for an RTP media model and keeps it in step with that model until
 * the window closes. The constructor lays out several controls and wires each one to model calls.
 * These are toggles for speaking, recording and DTMF entry, an audio-file field with a Browse
 * dialog, host and port labels, a read-only message field and an Exit button. After opening the
 * shell it runs a loop. Each pass refreshes the labels from the model, resets the Speak toggle
 * when file playback ends and shows any prompt message. When no event is pending, it sleeps for
 * GUIResponseRate milliseconds.
 */
package com.ibm.vxi.media.rtp;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The three fields below are shared by the anonymous listeners and the polling loop in the
 * constructor. All of them run on the constructor's thread, so they need no locking.
 */
public class RTPMediaGUI {

    /**
     * Holds the last path picked in the Browse dialog and is passed back as the dialog's filter
     * path. It starts as "." so the first dialog opens from the current directory.
     */
    private String audioFileName = "."; 

    /**
     * Milliseconds the loop sleeps after a pass in which no SWT event was dispatched. With 500, a
     * model change can take about half a second to show in the labels or message field.
     */
    private int GUIResponseRate = 500; // ms 

    /**
     * True only while the DTMF toggle reads "DTMF On". The key listener ignores every key while
     * this is false.
     */
    private boolean DTMFMode = false;

    /**
     * Builds the jukebox window and runs its event loop until the shell is closed.
     * 
     * @param model RTPMedia model
     */
    public RTPMediaGUI(final RTPMediaModel model) {
        // getDefault creates the display on the calling thread if none exists yet. Every widget
        // below must be built and touched on that thread, and this constructor does not return
        // until the shell is disposed.
        final Display display = Display.getDefault();

        final Shell shell = new Shell(SWT.MIN | SWT.MAX | SWT.BORDER);
        shell.setForeground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WIDGET_NORMAL_SHADOW));
        shell.setFont(ResourceManager.getFont("Centaur", 20, SWT.BOLD));
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 2;
        formLayout.marginHeight = 2;
        shell.setLayout(formLayout);
        shell.setText("                 R  T   P            M  E  D  I  A             J  U  K  E  B  O  X");
        shell.setSize(533, 279);
        final Button button_dtmf = new Button(shell, SWT.TOGGLE);
        button_dtmf.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The toggle's state is read from its label text, not from getSelection. The text
                // and DTMFMode are always changed together so they stay matched.
                if(button_dtmf.getText().equals("DTMF Off")) {
                    button_dtmf.setText("DTMF On");
                    DTMFMode = true;
                } else {
                    button_dtmf.setText("DTMF Off");
                    DTMFMode = false;
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        button_dtmf.addFocusListener(new FocusListener(){

            public void focusGained(FocusEvent e) {

            }

            // Losing focus forces DTMF off and unselects the toggle. Since key events reach only
            // the focused widget, digits are sent only while this button keeps focus after being
            // switched on.
            public void focusLost(FocusEvent e) {
                button_dtmf.setText("DTMF Off");
                DTMFMode = false;
                button_dtmf.setSelection(false);                
            }
            
        });
        button_dtmf.setFont(ResourceManager.getFont("", 12, SWT.BOLD));
        FormData formData = new FormData();
        // FormAttachment(0, n) pins an edge n pixels from the shell's top or left, so layouts here
        // are absolute. For example, this button spans x 215 to 300 and y 10 to 45, and it does
        // not move when the shell is resized.
        formData.bottom = new FormAttachment(0, 45);
        formData.right = new FormAttachment(0, 300);
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 215);
        button_dtmf.setLayoutData(formData);
        button_dtmf.setText("DTMF Off");
        button_dtmf.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                if(!DTMFMode) {
                    return;
                }
                
                // Digits '0' to '9' map to codes 0 to 9, '*' to 10 and '#' to 11. For example,
                // pressing '#' calls sendDTMF(11). Any other character sends nothing and only
                // posts an invalid-key prompt.
                switch(e.character) {
                    case '0':
                        model.sendDTMF(0);
                        model.setPromptMessage("DTMF 0 is sent.");
                        break;
                    case '1':
                        model.sendDTMF(1);
                        model.setPromptMessage("DTMF 1 is sent.");
                        break;
                    case '2':
                        model.sendDTMF(2);
                        model.setPromptMessage("DTMF 2 is sent.");
                        break;
                    case '3':
                        model.sendDTMF(3);
                        model.setPromptMessage("DTMF 3 is sent.");
                        break;
                    case '4':
                        model.sendDTMF(4);
                        model.setPromptMessage("DTMF 4 is sent.");
                        break;
                    case '5':
                        model.sendDTMF(5);
                        model.setPromptMessage("DTMF 5 is sent.");
                        break;
                    case '6':
                        model.sendDTMF(6);
                        model.setPromptMessage("DTMF 6 is sent.");
                        break;
                    case '7':
                        model.sendDTMF(7);
                        model.setPromptMessage("DTMF 7 is sent.");
                        break;
                    case '8':
                        model.sendDTMF(8);
                        model.setPromptMessage("DTMF 8 is sent.");
                        break;
                    case '9':
                        model.sendDTMF(9);
                        model.setPromptMessage("DTMF 9 is sent.");
                        break;
                    case '*':
                        model.sendDTMF(10);
                        model.setPromptMessage("DTMF * is sent.");
                        break;
                    case '#':
                        model.sendDTMF(11);
                        model.setPromptMessage("DTMF # is sent.");
                        break;
                    default:
                        model.setPromptMessage("Key "+ e.character + " is not a valid DTMF.");
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        final Label Remote_Host_Label = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(0, 63);
        formData.left = new FormAttachment(0, 21);
        formData.right = new FormAttachment(0, 207);
        formData.bottom = new FormAttachment(0, 88);
        Remote_Host_Label.setLayoutData(formData);
        // This initial text is replaced on the loop's first pass, which uses a shorter prefix.
        Remote_Host_Label.setText("Remote host =    " + model.getRemoteHost());

        final Label Remote_Port_Label = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(0, 86);
        formData.bottom = new FormAttachment(0, 111);
        formData.right = new FormAttachment(0, 205);
        formData.left = new FormAttachment(0, 20);
        Remote_Port_Label.setLayoutData(formData);
        Remote_Port_Label.setText("Remote port =    " + model.getRemotePort());

        final Label Local_Host_Label = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.top = new FormAttachment(0, 61);
        formData.bottom = new FormAttachment(0, 86);
        formData.right = new FormAttachment(0, 515);
        formData.left = new FormAttachment(0, 372);
        Local_Host_Label.setLayoutData(formData);
        // This label shows the model's local port despite its "Local host" text. The loop relabels
        // it "Listen port" on the first pass.
        Local_Host_Label.setText("Local host =    " + model.getLocalPort());

        final Label label = new Label(shell, SWT.NONE);
        label.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.bottom = new FormAttachment(0, 172);
        formData.right = new FormAttachment(0, 80);
        formData.top = new FormAttachment(0, 142);
        label.setLayoutData(formData);
        label.setText("Audio File:");

        final Text text = new Text(shell, SWT.BORDER | SWT.H_SCROLL);
        formData = new FormData();
        formData.top = new FormAttachment(0, 137);
        // The bottom edge is tied to the "Audio File:" label's bottom, so the field ends at y 172
        // like the label.
        formData.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 422);
        formData.left = new FormAttachment(0, 82);
        text.setLayoutData(formData);

        final Button button = new Button(shell, SWT.TOGGLE);
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Switching on starts live talking when the file field is empty, otherwise
                // playback of the typed path. Either way, switching off makes the same single
                // stopTalking call.
                if (button.getText().equals("Speak Off")) {
                    button.setText("Speak On");

                    String audioFilePath = text.getText();
                    if ((audioFilePath == null) || audioFilePath.equals("")) {
                        model.startTalking();
                    } else {
                        model.startPlayback(audioFilePath);
                    }
                } else {
                    button.setText("Speak Off");
                    model.stopTalking();
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        button.setFont(ResourceManager.getFont("", 12, SWT.BOLD));
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 45);
        formData.right = new FormAttachment(0, 140);
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 45);
        button.setLayoutData(formData);
        button.setText("Speak Off");

        final Button button_2 = new Button(shell, SWT.TOGGLE);
        button_2.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Same text-driven toggle pattern as Speak: "Record Off" means the next click
                // starts recording and "Record On" means it stops.
                if (button_2.getText().equals("Record Off")) {
                    button_2.setText("Record On");
                    model.startRecording();
                } else {
                    button_2.setText("Record Off");
                    model.stopRecording();
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        formData = new FormData();
        // Top and bottom are tied to the Speak button's top at offsets 0 and 35, so Record sits on
        // the same row at y 10 to 45.
        formData.bottom = new FormAttachment(button, 35, SWT.TOP);
        formData.top = new FormAttachment(button, 0, SWT.TOP);
        formData.right = new FormAttachment(0, 465);
        formData.left = new FormAttachment(0, 370);
        button_2.setLayoutData(formData);
        button_2.setForeground(ResourceManager.getColor(0, 0, 255));
        button_2.setFont(ResourceManager.getFont("", 12, SWT.BOLD));
        button_2.setText("Record Off");

        final Label label_2 = new Label(shell, SWT.NONE);
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 233);
        formData.top = new FormAttachment(0, 203);
        formData.right = new FormAttachment(0, 79);
        formData.left = new FormAttachment(0, 4);
        label_2.setLayoutData(formData);
        label_2.setFont(ResourceManager.getFont("", 10, SWT.BOLD));
        label_2.setText("Message:");

        final Button button_4 = new Button(shell, SWT.NONE);
        button_4.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(shell, 8);
                fileDialog.setFilterNames(new String[] { "Sound Files" });
                // "*.*" lets the dialog list every file, whatever the "Sound Files" label says.
                fileDialog.setFilterExtensions(new String[] { "*.*" });
                fileDialog.setFilterPath(audioFileName);
                String selected = fileDialog.open();
                // open returns null when the dialog is cancelled. In that case the stored path and
                // the text field are left as they were.
                if (selected != null) {
                    audioFileName = selected;
                    text.setText(audioFileName);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        formData = new FormData();
        formData.left = new FormAttachment(0, 445);
        formData.right = new FormAttachment(0, 510);
        formData.bottom = new FormAttachment(text, 28, SWT.TOP);
        formData.top = new FormAttachment(text, 0, SWT.TOP);
        button_4.setLayoutData(formData);
        button_4.setFont(ResourceManager.getFont("", 12, SWT.BOLD));
        button_4.setText("Browse");

        final Button button_5 = new Button(shell, SWT.NONE);
        button_5.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Talking, recording, listening and receiving are stopped in that order before
                // System.exit(0). Exiting ends the JVM here, so the display.dispose after the loop
                // is not reached on this path.
                model.stopTalking();
                model.stopRecording();
                model.stopListening();
                model.stopReceiving();
                System.exit(0);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 228);
        // Left edge aligned with Browse's left edge and 65 pixels wide, so Exit sits directly
        // under Browse.
        formData.right = new FormAttachment(button_4, 65, SWT.LEFT);
        formData.top = new FormAttachment(0, 200);
        formData.left = new FormAttachment(button_4, 0, SWT.LEFT);
        button_5.setLayoutData(formData);
        button_5.setFont(ResourceManager.getFont("", 12, SWT.BOLD));
        button_5.setText("Exit");
        final Menu menu = new Menu(shell);
        shell.setMenu(menu);

        final Text text_2 = new Text(shell, SWT.BORDER | SWT.READ_ONLY
                | SWT.H_SCROLL);
        formData = new FormData();
        formData.left = new FormAttachment(0, 83);
        formData.bottom = new FormAttachment(0, 232);
        formData.top = new FormAttachment(0, 197);
        formData.right = new FormAttachment(0, 423);
        text_2.setLayoutData(formData);
        // Applies all the form attachments before the shell becomes visible.
        shell.layout();
        shell.open();

        //
        // Handling Texts and infos.
        //
        while (!shell.isDisposed()) {
            // The label texts are rebuilt from the model on every pass, so host and port changes
            // appear without any SWT event.
            String str = "Remote host = " + model.getRemoteHost();
            String str2 = "Remote port = " + model.getRemotePort();
            String str3 = "Listen port = " + model.getLocalPort();
            Remote_Host_Label.setText(str);
            Remote_Port_Label.setText(str2);
            Local_Host_Label.setText(str3);

            // If the file playback of speaker is finished, set button to
            // unselected state.
            if (button.getText().equals("Speak On")
                    && model.isFilePlaybackComplete()) {
                // Clearing the selection along with the text keeps the toggle's look and its text
                // state matched, so the next click takes the start branch again.
                button.setSelection(false);
                button.setText("Speak Off");
            }

            // Check if there is a message pops up from the model.
            String message = model.getPromptMessage();
            // null means the model has no message to show, and the last text stays in the field.
            if (message != null) {
                text_2.setText(message);
            }

            // GUI Message handling.
            if (!display.readAndDispatch()) {
                try {
                    Thread.currentThread();
                    // Sleep happens only when readAndDispatch found no event. Bursts of input are
                    // handled back to back, while an idle window still wakes every GUIResponseRate
                    // ms to poll the model.
                    Thread.sleep(GUIResponseRate);
                } catch (Exception e) {
                    // An interrupted or failed sleep is printed and the loop carries on.
                    e.printStackTrace();
                }
            }
        }
        // GUI termination routine
        display.dispose();
    }
}
