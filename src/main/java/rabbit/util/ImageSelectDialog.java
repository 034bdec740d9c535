/*
 * Lets the user pick one image from a set of files and folders. setImages expands the folders into
 * files with findFile and returns at once, leaving a background thread to load every readable
 * image, and every frame of each GIF, behind a modal progress dialog with a stop button. When more
 * than one image loads, a grid of square thumbnails tinted by the current season is shown in a
 * selection dialog. The chosen image and its file are kept in _data and handed to the subclass's
 * selected method on that background thread. The stop flag and the finished flag are one-element
 * arrays shared between the loader thread, the dialog's listener and the stop button.
 */
package rabbit.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

import rabbit.scut.WindowsShortcut;

/**
 * Subclasses implement selected to receive the result, because setImages delivers it later from
 * another thread rather than by return value.
 */
public abstract class ImageSelectDialog {

    private static final String _LOAD_IMAGE_TITLE =
        "画像の読み込み";
    private static final String _LOAD_IMAGE_TEXT =
        "画像を読み込んでいます…";
    private static final String _SELECT_IMAGE_TITLE =
        "画像の選択";
    private static final String _STOP_TEXT =
        "停止";
    /**
     * Formatted with the number of files already collected, a multiple of 1000, when findFile asks
     * whether to go on.
     */
    private static final String _LARGE_LIST_TEXT =
        "読み込むファイルが %d 件を超えます。処理を続けますか？";
    /**
     * Side in pixels of each square thumbnail tile, and the length the shorter side of each image
     * is scaled to.
     */
    private static final int _ICON_WIDTH =
        80;
    /**
     * Used to bring the caller's window to the front when the progress dialog opens and to create
     * the offscreen tile images.
     */
    private JFrame _frame;
    /**
     * Text shown beside the preview at the top of the selection dialog.
     */
    private String _guidance;
    /**
     * I_IMAGE and I_FILE index the two-element Object[] pairs {image, file} built while loading.
     */
    private static final int I_IMAGE = 0;
    private static final int I_FILE  = 1;
    /**
     * Divisor used by setUnitIncriment, so each scroll step moves one hundredth of the scroll
     * bar's maximum.
     */
    private static final int _INCRIMENT_VALUE = 100;
    /**
     * Holds the last selection and is not reset at the start of setImages, so a cancelled or empty
     * run leaves the previous value (or null) in place.
     */
    private Data _data;
    /**
     * Added to the month in getSeasonIndex, so every 3 added moves the result on by one season.
     */
    private static int _monthShift;


    /**
     * 選択された画像データ
     *
     * @see ImageSelectDialog.setImages
     *
     */
    public class Data {
        /** 選択された画像 */
        public Image image;
        /** 画像のファイル */
        public File file;

        /**
         * 画像選択処理結果保持領域の生成
         *
         * @param timage 選択された画像
         * @param tfile 画像のファイル
         *
         */
        public Data(
            Image timage,
            File tfile){
            image = timage;
            file  = tfile;
        }

    }

    /**
     * 画像選択ダイアログの生成.
     * @param frame 親となるフレーム
     * @param guidance ガイダンス
     */
    public ImageSelectDialog(JFrame frame, String guidance){
        // A null frame is replaced by a new, never-shown JFrame, because _frame is needed later
        // for toFront() and createImage(); addNotify makes it displayable, which createImage
        // needs.
        _frame = (frame == null) ? new JFrame() : frame;
        if (frame == null) _frame.addNotify();
        _guidance = guidance;
    }

    /**
     * 画像が選択された時に呼び出される
     *
     * @param data 選択された画像データ
     *
     */
    public abstract void selected(Data data);

    /**
     * 現在選択されている画像データを返す
     * @return 選択された画像データ
     */
    public Data getData(){
        // _data is written on the loader thread just before selected is called, so until then this
        // returns the previous selection or null.
        return _data;
    }

