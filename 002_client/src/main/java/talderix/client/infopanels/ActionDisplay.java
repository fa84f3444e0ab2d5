/*
 * Shows the queue of actions for one piece in a selectable list and the piece's executing action
 * in a titled box above it, with buttons that remove selected queued actions or stop the executing
 * one. setPiece is the single refresh point: it records the piece, replaces the list rows from
 * getListData only when they differ, and sets the label and Stop button from the executing action.
 * Both buttons report to actionPerformed, which sends removals to the piece and stops to the Game.
 * After removals the panel refreshes itself by calling setPiece again.
 */
package talderix.client.infopanels;

import talderix.client.Action;
import talderix.client.Game;
import talderix.client.Piece;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel to display all actions queued for a piece, as well as the action
 * currently being executed. Also allows for removing actions from the queue
 * by selecting them and clicking Stop selected actions.
 */
public class ActionDisplay extends JPanel implements ActionListener
{
  ///////////////////////////////////////////////////////////////////////////
  // Member Variables
  ///////////////////////////////////////////////////////////////////////////
  
  protected Game game;
  /**
   * Piece currently shown; null gives a list holding only the blank row, a blank label and a
   * disabled Stop button.
   */
  protected Piece activePiece;
  /**
   * Rows are the queued actions followed by the one blank row that getListData appends.
   */
  protected JList actionInfo;
  protected JLabel executingAction;
  protected JButton removeButton;
  protected JButton abortButton;

  ///////////////////////////////////////////////////////////////////////////
  // Constructor(s)
  ///////////////////////////////////////////////////////////////////////////

