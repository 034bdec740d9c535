/*
 * Shows a piece count as right-aligned, three-character text drawn on a label through a
 * GraphicsCharacter helper. The width is measured from a fixed " 999" sample, so the label keeps
 * its width as the count changes. Each change to the count requests a repaint.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;

import rabbit.util.GraphicsCharacter;

public class JigDesignCounter extends JLabel {
  int count;
  GraphicsCharacter gchar;

  public JigDesignCounter() throws IOException, InterruptedException {
    gchar = new GraphicsCharacter(this);
  }

	public void setColor(Color color) {
    if (gchar != null) {
      gchar.setColor(color);
      repaint();
    }
	}

  public void set(int count) {
    this.count = count;
    repaint();
  }
  public void up() {
    count ++;
    repaint();
  }
  public void up(int num) {
    count += num;
    repaint();
  }
  public void down() {
    count --;
    repaint();
  }
  public void down(int num) {
    count -= num;
    repaint();
  }
	public void add(int num) {
    count += num;
    repaint();
	}

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  public Dimension getPreferredSize() {
    if (gchar == null) {
      return super.getPreferredSize();
    }
    // The sample fits up to three digits plus one space, and the insets add room for any border.
    Dimension size = gchar.getSize(" 999");
    Insets is = getInsets();
    return new Dimension
     (size.width + is.left + is.right,
      size.height + is.top + is.bottom);
  }

  public void paint(Graphics g) {
    super.paint(g);
    if (gchar == null) {
      return;
    }
    StringBuffer buf = new StringBuffer();
    // Pads the count to three characters. For example, 7 becomes "  7", 42 becomes " 42", and 100
    // or more gets no padding.
    String sp0 = (count < 100) ? ((count < 10) ? "  " : " ") : "";
    buf.append(sp0);
    buf.append(String.valueOf(count));
    gchar.drawString(g, buf.toString(), 0);
  }
}
