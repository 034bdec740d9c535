/*
 * English text for the Jigsaw interface, held as public static String fields of a JigLocale
 * subclass so other code reads each label, title or message by field name. Many fields pick
 * between a plain form and an HTML form once, when the class is initialised, by testing
 * RabbitConstants.isOldJDK(). Swing renders a string that starts with "<HTML>" as HTML, so the
 * newer form can use bold, colour, font size and "<br>", while the plain form uses "\n". The
 * arrays give table headings and dialog option labels in display order. No field is final, so any
 * value can be reassigned while the program runs.
 */
package rabbit.jig;

import rabbit.util.RabbitConstants;

/**
 * The text data in the English version.
 *
 */
public class JigLocaleEn extends JigLocale {
	/** The clear button. */
	public static String	consoleClear	= "Clear";
	/** The close button. */
	public static String	consoleClose	= "Close";
	/** The console title. */
	public static String	consoleTitle	= "Jigsaw: Console";
	/** The console opening error title. */
	public static String	consoleErrorTitle	= "Jigsaw: Console opening error";

    public static String aboutMessage
    = RabbitConstants.isOldJDK()
    ? "Jigsaw\n Version 4.1\nCopyCenter Hare Works 2002-2004\n"
    : "<HTML><BODY BGCOLOR=\"#f2fe12\">"
    +"<br><CENTER><I><FONT SIZE=7 COLOR=#5030d0 FACE=\"Georgia,Serif,Times New Roman\">Jigsaw</I><BR>"
    +"</font><font size=\"-2\"><br></font>Version 4.1"
    +"<br>&nbsp;&nbsp;CopyLeft Hare Works 2002-2023&nbsp;&nbsp;<br><br>";

	/**
	 * HTML collapses leading spaces and ignores "\n". So the HTML form uses "&nbsp;" for the
	 * indent and "<br>" for each break that the plain form writes as a newline.
	 */
	public static String guidance
    = RabbitConstants.isOldJDK()
    ? " Please end Jigsaw before ending this browser.\n"
    + " Afterwards, please end the browser after it waits for several seconds\n"
    + "until the dialog message of the end confirmation is displayed.\n"
    : "<HTML><body text=\"#181020\">"
    + "&nbsp;&nbsp;Please end <b><font size=+1 color=\"#5030d0\">Jigsaw</font></b> before ending this browser.<br>"
    + "&nbsp;&nbsp;Afterwards, please end the browser after it waits for several seconds<br>"
    + "until the dialog message of the end confirmation is displayed.<br>";

    /** The look and feel. */
	public static String	lookAndFeel	= "Look&Feel";

	/** The waiting message. */
	public static String waitingMessage
	= "The image data is read.\nPlease wait for a while...";
	/** settingHint */
	public static String settingHint = "Hint";

	/** The game menu. */
	public static String	menuGame	= "Game";
	/** Open the image file. */
	public static String	menuGameOpen	= "Open image file";
	/**
	 * Label for the menu item that opens the default image file, listed beside menuGameOpen, which
	 * opens a file the player chooses.
	 */
	public static String	menuGameDefault	= "Open default image file";
	/** The new game. */
	public static String	menuGameNew	= "New";
	/** The retry the play. */
	public static String	menuGameRetry	= "Replay";
	/** The interrupt the play. */
	public static String	menuGameStop	= "Stop";
	/** The automatic operation. */
	public static String	menuGameAuto	= "Automatic operation";
	/** The check the score. */
	public static String	menuGameFinish	= "Finishing score";
	/** The quit. */
	public static String	menuGameQuit	= "Quit";

