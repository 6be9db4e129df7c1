/*
 * Shows a simulated telephone inside an Eclipse view: a painted handset with clickable keypad
 * labels, a status label over its screen, and a colour-styled read-only log beside it.
 * createPartControl builds the widgets, registers the view as a listener on the plugin's shared
 * SIPPhone and starts a Logger thread serving localhost port 2703. The phone is kept in a static
 * field so that the static makeCall and hangUp can reach it. Text reaches the log by a socket
 * round trip: logMsg opens one connection per message, Logger hands each accepted socket to a
 * ClientLogger thread, and that thread reads to end of stream and passes the text to updateStatus,
 * which appends it on the UI thread. dispose clears alive and viewDisposed, closes the server
 * socket and detaches from the phone, which ends the polling loops and makes queued log appends do
 * nothing.
 */
package com.ibm.voicetools.sipclient.views;

import com.ibm.voice.server.sip.phone.SIPPhone;
import com.ibm.voice.server.sip.phone.SIPPhoneListener;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;
import com.ibm.voicetools.sipclient.SipclientPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * A class to handle the creation and actions of the SIP Sim views
 */

public class SIMPhone extends ViewPart  implements SIPPhoneListener, AudioEventListener {

	static InetAddress address;
	AudioPlayback playback;
	StyledText logs;
	/**
	 * Sits over the screen area of the handset image; setStatText either replaces its text or
	 * appends DTMF digits to it.
	 */
	private Label dialText;
	/**
	 * The digit labels are static, so each newly created view overwrites the references left by
	 * the previous one; the star and pound labels are locals in createPartControl.
	 */
	static Label label0;
	static Label label1;
	static Label label2;
	static Label label3;
	static Label label4;
	static Label label5;
	static Label label6;
	static Label label7;
	static Label label8;
	static Label label9;
	/**
	 * Captured in createPartControl; setStatText posts to it, so setStatText must not be called
	 * before the view's controls exist.
	 */
	Display display;
	/**
	 * Set in dispose so that runnables already queued by updateStatus skip appending to the
	 * disposed StyledText.
	 */
	private boolean viewDisposed;
    
	private Action stopAction = null;
	private Action clearAction = null;
    
	private boolean isServer = true;
	/**
	 * Polled by the Logger and ClientLogger threads; dispose clears it to end their loops.
	 */
	private boolean alive = true;
    
	private ServerSocket ourServerSocket = null;
	private Socket currentSocket =null;
	//Logger
	private Logger logger = null;

	/**
	 * Owned by the plugin and shared; static so that makeCall and hangUp work without a view
	 * reference, and null again after dispose.
	 */
	static SIPPhone sipPhone = null;
	
	/**
	 * Any of these characters ends a host or port in parseUserHostPort.
	 */
	private static final char[] separators = {';', '>', '(', ')',  '<',  '@',  ',',  ':',  '\\',  '/',  '"',  '[',  ']',  '?',  '=',  ' '};
	
	/**
	 * Port returned by parseUserHostPort when the address names none.
	 */
	private static final int SIP_PORT=5070;
	/**
	 * Loopback port on which Logger accepts log text and to which logMsg sends it.
	 */
	public static final int TOOLKIT_LOG_PORT = 2703;
	/**
	 * Target dialed by makeCall; it starts from the message bundle, and setDialAddress replaces it
	 * for every instance because the field is static.
	 */
	public static String TOOLKIT_SIP_USER= Messages.getString("SIMPhone.0");
	
	private String documentURI;
	private String localIP;
	
