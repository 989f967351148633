/*
 * Builds the game's menus as numbered stages and reacts to input on them. buildMenu2 turns a stage
 * number into a sequence of rows through initSequence, addSegment and buildSequence.
 * resumeGameAction, onMenuSelect, onStagePeriod and onStageTimeout handle chosen rows, soft
 * commands and timers by calling setStage or switchState. Stages from 32 upward exist only while
 * isCommunityEnabled() holds, and their texts depend on the community property code. Online
 * requests go through setPending, which records the request stage and the follow-up stage in two
 * fields and shows wait stage 32; the timeout handler reads them back to report a failure. Many
 * branches cast this to BowlingCanvas, so a concrete subclass that is not one fails with
 * ClassCastException.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends AbstractTrophyScreen {
	/**
	 * Text table loaded by prepare. getTextEntry(n, labels, 1) reads entry n from it, while shared
	 * strings come from getMenuItems() with last argument 0. It stays null until prepare runs with
	 * a result other than 2.
	 */
	public char[][] labels;
	/**
	 * When false, stages 3 and 4 show an empty line instead of hint text 175.
	 */
	public boolean hintEnabled = true;
	/**
	 * Written by setAction only while community is enabled, and passed to requestCursorLogin when
	 * stage 61 is confirmed.
	 */
	int pendingAction;
	/**
	 * Stage of the online request that is outstanding, set by setPending. onStageTimeout switches
	 * on it to call the matching method with -1 values.
	 */
	private int pendingState;
	/**
	 * Stage to show after the wait screen. It is also the retry target on stage 32, where the
	 * value -1 removes the retry command.
	 */
	private int pendingReturn;
	/**
	 * Countdown for stage 1. prepare(2) sets it to 10, each onStagePeriod on stage 1 lowers it,
	 * and stage 1 shows it as its row argument.
	 */
	private int soundPromptSeconds;
	/**
	 * Row value picked on stage 40, kept so stage 41 can show that row's text again.
	 */
	private int choice;
	/**
	 * Wrapped lines of the own-rank hint, filled whenever stage 44 is built; this class only
	 * writes it.
	 */
	char[][] rankHintLines;
	static boolean nameNeeded;

	/**
	 * With prepareResult 2 only the stage-1 countdown is reset to 10 and the text table is left as
	 * it is. Any other value reloads the labels and loads the title image only if none is set yet.
	 * Both paths report true.
	 */
	protected final boolean prepare(int prepareResult) {
		if (prepareResult == 2) {
			soundPromptSeconds = 10;
			return true;
		}
		// drop the old table before loading the new one
		labels = null;
		labels = loadTexts(1);
		if (getImage() == null) setImage(ResourceLoader.loadImage("/title.png"));
		return true;
	}

	/**
	 * Each addSegment call gets the stage, the row's value (which the handlers compare with
	 * getCurrentValue()), its text, optional substitution arguments and, last, another stage
	 * number or -1. Stage 8, stages without a case and stages whose condition fails return the
	 * current sequence unchanged.
	 */
	protected final AttributeTable buildMenu2(int stage) {
		// Starting from the current sequence lets cases that build nothing, such as stage 0 with a
		// single language, hand back what is on screen. Stages 27 and 29 to 31 also read its
		// current value before replacing it.
		AttributeTable root = sequence;
		switch (stage) {
		case 0:
			// The language list appears only when more than one language exists; each row's value
			// is a language index that resumeGameAction passes to setIndex.
			if (TextLoader.hasMultipleLanguages()) {
				initSequence(0, -2, getTextEntry(190, labels, 1), -2, -3, getStartCommand(), getCancelCommand());
				for (int i = 0; i < TextLoader.getLangCount(); ++i)
					addSegment(0, i, getLangName(i), null, -1);
				root = buildSequence();
			}
			break;
		case 1:
			// The row text depends on the inherited enabled flag and takes soundPromptSeconds as
			// its argument. That shows 10 right after prepare(2) and one less after each period.
			initSequence(1, -3, null, -2, -1, getNextCommand(), getBackCommand());
			char[][] level = new char[1][];
			level[0] = Integer.toString(soundPromptSeconds).toCharArray();
			if (enabled)
				addSegment(1, 0, getTextEntry(181, labels, 1), level, -1);
			else
				addSegment(1, 0, getTextEntry(180, labels, 1), level, -1);
			root = buildSequence();
			root.setHeight(1000);
			break;
		case 3:
			// Stages 3 and 4 show only hint text 175 or an empty line, with the sizes set after
			// building. The row on stage 4 carries 3 as its stage number.
			initSequence(3, -6, null, -3, -3, getSelectCommand(), getCancelCommand());
			if (hintEnabled)
				addSegment(3, 0, getTextEntry(175, labels, 1), null, -1);
			else
				addSegment(3, 0, "".toCharArray(), null, -1);
			root = buildSequence();
			root.setHeight(600);
			root.setWidth(10000);
			break;
		case 4:
			initSequence(4, -7, null, -3, -3, null, getCancelCommand());
			if (hintEnabled)
				addSegment(4, 0, getTextEntry(175, labels, 1), null, 3);
			else
				addSegment(4, 0, "".toCharArray(), null, 3);
			root = buildSequence();
			root.setWidth(2000);
			break;
		case 5:
			// Main menu. The row with value 45 appears only while community is enabled and input
			// is not active. Its label is one text for SPR or NXT, another for CNG, and a third
			// for any other code.
			initSequence(5, -2, getTextEntry(192, labels, 1), -2, 19, getStartCommand(), getExitCommand());
			addSegment(5, 1, getTextEntry(194, labels, 1), null, 6);
			if (isCommunityEnabled() && !isInputActive())
				if (!InputForm.getCommunityProperty().equals("SPR")
						&& !InputForm.getCommunityProperty().equals("NXT")) {
					if (InputForm.getCommunityProperty().equals("CNG")) {
						addSegment(5, 45, getTextEntry(216, labels, 1), null, 45);
					} else {
						addSegment(5, 45, getTextEntry(249, labels, 1), null, 45);
					}
				} else {
					addSegment(5, 45, getTextEntry(217, labels, 1), null, 45);
				}
			if (isSupported()) {
				// result unused
				isCommunityEnabled();
			}
			addSegment(5, 5, getTextEntry(179, labels, 1), null, 7);
			// The catalog row appears only when the application property checked here exists; its
			// stage 9 later opens that same URL.
			if (GameMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") != null)
				addSegment(5, 6, getTextEntry(183, labels, 1), null, 9);
			addSegment(5, 8, getTextEntry(54, getMenuItems(), 0), null, 10);
			addSegment(5, 10, getTextEntry(45, getMenuItems(), 0), null, 19);
			root = buildSequence();
			break;
		case 6:
			// Play menu, built from syncState(). When not synced, row 2 uses text 176 and row 3
			// leads to the difficulty stage 28. When synced, row 2 uses text 174 only while
			// BowlingScreen.gameOver is false, and row 3 is absent.
			initSequence(6, -2, getTextEntry(193, labels, 1), -2, 5, getStartCommand(), getCancelCommand());
			if (!BowlingCanvas.instance.syncState())
				addSegment(6, 2, getTextEntry(176, labels, 1), null, -1);
			else if (BowlingCanvas.instance.syncState() && !BowlingScreen.gameOver)
				addSegment(6, 2, getTextEntry(174, labels, 1), null, -1);
			if (!BowlingCanvas.instance.syncState())
				addSegment(6, 3, getTextEntry(174, labels, 1), null, 28);
			addSegment(6, 4, getTextEntry(320, labels, 1), null, -1);
			addSegment(6, 11, getTextEntry(195, labels, 1), null, 26);
			addSegment(6, 12, getTextEntry(280, labels, 1), null, -1);
			addSegment(6, 8, getTextEntry(44, getMenuItems(), 0), null, 5);
			root = buildSequence();
			break;
		case 8:
			break;
		case 7:
			// result unused
			isSupported();
			// Options menu. Each toggle row shows one of two texts chosen by the flag's current
			// value, which is why resumeGameAction rebuilds this stage after every flip. Row 0
			// exists only when isSupported() is true, and its handler opens stage 20.
			initSequence(7, -2, getTextEntry(178, labels, 1), -2, 5, getStartCommand(), getCancelCommand());
			if (isSupported())
				addSegment(7, 0, getTextEntry(191, labels, 1), null, -1);
			addSegment(7, 1,
					SensorReader.accelEnabled ? getTextEntry(59, getMenuItems(), 0) : getTextEntry(60, getMenuItems(), 0),
					null, -1);
			addSegment(7, 2,
					SensorReader.tiltEnabled ? getTextEntry(57, getMenuItems(), 0) : getTextEntry(58, getMenuItems(), 0),
					null, -1);

			addSegment(7, 3,
					SensorReader.shakeEnabled ? getTextEntry(61, getMenuItems(), 0) : getTextEntry(62, getMenuItems(), 0),
					null, -1);
			addSegment(7, 4,
					enabled ? getTextEntry(55, getMenuItems(), 0) : getTextEntry(56, getMenuItems(), 0), null, -1);
			addSegment(7, 5, BowlingCanvas.autoAim ? getTextEntry(63, getMenuItems(), 0)
					: getTextEntry(64, getMenuItems(), 0), null, -1);

			// Row 8 leads to stage 21, whose Next command in onMenuSelect clears the statistics
			// and progress.
			addSegment(7, 8, getTextEntry(197, labels, 1), null, 21);
			addSegment(7, 6, getTextEntry(44, getMenuItems(), 0), null, 5);
			root = buildSequence();
			break;
		case 9:
			// Confirmation page: Next in onMenuSelect saves, opens the catalog URL and returns to
			// the main menu.
			initSequence(9, -3, null, -1, 5, getNextCommand(), getBackCommand());
			addSegment(9, 0, getTextEntry(182, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 10:
			// Help and about pages come from buildEntry. Stage 10 backs out to the main menu 5,
			// and its sub-pages back out to 10.
			root = buildEntry(stage, 5);
			break;
		case 11:
			root = buildEntry(stage, 10);
			break;
		case 12:
			root = buildEntry(stage, 10);
			break;
		case 13:
			root = buildEntry(stage, 10);
			break;
		case 14:
			root = buildEntry(stage, 10);
			break;
		case 15:
			root = buildEntry(stage, 10);
			break;
		case 16:
			root = buildEntry(stage, 10);
			break;
		case 17:
			root = buildEntry(stage, 10);
			break;
		case 18:
			root = buildEntry(stage, 10);
			break;
		case 19:
			// Exit confirmation: Next in onMenuSelect saves and then calls destroyApp.
			initSequence(19, -3, null, -1, 5, getNextCommand(), getBackCommand());
			addSegment(19, 0, getTextEntry(205, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 20:
			if (TextLoader.hasMultipleLanguages()) {
				initSequence(20, -2, getTextEntry(190, labels, 1), -2, 7, getStartCommand(), getCancelCommand());
				for (int i = 0; i < TextLoader.getLangCount(); ++i)
					addSegment(20, i, getLangName(i), null, -1);
				addSegment(20, TextLoader.getLangCount() + 1, getTextEntry(44, getMenuItems(), 0), null, 7);
				root = buildSequence();
			}
			break;
		case 21:
			initSequence(21, -3, null, -1, -1, getNextCommand(), getBackCommand());
			addSegment(21, 0, getTextEntry(196, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 22:
			initSequence(22, -3, null, -1, -1, getSelectCommand(), null);
			addSegment(22, 0, getTextEntry(345, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 23:
		case 24:
			// While isMinLengthReached() is false, a '_' cursor is appended to a copy of the text,
			// so "AB" is shown as "AB_" and text itself is left unchanged.
			char[] promptText = text;
			// show a cursor while more input is allowed
			if (!isMinLengthReached()) {
				char[] temp = new char[promptText.length + 1];
				System.arraycopy(promptText, 0, temp, 0, promptText.length);
				temp[temp.length - 1] = '_';
				promptText = temp;
			}

			// With empty text there is no start command, and the right command is cancel on stage
			// 23 but none on stage 24, so an empty stage 24 offers no way back. Once text exists,
			// both stages offer start and delete.
			initSequence(stage, -4, null, text.length != 0 ? -1 : -3, -1, text.length != 0 ? getStartCommand() : null,
					text.length != 0 ? getDeleteCommand() : stage == 24 ? null : getCancelCommand());
			addSegment(stage, 0, getTextEntry(184, labels, 1), null, -1);
			addSegment(stage, 1, promptText, null, -1);
			root = buildSequence();
			break;
		case 25:
			initSequence(25, -3, null, -2, -3, getSelectCommand(), getCancelCommand());
			addSegment(25, 0, getTextEntry(204, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 26:
			initSequence(26, -8, getTextEntry(198, labels, 1), -2, 6, null, getCancelCommand());
			// spareRate is stat 4 as a percentage of stat 3, and Math.max keeps the divisor at
			// least 1. For example, stat 4 = 3 and stat 3 = 12 give 25, while stat 3 = 0 gives
			// stat 4 times 100.
			int spareRate = ((BowlingCanvas) this).getStat(4) * 100 / Math.max(1, ((BowlingCanvas) this).getStat(3));
			addSegment(26, 0, formatLine(199, ((BowlingCanvas) this).getStat(0)), null, -1);
			// Both operands are shifted up 12 bits into one fixed-point scale for
			// FixedMath.divFixed, and the quotient is shifted back down to an integer. If divFixed
			// keeps that scale, stat 2 = 450 and stat 1 = 3 show 150.
			addSegment(26, 1, formatLine(200, FixedMath.divFixed(((BowlingCanvas) this).getStat(2) << 12,
					Math.max(1, ((BowlingCanvas) this).getStat(1)) << 12) >> 12), null, -1);
			addSegment(26, 2, formatLine(201, spareRate), null, -1);
			addSegment(26, 3, formatLine(202, ((BowlingCanvas) this).getStat(6)), null, -1);
			root = buildSequence();
			break;
		case 27:
			// The value picked on the previous sequence (29, 30 or 31 from stage 28) becomes this
			// single row's value. Case 27 of resumeGameAction reads it back to set the difficulty.
			initSequence(27, -3, getTextEntry(187, labels, 1), -2, 28, getNextCommand(), getBackCommand());
			int stageValue = root.getCurrentValue();
			addSegment(27, stageValue, getTextEntry(188, labels, 1), null, -1);
			root = buildSequence();
			break;
		case 28:
			// Difficulty menu, backing out to the play menu 6.
			initSequence(28, -2, getTextEntry(335, labels, 1), -2, 6, getStartCommand(), getCancelCommand());
			char[] hintText = null;
			int hintTarget = -1;
			// When help is shown and the game is not synced, a leading row with value 0 nests the
			// chosen difficulty's row text inside text 338. Its stage number is 29, 30 or 31 for
			// difficulty 0, 1 or 2; any other difficulty leaves null text and -1. Only the first
			// line returned by each wrapText call is kept.
			if (((BowlingCanvas) this).isHelpShown() && !BowlingCanvas.instance.syncState()) {
				switch (BowlingCanvas.instance.getDifficulty()) {
				case 0:
					hintTarget = 29;
					hintText = wrapText(getFont(), getTextEntry(338, labels, 1), getWidth(),
							new char[][] { wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
									new char[][] { getTextEntry(332, labels, 1) })[0] })[0];
					break;
				case 1:
					hintTarget = 30;
					hintText = wrapText(getFont(), getTextEntry(338, labels, 1), getWidth(),
							new char[][] { wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
									new char[][] { getTextEntry(333, labels, 1) })[0] })[0];
					break;
				case 2:
					hintTarget = 31;
					hintText = wrapText(getFont(), getTextEntry(338, labels, 1), getWidth(),
							new char[][] { wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
									new char[][] { getTextEntry(334, labels, 1) })[0] })[0];
					break;
				default:
					break;
				}
				addSegment(28, 0, hintText, null, hintTarget);
			}
			char[] easyText = wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
					new char[][] { getTextEntry(332, labels, 1) })[0];
			char[] mediumText = wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
					new char[][] { getTextEntry(333, labels, 1) })[0];
			char[] hardText = wrapText(getFont(), getTextEntry(336, labels, 1), getWidth(),
					new char[][] { getTextEntry(334, labels, 1) })[0];
			// Row values 29 to 31 match the confirmation stages. resumeGameAction accepts 30 only
			// when isUnlocked(0) is true and 31 only when isUnlocked(1) is true.
			addSegment(28, 29, easyText, null, -1);
			addSegment(28, 30, mediumText, null, -1);
			addSegment(28, 31, hardText, null, -1);
			addSegment(28, 6, getTextEntry(44, getMenuItems(), 0), null, 6);
			root = buildSequence();
			break;
		case 29:
			// Confirmation stages 29 to 31 already set the difficulty while being built. They back
			// out to the main menu 5 when the previous sequence's value is 0, and to the
			// difficulty menu 28 otherwise.
			initSequence(29, -3, null, -2, root.getCurrentValue() == 0 ? 5 : 28, getStartCommand(), getCancelCommand());
			addSegment(29, 29, getTextEntry(332, labels, 1), null, -1);
			BowlingCanvas.instance.setDifficulty(0);
			root = buildSequence();
			break;
		case 30:
			initSequence(30, -3, null, -2, root.getCurrentValue() == 0 ? 5 : 28, getStartCommand(), getCancelCommand());
			addSegment(30, 30, getTextEntry(333, labels, 1), null, -1);
			BowlingCanvas.instance.setDifficulty(1);
			root = buildSequence();
			break;
		case 31:
			initSequence(31, -3, null, -2, root.getCurrentValue() == 0 ? 5 : 28, getStartCommand(), getCancelCommand());
			addSegment(31, 31, getTextEntry(334, labels, 1), null, -1);
			BowlingCanvas.instance.setDifficulty(2);
			root = buildSequence();
			break;
		default:
			// Without community support every stage from here on returns the current sequence.
			if (isCommunityEnabled()) {
				switch (stage) {
				case 32:
					// Wait screen shown by setPending. It offers a retry command only when
					// pendingReturn is not -1.
					initSequence(32, -3, null, -3, pendingReturn == -1 ? -3 : -1, null,
							pendingReturn == -1 ? null : getRetryCommand());
					addSegment(32, 0, getTextEntry(208, labels, 1), null, -1);
					root = buildSequence();
					root.setWidth(60000);
					break;
				case 33:
					initSequence(33, -2, getTextEntry(234, labels, 1), -1, -3, getStartCommand(), getCancelCommand());
					// Shows a copy of getText() under title 234; confirming row 0 stores it as the
					// display name.
					addSegment(33, 0, (new String(getText())).toCharArray(), null, -1);
					root = buildSequence();
					break;
				case 34:
					// In the handlers, row 0 opens username entry 35, and row 1 keeps the stored
					// name and continues to stage 4.
					initSequence(34, -2, getTextEntry(233, labels, 1), -1, -3, getStartCommand(), getCancelCommand());
					if (!InputForm.getCommunityProperty().equals("SPR")
							&& !InputForm.getCommunityProperty().equals("NXT")) {
						if (InputForm.getCommunityProperty().equals("CNG")) {
							addSegment(34, 0, getTextEntry(209, labels, 1), null, -1);
						} else {
							addSegment(34, 0, getTextEntry(250, labels, 1), null, -1);
						}
					} else {
						addSegment(34, 0, getTextEntry(210, labels, 1), null, -1);
					}
					addSegment(34, 1, getTextEntry(235, labels, 1), null, -1);
					root = buildSequence();
					break;
				case 35:
					// For codes other than CNG, SPR and NXT only a username is asked for, and the
					// login is sent without a password. For those three codes the PIN from pending
					// is also shown, without a cursor, and Enter or Clear swaps to stage 36.
					if (!InputForm.getCommunityProperty().equals("CNG")
							&& !InputForm.getCommunityProperty().equals("SPR")
							&& !InputForm.getCommunityProperty().equals("NXT")) {
						char[] usernameText2 = text;
						if (!isMinLengthReached()) {
							char[] temp = new char[usernameText2.length + 1];
							System.arraycopy(usernameText2, 0, temp, 0, usernameText2.length);
							temp[temp.length - 1] = '_';
							usernameText2 = temp;
						}

						initSequence(35, -4, getTextEntry(211, labels, 1), -1, -1,
								text.length != 0 ? getStartCommand() : null,
								text.length != 0 ? getDeleteCommand() : getCancelCommand());
						addSegment(35, 1, getTextEntry(212, labels, 1), null, -1);
						addSegment(35, 2, usernameText2, null, -1);
						root = buildSequence();
						root.setIndex(0);
					} else {
						char[] usernameText = text;
						if (!isMinLengthReached()) {
							char[] temp = new char[usernameText.length + 1];
							System.arraycopy(usernameText, 0, temp, 0, usernameText.length);
							temp[temp.length - 1] = '_';
							usernameText = temp;
						}

						char[] pinText = pending;
						initSequence(35, -4, getTextEntry(211, labels, 1), -1, -1,
								text.length != 0 ? getStartCommand() : null,
								text.length != 0 ? getDeleteCommand() : getCancelCommand());
						addSegment(35, 1, getTextEntry(212, labels, 1), null, -1);
						if (usernameText.length != 0)
							addSegment(35, 2, usernameText, null, -1);
						else
							addSegment(35, 2, new char[0], null, -1);
						addSegment(35, 3, getTextEntry(213, labels, 1), null, -1);
						if (pinText.length != 0)
							addSegment(35, 4, pinText, null, -1);
						else
							addSegment(35, 4, new char[0], null, -1);
						root = buildSequence();
					}
					break;
				case 36:
					// PIN entry exists only for CNG, SPR and NXT; other codes return the current
					// sequence. Here the cursor is always appended to a copy of pending, with no
					// length check. The selection index is set to 3, against 0 on stage 35.
					if ((InputForm.getCommunityProperty().equals("CNG")
							|| InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT"))) {
						char[] temp = new char[pending.length + 1];
						System.arraycopy(pending, 0, temp, 0, pending.length);
						temp[temp.length - 1] = '_';
						char[] pinText = temp;
						char[] usernameText = text;

						char[] usernameText2 = getTextEntry(211, labels, 1);
						initSequence(36, -5, usernameText2, -1, -1, pending.length != 0 ? getStartCommand() : null,
								pending.length != 0 ? getDeleteCommand() : getCancelCommand());
						addSegment(36, 1, getTextEntry(212, labels, 1), null, -1);
						if (usernameText.length != 0)
							addSegment(36, 2, usernameText, null, -1);
						else
							addSegment(36, 2, new char[0], null, -1);
						addSegment(36, 3, getTextEntry(213, labels, 1), null, -1);
						if (pinText.length != 0)
							addSegment(36, 4, pinText, null, -1);
						else
							addSegment(36, 4, new char[0], null, -1);
						root = buildSequence();
						root.setIndex(3);
					}
					break;
				case 37:
					if (isCommunityEnabled()) {
						boolean displayResult = true;
						char[] displayResultText = getBuffer();
						// A result code from -39 to 0, or a retry from stage 32, replaces the
						// buffer with a code-specific failure text and clears the row's stage
						// number. Otherwise the buffer text is shown and the row points at 35.
						// Building this stage also sets input active and clears the retried flag.
						if ((getResultCode() <= 0 && getResultCode() > -40) || BowlingCanvas.retried) {
							displayResult = false;
							if (InputForm.getCommunityProperty().equals("SPR")
									|| InputForm.getCommunityProperty().equals("NXT"))
								displayResultText = getTextEntry(215, labels, 1);
							else if (InputForm.getCommunityProperty().equals("CNG"))
								displayResultText = getTextEntry(214, labels, 1);
							else
								displayResultText = getTextEntry(251, labels, 1);
						}
						initSequence(37, -3, null, -2, -3, getSelectCommand(), null);
						addSegment(37, 0, displayResultText, null, displayResult ? 35 : -1);
						root = buildSequence();
						setInputActive(true);
						BowlingCanvas.retried = false;
					}
					break;
				case 38:
					// Nickname result page. For codes other than SPR, NXT, CNG and IPC no row is
					// added. Building it clears the help-shown flag and the frame count.
					initSequence(38, -3, null, -2, -3, getSelectCommand(), null);
					if (!InputForm.getCommunityProperty().equals("SPR")
							&& !InputForm.getCommunityProperty().equals("NXT")) {
						if (InputForm.getCommunityProperty().equals("CNG")) {
							addSegment(38, 0, getTextEntry(236, labels, 1), null, -1);
						} else if (InputForm.getCommunityProperty().equals("IPC")) {
							addSegment(38, 0, getTextEntry(252, labels, 1), null, -1);
						}
					} else {
						addSegment(38, 0, getTextEntry(237, labels, 1), null, -1);
					}
					root = buildSequence();
					((BowlingCanvas) this).setHelpShown(false);
					((BowlingCanvas) this).setFrameCount(0);
					setInputActive(true);
					break;
				case 39:
					initSequence(39, -3, null, -2, -3, getSelectCommand(), getCancelCommand());
					addSegment(39, 0, getBuffer(), null, -1);
					root = buildSequence();
					break;
				case 40:
					// Rating list. IPC offers only rows 5 to 9, while SPR, NXT and the other codes
					// offer rows 0 to 9 with their own texts. With CNG the selection starts at
					// index 5. The handlers send 10 - value, so row 0 rates 10 and row 9 rates 1.
					if (InputForm.getCommunityProperty().equals("IPC")) {
						initSequence(40, -2, getTextEntry(228, labels, 1), -2, 45, getStartCommand(), getCancelCommand());
						addSegment(40, 5, getTextEntry(253, labels, 1), null, -1);
						addSegment(40, 6, getTextEntry(254, labels, 1), null, -1);
						addSegment(40, 7, getTextEntry(255, labels, 1), null, -1);
						addSegment(40, 8, getTextEntry(256, labels, 1), null, -1);
						addSegment(40, 9, getTextEntry(257, labels, 1), null, -1);
					} else if (!InputForm.getCommunityProperty().equals("SPR")
							&& !InputForm.getCommunityProperty().equals("NXT")) {
						initSequence(40, -2, getTextEntry(228, labels, 1), -2, 45, getStartCommand(), getCancelCommand());
						addSegment(40, 0, getTextEntry(238, labels, 1), null, -1);
						addSegment(40, 1, getTextEntry(239, labels, 1), null, -1);
						addSegment(40, 2, getTextEntry(240, labels, 1), null, -1);
						addSegment(40, 3, getTextEntry(241, labels, 1), null, -1);
						addSegment(40, 4, getTextEntry(242, labels, 1), null, -1);

						addSegment(40, 5, getTextEntry(243, labels, 1), null, -1);
						addSegment(40, 6, getTextEntry(244, labels, 1), null, -1);
						addSegment(40, 7, getTextEntry(245, labels, 1), null, -1);
						addSegment(40, 8, getTextEntry(246, labels, 1), null, -1);
						addSegment(40, 9, getTextEntry(247, labels, 1), null, -1);
					} else {
						initSequence(40, -2, getTextEntry(222, labels, 1), -2, 45, getStartCommand(), getCancelCommand());
						addSegment(40, 0, getTextEntry(258, labels, 1), null, -1);
						addSegment(40, 1, getTextEntry(259, labels, 1), null, -1);
						addSegment(40, 2, getTextEntry(260, labels, 1), null, -1);
						addSegment(40, 3, getTextEntry(261, labels, 1), null, -1);
						addSegment(40, 4, getTextEntry(262, labels, 1), null, -1);

						addSegment(40, 5, getTextEntry(263, labels, 1), null, -1);
						addSegment(40, 6, getTextEntry(264, labels, 1), null, -1);
						addSegment(40, 7, getTextEntry(265, labels, 1), null, -1);
						addSegment(40, 8, getTextEntry(266, labels, 1), null, -1);
						addSegment(40, 9, getTextEntry(267, labels, 1), null, -1);
					}
					root = buildSequence();
					if (InputForm.getCommunityProperty().equals("CNG")) {
						root.setIndex(5);
					}
					break;
				case 41:
					// Maps choice back to the label its row showed on stage 40. SPR and NXT use
					// 258 + choice, IPC uses 253 + (choice - 5) because its rows start at 5, and
					// other codes use 238 + choice. For example, IPC with choice 7 gives 255.
					int textIndex = 0;
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")) {
						textIndex = 258 + choice;
					} else {
						if (InputForm.getCommunityProperty().equals("IPC")) {
							textIndex = 253 + (choice - 5);
						} else {
							textIndex = 238 + choice;
						}
					}
					char[][] choiceArgs = new char[1][];
					choiceArgs[0] = getTextEntry(textIndex, labels, 1);
					initSequence(41, -3, null, -2, 40, getHelpCommand(), getCancelCommand());
					addSegment(41, 0, getTextEntry(230, labels, 1), choiceArgs, -1);
					root = buildSequence();
					break;
				case 42:
					initSequence(42, -3, null, -2, -3, getHelpCommand(), getCancelCommand());
					addSegment(42, 0, getTextEntry(231, labels, 1), null, -1);
					root = buildSequence();
					break;
				case 43:
					initSequence(43, -3, null, -2, -3, getSelectCommand(), getCancelCommand());
					addSegment(43, 0, getTextEntry(225, labels, 1), null, -1);
					root = buildSequence();
					break;
				case 47:
					// Built only for CNG, SPR and NXT. The body is text 226, a blank line, then
					// the entries of InputForm.options, with a space before the first and a comma
					// before each later one: options A and B give " A,B".
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")
							|| (InputForm.getCommunityProperty().equals("CNG"))) {
						initSequence(47, -3, getTextEntry(220, labels, 1), -3, 45, null, getCancelCommand());
						StringBuffer buffer = new StringBuffer();
						buffer.insert(0, getTextEntry(226, labels, 1));
						buffer.append("\n\n");
						for (int i = 0; i < InputForm.options.size(); ++i) {
							String temp = (String) InputForm.options.elementAt(i);
							if (i == 0)
								buffer.append(' ');
							else
								buffer.append(',');
							buffer.append(temp);
						}

						char[] descriptionText = new char[buffer.length()];
						buffer.getChars(0, buffer.length(), descriptionText, 0);
						addSegment(47, 0, descriptionText, null, -1);
						root = buildSequence();
					}
					break;
				case 46:
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")
							|| (InputForm.getCommunityProperty().equals("CNG"))) {

						initSequence(46, -3, null, -3, 45, null, getCancelCommand());
						addSegment(46, 0, getTextEntry(221, labels, 1), null, -1);
						root = buildSequence();
					}
					break;
				case 48:
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")
							|| (InputForm.getCommunityProperty().equals("CNG"))) {

						initSequence(48, -3, null, -3, 45, null, getCancelCommand());
						addSegment(48, 0, getTextEntry(227, labels, 1), null, -1);
						root = buildSequence();
					}
					break;
				case 44:
					// High score table from getItem(). With count 0 a single message row is shown;
					// otherwise row i+1 reads rank, text 207, the name cut to 6 characters, text
					// 206 and the score. The row at count + 1 shows the own rank when ownRank is
					// not 0, and rankHintLines is wrapped to the width to match.
					initSequence(44, -9, getTextEntry(224, labels, 1), -2, 45, null, getCancelCommand());
					if (getItem().count == 0) {
						addSegment(44, 0, getTextEntry(232, labels, 1), null, -1);
					} else {
						int n = getItem().count;
						for (int i = 0; i < n; ++i) {
							char[] name = getItem().names[i].toCharArray();
							int score = getItem().scores[i];
							char[] seg = new StringBuffer().append(i + 1).append(getTextEntry(207, labels, 1))
									.append(" ").append(truncateText(name, 6)).append(" ")
									.append(getTextEntry(206, labels, 1)).append(" ").append(score).toString()
									.toCharArray();
							addSegment(44, i + 1, seg, null, -1);
						}
					}
					if (getItem().ownRank != 0) {
						char[][] args = new char[1][];
						args[0] = new StringBuffer().append("").append(getItem().ownRank).toString().toCharArray();
						char[] temp = getTextEntry(274, labels, 1);
						addSegment(44, getItem().count + 1, temp, args, -1);
						rankHintLines = wrapText(getFont(), getTextEntry(268, labels, 1), width, args);
					} else {
						addSegment(44, getItem().count + 1, getTextEntry(275, labels, 1), null, -1);
						rankHintLines = wrapText(getFont(), getTextEntry(269, labels, 1), width, null);
					}
					root = buildSequence();
					break;
				case 45:
					// Community menu, with title and extra rows depending on the code. Rows 0 and
					// 1 are always present. Row 3 appears only for SPR, NXT or CNG and row 2 only
					// for SPR, while row 4 returns to the main menu 5.
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")) {
						initSequence(45, -2, getTextEntry(217, labels, 1), -2, 5, getStartCommand(), getCancelCommand());
					} else if (InputForm.getCommunityProperty().equals("CNG")) {
						initSequence(45, -2, getTextEntry(216, labels, 1), -2, 5, getStartCommand(), getCancelCommand());
					} else {
						initSequence(45, -2, getTextEntry(248, labels, 1), -2, 5, getStartCommand(), getCancelCommand());
					}
					addSegment(45, 0, getTextEntry(218, labels, 1), null, -1);
					addSegment(45, 1, getTextEntry(222, labels, 1), null, -1);
					if (InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")) {
						addSegment(45, 3, getTextEntry(220, labels, 1), null, -1);
						if (InputForm.getCommunityProperty().equals("SPR"))
							addSegment(45, 2, getTextEntry(223, labels, 1), null, -1);
					} else if (InputForm.getCommunityProperty().equals("CNG")) {
						addSegment(45, 3, getTextEntry(219, labels, 1), null, -1);
					}
					addSegment(45, 4, getTextEntry(44, getMenuItems(), 0), null, 5);
					root = buildSequence();
					break;
				case 61:
					// Stage 61 asks for confirmation before the cursor login. Next starts it in
					// onMenuSelect, and any other command leaves the menus.
					initSequence(61, -3, null, -1, -1, getNextCommand(), getBackCommand());
					if (InputForm.getCommunityProperty().equals("CNG"))
						addSegment(61, 0, getTextEntry(271, labels, 1), null, -1);
					else
						addSegment(61, 0, getTextEntry(273, labels, 1), null, -1);
					root = buildSequence();
					break;
				case 62:
					initSequence(62, -3, null, -2, -3, getSelectCommand(), null);
					addSegment(62, 0, getTextEntry(270, labels, 1), null, -1);
					root = buildSequence();
					break;
				case 63:
					initSequence(63, -3, null, -2, -3, getSelectCommand(), null);
					if (getBuffer() == null)
						addSegment(63, 0, getTextEntry(272, labels, 1), null, -1);
					else
						addSegment(63, 0, getBuffer(), null, -1);
					root = buildSequence();
					break;
				default:
					break;
				}
			}
			break;
		}
		return root;
	}

	/**
	 * Builds help and debug pages and returns null for entries without a case, unlike buildMenu2.
	 * Entries 10 and 51 list seven topics pointing at entries 11 to 17, with rows 5 and 6 using
	 * texts 30 and 29 in that order. Each topic is a single text page whose back target is
	 * cancelTarget.
	 */
	protected final AttributeTable buildEntry(int entry, int cancelTarget) {
		AttributeTable root = null;
		switch (entry) {
		case 10:
		case 51:
			initSequence(entry, -2, getTextEntry(53, getMenuItems(), 0), -2, cancelTarget, getStartCommand(),
					getCancelCommand());
			addSegment(entry, 0, getTextEntry(24, getMenuItems(), 0), null, 11);
			addSegment(entry, 1, getTextEntry(25, getMenuItems(), 0), null, 12);
			addSegment(entry, 2, getTextEntry(26, getMenuItems(), 0), null, 13);
			addSegment(entry, 3, getTextEntry(27, getMenuItems(), 0), null, 14);
			addSegment(entry, 4, getTextEntry(28, getMenuItems(), 0), null, 15);
			addSegment(entry, 5, getTextEntry(30, getMenuItems(), 0), null, 16);
			addSegment(entry, 6, getTextEntry(29, getMenuItems(), 0), null, 17);
			root = buildSequence();
			break;
		case 11:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(17, getMenuItems(), 0), 0, 33, null,
					cancelTarget);
			break;
		case 12:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(18, getMenuItems(), 0), 0, 34, null,
					cancelTarget);
			break;
		case 13:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(19, getMenuItems(), 0), 0, 35, null,
					cancelTarget);
			break;
		case 14:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(20, getMenuItems(), 0), 0, 36, null,
					cancelTarget);
			break;
		case 15:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(21, getMenuItems(), 0), 0, 37, null,
					cancelTarget);
			break;
		case 16:
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(31, getMenuItems(), 0), 0, 39, null,
					cancelTarget);
			break;
		case 17:
			// The about page takes the application name, version and vendor from the subclass as
			// substitution arguments.
			char[][] args = new char[3][];
			args[0] = getAppName().toCharArray();
			args[1] = getVersion().toCharArray();
			args[2] = getVendor().toCharArray();
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(22, getMenuItems(), 0), 0, 38, args,
					cancelTarget);
			break;
		case 18:
			// Only the first of the two argument slots is filled, from getMenuCommand() cast to
			// char[]; the second stays null.
			args = new char[2][];
			args[0] = (char[]) getMenuCommand();
			root = buildTextEntry(entry, -10, getMenuItems(), getTextEntry(53, getMenuItems(), 0), 0, 74, args,
					cancelTarget);
			break;
		case 52:
			initSequence(entry, -3, getTextEntry(6, getMenuItems(), 0), -1, cancelTarget, null, getCancelCommand());
			addSegment(entry, 0, new char[0], null, -1);
			root = buildSequence();
			break;
		case 59:
			// Debug page listing Sprite.currentParams as plain text. All values except the two
			// angle entries go through FixedFormat.formatFixed. For power mean, a parameter below
			// 219730 is shown as the rounded constant instead, and only on this page.
			initSequence(entry, -2, "ADJUST AI".toCharArray(), -1, cancelTarget, null, getCancelCommand());
			addSegment(entry, 0, ("Angle mean: " + Sprite.currentParams[0]).toCharArray(), null, -1);
			addSegment(entry, 1, ("Angle deviation: " + Sprite.currentParams[1]).toCharArray(), null, -1);
			addSegment(entry, 2,
					("Position mean: " + FixedFormat.formatFixed(Sprite.currentParams[2])).toCharArray(), null,
					-1);
			addSegment(entry, 3,
					("Position deviation: " + FixedFormat.formatFixed(Sprite.currentParams[3])).toCharArray(),
					null, -1);
			addSegment(entry, 4,
					("Power mean: "
							+ FixedFormat
									.formatFixed(
											Sprite.currentParams[4] < 219730 ? FixedMath.roundFixed(384526)
													: FixedMath.roundFixed(Sprite.currentParams[4]))).toCharArray(),
					null, -1);
			addSegment(entry, 5,
					("Power deviation: " + FixedFormat.formatFixed(Sprite.currentParams[5])).toCharArray(), null,
					-1);
			addSegment(entry, 6, ("Spin mean: " + FixedFormat.formatFixed(Sprite.currentParams[6])).toCharArray(),
					null, -1);
			addSegment(entry, 7,
					("Spin deviation: " + FixedFormat.formatFixed(Sprite.currentParams[7])).toCharArray(), null,
					-1);
			addSegment(entry, 8, ("Shot copy: " + Sprite.deterministic).toCharArray(), null, -1);
			root = buildSequence();
			break;
		default:
			break;
		}
		return root;
	}

	/**
	 * Single-page text stage: title selectedItem, body items[hintTarget] with optional args,
	 * select and cancel commands, and cancelTarget as back target.
	 */
	private AttributeTable buildTextEntry(int entry, int maxIndex, char[][] items, char[] selectedItem,
			int selectedIndex, int hintTarget, char[][] args, int cancelTarget) {
		initSequence(entry, -10, selectedItem, -2, cancelTarget, getSelectCommand(), getCancelCommand());
		addSegment(entry, 0, getTextEntry(hintTarget, items, 0), args, -1);
		AttributeTable root = buildSequence();
		return root;
	}

	/**
	 * When a cursor is set, queues a submit with an empty string for it. This runs before the
	 * rating, high score and recommendation requests; with cursor -1 nothing is queued.
	 */
	private void requestCurrentName() {
		if (getCursor() != -1)
			getQueue().queueSubmit(getCursor(), "", getEvents());
	}

	/**
	 * In sync state both paths reset to a two-player game. Otherwise active means two players, and
	 * inactive prepares the game and, when community is on and input is inactive, first copies
	 * getText() into the prompt. Either path then switches to state 11 when soundOn is set and to
	 * 9 otherwise.
	 */
	protected final void startGame(boolean active) {
		if (active) {
			if (BowlingCanvas.instance.syncState()) {
				resetGame(2);
				BowlingScreen.twoPlayerMode = true;
				return;
			}
			BowlingScreen.playerCount = 2;
			switchState(BowlingCanvas.soundOn ? 11 : 9);
			BowlingScreen.twoPlayerMode = true;
		} else {
			if (BowlingCanvas.instance.syncState()) {
				resetGame(2);
				BowlingScreen.twoPlayerMode = true;
				return;
			}
			((BowlingCanvas) this).prepareGame();
			if (isCommunityEnabled() && !isInputActive()) {
				setPromptText(getText());
				switchState(BowlingCanvas.soundOn ? 11 : 9);
			} else {
				switchState(BowlingCanvas.soundOn ? 11 : 9);
			}
		}
	}

	/**
	 * Handles a chosen row of the stage passed as event, reading the row's value from root. Stages
	 * 5 and 6 share one case that repeats startGame's branches by value.
	 */
	public final void resumeGameAction(AttributeTable root, int event) {
		int value = root.getCurrentValue();
		switch (event) {
		case 0:
			if (TextLoader.hasMultipleLanguages()) {
				setIndex(value);
				((BowlingCanvas) this).saveGame(-1);
				switchState(15);
			}
			break;
		case 1:
			onMenuSelect(root, event, getNextCommand());
			break;
		case 3:
			if (BowlingCanvas.instance.syncState())
				startGame(false);
			else {
				setLoop(0, -1);
				play(0, 0);
				setStage(5);
			}
			break;
		case 5:
		case 6:
			if (value == 0) {
				if (BowlingCanvas.instance.syncState()) {
					resetGame(2);
					BowlingScreen.twoPlayerMode = true;
					return;
				}
				BowlingScreen.playerCount = 2;
				switchState(BowlingCanvas.soundOn ? 11 : 9);
				BowlingScreen.twoPlayerMode = true;
			} else if (value == 3) {
				if (BowlingCanvas.instance.syncState()) {
					resetGame(2);
					BowlingScreen.twoPlayerMode = true;
					return;
				}
				((BowlingCanvas) this).prepareGame();
				if (isCommunityEnabled() && !isInputActive()) {
					setPromptText(getText());
					switchState(BowlingCanvas.soundOn ? 11 : 9);
				} else {
					switchState(BowlingCanvas.soundOn ? 11 : 9);
				}
			} else if (value == 2) {
				if (BowlingCanvas.instance.syncState()) {
					resetGame(2);
					BowlingScreen.twoPlayerMode = true;
					return;
				}
				// Single player: playerCount becomes 2 instead of 1 when vibrateOn is set, and
				// twoPlayerMode stays false.
				BowlingScreen.playerCount = 1 + (BowlingCanvas.vibrateOn ? 1 : 0);
				switchState(BowlingCanvas.soundOn ? 11 : 9);
				BowlingScreen.twoPlayerMode = false;
			} else if (value == 12) {
				switchState(13);
			} else if (value == 4) {
				// Value 4 opens state 11 with FaceEditorScreen.fromMenu set.
				FaceEditorScreen.fromMenu = true;
				switchState(11);
			}
			break;
		case 7:
			if (TextLoader.hasMultipleLanguages() && value == 0) {
				setStage(20);
			} else if (value == 1) {
				SensorReader.accelEnabled = !SensorReader.accelEnabled;
				int selectedIndex = sequence.getIndex();
				setStage(7);
				sequence.setIndex(selectedIndex);
			} else if (value == 2) {
				SensorReader.tiltEnabled = !SensorReader.tiltEnabled;
				int selectedIndex = sequence.getIndex();
				setStage(7);
				sequence.setIndex(selectedIndex);
			} else if (value == 3) {
				SensorReader.shakeEnabled = !SensorReader.shakeEnabled;
				int selectedIndex = sequence.getIndex();
				setStage(7);
				sequence.setIndex(selectedIndex);
			} else if (value == 4) {
				// Value 4 flips the enabled flag, saves at once, and calls play(0, 0) only when
				// turning it on.
				setEnabled(!enabled);
				((BowlingCanvas) this).saveGame(-1);
				if (enabled)
					play(0, 0);
				int selectedIndex = sequence.getIndex();
				setStage(7);
				sequence.setIndex(selectedIndex);
			} else if (value == 5) {
				BowlingCanvas.autoAim = !BowlingCanvas.autoAim;
				int selectedIndex = sequence.getIndex();
				setStage(7);
				sequence.setIndex(selectedIndex);
			}
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 26:
			// Paged text stages move forward one page per selection and ignore selection on the
			// last page.
			if (!isAtEnd())
				advance();
			break;
		case 20:
			if (TextLoader.hasMultipleLanguages()) {
				BowlingCanvas canvas = (BowlingCanvas) this;
				// sameName is read before setIndex changes the language. When the display name
				// equalled the stored player name, loadPlayerName is called after the change; a
				// different display name is not touched here.
				boolean sameName = canvas.getDisplayName().trim().equals(canvas.getPlayerName().trim());
				setIndex(value);
				if (sameName)
					canvas.loadPlayerName();
				switchState(14);
				((BowlingCanvas) this).saveGame(-1);
			}
			break;
		case 25:
			// With community enabled, stored text goes straight to stage 33. Without it, a
			// nickname request is queued and the wait screen records 33 as pending and 38 as next.
			// Without community the flow goes to stage 4; onStagePeriod and onMenuSelect stage 1
			// repeat this chain.
			if (isCommunityEnabled()) {
				if (getText() != null && getText().length != 0)
					setStage(33);
				else {
					setPending(33, 38);

					getQueue().queueNickname(getEvents());
				}
			} else {
				setStage(4);
			}
			break;
		case 27:
			((BowlingCanvas) this).prepareGame();
			// prepareGame runs before the difficulty is applied; values other than 29 to 31 only
			// prepare.
			int option = root.getCurrentValue();
			switch (option) {
			case 29:
				((BowlingCanvas) this).setDifficulty(0);
				setStage(29);
				break;
			case 30:
				((BowlingCanvas) this).setDifficulty(1);
				setStage(30);
				break;
			case 31:
				((BowlingCanvas) this).setDifficulty(2);
				setStage(31);
				break;
			default:
				break;
			}
			break;
		case 28:
			// Value 29 is always accepted, while 30 and 31 need their unlock. Rejected values,
			// including the hint row's 0, do nothing. With help shown the choice passes through
			// stage 27; otherwise the difficulty is set here and its confirmation stage opened.
			if (value == 30 && BowlingCanvas.instance.isUnlocked(0) || value == 31 && BowlingCanvas.instance.isUnlocked(1)
					|| value == 29) {
				if (((BowlingCanvas) this).isHelpShown()) {
					setStage(27);
				} else {
					switch (value) {
					case 29:
						BowlingCanvas.instance.setDifficulty(0);
						break;
					case 30:
						BowlingCanvas.instance.setDifficulty(1);
						break;
					case 31:
						BowlingCanvas.instance.setDifficulty(2);
						break;
					default:
						break;
					}
					setStage(value);
				}
			}
			break;
		case 29:
			// Confirmation rows set the difficulty again and start the game, passing isHelpShown()
			// as active.
			BowlingCanvas.instance.setDifficulty(0);
			startGame(BowlingCanvas.instance.isHelpShown());
			break;
		case 30:
			BowlingCanvas.instance.setDifficulty(1);
			startGame(BowlingCanvas.instance.isHelpShown());
			break;
		case 31:
			BowlingCanvas.instance.setDifficulty(2);
			startGame(BowlingCanvas.instance.isHelpShown());
			break;
		default:
			if (isCommunityEnabled()) {
				switch (event) {
				case 33:
					if (value == 0) {
						setInputActive(false);
						((BowlingCanvas) this).setDisplayName(new String(getText()));
						setStage(4);
					}
					break;
				case 34:
					if (value == 0) {
						setStage(35);
					} else {
						setStage(4);
						setInputActive(true);
						if (getText().length == 0)
							((BowlingCanvas) this).loadPlayerName();
					}
					break;
				case 35:
					// An empty username is ignored. CNG, SPR and NXT move on to PIN stage 36,
					// while other codes log in with the username only and wait with 35 pending and
					// 37 next.
					if (text.length > 0) {
						if (InputForm.getCommunityProperty().equals("CNG")
								|| InputForm.getCommunityProperty().equals("SPR")
								|| InputForm.getCommunityProperty().equals("NXT")) {
							setStage(36);
						} else {
							RequestQueue queue = getQueue();
							String sessionId = new String(text);

							queue.queueLogin(sessionId, null, getEvents());
							setPending(35, 37);
						}
					}
					break;
				case 62:
					// At the last page, stages 62 and 63 leave the menus to state 9 when
					// returnToGame was set and to 5 otherwise, then clear the flag.
					if (isAtEnd()) {
						BowlingCanvas canvas = (BowlingCanvas) this;
						switchState(canvas.returnToGame ? 9 : 5);
						canvas.returnToGame = false;
					} else {
						advance();
					}
					break;
				case 63:
					if (isAtEnd()) {
						BowlingCanvas canvas = (BowlingCanvas) this;
						switchState(canvas.returnToGame ? 9 : 5);
						canvas.returnToGame = false;
					} else {
						advance();
					}
					break;
				case 36:
					if (pending.length > 0) {
						getQueue().queueLogin(new String(text), new String(pending), getEvents());
						setPending(36, 37);
					}
					break;
				case 37:
				case 38:
				case 39:
					setStage(4);
					break;
				case 40:
					requestCurrentName();
					// choice is kept for stage 41, and the rating sent is 10 - value, so row 0
					// sends 10.
					choice = value;
					getQueue().queueRating(10 - value, null, getEvents());
					setPending(40, 42);
					break;
				case 45:
					// Row 1 opens the rating list. Row 0 requests high scores and waits with 44
					// pending and 43 next. Row 3 (CNG, SPR, NXT) requests recommendations with 3
					// pending and 48 next. Row 2 (SPR, NXT) launches a URL made by joining two
					// application properties.
					if (value == 1) {
						setStage(40);
					} else if (value == 0) {
						requestCurrentName();
						getQueue().queueHighScores("", 0, getEvents());
						setPending(44, 43);
					} else if ((InputForm.getCommunityProperty().equals("CNG")
							|| InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")) && value == 3) {
						requestCurrentName();
						getQueue().queueRecommended(getEvents());
						setPending(3, 48);
					} else if ((InputForm.getCommunityProperty().equals("SPR")
							|| InputForm.getCommunityProperty().equals("NXT")) && value == 2) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(GameMidlet.instance.getAppProperty("PCS-Game-Lobby-URI"));
						buffer.append(GameMidlet.instance.getAppProperty("PCS-Game-Main"));
						MidletLauncher.launchUrl(buffer.toString());
					}
					break;
				case 41:
				case 42:
				case 43:

				case 46:
				case 47:
				case 48:
					setStage(45);
					break;
				case 44:
					if (isAtEnd()) {
						// On the last page of scores, the next stage is whatever findSlot returns
						// for the cancel command.
						setStage(root.findSlot(getCancelCommand()));
					} else {
						advance();
					}
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Prepares a two-player restart: playerTurnIndex returns to 0 only when help is not shown.
	 * Frames and the selected shot are cleared and difficulty is set to 0 before the state switch.
	 */
	private void resetGame(int mode) {
		BowlingCanvas canvas = (BowlingCanvas) this;
		if (!canvas.isHelpShown())
			BowlingScreen.playerTurnIndex = 0;
		BowlingScreen.playerCount = 2;
		canvas.setFrameCount(0);
		canvas.setFrames(null);
		canvas.setSelectedShot(-1);
		canvas.setDifficulty(0);

		switchState(BowlingCanvas.soundOn ? 11 : 9);
	}

	/**
	 * Timer expiry. Stage 3 starts play(0, 0) looping and opens the main menu, and stage 4
	 * switches to state 2. On wait stage 32 the queue is reset before the failure is reported.
	 */
	public final void onStageTimeout(int stage) {
		switch (stage) {
		case 3:
			setLoop(0, -1);
			play(0, 0);
			setStage(5);
			break;
		case 4:
			switchState(2);
			break;
		default:
			if (isCommunityEnabled()) {
				switch (stage) {
				case 32:
					resetQueue();
					// pendingState selects which method gets -1 values, pairing with the
					// setPending calls: 44 high scores, 3 recommendations, 33 nickname, 35 or 36
					// login, 40 rating, 61 cursor login.
					switch (pendingState) {
					case 44:
						kickPlayer(-1);
						break;
					case 3:
						resetPlayer(-1);
						break;
					case 33:
						setPlayerPosition(-1, -1);
						break;
					case 35:
					case 36:
						showDialogCode(-1, null, -1);
						break;
					case 40:
						clearPlayer(-1);
						break;
					case 61:
						removePlayer(-1);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Stages 3 and 4 are rebuilt on every tick.
	 */
	public final void onStagePeriod(int stage) {
		if (stage == 4 || stage == 3) {
			buildMenu2(stage);
		} else if (stage == 1) {
			// The counter drops before the check. From 10, stage 1 shows 9 down to 0, and the
			// eleventh tick, reaching -1, moves on. A failed saveGame leads to stage 25; otherwise
			// the community nickname chain or stage 4 follows.
			soundPromptSeconds--;
			if (soundPromptSeconds <= -1) {
				if (!((BowlingCanvas) this).saveGame(-1)) {
					setStage(25);
				} else {
					if (isCommunityEnabled()) {
						if (getText() != null && getText().length != 0)
							setStage(33);
						else {
							setPending(33, 38);

							getQueue().queueNickname(getEvents());
						}
					} else {
						setStage(4);
					}
				}
			} else {
				buildMenu2(stage);
			}
		}
	}

	/**
	 * Commands are compared by identity with the objects from the getter methods.
	 */
	public final void onMenuSelect(AttributeTable root, int stage, Object command) {
		switch (stage) {
		case 1:
			// Next turns enabled on and Back turns it off; any other command leaves it, and the
			// save-and-continue chain runs in every case.
			if (command == getNextCommand())
				setEnabled(true);
			else if (command == getBackCommand())
				setEnabled(false);
			if (!((BowlingCanvas) this).saveGame(-1)) {
				setStage(25);
			} else {
				if (isCommunityEnabled()) {
					if (getText() != null && getText().length != 0)
						setStage(33);
					else {
						setPending(33, 38);
						getQueue().queueNickname(getEvents());
					}
				} else {
					setStage(4);
				}
			}
			break;
		case 9:
			if (command == getNextCommand()) {
				((BowlingCanvas) this).saveGame(-1);
				MidletLauncher.launchUrl(GameMidlet.instance.getAppProperty("UNITYGAMECATALOGURL"));
				setStage(5);
			}
			break;
		case 19:
			if (command == getNextCommand()) {
				((BowlingCanvas) this).saveGame(-1);
				GameMidlet.instance.destroyApp(true);
			}
			break;
		case 8:
			setStage(7);
			break;

		case 21:
			if (command == getNextCommand()) {
				BowlingCanvas bowlingCanvas = (BowlingCanvas) this;
				// Clears statistics 0 to 6, including those shown on stage 26. It then relocks
				// everything, restores default options, resets turn, frames and help, and saves
				// before confirmation stage 22.
				for (int i = 0; i < 7; i++)
					bowlingCanvas.setStat(i, 0);
				bowlingCanvas.setAllUnlocked(false);
				bowlingCanvas.defaultOptions();
				BowlingScreen.playerTurnIndex = 0;
				bowlingCanvas.setFrames(null);
				bowlingCanvas.setHelpShown(false);
				bowlingCanvas.saveGame(-1);
				setStage(22);
			} else if (command == getBackCommand())
				setStage(7);
			break;
		case 22:
			if (command == getSelectCommand())
				setStage(7);
			break;
		case 23:
			// Start with non-empty text stores it as the prompt and switches to state 9; with
			// empty text Start does nothing.
			if (command == getStartCommand()) {
				if (text.length > 0) {
					setPromptText(text);
					switchState(9);
				}
			} else if (command == getDeleteCommand())
				backspace();
			else if (command == getCancelCommand())
				setStage(5);
			break;
		case 24:
			// Stage 24 also stores the text as display name and clears BowlingCanvas.nameNeeded
			// before stage 4; it has no cancel branch.
			if (command == getStartCommand()) {
				if (text.length > 0) {
					setPromptText(text);
					((BowlingCanvas) this).setDisplayName(new String(text));
					BowlingCanvas.nameNeeded = false;
					setStage(4);
				}
			} else if (command == getDeleteCommand())
				backspace();
			break;
		default:
			if (isCommunityEnabled()) {
				switch (stage) {
				case 32:
					// Retry resets the queue, marks retried and jumps straight to pendingReturn.
					// Stage 37 reads that flag and shows its failure text.
					if (command == getRetryCommand()) {
						resetQueue();
						BowlingCanvas.retried = true;
						setStage(pendingReturn);
					}
					break;
				case 33:
					int value = root.getCurrentValue();
					if (value == 0) {
						setInputActive(false);
						((BowlingCanvas) this).setDisplayName(new String(getText()));
						setStage(4);
					}
					break;
				case 34:
					if (command == getStartCommand()) {
						value = root.getCurrentValue();
						if (value == 0)
							setStage(35);
						else {
							setInputActive(true);
							if (getText().length == 0)
								((BowlingCanvas) this).loadPlayerName();
							setStage(4);
						}
					}
					break;
				case 35:
					if (command == getStartCommand()) {
						if (InputForm.getCommunityProperty().equals("CNG")
								|| InputForm.getCommunityProperty().equals("SPR")
								|| InputForm.getCommunityProperty().equals("NXT")) {
							setStage(36);
						} else {
							RequestQueue queue = getQueue();
							String sessionId = new String(text);
							String password = null;
							queue.queueLogin(sessionId, password, getEvents());
							setPending(35, 37);
						}
					} else if (command == getDeleteCommand())
						backspace();
					else if (command == getCancelCommand())
						setStage(34);
					break;
				case 36:
					if (command == getStartCommand()) {
						// Logs in with username text and PIN pending, each copied into a String,
						// then waits with 36 pending and 37 next. Delete removes a PIN character,
						// and cancel returns to the username stage.
						RequestQueue queue = getQueue();
						String sessionId = new String(text);
						String password = new String(pending);
						queue.queueLogin(sessionId, password, getEvents());
						setPending(36, 37);
					} else if (command == getDeleteCommand())
						backspacePending();
					else if (command == getCancelCommand())
						setStage(35);
					break;
				case 40:
					if (command == getStartCommand()) {
						value = root.getCurrentValue();
						requestCurrentName();
						int pageNumber = value;
						getQueue().queueRating(10 - pageNumber, null, getEvents());
						setPending(40, 42);
					} else
						setStage(45);
					break;
				case 61:
					// Next shows the wait screen first, with 61 pending and 62 next, and then
					// requests the cursor login with pendingAction. Any other command leaves the
					// menus like stages 62 and 63.
					if (command == getNextCommand()) {
						setPending(61, 62);
						requestCursorLogin(pendingAction);
					} else {
						BowlingCanvas canvas = (BowlingCanvas) this;
						switchState(canvas.returnToGame ? 9 : 5);
						canvas.returnToGame = false;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Both fields must be set before setStage(32), because building stage 32 reads pendingReturn
	 * to decide on the retry command. onStageTimeout and the retry branch of onMenuSelect read
	 * them back.
	 */
	protected final void setPending(int pending, int next) {
		pendingState = pending;
		pendingReturn = next;
		setStage(32);
	}

	public final void onTextChanged() {
		// Rebuilds the current stage so newly typed characters and the cursor appear.
		setStage(stage);
	}

	public final void onEnter() {
		switchLoginField();
	}

	public final void onClear() {
		switchLoginField();
	}

	// toggles between the name and password screens
	private final void switchLoginField() {
		// Only CNG, SPR and NXT have a separate PIN stage; for other codes, and on other stages,
		// both keys do nothing.
		if (InputForm.getCommunityProperty().equals("CNG")
				|| InputForm.getCommunityProperty().equals("SPR")
				|| InputForm.getCommunityProperty().equals("NXT")) {
			if (stage == 35) {
				setStage(36);
			} else if (stage == 36) {
				setStage(35);
			}
		}
	}

	protected final void setAction(int action) {
		// Outside community mode the action is dropped, so stage 61 keeps the last value stored.
		if (isCommunityEnabled())
			pendingAction = action;
	}

	/**
	 * Produces the label, a space, text 206, a space and the number. For example, index 199 with
	 * 42 gives text 199, text 206 and 42; the statistics rows use it.
	 */
	private char[] formatLine(int index, int frameIndex) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getTextEntry(index, labels, 1));
		buffer.append(" ");
		buffer.append(getTextEntry(206, labels, 1));
		buffer.append(" ");
		buffer.append(frameIndex);
		return buffer.toString().toCharArray();
	}

	// cuts a name to the given length and appends the ellipsis text
	private char[] truncateText(char[] name, int maxLength) {
		StringBuffer buffer = new StringBuffer();
		// Names of up to maxLength characters are copied unchanged, and an empty name gives an
		// empty array. With maxLength 6, an 8-character name keeps its first 6 characters.
		if (name.length > maxLength) {
			buffer.append(name, 0, maxLength);
			buffer.append(getTextEntry(40, getMenuItems(), 0));
		} else if (name.length > 0) {
			buffer.append(name, 0, name.length);
		}
		return buffer.toString().toCharArray();
	}

	/**
	 * Exposes which request the wait screen currently stands for.
	 */
	protected final int getPendingStage() {
		return pendingState;
	}

	/**
	 * prepare loads the title image only when this returns null, so a subclass returning a stored
	 * image keeps it across reloads.
	 */
	protected abstract Image getImage();

	protected abstract void setImage(Image img);

	protected abstract void setPromptText(char[] text);

	/**
	 * These three supply the substitution arguments of the about page built for entry 17.
	 */
	protected abstract String getAppName();

	protected abstract String getVersion();

	protected abstract String getVendor();
}