    /**
     * 画像の選択
     *
     * @param objs 画像もしくは、当該ファイルを含むフォルダ
     * @throws IOException
     */
    public void setImages(Object[] objs)
      throws IOException{
        // Only File elements of objs are kept; anything else is dropped without notice.
        ArrayList<File> flist = new ArrayList<File>();
        int len = objs.length;
        for (int i=0; i<len; i++){
            if (objs[i] instanceof File){
                flist.add((File) objs[i]);
            }
        }
        File[] tafile = flist.toArray(
            new File[flist.size()]);
        flist.clear();
        // The boolean from findFile is not checked, so if the user stops at a 1000-file prompt,
        // the files gathered before that point are still loaded.
        findFile(tafile, flist);
        final File[] afile = flist.toArray(new File[flist.size()]);
        // One-element arrays let the anonymous listeners and threads below share and change these
        // values, since captured locals must be final.
        final JDialog[] dwait = new JDialog[1];
        // Modal with no owner, so setVisible(true) blocks its caller until dispose; that is why it
        // is shown from a separate thread.
        dwait[0] = new JDialog((Frame) null, _LOAD_IMAGE_TITLE, true);
        final JLabel lMessage = createGuidanceMessage(_LOAD_IMAGE_TEXT);
        // A single space rather than empty text, so the label keeps the height of one line when
        // the dialog is packed.
        final JLabel lPath = new RenderingLabel(" ");
        final boolean[] isStop = new boolean[1];
        RenderingButton bStop =
            new RenderingButton(_STOP_TEXT);
        bStop.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    // Read by the loader before each file and before each GIF frame, so the file
                    // or frame in progress finishes before loading stops.
                    isStop[0] = true;
                }
            }
        );
        JPanel pMessage = new JPanel();
        JPanel pPath = new JPanel();
        JPanel pButton = new JPanel();
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(800, 200));
        pMessage.setLayout(new GridBagLayout());
        pPath.setLayout(new GridBagLayout());
        pButton.setLayout(new GridBagLayout());
        panel.setLayout(new GridBagLayout());
        SetLayout.constraint(
            pMessage, lMessage,
            0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,
            2, 16, 0, 4, 0, 0);
        SetLayout.constraint(
            pMessage, new JPanel(),
            9, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NONE, GridBagConstraints.WEST,
            0, 0, 0, 0, 0, 0);
        SetLayout.constraint(
            pPath, lPath,
            0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,
            2, 12, 2, 4, 0, 0);
        SetLayout.constraint(
            pPath, new JPanel(),
            9, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
        SetLayout.constraint(
            pButton, bStop,
            0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
            GridBagConstraints.CENTER,
            8, 0, 4, 0, 0, 0);
        SetLayout.constraint(
            panel, pMessage, 0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            0, 0, 0, 0, 0, 0);
        SetLayout.constraint(
            panel, pPath, 0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            0, 0, 0, 0, 0, 0);
        SetLayout.constraint(
            panel, pButton, 0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            0, 0, 0, 0, 0, 0);
        dwait[0].getContentPane().add(panel);
        dwait[0].pack();
        MoveWindow.toCenter(dwait[0]);
        // All loading and the selection dialog run here, so setImages returns before anything is
        // chosen.
        new Thread(){
            public void run(){
                // The array is also the lock shared with windowOpened.
                final boolean[] isFinished = new boolean[1];
                try{
                    ArrayList<Object[]> olist = new ArrayList<Object[]>();
                    // The blocking modal setVisible runs on this extra thread so the loader keeps
                    // working while the dialog is up.
                    Thread th = new Thread(){
                        public void run(){
                            dwait[0].setVisible(true);
                        }
                    };
                    dwait[0].addWindowListener(
                        new WindowAdapter(){
                            // Loading may finish before the dialog has opened. Checking isFinished
                            // here under the same lock as the loader disposes a late-opening
                            // dialog at once.
                            public void windowOpened(WindowEvent evt){
                                synchronized (isFinished){
                                    if (isFinished[0]){
                                        dwait[0].dispose();
                                    }
                                }
                                _frame.toFront();
                            }
                        }
                    );
                    int len = afile.length;
                    for (int i=0; i<len; i++){
                        // The progress dialog is started only when the second file begins, so a
                        // single file never shows it and an empty list never starts the thread.
                        if (i == 1){
                            th.start();
                        }
                        if (isStop[0]){
                            break;
                        }
                        File file = afile[i];
                        String name = file.getName();
                        // A shortcut is replaced by its target; a target that is not a regular
                        // file is skipped. name still holds the shortcut's own name, so getSuffix
                        // returns null for it and the target is read as a single image by
                        // ImageIO.read.
                        if (name.endsWith(".lnk")
                                && WindowsShortcut.isPotentialValidLink(file)){
                            WindowsShortcut scut = new WindowsShortcut(file);
                            file = new File(scut.getRealFilename().trim());
                            if (!file.isFile()){
                                /**
                                 * リンク先はファイルではない
                                 */
                                continue;
                            }
                        }
                        String suffix = getSuffix(name);
                        // Every file that is not a .gif, including ones with unknown suffixes, is
                        // tried with ImageIO.read.
                        if (!("gif".equals(suffix))){
                            try {
                                BufferedImage image = ImageIO.read(file);
                                // ImageIO.read returns null when no installed reader accepts the
                                // file, so such files are skipped without an error.
                                if (image != null){
                                    olist.add(new Object[] { image, file });
                                    // For example, after the third image is loaded the message
                                    // ends in " 3", followed by the current path in the label
                                    // below.
                                    lMessage.setText(
                                        _LOAD_IMAGE_TEXT + " " + olist.size());
                                    lPath.setText(file.getPath());
                                }
                            }catch (Exception e){
                                // A failure on one file shows its message and path in an error
                                // dialog, and the loop goes on with the next file.
                                JPanel pBase = new JPanel();
                                pBase.setLayout(new GridBagLayout());
                                SetLayout.constraint(
                                    pBase, new RenderingLabel(e.getMessage()),
                                    0, 0, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.HORIZONTAL,
                                    GridBagConstraints.WEST,
                                    0, 2, 0, 2, 0, 0);
                                SetLayout.constraint(
                                    pBase, new RenderingLabel(file.getPath()),
                                    0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.HORIZONTAL,
                                    GridBagConstraints.WEST,
                                    2, 2, 0, 2, 0, 0);
                                MessageDialog.errorMessage(
                                    new JScrollPane(pBase));
                            }
                        }else{
                            /**
                             * GIF は複数読み込めるので、
                             * ImageReaderの機能を使う。
                             */
                            Iterator<ImageReader> readers =
                                ImageIO.getImageReadersBySuffix(suffix);
                            // With no reader for the suffix, the GIF is skipped without notice.
                            if (readers.hasNext()){
                                ImageReader reader = readers.next();
                                // The stream is closed however the frames end; dispose
                                // does not close it.
                                try (ImageInputStream stream = 
                                        ImageIO.createImageInputStream(file)) {
                                    reader.setInput(stream);
                                    // The bound is never reached; reader.read(j) throws
                                    // IndexOutOfBoundsException once j passes the last frame, and
                                    // that ends the loop.
                                    for (int j=0; j<Integer.MAX_VALUE; j++){
                                        if (isStop[0]){
                                            break;
                                        }
                                        // Each frame becomes its own entry paired with the same
                                        // file, so one GIF can fill several tiles.
                                        olist.add(
                                            new Object[]{ reader.read(j), file });
                                        lMessage.setText(
                                            _LOAD_IMAGE_TEXT + " " + olist.size());
                                        // Frame numbers shown are 1-based, so the first frame of
                                        // a.gif shows as "a.gif 1".
                                        lPath.setText(file.getPath() + " " + (j + 1));
                                    }
                                }catch (IndexOutOfBoundsException e){
                                    // 最後のフレームまで読み込んだ
                                }catch (IOException e){
                                    // Frames read before the error stay in olist.
                                    MessageDialog.errorMessage(e);
                                }
                                reader.dispose();
                            }
                        }
                    }
                    // The lock pairs with windowOpened: disposing and setting the flag together
                    // means the dialog cannot be left open.
                    synchronized (isFinished){
                        dwait[0].dispose();
                        isFinished[0] = true;
                    }
                    len = olist.size();
                    // With nothing loaded, tobj stays null and _data keeps its earlier value
                    // before selected is called.
                    if (len > 0){
                        Object[] tobj = null;
                        if (len == 1){
                            /**
                             * 1つしか無ければ選択する意味がない
                             */
                            tobj = olist.get(0);
                        }else{
                            final JLabel lSelect = createGuidanceMessage(_guidance);
                            JPanel pImages = new JPanel();
                            pImages.setLayout(new GridBagLayout());
                            // Arrays.sort on objects is stable, so frames of one GIF, which have
                            // equal paths, keep their frame order after sorting by path.
                            Object[][] dobj = olist.toArray(new Object[len][]);
                            /**
                             * パス順にソート
                             */
                            Arrays.sort(dobj, new Comparator<Object[]>(){
                                public int compare(Object[] prev, Object[] next){
                                    return ((File) prev[I_FILE]).getPath().compareTo(
                                        ((File) next[I_FILE]).getPath());
                                }
                            }
                            );
                            int maxw = 0;
                            int maxh = 0;
                            for (int i=0; i<len; i++){
                                BufferedImage image = (BufferedImage) dobj[i][I_IMAGE];
                                int w = image.getWidth();
                                int h = image.getHeight();
                                float per = (float) _ICON_WIDTH / Math.max(w, h);
                                maxw = Math.max(maxw, Math.round(per * w));
                                maxh = Math.max(maxh, Math.round(per * h));
                            }
                            final JLabel lIcon = new JLabel();
                            lIcon.setBorder(new EtchedBorder());
                            final ActionListener actionListener = new ActionListener(){
                                public void actionPerformed(ActionEvent evt){
                                    AbstractButton button = (AbstractButton) evt.getSource();
                                    lIcon.setIcon(button.getIcon());
                                    lIcon.setToolTipText(
                                        button.getToolTipText());
                                }
                            };
                            final JButton[] abOk = new JButton[1];
                            MouseListener mouseListener = new MouseAdapter(){
                                public void mouseReleased(MouseEvent evt){
                                    // 何もしない
                                }
                                public void mousePressed(MouseEvent evt){
                                    // 何もしない
                                }
                                public void mouseClicked(MouseEvent evt){
                                    if (evt.getButton() == MouseEvent.BUTTON1
                                            && evt.getClickCount() == 2){
                                        abOk[0].doClick();
                                    }
                                }
                            };
                            // Fills each tile before the image is drawn, so it shows through
                            // transparent pixels.
                            Color color = getSeasonDarkColor();
                            ButtonGroup bg = new ButtonGroup();
                            for (int i=0; i<len; i++){
                                BufferedImage image =
                                    (BufferedImage) dobj[i][I_IMAGE];
                                int w = image.getWidth();
                                int h = image.getHeight();
                                // The shorter side is scaled to 80 and the image is centered, so
                                // the overflow of the longer side is cropped. For example, 200x100
                                // gives per 0.8, dw 160, dh 80, drawn at x (80-160)/2 = -40, y 0,
                                // so a 40-pixel strip is cut from each side.
                                float per = (float) _ICON_WIDTH / Math.min(w, h);
                                int dw = Math.round(per * w);
                                int dh = Math.round(per * h);
                                Image dimage = _frame.createImage(_ICON_WIDTH, _ICON_WIDTH);
                                Graphics g = dimage.getGraphics();
                                g.setColor(color);
                                g.fillRect(0, 0, _ICON_WIDTH, _ICON_WIDTH);
                                g.drawImage(
                                    image, 
                                    (_ICON_WIDTH - dw) / 2, (_ICON_WIDTH - dh) / 2, 
                                    dw, dh, 
                                    0, 0, w, h,
                                    null);
                                // The tile's tooltip holds the full path, which actionListener
                                // copies to the preview label along with the icon.
                                JToggleButton tb = new JToggleButton(new ImageIcon(dimage));
                                dimage.flush();
                                g.dispose();
                                tb.setMargin(new Insets(2, 2, 2, 2));
                                tb.setToolTipText(((File) dobj[i][I_FILE]).getPath());
                                bg.add(tb);
                                tb.addActionListener(actionListener);
                                tb.addMouseListener(mouseListener);
                                // Each image adds three components in this order: tile, number
                                // label, filler. Five tiles fit in each row pair; for example, i =
                                // 7 puts the tile at x 4, y 2 and its number "  8" at x 4, y 3.
                                // Because the first component is the first tile, clicking it
                                // before the dialog opens leaves one tile selected and previewed,
                                // and the loop after the dialog reads every third component as a
                                // tile.
                                SetLayout.constraint(
                                    pImages, tb,
                                    (i % 5) * 2, (i / 5) * 2, 2, 1, 0.0, 0.0,
                                    GridBagConstraints.NONE,
                                    GridBagConstraints.WEST,
                                    2, 2, 0, 2, 0, 0);
                                SetLayout.constraint(
                                    pImages, new JLabel(String.format("%3d", i + 1)),
                                    (i % 5) * 2, (i / 5) * 2 + 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.NONE,
                                    GridBagConstraints.NORTHWEST, 0, 4, 2, 0, 0, 0);
                                SetLayout.constraint(
                                    pImages, new JPanel(),
                                    (i % 5) * 2 + 1, (i / 5) * 2 + 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.HORIZONTAL,
                                    GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
                            }
                            ((AbstractButton) pImages.getComponents()[0]).doClick();
                            JPanel pHead = new JPanel();
                            JPanel pBody = new JPanel();
                            JPanel pBase = new JPanel();
                            final JScrollPane sp = new JScrollPane(pImages);
                            pHead.setLayout(new GridBagLayout());
                            pBody.setLayout(new GridBagLayout());
                            pBase.setLayout(new GridBagLayout());
                            SetLayout.constraint(
                                pHead, lIcon,
                                0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.BOTH,
                                GridBagConstraints.WEST, 2, 2, 2, 2, 0, 0);
                            SetLayout.constraint(
                                pHead, lSelect,
                                1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                                GridBagConstraints.WEST, 2, 2, 8, 0, 0, 0);
                            SetLayout.constraint(
                                pHead, new JPanel(),
                                9, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NONE,
                                GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
                            SetLayout.constraint(
                                pBody, sp,
                                0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
                            SetLayout.constraint(
                                pBase, pHead,
                                0, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.HORIZONTAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
                            SetLayout.constraint(
                                pBase, pBody,
                                0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.BOTH,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
                            // setOkButton hands over the dialog's OK button, so a double click on
                            // a tile can press it, and it also sets the scroll step of sp at that
                            // point.
                            MessageDialog.setQuestionTitle(_SELECT_IMAGE_TITLE);
                            MessageDialog.setOperator(
                                new MessageOperator(){
                                    public void setOkButton(JButton bOk){
                                        setUnitIncriment(sp, _INCRIMENT_VALUE);
                                        abOk[0] = bOk;
                                    }
                                });
                            // Widens the content by 50 pixels beyond its preferred width.
                            Dimension d = pBase.getPreferredSize();
                            d.width += 50;
                            pBase.setPreferredSize(d);
                            // The result 0 means OK; any other value selects nothing.
                            int ans = MessageDialog.select2Message(pBase);
                            // Cleared as soon as the dialog returns, so the operator applies only
                            // to this selection.
                            MessageDialog.setOperator(null);
                            // Only OK takes the selected tile; Cancel or closing the dialog takes
                            // none. Tile images are flushed here because the buttons are
                            // discarded.
                            Component[] acmp = pImages.getComponents();
                            for (int i=0; i<len; i++){
                                // i * 3 skips each tile's number label and filler, following the
                                // add order above.
                                JToggleButton tb = (JToggleButton) acmp[i * 3];
                                if (ans == 0 && tb.isSelected()){
                                    tobj = dobj[i];
                                }
                                ((ImageIcon) tb.getIcon()).getImage().flush();
                            }
                        }
                        // tobj stays null after Cancel, so _data is only replaced by a confirmed
                        // choice or by the single loaded image.
                        if (tobj != null){
                            BufferedImage timage = (BufferedImage) tobj[I_IMAGE];
                            File tfile = (File) tobj[I_FILE];
                            _data = new Data(timage, tfile);
                        }
                    }
                    // Called after every run that ends without an exception, including ones where
                    // nothing was loaded or selection was cancelled; the subclass must accept an
                    // unchanged or null _data.
                    selected(_data);
                }catch (Exception e){
                    // On any exception the progress dialog is closed and the error shown, and
                    // selected is not called.
                    dwait[0].dispose();
                    MessageDialog.errorMessage(e);
                }
            }
        }.start();
    }

    /**
     * フォルダ以下のファイルを検索
     *
     * @param afile 対象フォルダのリスト
     * @param list ファイルの格納先リスト
     * @returns false 中断
     *
     */
    private boolean findFile(
        File[] afile,
        ArrayList<File> list){
        // File.listFiles returns null for a folder it cannot list, so such a folder adds nothing
        // and the search goes on.
        if (afile == null){
            return true;
        }
        int len = afile.length;
        for (int i=0; i<len; i++){
            // Folders are searched depth first; entries that are neither a folder nor a regular
            // file are ignored.
            if (afile[i].isDirectory()){
                if (!findFile(afile[i].listFiles(), list)){
                    return false;
                }
            }else if (afile[i].isFile()){
                int size = list.size();
                // The check runs before adding, so the prompt appears as the 1001st, 2001st and
                // later files are reached; any answer other than 0 returns false, and every level
                // of the recursion passes that false straight up.
                if (size != 0 && size % 1000 == 0){
                    if (MessageDialog.select2Message(
                            String.format(_LARGE_LIST_TEXT, size)) != 0){
                        return false;
                    }
                }
                list.add(afile[i]);
            }
        }
        return true;
    }

    /**
     * ガイダンス文の作成
     *
     * @param message 文
     * @returns 作成されたガイダンス文のラベル
     *
     */
    private JLabel createGuidanceMessage(String message){
        return new RenderingLabel(message);
    }

    /**
     * 対応する画像形式であれば
     * その拡張子を返す
     *
     * @param name ファイル名
     * @returns 名前に応じて png, jpg, jpeg, gif、該当しなければ null
     *
     */
    private static String getSuffix(String name){
        String[] asuffix =
            new String[] {
                ".png",
                ".jpg",
                ".jpeg",
                ".gif",
            };
        // Matching ignores case, so "Photo.JPEG" gives "jpeg"; ".jpeg" does not end in ".jpg", so
        // the two never overlap.
        String lname = name.toLowerCase();
        int len = asuffix.length;
        for (int i=0; i<len; i++){
            if (lname.endsWith(asuffix[i])){
                // The leading dot is removed; setImages only compares the result with "gif".
                return asuffix[i].substring(1, asuffix[i].length());
            }
        }
        return null;
    }

    /**
     * 季節情報を返す
     *
     * @returns 0, 1, 2, 3 に応じて、春, 夏, 秋, 冬
     *
     */
    private static int getSeasonIndex(){
        // Calendar.MONTH is 0-based. With _monthShift 0: March (2) gives 12/3%4 = 0, June gives 1,
        // September gives 2, and December, January and February give 3.
        return (Calendar.getInstance().get(Calendar.MONTH) + 10 + _monthShift) / 3 % 4;
    }

    /**
     * 季節に応じた色を返す
     *
     * @returns 季節に応じた色
     *
     */
    private static Color getSeasonColor(){
        // Index 1 gives light blue, 2 light orange, 3 pale grey-blue, and index 0 falls to the
        // default light green.
        switch (getSeasonIndex()){
        case 1:
            return new Color(208, 224, 255);
        case 2:
            return new Color(255, 224, 144);
        case 3:
            return new Color(232, 240, 248);
        default:
            return new Color(202, 255, 208);
        }
    }

    /**
     * 季節に応じた濃い色を返す
     *
     * @returns 季節に応じた濃い色
     *
     */
    private static Color getSeasonClearColor(){
        // Stronger colors for the same seasons, in the same order as getSeasonColor.
        switch (getSeasonIndex()){
        case 1:
            return new Color(16, 32, 240);
        case 2:
            return new Color(144, 80, 8);
        case 3:
            return new Color(105, 108, 112);
        default:
            return new Color(2, 160, 8);
        }
    }

    /**
     * 季節に応じた暗い色を返す
     *
     * @returns 季節に応じた暗い色
     *
     */
    private static Color getSeasonDarkColor(){
        // Each channel of getSeasonColor is multiplied by its factor and rounded. For index 0,
        // (202, 255, 208) with factors 0.7, 0.8, 0.7 gives (141, 204, 146).
        float r = 0.7f;
        float g = 0.7f;
        float b = 0.7f;
        int index = getSeasonIndex();
        if (index == 0){
            g = 0.8f;
        }else if (index == 0){
            b = 0.8f;
        }else if (index == 0){
            r = 0.8f;
            g = 0.8f;
        }
        Color color = getSeasonColor();
        return new Color(Math.round(r * color.getRed()),
                         Math.round(g * color.getGreen()),
                         Math.round(b * color.getBlue()));
    }

    /**
     * 季節に応じた濃い暗い色を返す
     *
     * @returns 季節に応じた濃い暗い色
     *
     */
    private static Color getSeasonDeepDarkColor(){
        // Same scheme with lower factors. For index 0, (202, 255, 208) with 0.4, 0.5, 0.4 gives
        // (81, 128, 83), since Math.round takes 127.5 up to 128.
        float r = 0.4f;
        float g = 0.4f;
        float b = 0.4f;
        int index = getSeasonIndex();
        if (index == 0){
            g = 0.5f;
        }else if (index == 0){
            b = 0.6f;
        }else if (index == 0){
            r = 0.5f;
            g = 0.5f;
        }
        Color color = getSeasonColor();
        return new Color(Math.round(r * color.getRed()),
                         Math.round(g * color.getGreen()),
                         Math.round(b * color.getBlue()));
    }

    /**
     * スクロールバーの単位移動量を
     * 最大値の per 分の 1 に設定する。
     * @param pane スクロールペイン
     * @param per 最大値の分割数
     */
    private static void setUnitIncriment(JScrollPane pane, int per){
        JScrollBar bar = pane.getVerticalScrollBar();
        int max = bar.getMaximum();
        // Integer division: a maximum of 2000 with per 100 gives a step of 20 pixels, and a
        // maximum below 100 gives 0.
        bar.setUnitIncrement(max / per);
        bar = pane.getHorizontalScrollBar();
        max = bar.getMaximum();
        bar.setUnitIncrement(max / per);
    }
}
