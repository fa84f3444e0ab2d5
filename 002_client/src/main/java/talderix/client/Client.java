package talderix.client;

import java.awt.Point;
import java.util.Enumeration;

/**
 * A <code>Client</code> handles messages from the talderix server.
 */
public interface Client {
		/** Updates the map if visibility of Points is known to be changed */
		public void mapUpdate(Point[] grids, int[] values);
		
		/** Updates the map if visibility of a Point is known to be changed */
		public void mapUpdate(Point grid, int value);
		
		/** Invisiblizes the Points on screen */
		public void invisibilizeMapPoints(Point[] grids);
		
		/** Invisiblizes a Point on screen */
		public void invisibilizeMapPoint(Point grid);
		
		/** Called when a new unit is made available */
		public void addPiece(int id, String name, 
			Position pos, Enumeration actions, Enumeration properties,
			String symbol);
		
		/** Called when a properties of a known unit are updated */
		public void updatePiece(int id, Property[] properties);
		
		/** Called when the coordinates of a unit with known id are known. */
		public void updatePiece(int id, Position point);
		
		/** Called when we are no longer interested in a piece */
		public void removePiece(int id);
		
		/** Called when the piece really is destroyed */
		public void destroyPiece(int id);
		
		/** Called when a piece has a new action */
		public void addPieceAction(int id, Action a);
		
		/** Called when a piece loses some action */
		public void removePieceAction(int id, Action a);
		
		/** Communicates that an action made by this client was acknowledged. */
		public void actionReply(long id, boolean success, String msg);
		
		/**
		 * Shows a message directed to the owner of the specified unit. 
		 */
		public void unitMessage(int id, String msg);
		
		/** Called when the connection with the server is lost. */
		public void connectionLost();
		
		/**
		 * Called as a map loads, with p telling how far loading has progressed.
		 */
		public void mapLoadingProgressUpdate(double p);
}
