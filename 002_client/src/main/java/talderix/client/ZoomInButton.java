/*
 * An empty JButton subclass; Board supplies its icon, listener and enabled state.
 */
package talderix.client;

import javax.swing.JButton;

class ZoomInButton extends JButton {
}