  public ActionDisplay(Game game)
  {
    this.game = game;
    actionInfo = new JList();
    actionInfo.setAlignmentX(CENTER_ALIGNMENT);
    actionInfo.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Remove is enabled only when there is a piece, its queue is non-empty and some row is
        // selected; selecting the trailing blank row also enables it, and removeSelectedActions
        // skips indices past the queue.
        if (activePiece==null || 
            activePiece.getAllQueuedActions().size() <= 0 ||
            actionInfo.getSelectedIndex() == -1)
        {
          removeButton.setEnabled(false);
        }
        else
        {
          removeButton.setEnabled(true);
        }
      }
    });
    
    // Create container for action currently executing
    executingAction = new JLabel(" "); // place-holder text while no action is executing
    executingAction.setHorizontalAlignment(SwingConstants.CENTER);
    executingAction.setAlignmentX(CENTER_ALIGNMENT);
    
    abortButton = new JButton("Stop");
    abortButton.setAlignmentX(CENTER_ALIGNMENT);
    // Both buttons share this panel as listener, and actionPerformed tells them apart by event
    // source.
    abortButton.addActionListener(this);

    removeButton = new JButton("Stop selected actions");
    removeButton.setAlignmentX(CENTER_ALIGNMENT);
    removeButton.addActionListener(this);


    // Add all action-pane elements
    JPanel executingPanel = new JPanel();
    executingPanel.setLayout(new BorderLayout());
    executingPanel.add(executingAction, BorderLayout.CENTER);
    
    JPanel buttonSpacer = new JPanel();
    buttonSpacer.add(Box.createHorizontalGlue());
    buttonSpacer.add(abortButton);
    buttonSpacer.add(Box.createHorizontalGlue());
    
    executingPanel.add(buttonSpacer, BorderLayout.SOUTH);

    executingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), "Ongoing action", TitledBorder.CENTER, TitledBorder.TOP));
    
    // Gap in pixels for the struts around and between the sections.
    int FILL = 10;
    JScrollPane scrollingPanel = new JScrollPane(actionInfo);
    scrollingPanel.setAlignmentX(CENTER_ALIGNMENT);

    // Reports its minimum size as preferred and maximum size, so the vertical BoxLayout in
    // innerPanel keeps the button row at its smallest height instead of stretching it.
    JPanel buttonPanel = new JPanel()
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
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(removeButton);
    buttonPanel.add(Box.createHorizontalGlue());
    
    JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
    innerPanel.add(executingPanel);
    innerPanel.add(Box.createVerticalStrut(FILL));
    innerPanel.add(scrollingPanel);
    innerPanel.add(Box.createVerticalStrut(FILL));
    innerPanel.add(buttonPanel);
    innerPanel.add(Box.createVerticalStrut(FILL));

    this.setLayout(new BorderLayout());
    this.add(Box.createHorizontalStrut(FILL), BorderLayout.WEST);
    this.add(innerPanel, BorderLayout.CENTER);
    this.add(Box.createHorizontalStrut(FILL), BorderLayout.EAST);
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Actions", TitledBorder.CENTER, TitledBorder.TOP));
    
    // Starts in the empty state, so the Stop button is disabled before any piece is shown.
    setPiece(null);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods for displaying the piece's actions
  ///////////////////////////////////////////////////////////////////////////

  public void setPiece(Piece p)
  {
    Piece oldPiece = activePiece;
    activePiece = p;

    Vector newListData = getListData(activePiece);

    // Optimization: Only update when non-equal. Actions of one type are equal, so the rows are
    // compared by identity.
    boolean changed = p!=oldPiece || newListData.size() != actionInfo.getModel().getSize();
    // Worked case: the same piece with queue [A, B] and a list already holding A, B and the blank
    // row compares A and B by identity, and the two " " literals are the same interned String, so
    // nothing changes and the user's selection survives; setListData would install a new model and
    // clear that selection.
    for (int i = 0; !changed && i < newListData.size(); i++)
      changed = newListData.get(i) != actionInfo.getModel().getElementAt(i);
    if (changed)
    {
      actionInfo.setListData(newListData);
    }

    // The label and Stop button follow the executing action on every call, whether or not the list
    // changed.
    if (activePiece != null)
    {
      Action ea = activePiece.getExecutingAction();
      if (ea != null)
      {
        abortButton.setEnabled(true);
        executingAction.setText(ea.toString());
      }
      else
      {
        abortButton.setEnabled(false);
        executingAction.setText(" ");
      }
    }
    else
    {
      abortButton.setEnabled(false);
      executingAction.setText(" ");
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////
  // Methods for removing actions via button press
  //////////////////////////////////////////////////////////////////////////////////////////

  public Dimension getMinimumSize()
  {
    // Fixed minimum size; PieceInfoPanel also returns it as this panel's preferred and maximum
    // size.
    return new Dimension(230, 300);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == removeButton)
    {
      removeSelectedActions();
    }
    else if (e.getSource() == abortButton)
    {
      abortCurrentAction();
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods for getting info about actions
  ///////////////////////////////////////////////////////////////////////////

  Vector getListData(Piece p)
  {
    // Returns the piece's queued actions with a " " row appended, or only that row for null, so
    // the list never has zero rows.
    Vector result = null;
    if (p == null)
    {
      result = new Vector();
    }
    else
    {
      result = p.getAllQueuedActions();
    }
    result.add(" ");
    return result;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Manipulate the action queue
  ///////////////////////////////////////////////////////////////////////////

  void removeSelectedActions()
  {
    // Not clear what selection will do in this case.
    if (activePiece == null)
    {
      return;
    }
    int[] removeIndices = actionInfo.getSelectedIndices();
    Vector qa = activePiece.getAllQueuedActions();

    for (int i = 0 ; i < removeIndices.length ; i++)
    {
      // Only indices below qa.size() are used, so a selected row beyond the queue's length is
      // skipped instead of failing in elementAt.
      if (removeIndices[i] < qa.size())
      {
        Action aa = (Action)qa.elementAt(removeIndices[i]);
        
        activePiece.abortQueuedAction(aa);
      }
    }
    // Re-reads the queue so the removed actions leave the list and both button states are
    // recomputed.
    setPiece(activePiece);
  }

  void abortCurrentAction()
  {
    // Stopping is handed to the Game; the panel is not refreshed here, so the label changes only
    // on a later setPiece call.
    game.abortExecutingAction(activePiece);
  }
}
