/*
 * Builds a jigsaw cut-line image the same size as a source image. An off-screen image is filled
 * with the background colour and framed, then crossed by nv-1 horizontal and nh-1 vertical cut
 * lines. Each line is a chain of knob shapes taken from a Uvula, joined by curves and bent by
 * transform. Both passes record knob directions in a bits grid through setRotate, and the vertical
 * pass checks that grid with isRight and getBit before fixing each direction. The drawn pixels are
 * then read back and reworked by four in-place scans, and the result is stored for getImage; nh,
 * nv and patternImage mean something only after createImage, and the static bodyColor is rewritten
 * by every call, so all instances share it.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import rabbit.util.Drawer;
import rabbit.util.ImageCreator;
import rabbit.util.PixelsLoader;
import rabbit.util.RabbitConstants;

/**
 * パズルパターン画像の生成
 */
public class JigPattern {
  /** 最小サイズ */
  public static int MINIMUM_W = 160;

  /** パターンの標準サイズ */
  public static int PATTERN_W = 60;

  /** 逆転値 */
  public static final int REVERSE_VALUE = 67;

  /** 北 */
  final static int BIT_N = 2;
  /** 西 */
  final static int BIT_W = 3;
  /** 南 */
  final static int BIT_S = 0;
  /** 東 */
  final static int BIT_E = 1;

  /** 塗りに使うRGB値 */
  static int patternRGB = Color.gray.getRGB();
  /** 背景に使う色 */
  private static Color bodyColor = new Color(0xF0FFE0);
  /** アウトラインに使うRGB値 */
  static int outlineRGB = Color.darkGray.getRGB();
  /** アウトラインに使うRGB値 */
  static int outlineRGB2 = patternRGB;

  /**
   * Only used to create the off-screen drawing image in createImage.
   */
  private Component component;
  /**
   * Source image; only its width and height are read, and the pattern is made at that size.
   */
  private Image image;
  /**
   * Stays null until createImage has run.
   */
  private Image patternImage;
  /**
   * Number of piece columns, set by createImage only when lines are drawn; 0 until then.
   */
  private int nh;
  /**
   * Number of piece rows, set together with nh.
   */
  private int nv;

  /**
   * JigPattern の構築
   * @param image 元画像
   * @param c 画像の生成に使うコンポーネント
   */
  public JigPattern(Image image, Component c) {
    this.image = image;
    this.component = c;
  }

  /**
   * 画像サイズがパターン画像生成に適したサイズかどうかを返す
   * @param w 幅
   * @param h 高さ
   * @return 適しているなら true
   */
  public static boolean isSuitedSize(int w, int h) {
    // Both sides must reach MINIMUM_W; with the default 160, a 200x159 image is rejected.
    if (w < MINIMUM_W || h < MINIMUM_W) {
      return false;
    }
    else
      return true;
  }

  /**
   * パターンを生成する画像のサイズの最小値の取得
   * @return 適したサイズ
   */
  public static Dimension getSuitedSize() {
    // Square of MINIMUM_W, used in the size warning printed by createImage.
    return new Dimension(MINIMUM_W, MINIMUM_W);
  }

  /**
   * パターンの横の個数の取得
   * @return 横の個数
   */
  public int getPatternHorizontal() {
    return nh;
  }

  /**
   * パターンの縦の個数の取得
   * @return 縦の個数
   */
  public int getPatternVertical() {
    return nv;
  }

  /**
   * パターン画像の取得
   * @return パターン画像
   */
  public Image getImage() {
    return patternImage;
  }

  /**
   * パターン画像の大きさの取得
   * @return パターン画像の大きさ
   */
  public Dimension getImageSize() {
    // Reads the source image's size, not patternImage's; the pattern image is created with these
    // dimensions, so they match after createImage.
    return new Dimension(image.getWidth(null),
                         image.getHeight(null));
  }

  /**
   * 背景に使う色の取得
   * @return bodyColor
   */
  public static Color getBodyColor() {
    // Returns the static colour that createImage replaces with the pixel value read back from its
    // image, so it reflects the last call by any instance.
    return bodyColor;
  }

