/*
 * Shows a modal About dialog with a version heading and a credits list. The label, the OK button
 * and the panel holding them are built once in a static initializer and shared by every call. Each
 * display call builds a new JDialog, places the shared panel in it and blocks until OK is pressed.
 * The OK listener disposes whatever dialog the static field holds when it is clicked, so display
 * must assign that field before the dialog is shown.
 */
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * About TALDERIX dialog.
 * 
 */
public class GameInfo {
	/**
	 * Reassigned on every display call; the OK listener reads it at click time, not when the
	 * listener is created.
	 */
	private static JDialog dialog;
	private static JPanel content;
	private static JButton okButton;
	
	static {
		JLabel messageLabel = new JLabel();
		messageLabel.setText("<html><center><h2>TALDERIX version 1.0</h2><p><b>Created by</b></p>" +
				"<p>Alex Carter</p><p>Sam Porter</p><p>Robin Hale</p><p>Jamie Brooks</p>" +
				"<p>Taylor Quinn</p><p>Morgan Ellis</p><p>Casey Reed</p>" +
				"<p>Jordan Price</p><p></p></center></html>");
		messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposes of whichever dialog the latest display call created, since dialog is
				// reassigned each time.
				dialog.dispose();
			}
		});
		okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		int hgap = 10;
		
		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(hgap, hgap, hgap, hgap));
		content.add(messageLabel);
		content.add(Box.createVerticalStrut(hgap));
		content.add(okButton);
	}
	
	private GameInfo() { }
	
	public static void display(Frame parent) {
		dialog = new JDialog(parent, "About", true);
		dialog.getContentPane().setLayout(new BorderLayout());
		// A Swing component has only one parent, so adding the shared panel here moves it out of
		// any dialog an earlier call built.
		dialog.getContentPane().add(content);
		// Lets Enter press OK and dispose of the dialog.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// Modal, so this blocks until OK disposes of the dialog.
		dialog.setVisible(true);
	}
}
