package talderix.server.automaton;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * <code>AutomatonMap</code> is a utility class for constructing and handling the map
 * of automata needed in TALDERIX.
 */
public class AutomatonMap {

	/**
	 * The initial colors of the map.
	 * Three bytes (red, green, blue) per automaton, stored row by row:
	 * [0][0], [1][0], ..., [xBound-1][0], [0][1], ...
	 */
	public byte[] initialMapRGB;
	
	/**
	 * The class of the <code>Automaton</code>'s which will
	 * be used.
	 */
	private Class automatonClass;
	
	/**
	 * A 2-dimensional array of <code>Automaton</code>'s.
	 */
	public Automaton[][] theMap;
	
	/**
	 * The x-bound of the map.
	 */
	private int xBound;
	
	/**
	 * The y-bound of the map.
	 */
	private int yBound;

	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 */
	public AutomatonMap(Class automatonClass, int xBound, int yBound) {
		// theMap is indexed [x][y], while initialMapRGB stores three bytes per cell in row order.
		// For example, with xBound 4 and yBound 3 the array is 36 bytes long, and cell (1,2)
		// starts at (2*4+1)*3 = 27.
		this.automatonClass = automatonClass;
		this.theMap = new Automaton[xBound][yBound];
		this.initialMapRGB = new byte[xBound*yBound*3];
		this.xBound = xBound;
		this.yBound = yBound;
	}
	
	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 * @param url	An <code>URL</code> for the init-image
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */
	public AutomatonMap(Class automatonClass, int xBound, int yBound, URL url, HashMap colorMap) {
		this(automatonClass, xBound, yBound);
		setImage(url,colorMap);
	}

	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 * @param image	An <code>Image</code> for the initial state
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */	
	public AutomatonMap(Class automatonClass, int xBound, int yBound, Image image, HashMap colorMap) {
		this(automatonClass, xBound, yBound);
		setImage(image,colorMap);
	}

	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 * @param reader	A reader with mapdata
	 */	
	public AutomatonMap(Class automatonClass, int xBound, int yBound, Reader reader) {
		this(automatonClass, xBound, yBound);
		setImage(reader);
	}

	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 * @param imageData	Byte-array of an image file
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */	
	public AutomatonMap(Class automatonClass, int xBound, int yBound, byte[] imageData, HashMap colorMap) {
		this(automatonClass, xBound, yBound);
		setImage(imageData,colorMap);
	}

	/**
	 * Constructs a new <code>AutomatonMap</code>.
	 * @param automatonClass	The class of the automata that should be used.
	 * @param xBound	The x-bound of the map
	 * @param yBound	The y-bound of the map
	 * @param fileName	Path of the file
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */	
	public AutomatonMap(Class automatonClass, int xBound, int yBound, String fileName, HashMap colorMap) {
		this(automatonClass, xBound, yBound);
		setImage(fileName,colorMap);
	}

	/**
	 * Sends an <code>URL</code> to turn into a map
	 * @param url	An <code>URL</code> for the init-image
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */
	public void setImage(URL url, HashMap colorMap) {
		// ImageIcon waits for the image to finish loading, so the pixel grab in initMap works on
		// complete data.
		Image imgImg = (new ImageIcon(url)).getImage();
		setImage(imgImg,colorMap);
	}


	/**
	 * Sends an <code>Image</code> to turn into a map
	 * @param image	An <code>Image</code> for the init-image
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */
	public void setImage(Image image, HashMap colorMap) {
		initMap(image, colorMap);
	}

	/**
	 * Sends a byte array to turn into a map
	 * @param imageData	Byte-array of an image file
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */
	public void setImage(byte[] imageData, HashMap colorMap) {
		Image imgImg = (new ImageIcon(imageData)).getImage();
		setImage(imgImg,colorMap);
	}

	/**
	 * Sends a <code>String</code> to turn into a map
	 * @param fileName	Path to the file
	 * @param colorMap	A <code>HashMap</code> with colors and states
	 */
	public void setImage(String fileName, HashMap colorMap) {
		Image imgImg = (new ImageIcon(fileName)).getImage();
		setImage(imgImg,colorMap);
	}

	/**
	 * Sends a Reader to turn into a map
	 * @param reader A reader with mapdata
	 */
	public void setImage(Reader reader) {
		// Reads until the end of the stream. An IOException counts as the end, so a failed read
		// leaves the rest of the map filled with state 0 cells.
		StringBuffer mapData = new StringBuffer();
		int currentRead;
		
		while (true) {
			try {currentRead = reader.read();}
			catch (IOException ex) {currentRead = -1;}
			
			if (currentRead < 0) break;

			mapData.append((char)currentRead);
		}
	
		initMap(mapData.toString());

	}
	
