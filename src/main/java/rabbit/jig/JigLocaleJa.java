/*
 * Holds the Japanese user-interface text as public static String fields and String arrays: menu
 * labels, dialog titles, button captions, tooltips and error or confirmation messages. Many fields
 * are set by a conditional on RabbitConstants.isOldJDK(). A true result picks a plain string that
 * breaks lines with "\n". A false result picks a marked-up form that uses <br>, font tags and
 * colours. Every field is assigned once, when the class is initialised, so the chosen form stays
 * the same for the rest of the process.
 */
package rabbit.jig;

import rabbit.util.RabbitConstants;

/**
 * Every member is static, so any field of the same name in JigLocale is hidden rather than
 * overridden. Which text a reference gets depends on the class named where it is read, not on an
 * instance.
 */
public class JigLocaleJa extends rabbit.jig.JigLocale {

  public static String consoleClear = "クリア";
  public static String consoleClose = "閉じる";

  public static String consoleTitle = "Jigsaw: コンソール";
  public static String consoleErrorTitle = "Jigsaw: コンソール・オープン・エラー";
  /**
   * The old-JDK form uses three "\n"-separated lines. The other form is an HTML page with a
   * background colour and a centred, enlarged title. It opens several FONT, CENTER and BODY
   * elements and closes only some of them.
   */
  public static String aboutMessage = RabbitConstants.isOldJDK() ?
    "Jigsaw\nバージョン 4.1\nCopyCenter Sample Studio 2002-2023\n" :
    "<HTML><BODY BGCOLOR=\"#f2fe12\"><FONT FACE=\"MS Mincho,Apple LiSung\">" +
      "<br><CENTER><BR><FONT SIZE=7 COLOR=#5030d0 face=\"Georgia,Serif,Times New Roman\">" +
      "<B><i>Jigsaw</i></B><BR></font><font size=\"-2\"><br></font><font size=\"+1\">" +
      "バージョン 4.10<br>" +
      "&nbsp;&nbsp;CopyLeft Sample Studio 2002-2023&nbsp;&nbsp;" +
    "</font><br><br><br>";

  /**
   * Both forms tell the user to quit Jigsaw before closing the browser, then wait a few seconds
   * for the exit-confirmation dialog. The HTML form bolds and colours the program name.
   */
  public static String guidance = RabbitConstants.isOldJDK() ?
    "　このブラウザーを終了する前に必ず Jigsaw を終了して下さい。\n" +
    "　その後、終了確認のダイアログ・メッセージが表示されるまで数秒\n待ってからブラウザーを終了して下さい。\n" :
    "<HTML><body text=\"#181020\">　このブラウザーを終了する前に必ず <b><font size=+1 color=\"#5030d0\">Jigsaw</font></b> を終了して下さい。<br>" +
    "　その後、終了確認のダイアログ・メッセージが表示されるまで数秒<br>" +
    "待ってからブラウザーを終了して下さい。<br>";

  /**
   * "(L)" is the same letter-in-parentheses suffix used by the menu labels below.
   */
  public static String lookAndFeel = "ルック＆フィール(L)";

  public static String waitingMessage =
    "画像データーを読み込んでいます\nしばらくお待ち下さい…";

  public static String settingHint = "ヒント";

  /**
   * Every menu label from here to menuHelpAbout ends in a Latin letter in parentheses, except
   * menuHelpJigsaw. The same letter recurs across labels, for example "(A)" in menuGameAuto,
   * menuSettingSmall, menuSettingPassword and menuHelpAbout.
   */
  public static String menuGame = "ゲーム(G)";
  public static String menuGameOpen = "画像ファイルを開く(O)";
  public static String menuGameDefault = "標準画像ファイルを開く(D)";
  public static String menuGameNew = "新規(N)";
  public static String menuGameRetry = "やり直し(R)";
  public static String menuGameStop = "停止(T)";
  public static String menuGameAuto = "自動(A)";
  public static String menuGameFinish = "ゲーム履歴(F)";
  public static String menuGameQuit = "終了(Q)";
  public static String menuSetting = "設定(S)";
  public static String menuSettingImageSize = "画像サイズ(I)";
  public static String menuSettingLarge = "大(L)";
  public static String menuSettingMiddle = "中(E)";
  public static String menuSettingSmall = "小(A)";
  public static String menuSettingPieceSize = "ピース・サイズ(P)";
  public static String menuSettingFreedom = "自由サイズ設定(F)";
  public static String menuSettingHint = "ヒント(T)";
  public static String menuSettingNailed = "ボード固定(N)";
  public static String menuSettingMuted = "消音(M)";
  public static String menuSettingTapestry = "壁紙(W)";
  public static String menuSettingTapestryNone = "なし(O)";
  public static String menuSettingTapestryGray = "白黒(R)";
  public static String menuSettingTapestryColor = "カラー(C)";
  public static String menuSettingLanguage = "言語(U)";
  public static String menuSettingJapanese = "日本語(J)";
  public static String menuSettingEnglish = "英語(E)";
  public static String menuSettingPassword = "パスワード入力(A)";
  public static String menuHelp = "ヘルプ(H)";
  public static String menuHelpJigsaw = "Jigsaw ヘルプ";
  public static String menuHelpAbout = "バージョン情報(A)";

