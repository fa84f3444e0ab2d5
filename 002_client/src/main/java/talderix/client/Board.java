package talderix.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Contains the game board on which the map and the pieces are painted.
 * <p>
 * An offscreen image is used for double buffering to avoid flickering.
 * </p>
 */
public class Board extends JPanel {
	Game game;
	JComponent board;
	JScrollBar horizontalScrollbar;
	JScrollBar verticalScrollbar;
	AdjustmentListener horScrollListener;
	AdjustmentListener vertScrollListener;
	JButton zoomInButton;
	JButton zoomOutButton;
	
	/**
	 * The buffer is always WIDTH x HEIGHT; the whole board is drawn into it and then copied to the
	 * screen.
	 */
	Image offscreenBuffer;
	/**
	 * boardUpperLeft is in game coordinates; boardWidth and boardHeight are the visible extent in
	 * game units, WIDTH/zoomFactor.
	 */
	Point boardUpperLeft=new Point(0,0);
	double boardWidth=1, boardHeight=1;
	int zoomFactor=1;
	/**
	 * Stays null until loadMap; zoom(int) and the scroll listeners use it without checking, so
	 * they must not run before a map is loaded. The zoom buttons stay disabled until then.
	 */
	Map map;
	Point mapUpperLeft=new Point(0,0);
	Dimension mapSize=new Dimension(1, 1);
	
	/** The game board is a square */
	public final static int WIDTH=400;
	public final static int HEIGHT=400;
	
