/*
 * Builds the Server tab of a launch configuration dialog. The user enters the voice server's SIP
 * listening point as four address octets and a port, an optional SIP proxy address and port, and
 * checkboxes for calling on launch and terminating on hang-up. The constructor reads the listening
 * point from the runtime properties so that setDefaults can seed new configurations with it.
 * createControl must run first: it builds every widget and sets fShowProxyConfig, which
 * initializeFrom, performApply and isValid consult to decide whether the proxy widgets exist.
 * initializeFrom copies attributes into the widgets, performApply writes them back as dotted
 * strings and integers, and isValid checks the widget text and records the result that canSave
 * returns.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import com.ibm.voicetools.debug.vxml.runtime.WVXProperties;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Each text field has a modify listener that calls updateLaunchConfigurationDialog, so the launch
 * dialog re-checks this tab through isValid as the user types.
 */
public class VoiceServerTab extends AbstractLaunchConfigurationTab {
    // flag to keep track of most recent config state. Used in canSave.
    protected boolean fValidConfiguration = true;
    // Fields for getting WVS IP address and port
    protected Text wvsIPAddress1;
    protected Text wvsIPAddress2;
    protected Text wvsIPAddress3;
    protected Text wvsIPAddress4;
    /**
     * Limited to five characters in createControl, parsed as an int, and accepted by isValid only
     * within 0 to 65535.
     */
    protected Text wvsPort;
    // Fields for getting Proxy IP address and port
    protected Text proxyIPAddress1;
    protected Text proxyIPAddress2;
    protected Text proxyIPAddress3;
    protected Text proxyIPAddress4;
    /**
     * Like every proxy widget, this field stays null unless createControl ran with
     * fShowProxyConfig true.
     */
    protected Text proxyPort;
    // Checkbox to determine whether we need to call the SIP proxy
    protected Button fUseProxyConfig;
    // Checkbox to determine whether we need to make call on launch
    protected Button fMakeCallOnLaunch;
    // Checkbox to determine whether we should terminate
    // session when user hangs up the call.
    protected Button fTerminateOnHangUp;
    /**
     * Set from the SHOW_PROXY_CONFIG plug-in option in createControl. While it is false, the proxy
     * Text fields and fUseProxyConfig are never created, so every later method tests this flag
     * before touching them.
     */
    private boolean fShowProxyConfig = false;
    /**
     * Filler for octets missing from a stored address, so initializeFrom shows empty fields rather
     * than null.
     */
    protected final static String EMPTY_STRING = "";
    // Values from sip configuration properties
    private String wvxAddress;
    /**
     * Read in the constructor and used only by setDefaults to seed new configurations.
     */
    private int wvxPort;
    private String wvxTransport;

    public VoiceServerTab() {
        super();

        // Get the host and port address from our user properties
        // file
        String address = null;
        // The default is kept as text so that the parse below handles both this default and a port
        // taken from the property.
        String port = Integer.toString(5070);
        try {
            String lp =
                WVXProperties.getProperty("javax.sip.listeningPoint.1");
            StringTokenizer stk = null;
            if (lp != null) {
                stk = new StringTokenizer(lp, ":/");
                if (stk != null) {
                    if (stk.hasMoreTokens()) {
                        address = stk.nextToken();
                    }
                    if (stk.hasMoreTokens()) {
                        port = stk.nextToken();
                    }
                    if (stk.hasMoreTokens()) {
                        wvxTransport = stk.nextToken();
                    }
                }
                try {
                    // When the property is missing, address stays null and wvxAddress is left
                    // unassigned, while the port still goes through the parse below and becomes
                    // 5070.
                    if (address != null) {
                        // Resolve the address (or DNS name) to its
                        // canonical address format.
                        wvxAddress =
                            InetAddress.getByName(address).getHostAddress();
                    }
                } catch (UnknownHostException e) {
                    // Fall back to the default server address
                    wvxAddress = WVXProperties.DEFAULT_SERVER_ADDRESS;
                }
            }

            // Convert value to integer.
            try {
                // For example, "50x0" fails the parse and falls back to DEFAULT_SERVER_PORT. A
                // numeric value outside the port range is kept as is and is only flagged by
                // isValid once it appears in the port field.
                if (port != null) {
                    wvxPort = new Integer(port).intValue();
                }
            } catch (NumberFormatException e) {
                // Fall back to the default server port
                wvxPort = WVXProperties.DEFAULT_SERVER_PORT;
            }
        } catch (Exception e) {
            // Fall back to defaults
            wvxAddress = WVXProperties.DEFAULT_SERVER_ADDRESS;
            // Any other failure, such as one while reading the properties, resets address, port
            // and transport together.
            wvxPort = WVXProperties.DEFAULT_SERVER_PORT;
            wvxTransport = "udp";
        }
    }

