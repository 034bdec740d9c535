/*
 * One row of the finish view: a puzzle's icon, size, piece count, directory, name, player, date,
 * play time and hint flag. Selection and anchor flags ride along for the table but are neither
 * saved nor loaded. saveProperties and loadProperties write and read the fields in the same fixed
 * order, with the icon as a pixel array plus its width. Directory and name pass through
 * JigDesktop.cleanPath when set, loaded and read. equals compares player names only, and clone
 * shares the icon.
 */
package rabbit.jig;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.swing.ImageIcon;

import rabbit.util.ImageCreator;
import rabbit.util.Indicator;
import rabbit.util.PixelsLoader;

/** FinishTableModelで使用される、各パズル情報を格納するクラスです。<br>
 * ファイナリングVIEWではこれを１行とみなし、テーブルに表示します。<br>
 * クローンの作成などが行えます。<br><br>
 * <div align=right>
 * FinishProperties<BR>FinishTableModel<BR>FinishTable
 * </div>
 * */
public class FinishData
{
	/**
	 * Also used by FinishCellRenderer to size the icon label.
	 */
	static final int ICON_WIDTH = 48; //フルのアイコンサイズ。
	private ImageIcon icon;
	private int width, height, piecesCount;
	private String parent, name, playerName;
	private Date date;
	private long time;
	private boolean isHint;
	/**
	 * Used only for table selection; saveProperties does not write them, but clone copies them.
	 */
	private boolean isSelection, isAnchor; //選択されたか。尻尾が選択されているか。


	/** 新しく空のFinishDataを作成します。<br><br>*/
	public FinishData() {}

	/** サイズ、アイコン、ピース数などを指定しながらパズル情報を作成します。<br><br>
	 * @param icon そのパズルのアイコン。
	 * @param width そのパズルの横幅。
	 * @param height そのパズルの高さ。
	 * @param piecesCount そのパズルのピース数。
	 * @param parentDirectory そのパズルを保存しているディレクトリ名。
	 * @param name そのパズルの名前。
	 * @param playerName プレイヤーの名前。
	 * @param date プレイ日。
	 * @param time プレイ時間。
	 * @param isHint ヒントを出している場合は、true。
	 * */
	public FinishData(ImageIcon icon, int width, int height, int piecesCount, String parentDirectory,
		String name, String playerName, Date date, long time, boolean isHint)
	{
		this.icon = icon;
		this.width = width;
		this.height = height;
		this.piecesCount = piecesCount;
		// Paths are cleaned here, again in loadProperties and again in the getters.
		this.parent = JigDesktop.cleanPath(parentDirectory);
		this.name = JigDesktop.cleanPath(name);
		this.playerName = playerName;
		this.date = date;
		this.time = time;
		this.isHint = isHint;
	}

	/** FinishDataの情報をストリームから読み込みます。<br>
	 * アイコンはピクセルデータの形で読み込みます。<br>
	 * */
	public void loadProperties(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		// Reads must match saveProperties field for field; a wrong type at a readObject step
		// throws ClassCastException.
		int [] pixels = (int [])ois.readObject();
		int w = ois.readInt();
		// Height is derived: 2304 pixels with w 48 gives 48 rows. A width of 0 throws
		// ArithmeticException.
		Image image = ImageCreator.createImage(pixels, w, pixels.length / w);
		icon = new ImageIcon(image);

		width = ois.readInt();
		height = ois.readInt();
		piecesCount = ois.readInt();
		parent = JigDesktop.cleanPath((String)ois.readObject());
		name = JigDesktop.cleanPath((String)ois.readObject());
		playerName = (String)ois.readObject();
		date = (Date)ois.readObject();
		time = ois.readLong();
		isHint = ois.readBoolean();
	}
	/** FinishDataの情報をストリームへ書き込みます。<br>
	 * アイコンはピクセルデータの形で書き込みます。<br>
	 * */
	public void saveProperties(ObjectOutputStream oos) throws IOException
	{
		Image image = icon.getImage();
		// The image must be fully loaded, since Image.getWidth and getHeight return -1 while the
		// size is unknown.
		int w = image.getWidth(null);
		int [] pixels = PixelsLoader.getPixels(image, 0, 0, w, image.getHeight(null));
		oos.writeObject(pixels);
		// The width goes after the pixels because loadProperties needs both to rebuild the image.
		oos.writeInt(w);

		oos.writeInt(width);
		oos.writeInt(height);
		oos.writeInt(piecesCount);
		oos.writeObject(parent);
		oos.writeObject(name);
		oos.writeObject(playerName);
		oos.writeObject(date);
		oos.writeLong(time);
		oos.writeBoolean(isHint);
	}

