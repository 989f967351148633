/*
 * Builds and drives the numbered menu and dialog stages shown over a bowling game. buildMenu
 * assembles the table for a stage id through initSequence, addSegment and buildSequence.
 * handleCommand reacts to the highlighted item of that table, and onAction reacts to soft
 * commands, which are matched by identity against the getters at the end. The code casts this to
 * BowlingCanvas throughout, so a concrete subclass must be that canvas. Some state carries across
 * stages: frames saved at stage 52 are restored when stage 49 is rebuilt, and
 * BowlingScreen.replayIndex walks the trophy list one stage-54 build at a time.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class AvatarMenuScreen extends TextLoader {
   public Image stageImage;
   public Image overlayImage;
   public Image backgroundImage;
   /**
    * Set when stage 52 zeroes the players' frames and cleared when stage 49 puts them back, so the
    * two saved frames below are written only once per visit.
    */
   private boolean restorePending;
   private int savedFirst;
   private int savedSecond;
   /**
    * Avatar data created when stage 58 picks a random animation. It is set to null in stages 55
    * and 56 before the level resources are removed.
    */
   public TileMap avatar;
   public Animation avatarView;
   public Animation[] avatarViews;
   /**
    * Name from the odd slot of the current replayFrames pair, kept only for trophy values under
    * 19.
    */
   public char[] savedName;
   public char[] secondaryName;
   /**
    * Text taken out of scoreTexts for trophy values 19 and 23.
    */
   public char[] pendingName;

   /**
    * Returns the table for stage id, or null for any id not listed. The replay texts are cleared
    * at the end whichever id was built, so they only affect the one build that follows
    * replayPending being set.
    */
   protected final AttributeTable buildMenu(int id) {
      AttributeTable result = null;
      // Zero-length body used by the single-segment dialogs.
      char[] emptyHint = new char[0];
      boolean firstBuild = true;
      // A pending replay is consumed here, and stage 49 then uses replayTextB and replayTextA in
      // place of the start and cancel commands.
      if(BowlingCanvas.replayPending) {
         BowlingCanvas.replayPending = false;
         firstBuild = false;
      }

      switch(id) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
         // Stages 11 to 18 are delegated with 51 as the cancel target.
         result = this.buildEntry(id, 51);
         break;
      case 49:
         BowlingCanvas.inputPending = true;
         // Segment indices 0 and 2 to 6 match the selected values handled in handleCommand.
         // Segments 7 to 9 carry 52, 51 and 50, which are ids of stages built below.
         this.initSequence(49, -2, this.getTextEntry(4, this.getMenuItems(), 0), -2, -1, firstBuild?this.getStartCommand():BowlingCanvas.replayTextB, firstBuild?this.getCancelCommand():BowlingCanvas.replayTextA);
         this.addSegment(49, 0, this.getTextEntry(1, this.getMenuItems(), 0), null, -1);
         // Each toggle chooses one of two text entries from its current flag, so rebuilding the
         // stage after a toggle refreshes the label.
         this.addSegment(49, 2, SensorReader.accelEnabled?this.getTextEntry(59, this.getMenuItems(), 0):this.getTextEntry(60, this.getMenuItems(), 0), null, -1);
         this.addSegment(49, 3, SensorReader.tiltEnabled?this.getTextEntry(57, this.getMenuItems(), 0):this.getTextEntry(58, this.getMenuItems(), 0), null, -1);
         this.addSegment(49, 4, SensorReader.shakeEnabled?this.getTextEntry(61, this.getMenuItems(), 0):this.getTextEntry(62, this.getMenuItems(), 0), null, -1);
         this.addSegment(49, 5, this.enabled?this.getTextEntry(55, this.getMenuItems(), 0):this.getTextEntry(56, this.getMenuItems(), 0), null, -1);
         this.addSegment(49, 6, BowlingCanvas.autoAim?this.getTextEntry(63, this.getMenuItems(), 0):this.getTextEntry(64, this.getMenuItems(), 0), null, -1);
         this.addSegment(49, 7, this.getTextEntry(5, this.getMenuItems(), 0), null, 52);
         this.addSegment(49, 8, this.getTextEntry(54, this.getMenuItems(), 0), null, 51);
         this.addSegment(49, 9, this.getTextEntry(3, this.getMenuItems(), 0), null, 50);
         // The segment that carries 59 is added only while cheatSkipFrames is set.
         if(BowlingCanvas.cheatSkipFrames) {
            this.addSegment(49, 10, "Adjust AI".toCharArray(), null, 59);
         }

         result = this.buildSequence();
         // On the first rebuild of 49 after stage 52, the frames saved there are put back.
         if(this.restorePending) {
            BowlingCanvas canvas5 = (BowlingCanvas)this;
            canvas5.gameLogic.players[0].setFrame(this.savedFirst);
            // The second player is touched only in multi-player games, as in stage 52.
            if(BowlingScreen.playerCount > 1) {
               canvas5.gameLogic.players[1].setFrame(this.savedSecond);
            }

            this.restorePending = false;
         }
         break;
      case 50:
         // Confirmation stage. In onAction, next resumes play and any other command returns to 49.
         this.initSequence(50, -3, null, -1, 49, this.getNextCommand(), this.getBackCommand());
         this.addSegment(50, 0, this.getTextEntry(2, this.getMenuItems(), 0), null, -4);
         result = this.buildSequence();
         break;
      case 51:
      case 59:
         // Stages 51 and 59 are delegated with 49 as the cancel target.
         result = this.buildEntry(id, 49);
         break;
      case 52:
         // The guard keeps a second visit from overwriting the saved frames with the zeros written
         // here.
         if(!this.restorePending) {
            BowlingCanvas canvas3 = (BowlingCanvas)this;
            this.savedFirst = canvas3.gameLogic.players[0].frame;
            canvas3.gameLogic.players[0].setFrame(0);
            if(BowlingScreen.playerCount > 1) {
               this.savedSecond = canvas3.gameLogic.players[1].frame;
               canvas3.gameLogic.players[1].setFrame(0);
            }

            this.restorePending = true;
         }

         result = this.buildEntry(id, 49);
         break;
      case 53:
         BowlingCanvas canvas2 = (BowlingCanvas)this;
         Sprite helpCursor = canvas2.gameLogic.players[1];
         // Three values are substituted into entry 136: the turn index plus one, the trick maximum
         // and the label of player 1.
         char[][] helpLabels = new char[][]{Integer.toString(BowlingScreen.playerTurnIndex + 1).toCharArray(), null, null};
         int trickCount = BowlingCanvas.instance.getDifficulty();
         // Difficulty 0 gives 3, 1 gives 4, and any other value gives 5.
         int trickMax = trickCount == 0?3:(trickCount == 1?4:5);
         helpLabels[1] = Integer.toString(trickMax).toCharArray();
         helpLabels[2] = helpCursor.label.toCharArray();
         // Paired with advance(5000, false) when the dialog is dismissed in handleCommand or
         // onAction.
         helpCursor.advance(5000, true);
         this.initSequence(53, -3, this.getTextEntry(135, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), this.getCancelCommand());
         this.addSegment(53, 0, this.getTextEntry(136, this.getMenuItems(), 0), helpLabels, -1);
         result = this.buildSequence();
         break;
      case 54:
         this.savedName = null;
         this.pendingName = null;
         // replayFrames holds pairs, with an Integer trophy value in the even slot and a name in
         // the odd slot, so replayIndex << 1 addresses a pair. For example, index 2 reads slots 4
         // and 5. Values under 19 use title entry 77 and keep the name, and any other value uses
         // entry 116.
         if(((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex << 1)).intValue() < 19) {
            this.initSequence(54, -3, this.getTextEntry(77, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), null);
            this.savedName = (char[])BowlingScreen.replayFrames.elementAt((BowlingScreen.replayIndex << 1) + 1);
            this.secondaryName = this.getTextEntry(77, this.getMenuItems(), 0);
         } else {
            this.initSequence(54, -3, this.getTextEntry(116, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), null);
            this.secondaryName = this.getTextEntry(116, this.getMenuItems(), 0);
         }

         // For 19 or 23, the scoreTexts element one past replayIndex is taken and removed, and the
         // index is then restored.
         if(((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex << 1)).intValue() == 19 || ((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex << 1)).intValue() == 23) {
            ++BowlingScreen.replayIndex;
            this.pendingName = (char[])BowlingScreen.scoreTexts.elementAt(BowlingScreen.replayIndex);
            BowlingScreen.scoreTexts.removeElementAt(BowlingScreen.replayIndex);
            --BowlingScreen.replayIndex;
         }

         // Moves to the next pair, so the next build of 54 shows the following trophy.
         ++BowlingScreen.replayIndex;
         this.addSegment(54, 0, emptyHint, null, -1);
         result = this.buildSequence();
         break;
      case 55:
         // Stages 55 and 56 each play sound (1, 2) as they are built.
         BowlingCanvas.instance.playSound(1, 2);
         this.initSequence(55, -3, this.getTextEntry(141, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), null);
         this.addSegment(55, 0, emptyHint, null, -1);
         result = this.buildSequence();
         break;
      case 56:
         BowlingCanvas.instance.playSound(1, 2);
         this.initSequence(56, -3, this.getTextEntry(140, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), null);
         this.addSegment(56, 0, emptyHint, null, -1);
         result = this.buildSequence();
         break;
      case 57:
         // Restarts the per-player cycle that stages 57 and 58 advance.
         DialogScreen.activeIndex = 0;
         this.initSequence(57, -10, this.getTextEntry(138, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), null);
         this.addSegment(57, 0, emptyHint, null, -4);
         result = this.buildSequence();
         break;
      case 58:
         this.initSequence(58, -3, this.getTextEntry(138, this.getMenuItems(), 0), -1, -1, this.getSelectCommand(), this.getCancelCommand());
         this.addSegment(58, 0, emptyHint, null, -4);
         result = this.buildSequence();
         break;
      case 60:
         this.initSequence(60, -3, this.getTextEntry(4, this.getMenuItems(), 0), -2, -1, this.getNextCommand(), this.getBackCommand());
         this.addSegment(60, 0, "".toCharArray(), null, -1);
         result = this.buildSequence();
      }

      BowlingCanvas.replayTextB = null;
      BowlingCanvas.replayTextA = null;
      return result;
   }

   /**
    * Reacts to a selection in the table of the given stage. The chosen item index comes from
    * getCurrentValue.
    */
   public final void handleCommand(AttributeTable table, int stage) {
      BowlingCanvas canvas2;
      BowlingCanvas canvas;
      Sprite particles;
      int selected = table.getCurrentValue();
      switch(stage) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
         // Stages 11 to 18 step forward until the sequence reaches its end.
         if(!this.isAtEnd()) {
            this.advance();
         }
         break;
      case 49:
         if(selected == 0) {
            this.popState();
         } else if(selected == 2) {
            SensorReader.accelEnabled = !SensorReader.accelEnabled;
            // Stage 49 is rebuilt so the toggled label changes, and the sequence index is saved
            // and restored so the cursor stays on the same item.
            int frameValue2 = this.sequence.getIndex();
            this.setStage(49);
            this.sequence.setIndex(frameValue2);
         } else if(selected == 3) {
            SensorReader.tiltEnabled = !SensorReader.tiltEnabled;
            int index = this.sequence.getIndex();
            this.setStage(49);
            this.sequence.setIndex(index);
         } else if(selected == 4) {
            SensorReader.shakeEnabled = !SensorReader.shakeEnabled;
            int index = this.sequence.getIndex();
            this.setStage(49);
            this.sequence.setIndex(index);
         } else if(selected == 5) {
            // The new setting is saved with saveGame(-1), and play(4, 0) runs only when it turns
            // on.
            this.setEnabled(!this.enabled);
            ((BowlingCanvas)this).saveGame(-1);
            int index = this.sequence.getIndex();
            this.setStage(49);
            this.sequence.setIndex(index);
            if(this.enabled) {
               this.play(4, 0);
            }
         } else if(selected == 6) {
            BowlingCanvas.autoAim = !BowlingCanvas.autoAim;
            int index = this.sequence.getIndex();
            this.setStage(49);
            this.sequence.setIndex(index);
         }
         break;
      case 53:
         canvas2 = (BowlingCanvas)this;
         this.popState();
         canvas2.setHelpShown(true);
         particles = canvas2.gameLogic.players[1];
         particles.advance(5000, false);
         break;
      case 54:
         // A pair remains while size > 2 × replayIndex + 1. For example, size 4 with index 1 gives
         // 4 > 3, so the trophy is shown, but index 2 gives 4 > 5, which is false, so the index
         // resets and stage 57 follows. The image is bytes resource 26 with its palette replaced
         // from the trophy's file, and building 54 again advances the index.
         if(BowlingScreen.replayFrames.size() > (BowlingScreen.replayIndex << 1) + 1) {
            byte[] image = ((BowlingCanvas)this).getBytes(26);
            int trophy = ((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex << 1)).intValue();
            image = PngChunks.replacePalette(image, ResourceLoader.readResource(TrophyPanel.trophyImagePath(trophy)));
            this.stageImage = Image.createImage(image, 0, image.length);
            this.setStage(54);
         } else {
            BowlingScreen.replayIndex = 0;
            this.stageImage = null;
            this.setStage(57);
         }
         break;
      case 55:
         canvas = (BowlingCanvas)this;
         // Avatar references are dropped before the level resources are removed.
         this.avatar = null;
         this.avatarView = null;
         this.avatarViews = null;
         BowlingCanvas.instance.resources.removeLevelResources();
         canvas.gameLogic.players[0].setAnimation(null);
         // Only a win at a turn index other than 5 leaves the menu, disposing the game logic with
         // next state 13. In any other case the dialog stays open.
         if(canvas.gameLogic.playerWon && BowlingScreen.playerTurnIndex != 5) {
            canvas.gameLogic.disposed = true;
            canvas.gameLogic.nextState = 13;
            canvas.returnToGame = true;
            if(this.isCommunityEnabled()) {
               // Fixed-point ratio of stat 2 to stat 1 with 12 fractional bits, where Math.max
               // keeps the divisor at 1 or more. If divFixed returns the fixed quotient, 30 over 4
               // gives 7.5, and the final shift keeps 7.
               int badgeViewAction = FixedMath.divFixed(canvas.getStat(2) << 12, Math.max(1, canvas.getStat(1)) << 12) >> 12;
               Sprite player = canvas.gameLogic.players[0];
               player.label.toCharArray();
               canvas.setAction(badgeViewAction);
            }

            this.closeMenu();
            this.resetSequence();
            this.popState();
            // The state is 4 when community features are on and no input is active, and 9
            // otherwise.
            this.switchState(!this.isInputActive() && this.isCommunityEnabled()?4:9);
         }
         break;
      case 56:
         canvas2 = (BowlingCanvas)this;
         this.avatar = null;
         this.avatarView = null;
         this.avatarViews = null;
         BowlingCanvas.instance.resources.removeLevelResources();
         canvas2.gameLogic.players[0].setAnimation(null);
         this.closeMenu();
         this.resetSequence();
         this.popState();
         // Starts a new game once the menu is torn down.
         canvas2.prepareGame();
         if(this.isCommunityEnabled() && !this.isInputActive()) {
            int action = FixedMath.divFixed(canvas2.getStat(2) << 12, Math.max(1, canvas2.getStat(1)) << 12) >> 12;
            Sprite player = canvas2.gameLogic.players[0];
            player.label.toCharArray();
            canvas2.setAction(action);
         }

         // Without community features, or while input is active, a penalty is flagged and state 3
         // follows. Otherwise state 4 follows.
         if(this.isInputActive() || !this.isCommunityEnabled()) {
            BowlingCanvas.penaltyPending = true;
            this.switchState(3);
         } else {
            this.switchState(4);
         }

         canvas2.setHelpShown(false);
         break;
      case 60:
         // Game logic resources are released before leaving to state 9.
         BowlingCanvas.instance.gameLogic.releaseResources();
         this.closeMenu();
         this.resetSequence();
         this.popState();
         this.switchState(9);
      }

   }

   /**
    * Reacts to a soft command issued while stage id is shown, comparing item against the command
    * getters by identity.
    */
   public final void onAction(int id, Object item) {
      BowlingCanvas skip;
      switch(id) {
      case 49:
         if(item == this.getCancelCommand()) {
            this.popState();
         }
         break;
      case 50:
         if(item == this.getNextCommand()) {
            skip = (BowlingCanvas)this;
            // In two-player mode, when no ball is in play and the logic state is 14, 5 or 15, the
            // current scorecard moves one frame on with its value reset before the layout is
            // rebuilt. Play then resumes in state 3.
            if(BowlingScreen.twoPlayerMode) {
               if(!skip.gameLogic.ballInPlay && (skip.gameLogic.state == 14 || skip.gameLogic.state == 5 || skip.gameLogic.state == 15)) {
                  BowlingScorer aimParticles = skip.gameLogic.scoreCards[skip.gameLogic.currentPlayer];
                  aimParticles.setFrame(aimParticles.frame + 1);
                  BowlingScorer scorer = skip.gameLogic.scoreCards[skip.gameLogic.currentPlayer];
                  scorer.value = 0;
               }

               skip.gameLogic.initLayoutAll();
            }

            this.closeMenu();
            this.resetSequence();
            this.popState();
            this.switchState(3);
         } else {
            this.setStage(49);
         }
         break;
      case 53:
         skip = (BowlingCanvas)this;
         // Select dismisses the help as handleCommand does. Cancel also resets the sequence, goes
         // to state 3 and loads the title image if the canvas has none.
         if(item == this.getSelectCommand()) {
            this.popState();
            skip.setHelpShown(true);
            Sprite particles = skip.gameLogic.players[1];
            particles.advance(5000, false);
         } else if(item == this.getCancelCommand()) {
            this.resetSequence();
            this.popState();
            skip.setHelpShown(true);
            this.switchState(3);
            if(skip.getImage() == null) {
               skip.setImage(ResourceLoader.loadImage("/title.png"));
            }
         }
         break;
      case 54:
         // Same trophy walk as stage 54 in handleCommand.
         if(item == this.getSelectCommand()) {
            if(BowlingScreen.replayFrames.size() > (BowlingScreen.replayIndex << 1) + 1) {
               byte[] image = ((BowlingCanvas)this).getBytes(26);
               int trophy = ((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex << 1)).intValue();
               image = PngChunks.replacePalette(image, ResourceLoader.readResource(TrophyPanel.trophyImagePath(trophy)));
               this.stageImage = Image.createImage(image, 0, image.length);
               this.setStage(54);
            } else {
               BowlingScreen.replayIndex = 0;
               this.stageImage = null;
               this.setStage(57);
            }
         }
         break;
      case 55:
         skip = (BowlingCanvas)this;
         // Avatar and level resources are cleared for every command, before the command is
         // checked.
         this.avatar = null;
         this.avatarView = null;
         this.avatarViews = null;
         BowlingCanvas.instance.resources.removeLevelResources();
         skip.gameLogic.players[0].setAnimation(null);
         // Select after a win, at a turn index other than 5, ends as in handleCommand. Any command
         // other than cancel without a win also leaves, and it hides help. Cancel, or a win at
         // turn 5, keeps the menu open.
         if(item == this.getSelectCommand() && skip.gameLogic.playerWon && BowlingScreen.playerTurnIndex != 5) {
            skip.gameLogic.disposed = true;
            skip.gameLogic.nextState = 13;
            skip.returnToGame = true;
            if(this.isCommunityEnabled() && !this.isInputActive()) {
               int action = FixedMath.divFixed(skip.getStat(2) << 12, Math.max(1, skip.getStat(1)) << 12) >> 12;
               Sprite player = skip.gameLogic.players[0];
               player.label.toCharArray();
               skip.setAction(action);
            }

            this.closeMenu();
            this.resetSequence();
            this.popState();
            this.switchState(!this.isInputActive() && this.isCommunityEnabled()?4:9);
         } else if(item != this.getCancelCommand() && !skip.gameLogic.playerWon) {
            if(this.isCommunityEnabled() && !this.isInputActive()) {
               int action = FixedMath.divFixed(skip.getStat(2) << 12, Math.max(1, skip.getStat(1)) << 12) >> 12;
               Sprite player = skip.gameLogic.players[0];
               player.label.toCharArray();
               skip.setAction(action);
            }

            this.closeMenu();
            this.resetSequence();
            this.popState();
            this.switchState(!this.isInputActive() && this.isCommunityEnabled()?4:9);
            skip.setHelpShown(false);
         }
         break;
      case 56:
         if(item == this.getSelectCommand()) {
            skip = (BowlingCanvas)this;
            this.avatar = null;
            this.avatarView = null;
            this.avatarViews = null;
            BowlingCanvas.instance.resources.removeLevelResources();
            // Unlike handleCommand, this path also clears the canvas's text fields, wrapped lines
            // and badge image.
            BowlingCanvas.instance.titleText = null;
            BowlingCanvas.instance.subtitleText = null;
            BowlingCanvas.instance.bodyText = null;
            BowlingCanvas.instance.wrappedLines = null;
            BowlingCanvas.instance.badgeImage = null;
            skip.gameLogic.players[0].setAnimation(null);
            this.closeMenu();
            this.resetSequence();
            this.popState();
            skip.prepareGame();
            if(this.isCommunityEnabled() && !this.isInputActive()) {
               int action = FixedMath.divFixed(skip.getStat(2) << 12, Math.max(1, skip.getStat(1)) << 12) >> 12;
               Sprite player = skip.gameLogic.players[0];
               player.label.toCharArray();
               skip.setAction(action);
            }

            if(this.isInputActive() || !this.isCommunityEnabled()) {
               BowlingCanvas.penaltyPending = true;
               this.switchState(3);
            } else {
               this.switchState(4);
            }

            skip.setHelpShown(false);
         }
         break;
      case 57:
         if(item == this.getSelectCommand()) {
            this.closeMenu();
            this.resetSequence();
            // With several players, activeIndex moves on modulo the count, so with 2 players 0
            // becomes 1 and 1 becomes 0, and stage 58 follows. A single player returns to state 3.
            if(BowlingScreen.playerCount > 1) {
               DialogScreen.activeIndex = (DialogScreen.activeIndex + 1) % BowlingScreen.playerCount;
               this.setStage(58);
            } else {
               this.switchState(3);
            }
         }
         break;
      case 58:
         skip = (BowlingCanvas)this;
         if(item == this.getCancelCommand()) {
            this.closeMenu();
            this.resetSequence();
            // Cancel moves to the next player and returns to stage 57.
            DialogScreen.activeIndex = (DialogScreen.activeIndex + 1) % BowlingScreen.playerCount;
            this.setStage(57);
         } else if(item == this.getSelectCommand() && !skip.gameLogic.playerWon) {
            this.closeMenu();
            DialogScreen.activeIndex = 0;
            if(this.isCommunityEnabled() && !this.isInputActive()) {
               int action = FixedMath.divFixed(skip.getStat(2) << 12, Math.max(1, skip.getStat(1)) << 12) >> 12;
               Sprite player = skip.gameLogic.players[0];
               player.label.toCharArray();
               skip.setAction(action);
            }

            this.setStage(60);
            this.avatar = AnimationCache.createAnimation(174 + Math.abs(skip.getRandom().nextInt() % 2));
            this.avatarView = new Animation(this.avatar, 0, true);
         } else if(item == this.getSelectCommand() && skip.gameLogic.playerWon) {
            this.closeMenu();
            DialogScreen.activeIndex = 0;
            skip.gameLogic.players[0].setFrame(0);
            // Select after a win resets player 0's frame, gives it a fixed happy avatar built from
            // the listed image parts and shows screen 17.
            skip.gameLogic.players[0].setAnimation(TileMap.load("/avatarHappy.uspac", "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png", null));
            this.showScreen(17);
         }
         break;
      case 60:
         // Next leads to state 9 and back leads to state 3, with game logic resources released
         // first on both paths.
         if(item == this.getNextCommand()) {
            BowlingCanvas.instance.gameLogic.releaseResources();
            this.closeMenu();
            this.resetSequence();
            this.popState();
            this.switchState(9);
         } else if(item == this.getBackCommand()) {
            BowlingCanvas.instance.gameLogic.releaseResources();
            this.closeMenu();
            this.resetSequence();
            this.popState();
            this.switchState(3);
         }
      }

   }

   /**
    * Hooks supplied by the subclass. The command getters must return the same objects that are
    * later passed as item, since onAction compares them by identity.
    */
   public abstract void showScreen(int state);

   public abstract int popState();

   public abstract void switchState(int state);

   public abstract char[][] getMenuItems();

   protected abstract AttributeTable buildEntry(int entry, int cancelTarget);

   protected abstract Object getHelpCommand();

   protected abstract Object getBackCommand();

   protected abstract Object getSelectCommand();

   protected abstract char[] getHintText();

   protected abstract Object getStartCommand();

   protected abstract Object getNextCommand();

   protected abstract Object getMenuCommand();

   protected abstract Object getDeleteCommand();

   protected abstract Object getExitCommand();

   protected abstract Object getRetryCommand();

   protected abstract Object getCancelCommand();

   protected abstract char[] getTitleText();
}
