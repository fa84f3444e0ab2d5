/*
 * Shows a piece's properties as two read-only text areas side by side, names on the left and
 * values on the right. setPiece rebuilds both texts in one loop, adding one line per property to
 * each, so line n of the names matches line n of the values. A null piece clears both.
 */
package talderix.client.infopanels;

import talderix.client.Piece;
import talderix.client.Property;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Two side-by-side lists showing property names and property values. The name
 * and value at a given row are associated with one another.
 */
public class PropertyDisplay extends JPanel
{
  ///////////////////////////////////////////////////////////////////////////
  // Member Variables
  ///////////////////////////////////////////////////////////////////////////
  
  Piece piece;
  JTextArea propertyNames;
  JTextArea propertyValues;
  JPanel inner = new JPanel();

  ///////////////////////////////////////////////////////////////////////////
  // Constructor(s)
  ///////////////////////////////////////////////////////////////////////////

  public PropertyDisplay()
  {
    ////////////////////////////////////////////////////////////////////////////
    // Text areas for Property Names and Values
    ////////////////////////////////////////////////////////////////////////////
    
    this.propertyNames = new JTextArea();
    this.propertyNames.setEditable(false);
    // Matches the panel's background so the text areas blend into it.
    this.propertyNames.setBackground(this.getBackground());
    this.propertyValues = new JTextArea();
    this.propertyValues.setEditable(false);
    this.propertyValues.setBackground(this.getBackground());

    // Horizontal box: a 10-pixel gap, names, values, then a 10-pixel gap; the two areas sit
    // directly next to each other.
    this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    this.add(Box.createHorizontalStrut(10));
    this.add(propertyNames);
    this.add(propertyValues);
    this.add(Box.createHorizontalStrut(10));
    
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Properties", TitledBorder.CENTER, TitledBorder.TOP));
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  public void setPiece(Piece p)
  {
    this.piece = p;
    
    if (piece == null)
    {
      this.propertyNames.setText("");
      this.propertyValues.setText("");
      return;
    }

    // Set property names and values to be those of current piece
    Property[] propertyList = piece.getProperties();
    String names = "";
    String values = "";
    // Example: properties (x, 1) and (y, 2) give "x" and "y" on two lines of names and "1" and "2"
    // on the matching lines of values; an empty array leaves both texts empty.
    for (int i = 0 ; i < propertyList.length ; i++)
    {
      names += propertyList[i].getName() + "\n";
      values += propertyList[i].getValue() + "\n";
    }
    this.propertyValues.setText(values);
    this.propertyNames.setText(names);
  }
}