  /**
   * パターン画像の生成
   * パターン画像を生成する画像のサイズがパズルの生成で最小のサイズより小さいと
   * パターンの線を描かない。
   * 
   * @param uvula パターン画像の大きさ等のデータ
   * @return パターン画像
   */
  public Image createImage(Uvula uvula) {
    // Every later step, including the pixel scans, works in these source-image dimensions.
    Dimension d = getImageSize(); // 画像の大きさの取得
    int w = d.width;
    int h = d.height;
    Graphics2D g;
    // Off-screen image local to this call; its Graphics is disposed after drawing and its pixels
    // are copied out before the reference is dropped.
    Image ii = component.createImage(w, h);
    g = (Graphics2D)ii.getGraphics();
    g.setColor(bodyColor);
    g.fillRect(0, 0, w, h);
    // Reading back the filled pixel makes bodyColor exactly the value stored in the image, so the
    // later equality tests against BCKG match background pixels even if the surface altered the
    // requested colour.
    int[] rgb = PixelsLoader.getPixels(ii, 0, 0, 1, 1);
    bodyColor = new Color(rgb[0]);
    Point2D.Float uvuMax = uvula.getMaximumPoint();
    Point2D.Float uvuMin = uvula.getMinimumPoint();

    // Too small or empty knob data: only the filled background is produced, with no frame or
    // lines, and nh and nv keep their old values; the pixel scans below still run.
    if (!isSuitedSize(w, h)) {
      System.err.println("JigPattern.createImage: Image data is small!("
                         + w +  "x" + h + " < " + getSuitedSize() + ")");
    }
    else if (uvuMax.x <= 0 && uvuMax.y <= 0) {
      System.err.println("Illegal uvula!");
    }
    else { // パネル全体の描画
      boolean onMac = RabbitConstants.isMac();
      int i, j, offset;
      int rotate, prevRotate;
      Point r;
      float colX, rowY, colW, rowH, zoom, fw, fh, x, y, px, py, startX, startY;
      Point2D p;
      GeneralPath path = new GeneralPath();
      Uvula base_uvula, r_uvula;
      Color color[];
      boolean flipH, flipV;

      // 外側の長方形を描く
      color = new Color[] {new Color(outlineRGB2), new Color(outlineRGB)};
      // color[0] is outlineRGB2 and color[1] is outlineRGB; lines alternate between them by index,
      // and the frame uses color[1].
      g.setColor(color[1]); // dk.gray
      g.drawRect(0, 0, w - 1, h - 1); // (0,0)からだと、-1が必要
      // Each line clones base_uvula, so reversals made along one line do not carry into the next.
      base_uvula = (Uvula)uvula.clone();
      base_uvula.setMinimumPoint(uvuMin);

      zoom = uvula.getZoom();
      fw = w;                                   // 画像の横幅
      fh = h;                                   // 画像の高さ

      float patternW = PATTERN_W * zoom; // パターンの幅
      float patternH = PATTERN_W * zoom; // パターンの高さ
      // Counts are rounded, then column and row sizes are recomputed so the cells fill the image
      // exactly: w=640 with zoom=1 gives patternW 60, nh=round(10.67)=11 and colW=58.18.
      nh = Math.round(fw / patternW); // 横にくる個数
      nv = Math.round(fh / patternH); // 縦にくる個数
      colW = fw / nh; // 列の幅
      rowH = fh / nv; // 行の幅
      // 最初に配置されるパターン画像の横幅 ( 実数 )
      float uvuW = uvuMax.x - uvuMin.x + 1;
      // 最初に配置されるパターンの位置を求める
      startX = (colW - uvuW) / 2;
      // Knobs are centred in each cell; uvuW serves both axes because the vertical pass draws the
      // same knob rotated.
      startY = (rowH - uvuW) / 2;
      // bits は各ピースの凹凸の向きを保持するもの。
      int[][] bits = new int[nv][];
      // bits[row][col] gets bit 0 from a rotate-2 knob on the line below the cell and bit 1 from a
      // rotate-3 knob on the line to its right.
      for (i = 0; i < nv; i++) {
        bits[i] = new int[nh];
      }
      r = new Point();
      Point2D.Float op0 = new Point2D.Float();
      Point2D.Float op1 = new Point2D.Float();
      // flipH is passed to transform to shift the warp phase; flipV chooses whether even or odd
      // lines start reversed. Each is roughly a coin toss.
      flipH = ((int)(Math.random() * 1000) & 1) == 0;
      flipV = ((int)(Math.random() * 100) & 1) != 0;

      // 横線パターンを描く
      int cnt = (flipV) ? 1 : 0;

      // Line i lies between rows i and i+1 at y=(i+1)*rowH; the frame already covers y=0 and
      // y=h-1.
      for (i = 0, rowY = rowH; i < nv - 1; i++, cnt++, rowY += rowH) {
        // 1行おきに反転する
        r_uvula = (Uvula)base_uvula.clone();
        // Every other line starts reversed, except with chance 15/1000 when nh is at least 3: of
        // 0..999, only the 15 multiples of 67 leave remainder 0.
        if ((cnt & 1) != 0 && (nh < 3 ||
                               (int)(Math.random() * 1000) % REVERSE_VALUE != 0)) {
          r_uvula.reverse(true);
        }

        x = 0;
        y = rowY;
        // Each line starts at the left edge; drawUvulaImage continues from the path's current
        // point.
        path.moveTo(x, y);
        g.setColor(color[i & 1]); // 行ごとに色の交代
        // -1 tells drawUvulaImage this is the first knob, giving a plain quadratic join from the
        // edge.
        prevRotate = -1;
        for (j = 0, colX = startX; j < nh; j++, colX += colW) {
          // Jitter in pixels is a random value in [0,3) times zoom, truncated. zoom=1 gives 0, 1
          // or 2, and 0 is raised to 2, so the result is 1 or 2. zoom=0.5 gives 0 or 1, both below
          // 1.25, so the result is always round(1.25)=1.
          offset = (int)(Math.random() * 100 % 3 * zoom);
          if (zoom < 1) {
            if (offset < 2.5f * zoom)
              offset = Math.round(2.5f * zoom);
          }
          else if (offset < zoom) {
            offset = Math.round(2 * zoom);
          }
          rotate = r_uvula.getRotate(); // 0 or 2(up or down)
          // Recorded before drawing; only rotate 2 sets a bit here.
          setRotate(bits, j, i, rotate);
          switch (rotate) {
          case 0:
            break;
          case 2:
            // A rotate-2 knob moves its segment up by the same jitter.
            offset = -offset;
            break;
          default:
            System.err.println(prevRotate + ": not 0 or 2");
            Jigsaw.exit(1);
          }
          drawUvulaImage(g, path, colX, rowY + offset, r_uvula, prevRotate, fw, fh,
                         op0, op1, flipH);
          prevRotate = r_uvula.getRotate();
          // ほとんどの場合は次のパターンで反転する
          if ((int)(Math.random() * 1000) % REVERSE_VALUE != 0) {
            r_uvula.reverse(true);
          }
        } // for j
        // Closes the line at the right edge with a quadratic whose control point is the midpoint
        // shifted by half the last knob's direction vector.
        x = w - 1.0f;
        y = rowY;
        p = path.getCurrentPoint();
        px = (float)p.getX();
        py = (float)p.getY();
        r = getRotatePoint(prevRotate, zoom);
        path.quadTo(px + (x - px) / 2 + r.x / 2,
                    py + (y - py) / 2 + r.y / 2, x, y);
        if (onMac) {
          Drawer.draw(g, path);
        }
        else {
          g.draw(path);
        }
        // The shared path must be cleared, or the next draw would stroke the earlier lines again.
        path.reset();
      }
      // 縦線を描く
      base_uvula.rotate(BIT_W); // 左に回して処理する
      cnt = (flipV) ? 1 : 0;
      // Line j lies at x=(j+1)*colW, between columns j and j+1.
      for (j = 0, colX = colW; j < nh - 1; j++, colX += colW, cnt++) {
        r_uvula = (Uvula)base_uvula.clone();
        if ((cnt & 1) != 0 && (nv < 3 ||
                               (int)(Math.random() * 1000) % REVERSE_VALUE != 0)) {
          r_uvula.reverse(false);
        }

        x = colX;
        y = 0;
        path.moveTo(x, y); // (colX, 0)
        prevRotate = -1;
        g.setColor(color[j & 1]);
        for (i = 0, rowY = startY; i < nv; i++, rowY += rowH) {
          offset = (int)(Math.random() * 100 % 3 * zoom);
          if (zoom < 1) {
            if (offset < 2.5f * zoom)
              offset = Math.round(2.5f * zoom);
          }
          else if (offset < zoom) {
            offset = Math.round(2 * zoom);
          }
          rotate = r_uvula.getRotate(); // 1 or 3
          // The direction is checked against knobs already recorded around this cell and flipped
          // once if rejected; it is not checked again after the flip.
          if (!isRight(bits, j, i, rotate)) {
            r_uvula.reverse(false);
            rotate = r_uvula.getRotate(); // 1 or 3
          }
          // Sets bit 1 only for rotate 3, so later checks for cells below and to the right see
          // this choice.
          setRotate(bits, j, i, rotate);
          switch (rotate) {
          case 1:
            break;
          case 3:
            // A rotate-3 knob moves its segment left.
            offset = -offset;
            break;
          default:
            System.err.println(prevRotate + ": not 1 or 3");
            Jigsaw.exit(1);
          }
          drawUvulaImage(g, path, colX + offset, rowY, r_uvula, prevRotate, fw, fh,
                         op0, op1, flipH);
          prevRotate = r_uvula.getRotate();
          if ((int)(Math.random() * 1000) % REVERSE_VALUE != 0) {
            r_uvula.reverse(false);
          }
        } // for i
        x = colX;
        // Closes the column at the bottom edge, in the same way rows close at the right edge.
        y = h - 1.0f;  // (x, h)
        p = path.getCurrentPoint();
        px = (float)p.getX();
        py = (float)p.getY();
        r = getRotatePoint(prevRotate, zoom);
        path.quadTo(px + (x - px) / 2 + r.x / 2,
                    py + (y - py) / 2 + r.y / 2, x, y);
        if (onMac) {
          Drawer.draw(g, path);
        }
        else {
          g.draw(path);
        }
        path.reset();
      } // for j
    }
    // All drawing is finished; from here on only the pixel array changes.
    g.dispose();

    // 線に囲まれた孤立した背景色の画素を隣へ寄せる。
    // 画素は一次元配列で扱う。
    rgb = PixelsLoader.getPixels(ii, 0, 0, w, h);
    // Pixels are row-major with i = y*w + x, so i-1 and i+1 are left and right, and i-w and i+w
    // are up and down.
    ii = null;

    int imgSz = rgb.length;
    int BCKG = bodyColor.getRGB();
    boolean hit = false;

    // Forward scan: a background pixel whose four neighbours are all line pixels is joined to
    // background two steps left or up by swapping it with the line pixel between. Border pixels
    // are skipped, which keeps every index below inside the array.
    for (int i = 0; i < imgSz; i++) {
      if (rgb[i] == BCKG) { // 同じ色
        int x = i % w;
        int y = i / w ;
        // 周囲で同じ色がないかをチェック
        if (x == 0 || rgb[i - 1] == BCKG) continue;
        if (x + 1 == w || rgb[i + 1] == BCKG) continue;
        if (y == 0 || rgb[i - w] == BCKG) continue;
        if (y + 1 == h || rgb[i + w] == BCKG) continue;
        hit = false;
        // Swaps left when the pixel above the left neighbour is line colour, or when i-2-w, i-2+w
        // and i-1+w are all background. Afterwards i-1 is background, joining i-2, and i takes the
        // line colour.
        if (x > 1 && rgb[i - 2] == BCKG) { // 1つ左が、隣に一致
          if (rgb[i - 1 - w] != BCKG) {
            rgb[i] = rgb[i - 1];
            rgb[i - 1] = BCKG;
            hit = true;
          }
          else if (rgb[i - 2 - w] == BCKG &&
                   rgb[i - 2 + w] == BCKG && rgb[i - 1 + w] == BCKG) {
            rgb[i] = rgb[i - 1];
            rgb[i - 1] = BCKG;
            hit = true;
          }
        }
        // Tried only if no left move happened; y>1 keeps i-2w inside the array.
        if (!hit && y > 1 && rgb[i - (w * 2)] == BCKG) { // 1つ上が、隣に一致
          if (rgb[i + 1 - w] != BCKG) {
            rgb[i] = rgb[i - w];
            rgb[i - w] = BCKG;
            hit = true;
          }
          else if (rgb[i + 1 - (w * 2)] == BCKG &&
                   rgb[i - 1 - (w * 2)] == BCKG && rgb[i - 1 - w] == BCKG) {
            rgb[i] = rgb[i - w];
            rgb[i - w] = BCKG;
            hit = true;
          }
        }
      } // BCKG
    }
    // Backward scan mirrors the forward one, moving isolated background pixels right or down.
    for (int i = imgSz - 1; i >= 0; i--) {
      if (rgb[i] == BCKG) { // 同じ色
        int x = i % w;
        int y = i / w ;
        // 周囲で同じ色がないかをチェック
        if (x == 0 || rgb[i - 1] == BCKG) continue;
        if (x + 1 == w || rgb[i + 1] == BCKG) continue;
        if (y == 0 || rgb[i - w] == BCKG) continue;
        if (y + 1 == h || rgb[i + w] == BCKG) continue;
        hit = false;
        // x+2<w keeps i+2 on the same row.
        if (x + 2 < w && rgb[i + 2] == BCKG) { // 1つ右が、隣に一致
          if (rgb[i + 1 + w] != BCKG) {
            rgb[i] = rgb[i + 1];
            rgb[i + 1] = BCKG;
            hit = true;
          }
          else if (rgb[i + 2 + w] == BCKG &&
                   rgb[i + 2 - w] == BCKG && rgb[i + 1 - w] == BCKG) {
            rgb[i] = rgb[i + 1];
            rgb[i + 1] = BCKG;
            hit = true;
          }
        }
        if (!hit && y + 2 < h && rgb[i + (w * 2)] == BCKG) { // 1つ下が、隣に一致
          if (rgb[i - 1 + w] != BCKG) {
            rgb[i] = rgb[i + w];
            rgb[i + w] = BCKG;
            hit = true;
          }
          else if (rgb[i - 1 + (w * 2)] == BCKG &&
                   rgb[i + 1 + (w * 2)] == BCKG && rgb[i + 1 + w] == BCKG) {
            rgb[i] = rgb[i + w];
            rgb[i + w] = BCKG;
            hit = true;
          }
        }
      } // BCKG
    }

    // 方向の調整ここまで
    // ここから穴埋め
    for (int i = 0; i < imgSz; i++) {
      // Forward scan over line pixels whose left or upper neighbour is background; a pixel is
      // cleared when its other neighbours match a branch below. Changes are made in place, so each
      // test sees earlier clears, and an edge counts as background.
      if (rgb[i] != BCKG) { // 違う色
        hit = false;
        int x = i % w;
        int y = i / w;
        // Left-side cases clear the pixel when up, down and right are line; or when up and up-left
        // are background and down and right are line; or when up, up-left, down and down-left are
        // background and either right is line or up-right is background.
        if (x == 0 || rgb[i - 1] == BCKG) { // 左が背景
          if (y != 0 && rgb[i - w] != BCKG) {
            if (y + 1 < h && rgb[i + w] != BCKG && x + 1 < w && rgb[i + 1] != BCKG) {
              hit = true;
            }
          }
          else if (x == 0 || y == 0 || rgb[i - 1 - w] == BCKG) {
            if (y + 1 < h && rgb[i + w] != BCKG) {
              if (x + 1 < w && rgb[i + 1] != BCKG) {
                hit = true;
              }
            }
            else if (x == 0 || y + 1 >= h || rgb[i - 1 + w] == BCKG) {
              if (x + 1 < w && rgb[i + 1] != BCKG) {
                hit = true;
              }
              else if (y == 0 || x + 1 >= w || rgb[i + 1 - w] == BCKG) {
                hit = true;
              }
            }
          }
        }
        // Upper-side cases clear the pixel when right, left and down are line; or when right and
        // up-right are background and left and down are line; or when right, up-right, left and
        // up-left are background and either down is line or down-right is background.
        if (!hit && (y == 0 || rgb[i - w] == BCKG)) { // 上が背景
          if (x + 1 < w && rgb[i + 1] != BCKG) {
            if (x > 0 && rgb[i - 1] != BCKG && y + 1 < h && rgb[i + w] != BCKG) {
              hit = true;
            }
          }
          else if (y == 0 || x + 1 >= w || rgb[i + 1 - w] == BCKG) {
            if (x > 0 && rgb[i - 1] != BCKG) {
              if (y + 1 < h && rgb[i + w] != BCKG) {
                hit = true;
              }
            }
            else if (x == 0 || y == 0 || rgb[i - 1 - w] == BCKG) {
              if (y + 1 < h && rgb[i + w] != BCKG) {
                hit = true;
              }
              else if (x + 1 >= w || y + 1 >= h || rgb[i + 1 + w] == BCKG) {
                hit = true;
              }
            }
          }
        }
        // 条件に合えば背景色にする
        if (hit && x > 0 && x + 1 < w && y > 0 && y + 1 < h) {
          // Only interior pixels are cleared, so the one-pixel frame at the image edge survives
          // every scan.
          rgb[i] = BCKG;
        }
      }
    }
    // ここで下から上へ
    for (int i = imgSz - 1; i >= 0; i--) {
      // Backward scan with the same rules mirrored, for line pixels whose lower or right neighbour
      // is background, run from the last pixel upward.
      if (rgb[i] != BCKG) { // 違う色
        hit = false;
        int x = i % w ;
        int y = i / w;
        if (y + 1 >= h || rgb[i + w] == BCKG) { // 下が背景
          if (x != 0 && rgb[i - 1] != BCKG) {
            if (x + 1 < w && rgb[i + 1] != BCKG && y > 0 && rgb[i - w] != BCKG) {
              hit = true;
            }
          }
          else if (x == 0 || y + 1 >= h || rgb[i - 1 + w] == BCKG) {
            if (x + 1 < w && rgb[i + 1] != BCKG) {
              if (y > 0 && rgb[i - w] != BCKG) {
                hit = true;
              }
            }
            else if (x + 1 >= w || y + 1 >= h || rgb[i + 1 + w] == BCKG) {
              if (y > 0 && rgb[i - w] != BCKG) {
                hit = true;
              }
              else if (x == 0 || y == 0 || rgb[i - 1 - w] == BCKG) {
                hit = true;
              }
            }
          }
        }
        if (!hit && (x + 1 >= w || rgb[i + 1] == BCKG)) { // 右が背景
          if (y + 1 < h && rgb[i + w] != BCKG) {
            if (y > 0 && rgb[i - w] != BCKG && x > 0 && rgb[i - 1] != BCKG) {
              hit = true;
            }
          }
          else if (x + 1 >= w || y + 1 >= h || rgb[i + 1 + w] == BCKG) {
            if (y > 0 && rgb[i - w] != BCKG) {
              if (x > 0 && rgb[i - 1] != BCKG) {
                hit = true;
              }
            }
            else if (y == 0 || x + 1 >= w || rgb[i + 1 - w] == BCKG) {
              if (x > 0 && rgb[i - 1] != BCKG) {
                hit = true;
              }
              else if (x == 0 || y + 1 >= h || rgb[i - 1 + w] == BCKG) {
                hit = true;
              }
            }
          }
        }
        // 条件に合えば背景色にする
        if (hit && x > 0 && x + 1 < w && y > 0 && y + 1 < h) {
          rgb[i] = BCKG;
        }
      }
    }
    // ここまで
    patternImage= ImageCreator.createImage(rgb, w, h);
    // The image is kept for getImage; another call replaces it.
    return patternImage;
  }
  /*** createImage ここまで ***/