  /**
   * Seven headers, in order: image file name, size, piece count, player, time used, completion
   * date and image location. The player and location headers contain spaces between their
   * characters. Code that reads the headers by index relies on this order.
   */
  public static String[] finishColumnNames = {
    "画像ファイル名", "サイズ", "枚数", "プ レ ー ヤ ー", "使用時間", "完成日時", "画 像 の 場 所"};
  /**
   * Tells the user that the player entry can be changed and that unwanted rows should be selected
   * and deleted.
   */
  public static String finishGuide =
    "「プレーヤー」の変更ができます\n不要な行は選択して削除して下さい";

  /**
   * Plain form when isOldJDK() is true; otherwise an HTML form with a bold, enlarged, coloured
   * program name. The two exit messages, normal and abnormal, differ only in their ending and
   * trailing break.
   */
  public static String alreadyExitMessage = RabbitConstants.isOldJDK() ?
    "Jigsaw は正常に終了しました。" :
    "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> は正常に終了しました。\n";

  public static String abnormallyTerminatedMessage = RabbitConstants.isOldJDK() ?
    "Jigsaw は異常終了しました。" :
    "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> は異常終了しました。<BR>";

  public static String editRow = "行の編集";
  public static String openImageM = "画像ファイルを開く(O)";
  public static String selectAllM = "すべて選択(A)";
  public static String removeM = "削除(D)";

  public static String enterPlayer = "あなたの名前を入力して下さい";
  public static String youerName = "名前：";
  public static String path = "場所：";
  public static String fileName = "ファイル名";
  public static String timeStamp = "時刻";
  public static String time = "時間";
  public static String count = "枚数";
  public static String piecesCount = "ピース数";
  /**
   * The full-width spaces around these two words, and the ASCII spaces in the three button
   * captions below, are part of the text and change its displayed width.
   */
  public static String model = "　原　画　";
  public static String board = "　ボード　";
  public static String buttonModel = "原　  画";
  public static String buttonBoard = "ボ  ー ド";
  public static String buttonReset = "整　  列";

  /**
   * The file-type description lists GIF, JPG and JPEG in the plain case. PNG is added when
   * isOldJDK() returns false.
   */
  public static String descliption = RabbitConstants.isOldJDK() ?
    "Image file(GIF,JPG,JPEG)" : "Image file(GIF,JPG,JPEG,PNG)";
  public static String ok = "確認";
  public static String cancel = "取消し";
  public static String apply = "適用";

  public static String propertiesSaving = "現在の状況を保存しています...";

  public static String selectImageFile = "画像ファイルを選択して下さい";

  public static String pleaseReactivate = RabbitConstants.isOldJDK() ?
    "設定を有効にするために Jigsaw を再起動して下さい" :
    "<HTML>設定を有効にするために <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> を再起動して下さい";

  /**
   * The HTML forms of startTimer through resetFrames pad the text with &nbsp; and set a background
   * colour. The plain forms carry only the text.
   */
  public static String startTimer = RabbitConstants.isOldJDK() ?
    "ゲームを開始します" :
    "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;ゲームを開始します&nbsp;";

  public static String stopTimer = RabbitConstants.isOldJDK() ?
    "ゲームを中断します" :
    "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;ゲームを中断します&nbsp;";

  public static String frontModel = RabbitConstants.isOldJDK() ?
    "原画のウィンドウを前面に表示します" :
    "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;原画のウィンドウを前面に表示します&nbsp;";

  public static String frontBoard = RabbitConstants.isOldJDK() ?
    "ボードのウィンドウを前面に表示します" :
    "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;ボードのウィンドウを前面に表示します&nbsp;";

  public static String resetFrames = RabbitConstants.isOldJDK() ?
    "原画とボードを左右に整列表示します" :
    "<HTML><BODY BGCOLOR=#ffffd0>&nbsp;原画とボードを左右に整列表示します&nbsp;";

  public static String errorTitle = "Jigsaw: エラー";
  public static String warningTitle = "Jigsaw: 警告";
  public static String questionTitle = "Jigsaw: 質問";
  public static String informationTitle = "Jigsaw: 情報";
  public static String passwdTitle = "Jigsaw: パスワード入力";
  public static String playerTitle = "Jigsaw: プレーヤー登録";
  public static String gameOpenImageTitle = "Jigsaw: 画像ファイルを開く";
  public static String helpTitle = "Jigsaw: ヘルプ";
  public static String setFreedomTitle = "Jigsaw: 自由サイズ設定";
  public static String finishDataTitle = "Jigsaw: ゲーム履歴";

  /**
   * Option labels for choice dialogs, in order. okCancelOption is confirm then cancel;
   * yesNoCancelOption is yes, no, cancel. Code that turns a chosen index back into an action
   * depends on this order.
   */
  public static String[] okOption = {"確認"};
  public static String[] okCancelOption = {"確認", "取消し"};
  public static String[] yesNoCancelOption = {"はい", "いいえ", "取消し"};