    public void createControl(Composite parent) {
        // Read once here. initializeFrom, performApply and isValid rely on the value set now, so
        // none of them may run before createControl.
        fShowProxyConfig =
            VXMLUIModelPlugin.getDefault().getOption(
                "SHOW_PROXY_CONFIG",
                "0").equals(
                "1");
        // Binds the workbench help context "debug_main" to the parent so that context help opens
        // that topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "debug_main");
        Composite mainComp = new Composite(parent, SWT.NONE);
        // Registers mainComp as this tab's control, which the launch dialog displays.
        setControl(mainComp);
        GridLayout mainLayout = new GridLayout();

        mainComp.setLayout(mainLayout);
        createVerticalSpacer(mainComp, 1);
        // WVS configuration
        Label label = new Label(mainComp, SWT.NONE);
        label.setText(
            LauncherMessages.getString(
                "WebSphere_VoiceXML_Server_SIP_Listening_Point"));
        Composite frameComp = new Composite(mainComp, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Eight columns: four octet fields, the three dot labels between them, and the port field.
        layout.numColumns = 8;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        frameComp.setLayout(layout);
        GridData data = new GridData();
        frameComp.setLayoutData(data);
        label = new Label(frameComp, SWT.NONE);
        label.setText(LauncherMessages.getString("IP_Address"));
        data = new GridData();
        // Spans the seven address columns so that the Port header lands above the port field in
        // the eighth column.
        data.horizontalSpan = 7;
        label.setLayoutData(data);
        label = new Label(frameComp, SWT.NONE);
        label.setText(LauncherMessages.getString("Port"));
        data = new GridData();
        // Uses the same 25-pixel indent as the port field so the header and the field line up.
        data.horizontalIndent = 25;
        label.setLayoutData(data);

        wvsIPAddress1 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
        wvsIPAddress1.setToolTipText(
            LauncherMessages.getString("ServerTab.WVS_Address.tooltip"));
        data = new GridData();
        data.widthHint = 18;
        // Three characters fit one decimal octet (0 to 255), but isValid still checks the numeric
        // range because "999" fits as well.
        wvsIPAddress1.setTextLimit(3);
        wvsIPAddress1.setLayoutData(data);
        // Every edit asks the launch dialog to refresh, which runs isValid on the new text.
        wvsIPAddress1.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        // The first three octet fields each get a key listener bound to this tab; the fourth octet
        // field gets none.
        wvsIPAddress1.addKeyListener(new DotToWvsAddress2(this));

        label = new Label(frameComp, SWT.NONE);
        label.setText(".");

        wvsIPAddress2 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
        wvsIPAddress2.setToolTipText(
            LauncherMessages.getString("ServerTab.WVS_Address.tooltip"));
        data = new GridData();
        data.widthHint = 18;
        wvsIPAddress2.setTextLimit(3);
        wvsIPAddress2.setLayoutData(data);
        wvsIPAddress2.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        wvsIPAddress2.addKeyListener(new DotToWvsAddress3(this));

        label = new Label(frameComp, SWT.NONE);
        label.setText(".");

        wvsIPAddress3 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
        wvsIPAddress3.setToolTipText(
            LauncherMessages.getString("ServerTab.WVS_Address.tooltip"));
        data = new GridData();
        data.widthHint = 18;
        wvsIPAddress3.setTextLimit(3);
        wvsIPAddress3.setLayoutData(data);
        wvsIPAddress3.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        wvsIPAddress3.addKeyListener(new DotToWvsAddress4(this));

        label = new Label(frameComp, SWT.NONE);
        label.setText(".");

        wvsIPAddress4 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
        wvsIPAddress4.setToolTipText(
            LauncherMessages.getString("ServerTab.WVS_Address.tooltip"));
        data = new GridData();
        data.widthHint = 18;
        wvsIPAddress4.setTextLimit(3);
        wvsIPAddress4.setLayoutData(data);
        wvsIPAddress4.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        wvsPort = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
        wvsPort.setToolTipText(
            LauncherMessages.getString("ServerTab.WVS_Port.tooltip"));
        data = new GridData();
        data.horizontalIndent = 25;
        data.widthHint = 25;
        // Five characters hold the largest port, 65535, and also allow out-of-range values such as
        // 70000 that isValid rejects.
        wvsPort.setTextLimit(5);
        wvsPort.setLayoutData(data);

        wvsPort.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });

