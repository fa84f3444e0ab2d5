package talderix.client;

import talderix.client.animation.AnimatedPiece;
import talderix.client.animation.Animator;
import talderix.client.animation.Explosion;
import talderix.client.dialogs.ConnectionDialog;
import talderix.client.dialogs.GameInfo;
import talderix.client.dialogs.HostPort;
import talderix.client.dialogs.LoadingInfo;
import talderix.client.dialogs.RoleSelectionDialog;
import talderix.client.infopanels.PieceInfoPanel;
import talderix.communication.client.ServerAmbassador;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 *
 * The main class of the client, which includes most of the application's
 * logic
 *
 */
public class Game extends JFrame implements Client, Animator {

  /** The title of this game instance */
  String gameTitle;
  /** A reference to an object that implements the Server interface */
  Server server = new ServerAmbassador(this);
  /**
   * The HostPort object for the last host this client tried to connect to,
   * used as default in the connection dialog
   */
  HostPort lastHost;
  /** The board that is displaying the map */
  Board board;
  /** The object containing the current map */
  Map map;
  /** The panel that displays info and action menu for the selected piece */
  PieceInfoPanel pieceInfoPanel = new PieceInfoPanel(this);
  /**
   * The collection of pieces that are currently on the map (includes
   * non-movable "pieces" like Explosions and ghosts)
   */
  TreeMap pieces;
  /**
   * A hashtable of pairs <requestId, piece> used to map request ids to the
   * pieces that is executing that request
   */
  Hashtable actionExecutingPieces;
  /**
   * A hashtable of pairs <piece.handle, requestId> used to map pieces
   * to the request id they might be executing
   */
  Hashtable actionIds;
  /**
   * The latest id assigned to a non-movable object (explosion or ghost),
   * for easy access
   */
  int lastExtraPieceId = 0;
  /** The piece that is currently selected */
  Piece selectedPiece = null;
  /** The action that is currently selected */
  Action selectedAction = null;
  /**
   * An ActionListener that executes (or selects the parameter) for an action
   * chosen from the action menu for a piece
   */
  ActionListener actionMenuListener;
  /**
   * A MouseListener that handles mouse click events on the board. Left
   * click_on_piece = piece is selected
   * left click_not_on_piece = everything is deselected
   * right click_anywhere = pop-up the action menu for the selected piece
   * left click_while_action_is_selected = the action is carried out with
   * the chosen parameter + everything is deselected
   */
  MouseListener boardClicks;
  /** A MouseMotionListener used for creating and moving ghost pieces */
  MouseMotionListener boardDrags;
  /** The pop-up menu listing all available actions for a selected piece */
  JPopupMenu actionMenu;
  /** The pop-up menu that is shown for ghost pieces */
  JPopupMenu ghostActionMenu;
  /**
   * The point where the ghost menu was last clicked (so that we know where
   * to create the new ghost piece)
   */
  Point ghostMenuClick = new Point(0, 0);
  /**
   * Whether to use ghost units at all is a matter of individual preference.
   * We cannot know this on the server side, therefore we store ghost units'
   * existance and behaviour wholly in the client
   */
  boolean useGhosts = true;


