/*
 * Shows a piece's messages as read-only text in a scroll pane whose vertical scroll bar is always
 * visible. Each setPiece call replaces the whole text: null clears it, and otherwise every message
 * from the piece's enumeration becomes one line.
 */
package talderix.client.infopanels;

import talderix.client.Piece;

import java.util.Enumeration;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * ScrollPane showing a piece's incoming messages.
 */
public class MessageDisplay extends JScrollPane
{
  ///////////////////////////////////////////////////////////////////////////
  // Member Variables
  ///////////////////////////////////////////////////////////////////////////
  
  Piece piece;
  JTextArea messages = new JTextArea();

  ///////////////////////////////////////////////////////////////////////////
  // Constructor(s)
  ///////////////////////////////////////////////////////////////////////////

  public MessageDisplay()
  {
    this.messages.setEditable(false);

    // Add details scroller and text area
    this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    this.setViewportView(this.messages);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  public void setPiece(Piece p)
  {
    this.piece = p;
    
    if (piece == null)
    {
      this.messages.setText("");
      return;
    }

    // Collect the current piece's messages, one per line
    Enumeration messagesList = piece.getMessages();
    String messageString = "";
    // Each element is cast to String, so the enumeration must hold only strings; two messages give
    // two lines, each ending in a newline.
    while (messagesList.hasMoreElements())
    {
      String newMessage = ((String)messagesList.nextElement()) + "\n";
      messageString += newMessage;
    }
    
    JScrollBar sb = this.getVerticalScrollBar();
    // The scroll position is set before setText, so the maximum used here belongs to the previous
    // text.
    sb.setValue(sb.getMaximum()-1);
    this.messages.setText(messageString);
  }
}
