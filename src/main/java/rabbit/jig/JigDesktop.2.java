package rabbit.jig;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.Indicator;
import rabbit.util.MessageDialog;
import rabbit.util.RabbitFormats;
import rabbit.util.SetLayout;

public class JigDesktop
	extends JDesktopPane
	implements JigBoardListener, PiecesOperator, PiecesCreateListener,
		MouseListener, MouseMotionListener
{
	boolean isPlaying;
	boolean isImageDesigned;
	boolean isPieceDesigned;
	String _playerName;
	int designedWidth;
	int designedHeight;
	float designedZoom;
	private boolean isSlowed;
	private FinishProperties finishProperties;
	int tapestryType;
	boolean isPropertiesExists;
	boolean isFinishDataExists;
	boolean isSuccessed;
	boolean isNailed;
	boolean isMuted;
	boolean isGameSaved;
	boolean isHint;
	boolean isHintSetted;
	boolean isBoardOpened;
	String lookAndFeel;

	private boolean isLoading;
	private boolean cancelLoading;
	private Object syncLoadImage;
	private Object syncWaitingLogo;
	private Object syncPieces;
	private WaitingLogo waitingLogo;
	private Demonstration demonstration;
	private JFrame frame;
	private Indicator indicator;
	private JigBoard jigBoard;
	private int piecesCount;
	private int piecesAll;
	private float piecesHalf;
	private PiecesCreator piecesCreator;
	private Pieces pieces;
	private Pieces boardPieces;
	private int nh, nv;
	private String curPath;
	private Vector vFinishData;
	
	class FrameCreator implements Runnable
	{
		String path;
		PiecesCreator piecesCreator;
		public FrameCreator(String path, PiecesCreator piecesCreator)
		{
			this.path = path;
			this.piecesCreator = piecesCreator;
		}
		
		void create()
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		
		public void run()
		{
			PiecesCreator p;
			// If a load is already running, cancelLoading is raised and this thread waits on
			// syncLoadImage. The flag stays true only for the duration of that wait.
			synchronized(syncLoadImage)
			{
				if (isLoading)
				{
					cancelLoading = true;
					try
					{
						syncLoadImage.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					cancelLoading = false;
				}
				setSetHint(isHint);
				isBoardOpened = false;
				isLoading = true;
				// The creator is captured under the lock and cancelled outside it, so cancel()
				// runs without holding syncLoadImage.
				p = piecesCreator;
			}

			if (p != null)
			{
				p.cancel();
				piecesCount = 0;
			}

			synchronized (syncWaitingLogo)
			{
				if (waitingLogo != null)
				{
					waitingLogo.cleanup();
					waitingLogo = null;
				}
			}

			if (!isStopped())
			{
				stopTimer();
			}

			try
			{
				createImagePane(path);
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}

			// This runs even when createImagePane failed, so the loading state is always finished.
			finishedImageCreate();
		}
		
		public String getPath()
		{
			return(path);
		}
	}
	

	class DnDOperator implements Runnable
	{
		File target;
		
		public DnDOperator(File target)
		{
			this.target = target;
			// The frame is raised on the thread that creates this operator, before the worker
			// thread starts.
			frame.toFront();
		}
		
		void create()
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		
		public void run()
		{
			String s = null;
			try
			{
				s = cleanPath(target.toURL().toString());
				if (target.isFile())
				{
					if (openOk())
					{
						selectImage(target);
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e1)
			{
				MessageDialog.errorMessage(
						toPathName(target.getPath()) + "\n" +
						JigLocale.illegalFileLocationError + "\n" +
						toPathName(cleanPath(Jigsaw.getUserDir()))
				);
			}
		}
	}

	/**
	 * Finalization and collection are repeated three times, so objects released by finalizers in
	 * one round can be collected in the next.
	 */
	void runGc()
	{
		System.runFinalization();
		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * Returns the first file-list flavor, or null when none is offered.
	 */
	DataFlavor getSupported(DataFlavor[] dataFlavors)
	{
		DataFlavor result = null;
		int size = dataFlavors.length;
		for (int i = 0; i < size; i++)
		{
			if (dataFlavors[i].isFlavorJavaFileListType())
			{
				return(dataFlavors[i]);
			}
		}
		return(result);
	}
	
	void setDnD(Component component)
	{
		DropTarget dt = new DropTarget(component, DnDConstants.ACTION_COPY,
			new DropTargetListener()
			{
				public void dragEnter(DropTargetDragEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				}
				
				public void dragExit(DropTargetEvent dte) {}
				
				// dragEnter accepts without looking at the flavors. This method rejects drags that
				// carry no file list.
				public void dragOver(DropTargetDragEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
					if (getSupported(dataFlavors) != null)
						dtde.acceptDrag(DnDConstants.ACTION_COPY);
					else
						dtde.rejectDrag();
				}
				
				public void drop(DropTargetDropEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
					Transferable t = dtde.getTransferable();
					DataFlavor dataFlavor = null;
					if ((dataFlavor = getSupported(dataFlavors)) != null)
					{
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						Collection files = null;
						try
						{
							files = (Collection)t.getTransferData(dataFlavor);
						}
						catch (UnsupportedFlavorException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							// The drop is reported complete even when reading the file list
							// failed. The file is then opened on a new thread, so the drop handler
							// returns at once.
							dtde.dropComplete(true);
							if (files != null)
							{
								// only the first dropped file is opened
								Object[] o = files.toArray();
								File file = (File)o[0];
								DnDOperator dnDOperator = new DnDOperator(file);
								dnDOperator.create();
							}
						}
					}
				}
				
				public void dropActionChanged(DropTargetDragEvent dtde) {}
			}
		);
	}

	void cleanErrorLog()
	{
		try
		{
			boolean result = false;
			String uperName = toPathName(Jigsaw.getUserDir());
			String userDir = cleanPath(uperName);
			String[] children = new File(userDir).list();
			int length = children.length;
			for (int i = 0; i < length; i++)
			{
				String name = children[i];
				// Only JVM crash logs named hs_err_pid*.log in the user directory are considered.
				if (!name.startsWith("hs_err_pid") || !name.endsWith(".log"))
				{
					continue;
				}
				if (!result)
				{
					JTable table;
					{
						Vector t = new Vector();
						{
							// The list starts at i because no earlier entry matched. It shows
							// every crash log that is about to be removed.
							for (int j = i; j < length; j++)
							{
								String logName = children[j];
								if (!logName.startsWith("hs_err_pid") || !logName.endsWith(".log"))
								{
									continue;
								}

								File file = new File(userDir, logName);
								long t2 = file.lastModified();
								String t3 = RabbitFormats.getDateFormat(new Date(t2));
								Vector tt = new Vector();
								
								tt.add(logName);
								tt.add(t3);
								
								t.add(tt);
							}
						}

						Vector col = new Vector();
						{
							col.add(JigLocale.fileName);
							col.add(JigLocale.timeStamp);
						}
						table = new JTable(t, col)
						{
							// The table is display only: no editing and no selected cells.
							public boolean isCellEditable(int row, int column)
							{
								return(false);
							}
							public boolean isCellSelected(int row, int column)
							{
								return(false);
							}
						};
					}
					
					JTextField t2 = new JTextField(Jigsaw.getUserDir());
					t2.setEditable(false);
					JPanel pathPanel = new JPanel();
					JPanel mainPanel = new JPanel();
					{
						GridBagLayout gr = new GridBagLayout();
						pathPanel.setLayout(gr);
						mainPanel.setLayout(gr);
						SetLayout.constraint(pathPanel, new JLabel(JigLocale.path),
							0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL,
							GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(pathPanel, t2, 1, 0, 1, 1, 1,
							0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, new JLabel(JigLocale.removeLogFiles),
							0, 0, 1, 1, 1, 0, GridBagConstraints.BOTH,
							GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, pathPanel, 0, 1, 1, 1, 1, 0,
							GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 2, 2, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, new JScrollPane(table), 0, 2, 1, 1, 1, 1,
							GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 2, 0, 0, 0, 0, 0);
					}
						
					int result2 = MessageDialog.select2Message(
						1, mainPanel,
						2
					);
					// Any answer other than 0 leaves all logs in place. After one confirmation,
					// the current match and every later match are deleted without asking again.
					if (result2 != 0)
					{
						return;
					}
					result = true;
				}

				File file = new File(userDir, name);
				file.delete();
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			MessageDialog.errorMessage(JigLocale.illegalPolicyError);
		}
	}

	/**
	 * The preferred size follows the current size, so a surrounding layout or scroll pane keeps
	 * the pane as it is.
	 */
	public Dimension getPreferredSize()
	{
		return(getSize());
	}

	/**
	 * Creates ~/jigsaw when it is absent. If a non-directory with that name exists, the program
	 * exits with status 1.
	 */
	static File getJigsawHome()
		throws IOException
	{
		File file = new File(Jigsaw.getUserHome(), "jigsaw");
		if (!file.exists())
		{
			file.mkdirs();
		}
		else if (!file.isDirectory())
		{
			MessageDialog.errorMessage(
				JigLocale.fileExistsError + "\n" + file.getCanonicalPath()
			);
			Jigsaw.exit(1);
		}
		return(file);
	}

	/**
	 * The field order here must stay identical to saveGameProperties.
	 */
	void loadGameProperties(ObjectInputStream input)
		throws IOException, ClassNotFoundException
	{
		curPath = (String)input.readObject();
		setImageZoom(input.readInt());
		setPieceZoom(input.readInt());
		isImageDesigned = input.readBoolean();
		isPieceDesigned = input.readBoolean();
		designedWidth = input.readInt();
		designedHeight = input.readInt();
		designedZoom = input.readFloat();
		isHint = input.readBoolean();
		isHintSetted = input.readBoolean();
	}
	
	void saveGameProperties(ObjectOutputStream output)
		throws IOException
	{
		output.writeObject(getImagePath());
		output.writeInt(getImageZoom());
		output.writeInt(getPieceZoom());
		output.writeBoolean(isImageDesigned);
		output.writeBoolean(isPieceDesigned);
		output.writeInt(designedWidth);
		output.writeInt(designedHeight);
		output.writeFloat(designedZoom);
		output.writeBoolean(isHint);
		output.writeBoolean(isHintSetted);
	}

	/**
	 * A missing file is returned as is, for the caller to create. A path that exists but is not a
	 * writable file ends the program.
	 */
	File getPropertiesFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, ".properties");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	void loadProperties(File file)
		throws IOException, ClassNotFoundException
	{
		synchronized(syncPieces)
		{
			isPropertiesExists = false;
			if (!file.exists())
			{
				setLanguage(Jigsaw.getUserLanguage());
			}
			else
			{
				isPropertiesExists = true;
				ObjectInputStream input = new ObjectInputStream(
					new GZIPInputStream(new FileInputStream(file))
				);
				frame.setBounds((Rectangle)input.readObject());

				// the stored platform values are compared but not enforced
				String a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				String b = Jigsaw.getOsArch();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);
				loadGameProperties(input);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				else
				{
					// Only the first word is compared, so "Windows XP" is reduced to "Windows". A
					// leading space is not cut, because indexOf must be greater than 0.
					int i;
					if ((i = a.indexOf(' ')) > 0)
					{
						a = a.substring(0, i);
					}
				}
				b = Jigsaw.getOsName();
				if (b == null)
				{
					b = "";
				}
				else
				{
					int i;
					if ((i = b.indexOf(' ')) > 0)
					{
						b = b.substring(0, i);
					}
				}
				a.equals(b);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				b = Jigsaw.getOsVersion();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				boolean isMuted;
				isMuted = input.readBoolean();
				setMuted(isMuted);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				lookAndFeel = (String)input.readObject();

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}

				// the stored slowed flag is skipped
				input.readBoolean();

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				b = Jigsaw.getUserLanguage();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);
				setNailed(input.readBoolean());

				// entries missing in older files are left at their defaults
				try
				{
					tapestryType = input.readInt();
					setLanguage((String)input.readObject());
					_playerName = (String)input.readObject();
					if (_playerName == null)
					{
						_playerName = System.getProperty("user.name");
					}
				}
				catch (IOException e)
				{
				}
				input.close();
			}
		}
	}

	void saveProperties(File file)
		throws IOException
	{
		// saveProperties and loadProperties must keep the same order and types. Adding a value
		// means appending it after _playerName, because older files end earlier and the loader's
		// final try block tolerates that.
		synchronized(syncPieces)
		{
			ObjectOutputStream output = new ObjectOutputStream(
				new GZIPOutputStream(new FileOutputStream(file))
			);
			Rectangle b = frame.getBounds();
			output.writeObject(b);
			output.writeObject(Jigsaw.getOsArch());
			saveGameProperties(output);
			output.writeObject(Jigsaw.getOsName());
			output.writeObject(Jigsaw.getOsVersion());
			output.writeObject(Jigsaw.getJavaVersion());
			output.writeBoolean(isMuted());
			output.writeObject(Jigsaw.getJavaRuntimeVersion());
			output.writeObject(lookAndFeel);
			output.writeObject(Jigsaw.getJavaVendor());
			output.writeBoolean(isSlowed);
			output.writeObject(Jigsaw.getUserLanguage());
			output.writeBoolean(isNailed());
			output.writeInt(getTapestryType());
			output.writeObject(getLanguage());
			output.writeObject(_playerName);
			output.flush();
			output.close();
		}
	}
	
	File getPiecesFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, "imagepieces");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	void loadPieces(File file)
		throws IOException, ClassNotFoundException
	{
		synchronized(syncPieces)
		{
			if (!file.exists())
			{
				return;
			}
			ObjectInputStream input = new ObjectInputStream(
				new GZIPInputStream(new FileInputStream(file))
			);
			// The read order must mirror savePieces: game properties, nh, nv, piecesAll, pieces,
			// board pieces, then the indicator.
			loadGameProperties(input);
			
			int nh = input.readInt();
			int nv = input.readInt();
			int piecesAll = input.readInt();
			int size = input.readInt();
			Pieces pieces = new Pieces();
			
			for (int i = 0; i < size; i++)
			{
				Piece piece = new Piece();
				
				piece.loadProperties(input);
				
				pieces.add(piece);
			}
			Pieces boardPieces = new Pieces();
			
			int piecesCount = input.readInt();
			for (int i = 0; i < piecesCount; i++)
			{
				Piece piece = new Piece();
				
				piece.loadProperties(input);

				boardPieces.add(piece);
			}
			
			// The loaded piece lists replace the current ones only when the file held a real game.
			// A file of zeros keeps the current lists but still resets the counts.
			if (piecesAll > 0)
			{
				this.pieces = pieces;
				this.boardPieces = boardPieces;

				isGameSaved = true;
			}
			this.nh = nh;
			this.nv = nv;
			this.piecesAll = piecesAll;
			this.piecesCount = piecesCount;
			
			// piecesHalf is halved from piecesAll until it drops below the pieces still left, or
			// below 3. For 100 pieces with 80 placed, rest is 20: 100 → 50 → 25 → 12.5, which
			// stops at 12.5. When rest is 0, halving continues down to 1.5625. Fewer than 3 pieces
			// leaves piecesAll unchanged.
			int rest = piecesAll - piecesCount;
			
			float y = piecesAll;
			while (y >= 3)
			{
				y = y / 2;
				if (y < rest)
					break;
			}
			piecesHalf = y;

			try
			{
				indicator = new Indicator();
			}
			catch (InterruptedException e2)
			{
				e2.printStackTrace();
				MessageDialog.errorMessage(e2);
			}
			indicator.loadProperties(input);
			input.close();
			if (piecesAll > 0)
			{
				isSuccessed = true;
			}
			else
			{
				isPlaying = true;
			}
		}
	}

	void savePieces(File file)
		throws IOException
	{
		synchronized(syncPieces)
		{
			ObjectOutputStream output = new ObjectOutputStream(
				new GZIPOutputStream(new FileOutputStream(file))
			);

			saveGameProperties(output);
			
			Pieces pieces = this.pieces;
			// While pieces are being created, a demonstration is running or the game has no
			// success state, five zeros are written. These zeros stand for nh, nv, piecesAll, the
			// piece count and the board count, so loadPieces reads an empty game.
			if (pieces == null || piecesCreator != null || demonstration != null || !isSuccessed)
			{
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
			}
			else
			{
				output.writeInt(nh);
				output.writeInt(nv);
				output.writeInt(piecesAll);
				int size = pieces.size();
				output.writeInt(size);
				for (int i = 0; i < size; i++)
				{
					Piece piece = (Piece)pieces.get(i);
					piece.saveProperties(output);
				}
				JigBoard jigBoard = this.jigBoard;
				if (jigBoard != null)
				{
					Pieces boardPieces = jigBoard.getPieces();
					int piecesCount = boardPieces.size();
					output.writeInt(piecesCount);
					for (int i = 0; i < piecesCount; i++)
					{
						Piece piece = (Piece)boardPieces.get(i);
						piece.saveProperties(output);
					}
				}
			}
			indicator.saveProperties(output);

			output.flush();
			output.close();
		}
	}

	File getFinishDataFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, "finishplayers");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	void loadFinishData(File file)
		throws IOException, ClassNotFoundException
	{
		// Finish records are appended to vFinishData, which is not cleared here.
		isFinishDataExists = false;
		finishProperties = new FinishProperties();
		finishProperties.selectedRow = -1;
		if (file.exists())
		{
			isFinishDataExists = true;
			ObjectInputStream input = new ObjectInputStream(
				new GZIPInputStream(new FileInputStream(file))
			);

			finishProperties.sortColumn = input.readInt();
			finishProperties.isDescended = input.readBoolean();
			finishProperties.modelIndexes = (int[])input.readObject();
			finishProperties.preferredWidth = (int[])input.readObject();
			finishProperties.bounds = (Rectangle)input.readObject();

			Vector vFinishData = this.vFinishData;
			int finishCount = input.readInt();
			for (int i = 0; i < finishCount; i++)
			{
				FinishData finishData = new FinishData();
				finishData.loadProperties(input);
				vFinishData.add(finishData);
			}
			// Files written before selectedRow was stored end early. In that case the row stays at
			// -1.
			try
			{
				finishProperties.selectedRow = input.readInt();
			}
			catch (IOException e)
			{
			}
			input.close();
		}
		else
		{
			resetFinishData();
		}
	}
	
	void resetFinishData()
	{
		// The defaults sort by column 2 and show the seven columns in model order.
		finishProperties.sortColumn = 2;
		finishProperties.modelIndexes = new int[]{0, 1, 2, 3, 4, 5, 6};
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// On screens larger than 800x600, the window is 4:3 at 90% of screen height. For 1920x1080
		// this gives x=96, y=108, a width of 1080*4/3*9/10 = 1296 and a height of 864. Smaller
		// screens get 80% of each side, so 800x600 gives 80, 60, 640, 480.
		if (dim.width > 800 && dim.height > 600)
		{
			finishProperties.bounds = new Rectangle(
				dim.width / 20, dim.height / 10,
				dim.height * 4 / 3 * 9 / 10, dim.height * 8 / 10
			);
		}
		else
		{
			finishProperties.bounds = new Rectangle(
				dim.width / 10, dim.height / 10,
				dim.width * 8 / 10, dim.height * 8 / 10
			);
		}
		finishProperties.selectedRow = -1;
	}
	
	void saveFinishData(File file)
		throws IOException
	{
		// The write order must mirror loadFinishData: sort column, descending flag, indexes,
		// widths, bounds, records, then selectedRow last.
		ObjectOutputStream output = new ObjectOutputStream(
			new GZIPOutputStream(new FileOutputStream(file))
		);
		
		output.writeInt(finishProperties.sortColumn);
		output.writeBoolean(finishProperties.isDescended);
		output.writeObject(finishProperties.modelIndexes);
		int finishCount = vFinishData.size();
		// With no records, the stored column widths are dropped, so the table starts with default
		// widths.
		if (finishCount <= 0)
		{
			finishProperties.preferredWidth = null;
		}
		output.writeObject(finishProperties.preferredWidth);
		output.writeObject(finishProperties.bounds);
		
		Vector vFinishData = this.vFinishData;
		output.writeInt(finishCount);
		for (int i = 0; i < finishCount; i++)
		{
			FinishData finishData = (FinishData)vFinishData.get(i);
			finishData.saveProperties(output);
		}
		output.writeInt(finishProperties.selectedRow);
		output.close();
	}
	
	Pieces getPieces()
	{
		// Callers get a clone rather than the live list, or null when no pieces exist.
		return(pieces == null ? null : (Pieces)pieces.clone());
	}
}