  /**
   * 曲線上の変位の計算
   * @param point 結果を格納する点
   * @param pitch 横方向の位置
   * @param div 縦方向の位置
   * @param bundle 横方向の分割数
   * @param w 縦方向の分割数
   * @param convex 変位の倍率
   * @param even 位相を反転するかどうか
   * @param reverse 縦方向の線なら true
   * @param reversed 端の扱いを切り替えるかどうか
   * @return point
   */
  Point getCurvePoint(Point point, int pitch, int div, int bundle, int w,
                      float convex, boolean even, boolean reverse, boolean reversed) {
    // Offset is 4.6 times a tent that is 0 at both ends and peaks midway, times convex, times a
    // sine whose phase shifts by π when even. Horizontal case, not reversed, w=10: w becomes 8 and
    // half 4, so div=4 gives 4.6*4*convex*sin(...).
    double te_pi = Math.PI * 2;
    double val, half;
    boolean rd = false;

    // With reverse false only y is offset, with true only x; the branches swap the roles of
    // pitch/bundle and div/w.
    if (!reverse) {
      if (reversed) {
        // At the first and last positions of the sine range, the result is halved.
        if (pitch == 0 || pitch + 2 >= bundle) {
          rd = true;
        }
        pitch++;
        w--;
      }
      else {
        bundle--;
        w -= 2;
      }
      point.x = 0;
      half = w / 2.0;
      val = 4.6 * (half - Math.abs(half - div)) * convex *
            Math.sin((te_pi * pitch) / bundle + ((even) ? Math.PI : 0));
      point.y = (int)Math.round((rd) ? val / 2.0 : val);
    }
    else {
      if (!reversed) {
        if (div == 0 || div + 2 >= w) {
          rd = true;
        }
        div++;
        bundle--;
      }
      else {
        w--;
        bundle -= 2;
      }
      half = bundle / 2.0;
      val = 4.6 * (half - Math.abs(half - pitch)) * convex *
            Math.sin((te_pi * div) / w + ((even) ? Math.PI : 0));
      point.x = (int)Math.round((rd) ? val / 2.0 : val);
      point.y = 0;
    }
    return point;
  }

