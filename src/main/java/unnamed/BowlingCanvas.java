/*
 * Drives a bowling game's screens through a stack of numbered states. Entering a state queues
 * numbered load events in a ring buffer. tick dispatches those events within a 100 ms budget per
 * call and holds the state until the batch is drained, while paintContent draws a progress bar
 * from the drained fraction. States 5, 6, 7 and 16 route to the inherited menu sequence machinery,
 * and state 8 hands input and drawing to the BowlingScreen game logic. Settings, unlocks and match
 * progress are written and read by writeState and readState in one fixed field order, and event 10
 * reads them back from the record named "b".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BowlingCanvas extends DialogScreen {
   /**
    * Maps Integer ids to loaded images, byte arrays and animations. Event 1 and loadGameResources
    * fill it, and entering state 3 or 4 from a game removes each id that loadGameResources adds.
    */
   public AnimationCache resources = new AnimationCache();
   /**
    * Text table built by event 0. Lookups that pass table flag 0 to getTextEntry read from it, so
    * event 0 has to run before event 11 and before any screen text is drawn.
    */
   private char[][] charTable;
   private GraphicalFont fontMain;
   private Image titleImage;
   private Image menuImage;
   /**
    * These command label texts are filled by event 11 from charTable entries and handed out
    * through the get...Command accessors. Several of them share the same entry.
    */
   private Object textNormal;
   private Object textHighlight;
   private Object textAlt1;
   private Object textAlt2;
   private Object textAlt3;
   private Object textAlt4;
   private Object textAlt5;
   private Object textAlt6;
   private Object textAlt7;
   private Object textAlt8;
   private char[] labelA;
   private char[] labelB;
   /**
    * Event 1 resets this to an empty array, and it is persisted as a UTF string, so writeState
    * needs it to be non-null.
    */
   private char[] playerName;
   private Image splashImage;
   private Random random;
   private String displayName;
   /**
    * Twelve option bytes. Index 0 is never read or written by the stream methods, so it keeps the
    * value 0 from allocation. getPlayerFace returns this same array.
    */
   private byte[] optionBytes;
   private byte[] opponentFace;
   public static boolean soundOn = true;
   public static boolean vibrateOn = true;
   public static boolean autoAim = true;
   /**
    * Seven persisted integers. writeState allocates zeros if they were never loaded, while setStat
    * and getStat assume the array already exists.
    */
   private int[] statValues;
   /**
    * One persisted flag for each of the 26 unlock ids handled by setUnlock.
    */
   private boolean[] unlockFlags;
   private boolean finishedOnce;
   private int difficulty;
   public BowlingScreen gameLogic;
   public static BowlingCanvas instance;
   /**
    * -1 means no shot has been picked. setShotChoice maps a menu index to a shot id according to
    * the difficulty.
    */
   private int selectedShot = -1;
   private boolean showHelp;
   public boolean returnToGame = false;
   public static boolean penaltyPending;
   public static Object replayTextA;
   public static Object replayTextB;
   public static boolean retried = false;
   /**
    * Two scorers. They are persisted field by field by saveFrames and rebuilt from the stream in
    * readState.
    */
   private BowlingScorer[] frameSprites;
   private int frameCount2;
   /**
    * Ten persisted booleans accessed by index through isFrameFlag and setFrameFlag.
    */
   private boolean[] frameFlags = new boolean[10];
   public static boolean cheatInfinite;
   private static boolean allUnlocked;
   public static boolean cheatSecondPlayer;
   public static boolean cheatSkipFrames;
   public static boolean flagB = true;
   public static boolean inputPending = true;
   public static boolean replayPending;
   private boolean showSkipHint = false;
   // ring buffer of pending load events
   private int[] eventQueue;
   /**
    * Slot in eventQueue of the next event to dispatch. It is advanced modulo the array length.
    */
   private int eventHead;
   /**
    * Number of events still waiting. Zero means the next enqueue starts a new batch with a fresh
    * array.
    */
   private int eventCount;
   /**
    * Events pushed since the batch began. It stays set for one tick after the queue drains, and
    * getPendingEvent divides the finished count by it.
    */
   private int eventsPushed;
   private boolean queueChanged;
   // stack of screen states
   private int[] stateStack = new int[10];
   private int stateTop = 0;
   private GraphicalFont fontSecondary;
   private GraphicalFont fontHeader;
   private GraphicalFont fontAction;
   private GraphicalFont fontInGame;
   private Image developerImage;
   /**
    * Milliseconds accumulated while in state 2, compared with 2000 to decide when the splash may
    * end.
    */
   private int splashTime;
   /**
    * Stage saved by onStart before it pushes state 16. onStateChange restores it when state 5 is
    * re-entered from 16.
    */
   private int resumeStage;
   /**
    * Last sound id requested through playSound. It starts at -1 so the first request for sound 3
    * is not suppressed.
    */
   private int lastSound;
   private FaceEditorScreen bonusScreen;
   private TrophyPanel tutorialScreen;

   /**
    * Publishes this object in the static instance field, which getRoundCount, setUnlock and
    * several tick branches read. An instance must therefore exist before those run.
    */
   public BowlingCanvas() {
      this.lastSound = -1;
      instance = this;
   }

   /**
    * A request for sound 3 is dropped while the previous request was also 3, so it cannot restart
    * on every call. Any other id, even a negative one, is recorded as the last sound, but only ids
    * of 0 or more are played. For example, the sequence 3, 3, -1, 3 plays sound 3 twice.
    */
   public final void playSound(int sound, int priority) {
      if (sound != 3 || this.lastSound != 3) {
         this.lastSound = sound;
         if (sound >= 0) {
            this.play(sound, priority);
         }
      }
   }

   /**
    * Resets match progress for a two-player game. Clearing frameSprites makes saveFrames build two
    * fresh scorers the next time state is written.
    */
   public final void prepareGame() {
      BowlingScreen.playerTurnIndex = 0;
      BowlingScreen.playerCount = 2;
      BowlingScreen.twoPlayerMode = true;
      this.frameCount2 = 0;
      this.frameSprites = null;
      this.selectedShot = -1;
   }

   public final boolean syncState() {
      return this.finishedOnce;
   }

   public final void markFinishedOnce() {
      this.finishedOnce = true;
   }

   /**
    * Reads fields in exactly the order writeState writes them, and a change to either method must
    * be mirrored in the other. Each field is assigned as soon as it is read, so a short or broken
    * record leaves the earlier fields updated and the later ones untouched. Any failure is
    * rethrown unchecked, and the caller in event 10 discards it.
    */
   public final void readState(DataInputStream stream) {
      try {
         this.setEnabled(stream.readBoolean());
         this.setIndex(stream.readInt());
         this.setDisplayName(stream.readUTF());
         // Index 0 is skipped here just as in writeState, so the array holds eleven read bytes
         // with a 0 at the front.
         byte[] options = new byte[12];

         for(int i = 0; i < 12; ++i) {
            if (i != 0) {
               options[i] = stream.readByte();
            }
         }

         this.optionBytes = options;
         soundOn = stream.readBoolean();
         vibrateOn = stream.readBoolean();
         this.statValues = new int[7];

         for(int i = 0; i < 7; ++i) {
            this.statValues[i] = stream.readInt();
         }

         this.unlockFlags = new boolean[26];

         for(int i = 0; i < this.unlockFlags.length; ++i) {
            this.unlockFlags[i] = stream.readBoolean();
         }

         autoAim = stream.readBoolean();
         SensorReader.accelEnabled = stream.readBoolean();
         SensorReader.tiltEnabled = stream.readBoolean();
         SensorReader.shakeEnabled = stream.readBoolean();
         this.playerName = stream.readUTF().toCharArray();
         this.setText(stream.readUTF().toCharArray());
         this.setCursor(stream.readInt());
         BowlingScreen.playerTurnIndex = stream.readInt();
         this.frameCount2 = stream.readInt();
         // Each BowlingScorer(stream) has to consume the fields saveFrames writes for one scorer:
         // value, frame, every roll and every frame score.
         BowlingScorer[] scorers = new BowlingScorer[2];

         for(int i = 0; i < scorers.length; ++i) {
            scorers[i] = new BowlingScorer(stream);
         }

         this.frameSprites = scorers;

         this.frameFlags = new boolean[10];

         for(int i = 0; i < this.frameFlags.length; ++i) {
            this.frameFlags[i] = stream.readBoolean();
         }

         this.selectedShot = stream.readInt();
         this.showHelp = stream.readBoolean();
         this.difficulty = stream.readInt();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Writes nothing and reports success while community mode is on and input is active. In every
    * other case it defers to saveIfModified(-1). The argument is not read.
    */
   public final boolean saveGame(int unused) {
      boolean saved = true;
      if (!this.isCommunityEnabled() || !this.isInputActive()) {
         saved = this.saveIfModified(-1);
      }

      return saved;
   }

   /**
    * Before writing, it fills any field that was never loaded with a default (display name,
    * options, stats, unlocks and frames), so a first save still produces a complete record for
    * readState. Those defaults stay assigned to the fields afterwards.
    */
   public final void writeState(DataOutputStream stream) {
      try {
         // These first two values are restored through setEnabled and setIndex when the record is
         // read.
         stream.writeBoolean(this.enabled);
         stream.writeInt(this.getLanguageIndex());
         if (this.displayName == null) {
            this.loadPlayerName();
         }

         stream.writeUTF(this.displayName);
         if (this.optionBytes == null) {
            this.defaultOptions();
         }

         byte[] options = this.optionBytes;

         // Index 0 is left out, which keeps eleven bytes on the stream to match the reading loop.
         for(int i = 0; i < 12; ++i) {
            if (i != 0) {
               stream.writeByte(options[i]);
            }
         }

         stream.writeBoolean(soundOn);
         stream.writeBoolean(vibrateOn);
         if (this.statValues == null) {
            this.statValues = new int[7];
         }

         int[] stats = this.statValues;

         for(int i = 0; i < 7; ++i) {
            stream.writeInt(stats[i]);
         }

         if (this.unlockFlags == null) {
            this.unlockFlags = new boolean[26];
         }

         boolean[] unlocks = this.unlockFlags;

         for(int i = 0; i < unlocks.length; ++i) {
            stream.writeBoolean(unlocks[i]);
         }

         stream.writeBoolean(autoAim);
         stream.writeBoolean(SensorReader.accelEnabled);
         stream.writeBoolean(SensorReader.tiltEnabled);
         stream.writeBoolean(SensorReader.shakeEnabled);
         stream.writeUTF(new String(this.playerName));
         stream.writeUTF(new String(this.getText()));
         stream.writeInt(this.getCursor());
         stream.writeInt(BowlingScreen.playerTurnIndex);
         stream.writeInt(this.frameCount2);
         // Scorers and flags go through helpers that create defaults when the fields are null.
         this.saveFrames(stream);
         this.saveFlags(stream);
         stream.writeInt(this.selectedShot);
         stream.writeBoolean(this.showHelp);
         stream.writeInt(this.difficulty);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final String getPlayerName() {
      // Entry 318 is used in community mode and 319 otherwise, both looked up in the labels table
      // with flag 1.
      return new String(this.getTextEntry(this.isCommunityEnabled() ? 318 : 319, this.labels, 1));
   }

   protected final void loadPlayerName() {
      // Same lookup as getPlayerName, but the result goes through setDisplayName and is truncated
      // there.
      this.setDisplayName(new String(this.getTextEntry(this.isCommunityEnabled() ? 318 : 319, this.labels, 1)));
   }

   public final void defaultOptions() {
      // A fresh array already holds zeros, so only the entries set to 1 or 2 change anything.
      // Index 0 stays 0 because the stream methods never carry it.
      this.optionBytes = new byte[12];
      this.optionBytes[1] = 0;
      this.optionBytes[2] = 2;
      this.optionBytes[3] = 0;
      this.optionBytes[4] = 1;
      this.optionBytes[5] = 0;
      this.optionBytes[6] = 0;
      this.optionBytes[7] = 0;
      this.optionBytes[8] = 0;
      this.optionBytes[9] = 1;
      this.optionBytes[10] = 0;
      this.optionBytes[11] = 1;
   }

   /**
    * Array lengths are not written, so readState relies on BowlingScorer's own sizes being the
    * same on both sides. When frameSprites is null, two default scorers are created and kept.
    */
   private void saveFrames(DataOutputStream stream) throws IOException {
      if (this.frameSprites == null) {
         this.frameSprites = new BowlingScorer[2];

         for(int i = 0; i < this.frameSprites.length; ++i) {
            this.frameSprites[i] = new BowlingScorer();
         }
      }

      for(int i = 0; i < this.frameSprites.length; ++i) {
         BowlingScorer scorer = this.frameSprites[i];
         stream.writeInt(scorer.value);
         stream.writeInt(scorer.frame);

         for(int j = 0; j < scorer.rolls.length; ++j) {
            stream.writeInt(scorer.rolls[j]);
         }

         for(int j = 0; j < scorer.frameScores.length; ++j) {
            stream.writeInt(scorer.frameScores[j]);
         }
      }

   }

   /**
    * Writes the ten frame flags, allocating all-false flags if none exist yet.
    */
   private void saveFlags(DataOutputStream stream) throws IOException {
      if (this.frameFlags == null) {
         this.frameFlags = new boolean[10];
      }

      for(int i = 0; i < this.frameFlags.length; ++i) {
         stream.writeBoolean(this.frameFlags[i]);
      }

   }

   public final void setDisplayName(String name) {
      // Names longer than 8 characters become their first 7 characters plus "...". For example,
      // "Bowlingfan" (10 characters) becomes "Bowling...", while a name of exactly 8 characters is
      // kept whole.
      this.displayName = name.length() > 8 ? name.substring(0, 7) + "..." : name;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final byte[] getOpponentFace() {
      return this.opponentFace;
   }

   public final void setOpponentFace(byte[] bytes) {
      this.opponentFace = bytes;
   }

   public final byte[] getPlayerFace() {
      // Returns the live options array, so edits by the caller change what writeState saves.
      return this.optionBytes;
   }

   public final void setStat(int index, int value) {
      this.statValues[index] = value;
   }

   public final int getStat(int index) {
      return this.statValues[index];
   }

   /**
    * Stores the flag. Only when it is set to true while a game exists does it also append entries
    * to BowlingScreen's static vectors. Clearing a flag touches nothing else, and setting one true
    * twice appends twice.
    */
   public final void setUnlock(int id, boolean unlocked) {
      // The assignment inside the condition runs for both true and false, and only the
      // announcement code depends on the result.
      if ((this.unlockFlags[id] = unlocked) == true && this.gameLogic != null) {
         char[] lastEntry;
         // Ids 3, 4, 5, 10, 11, 13, 17 and 18 push an id and a message text onto messageQueue. The
         // other ids push an id and a text, or null, onto replayFrames, so readers take two
         // elements per entry. They also add one or two scoreTexts entries and one historyEntries
         // entry.
         switch(id) {
         case 0:
            BowlingScreen.replayFrames.addElement(new Integer(0));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(100, instance.charTable, 0));
            return;
         case 1:
            BowlingScreen.replayFrames.addElement(new Integer(1));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(101, instance.charTable, 0));
            return;
         case 2:
            BowlingScreen.replayFrames.addElement(new Integer(2));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(102, instance.charTable, 0));
            return;
         case 3:
            BowlingScreen.messageQueue.addElement(new Integer(3));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(163, instance.charTable, 0));
            return;
         case 4:
            BowlingScreen.messageQueue.addElement(new Integer(4));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(164, instance.charTable, 0));
            return;
         case 5:
            BowlingScreen.messageQueue.addElement(new Integer(5));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(165, instance.charTable, 0));
            return;
         case 6:
            BowlingScreen.replayFrames.addElement(new Integer(6));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(84, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(103, instance.charTable, 0));
            return;
         case 7:
            BowlingScreen.replayFrames.addElement(new Integer(7));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(85, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(104, instance.charTable, 0));
            return;
         case 8:
            BowlingScreen.replayFrames.addElement(new Integer(8));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(86, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(105, instance.charTable, 0));
            return;
         case 9:
            BowlingScreen.replayFrames.addElement(new Integer(9));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(87, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            // Cases 9 and 25 leave the switch with their history text in lastEntry, and the shared
            // add after the switch appends it.
            lastEntry = instance.getTextEntry(106, instance.charTable, 0);
            break;
         case 10:
            BowlingScreen.messageQueue.addElement(new Integer(10));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(166, instance.charTable, 0));
            return;
         case 11:
            BowlingScreen.messageQueue.addElement(new Integer(11));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(167, instance.charTable, 0));
            return;
         case 12:
            BowlingScreen.replayFrames.addElement(new Integer(12));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(90, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(109, instance.charTable, 0));
            return;
         case 13:
            BowlingScreen.messageQueue.addElement(new Integer(13));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(170, instance.charTable, 0));
            return;
         case 14:
            BowlingScreen.replayFrames.addElement(new Integer(14));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(92, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(111, instance.charTable, 0));
            return;
         case 15:
            BowlingScreen.replayFrames.addElement(new Integer(15));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(93, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(112, instance.charTable, 0));
            return;
         case 16:
            BowlingScreen.replayFrames.addElement(new Integer(16));
            BowlingScreen.replayFrames.addElement(instance.getTextEntry(94, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(134, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(113, instance.charTable, 0));
            return;
         case 17:
            BowlingScreen.messageQueue.addElement(new Integer(17));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(168, instance.charTable, 0));
            return;
         case 18:
            BowlingScreen.messageQueue.addElement(new Integer(18));
            BowlingScreen.messageQueue.addElement(instance.getTextEntry(169, instance.charTable, 0));
            return;
         case 19:
            BowlingScreen.replayFrames.addElement(new Integer(19));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(125, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(126, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(117, instance.charTable, 0));
            return;
         case 20:
            BowlingScreen.replayFrames.addElement(new Integer(20));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(127, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(118, instance.charTable, 0));
            return;
         case 21:
            BowlingScreen.replayFrames.addElement(new Integer(21));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(128, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(119, instance.charTable, 0));
            return;
         case 22:
            BowlingScreen.replayFrames.addElement(new Integer(22));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(129, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(120, instance.charTable, 0));
            return;
         case 23:
            BowlingScreen.replayFrames.addElement(new Integer(23));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(130, instance.charTable, 0));
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(131, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(121, instance.charTable, 0));
            return;
         case 24:
            BowlingScreen.replayFrames.addElement(new Integer(24));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(132, instance.charTable, 0));
            BowlingScreen.historyEntries.addElement(instance.getTextEntry(122, instance.charTable, 0));
            return;
         case 25:
            BowlingScreen.replayFrames.addElement(new Integer(25));
            BowlingScreen.replayFrames.addElement(null);
            BowlingScreen.scoreTexts.addElement(instance.getTextEntry(133, instance.charTable, 0));
            lastEntry = instance.getTextEntry(123, instance.charTable, 0);
            break;
         default:
            return;
         }

         BowlingScreen.historyEntries.addElement(lastEntry);
      }
   }

   public final boolean isUnlocked(int id) {
      return this.unlockFlags[id];
   }

   /**
    * Goes through setUnlock for each id, so turning all flags on during a game also fills
    * BowlingScreen's queues 26 times.
    */
   public final void setAllUnlocked(boolean unlocked) {
      for(int i = 0; i < this.unlockFlags.length; ++i) {
         this.setUnlock(i, unlocked);
      }

   }

   public final BowlingScorer[] getFrames() {
      return this.frameSprites;
   }

   public final void setFrames(BowlingScorer[] frames) {
      this.frameSprites = frames;
   }

   public final int getFrameCount() {
      return this.frameCount2;
   }

   public final void setFrameCount(int count) {
      this.frameCount2 = count;
   }

   public final boolean isFrameFlag(int index) {
      return this.frameFlags[index];
   }

   public final void setFrameFlag(int index, boolean value) {
      this.frameFlags[index] = value;
   }

   /**
    * Runs once per frame. It first drains queued load events, then moves the state machine.
    * Screens that wait for loading test getPendingEvent against -4096. That value only appears on
    * the first tick that finds the queue empty, so each transition happens one tick after the last
    * event, and the bar can be painted full once.
    */
   public final void tick(int delta) {
      if (this.eventCount > 0) {
         // The budget is checked only after each event, so one slow event, such as the one-second
         // sleep of event 14, always finishes and then ends the loop.
         long start = System.currentTimeMillis();

         // process queued events for at most 100 ms per tick
         do {
            if (!this.dispatchEvent(this.eventQueue[this.eventHead])) {
               throw new IllegalArgumentException("Unable to load event id = " + this.eventQueue[this.eventHead]);
            }

            // Moves the head around the ring. The count, not the head, decides when the batch is
            // done.
            this.eventHead = (this.eventHead + 1) % this.eventQueue.length;
            if (--this.eventCount <= 0) {
               this.eventCount = 0;
               // Dropping the array lets the next enqueueEvent see an empty queue and start a new
               // batch. eventsPushed is left alone until the next tick, so progress reads as
               // complete for one frame.
               this.eventQueue = null;
               break;
            }
         } while(System.currentTimeMillis() - start < 100L);
      } else {
         // Only reached on a tick that starts with nothing queued. Clearing the count here makes
         // getPendingEvent return -4096.
         this.eventsPushed = 0;
      }

      int state;
      // Every state except in-game state 8 lets the inherited dispatcher run.
      if ((state = this.currentState()) != 8) {
         this.dispatchEvents();
      }

      switch(state) {
      case 0:
         // State 0 only loads the title image and, since no batch is pending, moves on at once to
         // state 1, which queues the boot events.
         if (this.titleImage == null) {
            this.titleImage = ResourceLoader.loadImage("/iplay.png");
         }

         if (this.getPendingEvent() == -4096) {
            this.switchState(1);
            return;
         }
         break;
      case 1:
      case 3:
      case 14:
         // States 1, 3 and 14 wait for their batch and then enter the menu. Coming from state 3
         // also starts sound 0, the first entry in the sound list.
         if (this.getPendingEvent() == -4096) {
            if (state == 3) {
               this.play(0, 0);
            }

            this.switchState(5);
            return;
         }
         break;
      case 2:
         // The splash ends once loading is done and either more than 2000 ms have passed or key 14
         // is pressed. If each tick brought 1000 ms, the third tick would total 3000 and leave.
         this.splashTime += delta;
         this.showSkipHint = true;
         if (this.getPendingEvent() == -4096) {
            if (this.splashTime <= 2000 && !this.isPressed(14)) {
               break;
            }

            this.developerImage = null;
            this.switchState(5);
            return;
         }
         break;
      case 4:
         if (this.getPendingEvent() == -4096) {
            this.switchState(6);
            return;
         }
         break;
      case 5:
      case 6:
      case 7:
      case 16:
         // Stage 4 inside the menu states sends control back to the splash state. Any other stage
         // just advances the menu sequence.
         if (this.stage == 4) {
            this.switchState(2);
            return;
         }

         this.updateSequence(delta);
         return;
      case 8:
         this.handleKeyInput(delta);
         return;
      case 9:
         // After loading, key 21 or 14 starts play in state 8. In two-player mode it also stores
         // the replay texts, pushes state 7 over 8 and selects stage 53.
         if (this.getPendingEvent() == -4096 && (instance.isPressed(21) || instance.isPressed(14))) {
            this.switchState(8);
            if (BowlingScreen.twoPlayerMode) {
               if (state != 7) {
                  replayPending = true;
                  replayTextA = this.textHighlight;
                  replayTextB = this.textNormal;
                  instance.showScreen(7);
               }

               instance.setStage(53);
               return;
            }
            break;
         }

         // While loading is done but no key has been pressed, the value is kept at the textNormal
         // label.
         if (this.getPendingEvent() == -4096) {
            this.setValue(this.textNormal);
            return;
         }
         break;
      case 10:
         FaceEditorScreen editor;
         if ((editor = this.bonusScreen) != null) {
            editor.update(delta);
         }

         return;
      case 11:
         if (this.getPendingEvent() == -4096) {
            this.switchState(10);
            return;
         }
         break;
      case 12:
         TrophyPanel panel;
         if ((panel = this.tutorialScreen) != null) {
            // Key 22 returns to state 3. Keys 18 and 17 step through 19 trophies with wraparound:
            // from index 0, key 17 gives (19 + 0 - 1) % 19 = 18, and from index 18, key 18 gives
            // 0.
            if (panel.screen.isPressed(22)) {
               panel.screen.switchState(3);
               break;
            }

            if (panel.screen.isPressed(18)) {
               panel.trophyIndex = (panel.trophyIndex + 1) % 19;
               panel.loadTrophyImage();
               break;
            }

            if (panel.screen.isPressed(17)) {
               panel.trophyIndex = (19 + panel.trophyIndex - 1) % 19;
               panel.loadTrophyImage();
            }
         }

         return;
      case 13:
         if (this.getPendingEvent() == -4096) {
            this.switchState(12);
         }
         break;
      case 15:
         if (this.getPendingEvent() == -4096) {
            this.switchState(5);
            return;
         }
         break;
      case 17:
         // Once loaded, it closes the menu and pops back to the previous state. It picks stage 55
         // while the turn index differs from the round count for this difficulty, and 56 when they
         // are equal.
         if (this.getPendingEvent() == -4096) {
            this.resetSequence();
            this.closeMenu();
            this.popState();
            if (BowlingScreen.playerTurnIndex != getRoundCount()) {
               this.setStage(55);
               return;
            }

            this.setStage(56);
            return;
         }
      }

   }

   /**
    * Draws the current state. Loading screens overlay a progress bar while a batch is pending,
    * menu states paint by stage, and states 8, 10 and 12 delegate to the game, face editor and
    * trophy panel.
    */
   public final void paintContent(Graphics graphics) {
      int state;
      switch(state = this.currentState()) {
      case 0:
         return;
      case 1:
      case 2:
      case 3:
      case 4:
      case 9:
      case 11:
      case 13:
      case 14:
      case 15:
      case 17:
         // Every loading state except 1 and 2 draws the tiled header with title text 0, centred
         // horizontally in a band 6 pixels taller than the header font. Anchor 17 is TOP |
         // HCENTER.
         if (state != 2 && state != 1) {
            int top = this.paintHeader(graphics);
            char[] header;
            if ((header = this.getTextEntry(0, this.charTable, 0)) != null) {
               int headerHeight = this.fontHeader.getHeight() + 6;
               top += 3;
               this.fontHeader.drawText(graphics, header, 0, header.length, this.width / 2, 3 + (headerHeight - this.fontHeader.getHeight() >> 1), 17);
            }

            if (state == 9) {
               char[][] lines = wrapText(this.fontMain, this.getTextEntry(74, this.charTable, 0), this.width - 6, null);
               drawLines(graphics, this.fontMain, lines, 3, top, this.width, 0, lines.length, true);
            }
         } else {
            // State 2 fills the screen with one colour, draws the developer image at x 48 centred
            // vertically, and puts the skip hint above the bottom edge. It leaves a gap the height
            // of one line below the text.
            if (state != 1) {
               graphics.setColor(12700);
               graphics.fillRect(0, 0, this.width, this.height);
               graphics.drawImage(this.developerImage, 48, (this.height >> 1) - (this.developerImage.getHeight() >> 1), 20);
               if (this.showSkipHint) {
                  char[][] lines = wrapText(this.fontMain, this.getTextEntry(175, this.labels, 1), this.width, null);
                  int linesTop = this.height - this.fontMain.getHeight() * (lines.length + 1);
                  drawLines(graphics, this.fontMain, lines, 0, linesTop, this.width, this.getPosition(), this.getDuration(), true);
               }

               return;
            }

            // State 1 is a white screen with the title image centred, if it has been loaded.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.width, this.height);
            if (this.titleImage != null) {
               graphics.drawImage(this.titleImage, this.width / 2 - this.titleImage.getWidth() / 2, this.height / 2 - this.titleImage.getHeight() / 2, 20);
            }
         }

         int progress;
         // The bar is drawn only while a batch is pending. Widths and heights are scaled by
         // 1000/100, so barX is 15% of the width, barWidth 70% and barHeight 4% of the height.
         // With a 240x320 screen: barX = 2400*15/1000 = 36, barWidth = 168, barHeight = 12800/1000
         // = 12, and barY = 320 - 12 - 1 = 307.
         if ((progress = this.getPendingEvent()) != -4096) {
            int scaledHeight = this.height * 1000 / 100;
            int scaledWidth;
            int barX = (scaledWidth = this.width * 1000 / 100) * 15 / 1000;
            int barWidth = scaledWidth * 70 / 1000;
            int barHeight = (scaledHeight << 2) / 1000;
            int barY = instance.height - barHeight - 1;
            graphics.setColor(0);
            graphics.drawRect(barX, barY - 1, barWidth, barHeight);
            int fillY = barY + 2;
            int fillX = barX + 2;
            int fillWidth = barWidth - 3;
            int fillHeight = barHeight - 3;
            graphics.setColor(11206665);
            // The inner width, barWidth - 3, is scaled by the done fraction from getPendingEvent.
            // The same 12-bit shifts are used on both sides, so the fill grows toward the full
            // inner width as events finish.
            graphics.fillRect(fillX, fillY - 1, FixedMath.mulFixed(fillWidth << 12, progress) >> 12, fillHeight);
            // This break leaves the outer switch, so state 9's prompt only appears after loading
            // ends.
            break;
         }

         if (state == 9) {
            char[] prompt = this.getTextEntry(145, this.charTable, 0);
            this.fontMain.drawText(graphics, prompt, 0, prompt.length, this.width / 2 - this.fontMain.getTextWidth(prompt, 0, prompt.length) / 2, this.height - this.fontMain.getHeight(), 20);
         }

         return;
      case 5:
      case 6:
      case 7:
      case 16:
         switch(this.stage) {
         // Trophy award screen. The difficulty picks the trophy name text, the count shown in the
         // requirement line (3, 4 or 5) and a palette file. Any other difficulty keeps bronze with
         // text id 0 and a count of 0.
         case 29:
         case 30:
         case 31:
            if (this.labels == null) {
               this.labels = this.loadTexts(1);
            }

            int trophyText = 0;
            int pins = 0;
            // Vertical gap equal to the width scaled by the fixed-point factor 205. With the
            // 12-bit shifts used here, that is about 5% of the width.
            int spacing = FixedMath.mulFixed(this.getWidth() << 12, 205) >> 12;
            String palette = "/trophy_bronze.plte";
            switch(this.difficulty) {
            case 0:
               trophyText = 332;
               pins = 3;
               break;
            case 1:
               trophyText = 333;
               pins = 4;
               palette = "/trophy_silver.plte";
               break;
            case 2:
               trophyText = 334;
               pins = 5;
               palette = "/trophy_gold.plte";
            }

            char[][] requirementLines = wrapText(this.fontMain, this.getTextEntry(339, this.labels, 1), this.getWidth(), new char[][]{(pins + "").toCharArray()});
            char[] trophyName = this.getTextEntry(trophyText, this.labels, 1);
            char[] title = this.getTextEntry(335, this.labels, 1);
            char[][] awardLines = wrapText(this.fontMain, this.getTextEntry(331, this.labels, 1), this.getWidth(), new char[][]{trophyName});
            int headerHeight = this.measureTop(graphics);
            this.paintHeader(graphics);
            this.fontHeader.drawText(graphics, title, 0, title.length, this.getWidth() >> 1, 3 + (headerHeight - this.fontHeader.getHeight() >> 1), 17);
            byte[] imageData;
            // The trophy PNG bytes loaded by event 1 get the chosen palette swapped in, so one
            // image yields all three tints. The image is rebuilt on every paint.
            Image trophy = Image.createImage(imageData = PngChunks.replacePalette(this.getBytes(26), ResourceLoader.readResource(palette)), 0, imageData.length);
            // Award lines start below the header image plus the gap, so menuImage has to be
            // loaded, which event 1 does.
            int lineY = (this.menuImage.getHeight() + spacing);

            for(int i = 0; i < awardLines.length; ++i) {
               this.fontMain.drawText(graphics, awardLines[i], 0, awardLines[i].length, this.getWidth() >> 1, lineY, 17);
               lineY += this.fontMain.getHeight();
            }

            // Anchor 3 (HCENTER | VCENTER) centres the trophy on the screen.
            graphics.drawImage(trophy, this.getWidth() >> 1, this.getHeight() >> 1, 3);
            // (height + trophyHeight) / 2 is the trophy's bottom edge. For a 320-pixel screen and
            // a 100-pixel trophy, the requirement text starts at 210 plus the gap.
            int belowY = (this.getHeight() + trophy.getHeight() >> 1) + spacing;

            for(int i = 0; i < requirementLines.length; ++i) {
               this.fontMain.drawText(graphics, requirementLines[i], 0, requirementLines[i].length, this.getWidth() >> 1, belowY, 17);
               belowY += this.fontMain.getHeight();
            }

            return;
         case 54:
            this.paintResult(graphics);
            return;
         case 56:
            this.paintIntro(graphics);
            return;
         case 60:
            this.paintSummary(graphics);
            return;
         default:
            this.render(graphics, this.sequence, this.stage);
            return;
         }
      case 8:
         this.paintState(graphics);
         return;
      case 10:
         FaceEditorScreen editor;
         if ((editor = this.bonusScreen) != null) {
            editor.paint(graphics);
         }

         return;
      case 12:
         TrophyPanel panel;
         if ((panel = this.tutorialScreen) != null) {
            panel.paintTrophy(graphics);
         }
      }

   }

   /**
    * Only acts in three cases. In play (state 8) it pushes the in-game menu, state 7. From the
    * splash, or from menu state 5 at stage 1, 3 or 4, it saves the stage and pushes state 16.
    * Returning from 16 to 5 restores that stage.
    */
   public final void onStart() {
      int state;
      if ((state = this.currentState()) == 8) {
         this.showScreen(7);
         return;
      }

      if (state != 2) {
         if (state != 5) {
            return;
         }

         if (this.stage != 4 && this.stage != 3 && this.stage != 1) {
            return;
         }
      }

      this.resumeStage = this.stage;
      this.showScreen(16);
   }

   public final void onDestroy() {
      this.saveGame(-1);
   }

   /**
    * Returns 1000 ms while in state 2 or at stage 3, and 50 ms otherwise.
    */
   public final int getFrameInterval() {
      if (this.currentState() != 2 && this.stage != 3) {
         return 50;
      }

      return 1000;
   }

   /**
    * The codes handled here are the ones event 1 registers with addEntry. The first group works in
    * any state and plays sound 4 when enabled. #3000 clears the text and saves. #1298 toggles
    * allUnlocked and applies it to every unlock id.
    */
   public final void onCommand(String code) {
      if (code.equals("#3000")) {
         this.setText(null);
         this.saveGame(-1);
         if (this.enabled) {
            this.play(4, 0);
         }
      } else if (code.equals("#3279")) {
         cheatInfinite = !cheatInfinite;
         if (this.enabled) {
            this.play(4, 0);
         }
      } else if (code.equals("#1298")) {
         allUnlocked = !allUnlocked;
         this.setAllUnlocked(allUnlocked);
         if (this.enabled) {
            this.play(4, 0);
         }
      } else if (code.equals("#2222")) {
         cheatSecondPlayer = !cheatSecondPlayer;
         if (this.enabled) {
            this.play(4, 0);
         }
      } else if (code.equals("#3825")) {
         cheatSkipFrames = !cheatSkipFrames;
         if (this.enabled) {
            this.play(4, 0);
         }
      }

      // The second group is passed to the game logic, and only while play is in state 8.
      if (instance.currentState() == 8) {
         if (code.equals("#1337")) {
            this.gameLogic.onCheatCode(code);
         } else if (code.equals("#1338")) {
            this.gameLogic.onCheatCode(code);
         } else if (code.equals("#3667")) {
            this.gameLogic.onCheatCode(code);
         } else if (code.equals("#3933")) {
            this.gameLogic.onCheatCode(code);
         } else if (code.equals("#3833")) {
            this.gameLogic.onCheatCode(code);
         }
      }

   }

   private void loadSounds() {
      // Path and MIME type pairs. Pair i/2 goes into players slot i/2, so "/hit_and_roll.wav" at i
      // = 4 loads into slot 2. Slots that are already filled are skipped, so repeated calls only
      // load what is missing.
      String[] sounds = new String[]{"/menu.mid", "audio/midi", "/applause.wav", "audio/x-wav", "/hit_and_roll.wav", "audio/x-wav", "/some_pins.wav", "audio/x-wav", "/one_pin.wav", "audio/x-wav", "/awww.wav", "audio/x-wav"};

      for(int i = 0; i < sounds.length; i += 2) {
         if (sounds[i] != "" && this.players[i / 2] == null) {
            this.loadSound(sounds[i], sounds[i + 1], i / 2);
         }
      }

   }

   /**
    * Replaces the top state without growing the stack. onStateChange still sees the old and new
    * state.
    */
   public final void switchState(int state) {
      int previous = this.stateStack[this.stateTop];
      this.stateStack[this.stateTop] = state;
      this.onStateChange(previous, state);
   }

   /**
    * Pushes a new state on top so that popState can return to the one underneath.
    */
   public final void showScreen(int state) {
      int previous = this.stateStack[this.stateTop];
      ++this.stateTop;
      this.stateStack[this.stateTop] = state;
      this.onStateChange(previous, state);
   }

   public final int popState() {
      // Arguments are evaluated left to right: the first reads the old top, and the second
      // decrements and then reads the new top. A pop from the base slot would index -1.
      this.onStateChange(this.stateStack[this.stateTop], this.stateStack[--this.stateTop]);
      return this.stateStack[this.stateTop];
   }

   public final int currentState() {
      return this.stateStack[this.stateTop];
   }

   /**
    * Entering a state queues the load events that state needs. tick holds the state until they
    * drain. The previous state selects the menu stage on entry to state 5, and leaving play for
    * state 3 or 4 frees the game.
    */
   private void onStateChange(int previous, int state) {
      switch(state) {
      case 1:
         if (this.isCommunityEnabled()) {
            // Boot batch. Event 0 has to run before event 11, which reads charTable. Event 10
            // reads the saved record after event 1 has reset player name, sensor flags, enabled
            // state and language index, so the saved values replace those defaults.
            this.enqueueEvent(8);
         }

         this.enqueueEvent(12);
         this.enqueueEvent(1);
         this.enqueueEvent(2);
         this.enqueueEvent(10);
         this.enqueueEvent(0);
         this.enqueueEvent(11);
         this.enqueueEvent(3);
         this.enqueueEvent(14);
         this.enqueueEvent(4);
         this.setValue(null);
         this.extra = null;
         return;
      case 2:
         this.setValue(null);
         this.extra = null;
         return;
      case 3:
      case 4:
         // Leaving play (from state 7, 8 or 9) disposes the game. It removes every cache id that
         // loadGameResources adds, including background 31, which event 6 loads again for the face
         // editor.
         if (previous == 7 || previous == 8 || previous == 9) {
            int previousStage = this.stage;
            instance.gameLogic.dispose();
            instance.gameLogic = null;
            AnimationCache loader = instance.resources;
            loader.cache.remove(new Integer(121));
            loader.cache.remove(new Integer(123));
            loader.cache.remove(new Integer(124));
            loader.cache.remove(new Integer(125));
            loader.cache.remove(new Integer(126));
            loader.cache.remove(new Integer(127));
            loader.cache.remove(new Integer(100));
            loader.cache.remove(new Integer(101));
            loader.cache.remove(new Integer(102));
            loader.cache.remove(new Integer(103));
            loader.cache.remove(new Integer(104));
            loader.cache.remove(new Integer(105));
            loader.cache.remove(new Integer(106));
            loader.cache.remove(new Integer(107));
            loader.cache.remove(new Integer(2));
            loader.cache.remove(new Integer(3));
            loader.cache.remove(new Integer(4));
            loader.cache.remove(new Integer(5));
            loader.cache.remove(new Integer(6));
            loader.cache.remove(new Integer(7));
            loader.cache.remove(new Integer(8));
            loader.cache.remove(new Integer(131));
            loader.cache.remove(new Integer(130));
            loader.cache.remove(new Integer(18));
            loader.cache.remove(new Integer(20));
            loader.cache.remove(new Integer(22));
            loader.cache.remove(new Integer(19));
            loader.cache.remove(new Integer(21));
            loader.cache.remove(new Integer(108));
            loader.cache.remove(new Integer(109));
            loader.cache.remove(new Integer(110));
            loader.cache.remove(new Integer(111));
            loader.cache.remove(new Integer(112));
            loader.cache.remove(new Integer(31));
            loader.cache.remove(new Integer(113));
            loader.cache.remove(new Integer(114));
            loader.cache.remove(new Integer(115));
            loader.cache.remove(new Integer(184));
            loader.cache.remove(new Integer(185));
            loader.cache.remove(new Integer(186));
            this.resetSequence();
            // A game left at stage 53 comes back to menu stage 6.
            if (previousStage == 53) {
               this.stage = 6;
            }
         }

         this.setValue(null);
         this.extra = null;
         this.enqueueEvent(4);
         this.enqueueEvent(14);
         return;
      case 5:
         // The splash goes to stage 3 and frees the title. State 6 goes to stage 28 for
         // multiplayer and 6 otherwise. State 3 keeps stage 6 or, when a penalty is pending,
         // clears it and shows stage 28.
         if (previous == 2) {
            this.titleImage = null;
            this.setStage(3);
            return;
         }

         if (previous == 6) {
            this.setStage(BowlingScreen.playerCount > 1 ? 28 : 6);
            return;
         }

         if (previous == 3) {
            if (this.stage == 6) {
               this.setStage(6);
               return;
            }

            if (penaltyPending) {
               penaltyPending = false;
               this.setStage(28);
               return;
            }

            this.setStage(5);
            return;
         }

         if (previous == 1) {
            // The language is forced to index 0 when only one language exists, or when several
            // exist, none is chosen and isSupported is false. If several exist and none is chosen
            // after that, stage 0 asks for one.
            if (hasMultipleLanguages() && this.getLanguageIndex() == -1 && !this.isSupported() || !hasMultipleLanguages()) {
               this.setIndex(0);
            }

            if (hasMultipleLanguages() && this.getLanguageIndex() == -1) {
               this.setStage(0);
               return;
            }

            this.setStage(1);
            return;
         }

         if (previous == 14) {
            this.setStage(7);
            return;
         }

         if (previous == 15) {
            this.setStage(1);
            return;
         }

         if (previous == 16) {
            this.setStage(this.resumeStage);
            return;
         }
         break;
      case 6:
         // In community mode without active input, these three property values go through a cursor
         // login that continues to stage 61 or 62. Any other value goes straight to stage 61.
         if (this.isCommunityEnabled() && !this.isInputActive()) {
            if (!getCommunityProperty().equals("SPR") && !getCommunityProperty().equals("NXT") && !getCommunityProperty().equals("CNG")) {
               this.setStage(61);
               return;
            }

            this.setPending(61, 62);
            this.requestCursorLogin(this.pendingAction);
            return;
         }

         // With no turn taken it goes to stage 28. With turns left it sets returnToGame. When the
         // turn index equals the round count it does nothing.
         if (BowlingScreen.playerTurnIndex == 0) {
            this.setStage(28);
            return;
         }

         if (BowlingScreen.playerTurnIndex != getRoundCount()) {
            this.returnToGame = true;
            return;
         }
         break;
      case 7:
         // The in-game menu is only set up over states 8 and 9. Coming from 8 stops the current
         // sound, and stage 49 is chosen unless the game state is 1 or the menu came from state 9.
         if (previous != 8 && previous != 9) {
            break;
         }

         if (previous == 8) {
            this.stopCurrent();
         }

         if (this.menuImage == null) {
            this.menuImage = ResourceLoader.loadImage("/title.png");
         }

         if (instance.gameLogic.state != 1 && previous != 9) {
            this.setStage(49);
            return;
         }
         break;
      case 8:
         // Resuming play from loading in single-player mode, or from the menu at a non-zero stage,
         // calls enterState. Leaving the menu also stops sound 0.
         if (previous == 9 && !BowlingScreen.twoPlayerMode) {
            this.enterState();
            return;
         }

         if (previous == 7) {
            this.stopPlayer(0);
            if (this.stage != 0) {
               this.enterState();
               return;
            }
         }
         break;
      case 9:
         if (previous != 7) {
            this.resetSequence();
            this.closeMenu();
            if (previous == 5) {
               this.labels = null;
            }

            // The one-second pause events on either side of event 5, which builds and starts the
            // game, are skipped when state 7 returns here.
            this.enqueueEvent(14);
            this.enqueueEvent(5);
            this.enqueueEvent(14);
         }

         this.stopPlayer(0);
         this.setValue(null);
         this.extra = null;
         return;
      case 11:
         this.enqueueEvent(6);
         this.setValue(null);
         this.extra = null;
         return;
      case 13:
         this.enqueueEvent(7);
         this.setValue(null);
         this.extra = null;
         break;
      case 14:
      case 15:
         this.enqueueEvent(0);
         this.enqueueEvent(4);
         this.enqueueEvent(14);
         this.setValue(null);
         this.extra = null;
         return;
      case 16:
         this.setStage(2);
         return;
      case 17:
         this.enqueueEvent(14);
         this.enqueueEvent(13);
         this.setValue(null);
         this.extra = null;
         return;
      }

   }

   /**
    * Starts a new array of 10 and a new batch whenever the queue is empty. When the array is full
    * it grows by 10 and unrolls the ring so the head moves to 0. With capacity 10, head 7 and
    * count 10, slots 7 to 9 are copied to 0 to 2 and slots 0 to 6 to 3 to 9, and the new event
    * then goes to slot 10.
    */
   private void enqueueEvent(int event) {
      this.queueChanged = false;
      if (this.eventCount == 0) {
         this.eventQueue = new int[10];
         this.eventHead = 0;
         this.eventsPushed = 0;
      }

      int capacity = this.eventQueue.length;
      if (this.eventCount == capacity) {
         int tail = capacity - this.eventHead;
         int[] grown = new int[capacity + 10];
         System.arraycopy(this.eventQueue, this.eventHead, grown, 0, tail);
         System.arraycopy(this.eventQueue, 0, grown, tail, this.eventHead);
         this.eventQueue = grown;
         this.eventHead = 0;
         capacity += 10;
      }

      int slot = (this.eventHead + this.eventCount) % capacity;
      this.eventQueue[slot] = event;
      ++this.eventCount;
      ++this.eventsPushed;
   }

   /**
    * Returns -4096 when no batch is pending. Otherwise it returns the finished share of the batch
    * as a fixed-point fraction of done over pushed. With 10 pushed and 4 left, it divides 6 by 10
    * in 12-bit shifted units.
    */
   public final int getPendingEvent() {
      if (this.eventsPushed == 0) {
         return -4096;
      } else {
         int progress = FixedMath.divFixed(this.eventsPushed - this.eventCount << 12, this.eventsPushed << 12);
         return progress;
      }
   }

   /**
    * Performs one numbered load step. Every case ends by returning true.
    */
   private boolean dispatchEvent(int event) {
      switch(event) {
      case 0:
         this.charTable = null;
         this.charTable = this.loadTexts(0);
         break;
      case 1:
         // Core setup: a time-seeded random source, shared images and meters, sensor defaults, the
         // sequence table, the cheat code list and a minimum length of 8. Values set here may
         // later be replaced by the saved record from event 10.
         this.random = new Random(System.currentTimeMillis());
         AnimationCache loader;
         (loader = this.resources).loadImage(13, "/pindeck.png");
         loader.loadImage(12, "/lanewall.png");
         loader.loadImage(0, "/ball_black.png");
         loader.loadImage(1, "/pinsmall.png");
         loader.loadImage(117, "/arrow_left.png");
         loader.loadImage(118, "/arrow_left_on.png");
         loader.loadImage(119, "/arrow_right.png");
         loader.loadImage(120, "/arrow_right_on.png");
         loader.cache.put(new Integer(116), TileMap.load("/power_meter.uspac", "/power_meter.png,/power_meter_01.png,/power_meter_02.png,/power_meter_03.png,/power_meter_04.png,/power_meter_05.png,/power_meter_06.png,/power_meter_07.png,/power_meter_08.png,/power_meter_09.png,/power_meter_10.png", null));
         loader.cache.put(new Integer(17), TileMap.load("/spinmeter.uspac", "/spinmeter.png,/spinmeter_L1.png,/spinmeter_L2.png,/spinmeter_L3.png,/spinmeter_L4.png,/spinmeter_L5.png,/spinmeter_L6.png,/spinmeter_R1.png,/spinmeter_R2.png,/spinmeter_R3.png,/spinmeter_R4.png,/spinmeter_R5.png,/spinmeter_R6.png", null));
         loader.loadImage(23, "/pinarray.png");
         loader.loadImage(24, "/pinon.png");
         loader.loadImage(25, "/pinoff.png");
         loader.loadImage(27, "/menu_type_left_arrow.png");
         loader.loadImage(28, "/menu_type_right_arrow.png");
         loader.loadBytes(26, "/trophy.png");
         this.menuImage = ResourceLoader.loadImage("/title.png");
         this.developerImage = ResourceLoader.loadImage("/developer.png");
         this.splashImage = ResourceLoader.loadImage("/splash.png");
         SensorReader.accelEnabled = true;
         SensorReader.tiltEnabled = true;
         SensorReader.shakeEnabled = true;
         this.sequence = new AttributeTable();
         this.frameIndex = -1;
         this.frames = new short[40];
         this.playerName = new char[0];
         this.setEnabled(false);
         this.addEntry("#3000");
         this.addEntry("#1337");
         this.addEntry("#1338");
         this.addEntry("#3279");
         this.addEntry("#3667");
         this.addEntry("#3833");
         this.addEntry("#3933");
         this.addEntry("#1298");
         this.addEntry("#2222");
         this.addEntry("#3825");
         if (this.isCommunityEnabled()) {
            this.setPendingCursor(-1);
            this.setCursor(-1);
         }

         this.setIndex(-1);
         this.initialize();
         this.minLength = 8;
         break;
      case 2:
      case 4:
         this.prepare(event);
         break;
      case 3:
         // Sized from the same twelve-entry list as loadSounds, giving 6 player slots.
         int soundCount = new String[]{"/menu.mid", "audio/midi", "/applause.wav", "audio/x-wav", "/hit_and_roll.wav", "audio/x-wav", "/some_pins.wav", "audio/x-wav", "/one_pin.wav", "audio/x-wav", "/awww.wav", "audio/x-wav"}.length / 2;
         this.players = new Player[soundCount];
         this.currentIndex = -1;
         this.currentPriority = 0;
         this.playerLock = new Object();
         this.loadSounds();
         break;
      case 5:
         this.handleAction(event);
         // The game object is created only once and restarted by startGame on later loads.
         if (this.gameLogic == null) {
            this.gameLogic = new BowlingScreen(this);
         }

         this.gameLogic.startGame();
         break;
      case 6:
         AnimationCache menuLoader;
         (menuLoader = this.resources).loadImage(31, "/background.png");
         menuLoader.loadImage(128, "/avatar_arrow2_left.png");
         menuLoader.loadImage(129, "/avatar_arrow2_right.png");
         menuLoader.loadImage(34, "/avatar_arrow_left_highlight.png");
         menuLoader.loadImage(35, "/avatar_arrow_right_highlight.png");
         menuLoader.loadImage(183, "/avatar_arrow_left_small_highlight.png");
         menuLoader.loadImage(182, "/avatar_arrow_right_small_highlight.png");
         menuLoader.loadImage(36, "/menu_scroll_up.png");
         menuLoader.loadImage(37, "/menu_scroll_down.png");
         menuLoader.loadImage(38, "/menu_scroll_indicator.png");
         // The face editor is built on first use. Later it reloads the face and rebuilds its
         // previews, and update(0) refreshes it before it is first drawn.
         if (this.bonusScreen == null) {
            this.bonusScreen = new FaceEditorScreen(this);
         } else {
            this.bonusScreen.loadFace();
            this.bonusScreen.buildAllPreviews();
         }

         this.bonusScreen.update(0);
         break;
      case 7:
         if (this.tutorialScreen == null) {
            this.tutorialScreen = new TrophyPanel(this);
            break;
         }

         this.tutorialScreen.loadLabels();
         break;
      case 8:
      case 9:
      default:
         if (this.isCommunityEnabled() && event == 8) {
            this.initQueue();
         }
         break;
      case 10:
         byte[] data;
         // A missing record leaves the defaults. A broken one is ignored after the fields read
         // before the failure have been set. Either way, the state is marked modified afterwards.
         if ((data = readRecord("b")) != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(bytes);

            try {
               try {
                  this.readState(stream);
               } finally {
                  stream.close();
               }
            } catch (Exception ignored) {
            }
         }

         this.modified = true;
         break;
      case 11:
         this.textNormal = this.getTextEntry(65, this.charTable, 0);
         this.textHighlight = this.getTextEntry(68, this.charTable, 0);
         this.textAlt1 = this.getTextEntry(65, this.charTable, 0);
         this.textAlt2 = this.getTextEntry(65, this.charTable, 0);
         this.textAlt3 = this.getTextEntry(66, this.charTable, 0);
         this.textAlt4 = this.getTextEntry(66, this.charTable, 0);
         this.textAlt5 = this.getTextEntry(69, this.charTable, 0);
         this.textAlt6 = this.getTextEntry(67, this.charTable, 0);
         this.textAlt7 = this.getTextEntry(70, this.charTable, 0);
         this.textAlt8 = this.getTextEntry(66, this.charTable, 0);
         this.labelA = this.getTextEntry(71, this.charTable, 0);
         this.labelB = this.getTextEntry(72, this.charTable, 0);
         break;
      case 12:
         this.loadLanguages();
         // Font strips are registered under numeric ids before any GraphicalFont with that id is
         // created. The inherited font and fontMain both use id 72.
         GraphicalFont.register(new int[]{72}, "/smallfontstrip_enfritdees");
         GraphicalFont.register(new int[]{80}, "/menuheaderfont_enfritdees");
         GraphicalFont.register(new int[]{81}, "/actionfont_enfritdees");
         GraphicalFont.register(new int[]{64}, "/inGameFont");
         GraphicalFont.register(new int[]{73}, "/extrasmallfontstrip_enfritdees");
         this.font = new GraphicalFont(72);
         this.fontMain = new GraphicalFont(72);
         this.fontSecondary = new GraphicalFont(73);
         this.fontInGame = new GraphicalFont(64);
         this.fontHeader = new GraphicalFont(80);
         this.fontAction = new GraphicalFont(81);
         break;
      case 13:
         this.handleAction(event);
         break;
      case 14:
         try {
            // Blocks the calling thread for a second. Because tick checks its budget only after
            // each event, this event always ends that tick's loading.
            Thread.sleep(1000L);
         } catch (InterruptedException ignored) {
         }
      }

      return true;
   }

   public final AttributeTable loadSequence(int command, int stageId) {
      int state = this.currentState();
      AttributeTable menu = null;
      int count = this.sequence.getCount();
      // Stages 10 to 15 and 17 set inputPending and then fall through to the common path with
      // every other stage.
      switch(stageId) {
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
         inputPending = true;
      case 16:
      default:
         if (state == 1 || state == 3 || state == 4 || state == 5 || state == 6 || state == 12) {
            menu = this.buildMenu2(command);
         } else if (state == 10) {
            menu = this.buildMenu2(command);
         } else if (state == 7 || state == 8 || state == 9) {
            menu = this.buildMenu(command);
         } else if (state == 16) {
            this.initSequence(2, -3, this.getTextEntry(4, this.charTable, 0), -3, -3, null, null);
            this.addSegment(2, 0, this.getTextEntry(175, this.labels, 1), null, -1);
            menu = this.buildSequence();
         }

         // Stage 3 drops the splash image outside state 16. Command 5 forces a switch to state 5
         // when the menu is built from another state.
         if (stageId == 3 && state != 16) {
            this.splashImage = null;
         }

         this.layoutItems(menu, count);
         if (command == 5 && state != 5) {
            this.switchState(5);
         }

         return menu;
      }
   }

   /**
    * In the menu states the selection goes to the game menu. State 7 handles it as an in-game
    * command, and state 16 pops back.
    */
   public final void enterNode(AttributeTable node, int index) {
      int state;
      if ((state = this.currentState()) != 5 && state != 6) {
         if (state == 7) {
            this.handleCommand(node, index);
         } else if (state == 16) {
            this.popState();
         }
      } else {
         this.resumeGameAction(node, index);
      }

   }

   public final void onTimeout(int stage) {
      int state;
      if ((state = this.currentState()) == 5 || state == 6) {
         this.onStageTimeout(stage);
      }

   }

   public final void onPeriod(int stage) {
      int state;
      if ((state = this.currentState()) == 5 || state == 6) {
         this.onStagePeriod(stage);
      }

   }

   public final void enterNodeWithValue(AttributeTable node, int index, Object value) {
      int state;
      if ((state = this.currentState()) != 5 && state != 6) {
         if (state == 7) {
            this.onAction(index, value);
         }
      } else {
         this.onMenuSelect(node, index, value);
      }

   }

   /**
    * Returns -1 in state 10 and in state 5 at stages 23, 35 and 36. Otherwise keys 14 to 18 map to
    * 5, 2, 8, 4 and 6, and any other key maps to -1.
    */
   public final int mapKey(int key) {
      int state = this.currentState();
      int mapped = -1;
      if ((state != 5 || this.stage == 23 || this.stage == 36 || this.stage == 35) && (state == 5 || state == 10)) {
         return mapped;
      }

      switch(key) {
      case 14:
         mapped = 5;
         break;
      case 15:
         mapped = 2;
         break;
      case 16:
         mapped = 8;
         break;
      case 17:
         mapped = 4;
         break;
      case 18:
         mapped = 6;
      }

      return mapped;
   }

   /**
    * Draws the left label at the bottom-left and the right label right-aligned at the
    * bottom-right, both one pixel in from the edge.
    */
   public final void drawText(Graphics graphics, char[] left, char[] right) {
      GraphicalFont textFont = this.fontMain;
      int textHeight = textFont.getHeight();
      int y = this.height - textHeight;
      graphics.setColor(16777215);
      if (left != null) {
         textFont.drawText(graphics, left, 0, left.length, 1, y, 20);
      }

      if (right != null) {
         textFont.drawText(graphics, right, 0, right.length, this.width - textFont.getTextWidth(right, 0, right.length) - 1, y, 20);
      }

   }

   /**
    * Tiles the header image across the width, centred so the partial tiles at both ends are equal.
    * With width 240 and a 100-pixel tile, 240 % 100 = 40, so drawing starts at -(100 - 20) = -80.
    * Returns the tile height, or the header font height when there is no image.
    */
   public final int measureTop(Graphics graphics) {
      int top = 0;
      if (this.menuImage != null) {
         Image tile;
         int tileWidth = (tile = this.menuImage).getWidth();

         for(int x = -(tileWidth - (this.width % tileWidth >> 1)); x < this.width; x += tileWidth) {
            graphics.drawImage(tile, x, 0, 20);
         }

         top = tile.getHeight();
      } else {
         top = this.fontHeader.getHeight();
      }

      return top;
   }

   protected final String getVersion() {
      String version;
      // Reads the MIDlet attribute and falls back to a placeholder when it is absent.
      if ((version = GameMidlet.instance.getAppProperty("MIDlet-Version")) == null) {
         version = "?.?.?";
      }

      return version;
   }

   protected final String getVendor() {
      String vendor;
      if ((vendor = GameMidlet.instance.getAppProperty("MIDlet-Vendor")) == null) {
         vendor = "??";
      }

      return vendor;
   }

   protected final String getAppName() {
      String name;
      if ((name = GameMidlet.instance.getAppProperty("MIDlet-Name")) == null) {
         name = "??";
      }

      return name;
   }

   public final char[][] getMenuItems() {
      return this.charTable;
   }

   protected final void setCharTable(char[][] table) {
      this.charTable = table;
   }

   public final GraphicalFont getFont() {
      return this.fontMain;
   }

   public final GraphicalFont getFontInGame() {
      return this.fontInGame;
   }

   public final GraphicalFont getFontSecondary() {
      return this.fontSecondary;
   }

   public final GraphicalFont getHeaderFont() {
      return this.fontHeader;
   }

   public final GraphicalFont getFontAction() {
      return this.fontAction;
   }

   public final Object getCancelCommand() {
      return this.textHighlight;
   }

   protected final Object getHelpCommand() {
      return this.textAlt4;
   }

   public final Object getBackCommand() {
      return this.textAlt3;
   }

   public final Object getSelectCommand() {
      return this.textNormal;
   }

   protected final Object getStartCommand() {
      return this.textAlt1;
   }

   protected final Object getNextCommand() {
      return this.textAlt2;
   }

   protected final Object getMenuCommand() {
      return this.textAlt5;
   }

   protected final void setPromptText(char[] text) {
      this.playerName = text;
   }

   public final Object getDeleteCommand() {
      return this.textAlt6;
   }

   protected final Object getExitCommand() {
      return this.textAlt7;
   }

   protected final Object getRetryCommand() {
      return this.textAlt8;
   }

   public final Image getImage() {
      return this.menuImage;
   }

   protected final void setImage(Image image) {
      this.menuImage = image;
   }

   protected final char[] getHintText() {
      return this.labelB;
   }

   protected final char[] getTitleText() {
      return this.labelA;
   }

   protected final Image getBackground() {
      return this.splashImage;
   }

   public final Random getRandom() {
      return this.random;
   }

   public final int getWidth2() {
      return this.width;
   }

   public final int getHeight2() {
      return this.height;
   }

   public final void paintBackground(Graphics graphics) {
      BowlingScreen screen;
      if ((screen = this.gameLogic) != null) {
         screen.paint(graphics);
      }

   }

   public final void pointerDragged(int x, int y) {
      // Only while playing, the vertical drag position and the current time are passed to the
      // game.
      if (this.currentState() == 8) {
         long now = System.currentTimeMillis();
         this.gameLogic.onTick(y, now);
      }

   }

   public final void pointerPressed(int x, int y) {
   }

   public final void pointerReleased(int x, int y) {
   }

   public final void handleUnhandledKey(int key) {
      BowlingScreen screen;
      if ((screen = this.gameLogic) != null) {
         screen.update(key);
      }

   }

   public final Image getImage(int id) {
      return this.resources.getImage(id);
   }

   public final byte[] getBytes(int id) {
      return this.resources.getBytes(id);
   }

   public final SpriteImage getResource(int id) {
      // Casts whatever the cache holds for the id, so an id that stores a different type throws
      // ClassCastException.
      return (SpriteImage)this.resources.cache.get(new Integer(id));
   }

   public final TileMap getSprite(int id) {
      return this.resources.getAnimation(id);
   }

   /**
    * The lane bytes are loaded only when missing. Every other game asset is loaded again on each
    * call and removed when play is left.
    */
   public final void loadGameResources() {
      AnimationCache loader;
      if ((loader = this.resources).getBytes(121) == null) {
         loader.loadBytes(121, "/lane.png");
      }

      loader.loadImage(123, "/diamond_125.png");
      loader.loadImage(124, "/diamond_100.png");
      loader.loadImage(125, "/diamond_75.png");
      loader.loadImage(126, "/diamond_50.png");
      loader.loadImage(127, "/diamond_25.png");
      loader.loadBytes(100, "/ball_F1.png");
      loader.loadBytes(101, "/ball_F2.png");
      loader.loadBytes(102, "/ball_F3.png");
      loader.loadBytes(103, "/ball_F4.png");
      loader.loadBytes(104, "/ball_F5.png");
      loader.loadBytes(105, "/ball_F6.png");
      loader.loadBytes(106, "/ball_F7.png");
      loader.loadBytes(107, "/ball_F8.png");
      loader.loadImage(2, "/pintop.png");
      loader.loadFrameImage(3, "/pinfall1.png");
      loader.loadFrameImage(4, "/pinfall2.png");
      loader.loadFrameImage(5, "/pinfall3.png");
      loader.loadFrameImage(6, "/pinfall4.png");
      loader.loadFrameImage(7, "/pinfall5.png");
      loader.loadFrameImage(8, "/pinfall6.png");
      loader.loadImage(131, "/scorecard_arrow_right.png");
      loader.loadImage(130, "/scorecard_arrow.png");
      loader.loadImage(18, "/scrdark.png");
      loader.loadImage(20, "/scr10d.png");
      loader.loadImage(22, "/scrttl.png");
      loader.loadImage(19, "/scrlite.png");
      loader.loadImage(21, "/scr10l.png");
      loader.loadBytes(108, "/ball_ov_F1.png");
      loader.loadBytes(109, "/ball_ov_F2.png");
      loader.loadBytes(110, "/ball_ov_F3.png");
      loader.loadBytes(111, "/ball_ov_F4.png");
      loader.loadBytes(112, "/ball_ov_F5.png");
      loader.loadImage(31, "/background.png");
      loader.loadBytes(113, "/ball_ov_F6.png");
      loader.loadBytes(114, "/ball_ov_F7.png");
      loader.loadBytes(115, "/ball_ov_F8.png");
      loader.cache.put(new Integer(184), TileMap.load("/hold1.uspac", "/hold1.png,/hold2.png", null));
      loader.cache.put(new Integer(185), TileMap.load("/throw1.uspac", "/throw1.png,/throw2.png,/throw3.png,/throw4.png,/throw5.png,/throw6.png", null));
      loader.cache.put(new Integer(186), TileMap.load("/aftertouch1.uspac", "/aftertouch1.png,/aftertouch2.png,/aftertouch3.png", null));
   }

   public final void unloadMenuResources() {
      AnimationCache loader;
      (loader = this.resources).cache.remove(new Integer(31));
      loader.cache.remove(new Integer(128));
      loader.cache.remove(new Integer(129));
      loader.cache.remove(new Integer(34));
      loader.cache.remove(new Integer(35));
      loader.cache.remove(new Integer(36));
      loader.cache.remove(new Integer(37));
      loader.cache.remove(new Integer(38));
   }

   public final Animation createRandomSprite() {
      TileMap source = this.resources.getAnimation(133);
      int imageOffset;
      // Math.abs of nextInt() % 5 gives 0 to 4. Zero keeps the source frames, and 1 to 4 use image
      // ids that start at 134, 146, 152 or 158 and add the frame index.
      switch(imageOffset = Math.abs(this.random.nextInt() % 5)) {
      case 1:
         imageOffset = 134;
         break;
      case 2:
         imageOffset = 146;
         break;
      case 3:
         imageOffset = 152;
         break;
      case 4:
         imageOffset = 158;
      }

      SpriteImage[] sourceFrames;
      // The template animation keeps its short data, int data and frames at value indices 0, 1 and
      // 2. Only the frames are swapped.
      SpriteImage[] spriteFrames = new SpriteImage[(sourceFrames = (SpriteImage[])source.values[2]).length];

      for(int i = 0; i < spriteFrames.length; ++i) {
         if (imageOffset == 0) {
            spriteFrames[i] = sourceFrames[i];
         } else {
            spriteFrames[i] = new SpriteImage(this.resources.getImage(i + imageOffset));
         }
      }

      TileMap animation = new TileMap((short[])source.values[0], (int[])source.values[1], spriteFrames);
      // nextInt() % n can be negative, so the start position ranges over about half the screen
      // either side of 0. With width 240, x lies from -119 to 119.
      int x = this.random.nextInt() % (this.getWidth() >> 1);
      return new Animation(animation, 0, 0, x, this.random.nextInt() % (this.getHeight() >> 1), 0, true);
   }

   public final void setDifficulty(int level) {
      this.difficulty = level;
   }

   public final int getDifficulty() {
      return this.difficulty;
   }

   /**
    * Gives 3, 4 or 5 for difficulty 0, 1 or 2 and 0 otherwise. These are the same counts the
    * trophy screen shows, and tick and onStateChange compare them with the turn index.
    */
   public static int getRoundCount() {
      int pins = 0;
      switch(instance.difficulty) {
      case 0:
         pins = 3;
         break;
      case 1:
         pins = 4;
         break;
      case 2:
         pins = 5;
      }

      return pins;
   }

   /**
    * Maps a menu index to a shot id for the current difficulty. Easy gives 0, 2, 4; medium gives
    * 6, 1, 3, 5; hard gives 12, 7, 11, 9, 10. For example, difficulty 1 with choice 2 selects shot
    * 3. An index outside the list leaves the selection unchanged.
    */
   public final void setShotChoice(int choice) {
      switch(this.difficulty) {
      case 0:
         switch(choice) {
         case 0:
            this.selectedShot = 0;
            return;
         case 1:
            this.selectedShot = 2;
            return;
         case 2:
            this.selectedShot = 4;
         default:
            return;
         }
      case 1:
         switch(choice) {
         case 0:
            this.selectedShot = 6;
            return;
         case 1:
            this.selectedShot = 1;
            return;
         case 2:
            this.selectedShot = 3;
            return;
         case 3:
            this.selectedShot = 5;
         default:
            return;
         }
      case 2:
         switch(choice) {
         case 0:
            this.selectedShot = 12;
            return;
         case 1:
            this.selectedShot = 7;
            return;
         case 2:
            this.selectedShot = 11;
            return;
         case 3:
            this.selectedShot = 9;
            return;
         case 4:
            this.selectedShot = 10;
         }
      default:
      }
   }

   public final int getSelectedShot() {
      return this.selectedShot;
   }

   public final void setSelectedShot(int shot) {
      this.selectedShot = shot;
   }

   public final boolean isHelpShown() {
      return this.showHelp;
   }

   public final void setHelpShown(boolean shown) {
      this.showHelp = shown;
   }

   public final void keyRepeated(int keyCode) {
      // Only the negative codes -1 to -4 and the character codes of the digits 2, 4, 6 and 8
      // repeat as presses. Other held keys fire once.
      if (keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 50) {
         this.keyPressed(keyCode);
      }

   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The generic cast is erased at runtime, so any Throwable, checked or not, is thrown
      // unchanged. Callers write throw sneakyThrow(x) so the code after the call is still seen as
      // unreachable.
      throw (T)thrown;
   }
}