	/** The setting menu. */
	public static String	menuSetting	= "Setting";
	/** The size of image. */
	public static String	menuSettingImageSize	= "Image size";
	/**
	 * The three choices under menuSettingImageSize, from largest to smallest.
	 */
	public static String	menuSettingLarge	= "Large";
	public static String	menuSettingMiddle	= "Middle";
	public static String	menuSettingSmall	= "Small";
	/**
	 * Label of the piece-size setting; "Free size setting" below uses the same words as the title
	 * in setFreedomTitle.
	 */
	public static String	menuSettingPieceSize	= "Piece size";
	public static String	menuSettingFreedom	= "Free size setting";
	/** The hint. */
	public static String	menuSettingHint	= "Hint";
	/**
	 * Labels of two on/off settings in the setting menu.
	 */
	public static String	menuSettingNailed	= "Nail up";
	public static String	menuSettingMuted	= "Muted";
	/** The tapestry. */
	public static String	menuSettingTapestry	= "Wallpaper";
	/** The none. */
	public static String	menuSettingTapestryNone	= "None";
	/** The gray. */
	public static String	menuSettingTapestryGray	= "Gray";
	/** The color. */
	public static String	menuSettingTapestryColor	= "Color";
	/** The language. */
	public static String	menuSettingLanguage	= "Language";
	/** The Japanese. */
	public static String	menuSettingJapanese	= "Japanese";
	/** The English. */
	public static String	menuSettingEnglish	= "English";
	/**
	 * Label of the password menu item; the matching dialog title is passwdTitle.
	 */
	public static String	menuSettingPassword	= "Password";

	/** The help menu. */
	public static String  menuHelp  = "Help";
	/** The help of Jigsaw. */
	public static String  menuHelpJigsaw    = "Help Jigsaw";
	/** The about Jigsaw. */
	public static String  menuHelpAbout = "About Jigsaw";

	/** The colum names of Jigsaw finish frame. */
	public static String[]	finishColumnNames	= {
		"Name of image file", "Size", "Count", "Player",
		"Use time", "Finished date", "Place of image file" };
	/**
	 * Plain text with "\n" for every JDK, since it has no HTML form; it names the "Player" column,
	 * which is the fourth entry of finishColumnNames.
	 */
	public static String	finishGuide
	= "Column \"Player\" can be changed.\nPlease select and delete an unnecessary row.";