	/**
	 * The constructor.
	 */
	public SIMPhone() 
	{
		SipclientPlugin.prt("SIMPhone - Starting SIP Phone");
	
	}
	/**
	 * Release the SIP Phone instance 
	 */
	public void dispose()
	{
		System.out.println("Dispose the view");
		super.dispose();
		// alive is cleared before the server socket is closed: the close makes accept() in Logger
		// throw, and the loop then sees alive as false and exits instead of accepting again.
		alive=false;
		viewDisposed = true;
		
		if (logger != null){
			logger.closeServerSocket();
			logger.stop();
			logger = null;
		}

		// Clearing the static reference makes makeCall and hangUp return false until a view is
		// created again.
		if (sipPhone != null) {
			System.out.println("Release SipPhone");
			sipPhone.removeSIPPhoneListener((SIPPhoneListener)this);
			sipPhone = null;
		}
	
	}
	/**
	 * This method changes the name of the tab name
	 */
	public void changeTitle(String partNameIn) 
	{
		final String partName=partNameIn;
		try 
		{	
			// asyncExec lets callers on any thread rename the tab; the rename itself happens later
			// on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
		    	    public void run() {

					try {
		    	    	    setPartName(partName);
					} catch (Exception e) {

					    e.printStackTrace();
					}
		    	    }
		     	});    
		} 
		catch (Exception e1) 
		{
		    e1.printStackTrace();
		}
	
	}
	
	/**
	 * Creates a composite with a grid layout that fills horizontally.
	 */
	protected Composite createComposite(Composite parent, int horizontalSpacing, int numColumns) 
	{
	   Composite composite = new Composite(parent, SWT.NONE);
	   GridLayout layout = new GridLayout();
	   
		layout.marginWidth = 0;
		layout.marginHeight= 0;
		layout.horizontalSpacing = horizontalSpacing;
		layout.numColumns = numColumns;
	   composite.setLayout(layout);

	   // The grid data fills and grabs horizontal space only, so the composite's height comes from
	   // its contents.
	   GridData data = new GridData();
	   data.horizontalAlignment = data.FILL;
	   data.grabExcessHorizontalSpace = true;
	   composite.setLayoutData(data);

	   return composite;
	}
	
	
	public void createPartControl(Composite parent) 
	{
		SipclientPlugin.prt("SIMPhone - CreatePartControl for SIMPhone");
	   display=parent.getDisplay();
	   
	 	// create the actions
	   stopAction = new HangUpAction(this, Messages.getString("SIMPhone.3")); //$NON-NLS-1$
	   clearAction = new ClearLogAction(this, Messages.getString("SIMPhone.4")); //$NON-NLS-1$
       clearAction.setImageDescriptor(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/clear.gif"));
        
	   stopAction.setImageDescriptor(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/terminate_co.gif"));
       
       clearAction.setEnabled(true);
       clearAction.setToolTipText(Messages.getString("SIMPhone.8")); //$NON-NLS-1$
       // Hang up stays disabled until statusReceived sees an established call.
       stopAction.setEnabled(false);
       stopAction.setToolTipText(Messages.getString("SIMPhone.9")); //$NON-NLS-1$
              
	   getViewSite().getActionBars().getToolBarManager().add(clearAction);
	   getViewSite().getActionBars().getToolBarManager().add(stopAction);
	  
	   viewDisposed=false;
	     
	   //Change the name
	   changeTitle(Messages.getString("SIMPhone.10")); //$NON-NLS-1$

	   SipclientPlugin.prt("Dial "+TOOLKIT_SIP_USER); //$NON-NLS-1$

	   SipclientPlugin.getDefault();
	   // This view only adds itself as a listener on the shared phone and removes itself again in
	   // dispose.
	   sipPhone=SipclientPlugin.getSipPhone(); 
	   sipPhone.addSIPPhoneListener((SIPPhoneListener)this);
	   
	   //Sim Card 
	   final Image Phone= ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/phonewithoutbuttons.jpg").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
	   		
	   //Create a Scrolled Composite to wrap everything up
	   ScrolledComposite scomp=new ScrolledComposite(parent,SWT.H_SCROLL | SWT.V_SCROLL);
	   scomp.setLayoutData(new GridData(GridData.FILL_BOTH));

	   //All of plugin controls is in this composite 
		Composite panel = new Composite(scomp, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight=0;
		gl.marginWidth=0;
		// Two columns: the handset on the left and the log panel on the right.
		gl.numColumns = 2;
		panel.setLayout(gl);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
	   	
		//Set the Main Composite
		scomp.setContent(panel);
		scomp.setExpandHorizontal(true);
		scomp.setExpandVertical(true);
		// Below 600 by 375 pixels the scrolled composite shows scrollbars instead of shrinking the
		// panel.
		scomp.setMinHeight(375);
		scomp.setMinWidth(600);
	   	
		//The Phone 
		Composite control = new Composite(panel, SWT.NONE);
		// The control gets no layout, so the dial label and keypad labels added to it below keep
		// the absolute positions and sizes set on them.
		GridData layoutData = new GridData();
		// Hints of 225 by 353 leave room for the image, which the paint listener draws scaled to
		// 224 by 350 at the origin.
		layoutData.heightHint = 353; 
		layoutData.widthHint = 225;
		layoutData.verticalAlignment = GridData.BEGINNING; 
		
		control.setLayoutData(layoutData);

		control.addPaintListener(new PaintListener() {
	        	public void paintControl(PaintEvent event) {
	        		// The whole source image is scaled into the fixed 224 by 350 area, whatever
	        		// the control's current size.
	        		Rectangle rect = Phone.getBounds();
	        		((Control) event.widget).getBounds();
					// draw the phone image scaled into the control
					event.gc.drawImage(Phone,rect.x,rect.y, rect.width, rect.height,
							0,0, 224, 350);
	        	}
		});
		// The phone image and any images still shown on child labels belong to this control and
		// are freed with it; images swapped out earlier are freed by setKeyImage.
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				Phone.dispose();
				Control[] children = ((Composite) event.widget).getChildren();
				for (int i = 0; i < children.length; i++)
					if (children[i] instanceof Label && ((Label) children[i]).getImage() != null)
						((Label) children[i]).getImage().dispose();
			}
		});
	    
		Composite panel2 = new Composite(panel, SWT.NONE);
		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;

		panel2.setLayoutData(layoutData);
			
		panel2.setLayout(new GridLayout());

		logs = new StyledText(panel2,SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
		logs.addLineStyleListener(new LineStyleListener()
		{
			// Called for each line as it is drawn; every line gets exactly one style range
			// covering its full text, coloured by the first rule that matches.
			public void lineGetStyle(LineStyleEvent event) {
			Vector styleList = new Vector();
			String line = event.lineText;
					
			// A side effect of styling: any line containing this phrase resets the status label to
			// the idle text plus localIP, and it does so each time the line is styled.
			if (line.indexOf("Call Ended")!=-1)
				setStatText(Messages.getString("SIMPhone.22")+localIP); //$NON-NLS-1$
					
			// Lines containing Transaction: should show up in blue
			if (line.indexOf("Transaction:") !=-1) 
			{
					// lineOffset is the line's offset in the whole text, so the range spans
					// exactly this line.
					StyleRange styleRange1 = new StyleRange(event.lineOffset,event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_BLUE), null);
					styleList.add(styleRange1);
			}
			// Marker lines should show up in dark magenta
			else if (line.indexOf(Messages.getString("SIMPhone.23"))!=-1) 
			{
					StyleRange styleRange2 = new StyleRange(event.lineOffset,event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA), null);
					styleList.add(styleRange2);	
			}			
			// Separator lines should show up in dark magenta
			else if (line.indexOf(Messages.getString("-------"))!=-1) 
			{
							StyleRange styleRange2 = new StyleRange(event.lineOffset,event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA), null);
							styleList.add(styleRange2);	
			}
			// All else should show up in dark green
			else 
			{
					StyleRange styleRange1 = new StyleRange(event.lineOffset,event.lineText.length(), Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN), null);
					styleList.add(styleRange1);
			}
					
				//	Enter the styles to the event
			event.styles = new StyleRange[styleList.size()];
			styleList.copyInto(event.styles);

			}

		});
		
		
		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		logs.setLayoutData(layoutData);
		// Keyboard input on the handset goes to KeypadKeyListener; SWT delivers key events only
		// while the control has focus.
		control.addKeyListener(new KeypadKeyListener(this));
		
		// Placed over the screen area of the image at (41,54), 138 by 40 pixels.
		dialText=new Label(control,SWT.SHADOW_OUT  );
		dialText.setLocation(41,54);
		dialText.setSize(138,40);
		
		try 
		{
			// If the lookup fails, localIP stays null and string concatenation shows it as "null"
			// in the status text.
			localIP=InetAddress.getLocalHost().getHostAddress();
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
		
		setStatText(Messages.getString("SIMPhone.1")+localIP); //$NON-NLS-1$
	
		// The keys sit in a three-column grid at x 41, 90 and 140 (star at 37) and in rows at y
		// 185, 217, 249 and 281; each label creates its own image, which the control's dispose
		// listener frees.
		SIMPhone.label1=new Label(control,SWT.NONE );
		SIMPhone.label1.setText(Messages.getString("SIMPhone.2")); //$NON-NLS-1$
		SIMPhone.label1.addMouseListener(new Key1MouseListener(this));
		SIMPhone.label1.setSize(47,33);
		SIMPhone.label1.setLocation(41,185);
		SIMPhone.label1.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/1up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label2=new Label(control,SWT.NONE );
		SIMPhone.label2.setText(Messages.getString("SIMPhone.53")); //$NON-NLS-1$
		SIMPhone.label2.addMouseListener(new Key2MouseListener(this));
		SIMPhone.label2.setSize(47,33);
		SIMPhone.label2.setLocation(90,185);
		SIMPhone.label2.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/2up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label3=new Label(control,SWT.NONE );
		SIMPhone.label3.setText(Messages.getString("SIMPhone.60")); //$NON-NLS-1$
		SIMPhone.label3.addMouseListener(new Key3MouseListener(this));
		SIMPhone.label3.setSize(47,33);
		SIMPhone.label3.setLocation(140,185);
		SIMPhone.label3.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/3up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label4=new Label(control,SWT.NONE );
		SIMPhone.label4.setText(Messages.getString("SIMPhone.67")); //$NON-NLS-1$
		SIMPhone.label4.addMouseListener(new Key4MouseListener(this));
		SIMPhone.label4.setSize(47,33);
		SIMPhone.label4.setLocation(41,217);
		// Unlike the other keys, this image path comes from the message bundle.
		SIMPhone.label4.setImage(ImageDescriptor.createFromFile(SIMPhone.class, Messages.getString("SIMPhone.73")).createImage()); //$NON-NLS-1$ //$NON-NLS-2$
		
		SIMPhone.label5=new Label(control,SWT.NONE );
		SIMPhone.label5.setText(Messages.getString("SIMPhone.74")); //$NON-NLS-1$
		SIMPhone.label5.addMouseListener(new Key5MouseListener(this));
		SIMPhone.label5.setSize(47,33);
		SIMPhone.label5.setLocation(90,215);
		SIMPhone.label5.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/5up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label6=new Label(control,SWT.NONE );
		SIMPhone.label6.setText(Messages.getString("SIMPhone.81")); //$NON-NLS-1$
		SIMPhone.label6.addMouseListener(new Key6MouseListener(this));
		SIMPhone.label6.setSize(47,33);
		SIMPhone.label6.setLocation(140,217);
		SIMPhone.label6.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/6up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label7=new Label(control,SWT.NONE );
		SIMPhone.label7.setText(Messages.getString("SIMPhone.88")); //$NON-NLS-1$
		SIMPhone.label7.addMouseListener(new Key7MouseListener(this));
		SIMPhone.label7.setSize(47,33);
		SIMPhone.label7.setLocation(41,249);
		SIMPhone.label7.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/7up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label8=new Label(control,SWT.NONE );
		SIMPhone.label8.setText(Messages.getString("SIMPhone.95")); //$NON-NLS-1$
		SIMPhone.label8.addMouseListener(new Key8MouseListener(this));
		SIMPhone.label8.setSize(47,33);
		SIMPhone.label8.setLocation(90,249);
		SIMPhone.label8.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/8up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label9=new Label(control,SWT.NONE );
		SIMPhone.label9.setText(Messages.getString("SIMPhone.102")); //$NON-NLS-1$
		SIMPhone.label9.addMouseListener(new Key9MouseListener(this));
		SIMPhone.label9.setSize(47,33);
		SIMPhone.label9.setLocation(140,249);
		SIMPhone.label9.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/9up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		Label labelS=new Label(control,SWT.NONE );
		labelS.setText(Messages.getString("SIMPhone.109")); //$NON-NLS-1$
		labelS.addMouseListener(new KeyStarMouseListener(this, labelS));
		labelS.setSize(47,33);
		labelS.setLocation(37,281);
		labelS.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/starup.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		SIMPhone.label0=new Label(control,SWT.NONE );
		SIMPhone.label0.setText(Messages.getString("SIMPhone.116")); //$NON-NLS-1$
		SIMPhone.label0.addMouseListener(new Key0MouseListener(this));
		SIMPhone.label0.setSize(47,33);
		SIMPhone.label0.setLocation(90,281);
		SIMPhone.label0.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/0up.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		Label labelH=new Label(control,SWT.NONE );
		labelH.setText(Messages.getString("SIMPhone.123")); //$NON-NLS-1$
		labelH.addMouseListener(new KeyPoundMouseListener(this, labelH));
		labelH.setSize(47,33);
		labelH.setLocation(140,281);
		labelH.setImage(ImageDescriptor.createFromFile(SIMPhone.class, "blueimages/poundup.jpg").createImage()); //$NON-NLS-1$ //$NON-NLS-2$
	
 	
		try 
		{	

			//Start the SIP Listener Thread
			SipclientPlugin.prt(Messages.getString("SIMPhone.137")); //$NON-NLS-1$
				
			//Start logger
			logger = new Logger(this);
			// The logger binds its port inside run, so a bind failure is reported only from that
			// thread and never reaches this catch.
			logger.start();
				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	   try 
	   {	
		// Read only so that the configured send codec can be printed; the value is not used
		// further.
		int sendCodec=MRCPPreferencePage.getCompressionFormat();
		System.out.println("************************ getRTPSendCodec = "+sendCodec+"*******************");
	   } 
	   catch (Exception e) 
	   {

		e.printStackTrace();
	   }
	}
	protected static String getParam(String name)
	{
	    // Loads the properties resource named by message SIMPhone.138 on every call. It returns
	    // null if the key is absent, and "" if the resource is missing or loading fails, so
	    // callers check for both.
	    Properties props = new Properties();
	    try 
	    {
		    InputStream sipInfo = SipclientPlugin.getStreamFromProperties(Messages.getString("SIMPhone.138")); //$NON-NLS-1$
		     if (sipInfo!=null)
		     {
		        try {
		            props.load(sipInfo);
		        } finally {
		            sipInfo.close();
		        }
		        return props.getProperty(name);
		     }
	   	}
		catch (Exception e)
	   	{
	   		
	   	}
	   	return "";
	}
	// =============================== SIP support Methods Section ==========================
	
	protected static String[] parseUserHostPort(String sipurl) throws Exception
	{
		// A SIP URI can appear in one of the two formats
		// SIP:user@host['.'Domain]{:Port}
		// <sip:user@host['.'Domain]:{:Port}>
		String user=null, host=null,port=null;
		// lookinhere holds the part after the user, or the whole address when there is no '@';
		// host and port are then cut from it.
		String lookinhere=null;
		
		// Try to retrieve the user information
		if (sipurl.indexOf('@')!=-1)
		{
			// The user is the text after the first ':' before the '@', or all of it if there is no
			// ':'. For example, "<sip:user@host>" gives the user "user" and lookinhere "host>".
			String temp=sipurl.substring(0,sipurl.indexOf('@'));
			user=temp.substring(temp.indexOf(":")+1);	
			lookinhere=sipurl.substring(sipurl.indexOf('@')+1);
		}
		else 
		{
			if (sipurl.indexOf("sip")!=-1)
			{
				lookinhere=sipurl;
				// The regex accepts sip: or sips: at the start, or after a character that is not a
				// word character, dot or hyphen; the scheme and its colon are then dropped. For
				// example, "sip:host:5080" leaves "host:5080" and user stays null.
				if (sipurl.matches("(.*[^\\w.-])?sips?:.*"))
				{
					lookinhere=sipurl.substring(sipurl.indexOf("sip"));
					lookinhere=lookinhere.substring(lookinhere.indexOf(":")+1);
				}
			}
			else if (sipurl.indexOf(":")!=-1)
			{
				// An address with a colon but no scheme, such as "host:5080", is used as it
				// stands.
				lookinhere=sipurl;
			}
		}
		if (lookinhere!=null)
		{
			if (lookinhere.indexOf(":")!=-1)
			{
				host = lookinhere.substring(0,lookinhere.indexOf(":"));
				port=lookinhere.substring(lookinhere.indexOf(":")+1);
				// Each pass can only shorten the text, so the result is the text before the
				// earliest separator of any kind; in the example above the ';' leaves "5060".
				for (int i=0; i< separators.length; i++)
				{
					if (port.indexOf(separators[i])!=-1)
						port = port.substring(0,port.indexOf(separators[i]));
				}
			}
			else
			{
				// When no port is given the default of 5070 is used; for example, "host>" becomes
				// the host "host" with the port "5070" once the '>' is trimmed below.
				port=String.valueOf(SIP_PORT);
				host=lookinhere;
			}
			for (int i=0; i< separators.length; i++)
			{
				if (host.indexOf(separators[i])!=-1)
					host = host.substring(0,host.indexOf(separators[i]));
			}
		}
		
		// An empty host, as in "sip:user@:5060", throws here. An address with no '@', no "sip" and
		// no ':' leaves host null, which also ends in an exception at this line; makeCall's catch
		// logs both cases.
		if (host.trim().length()==0) throw new Exception();
		// Returns the user, host and port in that order; the user is null when the address has no
		// '@'.
		return new String[] {user, host,String.valueOf(port)};	
	}	

	public static void logMsg(String msg)
	{
		try
		{
			// Opens a fresh connection per message and closes it after writing, and that close is
			// the end of stream ClientLogger reads up to. If nothing is listening, the exception
			// is swallowed and the message is dropped.
			Socket sock = new Socket("localhost", TOOLKIT_LOG_PORT); //$NON-NLS-1$
			OutputStream oStream = sock.getOutputStream();
			oStream.write(msg.getBytes());
			oStream.flush();
			oStream.close();
			sock.close();
		}
		catch (Exception e)
		{
		}
	}
		
	//===============================================================
	//	Read the input stream as UTF-8 text
	//===============================================================
	public String read(InputStream iStream) throws Exception
	{
     	// Reads in 4096-character chunks until end of stream, and a read error ends the loop
     	// silently so the text gathered so far is returned. After each chunk the whole accumulated
     	// text is printed through prt.
     	StringBuffer sb = new StringBuffer();
      	InputStreamReader reader = new InputStreamReader(iStream, "UTF-8"); //$NON-NLS-1$
      	char[] data = new char[4096];
      	int count = 0; 
      	try {
      		while ((count=reader.read(data))!=-1) 
      		{
		  		sb.append(data,0,count);
		  		SipclientPlugin.prt(sb.toString());
      		}
      	} catch (Exception e) 
      	{
      	}
      	String s = sb.toString();

      	SipclientPlugin.prt("returning " + s); //$NON-NLS-1$
      	return s;
	}
	

	/**
	 * Appends the text to the log view on the UI thread.
	 */
	public synchronized void updateStatus(String text)
	{
		// Called from the ClientLogger threads; the append runs later on the UI thread through
		// asyncExec, so log order follows the order in which texts are posted.
		final String fText = text;
		try {		
			Display.getDefault().asyncExec(new Runnable() {
		    	    public void run() {
		    	    	    
		    	    	    try {	    	    	    	    
		    	    	    	    Logit(fText);
		    	  		} catch (Exception e) {
		    	  			e.printStackTrace();
		    	  		}
		    	    }
		     	});  	    
		} catch (Exception e1) {
		    e1.printStackTrace();
		}
	}	
	/**
	 * THis method will log the string to the sip view
	 */
	private void Logit(String text)
	{
		// Runnables queued before dispose still run afterwards, and this flag keeps them from
		// touching the disposed widget.
		if (!viewDisposed)
		{
			logs.append(text+"\n"); //$NON-NLS-1$
			// Setting the top index to the line count scrolls the log so the newest line is in
			// view.
			logs.setTopIndex(logs.getLineCount()); 
	
		}
	}
	private void contributeToActionBars() 
	{
	}

	private void fillLocalToolBar(IToolBarManager manager) 
	{
	}

	private void makeActions() 
	 {
	  }

	private void showMessage(String message) 
	{
	}

	public void setFocus() 
	{
	    
	}
	
	private void createActions() 
	{

	}

	private void initializeToolBar() 
	{
	
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
	
	}

	private void initializeMenu() 
	{
		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
	}

	public void statusReceived(String statusMsg) {
	    // Called by the SIPPhone with status text, and it toggles the hang-up toolbar action. The
	    // tests use > 0, so a phrase at index 0 does not count; it must follow some prefix in the
	    // message.
	    if(statusMsg.indexOf("Call Established")>0) {
	        stopAction.setEnabled(true);
	    }
	    if(statusMsg.indexOf("Call Ended")>0) {
	        stopAction.setEnabled(false);
	    }
	    System.out.println(statusMsg);
	}

	public void setStatText(final String status) 
	{
	    // Runs on the display captured in createPartControl. Text containing "DTMF" is treated as
	    // a key report and appended to the screen label; any other text replaces the label.
	    display.asyncExec(new Runnable() 
	    {
	    	    public void run() 
	    	    {
	    	    	    if (status.indexOf("DTMF") != -1)
	    	    	    {
 	    	    	    		String dtmf = status;
 	    	    	    		
 	    	    	    		// Cuts the prefix (the length of message SIMPhone.158) plus one
 	    	    	    		// separator character; with a 4-character prefix, the status "xxxx
 	    	    	    		// 5" yields "5".
 	    	    	    		dtmf = status.substring(Messages.getString("SIMPhone.158").length()+1); //$NON-NLS-1$
 	    	    	    		String curtext = dialText.getText();
        
 	    	    	    		// Digits join an existing DTMF block when the label already holds
 	    	    	    		// marker SIMPhone.159; otherwise a new "DTMF:" block is started
 	    	    	    		// below the current text.
 	    	    	    		if (curtext.indexOf(Messages.getString("SIMPhone.159"))!=-1)  //$NON-NLS-1$
 	    	    	    			curtext+=dtmf;
 	    	    	    		else
 	    	    	    			curtext+=" \r\n\r\n   DTMF:" + dtmf;
 	    	    	    		dialText.setText(curtext);
	    	    	    }
	    	    	    else
	    	    	    {
	    	    	    	    dialText.setText(status);
	    	    	    }
	    	    }
	    });
	}

	public void onComplete(int returnCode) {
		
	}

	public void updateDuration(double duration) {
		
	}

	public void playAudio(String fileStr)
	{
		//Get file path from URL
		URL url = Platform.find(Platform.getBundle("com.ibm.voicetools.sipclient"), new Path("/audio/"+fileStr)); //$NON-NLS-1$
		URL fileURL = null;
		try {
			fileURL = Platform.asLocalURL(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		playback = new AudioPlayback(this);
		playback.setTargetFile(fileURL.getFile());
		// stop is called on the newly created playback before start.
		playback.stop();
		playback.start();
	}	

	public static void setDialAddress(String address)
	{
		System.out.println(">>setDialAddress : " + address);
		// A null address keeps the current target; any other value, even an empty one, replaces it
		// for the next makeCall, where an empty target fails to parse.
		if (address != null) 
			TOOLKIT_SIP_USER = address;
		System.out.println("<<setDialAddress");
	}	
	
	public static boolean makeCall()
	{
		System.out.println(">>makeCall");
		// Returns false if no view has registered the phone or if the target cannot be parsed.
		// Otherwise it returns true once the call thread has started or the established flag has
		// been cleared, before the call itself completes.
		if (sipPhone == null) {
			System.out.println("Error: sipPhone not initialized");
			return false;
		}
		
		try{			
			if (!sipPhone.isCallEstablished()) {
				// The document URI from the properties resource is announced in the log through
				// logMsg and handed to the phone before dialing; an absent or empty entry skips
				// both.
				String documentUri = SIMPhone.getParam("URI"); //$NON-NLS-1$
				if (documentUri != null && !"".equals(documentUri)) {
					logMsg("***************************************");
					logMsg(Messages.getString("SIMPhone.6") + documentUri);
					logMsg("\r\n***************************************");

					System.out.println("--setDocumentUri "+documentUri);
					sipPhone.setDocumentUri(documentUri);
				}
				// Parsed on the calling thread, so a bad address is caught below and reported with
				// message SIMPhone.7.
				final String[] uasAddress = parseUserHostPort(TOOLKIT_SIP_USER);
	
				// The call is placed on its own thread so the caller is not held while it is set
				// up; the port string is converted to a number on that thread.
				new Thread(new Runnable(){
					public void run() 
					{
						logMsg("---------------------------------------------------------");
						System.out.println("--makeCall "+uasAddress[0]+" "+uasAddress[1]+" "+uasAddress[2]);
						sipPhone.makeCall(uasAddress[0],uasAddress[1],Integer.parseInt(uasAddress[2]));
					}

				}).start();
			} 
			else
			{
				System.out.println("Call already established");
				// With a call already up, pressing call only clears the phone's established flag;
				// no request is sent from here.
				sipPhone.setCallEstablished(false);
			}
		}
		catch (Exception e){
			logMsg(Messages.getString("SIMPhone.7")+"\r\n");
			e.printStackTrace();
			return false;
		}
		System.out.println("<<makeCall");
		return true;
	}
	
	public static boolean hangUp()
	{
		System.out.println(">>hangUp");
		// Returns false only when no phone is registered; with no established call it does nothing
		// and still returns true. The hang-up runs on its own thread.
		if (sipPhone == null) {
			System.out.println("Error: sipPhone not initialized");
			return false;
		}
		if (sipPhone.isCallEstablished()) {
			new Thread(new Runnable(){
				public void run() 
				{
					System.out.println("--hangupCall");
					sipPhone.hangupCall();
				}
	
			}).start();
	
		}
		System.out.println("<<hangUp");
		return true;
	}

	/** Shows a new image on a keypad label and disposes the one it replaces. */
	static void setKeyImage(Label label, Image image) {
		// The label owns its image: the replaced image is disposed only after the new one is
		// shown, so it is no longer in use when it is freed.
		Image old = label.getImage();
		label.setImage(image);
		if (old != null)
			old.dispose();
	}

    /**
     * Accept loop for the log port: each connection is handed to a new ClientLogger, so a slow
     * sender does not block the next accept.
     */
    static class Logger extends Thread {

	private ServerSocket serverSocket;
	final SIMPhone owner;

	public Logger(SIMPhone owner) throws Exception 
	{
	    super();
	    this.owner = owner;
	}
	public void run() 
	{
	    try {
	        // Bound to loopback only, with a backlog of 50. Binding happens here in run, so if the
	        // port is taken this thread reports the error and ends without accepting.
	        this.serverSocket = new ServerSocket(TOOLKIT_LOG_PORT, 50, InetAddress.getByName("localhost")); //$NON-NLS-1$
	    }
	    catch (IOException e) 
	    {
	        SipclientPlugin.prt("Error: while creating a thread to write to UI " + e.getMessage());
	        return;
	    }
	    while( (this.serverSocket != null) && (owner.alive) )
	    {
    		Socket sock = null;
	        try 
	        {
	        	    sock=this.serverSocket.accept();
	            new ClientLogger(owner,sock).start();
	        }
	        catch (IOException e) 
	        {
	            SipclientPlugin.prt("Error: while creating a thread to write to UI " + e.getMessage());
	        }
	        catch (Exception e) 
	        {
				SipclientPlugin.prt("Error: while creating a thread to write to UI " + e.getMessage());
			} 
	        // Sleeps 100 ms between accepts; after dispose closes the socket, accept throws and
	        // the alive check ends the loop.
	        try {Thread.sleep(100);} catch (InterruptedException e)	{}
	    }
	    System.out.println("Closing Logger thread");
	}
	
	public void closeServerSocket() 
	{
	    try {
		if (this.serverSocket != null)
		    this.serverSocket.close();
	    } catch (IOException e) {
		
		e.printStackTrace();
	    }
	}	
    }
    

    /**
     * Reads one log message per accepted connection and posts it to the owning view.
     */
    static class ClientLogger extends Thread 
    {
    	    final SIMPhone owner;
	    private Socket _socket;
	    private boolean done;
	public ClientLogger(SIMPhone owner,Socket currentSocket) throws Exception 
	{
	    super();
	    this.owner = owner;
		_socket=currentSocket;
	}
	
	public void run() 
	{
	    getLogInfo();   
	}

	private void getLogInfo() 
	{
	    InputStream is = null;
		try 
		{
		    is = _socket.getInputStream();
		    // Polls every 100 ms until data is available or the view is disposed. Once data
		    // arrives the stream is read to its end, posted once, and the loop is left, so each
		    // connection yields a single log entry.
		    while((owner.alive)) 
		    {  	

		        if(is.available()>0) 
			{ 
			    String msg  = "";        
			    try 
			    {
				// read blocks until the sender closes its end, which logMsg does right after
				// writing.
				msg = owner.read(is);
			    } 
			    catch (Exception e) 
			    {
					SipclientPlugin.prt(e.getMessage());
			    
			    }
		            
			    // Posted even when reading failed, in which case msg may be empty or partial.
			    owner.updateStatus(msg);
			    break;
		        }
		        try {Thread.sleep(100);} catch (InterruptedException e)	{}
		    }
		} 
		catch (IOException e) {
		} 
		finally 
		{
		    try {
		        if(is!=null) 
	                    is.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		try 
		{
		    // The socket is closed after its stream on every path, including when the view was
		    // disposed before any data arrived.
		    _socket.close();
		} catch (Exception e) {
		    ;;;
		}
	}
    }
}