  /**
   * Asks whether the listed files, taken to be earlier error logs, may be deleted. The list of
   * files itself is not part of this string.
   */
  public static String removeLogFiles = RabbitConstants.isOldJDK() ?
    "以下のファイルが有りました。\nこれらは以前に Jigsaw が出したエラー・ログと思われます。\n" +
    "必要なければ削除しますが、よろしいですか？" :
    "<HTML>以下のファイルが有りました。<br>これらは以前に <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> が出したエラー・ログと思われます。<br>" +
    "必要なければ削除しますが、よろしいですか？";

  public static String outOfMemoryError = RabbitConstants.isOldJDK() ?
    "メモリーが足りません。\nJigsaw を終了します。\n" :
    "メモリーが足りません。\n<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> を終了します。\n";

  public static String imageFileNothing = "ファイルが見つかりません。";
  public static String imageDefaultFileNothing =
    "標準画像ファイルが見つかりません。";
  public static String imageFileLoadError = RabbitConstants.isOldJDK() ?
    "このファイルを Jigsaw で開くことは出来ません。" :
    "<HTML><FONT SIZE=-1 COLOR=#000000>このファイルを </FONT><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B><FONT SIZE=-1 COLOR=#000000> で開くことは出来ません。</FONT>";
  /**
   * Both forms tell the user to run jiginitenv before starting the applet, and say that the applet
   * starts only from the configured location. They point to readme_ja.txt for details.
   */
  public static String illegalPolicyError = RabbitConstants.isOldJDK() ?
    "アプレットの Jigsaw を起動するには初めに環境設定が必要です、jiginitenv(.sh, .exe) を実行して下さい。\n" +
    "アプレットの Jigsaw は環境設定された場所からのみ起動出来ます。\n" +
    "詳しくは readme_ja.txt を参照して下さい。" :
    "<HTML>アプレットの <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> を起動するには初めに環境設定が必要です、jiginitenv(.sh, .exe) を実行して下さい。<br>" +
    "アプレットの <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> は環境設定された場所からのみ起動出来ます。<br>" +
    "詳しくは readme_ja.txt を参照して下さい。";
  /**
   * Introduces a list of permitted locations that is not part of this string. The plain form ends
   * its second sentence with a full stop; the HTML form does not.
   */
  public static String illegalFileLocationError = RabbitConstants.isOldJDK() ?
    "アプレットの Jigsaw では、ファイルをこの場所から開くことは出来ません。\n" +
    "以下の場所に移動してからやり直して下さい。" :
    "<HTML>アプレットの <B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> では、ファイルをこの場所から開くことは出来ません。<br>" +
    "以下の場所に移動してからやり直して下さい";
  public static String illegalFileError = "以下のファイルが壊れているため、いくつかの情報が失われました。";
  /**
   * fileExistsError, notFileError and readOnlyError all ask the user to act on a listed file and
   * restart. Their second sentences say Jigsaw will create a directory, create a data file, or
   * update that data file.
   */
  public static String fileExistsError = RabbitConstants.isOldJDK() ?
    "以下のファイルを削除してから機動し直して下さい。\nJigsaw は同じ名前のディレクトリーを作成します。\n" :
    "以下のファイルを削除してから機動し直して下さい。\n" +
    "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> は同じ名前のディレクトリーを作成します。\n";
  public static String notFileError = RabbitConstants.isOldJDK() ?
    "以下のファイルを削除してから機動し直して下さい。\nJigsaw は同じ名前のデーター・ファイルを作成します。\n" :
    "以下のファイルを削除してから機動し直して下さい。\n" +
    "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> は同じ名前のデーター・ファイルを作成します。\n";
  public static String readOnlyError = RabbitConstants.isOldJDK() ?
    "以下のファイルの読み取り専用を解除してから機動し直して下さい。\nJigsaw はこのデーター・ファイルを更新します。\n" :
    "以下のファイルの読み取り専用を解除してから機動し直して下さい。\n" +
    "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>Jigsaw</FONT></B> はこのデーター・ファイルを更新します。\n";
  public static String imageFileNotFound = "画像データーを描画出来ません。";
  public static String fileNotFoundError = "このファイルは既に有りません";
  public static String imageLongSizeError = "画像が長過ぎます、他の画像ファイルを指定して下さい。";
  public static String helpCanNotOpenError = "ヘルプ・ファイルをオープンできません";

  /**
   * Confirmation question asking whether to abandon the current game.
   */
  public static String cancelOk = "このゲームを中止しますか？";
  /**
   * The four limit messages report the largest image size, the smallest image size, that pieces
   * cannot grow further at the current image size, and the smallest piece size.
   */
  public static String imageSizeLarge = "画像サイズの最大値です";
  public static String imageSizeSmall = "画像サイズの最小値です";
  public static String pieceSizeLarge = "この画像サイズでは、これ以上ピースを大きく出来ません";
  public static String pieceSizeSmall = "ピース・サイズの最小値です";

  /**
   * Prompt asking the user to choose the image to play with.
   */
  public static String imageSelect = "プレイする画像を選択して下さい。";
}
