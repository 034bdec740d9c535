/*
 * Holds the game's user-visible strings as public static fields, and setting fills them all in one
 * call from either the Japanese or the English string table. Until setting runs, the String fields
 * are null and the four array fields hold only null slots, so it has to run before any of them is
 * shown. Other code reads the fields directly; for example, JigImageLoader builds its error
 * dialogs from fileExistsError, notFileError, readOnlyError and imageFileNotFound.
 */
package rabbit.jig;

/**
 * All state is static, so the chosen language applies process-wide rather than per object.
 */
public class JigLocale {
    /**
     * Copies references, not text: each field ends up pointing at the same String or array object
     * as the chosen table. A later call therefore replaces them, while anything that read a field
     * earlier keeps the old text.
     */
    public static void setting(String language) {
        // The choice rests entirely on JigDesktop.isJapanese; every name for which it returns
        // false falls through to the English table.
        if (JigDesktop.isJapanese(language)) {
            // Both branches list the fields in matching groups. A new string needs a field
            // declared below and an assignment in each branch, because a field left out of a
            // branch keeps its previous value, which is null on the first call.
            guidance = JigLocaleJa.guidance;

            consoleClear = JigLocaleJa.consoleClear;
            consoleClose = JigLocaleJa.consoleClose;
            consoleTitle = JigLocaleJa.consoleTitle;
            consoleErrorTitle = JigLocaleJa.consoleErrorTitle;
            aboutMessage = JigLocaleJa.aboutMessage;
            lookAndFeel = JigLocaleJa.lookAndFeel;
            waitingMessage = JigLocaleJa.waitingMessage;
            settingHint = JigLocaleJa.settingHint;

            // Swing components store their own reference to the label string they are given. Any
            // menu built from these fields before a later call therefore keeps its old labels
            // until it is built again.
            menuGame = JigLocaleJa.menuGame;
            menuGameOpen = JigLocaleJa.menuGameOpen;
            menuGameDefault = JigLocaleJa.menuGameDefault;
            menuGameNew = JigLocaleJa.menuGameNew;
            menuGameRetry = JigLocaleJa.menuGameRetry;
            menuGameStop = JigLocaleJa.menuGameStop;
            menuGameAuto = JigLocaleJa.menuGameAuto;
            menuGameFinish = JigLocaleJa.menuGameFinish;
            menuGameQuit = JigLocaleJa.menuGameQuit;

            // Each submenu heading in this group is followed by its choices: image size by large,
            // middle and small; tapestry by none, gray and color; and language by Japanese and
            // English. Both branches keep that order.
            menuSetting = JigLocaleJa.menuSetting;
            menuSettingImageSize = JigLocaleJa.menuSettingImageSize;
            menuSettingLarge = JigLocaleJa.menuSettingLarge;
            menuSettingMiddle = JigLocaleJa.menuSettingMiddle;
            menuSettingSmall = JigLocaleJa.menuSettingSmall;
            menuSettingPieceSize = JigLocaleJa.menuSettingPieceSize;
            menuSettingFreedom = JigLocaleJa.menuSettingFreedom;
            menuSettingHint = JigLocaleJa.menuSettingHint;
            menuSettingNailed = JigLocaleJa.menuSettingNailed;
            menuSettingMuted = JigLocaleJa.menuSettingMuted;
            menuSettingTapestry = JigLocaleJa.menuSettingTapestry;
            menuSettingTapestryNone = JigLocaleJa.menuSettingTapestryNone;
            menuSettingTapestryGray = JigLocaleJa.menuSettingTapestryGray;
            menuSettingTapestryColor = JigLocaleJa.menuSettingTapestryColor;
            menuSettingLanguage = JigLocaleJa.menuSettingLanguage;
            menuSettingJapanese = JigLocaleJa.menuSettingJapanese;
            menuSettingEnglish = JigLocaleJa.menuSettingEnglish;

            menuSettingPassword = JigLocaleJa.menuSettingPassword;

            menuHelp = JigLocaleJa.menuHelp;
            menuHelpJigsaw = JigLocaleJa.menuHelpJigsaw;
            menuHelpAbout = JigLocaleJa.menuHelpAbout;

            // The whole array is replaced by the table's array, so the seven-slot array made at
            // the declaration is dropped after the first call. The column count then follows the
            // chosen table; if that table held five names, finishColumnNames.length would be five
            // afterwards.
            finishColumnNames = JigLocaleJa.finishColumnNames;
            finishGuide = JigLocaleJa.finishGuide;

            alreadyExitMessage = JigLocaleJa.alreadyExitMessage;
            abnormallyTerminatedMessage = JigLocaleJa.abnormallyTerminatedMessage;

            editRow = JigLocaleJa.editRow;
            openImageM = JigLocaleJa.openImageM;
            selectAllM = JigLocaleJa.selectAllM;
            removeM = JigLocaleJa.removeM;

            enterPlayer = JigLocaleJa.enterPlayer;
            youerName = JigLocaleJa.youerName;
            path = JigLocaleJa.path;
            fileName = JigLocaleJa.fileName;
            timeStamp = JigLocaleJa.timeStamp;
            time = JigLocaleJa.time;
            count = JigLocaleJa.count;
            piecesCount = JigLocaleJa.piecesCount;
            model = JigLocaleJa.model;
            board = JigLocaleJa.board;
            buttonModel = JigLocaleJa.buttonModel;
            buttonBoard = JigLocaleJa.buttonBoard;
            buttonReset = JigLocaleJa.buttonReset;
            descliption = JigLocaleJa.descliption;
            ok = JigLocaleJa.ok;
            cancel = JigLocaleJa.cancel;
            apply = JigLocaleJa.apply;

            propertiesSaving = JigLocaleJa.propertiesSaving;

            selectImageFile = JigLocaleJa.selectImageFile;
            pleaseReactivate = JigLocaleJa.pleaseReactivate;
            startTimer = JigLocaleJa.startTimer;
            stopTimer = JigLocaleJa.stopTimer;
            frontModel = JigLocaleJa.frontModel;
            frontBoard = JigLocaleJa.frontBoard;
            resetFrames = JigLocaleJa.resetFrames;

            // Dialog titles and the option arrays are switched in this same call, so a dialog
            // built afterwards gets its title and its buttons in one language.
            errorTitle = JigLocaleJa.errorTitle;
            warningTitle = JigLocaleJa.warningTitle;
            questionTitle = JigLocaleJa.questionTitle;
            informationTitle = JigLocaleJa.informationTitle;
            passwdTitle = JigLocaleJa.passwdTitle;
            playerTitle = JigLocaleJa.playerTitle;
            gameOpenImageTitle = JigLocaleJa.gameOpenImageTitle;
            helpTitle = JigLocaleJa.helpTitle;
            setFreedomTitle = JigLocaleJa.setFreedomTitle;
            finishDataTitle = JigLocaleJa.finishDataTitle;

            // The arrays are shared rather than copied. Writing into okOption after this call
            // would also change the element inside the table's own array, and the next setting
            // would bring that change back.
            okOption = JigLocaleJa.okOption;
            okCancelOption = JigLocaleJa.okCancelOption;
            yesNoCancelOption = JigLocaleJa.yesNoCancelOption;

            removeLogFiles = JigLocaleJa.removeLogFiles;

            // Callers concatenate these error texts with a newline and a path. If setting has not
            // run yet, string concatenation turns a null field into the literal text null.
            outOfMemoryError = JigLocaleJa.outOfMemoryError;
            imageFileNothing = JigLocaleJa.imageFileNothing;
            imageDefaultFileNothing = JigLocaleJa.imageDefaultFileNothing;
            imageFileLoadError = JigLocaleJa.imageFileLoadError;
            illegalPolicyError = JigLocaleJa.illegalPolicyError;
            illegalFileLocationError = JigLocaleJa.illegalFileLocationError;
            illegalFileError = JigLocaleJa.illegalFileError;
            fileExistsError = JigLocaleJa.fileExistsError;
            notFileError = JigLocaleJa.notFileError;
            readOnlyError = JigLocaleJa.readOnlyError;
            imageFileNotFound = JigLocaleJa.imageFileNotFound;
            fileNotFoundError = JigLocaleJa.fileNotFoundError;
            imageLongSizeError = JigLocaleJa.imageLongSizeError;
            helpCanNotOpenError = JigLocaleJa.helpCanNotOpenError;

            cancelOk = JigLocaleJa.cancelOk;
            imageSizeLarge = JigLocaleJa.imageSizeLarge;
            imageSizeSmall = JigLocaleJa.imageSizeSmall;
            pieceSizeLarge = JigLocaleJa.pieceSizeLarge;
            pieceSizeSmall = JigLocaleJa.pieceSizeSmall;
            imageSelect = JigLocaleJa.imageSelect;
        } else {
            guidance = JigLocaleEn.guidance;

            consoleClear = JigLocaleEn.consoleClear;
            consoleClose = JigLocaleEn.consoleClose;
            consoleTitle = JigLocaleEn.consoleTitle;
            consoleErrorTitle = JigLocaleEn.consoleErrorTitle;
            aboutMessage = JigLocaleEn.aboutMessage;
            lookAndFeel = JigLocaleEn.lookAndFeel;
            waitingMessage = JigLocaleEn.waitingMessage;
            settingHint = JigLocaleEn.settingHint;

            menuGame = JigLocaleEn.menuGame;
            menuGameOpen = JigLocaleEn.menuGameOpen;
            menuGameDefault = JigLocaleEn.menuGameDefault;
            menuGameNew = JigLocaleEn.menuGameNew;
            menuGameRetry = JigLocaleEn.menuGameRetry;
            menuGameStop = JigLocaleEn.menuGameStop;
            menuGameAuto = JigLocaleEn.menuGameAuto;
            menuGameFinish = JigLocaleEn.menuGameFinish;
            menuGameQuit = JigLocaleEn.menuGameQuit;

            menuSetting = JigLocaleEn.menuSetting;
            menuSettingImageSize = JigLocaleEn.menuSettingImageSize;
            menuSettingLarge = JigLocaleEn.menuSettingLarge;
            menuSettingMiddle = JigLocaleEn.menuSettingMiddle;
            menuSettingSmall = JigLocaleEn.menuSettingSmall;
            menuSettingPieceSize = JigLocaleEn.menuSettingPieceSize;
            menuSettingFreedom = JigLocaleEn.menuSettingFreedom;
            menuSettingHint = JigLocaleEn.menuSettingHint;
            menuSettingNailed = JigLocaleEn.menuSettingNailed;
            menuSettingMuted = JigLocaleEn.menuSettingMuted;
            menuSettingTapestry = JigLocaleEn.menuSettingTapestry;
            menuSettingTapestryNone = JigLocaleEn.menuSettingTapestryNone;
            menuSettingTapestryGray = JigLocaleEn.menuSettingTapestryGray;
            menuSettingTapestryColor = JigLocaleEn.menuSettingTapestryColor;
            menuSettingLanguage = JigLocaleEn.menuSettingLanguage;
            menuSettingJapanese = JigLocaleEn.menuSettingJapanese;
            menuSettingEnglish = JigLocaleEn.menuSettingEnglish;

            menuSettingPassword = JigLocaleEn.menuSettingPassword;

            menuHelp = JigLocaleEn.menuHelp;
            menuHelpJigsaw = JigLocaleEn.menuHelpJigsaw;
            menuHelpAbout = JigLocaleEn.menuHelpAbout;

            finishColumnNames = JigLocaleEn.finishColumnNames;
            finishGuide = JigLocaleEn.finishGuide;

            alreadyExitMessage = JigLocaleEn.alreadyExitMessage;
            abnormallyTerminatedMessage = JigLocaleEn.abnormallyTerminatedMessage;

            editRow = JigLocaleEn.editRow;
            openImageM = JigLocaleEn.openImageM;
            selectAllM = JigLocaleEn.selectAllM;
            removeM = JigLocaleEn.removeM;

            // Only this branch assigns these five fields. After a Japanese setting they therefore
            // hold null if no earlier call ran, or the English text left by an earlier English
            // call.
            shareWare = JigLocaleEn.shareWare;
            passwdOk = JigLocaleEn.passwdOk;
            passwdDisable = JigLocaleEn.passwdDisable;
            enterPasswd = JigLocaleEn.enterPasswd;
            passwd = JigLocaleEn.passwd;

            enterPlayer = JigLocaleEn.enterPlayer;
            youerName = JigLocaleEn.youerName;
            path = JigLocaleEn.path;
            fileName = JigLocaleEn.fileName;
            timeStamp = JigLocaleEn.timeStamp;
            time = JigLocaleEn.time;
            count = JigLocaleEn.count;
            piecesCount = JigLocaleEn.piecesCount;
            model = JigLocaleEn.model;
            board = JigLocaleEn.board;
            buttonModel = JigLocaleEn.buttonModel;
            buttonBoard = JigLocaleEn.buttonBoard;
            buttonReset = JigLocaleEn.buttonReset;
            descliption = JigLocaleEn.descliption;
            ok = JigLocaleEn.ok;
            cancel = JigLocaleEn.cancel;
            apply = JigLocaleEn.apply;

            propertiesSaving = JigLocaleEn.propertiesSaving;

            selectImageFile = JigLocaleEn.selectImageFile;
            pleaseReactivate = JigLocaleEn.pleaseReactivate;
            startTimer = JigLocaleEn.startTimer;
            stopTimer = JigLocaleEn.stopTimer;
            frontModel = JigLocaleEn.frontModel;
            frontBoard = JigLocaleEn.frontBoard;
            resetFrames = JigLocaleEn.resetFrames;

            errorTitle = JigLocaleEn.errorTitle;
            warningTitle = JigLocaleEn.warningTitle;
            questionTitle = JigLocaleEn.questionTitle;
            informationTitle = JigLocaleEn.informationTitle;
            passwdTitle = JigLocaleEn.passwdTitle;
            playerTitle = JigLocaleEn.playerTitle;
            gameOpenImageTitle = JigLocaleEn.gameOpenImageTitle;
            helpTitle = JigLocaleEn.helpTitle;
            setFreedomTitle = JigLocaleEn.setFreedomTitle;
            finishDataTitle = JigLocaleEn.finishDataTitle;

            okOption = JigLocaleEn.okOption;
            okCancelOption = JigLocaleEn.okCancelOption;
            yesNoCancelOption = JigLocaleEn.yesNoCancelOption;

            removeLogFiles = JigLocaleEn.removeLogFiles;

            outOfMemoryError = JigLocaleEn.outOfMemoryError;
            imageFileNothing = JigLocaleEn.imageFileNothing;
            imageDefaultFileNothing = JigLocaleEn.imageDefaultFileNothing;
            imageFileLoadError = JigLocaleEn.imageFileLoadError;
            illegalPolicyError = JigLocaleEn.illegalPolicyError;
            illegalFileLocationError = JigLocaleEn.illegalFileLocationError;
            illegalFileError = JigLocaleEn.illegalFileError;
            fileExistsError = JigLocaleEn.fileExistsError;
            notFileError = JigLocaleEn.notFileError;
            readOnlyError = JigLocaleEn.readOnlyError;
            imageFileNotFound = JigLocaleEn.imageFileNotFound;
            fileNotFoundError = JigLocaleEn.fileNotFoundError;
            imageLongSizeError = JigLocaleEn.imageLongSizeError;
            helpCanNotOpenError = JigLocaleEn.helpCanNotOpenError;

            cancelOk = JigLocaleEn.cancelOk;
            imageSizeLarge = JigLocaleEn.imageSizeLarge;
            imageSizeSmall = JigLocaleEn.imageSizeSmall;
            pieceSizeLarge = JigLocaleEn.pieceSizeLarge;
            pieceSizeSmall = JigLocaleEn.pieceSizeSmall;
            imageSelect = JigLocaleEn.imageSelect;
        }
    }

