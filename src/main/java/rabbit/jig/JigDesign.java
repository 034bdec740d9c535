/*
 * Builds the dialog panel for choosing a puzzle's size. A header holds the image thumbnail, a
 * piece counter, a status line and a hint checkbox, the body holds a scrollable JigDesignBoard,
 * and the tail holds OK and Cancel. While the user drags, the board calls back into setPiecesCount
 * and setState. The getters forward the board's chosen size and zoom, so the desktop can read them
 * after closeDesign passes the result to JigDesktop. The board's mouse events also go to the
 * desktop.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import rabbit.util.FlatBorder;
import rabbit.util.SetLayout;

public class JigDesign extends JPanel {
  JigDesktop jigDesktop;
	JigDesignBoard jigDesignBoard;
	JigDesignCounter jigDesignCounter;
  JLabel lStatus;
  JCheckBox cbHint;
  JLabel lHint;
  JPanel pHeader, pHint;
  JButton bOk;

  public JigDesign(JigDesktop desk, 
      int hh, int vv,
      float zoom, Image img, boolean isHint)
      throws IOException, InterruptedException {
    jigDesktop = desk;
    // The board is created first because the counter's starting value, set below, is read from the
    // board's piece count.
    jigDesignBoard = new JigDesignBoard(this, hh, vv, zoom);
    JScrollPane scroll = new JScrollPane(jigDesignBoard);
    ImageIcon icon = new ImageIcon(img);
    JLabel lImage = new JLabel(icon);
    lImage.setHorizontalAlignment(JLabel.CENTER);
    lImage.setBorder(BorderFactory.createEtchedBorder());
    Insets ins = lImage.getInsets();
    // The thumbnail label is fixed at 48 by 48 pixels of content plus the etched border's insets,
    // whatever the image's own size.
    Dimension size = new Dimension
      (48 + ins.left + ins.right, 48 + ins.top + ins.bottom);
    lImage.setPreferredSize(size);
    lImage.setMinimumSize(size);
    bOk = new JButton(JigLocale.ok);
    JButton bCancel = new JButton(JigLocale.cancel);
    jigDesignCounter = new JigDesignCounter();
    jigDesignCounter.setOpaque(true);
    jigDesignCounter.setColor(new Color(0x00FF00));
    jigDesignCounter.setBackground(new Color(0x4020));
    jigDesignCounter.setBorder(new BevelBorder(BevelBorder.LOWERED));
    // Until the first drag, the counter shows the piece count derived from the initial image size
    // and zoom.
    jigDesignCounter.set(jigDesignBoard.getPiecesCount());
		JLabel lCount = new JLabel(JigLocale.piecesCount);
    lStatus = new JLabel(" ");
    lStatus.setOpaque(true);
		Dimension sd = lStatus.getPreferredSize();
		Font font = lStatus.getFont();
		FontMetrics fm = lStatus.getFontMetrics(font);
		// The status label is made wide enough for the large-piece message plus 16 pixels, so the
		// header does not shift when messages appear. Its height is kept from the single-space
		// text.
		sd.width = 16 + fm.stringWidth(JigLocale.pieceSizeLarge);
		lStatus.setPreferredSize(sd);
    lStatus.setBackground(new Color(0xe0e0e0));
    lStatus.setBorder(new FlatBorder());
    cbHint = new JCheckBox(JigLocale.settingHint);
		lCount.setForeground(cbHint.getForeground());
		// Both widths are measured with the status label's font metrics. The difference is used as
		// the checkbox's left inset in the hint row, so that its text, placed left of the box,
		// lines up roughly with the piece-count label above it.
		int wHint = fm.stringWidth(JigLocale.piecesCount) - 
                fm.stringWidth(JigLocale.settingHint);
		cbHint.setHorizontalTextPosition(AbstractButton.LEFT);
    cbHint.setSelected(isHint);
    cbHint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AbstractButton b = (AbstractButton) event.getSource();
        setHintIcon(b.isSelected());
      }
    });
    lHint = JigDesktop.createHintIcon(this);
		// Presses and drags on the board also reach the desktop, which listens alongside the
		// board's own handling.
		jigDesignBoard.addMouseListener(desk);
		jigDesignBoard.addMouseMotionListener(desk);
    bOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeDesign(true);
      }
    });
    bCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        closeDesign(false);
      }
    });
    pHeader = new JPanel();
    pHint = new JPanel();
    JPanel pBody = new JPanel();
    JPanel pTail = new JPanel();
    pBody.setBorder(BorderFactory.createEtchedBorder());
    GridBagLayout gb = new GridBagLayout();
		pHint.setLayout(gb);
    pHeader.setLayout(gb);
    pBody.setLayout(gb);
    pTail.setLayout(gb);
    setLayout(gb);
    // The narrower button's constraint receives this gap as extra padding, so the two buttons come
    // out the same width. For example, with OK at 60 pixels and Cancel at 80, diff is -20 and OK
    // is padded by 20.
    int diff = bOk.getPreferredSize().width - bCancel.getPreferredSize().width;

    SetLayout.constraint(pHeader, lImage, 0, 0, 1, 3, 0, 0, 0, 18, 2, 2, 2, 0, 0, 0);
    SetLayout.constraint(pHeader, lCount, 1, 0, 1, 1, 0, 0, 2, 17, 6, 6, 0, 0, 0, 0);
    SetLayout.constraint(pHeader, jigDesignCounter, 2, 0, 1, 1, 0, 0, 0, 18, 6, 4, 0, 0, 0, 0);
    SetLayout.constraint(pHeader, lStatus, 3, 0, 1, 1, 1, 0, 2, 18, 6, 8, 0, 2, 0, 0);
    SetLayout.constraint(pHint, cbHint, 0, 0, 1, 1, 0, 0, 0, 18, 0, wHint, 0, 0, 0, 0);
		// This runs after the checkbox is placed, so that when hints are on the icon takes column
		// 1 of the hint row, between the checkbox and the filler panel.
		setHintIcon(isHint);
    SetLayout.constraint(pHint, new JPanel(), 2, 0, 1, 1, 1, 0, 2, 18, 0, 0, 0, 0, 0, 0);
    SetLayout.constraint(pHeader, pHint, 1, 1, 3, 1, 1, 0, 2, 17, 2, 6, 0, 0, 0, 0);
    SetLayout.constraint(pHeader, new JPanel(), 1, 2, 3, 1, 0, 1, 0, 18, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pBody, scroll, 0, 0, 1, 1, 1, 1, 1, 18, 2, 2, 2, 2, 0, 0);
		SetLayout.constraint(pTail, bOk, 0, 0, 1, 1, 0, 0, 0, 17, 2, 8, 2, 0, ((diff < 0) ? -diff : 0), 0);
		SetLayout.constraint(pTail, bCancel, 1, 0, 1, 1, 0, 0, 0, 17, 2, 16, 2, 0, ((diff > 0) ? diff : 0), 0);
		SetLayout.constraint(pTail, new JPanel(), 2, 0, 1, 1, 1, 0, 0, 17, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, pHeader, 0, 0, 1, 1, 1, 0, 2, 18, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, pBody, 0, 1, 1, 1, 1, 1, 1, 18, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, pTail, 0, 2, 1, 1, 0, 0, 2, 18, 0, 0, 0, 0, 0, 0);
  }
  
  /**
   * Adds the hint icon to column 1 of the hint row or removes it. The header is then revalidated
   * and repainted so that the row's layout updates on screen at once.
   */
  void setHintIcon(boolean value) {
		if (value == true) {
			SetLayout.constraint(pHint, lHint, 1, 0, 1, 1, 0, 0, 0, 17, 0, 6, 0, 0, 0, 0);
		} else {
			pHint.remove(lHint);
		}
    pHeader.revalidate();
    pHeader.repaint();
  }

	public JButton getDefaultButton() {
		return bOk;
	}
  
  public void closeDesign(boolean ok) {
    jigDesktop.closeDesign(ok);
  }
  
  public float getNH() {
    return jigDesignBoard.getNH();
  }

  public float getNV() {
    return jigDesignBoard.getNV();
  }

	public float getZoom() {
		return jigDesignBoard.getZoom();
	}

	public Dimension getDesignedSize() {
		return jigDesignBoard.getDesignedSize();
	}

	public Dimension getImageSize() {
		return jigDesignBoard.getImageSize();
	}

  public Dimension getScaleSize() {
    return jigDesignBoard.getScaleSize();
  }

  public void setPiecesCount(int cnt) {
    jigDesignCounter.set(cnt);
  }
  
	/**
	 * A null or empty message is replaced with a single space. The board passes null at each drag
	 * step to clear the previous message, and every message is shown with one leading space.
	 */
	public void setState(String str) {
		if (str == null || str.length() <= 0) {
			str = " ";
		}
		lStatus.setText(" " + str);
	}

  public boolean isHint() {
    return cbHint.isSelected();
  }
  
  
}
