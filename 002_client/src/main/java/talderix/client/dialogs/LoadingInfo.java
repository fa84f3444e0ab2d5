package talderix.client.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A window that shows how far loading has come. It does not block, and
 * closes when loading is complete.
 */
public class LoadingInfo {
	private static JDialog dialog;
	private static JProgressBar progressBar;
	
	private LoadingInfo() { }
	
	/**
	 * Shows the window with the message and an empty progress bar.
	 */
	public static void display(String message, Frame parent) {
		int hgap = 10;
		if (dialog != null)
			dialog.dispose();
		dialog = new JDialog(parent, "Loading", false);
		
		JLabel messageLabel = new JLabel(message);
		messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		progressBar = new JProgressBar(0, 100);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(hgap, hgap, hgap, hgap));
		panel.add(messageLabel);
		panel.add(Box.createVerticalStrut(hgap));
		panel.add(progressBar);
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
	
	/**
	 * Shows the progress p, from 0 to 1; at 1 the window closes.
	 */
	public static void update(double p) {
		if (dialog == null)
			return;
		progressBar.setValue((int)Math.round(p * 100));
		if (p >= 1) {
			dialog.dispose();
			dialog = null;
		}
	}
}