  /**
   * 座標bits[y][x]に回転方向を示すビットをセットする
   * @param bits 回転方向を示す配列
   * @param x 座標
   * @param y 座標
   * @param dir 回転方向
   */
  void setRotate(int[][] bits, int x, int y, int dir) {
    // ORs rather than assigns, so a cell keeps bits from both passes: 2 sets bit 0, 3 sets bit 1,
    // others add nothing. Bits are never cleared.
    int r;

    switch (dir) {
    case 2:
      r = 1;
      break;
    case 3:
      r = 2;
      break;
    default:
      r = 0;
    }
    bits[y][x] |= r;
  }

  /**
   * 指定方向のビットが1であるかどうかを調べる
   * 北と西は隣のピースのビットを調べる
   * @param bits 回転方向を示す配列
   * @param x 座標
   * @param y 座標
   * @param bit ビット
   * 
   * @return ビットが1であるなら true
   */
  boolean getBit(int[][] bits, int x, int y, int bit) {
    // Each line between two cells is stored once, in the cell above or to the left. North reads
    // bit 0 of bits[y-1][x] and west reads bit 1 of bits[y][x-1], so callers must not ask north on
    // row 0 or west on column 0.
    int r, n;

    switch (bit) {
    case BIT_N:
      r = bits[y - 1][x];
      n = BIT_S;
      break;
    case BIT_W:
      r = bits[y][x - 1];
      n = BIT_E;
      break;
    default:
      r = bits[y][x];
      n = bit;
    }
    if (((r >> n) & 1) != 0) return true;

    return false;
  }