    // guidance
    public static String guidance;

    // console
    public static String consoleClear;
    /**
     * consoleClose, consoleTitle and consoleErrorTitle start as null, like consoleClear above,
     * because no field in this class has an initializer except the four arrays.
     */
    public static String consoleClose;
    public static String consoleTitle;
    public static String consoleErrorTitle;

    // other message
    public static String aboutMessage;
    public static String lookAndFeel;
    public static String waitingMessage;
    public static String settingHint;

    // menu item
    public static String menuGame;
    public static String menuGameOpen;
    public static String menuGameDefault;
    public static String menuGameNew;
    public static String menuGameRetry;
    public static String menuGameStop;
    public static String menuGameAuto;
    public static String menuGameFinish;
    public static String menuGameQuit;

    public static String menuSetting;
    public static String menuSettingImageSize;
    public static String menuSettingLarge;
    public static String menuSettingMiddle;
    public static String menuSettingSmall;
    public static String menuSettingPieceSize;
    public static String menuSettingFreedom;
    public static String menuSettingHint;
    public static String menuSettingNailed;
    public static String menuSettingMuted;
    public static String menuSettingTapestry;
    public static String menuSettingTapestryNone;
    public static String menuSettingTapestryGray;
    public static String menuSettingTapestryColor;
    public static String menuSettingLanguage;
    public static String menuSettingJapanese;
    public static String menuSettingEnglish;

