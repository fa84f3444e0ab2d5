/*
 * Shows the automaton map in a window, one pixel per cell, coloured from each cell's state. The
 * constructor paints every cell into an off-screen image through the single Graphics kept in gfx.
 * updatePixel later redraws one cell through that same Graphics and asks for a repaint.
 */
package talderix.game.testgame;

import talderix.server.automaton.AutomatonMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AutomatonMonitor extends JFrame {
  private Graphics gfx;
  private BufferedImage bufImg;
  
  public AutomatonMonitor(AutomatonMap map) {
    super("AutomatonMonitor");
    bufImg = new BufferedImage(map.getXBound(), map.getYBound(), BufferedImage.TYPE_INT_RGB);
    
    // The content pane shows the image too, since Swing repaints it over what paint draws. The
    // label also gives the frame its size.
    getContentPane().add(new JLabel(new ImageIcon(bufImg)));
    pack();
    
    gfx = bufImg.createGraphics();
    gfx.setClip(0, 0, map.getXBound(), map.getYBound());
    for(int x = 0; x < map.getXBound(); x++) {
      for(int y = 0; y < map.getYBound(); y++) {
        setPixel(x, y, gfx, map.getAutomaton(x, y).getState());
      }      
    }
    setVisible(true);
    repaint();
  }
  public void paint(Graphics gfx) {
    super.paint(gfx);
    System.out.println("PAINT ANROPAD!");
    gfx.drawImage(bufImg, 0, 0, this);
  }
  public void updatePixel(int x, int y, int state) {
    System.out.println("UPPDATERAR PIXEL!");
    setPixel(x, y, gfx, state);
    repaint();
  }
  private void setPixel(int x, int y, Graphics gfx, int state) {
    // Color(int) reads 47 times the state as a packed RGB value, so state 2 gives 94 in the blue
    // byte and nothing else.
    gfx.setColor(new Color(47 * state));
    // One pixel a cell.
    gfx.fillRect(x, y, 1, 1);
  }
}
