/*
 * Shows a progress count as text of the form "count/max percent%", drawn on a label through a
 * GraphicsCharacter helper rather than through the label's own text. The setters and step methods
 * change count or max and request a repaint, and paint builds the string from the current fields
 * each time. The preferred size is measured from a fixed widest sample, so the label keeps its
 * width as the numbers change.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;

import rabbit.util.GraphicsCharacter;

public class JigCounter extends JLabel {
  int count;
  int max;
  GraphicsCharacter gchar;

  public JigCounter() throws IOException, InterruptedException {
    gchar = new GraphicsCharacter(this);
  }

  public JigCounter(int max) throws IOException, InterruptedException {
    this();
    setMax(max);
  }

	public void setColor(Color color) {
    if (gchar != null) {
      gchar.setColor(color);
      repaint();
    }
	}

  public void setMax(int max) {
    // Setting a new total also restarts the count at zero.
    count = 0;
    this.max = max;
    repaint();
  }
  public int get() {
    return count;
  }
  public int getMax() {
    return max;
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
    // The sample holds three-digit values and a full "100.0%", so the label is wide enough for any
    // value up to that size. The insets add room for any border.
    Dimension size = gchar.getSize(" 999/999 100.0%");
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
    // Rounds the percentage to one decimal place. For example, count 37 and max 120 give 0.30833 ×
    // 1000 = 308.33, which rounds to 308 and divides to 30.8.
    float per = Math.round((float) count / max * 1000f) / 10f;
    // Pads the count on the left to three characters. For example, 7 becomes "  7" and 42 becomes
    // " 42", while values of 100 or more get no padding.
    String sp0 = (count < 100) ? ((count < 10) ? "  " : " ") : "";
    String sp1 = (max < 100) ? ((max < 10) ? " " : " ") : "";
    // Pads the percentage in the same way: 30.8 gets one leading space and 5.0 gets two.
    String sp2 = (per < 100) ? ((per < 10) ? "  " : " ") : "";
    String perStr = String.valueOf(per);
    StringBuffer buf = new StringBuffer();
    buf.append(sp0);
    String count = String.valueOf(this.count);
    String max = String.valueOf(this.max);
    buf.append(count);
    buf.append("/");
    buf.append(max); buf.append(sp1).append(" ");
    buf.append(sp2);
    buf.append(perStr); buf.append("%");
    gchar.drawString(g, buf.toString(), 0);
  }
}