    public static String menuSettingPassword;

    public static String menuHelp;
    public static String menuHelpJigsaw;
    public static String menuHelpAbout;

    // finish pane
    public static String[] finishColumnNames = new String[7];
    /**
     * finishGuide is assigned in the same branch as finishColumnNames each time, so the guide text
     * and the column headers come from the same table.
     */
    public static String finishGuide;

    // mesage
    public static String alreadyExitMessage;
    public static String abnormallyTerminatedMessage;

    // edit row in file list
    public static String editRow;
    public static String openImageM;
    public static String selectAllM;
    public static String removeM;

    // password setting
    public static String shareWare;
    /**
     * These five are the only fields whose value depends on which branch ran last, since the
     * Japanese branch never assigns them.
     */
    public static String passwdOk;
    public static String passwdDisable;
    public static String enterPasswd;
    public static String passwd;

    // player setting
    public static String enterPlayer;
    public static String youerName;
    public static String path;
    public static String fileName;
    public static String timeStamp;
    public static String time;
    public static String count;
    public static String piecesCount;

    public static String model;
    public static String board;
    public static String buttonModel;
    public static String buttonBoard;
    public static String buttonReset;
    public static String descliption;
    public static String ok;
    public static String cancel;
    public static String apply;

    public static String propertiesSaving;