	public void setSelection(boolean boo)
	{
		isSelection = boo;
	}
	public void setAnchorSelection(boolean boo)
	{
		isAnchor = boo;
	}
	public boolean isSelection()
	{
		return isSelection;
	}
	public boolean isAnchorSelection()
	{
		return isAnchor;
	}

	/** アイコンを返します。<br><br>*/
	public ImageIcon getIcon()
	{
		return icon;
	}
	/** 幅を返します。<br><br>*/
	public int getWidth()
	{
		return width;
	}
	/** 高さを返します。<br><br>*/
	public int getHeight()
	{
		return height;
	}
	/** ピース数を返します。<br><br>*/
	public int getPiecesCount()
	{
		return piecesCount;
	}
	/** この情報の概要を保存してあるディレクトリを返します。<br><br>*/
	public String getParent()
	{
		return JigDesktop.cleanPath(parent);
	}
	/** この情報の概要の名前を返します。<br><br>*/
	public String getName()
	{
		return JigDesktop.cleanPath(name);
	}
	/** この情報のプレイヤー名を返します。<br><br>*/
	public String getPlayerName()
	{
		return playerName;
	}
	/** プレイヤー名を書き込みます。<br><br>*/
	public void setPlayerName(String playerName)
	{
		this.playerName = playerName;
	}
	/** この情報のプレイ日を返します。<br><br>*/
	public Date getDate()
	{
		return date;
	}
	/** この情報のプレイ時間を返します。<br><br>*/
	public long getTime()
	{
		return time;
	}

	/** ヒントがオンの状態でプレイした場合、trueを返します。<br><br>*/
	public boolean isHint()
	{
		return isHint;
	}
	/** プレイ時間を文字列で返します。<br>ヒントを出してプレイした場合は先頭に@をつけます。<br><br>*/
	public String getTimeFormat()
	{
		// A hint game gets "@" in front of the formatted time, so such rows stand apart.
		String timeFormat = Indicator.timeFormat(time);
		if(isHint == true)
			timeFormat = "@" + timeFormat;
		return timeFormat;
	}
	/** プレイヤー名が等しいか比較します。<br><br>*/
	public boolean equals(Object obj)
	{
		if(obj instanceof FinishData)
		{
			FinishData data = (FinishData)obj;
			// Other fields are ignored, so two games by the same player compare equal. This
			// object's playerName must be non-null.
			return playerName.equals(data.getPlayerName());
		}
		return false;
	}
	/** 自身のクローンを返します。アイコンは同じものを共有します。<br><br>*/
	public Object clone()
	{
		// Goes through the getters, so parent and name are cleaned once more.
		FinishData data = new FinishData(getIcon(), getWidth(), getHeight(), getPiecesCount(), getParent(),
			getName(), getPlayerName(), getDate(), getTime(), isHint());
		data.setSelection(isSelection);
		data.setAnchorSelection(isAnchor);

		return data;
	}
	/** この情報を文字列化したものを返します。<br>
	 * このクラスが復元できる形式ではなく、デバッグするときなどに使用します。<br><br>
	 * */
	public String toString()
	{
		return "rabbit.jig.FinisData[name " + name + ": size " + width + "x" + height + ": pieces " + piecesCount
		+ ": player " + playerName + ": time " + time + ": date " + date + ": isHint " + isHint
		+ ": isSelection " + isSelection + ": isAnchor " + isAnchor + ": parent " + parent + "]";
	}
}
