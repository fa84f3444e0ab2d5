package talderix.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class Map {
    /**
     * The size of the map.
     */
    Dimension size;
    /**
     * The upper left corner of the currently visible area.
     */
    Point visibleAreaUpperLeft;

    int squareSize;

    Dimension visibleAreaSize;
    /**
     * The map
     */
    BufferedImage map;
    /*
     * Keeps track of which points have been visible in order to facilitate
     * marking of points that are no longer visible by having to avoid manual
     * calculation of where previously visible points are.
     */
    boolean[][] visibilities;
    
    /**
     * Set the size of the map. All points start out as visible and the map
     * starts out white.
     */
    public Map (Dimension minimumSize) {
	size = new Dimension(minimumSize);
	// Indexed [x][y] to match image coordinates. BufferedImage rejects zero or negative sizes.
	visibilities = new boolean[minimumSize.width][minimumSize.height];
	for(int x = 0; x < minimumSize.width; x++) {
	    for(int y = 0; y < minimumSize.height; y++) {
		visibilities[x][y] = true;
	    }
	}
	// Create map.
	map = new BufferedImage(minimumSize.width, minimumSize.height,
				BufferedImage.TYPE_3BYTE_BGR);
	Graphics g = map.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, minimumSize.width, minimumSize.height);
	g.setColor(Color.black);
    }
    
    /**
     * Sets what the client wants to be visible on screen. This is not
     * necessarily what of the map that will actually be visible; the window
     * may not use all available room or the map might not be big enough.
     */
    public void setVisibleArea(Point upperLeft,
                               int squareSize,
                               Dimension size) {
        // Copied so that later changes to the caller's objects do not move the view.
        visibleAreaUpperLeft = new Point(upperLeft);
        visibleAreaSize = new Dimension(size);
        this.squareSize = squareSize;
    }
    
    /**
     * Get the size of the map.
     */
    public Dimension getSize() {
        return new Dimension(size);
    }
    
    /**
     * Clear the map.
     */
    public void clear() {
        loadMap(null);
    }
    
    /**
     * Set background image. Pass null to get a white background (= nothing on
     * it).
     */
    public void loadMap(Image image) {
	if(map == null) return;

	// Unlike the constructor, this marks every point not visible. invisibilizePoint then does
	// nothing to a point until updatePoint marks it visible again.
	for(int x = 0; x < size.width; x++) {
	    for(int y = 0; y < size.height; y++) {
		visibilities[x][y] = false;
	    }
	}

	// The image may replace everything drawn on the map that was not
	// intended to be part of the map.
	Graphics g = map.getGraphics();
	if(image == null) {
	    g.setColor(Color.white);
	    g.fillRect(0, 0, size.width, size.height);
	    g.setColor(Color.black);
	}
	else {
	    g.drawImage(image, 0, 0, size.width, size.height, null);
	    // Black with about 1/4 opacity:
	    g.setColor(new Color(0, 0, 0, 64));
	    g.fillRect(0, 0, size.width, size.height);
	    g.setColor(Color.black);
	}
    }

    /**
     * Unmark point as visible by darkening that point to about three
     * quarters of its brightness.
     */
    public void invisibilizePoint(Point pt) {
	// Check that the point exists on this map before we break stuff.
	if(pt.x < size.width && pt.y < size.height &&
	   pt.x >= 0 && pt.y >= 0) {
	    // Without this early return, each repeated call would darken the pixel again.
	    if(visibilities[pt.x][pt.y] == false) {
		return;
	    }
	    visibilities[pt.x][pt.y] = false;
	    // Now darken the pixel and mark it as not visible by drawing it
	    // on the map (recall that this operates on the map model, not on
	    // the on-screen representation).
	    int pixel = map.getRGB(pt.x, pt.y);
	    // Halves each channel and adds a quarter back, giving about three quarters. The masks drop
	    // bits that the shift carries into the next channel, and also the alpha byte. For example,
	    // white 0xFFFFFF becomes 0x7F7F7F + 0x3F3F3F = 0xBEBEBE. No channel can exceed 0xBE, so
	    // the sum never carries.
	    pixel =
		((pixel >> 1) & 0x7F7F7F) + // Halve each channel but make
		// sure to not propagate one-bits to the other channel: we
		// don't wanna end up with there being one ton of red when
		// one only had a black or white point (AKA
		// black=(0x00 0x00 0x00), white=(0xFF 0xFF 0xFF)).
		((pixel >> 2) & 0x3F3F3F); // Then add a quarter of each
	    // channel back.
	    map.setRGB(pt.x, pt.y, pixel);
	}
    }
    
    /**
     * Sets a point on the map
     *
     * @param RGB the RGB color (8+8+8 bits)
     */
    public void updatePoint(Point pt, int RGB) {
	// Check that the point exists on this map before we break stuff.
	if(pt.x < size.width && pt.y < size.height &&
	   pt.x >= 0 && pt.y >= 0) {
	    // Store current visibility
	    visibilities[pt.x][pt.y] = true;
	    // The image has no alpha channel, so any alpha bits in RGB are ignored.
	    map.setRGB(pt.x, pt.y, RGB);
	}
    }
    
    /**
     * Draws the visible area of the map, scaled by the square size.
     */
    public void paint(Graphics g) {
	// Maps a visibleAreaSize region of map pixels onto a region squareSize times larger. For
	// example, 100x50 points at square size 4 cover 400x200 screen pixels. setVisibleArea must
	// have been called first.
	g.drawImage(map,
		    0, 0, visibleAreaSize.width * squareSize,
		    visibleAreaSize.height * squareSize,
		    visibleAreaUpperLeft.x,
		    visibleAreaUpperLeft.y,
		    visibleAreaUpperLeft.x + visibleAreaSize.width,
		    visibleAreaUpperLeft.y + visibleAreaSize.height,
                    null);
    }
}