  /**
   * Initialise this client with the specified title
   */
  public Game(String title) {
    super();

    this.gameTitle = new String(title);

    /* Create the action menu listener */
    actionMenuListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        board.repaintBoard();

        if (selectedPiece == null) {
          return;
        }
        try {
          // getMyAction hands back a clone, so setting a parameter or queuing this choice never
          // changes the Action kept by the menu item.
          Action a = ((ActionMenuItem) e.getSource()).getMyAction();
          // A VOID action takes no argument. A POSITION action takes a Position and a PIECE action
          // takes a Piece; the casts in getSelectedPiecePositions rely on this.
          if (a.getParameterType() == Action.VOID) {
            if (a.isInstantaneous()) {
              // Instantaneous actions go straight to the server, and their request id is not
              // recorded in either table.
              server.doAction(selectedPiece.getHandle(), a);
            } else {
              selectedPiece.queue(a);
              pieceInfoPanel.updateActionDisplay();
              // Only start the queue if the piece is idle. Otherwise the new action waits until
              // actionReply for the current one.
              if (selectedPiece.getExecutingAction() == null) {
                executeNextAction(selectedPiece);
              }
            }
          } else {
            // Actions needing a parameter wait for the next left click on the board, which
            // completes them.
            selectAction(a);
          }
        } catch (Exception ex) {
          // Not an ActionMenuItem..
        }
      }
    };

    /* Create the left and right click listener */
    boardClicks = new MouseAdapter() {

      public void mousePressed(MouseEvent me) {
        board.repaintBoard();

        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
          /* Left click on board */
          if (selectedAction == null) {
            /* No action is yet selected, try to select something */
            Piece p = getPieceAt(me.getPoint());
            selectPiece(p);
            return;
          }

          // The clicked position is used even if it lies on a piece.
          if (selectedAction.getParameterType() == Action.POSITION) {
            /* Set the selected position of the action */
            Position pos = board.getPositionAt(me.getPoint());
            selectedAction.setParameter(pos);
          }

          if (selectedAction.getParameterType() == Action.PIECE) {
            /* Set the selected piece as action's parameter */
            Piece p = getPieceAt(me.getPoint());
            // Ghosts and explosions have negative handles, so they are rejected as targets. A miss
            // clears only the action; the piece stays selected.
            if (p == null || p.getHandle() < 0) {
              /* Invalid piece! */
              unselectAction();
              /* Do not reselect... */
              return;
            }
            selectedAction.setParameter(p);
          }

          /* Action parameters are properly initialised, now execute it */
          if (selectedAction.isInstantaneous()) {
            /* Execute this instantaneous action */
            server.doAction(selectedPiece.getHandle(), selectedAction);
          } else {
            /* Queue this action */
            selectedPiece.queue(selectedAction);
            pieceInfoPanel.updateActionDisplay();
            if (selectedPiece.getExecutingAction() == null) {
              executeNextAction(selectedPiece);
            }
          }

          // Clearing the action also resets the board cursor to the default.
          unselectAction();
        } else if ((me.getModifiers() & (InputEvent.BUTTON2_MASK
                  | InputEvent.BUTTON3_MASK)) != 0) {
          /* Right click anywhere on board */
          Piece p = getPieceAt(me.getPoint());
          // A right click on empty space keeps the current selection, so the menu still belongs to
          // the selected piece.
          if (p != null) {
            selectPiece(p);
          }

          /* Invisibilize previous pop-up menu */
          if (actionMenu != null) {
            actionMenu.setVisible(false);
            // The old menu is detached from the board before a new one is added, so only one
            // pop-up is ever attached.
            board.remove(actionMenu);
            actionMenu = null;
          }

          /* Create the new pop-up menu (if any) */
          if (selectedPiece != null) {
            if (selectedPiece instanceof Ghost) {
              actionMenu = getGhostActionMenu();
            } else {
              actionMenu = createActionMenu(selectedPiece);
            }
          } else if (useGhosts) {
            // Stored because the ghost menu item listener runs later and needs the original click
            // point.
            ghostMenuClick = new Point(me.getPoint());
            actionMenu = getGhostMenu();
          }

          /* If a pop-up menu was created, show it */
          if (actionMenu != null) {
            board.add(actionMenu);
            actionMenu.show(board, me.getX(), me.getY());
          }
          return;
        }
      }
    };

    /* Create the listener for dragging the ghost pieces */
    boardDrags = new MouseMotionListener() {

      public void mouseMoved(MouseEvent me) {
      }

      public void mouseDragged(MouseEvent me) {
        /* Update position of dragged ghost piece */
        Position p = board.getPositionAt(me.getPoint());
        if (selectedPiece == null || !(selectedPiece instanceof Ghost)
                ||
                p == null) {
          return;
        }
        selectedPiece.setPosition(p);

        board.repaintBoard();
      }
    };

    // values() returns a fresh HashSet copy on every call, so loops over it run on a snapshot.
    // Code called inside such a loop may put into or remove from the map without a
    // ConcurrentModificationException. Iteration order follows the HashSet, not handle order.
    pieces = new TreeMap() {

      @Override
      public Collection values() {
        return (new HashSet(super.values()));
      }
    };
    // Keyed by Long request id. It must be kept in step with actionIds: every entry in one has its
    // partner in the other.
    actionExecutingPieces = new Hashtable();
    // Keyed by Integer piece handle. Lookups must use Integer for handles and Long for request
    // ids, or they silently miss.
    actionIds = new Hashtable();

    board = new Board(this);
    board.addBoardMouseListener(boardClicks);
    board.addBoardMouseMotionListener(boardDrags);

    /* Okay, create the GUI */
    JLabel logoLabel = new JLabel();
    logoLabel.setIcon(new ImageIcon(ClassLoader.getSystemClassLoader().
        getResource("talderix/client/icons/logo.gif")));
    logoLabel.setAlignmentX(0.5f);

    /* Put a border around this label to keep board "centered" */
    Container borderCont = Box.createVerticalBox();
    board.setAlignmentX(0.5f);
    borderCont.add(board);
    borderCont.add(Box.createVerticalStrut(10));
    borderCont.add(logoLabel);
    borderCont.add(Box.createVerticalStrut(10));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(borderCont, BorderLayout.CENTER);
    getContentPane().add(pieceInfoPanel, BorderLayout.EAST);

    /* Also create menubar */
    JMenu gameMenu = new JMenu("Game");
    JMenuItem menuConnectTo = new JMenuItem("Connect to game...");
    menuConnectTo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        connectToGame();
      }
    });
    menuConnectTo.setAccelerator(KeyStroke.
            getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK));
    gameMenu.add(menuConnectTo);
    JMenuItem menuDisconnect = new JMenuItem("Disconnect");
    menuDisconnect.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        disconnectFromGame();
      }
    });
    gameMenu.add(menuDisconnect);
    gameMenu.addSeparator();
    JCheckBoxMenuItem menuUseGhosts = new JCheckBoxMenuItem("Use ghost units",
            useGhosts);
    menuUseGhosts.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          useGhosts = true;
        } else {
          useGhosts = false;
        }
      }
    });
    gameMenu.add(menuUseGhosts);
    gameMenu.addSeparator();
    JMenuItem menuQuit = new JMenuItem("Quit");
    menuQuit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        quit();
      }
    });
    menuQuit.setAccelerator(KeyStroke.
            getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
    gameMenu.add(menuQuit);
    JMenu infoMenu = new JMenu("Info");
    JMenuItem menuInfo = new JMenuItem("About...");
    menuInfo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GameInfo.display(Game.this);
      }
    });
    menuInfo.setAccelerator(KeyStroke.
            getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK));
    infoMenu.add(menuInfo);
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(gameMenu);
    menuBar.add(infoMenu);
    setJMenuBar(menuBar);

    setTitle(title);
    setLocation(100, 100);
    pack();

    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        quit();
      }
    });
  }

  /**
   * Returns a piece (or non-specified sub-class of a piece) object whose
   * image the given point is part of
   */
  public Piece getPieceAt(Point point) {
    // When pieces overlap, the last match in HashSet iteration order wins. This is unrelated to
    // drawing order or handle order.
    Iterator it = pieces.values().iterator();
    Piece p = null;
    while (it.hasNext()) {
      Piece cp = (Piece) it.next();
      if (board.getPieceBounds(cp).contains(point)) {
        p = cp;
      }
    }
    return (p);
  }

  /**
   * Returns an enumeration of all the pieces whose image intersects the
   * (board-relative) rectangle
   */
  public Enumeration getPiecesIntersecting(Rectangle rect) {
    Iterator it = pieces.values().iterator();
    Vector v = new Vector();

    while (it.hasNext()) {
      Piece cp = (Piece) it.next();
      if (board.getPieceBounds(cp).intersects(rect)) {
        v.addElement(cp);
      }
    }
    return (v.elements());
  }

  /**
   * Returns the position nearest to the center of the board that is
   * "interesting". (Always the selected piece's position, or the center
   * of the board if none is selected)
   */
  public Position getPreferredCenter() {
    if (selectedPiece == null) {
      return (board.getPositionAt(new Point(200, 200)));
    } else {
      return (selectedPiece.getPosition());
    }
  }

  /**
   * Returns an enumeration of all the currently "known" positions for the
   * selected piece, i.e, the current position of the piece and the target
   * positions of its executing and queued actions
   * @return a correct enumeration of Position objects, null if no piece
   * is selected
   */
  public Enumeration getSelectedPiecePositions() {
    // Callers must handle null here; it is not an empty enumeration.
    if (selectedPiece == null) {
      return (null);
    }

    Vector v = new Vector();
    v.add(selectedPiece.getPosition());

    /* Add the parameter of the currently executing action, if any */
    Action a = selectedPiece.getExecutingAction();
    if (a != null) {
      // POSITION parameters are Positions, and PIECE parameters are Pieces whose current position
      // is used.
      if (a.getParameterType() == Action.POSITION) {
        Position p = (Position) a.getParameter();
        v.add(new Position(p));
      } else if (a.getParameterType() == Action.PIECE) {
        Piece p = (Piece) a.getParameter();
        v.add(new Position(p.getPosition()));
      }
    }

    /* Add the parameters of all the queued actions, if any */
    Enumeration actions = selectedPiece.getAllQueuedActions().elements();
    while (actions.hasMoreElements()) {
      Action act = (Action) actions.nextElement();
      if (act.getParameterType() == Action.POSITION) {
        Position p = (Position) act.getParameter();
        v.add(new Position(p));
      } else if (act.getParameterType() == Action.PIECE) {
        Piece p = (Piece) act.getParameter();
        v.add(new Position(p.getPosition()));
      }
    }

    return (v.elements());
  }

  /**
   * Update the terrain properties of the specified map points. All the
   * points specified in 'points' will get the new values specified in
   * 'terrain'
   */
  public void mapUpdate(Point[] points, int[] terrain) {
    /* Only apply as many values as both arrays provide */
    int iters = Math.min(points.length, terrain.length);
    // Extra entries in the longer array are ignored. For example, 5 points and 3 terrain values
    // update only the first 3 points.
    for (int i = 0; i < iters; i++) {
      board.mapUpdate(points[i], terrain[i]);
    }
    /* Ask for a repaint */
    board.repaintBoard();
  }

  /**
   * Update the terrain of a single map point
   */
  public void mapUpdate(Point point, int newTerrain) {
    board.mapUpdate(point, newTerrain);
    /* Repaint board, by request */
    board.repaintBoard();
  }

  /**
   * Invisibilize these map points (i.e, make it impossible to see map details
   * at that point, pieces can still be seen)
   */
  public void invisibilizeMapPoints(Point[] points) {
    for (int i = 0; i < points.length; i++) {
      board.invisibilizeMapPoint(points[i]);
    }

    board.repaintBoard();
  }

  /**
   * Invisibilize single map point
   */
  public void invisibilizeMapPoint(Point point) {
    board.invisibilizeMapPoint(point);
    board.repaintBoard();
  }

  /**
   * Adds a message to a piece's list of messages
   */
  public void unitMessage(int id, String message) {
    Piece p = (Piece) pieces.get(new Integer(id));
    // Ids not on the map are ignored, including pieces already removed.
    if (p == null) {
      /* That's no piece! */
      return;
    }

    p.addMessage(message);

    if (p == selectedPiece) {
      pieceInfoPanel.updateMessageDisplay();
    }
  }

  /**
   * Adds the specified piece to the map. Properties and available actions
   * for the piece can be supplied (may be null).
   */
  public void addPiece(int id, String name, Position pos, Enumeration actions,
          Enumeration properties, String symbol) {

    Piece p = new Piece(id, pos, name, symbol);

    // The piece is stored under its handle. A later addPiece with the same id replaces the earlier
    // entry.
    pieces.put(new Integer(p.getHandle()), p);

    if (actions != null) {
      while (actions.hasMoreElements()) {
        Action a = (Action) actions.nextElement();
        p.addAction(a);
      }
    }

    if (properties != null) {
      while (properties.hasMoreElements()) {
        Property prop = (Property) properties.nextElement();
        p.setProperty(prop);
      }
    }

    /* If a ghost piece exists at this new piece's position, delete that,
     * since it is now a known piece
     */
    Iterator ghosts = pieces.values().iterator();
    while (ghosts.hasNext()) {
      Piece pp = (Piece) ghosts.next();
      if (pp.getPosition().equals(pos) && pp instanceof Ghost &&
          pp.getType().equals(symbol)) {
        /* This is a ghost piece, replace this! */
        if (selectedPiece == pp) {
          /* Select the real piece instead */
          selectPiece(p);
        }
        pieces.remove(new Integer(pp.getHandle()));
      }
    }

    /* Ask for a repaint */
    board.repaintBoard();
  }

  /**
   * Updates properties for a specific piece. A single property can be
   * updated by sending a Property array with a single entry
   * In case these properties belong to the currently selected piece,
   * the properties displayed in the right info panel should be updated
   */
  public void updatePiece(int id, Property[] properties) {
    Piece p = (Piece) pieces.get(new Integer(id));
    if (p == null) {
      return;
    }

    // Only the given properties change; others on the piece keep their values.
    for (int i = 0; i < properties.length; i++) {
      p.setProperty(properties[i]);
    }

    if (p == selectedPiece) {
      pieceInfoPanel.updatePropertyDisplay();
    }
  }

  /**
   * Updates a piece's position on the map
   */
  public void updatePiece(int id, Position pos) {
    Piece p = (Piece) pieces.get(new Integer(id));
    if (p == null) {
      return;
    }

    p.setPosition(pos);

    board.repaintBoard();
  }

  /**
   * Completely removes a piece from the map. The image of the piece is
   * left as a ghost at its position, if ghost units are in use (see the
   * "useGhosts" variable)
   */
  public void removePiece(int id) {
    Piece p = (Piece) pieces.get(new Integer(id));

    if (p == null) {
      /* Not true! */
      return;
    }

    /* If ghosts are in use, display one */
    Piece ghost = addGhostPiece(p.getPosition(), p.getType());

    // The selection moves before destroyPiece runs. Because destroyPiece only deselects when the
    // removed piece is still selected, the ghost stays selected.
    if (selectedPiece == p) {
      /* Select the ghost instead */
      selectPiece(ghost);
    }

    // No explosion here: a piece that merely leaves view is not destroyed.
    destroyPiece(id, false);

    board.repaintBoard();
  }

  /**
   * Removes a piece from the map with an explosion, without creating any
   * ghost piece
   */
  public void destroyPiece(int id) {
    destroyPiece(id, true);
  }

  /**
   * Add an action to the specified piece's list of available actions
   */
  public void addPieceAction(int id, Action action) {
    Piece p = (Piece) pieces.get(new Integer(id));
    if (p == null) {
      return;
    }
    p.addAction(action);
  }

  /**
   * Remove an action from the specified piece's list of available actions
   */
  public void removePieceAction(int id, Action action) {
    Piece p = (Piece) pieces.get(new Integer(id));
    if (p == null) {
      return;
    }
    p.removeAction(action);
  }

  /**
   * Reply from a previously issued action request, notifying when (if?)
   * that action was completed. A message can optionally be added to
   * the piece in question to elaborate on the outcome of the action
   */
  public void actionReply(long id, boolean success, String message) {
    // Replies for unknown or already aborted request ids are ignored.
    Piece p = (Piece) actionExecutingPieces.get(new Long(id));
    if (p == null) {
      return;
    }

    /* Add the message to this piece */
    if (message != null && !message.equals("")) {
      unitMessage(p.getHandle(), message);
    }

    // Both table entries must be dropped before executeNextAction. It writes a new request id
    // under the same handle, which a later removal by handle would erase.
    actionExecutingPieces.remove(new Long(id));
    actionIds.remove(new Integer(p.getHandle()));
    // On failure the rest of the queue is not started.
    if (success) {
      /* Continue with any eventual queued actions */
      executeNextAction(p);
    } else {
      /* Abort all queued actions */
      p.abortAllExecutingActions();
    }

    if (p == selectedPiece) {
      pieceInfoPanel.updateActionDisplay();
    }

    board.repaintBoard();
  }

  /**
   * Notifies this client that the connection to the server has been
   * lost. Any attempts to further use the connection will
   * be futile
   */
  public void connectionLost() {
    Toolkit.getDefaultToolkit().beep();
    talderix.client.dialogs.Error.display("Connection to server lost. Please try to connect " +
                  "again.", this);
    disconnectFromGame();
  }

  /**
   * Notify this client of the progress in downloading the initial map
   * @param progress the fraction of terrain data that has already been
   * downloaded
   */
  public void mapLoadingProgressUpdate(double progress) {
    LoadingInfo.update(progress);
  }

  /**
   * Performs a repaint of the board
   */
  public void repaintAnimation(AnimatedPiece piece) {
    board.repaintBoard();
  }

  /**
   * The animation is done for the specified piece
   */
  public void animationDone(AnimatedPiece piece) {
    /* Just destroy this piece. Explosions are one-way. */
    destroyPiece(piece.getHandle(), false);
  }

  /**
   * Aborts the current executing action for this piece, if any. Optionally,
   * all actions for this piece (both the executing action and the queued
   * ones) can be aborted
   * @param p the piece to work with, nothing happens if p is null
   * @param abortAll if true, all actions for the piece are aborted, not
   * only the currently executing one
   */
  public void abortExecutingAction(Piece p, boolean abortAll) {
    if (p == null) {
      return;
    }
    // Only actions started through executeNextAction are found here. Instantaneous ones were never
    // recorded.
    Long id = (Long) actionIds.get(new Integer(p.getHandle()));
    if (id == null) {
      /* This piece isn't doing anything */
      return;
    }

    /* Request the server to tell this action that it is aborted */
    server.abortAction(id);

    /* Fix the cross-reference tables */
    actionExecutingPieces.remove(id);
    // The tables are cleared before executeNextAction, which records a new entry under this same
    // handle.
    actionIds.remove(new Integer(p.getHandle()));

    if (abortAll) {
      /* Abort all actions for this piece */
      p.abortAllExecutingActions();
    } else {
      /* Execute the next action in line for this unit, if any */
      executeNextAction(p);
    }

    if (p == selectedPiece) {
      pieceInfoPanel.updateActionDisplay();
    }

    board.repaintBoard();
  }

  /**
   * Aborts the current executing action for this piece. The next
   * queued action, if any, is started automatically
   * @param p the piece to work with, nothing happens if p is null
   */
  public void abortExecutingAction(Piece p) {
    abortExecutingAction(p, false);
  }

  /**
   * Returns a freshly prepared menu to be displayed at the location where
   * the user right clicked on an empty space
   */
  JPopupMenu getGhostMenu() {
    JPopupMenu ret = new JPopupMenu();

    Enumeration types = Symbols.getAllPieceTypes();
    while (types.hasMoreElements()) {
      String type = (String) types.nextElement();
      Image pieceSymbol = Symbols.getPieceSymbol(type);
      JMenuItem item = new JMenuItem(type, new ImageIcon(pieceSymbol));
      item.setActionCommand(type);
      item.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          /* A new ghost piece is supposed to be drawn */
          String type = e.getActionCommand();
          // Uses the point saved at the right click, since the menu may be chosen after the mouse
          // has moved.
          Position pos = board.getPositionAt(ghostMenuClick);
          addGhostPiece(pos, type);
        }
      });
      ret.add(item);
    }

    return (ret);
  }

  /**
   * Returns the menu to be shown for ghost pieces
   */
  JPopupMenu getGhostActionMenu() {
    // Built once and reused. Its listener reads selectedPiece when clicked, not when the menu was
    // built.
    if (ghostActionMenu != null) {
      return (ghostActionMenu);
    }

    ghostActionMenu = new JPopupMenu();
    JMenuItem removeGhostEntry = new JMenuItem("Remove ghost");
    removeGhostEntry.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if (selectedPiece == null) {
          return;
        }
        if (selectedPiece instanceof Ghost) {
          /* Remove this ghost piece */
          destroyPiece(selectedPiece.getHandle(), false);
        }
      }
    });
    ghostActionMenu.add(removeGhostEntry);

    return (ghostActionMenu);
  }

  /**
   * Executes the next action in line for this piece, if any, and records
   * its request id
   * @param p the piece to work with, may be null (no-op then)
   */
  void executeNextAction(Piece p) {
    // A piece with an empty queue leaves both tables without an entry for it, which marks it as
    // idle.
    if (p == null) {
      return;
    }
    Action nextAction = p.executeNextAction();
    if (nextAction == null) {
      /* No more actions in queue */
      return;
    }
    // The request id comes from the server and is the key actionReply receives back.
    long requestId = server.doAction(p.getHandle(), nextAction);
    actionExecutingPieces.put(new Long(requestId), p);
    actionIds.put(new Integer(p.getHandle()), new Long(requestId));
    if (selectedPiece == p) {
      pieceInfoPanel.updateActionDisplay();
    }
  }

  /**
   * Selects a piece, provided it is a valid object. Useful to just
   * "select nothing"..
   */
  void selectPiece(Piece p) {
    // Only one piece carries the selected flag at a time.
    if (selectedPiece != null) {
      selectedPiece.setSelected(false);
    }
    if (p != null) {
      p.setSelected(true);
    }
    selectedPiece = p;

    // Changing the piece always drops a pending action, so an action is never applied to a
    // different piece than the one it was chosen for.
    unselectAction();

    pieceInfoPanel.setPiece(selectedPiece);

    board.repaintBoard();
  }

  /**
   * Deselects the currently selected piece and action
   */
  void unselectPiece() {
    selectPiece(null);
  }

  /**
   * Selects an action for this piece. If the action needs user-input as
   * a parameter, set the board's cursor to a usable one (this is done
   * here). Because of this, selectAction should be used instead of just
   * setting the selectedAction variable
   */
  void selectAction(Action action) {
    selectedAction = action;

    /* Set the cursor to reflect the possibilities */
    board.setBoardCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    if (action == null) {
      board.setBoardCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Deselect any action selected for this current piece, does nothing
   * if no existing piece or action is selected
   */
  void unselectAction() {
    selectAction(null);
  }

  /**
   * Completely removes a piece from the map. It can optionally be made
   * 'explode' during withdrawal.
   * If this is the selectedPiece, select nothing instead
   */
  void destroyPiece(int id, boolean explode) {
    // Removing a missing id is a no-op, so repeated removal of the same piece is harmless.
    Piece p = (Piece) pieces.remove(new Integer(id));

    if (p == null) {
      /* Not true! */
      return;
    }

    if (explode) {
      // Extra pieces count down from 0 (the first gets -1, the next -2), keeping them below zero
      // and apart from each other.
      lastExtraPieceId--;
      Explosion explosion = new Explosion(lastExtraPieceId, p.getPosition(),
              p.getName(), p.getType(), this);
      pieces.put(new Integer(explosion.getHandle()), explosion);
      explosion.startAnimation();
    }

    // Checked after the explosion is added, so an exploding selected piece leaves nothing
    // selected.
    if (selectedPiece == p) {
      /* Select nothing instead */
      unselectPiece();
    }

    board.repaintBoard();
  }

  /**
   * Adds a ghost piece at the specified position of this type. If a ghost
   * of this type already exists at this position, that one is returned
   * @return the Ghost piece object at this position, null if ghosts
   * are not in use
   */
  Piece addGhostPiece(Position pos, String type) {
    // Turning ghosts off only stops new ghosts; existing ones stay on the map.
    if (!useGhosts) {
      return (null);
    }
    /* but first make sure that redundant ghosts aren't created.. */
    Iterator it = pieces.values().iterator();
    while (it.hasNext()) {
      Piece p = (Piece) it.next();
      if (p.getPosition().equals(pos) && p instanceof Ghost && p.getType().
              equals(type)) {
        /* This is a redundant ghost */
        return (p);
      }
    }

    lastExtraPieceId--;
    Ghost ghost = new Ghost(lastExtraPieceId, pos, "Ghost", type);
    pieces.put(new Integer(ghost.getHandle()), ghost);
    board.repaintBoard();
    return (ghost);
  }

  /**
   * Creates and returns a menu of actions for a piece. A custom "abort
   * executing action" entry is added on top.
   * <br><br>
   * Each action is mapped to a ActionMenuItem, which in turn is handled
   * by the action menu listener.
   */
  JPopupMenu createActionMenu(Piece p) {
    JPopupMenu menu = new JPopupMenu();

    /* Create the menu items for all actions first */
    Vector actions = new Vector();
    Enumeration actionE = p.getActions();
    while (actionE.hasMoreElements()) {
      Action act = (Action) actionE.nextElement();
      AbstractButton item = new ActionMenuItem(act);
      item.addActionListener(actionMenuListener);
      actions.add(item);
    }

    // The stop entry is only offered when the piece has at least one action.
    if (actions.size() > 0) {
      /* Add the action to abort the currently executing action */
      JMenuItem abortAction = new JMenuItem("Stop ongoing action");
      abortAction.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // Acts on the piece selected when clicked, which may differ from the piece the menu was
          // built for.
          abortExecutingAction(selectedPiece);
        }
      });
      // Disabled when the selected piece is idle; it stays enabled when nothing is selected.
      if (selectedPiece != null && selectedPiece.getExecutingAction() == null) {
        abortAction.setEnabled(false);
      }
      menu.add(abortAction);
      menu.addSeparator();
      /* Actions were available, create the menu */
      Enumeration e = actions.elements();
      while (e.hasMoreElements()) {
        menu.add((JMenuItem) e.nextElement());
      }
    } else {
      /* None available, provide an obviously disabled menu item */
      JMenuItem empty = new JMenuItem("No actions available");
      empty.setEnabled(false);
      menu.add(empty);
    }

    return (menu);
  }

  /**
   * Quits this client
   */
  void quit() {
    // Disconnecting first lets pending actions be aborted on the server before the process exits.
    disconnectFromGame();
    board = null;
    System.exit(0);
  }

  /**
   * Tells the server we want to leave the game, all data from the last
   * game will be cleared
   */
  void disconnectFromGame() {
    /* Abort all actions of all pieces */
    Iterator it = pieces.values().iterator();
    while (it.hasNext()) {
      Piece p = (Piece) it.next();
      // The abort runs before server.disconnect, because abortExecutingAction still sends requests
      // to the server.
      abortExecutingAction(p, true);
    }

    server.disconnect();
    unselectPiece();
    pieceInfoPanel.setPiece(null);
    // The table objects are replaced rather than cleared, so they start empty for the next game.
    pieces.clear();
    actionExecutingPieces = new Hashtable();
    actionIds = new Hashtable();
    board.clearMap();
    board.repaintBoard();

    // The role suffix added in connectToGame is dropped.
    setTitle(gameTitle);
  }

  /**
   * Connect to a new game. The user picks the server and a role, then
   * the map is loaded and the game is started
   */
  void connectToGame() {
    if (lastHost == null) {
      lastHost = new HostPort("somecomputer.example.com", 7000);
    }
    HostPort hp = ConnectionDialog.showDialog(this, lastHost.getHost(), lastHost.
            getPort());
    if (hp == null) {
      return;
    }

    // The chosen host becomes the default for the next connection dialog, even if connecting
    // fails.
    lastHost = new HostPort(hp);

    /* Disconnect now, so we may start from scratch without "loose ends" */
    disconnectFromGame();

    /* Try to connect to this server */
    if (!server.connect(hp.getHost(), hp.getPort())) {
      /* Server not avaialable */
      talderix.client.dialogs.Error.display("Could not connect to that server.", this);
      return;
    }

    /* Aha, got a connection! Pick a role to use */
    StringTokenizer roles = server.getAvailableRoles();
    String[] roleStrings = new String[roles.countTokens()];
    for (int i = 0; i < roleStrings.length; i++) {
      roleStrings[i] = roles.nextToken();
    }
    String role = RoleSelectionDialog.showDialog(this, roleStrings);
    // A cancelled role choice leaves the connection closed again.
    if (role == null) {
      /* nvm */
      server.disconnect();
      return;
    }

    /* Ok, try to join using this role */
    if (!server.joinAsRole(role)) {
      talderix.client.dialogs.Error.display("Could not use the role " + role + ". Please try again.",
                    this);
      server.disconnect();
      return;
    }

    /* Create the map object */
    map = new Map(server.getMapSize());

    /* Start a helper thread, then show the loading info */
    new Thread() {

      public void run() {
        repaint();
      }
    }.start();
    LoadingInfo.display("Loading map, please wait...", this);
    map.loadMap(server.getMap());

    /* Get the upper left corner of the map */
    Point upperLeft = server.getMapUpperLeft();

    // The title shows the role only after the map has been requested and loading has started.
    setTitle(gameTitle + " - " + role);

    board.loadMap(map, upperLeft);

    /* Begin the game */
    server.startGame();

    board.repaintBoard();
  }

  /**
   * Create and show a new client object
   */
  public static void main(String[] args) {
    Game myGame = new Game("TALDERIX");
    myGame.setVisible(true);

    // The window is shown first so it can own the connection dialogs.
    myGame.connectToGame();
  }

  /**
   * A subclass of JMenuItem, with the addition that it also saves a reference
   * to the Action that it represents. An action listener for these items
   * should call getMyAction on the Source, which returns a clone of the
   * Action represented by this item
   */
  static class ActionMenuItem extends JMenuItem {

    /**
     * The menu's own copy; only clones of it leave this item.
     */
    Action action;

    public ActionMenuItem(Action action) {
      super(action.getName());
      this.action = action;
    }

    public Action getMyAction() {
      return ((Action) action.clone());
    }
  }
}
