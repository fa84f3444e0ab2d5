package talderix.client.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Error message dialog.
 * 
 */
public class Error {
	/**
	 * Never instantiated; use the static display method.
	 */
	private Error() { }
	
	/**
	 * Builds a new modal dialog on every call and blocks until it is closed.
	 */
	public static void display(String message, Frame parent) {
		int hgap = 10;
		JDialog dialog = new JDialog(parent, "Error", true);
		
		JComponent messageLabel = new JLabel(message);
		messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		JButton okButton = new JButton("OK");
		// OK closes and disposes of the dialog.
		okButton.addActionListener(new OKAction(dialog));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(hgap, hgap, hgap, hgap));
		panel.add(messageLabel);
		panel.add(Box.createVerticalStrut(hgap));
		panel.add(okButton);
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel);
		// Pressing Enter triggers OK.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
	
	/**
	 * Holds the one dialog it disposes of, so each display call needs its own instance.
	 */
	static class OKAction implements ActionListener {
		JDialog dialog;
		
		public OKAction(JDialog dialog) {
			this.dialog = dialog;
		}
		
		public void actionPerformed(ActionEvent e) {
			dialog.dispose();
		}
	}
}
