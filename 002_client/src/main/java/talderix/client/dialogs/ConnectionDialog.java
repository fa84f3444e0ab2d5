package talderix.client.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One modal dialog instance is created on first use and reused by every later showDialog call.
 */
public class ConnectionDialog extends JDialog {
	private JTextField hostField;
	private JTextField portField;
	
	/**
	 * Built with the parent passed on the first call; later calls reuse it even if they pass a
	 * different parent.
	 */
	private static ConnectionDialog dialog;
	/**
	 * Shared result object returned by showDialog; null means the user cancelled.
	 */
	private static HostPort hostPort = null;

	private ConnectionDialog(Frame frame) {
		super(frame, "Connect to game", true);

		// Initialize hostPort.
		if (hostPort == null)
			hostPort = new HostPort();

		// Create the buttons.
		JButton cancelButton = new JButton("Cancel");
		JButton connectButton = new JButton("Connect");
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing hostPort makes showDialog return null; the next showDialog call creates
				// a fresh one.
				hostPort = null;
				dialog.setVisible(false);
			}
		});

		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String hostname = hostField.getText();

				// Only spaces are rejected, so an empty hostname is accepted.
				if (hostname.indexOf(' ') != -1) {
					JOptionPane.showMessageDialog(dialog, "Invalid hostname.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Host is stored before the port is parsed, so an invalid port still leaves the
				// new host in hostPort while the dialog stays open.
				hostPort.host = hostname;

				try {
					// The dialog closes only once the port text parses as an int; otherwise it
					// stays open after the error message.
					hostPort.port = Integer.parseInt(portField.getText());
					dialog.setVisible(false);
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(dialog, "Invalid port.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Pressing Enter triggers Connect.
		getRootPane().setDefaultButton(connectButton);

		// Create the components.
		JComponent hostLabel = new JLabel("Hostname");
		hostLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel portLabel = new JLabel("Port");
		hostField = new JTextField(25);
		portField = new JTextField(6);

		// Create the upper panel, for component interaction.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel upper = new JPanel();
		upper.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;

		gbl.setConstraints(hostLabel, gbc);
		upper.add(hostLabel);
		
		Component hgs = Box.createHorizontalStrut(10);
		gbl.setConstraints(hgs, gbc);
		upper.add(hgs);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER; // Last.
		gbl.setConstraints(hostField, gbc);
		upper.add(hostField);

		// Port.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbl.setConstraints(portLabel, gbc);
		upper.add(portLabel);

		gbc.gridwidth = GridBagConstraints.REMAINDER; // Last.
		gbl.setConstraints(portField, gbc);
		upper.add(portField);

		// Create the second panel for the
		// buttons, and add them.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(connectButton);

		// Create the top-level panel.
		Container contentPane = getContentPane();
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(upper, BorderLayout.CENTER);
		topPanel.add(buttonPanel, BorderLayout.SOUTH);
		topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPane.add(topPanel, BorderLayout.CENTER);

		// The window close button does nothing, so only Cancel or Connect can end the modal wait.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		
		pack();
	}

	/**
	 * Shows a dialog box with the specified hostname and port as defaults.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @param defaultHost
	 *            The default hostname.
	 * @param defaultPort
	 *            The default port.
	 * @return A structure containing the selected host and port, or null if
	 *         the dialog box was cancelled.
	 */
	public static HostPort showDialog(Frame parent, String defaultHost, int defaultPort) {
		// Set the default values in the static hostPort structure.
		if (hostPort == null)
			hostPort = new HostPort();
		// The defaults stay in hostPort unless Connect overwrites them or Cancel clears it.
		hostPort.host = defaultHost;
		hostPort.port = defaultPort;

		// Initialize the dialog if needed.
		if (dialog == null)
			dialog = new ConnectionDialog(parent);

		// Set the default values.
		dialog.hostField.setText(defaultHost);
		dialog.portField.setText("" + defaultPort);

		// Show the dialog and output the values
		// the user selected (if any).
		dialog.setLocationRelativeTo(parent);
		// Modal, so this blocks until a button handler hides the dialog.
		dialog.setVisible(true);
		// Callers share the same object, so a result kept from an earlier call changes on later
		// calls.
		return hostPort;
	}
}