	public Board(Game g) {
		super();
		
		this.game=g;
		
		this.offscreenBuffer=new BufferedImage(WIDTH,HEIGHT,
			BufferedImage.TYPE_3BYTE_BGR);
		Graphics gr=offscreenBuffer.getGraphics();
		gr.setColor(Color.white);
		gr.fillRect(0,0,WIDTH,HEIGHT);
		gr.setColor(Color.black);			
		
		board = new BoardComponent(this); 

		board.setBackground(Color.white);
		horizontalScrollbar=new JScrollBar(JScrollBar.HORIZONTAL);
		horScrollListener = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// The scrollbar value is the board's left edge in game coordinates, so only the
				// difference is applied and y is kept.
				int dx=e.getValue()-boardUpperLeft.x;
				boardUpperLeft.translate(dx,0);
				// The map expects its visible area relative to its own upper-left corner.
				map.setVisibleArea(new Point(boardUpperLeft.x-mapUpperLeft.x, 
					boardUpperLeft.y-mapUpperLeft.y), zoomFactor, 
					new Dimension((int)Math.ceil(boardWidth), 
					(int)Math.ceil(boardHeight)));
				board.repaint();
			}
		};
		
		verticalScrollbar=new JScrollBar(JScrollBar.VERTICAL);
		vertScrollListener = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int dy=e.getValue()-boardUpperLeft.y;										
				boardUpperLeft.translate(0,dy);
				map.setVisibleArea(new Point(boardUpperLeft.x-mapUpperLeft.x, 
					boardUpperLeft.y-mapUpperLeft.y), zoomFactor, 
					new Dimension((int)Math.ceil(boardWidth), 
					(int)Math.ceil(boardHeight)));
				board.repaint();
			}
		};
			
		zoomInButton=new ZoomInButton();
		zoomInButton.setIcon( new ImageIcon(ClassLoader.getSystemClassLoader().getResource("talderix/client/icons/zoomin.gif")));
		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false means zoom in, which doubles the zoom factor.
				zoom(false);
				board.repaint();
			}
		});
		
		zoomOutButton=new ZoomOutButton();
		zoomOutButton.setIcon(new ImageIcon(ClassLoader.getSystemClassLoader().getResource("talderix/client/icons/zoomout.gif")));
		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoom(true);
				board.repaint();
			}
		});
		
		// Disabled until loadMap, since zooming needs a map.
		zoomInButton.setEnabled(false);
		zoomOutButton.setEnabled(false);
		
		Container bottomBar=new Box(BoxLayout.X_AXIS);
		zoomInButton.setAlignmentY(0);
		zoomOutButton.setAlignmentY(0);
		horizontalScrollbar.setAlignmentY(0);
		bottomBar.add(zoomInButton);
		bottomBar.add(zoomOutButton);
		bottomBar.add(horizontalScrollbar);
		
		Container boardPanel=new JPanel(new BorderLayout());
		boardPanel.add(board, BorderLayout.CENTER);
		boardPanel.add(verticalScrollbar, BorderLayout.EAST);
		boardPanel.add(bottomBar, BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());
		add(boardPanel, BorderLayout.NORTH);
		// Glue takes the extra height so the fixed-size board stays at the top.
		add(Box.createVerticalGlue(), BorderLayout.CENTER);
	}
	
	/** Sets the mouse cursor of the game board component. */
	public void setBoardCursor(Cursor c) {
		board.setCursor(c);
	}
	
	/** Returns a game board coordinate corresponding to screen coordinates
	 * relative to the game board component. */
	public Position getPositionAt(Point p) {		
		// Example: at zoom 4 the visible width is 100, the scale is 0.25, and with the upper-left
		// at (50,10) screen point (200,80) maps to (100,30).
		double scaleX=boardWidth/WIDTH;
		double scaleY=boardHeight/HEIGHT;
		
		double x=boardUpperLeft.x+p.x*scaleX;
		double y=boardUpperLeft.y+p.y*scaleY;
		return new Position(x, y);
	}
	
	/** Returns a point in the game board component corresponding to the 
	 * given Position coordinates.
	 */
	public Point getScreenPoint(Position p) {
		// Inverse of getPositionAt, rounded to the nearest pixel.
		double scaleX=WIDTH/boardWidth;
		double scaleY=HEIGHT/boardHeight;
		
		return new Point( 
			(int)Math.rint((p.x-boardUpperLeft.x)*scaleX),
			(int)Math.rint((p.y-boardUpperLeft.y)*scaleY));		
	}
	
	/** Calculates the screen bounds of a Piece object, centered on its
	 * position.
	 */
	public Rectangle getPieceBounds(Piece p) {
		Image im=p.getSymbol();
		// A piece without a symbol gets a 1x1 rectangle at the origin, not at its position.
		if (im==null)
			return new Rectangle(0,0,1,1);
		int w=im.getWidth(board);
		int h=im.getHeight(board);
		Point pos=getScreenPoint(p.getPosition());
		int x=pos.x;
		int y=pos.y;
		// Centered on the piece: a 20x10 symbol at screen (100,50) gets the rectangle
		// (90,45,20,10).
		Rectangle r=new Rectangle(x-w/2, y-h/2, w,h);
		return r;
	}
	
	/** Called when a new map is loaded. */
	public void loadMap(Map m, Point mapUpperLeft) {
		this.map=m;
		// The point is copied so later changes to the caller's Point do not move the map.
		this.mapUpperLeft=new Point(mapUpperLeft);
		this.mapSize=new Dimension(m.getSize());
		boardUpperLeft=new Point(mapUpperLeft);
		boardWidth=WIDTH;
		boardHeight=HEIGHT;
		zoomFactor=1;
		// Resets to zoom factor 1, the whole board at scale 1, centered on the preferred center
		// and clamped to the map.
		zoom(0);
	}
	
	/** Clears the map and disables the zoom buttons. */
	public void clearMap() {
		if (map==null)
			return;
		map.clear();
		zoomInButton.setEnabled(false);
		zoomOutButton.setEnabled(false);
	}
	
	/** Called when the map is changed. */
	public void mapUpdate(Point mpos, int h) {
		if (map==null)
			return;
		Point p=new Point(mpos);
		// Server points are absolute; the map uses coordinates relative to its own corner.
		p.translate(-mapUpperLeft.x, -mapUpperLeft.y);
		map.updatePoint(p, h);
	}
	
	/** Called when the map is changed. */
	public void invisibilizeMapPoint(Point p) {
		if (map==null)
			return;
		p=new Point(p);
		p.translate(-mapUpperLeft.x, -mapUpperLeft.y);
		map.invisibilizePoint(p);
	}
	
	/** Listener to the mouse actions on this component. */
	public void addBoardMouseListener(MouseListener l) {
		board.addMouseListener(l);
	}
	
	/** Listener to the mouse actions on this component. */
	public void addBoardMouseMotionListener(MouseMotionListener l) {
		board.addMouseMotionListener(l);
	}
		
	/** Calls the repaint() method of the game board component. */
	public void repaintBoard() {
		board.repaint();
	}
	
	/** Zooms in / out. */
	public void zoom(boolean out) {
		// rint absorbs floating-point error in log(8)/log(2) and the like; for 400 it gives 9, so
		// zooming out from 400 goes to 256.
		int exp=(int)Math.rint(Math.log(zoomFactor)/Math.log(2));
		if (out)
			zoom(exp-1);
		else
			zoom(exp+1);
	}
	
	/** Sets the zoom factor to 2^exp, limited to the range from 1 to the
	 * board size, and centers the visible area on the game's preferred
	 * center as far as the map allows.
	 */
	public void zoom(int exp) {
		int oldZoom=zoomFactor;
		// A negative exp gives a fraction that casts to 0, which is then raised to 1; exp 9 gives
		// 512, which is capped at 400.
		zoomFactor=(int)Math.pow(2, exp);
		int maxZoom=Math.min(WIDTH, HEIGHT);
		zoomFactor=Math.min(maxZoom, zoomFactor);
		zoomFactor=Math.max(1, zoomFactor);
		
		// Zooming out is disabled at factor 1 and zooming in at the cap.
		zoomOutButton.setEnabled(zoomFactor>1);
		zoomInButton.setEnabled(zoomFactor<maxZoom);
		
		double w=WIDTH*(1.0/zoomFactor);
		double h=HEIGHT*(1.0/zoomFactor);
		
		Position screenCenter=game.getPreferredCenter();
		
		int corner_x=(int)Math.ceil(screenCenter.x-w/2);
		int corner_y=(int)Math.ceil(screenCenter.y-h/2);
		// The max is applied last, so a map smaller than the view pins the corner to the map's
		// upper-left corner.
		corner_x=Math.max(
			Math.min(corner_x, mapUpperLeft.x+mapSize.width-(int)Math.ceil(w)),
			mapUpperLeft.x);
		corner_y=Math.max(
			Math.min(corner_y, mapUpperLeft.y+mapSize.height-(int)Math.ceil(h)),
			mapUpperLeft.y);
		
		boardUpperLeft=new Point(corner_x, corner_y);
		boardWidth=w;
		boardHeight=h;
		
		// The listeners are detached so that setValues does not fire them and update the map and
		// repaint a second time.
		horizontalScrollbar.removeAdjustmentListener(horScrollListener);
		// The visible amount is truncated, e.g. 400/256 = 1.5625 becomes 1.
		horizontalScrollbar.setValues(boardUpperLeft.x,(int)boardWidth,
			mapUpperLeft.x,mapUpperLeft.x+mapSize.width);
		horizontalScrollbar.setBlockIncrement((int)boardWidth);
		horizontalScrollbar.addAdjustmentListener(horScrollListener);
		
		verticalScrollbar.removeAdjustmentListener(vertScrollListener);
		verticalScrollbar.setValues(boardUpperLeft.y,(int)boardHeight, mapUpperLeft.y, mapUpperLeft.y+mapSize.height);
		verticalScrollbar.setBlockIncrement((int)boardHeight);
		verticalScrollbar.addAdjustmentListener(vertScrollListener);
		
		map.setVisibleArea(new Point(boardUpperLeft.x-mapUpperLeft.x, 
			boardUpperLeft.y-mapUpperLeft.y), zoomFactor, 
			new Dimension((int)Math.ceil(boardWidth),(int)Math.ceil(boardHeight)));		
	}
	
	/** Called when data must be painted again. */
	void repaintBoardArea(Rectangle r) {
		// Nothing is drawn until both the buffer and a map exist.
		if (offscreenBuffer==null || map==null)
			return;
		Graphics g=offscreenBuffer.getGraphics();
		Color c=g.getColor();
		g.setColor(Color.white);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(c);
		Rectangle clip=g.getClipBounds();
		// Only the map is clipped to r; the clip is restored before the lines and pieces are
		// drawn.
		g.setClip(r);
		
		map.paint(g);
		
		g.setClip(clip);
		
		// Connect the positions of the selected pieces with red lines.
		Enumeration e=game.getSelectedPiecePositions();
		if (e!=null) {
			Point p1=null;
			
			while (e.hasMoreElements()) {			
				Position p=(Position)e.nextElement();
				Point p2=getScreenPoint(p);
				
				if (p1!=null) {
					g.setColor(Color.red);
					g.drawLine(p1.x,p1.y,p2.x,p2.y);
					g.setColor(c);
				}
				p1=p2;
			}
		}
		
		// Unlike the selected positions, this enumeration is used without a null check.
		e=game.getPiecesIntersecting(r);
		while (e.hasMoreElements()) {
			Piece p=(Piece)e.nextElement();
			p.paint(g, getPieceBounds(p));
		}
		g.dispose();
	}
}
