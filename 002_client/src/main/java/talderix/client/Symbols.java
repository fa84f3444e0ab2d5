package talderix.client;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The images of the piece types, by type name.
 */
public class Symbols {
	private static Hashtable pieceSymbols=new Hashtable();
	
	private Symbols() { }
	
	public static void addPieceSymbol(String type, Image symbol) {
		pieceSymbols.put(type, symbol);
	}
	
	/** Returns the image of a type, or null for an unknown type. */
	public static Image getPieceSymbol(String type) {
		return (Image)pieceSymbols.get(type);
	}
	
	/** Returns the names of all types that have an image. */
	public static Enumeration getAllPieceTypes() {
		return pieceSymbols.keys();
	}
}
