/*
 * An empty JButton subclass; Board gives it an icon, listener and enabling.
 */
package talderix.client;

import javax.swing.JButton;

class ZoomOutButton extends JButton {
}
