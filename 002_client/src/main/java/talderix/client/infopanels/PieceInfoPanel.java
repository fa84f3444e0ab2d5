/*
 * Lays out a piece's name and type, its properties and actions side by side, and its messages
 * below, all inside an etched border with margins of FILL pixels. setPiece stores the piece and
 * passes it to all three child displays. Each update method re-shows the stored piece in just one
 * child, so a caller can redraw one part without touching the others.
 */
package talderix.client.infopanels;

import talderix.client.Game;
import talderix.client.Piece;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PieceInfoPanel extends JPanel
{
  ///////////////////////////////////////////////////////////////////////////
  // Member Variables
  ///////////////////////////////////////////////////////////////////////////
  
  Piece piece;

  /**
   * The name and type labels hold a single space rather than empty text when there is nothing to
   * show, which keeps their row height in the layout.
   */
  JLabel pieceName;
  JLabel pieceType;
  ActionDisplay actionDisplay;
  PropertyDisplay propertyDisplay;
  MessageDisplay messageDisplay;

  /**
   * Gap in pixels for every strut in this panel.
   */
  public static final int FILL = 10;

  ///////////////////////////////////////////////////////////////////////////
  // Constructor(s)
  ///////////////////////////////////////////////////////////////////////////

  public PieceInfoPanel(Game game)
  {
    // Fixing the preferred and maximum size to ActionDisplay's 230 by 300 minimum keeps the
    // horizontal box from stretching the actions pane.
    actionDisplay = new ActionDisplay(game)
    {
      public Dimension getPreferredSize()
      {
        return getMinimumSize();
      }
      public Dimension getMaximumSize()
      {
        return getMinimumSize();
      }
    };
    actionDisplay.setAlignmentX(CENTER_ALIGNMENT);
    propertyDisplay = new PropertyDisplay();
    propertyDisplay.setAlignmentX(CENTER_ALIGNMENT);
    // Asks for 400 by 150, giving the message pane a set starting size below the top row.
    messageDisplay = new MessageDisplay()
    {
      public Dimension getPreferredSize()
      {
        return new Dimension(400,150);
      }
    };
    messageDisplay.setAlignmentX(CENTER_ALIGNMENT);

    pieceName = new JLabel(" ");
    pieceName.setHorizontalAlignment(SwingConstants.CENTER);
    pieceName.setAlignmentX(CENTER_ALIGNMENT);
    pieceType = new JLabel(" ");
    pieceType.setHorizontalAlignment(SwingConstants.CENTER);
    pieceType.setAlignmentX(CENTER_ALIGNMENT);

    ////////////////////////////////////////////////////////////////////////////
    // Pane that Properties and Actions will be in
    ////////////////////////////////////////////////////////////////////////////
    
    Box topInfoPanel = Box.createHorizontalBox();
    topInfoPanel.add(propertyDisplay);
    topInfoPanel.add(Box.createHorizontalStrut(FILL));
    topInfoPanel.add(actionDisplay);
    
    // Vertical order: gap, name, type, gap, properties and actions, gap, messages, then glue that
    // takes spare height before the last gap.
    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
    infoPanel.add(Box.createVerticalStrut(FILL));
    infoPanel.add(pieceName);
    infoPanel.add(pieceType);
    infoPanel.add(Box.createVerticalStrut(FILL));
    infoPanel.add(topInfoPanel);
    infoPanel.add(Box.createVerticalStrut(FILL));
    infoPanel.add(messageDisplay);
    infoPanel.add(Box.createVerticalGlue());
    infoPanel.add(Box.createVerticalStrut(FILL));

    JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new BoxLayout(innerPanel,BoxLayout.X_AXIS));
    innerPanel.add(Box.createHorizontalStrut(FILL));
    innerPanel.add(infoPanel);
    innerPanel.add(Box.createHorizontalStrut(FILL));
    
    innerPanel.setBorder(BorderFactory.createEtchedBorder());
    
    // Struts on all four sides give a FILL margin outside the etched border.
    this.setLayout(new BorderLayout());
    this.add(Box.createHorizontalStrut(FILL), BorderLayout.EAST);
    this.add(Box.createHorizontalStrut(FILL), BorderLayout.WEST);
    this.add(Box.createVerticalStrut(FILL), BorderLayout.NORTH);
    this.add(Box.createVerticalStrut(FILL), BorderLayout.SOUTH);
    this.add(innerPanel, BorderLayout.CENTER);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  public void setPiece(Piece p)
  {
    this.piece = p;

    // Name and type are shown only when the name is non-null and non-empty; a piece with an empty
    // name shows blank labels even if it has a type.
    if (piece != null && piece.getName() != null && !piece.getName().equals(""))
    {
      pieceName.setText(piece.getName());
      pieceType.setText(piece.getType());
    }
    else
    {
      pieceName.setText(" ");
      pieceType.setText(" ");
    }
    // Each child clears its own contents when given null.
    propertyDisplay.setPiece(p);
    actionDisplay.setPiece(p);
    messageDisplay.setPiece(p);
  }

  /**
   * Re-shows the stored piece in the actions pane only, picking up any change in its queue or
   * executing action.
   */
  public void updateActionDisplay()
  {
    actionDisplay.setPiece(piece);
  }
  
  /**
   * Rebuilds only the property texts from the stored piece.
   */
  public void updatePropertyDisplay()
  {
    propertyDisplay.setPiece(piece);
  }
  
  /**
   * Rebuilds only the message text from the stored piece.
   */
  public void updateMessageDisplay()
  {
    messageDisplay.setPiece(piece);
  }

}
