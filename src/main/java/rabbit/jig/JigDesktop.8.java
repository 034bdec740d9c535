package rabbit.jig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Calendar;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.Indicator;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.MultiButtonControler;
import rabbit.util.RenderingLabel;
import rabbit.util.SimpleHTMLFrame;

public class JigDesktop extends JDesktopPane
    implements JigBoardListener, PiecesOperator, PiecesCreateListener
             , MouseListener, MouseMotionListener
{
    boolean isPlaying;
    boolean isImageDesigned;
    boolean isPieceDesigned;
    String language = Jigsaw.getUserLanguage();
    String initLanguage;
    int designedWidth;
    int designedHeight;
    float designedZoom;
    boolean isFinishedOpen;
    float finishedZoom;
    private boolean isSlowed;
    int pieceZoom;
    int tapestryType;
    int cntOperation;
    boolean isSuccessed;
    boolean isNailed;
    boolean isMuted;
    boolean isHint;
    private JFrame frame;
    private JDialog designDialog;
    private String designPath;
    private JigDesign jigDesign;
    private SimpleHTMLFrame _helpFrame;
    private ActionListener actionListener;
    private MultiButtonControler multiControler;
    private JPopupMenu popupMenu;
    private Indicator indicator;
    private JigCounter counter;
    private JigBoard jigBoard;
    private int piecesCount;
    private int piecesAll;
    private Pieces pieces;
    private boolean isSelected;
    private PiecesOperation selection;
    private ImageIcon aboutIcon;

    public void helpAbout(ActionEvent evt)
    {
        // The timer is stopped before the modal About box opens.
        stopTimer(true);
        RenderingLabel aboutLabel = new RenderingLabel(JigLocale.aboutMessage);
        aboutLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));        
        MessageDialog.informationMessage(aboutLabel, aboutIcon);
    }

    void setLoadImageEnabled(boolean isEnabled)
    {
        multiControler.getTarget("gameOpenImage").setEnabled(isEnabled);
        multiControler.getTarget("gameDefaultImage").setEnabled(isEnabled);
        multiControler.getTarget("gameNew").setEnabled(isEnabled);
        multiControler.getTarget("setImageSize").setEnabled(isEnabled);
        multiControler.getTarget("setPieceSize").setEnabled(isEnabled);
        multiControler.getTarget("setFreedom").setEnabled(isEnabled);
        multiControler.getTarget("setTapestry").setEnabled(isEnabled);
    }

    boolean isLoadImageEnabled()
    {
        // gameOpenImage stands for the whole group that setLoadImageEnabled switches.
        return multiControler.getTarget("gameOpenImage").isEnabled();
    }

    void setDemoEnabled(boolean isEnabled)
    {
        multiControler.getTarget("gameAuto").setEnabled(isEnabled);
        // The password button is left alone while slowed.
        if (!isSlowed) multiControler.getTarget("setPasswd").setEnabled(isEnabled);
    }

    public boolean isSuccessed()
    {
        return isSuccessed;
    }
    public void setSuccessed(boolean isSuccess)
    {
        // Setting the result also marks the game as played.
        isPlaying = true;
        isSuccessed = isSuccess;
    }
    public boolean isReady()
    {
        return multiControler.getTarget("gameStop").isEnabled();
    }
    void setGameStop()
    {
        setLoading(true);
        // When slowed or with fewer than 100 pieces counted, Stop stays enabled only while some
        // pieces are still uncounted. Otherwise the ready state that setLoading just turned on is
        // switched off again.
        if (isSlowed || piecesCount < 100) {
            multiControler.getTarget("gameStop").setEnabled(piecesAll > 0 && piecesAll > piecesCount);
        } else {
            setReady(false);
        }
    }
    public void setLoading(boolean isEnable)
    {
        setReady(isEnable);
        multiControler.getTarget("gameCancel").setEnabled(isEnable);
        multiControler.getTarget("gameAuto").setEnabled(isEnable);
    }

    public void setGameOver()
    {
        setLoading(true);
        multiControler.getTarget("gameStop").setEnabled(piecesAll > 0 && piecesAll > piecesCount);
    }

    public void setReady(boolean isEnable)
    {
        indicator.setColor(new Color(0x00ff00));
        stopTimer(true);
        // Becoming ready or not ready stops the timer and resets the operation count.
        cntOperation = 0;
        multiControler.getTarget("gameStop").setEnabled(isEnable);
        // The start-timer tip is shown only while the counter is below its maximum.
        indicator.setToolTipText(
            isEnable && counter.get() < counter.getMax() ? JigLocale.startTimer : null);
        if (isEnable) {
            indicator.addActionListener(actionListener);
            indicator.setEnabled(true);
        } else {
            indicator.removeActionListener(actionListener);
            indicator.setEnabled(false);
        }
    }

    public void stopTimer(boolean stopTimer)
    {
        // Only a request to run the timer marks the game as playing.
        if (!stopTimer) isPlaying = true;
        // Clicks the toggle only when its state differs from the one requested, so its listeners
        // run once and a repeated call does nothing.
        if (!isStopped() == stopTimer) multiControler.getTarget("gameStop").doClick();
    }

    public boolean isStopped()
    {
        return multiControler.getTarget("gameStop").isSelected();
    }


    public static boolean isJapanese(String language)
    {
        return "ja".equals(language);
    }
    public static boolean isEnglish(String language)
    {
        return "en".equals(language);
    }

    public String getLanguage()
    {
        return language;
    }
    public String getInitLanguage()
    {
        return initLanguage;
    }
    public void setLanguage(String language)
    {
        // The first language set is kept as the initial one. A later different choice shows the
        // reactivate message but is still applied.
        if (initLanguage == null) {
            initLanguage = language;
        } else if (!initLanguage.equals(language)) {
            MessageDialog.informationMessage(JigLocale.pleaseReactivate);
        }
        this.language = language;
    }

    public boolean isNailed()
    {
        return multiControler.getTarget("setNailed").isSelected();
    }
    public void setNailed(boolean isNail)
    {
        isNailed = isNail;
    }
    public boolean isMuted()
    {
        return multiControler.getTarget("setMuted").isSelected();
    }
    public void setMuted(boolean isMute)
    {
        isMuted = isMute;
    }

    void clearTimer()
    {
        indicator.clearTimer();
    }
    void startTimer()
    {
        isPlaying = true;
        indicator.startTimer();
        if (isReady()) indicator.setToolTipText(JigLocale.stopTimer);
    }
    void stopTimer()
    {
        indicator.stopTimer();
        indicator.setToolTipText(JigLocale.startTimer);
    }
    int getImageZoom()
    {
        // Small is 0, middle is 1, and anything else is 2.
        return multiControler.getTarget("setImageSmall").isSelected() ? 0 :
               multiControler.getTarget("setImageMiddle").isSelected() ? 1 : 2;
    }
    int getPieceZoom()
    {
        return multiControler.getTarget("setPieceSmall").isSelected() ? 0 :
               multiControler.getTarget("setPieceMiddle").isSelected() ? 1 : 2;
    }
    int getTapestryType()
    {
        return tapestryType;
    }

    Pieces getSelectionPieces(Rectangle rc)
    {
        Pieces ret = new Pieces();
        Pieces pieces = this.pieces;
        Dimension boardSize = getSize();
        // Walks the list from its last entry to its first.
        for (int icnt = 0, cnt = pieces.size(); icnt < cnt; icnt++) {
            Piece piece = (Piece)pieces.get(cnt - 1 - icnt);
            Point p = piece.getCurPoint(boardSize.width, boardSize.height);
            Dimension sz = piece.getSize();
            Rectangle rec = rc.intersection(new Rectangle(p.x, p.y, sz.width, sz.height));
            if (rec.width > 0 && rec.height > 0) {
                int rW = rec.x + rec.width, rH = rec.y + rec.height;
                // a piece is selected when its shape touches an edge of the overlap area
            compLoop:
                {
                    // Only the border rows and columns of the overlap are tested, so each piece
                    // costs the overlap's perimeter rather than its area. The labelled break keeps
                    // a piece from being added twice.
                    for (int x = rec.x; x < rW; x++) {
                        if (piece.isInside(x, rec.y, boardSize.width, boardSize.height)
                        ||  piece.isInside(x, rH - 1, boardSize.width, boardSize.height)) {
                            ret.add(piece);
                            break compLoop;
                        }
                    }
                    for (int y = rec.y; y < rH; y++) {
                        if (piece.isInside(rec.x, y, boardSize.width, boardSize.height)
                        ||  piece.isInside(rW - 1, y, boardSize.width, boardSize.height)) {
                            ret.add(piece);
                            break compLoop;
                        }
                    }
                }
            }
        }
        return ret;
    }

    protected void processKeyEvent(KeyEvent e)
    {
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
            switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                if (isSelected) {
                    selection.setSelected(false);
                    selection = null;
                    isSelected = false;
                    repaint();
                }
                // Escape is still passed on after the selection is cleared.
                super.processKeyEvent(e);
                return;
            }
        }
        super.processKeyEvent(e);
    }

    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            // Focus is pulled back while a selection exists so that Escape still reaches
            // processKeyEvent. This is skipped while the popup menu is showing, so the menu keeps
            // focus.
            if (isSelected && !popupMenu.isVisible()) {
                requestFocus();
            }
        }
    }

    public float getPieceZoomValue()
    {
        // A finished zoom wins over a designed zoom, which wins over the preset: 0 is 0.7, 1 is
        // 1.0 and anything else is 1.4.
        return isFinishedOpen ? finishedZoom : isPieceDesigned ? designedZoom : pieceZoom == 0 ? 0.7F
                  : pieceZoom == 1 ? 1.0F : 1.4F;
    }

    boolean isInside(Component compo, int x, int y)
    {
        // Turns component-local coordinates into board coordinates before testing them against the
        // selection bounds. A selection must exist.
        Point p = toOffScreen(compo);
        x += p.x;
        y += p.y;
        Dimension boardSize = getSize();
        return selection.getSize(boardSize.width, boardSize.height, true).contains(x, y);
    }

    public void movePieces(Pieces pieces, int x, int y)
    {
        for (int i = 0, cnt = pieces.size(); i < cnt; i++) {
            Piece piece = (Piece)pieces.get(i);
            movePiece(piece, x, y);
        }
    }

    public void setCurPoints(Pieces ps)
    {
        Dimension size = getSize();
        int boardWidth = size.width;
        int boardHeight = size.height;
        for (int i = 0, cnt = ps.size(); i < cnt; i++) {
            Piece piece = (Piece)ps.get(i);
            piece.setCurPoint(boardWidth, boardHeight);
            // Each piece is moved to index 0, so after the loop the last piece of ps is first in
            // the list.
            pieces.remove(piece);
            pieces.add(0, piece);
        }
    }

    public void setFreedom(ActionEvent evt)
    {
        if (!openOk()) return;
        // The design dialog is built and shown on a separate thread, and only after openOk allows
        // it.
        new Thread(new DesignRunnable(jigBoard)).start();
    }

    void designFreedom(int w, int h, String path, Image image, boolean isHint)
    {
        Throwable error = null;
        JDialog dlg;
        JigDesign view;
        try {
            if (_helpFrame != null) clearHelpFrame();
            float zoom = getPieceZoomValue();
            isFinishedOpen = false;
            view = new JigDesign(this, w, h, zoom, image, isHint);
            dlg = new JDialog(frame, JigLocale.setFreedomTitle + "[ "
                        + toPathName(path) + " ]", true);
            dlg.getRootPane().setDefaultButton(view.getDefaultButton());
            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dlg.addWindowListener(
                new WindowAdapter() {
                    public void windowClosed(WindowEvent evt)
                    {
                        // After closeDesign(true) has already disposed the dialog, this call finds
                        // designDialog null and returns at once.
                        closeDesign(false);
                    }
                }
            );
            Container contentPane = dlg.getContentPane();
            contentPane.setLayout(new GridLayout());
            contentPane.add(view);
            dlg.pack();
            MoveWindow.toCenter(dlg);
            // These fields are set before the modal setVisible, which blocks until the dialog
            // closes. closeDesign reads them from the dialog's listener.
            designDialog = dlg;
            designPath = path;
            jigDesign = view;
            dlg.setVisible(true);
            return;
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            error = e;
        } finally {
            if (error != null) {
                error.printStackTrace();
                MessageDialog.errorMessage(error);
            }
        }
    }

    void closeDesign(boolean isOk)
    {
        if (designDialog == null) return;
        if (isOk) {
            designedZoom = jigDesign.getZoom();
            Dimension sz = jigDesign.getDesignedSize();
            designedWidth = sz.width;
            designedHeight = sz.height;
            // Neither preset size stays selected, because the designed size and zoom now take
            // precedence.
            multiControler.resetButtonGroup("setImageSize");
            multiControler.resetButtonGroup("setPieceSize");
            isImageDesigned = true;
            isPieceDesigned = true;
            AbstractButton bHint = multiControler.getTarget("setHint");
            boolean isNowHint = bHint.isSelected();
            boolean isDesignedHint = jigDesign.isHint();
            // The Hint button is clicked rather than set when its state differs from the design,
            // so its listeners run.
            if ((isNowHint && !isDesignedHint) || (!isNowHint && isDesignedHint)) {
                bHint.doClick();
            }
            // The board is rebuilt before the dialog is disposed and the design fields are
            // cleared.
            frameCreate(designPath, false);
        }
        designDialog.setVisible(false);
        designDialog.dispose();
        designDialog = null;
        jigDesign = null;
    }
    
    static int _zcnt;
    static int getSeasonIndex()
    {
        // Calendar.MONTH counts from 0, so with _zcnt at 0 March to May give 0, June to August 1,
        // September to November 2, and December to February 3. For example, June is (5 + 10) / 3 =
        // 5, and 5 % 4 = 1. _zcnt shifts the month before the division.
        return ((Calendar.getInstance().get(Calendar.MONTH) + 10 + _zcnt) / 3) % 4;
    }
    
    static Color getSeasonColor()
    {
        switch (getSeasonIndex()) {
        // Any index outside 0 to 3 falls through to the first colour.
        default:
        case 0:
            return new Color(192, 240, 128);
        case 1:
            return new Color(192, 200, 255);
        case 2:
            return new Color(255, 192, 128);
        case 3:
            return new Color(208, 208, 224);
        }
    }
    
    static Color getSeasonLigthColor()
    {
        Color color = getSeasonColor();
        // Each channel is halved and rounded, so (192, 240, 128) becomes (96, 120, 64) and 255
        // becomes 128.
        return new Color(
            Math.round(color.getRed() * 0.5F),
            Math.round(color.getGreen() * 0.5F),
            Math.round(color.getBlue() * 0.5F));
    }
}