	//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
	// Error messages.
	//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
	public static String	alreadyExitMessage	= RabbitConstants.isOldJDK()
	? "Jigsaw ended normally."
	: "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> ended normally.\n";
	/**
	 * Built the same way as alreadyExitMessage; every HTML form in this class shows the name
	 * Jigsaw in bold, one size larger, in colour #5030d0.
	 */
	public static String	abnormallyTerminatedMessage	= RabbitConstants.isOldJDK()
	? "Jigsaw terminated abnormally."
	: "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> terminated abnormally.<BR>";
	/**
	 * Title of the row editor used with the finishing-score table.
	 */
	public static String	editRow	= "Edit of row";
	/**
	 * Short labels for opening an image, selecting all rows and deleting.
	 */
	public static String	openImageM	= "Open image file";
	public static String	selectAllM	= "Select all";
	public static String	removeM	= "Delete";
	/**
	 * Prompt and field label used when the player enters a name.
	 */
	public static String	enterPlayer	= "Please input your name.";
	public static String	youerName	= "Name";
	/**
	 * Single labels for fields of a finished game; most repeat an entry of finishColumnNames, and
	 * both count and piecesCount read "Count".
	 */
	public static String	path	= "Place";
	public static String	fileName	= "File name";
	public static String	timeStamp	= "Finished date";
	public static String	time	= "Use time";
	public static String	count	= "Count";
	public static String	piecesCount	= "Count";
	/** The model image. */
	public static String  model = "Original";
	/** The board. */
	public static String	board	= "Board";
	/**
	 * Upper-case button captions, kept apart from the mixed-case model and board labels above.
	 */
	public static String	buttonModel	= "ORIGINAL";
	public static String	buttonBoard	= "BOARD";
	public static String	buttonReset	= "RESET";
	/**
	 * Description of the image file types; PNG is listed only in the newer-JDK form.
	 */
	public static String	descliption	=  RabbitConstants.isOldJDK()
	? "Image file(GIF,JPG,JPEG)"
	: "Image file(GIF,JPG,JPEG,PNG)";
	/**
	 * The same words appear again in the okOption and okCancelOption arrays.
	 */
	public static String	ok	= "OK";
	public static String	cancel	= "Cancel";
	/** The apply button. */
	public static String apply = "Apply";
	/**
	 * Shown while the current state is being written out.
	 */
	public static String	propertiesSaving	= "A present situation is preserved...";
	public static String	selectImageFile	= "Please select the image file.";
	/**
	 * The HTML form has no "<br>", so the whole sentence stays on one line.
	 */
	public static String	pleaseReactivate	= RabbitConstants.isOldJDK()
	? "Please reactivate Jigsaw to set it effectively."
	: "<HTML>Please reactivate <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B>"
	+ " to set it effectively.";
	/**
	 * The status texts share the background #ffffd0 and pad both ends with "&nbsp;" so the words
	 * do not touch the edge of their box.
	 */
	public static String	startTimer	= RabbitConstants.isOldJDK()
	? "The game begins."
	: "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;The game begins.&nbsp;";
	/**
	 * Uses the same background and "&nbsp;" padding as startTimer.
	 */
	public static String	stopTimer	= RabbitConstants.isOldJDK()
	? "The game is interrupted."
	: "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;The game is interrupted.&nbsp;";
	public static String	frontModel	= RabbitConstants.isOldJDK()
	? "The window of the original image is displayed forward."
	: "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;The window of the original image is "
	+ "displayed forward.&nbsp;";
	public static String	frontBoard	= RabbitConstants.isOldJDK()
	? "The window of the board is displayed forward."
	: "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;The window of the board is "
	+ "displayed forward.&nbsp;";
	/**
	 * Longest of the status texts; it is split over two literals only to keep the source lines
	 * short.
	 */
	public static String	resetFrames	= RabbitConstants.isOldJDK()
	? "The reset is done as the original image and the board are right and left."
	: "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;The reset is done as the original image "
	+ "and the board are right and left.&nbsp;";
	/**
	 * Every dialog title starts with "Jigsaw: " followed by the dialog's purpose.
	 */
	public static String	errorTitle	= "Jigsaw: Error";
	public static String	warningTitle	= "Jigsaw: Warning";
	public static String	questionTitle	= "Jigsaw: Question";
	public static String	informationTitle	= "Jigsaw: Information";
	public static String	passwdTitle	= "Jigsaw: Password input";
	/** The entry title. */
	public static String playerTitle  = "Jigsaw: Player registration";
	/**
	 * Title of the file dialog opened by menuGameOpen, with the same words as that menu label.
	 */
	public static String	gameOpenImageTitle	= "Jigsaw: Open image file";
	/** The help title. */
	public static String helpTitle  = "Jigsaw: Help";
	public static String	setFreedomTitle	= "Jigsaw: Free size setting";
	public static String	finishDataTitle	= "Jigsaw: Finishing score";
	/**
	 * Option button labels in display order; okCancelOption and yesNoCancelOption end with
	 * "Cancel".
	 */
	public static String[]	okOption	= {	"OK"};
	public static String[]	okCancelOption	= {	"OK", "Cancel"};
	public static String[]	yesNoCancelOption	= {"Yes", "No", "Cancel"};
	/**
	 * The text speaks of "the following files", so the file names are shown after it; the HTML
	 * form swaps each "\n" for "<br>".
	 */
	public static String	removeLogFiles	= RabbitConstants.isOldJDK()
	? "There was the following files.\n"
	+ "These seem make an error logs which Jigsaw gave before.\n"
	+ "Is it necessary and good though deletes if it kicks?"
	: "<HTML>There was the following files.<br>"
	+ "These seem make an error logs which <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> gave before.<br>"
	+ "Is it necessary and good though deletes if it kicks?";
	/**
	 * Both forms begin with the same plain sentence about memory.
	 */
	public static String	outOfMemoryError	= RabbitConstants.isOldJDK()
	? "The memory does not suffice.\nJigsaw is ended.\n"
	: "The memory does not suffice.\n"
	+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> is ended.\n";
	/**
	 * Plain messages for a missing file, one for a chosen file and one for the default image file.
	 */
	public static String	imageFileNothing	= "The file is not found.";
	public static String	imageDefaultFileNothing	= "The default image file is not found.";
	/**
	 * The HTML form sets the ordinary words one size smaller in black, so the coloured name stands
	 * out.
	 */
	public static String	imageFileLoadError	= RabbitConstants.isOldJDK()
	? "This file cannot be opened with Jigsaw."
	: "<HTML><FONT SIZE=-1 COLOR=#000000>This file cannot be opened with </FONT>"
	+ "<B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B><FONT SIZE=-1 COLOR=#000000>.</FONT>";
	/**
	 * Names the setup script jiginitenv in its .sh and .exe forms and points to readme_en.txt; the
	 * plain form uses "\n" where the HTML form uses "<br>".
	 */
	public static String	illegalPolicyError	= RabbitConstants.isOldJDK()
	? "An environmental setting is necessary, and execute jiginitenv(.sh, .exe) "
	+ "in the beginning to start Jigsaw of the applet, please.\n"
	+ "Jigsaw of the applet can be started only from the place "
	+ "to which the environment was set.\n"
	+ "Please refer to readme_en.txt for details."
	: "<HTML>An environmental setting is necessary, and execute jiginitenv(.sh, .exe) "
	+ "in the beginning to start <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> of the applet, please."
	+ "<br><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> of the applet can be started only from the place "
	+ "to which the environment was set.<br>Please refer to readme_en.txt for details.";
	/**
	 * "The following places" refers to locations shown after this text.
	 */
	public static String	illegalFileLocationError	= RabbitConstants.isOldJDK()
	? "The file cannot be opened from this place with Jigsaw of the applet.\n"
	+ "Please do over again after it moves to the following places."
	: "<HTML>The file cannot be opened from this place with "
	+ "<B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> of the applet.<br>"
	+ "Please do over again after it moves to the following places.";
	/**
	 * One plain form for every JDK, naming broken files whose data was partly lost.
	 */
	public static String	illegalFileError	= "Because the following files were broken, "
	+ "some information was lost.";
	/**
	 * This message and the next two share their opening words and differ only in what Jigsaw
	 * creates or updates.
	 */
	public static String	fileExistsError	= RabbitConstants.isOldJDK()
	? "Give mobile do over again after deleting the following files.\n"
	+ "Jigsaw makes the directory of the same name.\n"
	: "Give mobile do over again after deleting the following files.\n"
	+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> makes the directory of the same name.\n";
	public static String	notFileError	= RabbitConstants.isOldJDK()
	? "Give mobile do over again after deleting the following files.\n"
	+ "Jigsaw makes the data file of the same name.\n"
	: "Give mobile do over again after deleting the following files.\n"
	+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> makes the data file of the same name.\n";
	public static String	readOnlyError	= RabbitConstants.isOldJDK()
	? "Give mobile do over again after it releases it only for reading"
	+ " the following files.\nJigsaw updates this data file.\n"
	: "Give mobile do over again after it releases it only for reading"
	+ " the following files.\n<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> updates this data file.\n";
	/**
	 * The remaining messages are plain text for every JDK.
	 */
	public static String	imageFileNotFound	= "It is not possible to draw in the image data.";
	public static String	fileNotFoundError	= "This file already does not exist.";
	public static String	imageLongSizeError	= "The image is too long, and specify other image files, please.";
	public static String	helpCanNotOpenError	= "The help file cannot be opened.";
	public static String	cancelOk	= "Is this game discontinued?";
	/**
	 * Limit messages for image size; the HTML-free wording suits short warnings.
	 */
	public static String	imageSizeLarge	= "It is maximum value of the size of image.";
	public static String	imageSizeSmall	= "It is minimum value of the size of image.";
	/**
	 * The piece-size upper limit depends on the current image size, while the lower limit is a
	 * fixed minimum.
	 */
	public static String	pieceSizeLarge	= "Piece cannot be enlarged any further by this image size.";
	public static String	pieceSizeSmall	= "It is minimum value of the piece size.";
	/**
	 * Asks the player to pick an image before a game can be played.
	 */
	public static String	imageSelect	= "Please select an image to play.";
	}