	/**
	 * Return the automaton-map
	 * @return	Byte array
	 */
	public byte[] getInitialMap () {
		return initialMapRGB;
	}
	
	/**
	 * Returns the <code>Automaton</code> at the given coordinates.
	 * @param xPos The x-position of the wanted <code>Automaton</code>.
	 * @param yPos The y-position of the wanted <code>Automaton</code>.
	 * @return The <code>Automaton</code> in the given position.
	 * @throws IllegalArgumentException
	 */
	public Automaton getAutomaton(int xPos, int yPos) throws IllegalArgumentException {
		try {
			// An out-of-range index is turned into an IllegalArgumentException that names the
			// coordinates.
			return this.theMap[xPos][yPos];	
		} catch (ArrayIndexOutOfBoundsException outOfBounds) {
			throw new IllegalArgumentException("Invalid coordinates (" + xPos + ", " + yPos + ")");
		}
	}
	
	/**
	 * Return all surrounding automatons states
	 * @param x	X position of caller
	 * @param y Y position of caller
	 * @return A two dimensional array with states. The first index is the x-offset, the second the y-offset. -1 means map edge.
	 */
	public int[][] getNeighbourStates (int x, int y) {
		// The result is indexed [dx+1][dy+1], so [1][1] is the caller's own state. At (0,0), every
		// [0][*] and [*][0] entry is -1.
		int[][] neighBourStates = new int[3][3];


		for (int k = 0; k < 3; k++) {
			for (int l = 0; l < 3; l++) {
				try  {					
					// Only an index outside the array yields -1. A null cell throws a
					// NullPointerException instead.
					neighBourStates[k][l] = this.theMap[x - 1 + k][y - 1 + l].getState();
				} catch (ArrayIndexOutOfBoundsException e) {
					neighBourStates[k][l] = -1;
				}
			}
		}
		return neighBourStates;
	}
	
	/**
	 * Return the x-bound of the map.
	 * @return The x-bound of the map.
	 */
	public int getXBound() {
		return xBound;
	}
	
	/**
	 * Return the y-bound of the map.
	 * @return The y-bound of the map.
	 */	
	public int getYBound() {
		return yBound;
	}
	
	/**
	 * Returns <code>true</code> if the given coordinates are within the bounds of the map,
	 * otherwise <code>false</code>.
	 * @param xPos The x-position.
	 * @param yPos The y-position.
	 * @return <code>true</code> if the given coordinates are within the bounds of the map,
	 * otherwise <code>false</code>.
	 */
	public boolean areValidCoordinates(int xPos, int yPos) {
		if (xPos < 0 || xPos >= this.xBound || yPos < 0 || yPos >= this.yBound)
			return false;
		else
			return true;
	}
	
	/**
	 * Calculate the nearest color.
	 * @param map A <code>HashMap</code> with colors.
	 * @param theColor The color to match.
	 * @return Nearest <code>Color</code>, or <code>null</code> if the map is empty.
	 */
	protected Color getNearestColor(HashMap map, Color theColor) {
		// Keeps the first key with the strictly smallest distance. On a tie, the result depends on
		// HashMap iteration order.
		Iterator keys = map.keySet().iterator();
		Color tempColor;
		int minColorDistance;
		Color toReturn;
		
		if (keys.hasNext())
			tempColor = (Color)keys.next();
		else
			return null;
			
		toReturn = tempColor;
		minColorDistance = calculateDistance(theColor, tempColor);
		
		while (keys.hasNext()) {
			tempColor = (Color)keys.next();
			if (minColorDistance > calculateDistance(theColor, tempColor)) {
				toReturn = tempColor;
				minColorDistance = calculateDistance(theColor, tempColor);
			}	
		}
		return toReturn;
	}

	/**
	 * Scales the image to exactly xBound x yBound, so each pixel becomes one automaton. Pixels
	 * arrive in row order with a scan size of xBound.
	 */
	protected void initMap(Image image, HashMap colorMap) {
		int[] pixels = new int[xBound*yBound];
		Automaton tempAut;
		PixelGrabber pg = new PixelGrabber(image.getScaledInstance(xBound,yBound,0), 0, 0, xBound, yBound, pixels, 0, xBound);
		int x = 0;
		int y = 0;
		int i = 0;
	
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			// After an interrupt every pixel is 0, which reads as black and is then matched
			// against colorMap like any other color.
			e.printStackTrace(System.out);
			for (int j = 0; j < pixels.length; j++)
				pixels[j] = 0;
		}
			
