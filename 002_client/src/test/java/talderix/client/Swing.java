package talderix.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives Swing from a test thread. */
class Swing {
  static <T> T onEdt(Callable<T> call) throws Exception {
    Object[] result = new Object[1];
    Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = call.call();
      } catch (Exception e) {
        error[0] = e;
      }
    });
    if (error[0] != null)
      throw error[0];
    return (T) result[0];
  }

  static void onEdt(Runnable run) throws Exception {
    SwingUtilities.invokeAndWait(run);
  }

  /** Polls until the condition holds on the Swing thread, for ten seconds at most. */
  static void await(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!(Boolean) onEdt(() -> condition.getAsBoolean())) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting: " + what);
      Thread.sleep(20);
    }
  }

  /** The showing dialog with that title. */
  static Dialog dialog(String title) throws Exception {
    Dialog[] found = new Dialog[1];
    await("dialog " + title, () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
          found[0] = (Dialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  static boolean showing(String title) {
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
        return true;
    return false;
  }

  /** Clicks the button later, since it may open a modal dialog. */
  static void click(Container c, String text) throws Exception {
    AbstractButton b = (AbstractButton) find(c, AbstractButton.class, text);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** The text of every label, button and text component in c, a line each. */
  static String texts(Component c) {
    String s = "";
    if (c instanceof JLabel)
      s += ((JLabel) c).getText() + "\n";
    if (c instanceof AbstractButton)
      s += ((AbstractButton) c).getText() + "\n";
    if (c instanceof JTextComponent)
      s += ((JTextComponent) c).getText() + "\n";
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        s += texts(child);
    return s;
  }

  /** The components of that type in c, or with that text when text is not null. */
  static List<Component> all(Component c, Class<?> type, String text) {
    List<Component> found = new ArrayList<>();
    if (type.isInstance(c) && (text == null || texts(c).startsWith(text + "\n")))
      found.add(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        found.addAll(all(child, type, text));
    return found;
  }

  static Component find(Component c, Class<?> type, String text) {
    List<Component> found = all(c, type, text);
    if (found.isEmpty())
      throw new AssertionError("no " + type.getSimpleName() + " " + text + " in:\n" + texts(c));
    return found.get(0);
  }
}