    public static String selectImageFile;
    public static String pleaseReactivate;
    public static String startTimer;
    public static String stopTimer;
    public static String frontModel;
    public static String frontBoard;
    public static String resetFrames;

    // mesage box title
    public static String errorTitle;
    public static String warningTitle;
    public static String questionTitle;
    public static String informationTitle;
    public static String passwdTitle;
    public static String playerTitle;
    public static String gameOpenImageTitle;
    public static String helpTitle;
    public static String setFreedomTitle;
    public static String finishDataTitle;

    // mesage box option
    public static String[] okOption = new String[1];
    /**
     * okCancelOption and yesNoCancelOption follow okOption: their declared lengths of two and
     * three hold only until setting replaces each array with the table's own.
     */
    public static String[] okCancelOption = new String[2];
    public static String[] yesNoCancelOption = new String[3];

    public static String removeLogFiles;

    // error
    public static String outOfMemoryError;
    /**
     * imageFileNotFound, fileExistsError, notFileError and readOnlyError in this group feed the
     * dialogs in JigImageLoader, which append a newline and a canonical path to each.
     */
    public static String imageFileNothing;
    public static String imageDefaultFileNothing;
    public static String imageFileLoadError;
    public static String illegalPolicyError;
    public static String illegalFileLocationError;
    public static String illegalFileError;
    public static String fileExistsError;
    public static String notFileError;
    public static String readOnlyError;
    public static String imageFileNotFound;
    public static String fileNotFoundError;
    public static String imageLongSizeError;
    public static String helpCanNotOpenError;

    /**
     * cancelOk and the size and image-select texts end the list; like the other String fields,
     * they stay null until setting has run once.
     */
    public static String cancelOk;
    public static String imageSizeLarge;
    public static String imageSizeSmall;
    public static String pieceSizeLarge;
    public static String pieceSizeSmall;
    public static String imageSelect;
}