        // Proxy configuration
        if (fShowProxyConfig) {
            // The proxy rows repeat the server layout exactly. They are built only when the option
            // was "1"; otherwise all proxy fields stay null.
            createVerticalSpacer(mainComp, 1);
            label = new Label(mainComp, SWT.NONE);
            label.setText(LauncherMessages.getString("WebSphere_VoiceXML_Server_SIP_Proxy_Listening_Point"));
            frameComp = new Composite(mainComp, SWT.NONE);
            layout = new GridLayout();
            layout.numColumns = 8;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            frameComp.setLayout(layout);
            data = new GridData();
            frameComp.setLayoutData(data);
            label = new Label(frameComp, SWT.NONE);
            label.setText(LauncherMessages.getString("IP_Address"));
            data = new GridData();
            data.horizontalSpan = 7;
            label.setLayoutData(data);
            label = new Label(frameComp, SWT.NONE);
            label.setText(LauncherMessages.getString("Port"));
            data = new GridData();
            data.horizontalIndent = 25;
            label.setLayoutData(data);

            proxyIPAddress1 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
            proxyIPAddress1.setToolTipText(LauncherMessages.getString("ServerTab.Proxy_Address.tooltip"));
            data = new GridData();
            data.widthHint = 18;
            proxyIPAddress1.setTextLimit(3);
            proxyIPAddress1.setLayoutData(data);
            proxyIPAddress1.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateLaunchConfigurationDialog();
                }
            });
            proxyIPAddress1.addKeyListener(new DotToProxyAddress2(this));

            label = new Label(frameComp, SWT.NONE);
            label.setText(".");

            proxyIPAddress2 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
            proxyIPAddress2.setToolTipText(LauncherMessages.getString("ServerTab.Proxy_Address.tooltip"));
            data = new GridData();
            data.widthHint = 18;
            proxyIPAddress2.setTextLimit(3);
            proxyIPAddress2.setLayoutData(data);
            proxyIPAddress2.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateLaunchConfigurationDialog();
                }
            });
            proxyIPAddress2.addKeyListener(new DotToProxyAddress3(this));

            label = new Label(frameComp, SWT.NONE);
            label.setText(".");

            proxyIPAddress3 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
            proxyIPAddress3.setToolTipText(LauncherMessages.getString("ServerTab.Proxy_Address.tooltip"));
            data = new GridData();
            data.widthHint = 18;
            proxyIPAddress3.setTextLimit(3);
            proxyIPAddress3.setLayoutData(data);
            proxyIPAddress3.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateLaunchConfigurationDialog();
                }
            });
            proxyIPAddress3.addKeyListener(new DotToProxyAddress4(this));

            label = new Label(frameComp, SWT.NONE);
            label.setText(".");

            proxyIPAddress4 = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
            proxyIPAddress4.setToolTipText(LauncherMessages.getString("ServerTab.Proxy_Address.tooltip"));
            data = new GridData();
            data.widthHint = 18;
            proxyIPAddress4.setTextLimit(3);
            proxyIPAddress4.setLayoutData(data);
            proxyIPAddress4.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateLaunchConfigurationDialog();
                }
            });

            proxyPort = new Text(frameComp, SWT.SINGLE | SWT.BORDER);
            proxyPort.setToolTipText(LauncherMessages.getString("ServerTab.Proxy_Port.tooltip"));
            data = new GridData();
            data.horizontalIndent = 25;
            data.widthHint = 25;
            proxyPort.setTextLimit(5);
            proxyPort.setLayoutData(data);

            proxyPort.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateLaunchConfigurationDialog();
                }
            });
        }

        // Controls that enable/disable configuration parameters passed to debugger
        frameComp = new Composite(mainComp, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        frameComp.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        frameComp.setLayoutData(gd);
        // The use-proxy checkbox exists only when the proxy rows are shown and the dialog is not
        // in debug mode. initializeFrom, performApply and isValid repeat this test before touching
        // it, and isValid also checks for null.
        if (fShowProxyConfig && (!isDebugMode())) {
            fUseProxyConfig = new Button(frameComp, SWT.CHECK);
            fUseProxyConfig.setToolTipText(LauncherMessages.getString("ServerTab.UseProxyConfig.tooltip"));
            fUseProxyConfig.setText(LauncherMessages.getString("ServerTab.UseProxyConfig"));
            fUseProxyConfig.addSelectionListener(new UseProxyConfigListener(this));
        }
        // This spacer is added to mainComp after the checkbox composite, so it appears below all
        // the checkboxes even though they are created afterwards.
        createVerticalSpacer(mainComp, 1);
        fMakeCallOnLaunch = new Button(frameComp, SWT.CHECK);
        fMakeCallOnLaunch.setToolTipText(LauncherMessages.getString("ServerTab.MakeCallOnLaunch.tooltip"));
        fMakeCallOnLaunch.setText(LauncherMessages.getString("ServerTab.MakeCallOnLaunch"));
        fMakeCallOnLaunch.addSelectionListener(new UpdateDialogListener(this));
        fTerminateOnHangUp = new Button(frameComp, SWT.CHECK);
        fTerminateOnHangUp.setToolTipText(LauncherMessages.getString("ServerTab.TerminateOnHangUp.tooltip"));
        fTerminateOnHangUp.setText(LauncherMessages.getString("ServerTab.TerminateOnHangUp"));
        fTerminateOnHangUp.addSelectionListener(new UpdateDialogListener(this));

        // By default, we don't display this option
        String showFlag = VXMLUIModelPlugin.getDefault().getOption(
        "SHOW_TERMINATE_ON_HANGUP_OPTION", "0");
        // The hang-up checkbox is still created, loaded and saved while hidden, so its stored
        // value (true by default) keeps applying. It stays visible only when the option is "1" or
        // getOption returns null.
        if (showFlag != null && ! showFlag.equals("1")) {
            fTerminateOnHangUp.setVisible(false);
        }
    }

    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        // Fallback used when the local host cannot be resolved; the empty catch keeps this value.
        String localAddress = "127.0.0.1";
        try {
            localAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
        }
        // wvxAddress is already numeric from the constructor, which lets initializeFrom split it
        // into octets.
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_IP_ADDRESS",
            wvxAddress);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_PORT",
            wvxPort);
        config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_CALL_SIP_PROXY", true);
        // The proxy defaults to this machine's own address on port 5090, and proxy calling is
        // switched on.
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_IP_ADDRESS",
            localAddress);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_PORT",
            5090);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH",
            true);
        config.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_TERMINATE_ON_HANGUP",
            true);
    }

    public void initializeFrom(ILaunchConfiguration config) {
        String WVSAddress1;
        String WVSAddress2;
        String WVSAddress3;
        String WVSAddress4;
        int WVSPort;
        String WVSAddress;
        String proxyAddress1;
        String proxyAddress2;
        String proxyAddress3;
        String proxyAddress4;
        int proxyPortNum;
        String proxyAddress;
        try {
            // WVS configuration
            WVSAddress =
                config.getAttribute(
                    "com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_IP_ADDRESS",
                    "127.0.0.1");
            WVSPort =
                config.getAttribute(
                    "com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_PORT",
                    5070);
            // StringTokenizer skips empty parts. An applied address such as "10..5.1" therefore
            // reloads as 10, 5, 1 and an empty last field, with the octets shifted left.
            StringTokenizer st = new StringTokenizer(WVSAddress, ".");
            int i = 0;
            // At least four slots, so a short address still fills all four fields, and room for
            // every token, so a longer one cannot overflow; tokens past the fourth are dropped.
            // For example, "10.0.5" gives 10, 0, 5 and an empty fourth field.
            String[] addrs = new String[Math.max(4, st.countTokens())];
            Arrays.fill(addrs, EMPTY_STRING);
            while (st.hasMoreTokens()) {
                addrs[i] = st.nextToken();
                i = i + 1;
            }
            WVSAddress1 = addrs[0];
            WVSAddress2 = addrs[1];
            WVSAddress3 = addrs[2];
            WVSAddress4 = addrs[3];
            wvsIPAddress1.setText(WVSAddress1);
            wvsIPAddress2.setText(WVSAddress2);
            wvsIPAddress3.setText(WVSAddress3);
            wvsIPAddress4.setText(WVSAddress4);
            // Convert int to String for printing
            wvsPort.setText(new Integer(WVSPort).toString());

            // Proxy configuration
            if (fShowProxyConfig) {
                proxyAddress =
                    config.getAttribute(
                        "com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_IP_ADDRESS",
                        "127.0.0.1");
                proxyPortNum =
                    config.getAttribute(
                        "com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_PORT",
                        5090);
                // The proxy address is split the same way, including the dropping of empty parts.
                st = new StringTokenizer(proxyAddress, ".");
                i = 0;
                addrs = new String[Math.max(4, st.countTokens())];
                Arrays.fill(addrs, EMPTY_STRING);
                while (st.hasMoreTokens()) {
                    addrs[i] = st.nextToken();
                    i = i + 1;
                }
                proxyAddress1 = addrs[0];
                proxyAddress2 = addrs[1];
                proxyAddress3 = addrs[2];
                proxyAddress4 = addrs[3];
                proxyIPAddress1.setText( proxyAddress1);
                proxyIPAddress2.setText( proxyAddress2);
                proxyIPAddress3.setText( proxyAddress3);
                proxyIPAddress4.setText( proxyAddress4);
                // Convert int to String for printing
                proxyPort.setText(new Integer(proxyPortNum).toString());

                // Matches the test in createControl, because fUseProxyConfig is null in debug
                // mode.
                if (!isDebugMode()) {
                    boolean callProxy =
                        config.getAttribute(
                            "com.ibm.voicetools.debug.vxml.launcher.ATTR_CALL_SIP_PROXY",
                            true);
                    fUseProxyConfig.setSelection(callProxy);
                }
            }
            // Setup checkboxes
            boolean checkSelection =
                config.getAttribute(
                    "com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH",
                    true);
            // A missing attribute defaults to true, matching setDefaults.
            fMakeCallOnLaunch.setSelection(checkSelection);
            checkSelection =
                config.getAttribute(
                    "com.ibm.voicetools.debug.vxml.launcher.ATTR_TERMINATE_ON_HANGUP",
                    true);
            fTerminateOnHangUp.setSelection(checkSelection);
        } catch (CoreException e) {
            // A CoreException from any read stops the method, so widgets filled before the failure
            // show the new values and the rest keep their old text.
            setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration")); //$NON-NLS-1$
        }
    }

    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        String WVSAddress[] = new String[4];
        String proxyAddress[] = new String[4];
        int portNum;
        // WVS configuration
        WVSAddress[0] = new String(wvsIPAddress1.getText().trim());
        WVSAddress[1] = new String(wvsIPAddress2.getText().trim());
        WVSAddress[2] = new String(wvsIPAddress3.getText().trim());
        WVSAddress[3] = new String(wvsIPAddress4.getText().trim());
        String WVSPort = wvsPort.getText().trim();
        try {
            // A non-numeric port becomes -1, which skips the write below and leaves the previously
            // stored port in place. A typed negative number is skipped the same way, while a value
            // above 65535 is stored.
            portNum = new Integer(WVSPort).intValue();
        } catch (NumberFormatException e) {
            portNum = -1;
        }
        configuration.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_IP_ADDRESS",
            WVSAddress[0]
                + "."
                + WVSAddress[1]
                + "."
                + WVSAddress[2]
                + "."
                + WVSAddress[3]);
        if (portNum >= 0) {
            configuration.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_PORT", portNum);
        }

        // Proxy configuration
        if (fShowProxyConfig) {
            proxyAddress[0] = new String(proxyIPAddress1.getText().trim());
            proxyAddress[1] = new String(proxyIPAddress2.getText().trim());
            proxyAddress[2] = new String(proxyIPAddress3.getText().trim());
            proxyAddress[3] = new String(proxyIPAddress4.getText().trim());
            String proxyPortStr = proxyPort.getText().trim();
            try {
                portNum = new Integer(proxyPortStr).intValue();
            } catch (NumberFormatException e) {
                portNum = -1;
            }
            configuration.setAttribute(
                "com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_IP_ADDRESS",
                proxyAddress[0]
                    + "."
                    + proxyAddress[1]
                    + "."
                    + proxyAddress[2]
                    + "."
                    + proxyAddress[3]);
            if (portNum >= 0) {
                configuration.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_PORT", portNum);
            }

            // Written only when the checkbox exists; in debug mode the stored choice is left
            // unchanged.
            if (!isDebugMode()) {
                configuration.setAttribute(
                    "com.ibm.voicetools.debug.vxml.launcher.ATTR_CALL_SIP_PROXY",
                    fUseProxyConfig.getSelection());
            }
        }
        // Checkboxes
        boolean val = fMakeCallOnLaunch.getSelection();
        boolean val2 = fTerminateOnHangUp.getSelection();
        configuration.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH",
            val);
        configuration.setAttribute(
            "com.ibm.voicetools.debug.vxml.launcher.ATTR_TERMINATE_ON_HANGUP",
            val2);
    }

    /**
     * Adds nothing to the inherited disposal.
     */
    public void dispose() {
        super.dispose();
    }

    public boolean isValid(ILaunchConfiguration config) {
        String WVSAddress[] = new String[4];
        String proxyAddress[] = new String[4];
        String proxyPortStr;
        String WVSPortStr;
        int portVal;
        // The config argument is not read. Validation works on the widget text, so it reflects
        // unsaved edits.
        WVSAddress[0] = new String(wvsIPAddress1.getText().trim());
        WVSAddress[1] = new String(wvsIPAddress2.getText().trim());
        WVSAddress[2] = new String(wvsIPAddress3.getText().trim());
        WVSAddress[3] = new String(wvsIPAddress4.getText().trim());

        // Checks the octets in order and stops at the first bad one, such as "256" or an empty
        // field. It moves focus to that field and selects its text so the user can retype it.
        for (int i = 0; i < 4; i++) {
            try {
                int test = new Integer(WVSAddress[i]).intValue();
                if (test < 0 || test > 255) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException exc) {
                // switch widget getting focus based on invalid address
                // component
                Text wvsip = null;
                switch (i) {
                    case 0 :
                        wvsip = wvsIPAddress1;
                        break;
                    case 1 :
                        wvsip = wvsIPAddress2;
                        break;
                    case 2 :
                        wvsip = wvsIPAddress3;
                        break;
                    case 3 :
                        wvsip = wvsIPAddress4;
                        break;
                }
                wvsip.setFocus();
                wvsip.selectAll();
                setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_WVS_Address")); //$NON-NLS-1$
                // The stored false is what canSave returns until isValid passes again.
                fValidConfiguration = false;
                return fValidConfiguration;
            }
        }

        try {
            WVSPortStr = wvsPort.getText().trim();
            portVal = new Integer(WVSPortStr).intValue();
            // The range is 0 to 65535. For example, "70000" fits the five-character limit but
            // fails here.
            if (portVal < 0 || portVal > 65535) {
                wvsPort.setFocus();
                wvsPort.selectAll();
                setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_WVS_Port")); //$NON-NLS-1$
                fValidConfiguration = false;
                return fValidConfiguration;
            }
        } catch (NumberFormatException exc) {
            wvsPort.setFocus();
            wvsPort.selectAll();
            setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_WVS_Port")); //$NON-NLS-1$
            fValidConfiguration = false;
            return fValidConfiguration;
        }

        // Validate Proxy configuration
        if (fShowProxyConfig && !isDebugMode()) {
            if (fUseProxyConfig != null && fUseProxyConfig.getSelection()) {
                proxyAddress[0] = new String(proxyIPAddress1.getText().trim());
                proxyAddress[1] = new String(proxyIPAddress2.getText().trim());
                proxyAddress[2] = new String(proxyIPAddress3.getText().trim());
                proxyAddress[3] = new String(proxyIPAddress4.getText().trim());

                for (int i = 0; i < 4; i++) {
                    try {
                        int test = new Integer(proxyAddress[i]).intValue();
                        if (test < 0 || test > 255) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException exc) {
                        // switch widget getting focus based on invalid address
                        // component
                        Text proxyip = null;
                        switch (i) {
                            case 0 :
                                proxyip = proxyIPAddress1;
                                break;
                            case 1 :
                                proxyip = proxyIPAddress2;
                                break;
                            case 2 :
                                proxyip = proxyIPAddress3;
                                break;
                            case 3 :
                                proxyip = proxyIPAddress4;
                                break;
                        }
                        proxyip.setFocus();
                        proxyip.selectAll();
                        setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_Proxy_Address")); //$NON-NLS-1$
                        fValidConfiguration = false;
                        return fValidConfiguration;
                    }
                }
                try {
                    proxyPortStr = proxyPort.getText().trim();
                    portVal = new Integer(proxyPortStr).intValue();
                    if (portVal < 0 || portVal > 65535) {
                        proxyPort.setFocus();
                        proxyPort.selectAll();
                        setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_Proxy_Port")); //$NON-NLS-1$
                        fValidConfiguration = false;
                        return fValidConfiguration;
                    }
                } catch (NumberFormatException exc) {
                    proxyPort.setFocus();
                    proxyPort.selectAll();
                    setErrorMessage(LauncherMessages.getString("ServerTab.Invalid_Proxy_Port")); //$NON-NLS-1$
                    fValidConfiguration = false;
                    return fValidConfiguration;
                }
            }
        }
        // Clearing the message removes any error left from an earlier failed check.
        setErrorMessage(null);
        fValidConfiguration = true;
        return fValidConfiguration;
    }

    /**
     * Returns the outcome of the latest isValid call, and true before any check because of the
     * field's initial value.
     */
    public boolean canSave() {
        return fValidConfiguration;
    }

    /**
     * Returns the string name of this tab.
     *
     * @return String
     */
    public String getName() {
        return LauncherMessages.getString("Server");
    }

    public Image getImage() {
        // The image is looked up by key in the plug-in's image registry class.
        return VoiceXMLDebugImages.getImage(
            "com.ibm.voicetools.debug.vxml.ui.wvs.gif");
    }

    /**
     * Each time the tab is shown, puts the cursor in the first octet with its text selected, so
     * typing replaces it.
     */
    public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
        super.activated(workingCopy);
        wvsIPAddress1.setFocus();
        wvsIPAddress1.selectAll();
    }

    /**
     * Needs the tab to be attached to a launch dialog. Compares the dialog's mode with the debug
     * mode id, so run and any other mode count as non-debug.
     */
    protected boolean isDebugMode() {
        return getLaunchConfigurationDialog().getMode().equals(
            ILaunchManager.DEBUG_MODE);
    }

    // opens the inherited update to the listener classes of this package
    protected void updateLaunchConfigurationDialog() {
        super.updateLaunchConfigurationDialog();
    }
}
