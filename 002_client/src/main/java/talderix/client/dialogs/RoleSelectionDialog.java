package talderix.client.dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * One modal dialog instance is created on first use and reused by every later showDialog call.
 */
public class RoleSelectionDialog extends JDialog {
	private JList list;
	/**
	 * Built with the parent passed on the first call; later calls reuse it even if they pass a
	 * different parent.
	 */
	private static RoleSelectionDialog dialog;
	/**
	 * Result of the latest showDialog call; null means cancelled or nothing selected.
	 */
	private static String value = null;

	private RoleSelectionDialog(Frame frame) {
		super(frame, "Pick your role", true);

		// Create the buttons.
		JButton cancelButton = new JButton("Cancel");
		final JButton selectButton = new JButton("Select");

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves value as the null that showDialog set.
				dialog.setVisible(false);
			}
		});

		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no selection getSelectedValue returns null, so Select then gives the same
				// result as Cancel.
				value = (String) list.getSelectedValue();
				dialog.setVisible(false);
			}
		});

		getRootPane().setDefaultButton(selectButton);

		// Double-clicking in the list also selects.
		list = new JList();
		// A contiguous range can be selected, but only the first selected value is returned.
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					// A double-click goes through the Select button's handler, so both paths store
					// the value the same way.
					selectButton.doClick();
				}
			}
		});

		// Create the components.
		JComponent listScrollPane = new JScrollPane(list);
		listScrollPane.setPreferredSize(new Dimension(250, 80));
		listScrollPane.setMinimumSize(new Dimension(250, 80));
		listScrollPane.setAlignmentX(LEFT_ALIGNMENT);

		// Create a container so the label can be aligned above the scrollpane.
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
		JLabel label = new JLabel("Available roles");
		label.setLabelFor(list);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0, 5)));
		listPane.add(listScrollPane);
		listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Lay out the buttons.
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(selectButton);

		// Put everything together, using the content pane's BorderLayout.
		Container contentPane = getContentPane();
		contentPane.add(listPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		// The window close button does nothing; only Cancel or Select can end the modal wait.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		pack();
	}

	private void setValue(String newValue) {
		value = newValue;
		list.setSelectedValue(value, true);
	}

	/**
	 * Shows the dialog.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @param options
	 *            An array of choisable roles.
	 * @return The selected role.
	 */
	public static String showDialog(Frame parent, String[] options) {
		// Initialize the dialog if needed.
		if (dialog == null)
			dialog = new RoleSelectionDialog(parent);

		// Set up the roles and show the dialog.
		value = null;
		// Replacing the list data also clears any selection left from an earlier call.
		dialog.list.setListData(options);
		dialog.setLocationRelativeTo(parent);
		// Modal, so this blocks until a button handler hides the dialog.
		dialog.setVisible(true);
		return value;
	}
}