  /**
   * 隣のピースと整合性がとれているかどうかの判定を行う
   * @param bits 回転方向を示す配列
   * @param x 座標
   * @param y 座標
   * @param rotate 回転方向
   *
   * @return 整合性がとれているなら true
   */
  boolean isRight(int[][] bits, int x, int y, int rotate) {
    // xz is true when the candidate knob is direction 3. The rule used depends on the column
    // (first, last two or middle) and the row (top, bottom or middle).
    boolean xz, ret, b, c, s;
    int rotW, rotN, rotS, mx, my;

    xz = (rotate == BIT_W);
    mx = bits[0].length;
    my = bits.length;
    // The brace-less inner chain is complete, so the else further down belongs to x == 0. In the
    // top-left cell, direction 3 is accepted only when bit 0 is clear, and direction 1 only when
    // it is set.
    if (x == 0)
      if (y == 0) {
        b = getBit(bits, x, y, BIT_S);
        ret = (b ^ xz);
      }
      else if (y + 1 >= my) {
        b = getBit(bits, x, y, BIT_N);
        ret = (b == xz);
      }
      else {
        b = getBit(bits, x, y, BIT_N);
        c = getBit(bits, x, y, BIT_S);
        ret = (b == c || b == xz);
      }
    else if (x + 2 >= mx) {
      if (y == 0) {
        rotW = BIT_W;
        rotS = BIT_S;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotS);
        if (c == b) {
          b = getBit(bits, x + 1, y, rotS);
          ret = (b == xz);
        }
        else {
          ret = (b == xz);
        }
      }
      else if (y + 1 >= my) {
        rotW = BIT_W;
        rotN = BIT_N;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotN);
        if (c != b) {
          b = getBit(bits, x + 1, y, rotN);
          ret =  (b ^ xz);
        }
        else {
          ret = (b == xz);
        }
      }
      else {
        rotW = BIT_W;
        rotN = BIT_N;
        rotS = BIT_S;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotN);
        s = getBit(bits, x, y, rotS);
        if (c != s && b != s) {
          ret = (b == xz);
        }
        else {
          b = getBit(bits, x + 1, y, rotN);
          c = getBit(bits, x + 1, y, rotS);
          ret = (b == c || b != xz);
        }
      }
    }
    else {
      // Middle columns compare the candidate with the west, north and south bits already recorded
      // for this cell.
      if (y == 0) {
        rotW = BIT_W;
        rotS = BIT_S;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotS);
        ret = (b == c || c != xz);
      }
      else if (y + 1 >= my) {
        rotW = BIT_W;
        rotN = BIT_N;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotN);
        ret = (b != c || c == xz);
      }
      else {
        rotW = BIT_W;
        rotN = BIT_N;
        rotS = BIT_S;
        b = getBit(bits, x, y, rotW); // B = W
        c = getBit(bits, x, y, rotN);
        if (b == xz || c == xz) {
          ret = true;
        }
        else {
          c = getBit(bits, x, y, rotS);
          ret = (c != xz);
        }
      }
    }
    return ret;
  }

  /**
   * パターン画像の描画
   * @param g Graphicsコンテキスト
   * @param path パスの情報
   * @param dx 始点座標
   * @param dy 始点座標
   * @param r_uvula パターンの情報
   * @param rotate_before 直前のパターンの回転方向 (最初なら負の値)
   * @param w 画像の幅
   * @param h 画像の高さ
   * @param op0 作業用の座標
   * @param op1 作業用の座標
   * @param reverse 変形の向きを反転するかどうか
   */
  void drawUvulaImage(Graphics g, GeneralPath path,
                      float dx, float dy, Uvula r_uvula,
                      int rotate_before,
                      float w, float h,
                      Point2D.Float op0, Point2D.Float op1,
                      boolean reverse) {
    float fx, fy, fox, foy, ex, ey;
    float start_x, start_y;
    float zoom;
    int rotate;
    Point pt, pt0;
    int i;
    int size;
    Curve curve;
    GeneralPath p2;

    // p2 collects the unwarped knob and is rebuilt on each call.
    p2 = new GeneralPath();

    // The knob is joined from where the path currently ends: the line's start or the previous
    // knob's end.
    Point2D p = path.getCurrentPoint();

    ex = (float)p.getX();
    ey = (float)p.getY();
    zoom = r_uvula.getZoom();
    for (i = 0, size = r_uvula.size(); i < size; i++) {
      curve = r_uvula.getCurve(i);
      // The first curve only supplies the knob's start offset and is not drawn.
      if (i == 0) {
        p = curve.getOffset();
        fox = ((Point2D.Float)p).x;
        foy = ((Point2D.Float)p).y;
        // Subtracting foy first makes fy equal the passed dy, so the knob starts at line height
        // while later curves shift up: dy=100 and foy=7 give dy=93 and fy=100.
        dy -= foy;
        fx = fox + dx;
        fy = foy + dy;
        start_x = fx;
        start_y = fy;
        // Only the start point is warped here; the knob's other points are warped below.
        transform(op0, fx, fy, w, h, reverse);
        fx += op0.x;
        fy += op0.y;
        // 直前のパターンからここまでを曲線でつなぐ
        rotate = r_uvula.getRotate();
        pt = getRotatePoint(rotate, zoom);
        // First knob: quadratic with the control at the midpoint plus half the direction vector.
        // Same direction as before: the full vector. Changed direction: a cubic whose controls at
        // one and two thirds are pushed by the old and new vectors.
        if (rotate_before < 0) {
          path.quadTo(ex + (fx - ex) / 2 + pt.x / 2,
                      ey + (fy - ey) / 2 + pt.y / 2, fx, fy);
        }
        else if (rotate == rotate_before) {
          path.quadTo(ex + (fx - ex) / 2 + pt.x,
                      ey + (fy - ey) / 2 + pt.y, fx, fy);
        }
        else {
          pt0 = getRotatePoint(rotate_before, zoom);
          path.curveTo(ex + (fx - ex) / 3 + pt0.x,
                       ey + (fy - ey) / 3 + pt0.y,
                       ex + (fx - ex) * 2 / 3 + pt.x,
                       ey + (fy - ey) * 2 / 3 + pt.y,
                       fx, fy);
        }
        // p2 には変形前のパターンを作る
        p2.moveTo(start_x, start_y); // 曲線の最初だけ手動設定
      }
      else {
        curve.draw(p2, dx, dy, true);
      }
    }
    // 変形しながら path に追加する
    PathIterator pi = p2.getPathIterator(null);
    float[] args = new float[6];

    // The move-to is skipped because path already ends at the warped start. Each quadratic's
    // control and end are warped separately through op0 and op1, which createImage allocates once
    // for all knobs. Other segment types are reported with a stack trace and dropped, not thrown.
    while (!pi.isDone()) {
      int type = pi.currentSegment(args);

      switch (type) {
      case PathIterator.SEG_MOVETO:
        break;
      case PathIterator.SEG_QUADTO:
        transform(op0, args[0], args[1], w, h, reverse); // (x, y)
        transform(op1, args[2], args[3], w, h, reverse);
        path.quadTo(op0.x + args[0], op0.y + args[1],
                    op1.x + args[2], op1.y + args[3]);
        break;
      default:
        new Exception("JigPattern.drawUvulaImage: " +
                      "unknown PathIterator type " + type).printStackTrace();
      }
      pi.next();
    }
  }

  /**
   * 座標に応じた変形量の計算
   * @param point 変形量を格納する点
   * @param x 座標
   * @param y 座標
   * @param w 画像の幅
   * @param h 画像の高さ
   * @param reverse 変形の向きを反転するかどうか
   */
  void transform(Point2D.Float point,
                 float x, float y, float w, float h, boolean reverse) {
    double val;
    double val2;
    double te_pi = Math.PI * 2;
    double fval;
    double val3;

    // No warp unless both sides are at least 2.5×MINIMUM_W: with 160, a 399-pixel side gives
    // (int)159.6=159 and zero offsets.
    if (!isSuitedSize((int)(w / 2.5), (int)(h / 2.5))) {
      point.y = 0;
      point.x = 0;
    }
    else if (w < h) {
      fval = Math.round(w / 2);
      val = Math.sin((te_pi * y) / h + (reverse ? Math.PI : 0));
      val2 = (val * w / 16) * (fval - Math.abs(fval - x)) / fval;
      val3 = Math.round(h / 2);
      val2 *= (val3 - Math.abs(val3 - y)) / val3;
      point.x = Math.round(val2);
      // The y offset takes its phase from x, uses the smaller divisor 25, and reverse shifts it
      // the opposite way from the x offset.
      val = Math.sin((te_pi * x) / w + (reverse ? 0 : Math.PI));
      val2 = (val * w / 25) * (val3 - Math.abs(val3 - y)) / val3;
      val2 *= (fval - Math.abs(fval - x)) / fval;
      point.y = Math.round(val2);
    }
    else {
      fval = Math.round(h / 2);
      val = Math.sin((te_pi * x) / w + (reverse ? Math.PI : 0));
      val2 = (val * h / 16) * (fval - Math.abs(fval - y)) / fval;
      val3 = Math.round(w / 2);
      val2 *= (val3 - Math.abs(val3 - x)) / val3;
      point.y = Math.round(val2);
      val = Math.sin((te_pi * y) / h + (reverse ? 0 : Math.PI));
      val2 = (val * h / 25) * (val3 - Math.abs(val3 - x)) / val3;
      val2 *= (fval - Math.abs(fval - y)) / fval;
      point.x = Math.round(val2);
    }
  } // ここまで

  /**
   * 回転点座標の計算
   * 回転の方向により座標の変化が異なるので、
   * 回転方向に従って仮の座標を得る
   * @param rotate 回転方向
   * @param zoom 倍率
   * @return 回転座標
   */
  static Point getRotatePoint(int rotate, float zoom) {
    Point p = new Point();
    // Vector of length round(4*zoom) pointing down, right, up or left for 0 to 3, with screen y
    // growing downward; any other value is treated as 0. zoom=1.5 with rotate 3 gives (-6,0).
    int len = Math.round(zoom * 4);

    switch (rotate) {
    case 0:
    default:
      p.x = 0;
      p.y = len;
      break;
    case 1:
      p.x = len;
      p.y = 0;
      break;
    case 2:
      p.x = 0;
      p.y = -len;
      break;
    case 3:
      p.x = -len;
      p.y = 0;
      break;
    }

    return p;
  }

}