		Color currentColor;
		Integer colorState;
		
		for(int j = 0; j < pixels.length; j++) {
			// new Color(int) ignores the alpha byte, so transparent pixels match by RGB alone.
			currentColor = new Color(pixels[j]);

			// An exact match is tried first, then the nearest color by squared RGB distance. An
			// empty colorMap stops the loop.
			colorState = (Integer)colorMap.get(currentColor);
			if (colorState == null) {
				currentColor = getNearestColor(colorMap, currentColor);
				if (currentColor == null)
					break;
				
				colorState = (Integer)colorMap.get(currentColor);
			}

			tempAut = getNewAutomaton(colorState.intValue());
			theMap[x][y] = tempAut;
			initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getRed();
			initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getGreen();
			initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getBlue();

			x++;
			if (x == xBound) {
				x = 0;
				y++;
			}
			// Pixels beyond xBound*yBound cells are never read.
			if (y == yBound)
				break;
		}

		// We have to check if the image did not cover the whole area (probably image fault)
		// so we'll just fill in the rest with state 0 cells.
		for (int k = y; k < yBound; k++){
			// This message prints once for each row that still needs filling.
			System.out.println("A portion of the map is not covered with image data, possibly due to an error.");
			// Starts at column x only for the partly filled row. x is reset to 0 below, so later
			// rows fill from column 0. i continues from the loop above, which keeps the RGB bytes
			// aligned.
			for (int l = x; l < xBound; l++) {
				tempAut = getNewAutomaton(0);
				theMap[l][k] = tempAut;
				initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getRed();
				initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getGreen();
				initialMapRGB[i++] = (byte) tempAut.getCurrentColor().getBlue();
				
			}
			x = 0;
		}
		
				
	}
	
	/**
	 * One character per cell, in row order. Character.getNumericValue maps '0'-'9' to 0-9 and
	 * 'a'-'z' to 10-35. Characters with no value (-1) or no non-negative integer value (-2) become
	 * 0. So a line break takes up a cell with state 0.
	 */
	protected void initMap(String mapData) {
		int x = 0;
		int y = 0;
		int j = 0;
		Automaton tempAut;
		int currentState;
		char[] theData = mapData.toCharArray();
		int i = 0;
	
		for ( i = 0; i < theData.length; i++) {
			currentState = Character.getNumericValue(theData[i]);
			if (currentState < 0)
				currentState = 0;
			
			tempAut = getNewAutomaton(currentState);
			theMap[x][y] = tempAut;
			initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getRed();
			initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getGreen();
			initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getBlue();

			x++;
			if (x == xBound) {
				x = 0;
				y++;
			}
			if (y == yBound)
				break;
		}

		// We have to check if the data did not cover the whole area
		// so we'll just fill in the rest with state 0 cells.
		for (int k = y; k < yBound; k++){
			for (int l = x; l < xBound; l++) {
				tempAut = getNewAutomaton(0);
				theMap[l][k] = tempAut;
				initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getRed();
				initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getGreen();
				initialMapRGB[j++] = (byte) tempAut.getCurrentColor().getBlue();
				
			}
			x = 0;
		}
		
				
	}
	

	
	/**
	 * The class needs an accessible no-argument constructor. If construction or initialize throws,
	 * an IllegalArgumentException carrying the cause is thrown.
	 */
	private Automaton getNewAutomaton(int state) {
		Automaton theAutomaton = null;
		
		try {
			theAutomaton = (Automaton)this.automatonClass.newInstance();
			theAutomaton.initialize(state);
			theAutomaton.hasChanged();
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Could not create an automaton in state " + state, ex);
		}
		
		return theAutomaton;
	}
	
	/**
	 * Squared Euclidean RGB distance, at most 3*255*255 = 195075, which fits in an int. For
	 * example, (255,0,0) against (250,10,0) gives 25+100 = 125.
	 */
	private int calculateDistance(Color one, Color two) {
		return  ( ((one.getRed()-two.getRed())*(one.getRed()-two.getRed()))
				+ ((one.getGreen()-two.getGreen())*(one.getGreen()-two.getGreen()))
				+ ((one.getBlue()-two.getBlue())*(one.getBlue()-two.getBlue())));
	}
	
}
