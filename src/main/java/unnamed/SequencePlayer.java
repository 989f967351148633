/*
 * Drives a paged, timed text sequence from key input, as the base of a screen class that supplies
 * wrapping, loading, rendering and node callbacks. A table is built by calling initSequence, then
 * addSegment for each page, then buildSequence, which installs it as the active sequence; setStage
 * installs one from loadSequence instead. updateSequence runs once per tick: it edits the current
 * frame record, handles text entry or page navigation, runs per-stage game logic, routes
 * navigation keys through the link table or the two stored values, and fires the timeout and
 * period callbacks. The active table and both timers are shared by all these paths.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class SequencePlayer extends AnimatedSprite {
   /**
    * Active table read by updateSequence, getPlayer and advanceStage; replaced by setStage and
    * buildSequence.
    */
   public AttributeTable sequence;
   /**
    * Table under construction between initSequence and buildSequence; null otherwise.
    */
   private AttributeTable buildingSequence;
   public int stage;
   /**
    * Milliseconds since the last timeout or stage change; set back to zero when the timeout fires,
    * so any overshoot is dropped.
    */
   private long tickCounter;
   /**
    * Milliseconds toward the next period callback; the period is subtracted rather than cleared,
    * so a remainder carries into the next cycle.
    */
   private long periodTicks;
   /**
    * Flat list of pending pages holding two entries per addSegment call; null when nothing is
    * pending.
    */
   private Vector segmentData;

   /**
    * Returns the active table to an empty state: count -1, no text, the -3 sentinel for target and
    * source, and -1 for width and height. Pending segments are dropped and the stage is set to 0,
    * but the timers are left as they are.
    */
   public final void resetSequence() {
      this.segmentData = null;
      this.stage = 0;
      this.sequence.setCount(-1);
      this.sequence.values[6] = null;
      this.sequence.setTarget(null, -3);
      this.sequence.setSource(null, -3);
      this.sequence.setWidth(-1);
      this.sequence.setHeight(-1);
      this.sequence.reset();
   }

   /**
    * Starts a new table in buildingSequence; it does not become active until buildSequence. The -3
    * sentinel for target or source is stored as -2 with a null object, so a built table never
    * carries -3 from here. Text is wrapped through splitLines only when it is non-null.
    */
   public final void initSequence(int stage, int count, char[] text, int target, int source, Object targetObj, Object sourceObj) {
      this.buildingSequence = new AttributeTable();
      this.buildingSequence.setCount(count);
      this.buildingSequence.values[6] = text == null?null:this.splitLines(text, null);
      if(target != -3) {
         this.buildingSequence.setTarget(targetObj, target);
      } else {
         this.buildingSequence.setTarget(null, -2);
      }

      if(source != -3) {
         this.buildingSequence.setSource(sourceObj, source);
      } else {
         this.buildingSequence.setSource(null, -2);
      }

      this.buildingSequence.setWidth(-1);
      this.buildingSequence.setHeight(-1);
      this.buildingSequence.reset();
      // Cleared after reset so that the call to reset cannot leave a value in this slot.
      this.buildingSequence.values[7] = null;
   }

   /**
    * Wraps text into lines through splitLines and queues them for buildSequence; value becomes the
    * page's int entry and next its link-table entry, which advanceStage follows.
    */
   public final void addSegment(int stage, int value, char[] text, char[][] lines, int next) {
      char[][] wrappedLines = this.splitLines(text, lines);
      if(this.segmentData == null) {
         this.segmentData = new Vector(2);
      }

      // Segments are stored as pairs: the wrapped lines followed by {value, next}
      this.segmentData.addElement(wrappedLines);
      this.segmentData.addElement(new int[]{value, next});
   }

   /**
    * Turns the queued segments into pages of the table from initSequence and installs it as the
    * active sequence. For example, three addSegment calls leave six entries, giving pageCount 3
    * and page indices 0, 1, 2 from j / 2. With no queued segments the table is installed without
    * page arrays. Because buildingSequence is cleared at the end, initSequence must come before
    * each call.
    */
   public final AttributeTable buildSequence() {
      if(this.segmentData != null) {
         AttributeTable seq = this.buildingSequence;
         int pageCount = this.segmentData.size() / 2;
         seq.values[1] = new char[pageCount][0][0];
         seq.values[2] = new int[pageCount];
         int[] linkTable = new int[pageCount];

         // Every link starts at -1, which makes advanceStage hand off to enterNode, until the loop
         // below sets it from a segment's next.
         for(int i = 0; i < pageCount; ++i) {
            linkTable[i] = -1;
         }

         seq.values[3] = linkTable;

         for(int j = 0; j < this.segmentData.size(); j += 2) {
            int[] meta = (int[])this.segmentData.elementAt(j + 1);
            this.buildingSequence.setPage(j / 2, (char[][])this.segmentData.elementAt(j), meta[0]);
            ((int[])this.buildingSequence.values[3])[j / 2] = meta[1];
         }

         this.segmentData = null;
      }

      this.sequence = this.buildingSequence;
      this.buildingSequence = null;
      return this.sequence;
   }

   /**
    * Switches stage and resets both timers so that the new stage's timeout and period count from
    * zero. values[4] and values[5] become the value and extra that getPlayer reads for directions
    * 21 and 22.
    */
   public final synchronized void setStage(int newStage) {
      int oldStage = this.stage;
      this.stage = newStage;
      this.tickCounter = 0L;
      this.periodTicks = 0L;
      this.sequence = this.loadSequence(newStage, oldStage);
      this.setValue(this.sequence.values[4]);
      this.extra = this.sequence.values[5];
   }

   /**
    * Moves from the value or extra chosen by direction (21 or 22) to another stage. A findSlot
    * result of -2 follows the link table, -1 passes the object to enterNodeWithValue, and any
    * other result is used as the stage number. A null value or any other direction does nothing.
    */
   private void getPlayer(int direction) {
      int nextStage;
      if(direction == 21) {
         Object leftVal = super.value;
         if(leftVal != null) {
            nextStage = this.sequence.findSlot(leftVal);
            if(nextStage == -2 && leftVal != null) {
               this.advanceStage();
               return;
            }

            if(nextStage == -1) {
               this.enterNodeWithValue(this.sequence, this.stage, leftVal);
            } else {
               this.setStage(nextStage);
            }

            return;
         }
      } else if(direction == 22) {
         Object rightVal = super.extra;
         if(rightVal != null) {
            nextStage = this.sequence.findSlot(rightVal);
            if(nextStage == -2 && rightVal != null) {
               this.advanceStage();
               return;
            }

            if(nextStage == -1) {
               this.enterNodeWithValue(this.sequence, this.stage, rightVal);
            } else {
               this.setStage(nextStage);
            }

            return;
         }
      }

   }

   /**
    * Per-tick input and timer handling. The text-entry, page and stage-59 branches act on key
    * state from isPressed. Among the navigation keys near the end, only the first matching branch
    * runs.
    */
   public final void updateSequence(int deltaMs) {
      if(this.sequence.getCount() != -2) {
         if(super.frameIndex != -1) {
            // Each frame record is 8 shorts wide
            int base = super.frameIndex << 3;
            // Record slots used here: 0 current count, 1 jump size, 2 maximum, 4 jump limit, 5
            // previous count, 6 selects keys 18/17 instead of 16/15, 7 enables the jump on key 14.
            boolean keyMode = super.frames[base + 6] == 1;
            short eventCount = super.frames[base];
            short maxEventsVal = super.frames[base + 2];
            short targetHitIdx = super.frames[base + 5];
            short frameStep = super.frames[base + 4];
            short jumpSize = super.frames[base + 1];
            boolean jumpEnabled = super.frames[base + 7] == 1;
            // Each press saves the old count in slot 5. Raising stops at the maximum and lowering
            // stops at 0. A jump happens only while count < limit - jump and then stops at limit -
            // 1: count 2, jump 5, limit 10 gives min(7, 9) = 7.
            if(this.isPressed(keyMode?18:16)) {
               targetHitIdx = eventCount;
               if(eventCount < maxEventsVal) {
                  eventCount = (short)Math.min(eventCount + 1, maxEventsVal);
               }
            } else if(this.isPressed(keyMode?17:15)) {
               targetHitIdx = eventCount;
               eventCount = (short)Math.max(eventCount - 1, 0);
            } else if(jumpEnabled && this.isPressed(14)) {
               targetHitIdx = eventCount;
               if(eventCount < frameStep - jumpSize) {
                  eventCount = (short)Math.min(eventCount + jumpSize, frameStep - 1);
               }
            }

            super.frames[base + 5] = targetHitIdx;
            super.frames[base] = eventCount;
         }
      }

      // Count -4 hands the tick to update; -5 is text entry; any other count uses keys 16 and 15
      // to page forward and back.
      if(this.sequence.getCount() == -4) {
         this.update(deltaMs);
      } else if(this.sequence.getCount() == -5) {
         if(this.isPressed(15)) {
            this.onEnter();
         } else if(this.isPressed(16)) {
            this.onClear();
         } else if(this.isPressed(17)) {
            this.backspacePending();
         } else {
            // Every digit key pressed in the same tick is appended, in index order, and each
            // append calls onTextChanged.
            for(int i = 0; i < super.digits.length; ++i) {
               if(this.isPressed(i)) {
                  super.appendChar(super.digits[i]);
                  this.onTextChanged();
               }
            }
         }
      } else if(this.sequence.getCount() != -4 && this.sequence.getCount() != -5 && this.isPressed(16)) {
         AttributeTable seq = this.sequence;
         char[][][] pages = seq.getPages();
         int[] state = (int[])seq.values[0];
         int page = state[2];
         // When state[1] is not -3, the page wraps around: with 3 pages, forward from page 2 goes
         // to 0 and back from page 0 goes to 2. state[7] is then set from countCharsUpTo for the
         // new page.
         if(state[1] != -3) {
            state[2] = page + 1 >= pages.length?0:page + 1;
            state[7] = seq.countCharsUpTo(state[2]);
         } else {
            // With state[1] at -3, state[2] is left as it is and only state[7] moves, stopping at
            // countAllChars() - 1.
            state[7] = Math.min(seq.countAllChars() - 1, page + 1);
         }
      } else if(this.sequence.getCount() != -4 && this.sequence.getCount() != -5 && this.isPressed(15)) {
         AttributeTable seq = this.sequence;
         char[][][] pages = seq.getPages();
         int[] state = (int[])seq.values[0];
         int page = state[2];
         if(state[1] != -3) {
            state[2] = page - 1 < 0?pages.length - 1:page - 1;
            state[7] = seq.countCharsUpTo(state[2]);
         } else {
            state[7] = Math.max(0, page - 1);
         }
      }

      // Keys 17 or 18 on stage 52 pass to the next player and wrap: with 3 players, index 2
      // becomes 0. Resetting and reloading stage 52 rebuilds the table for that player.
      if(this.stage == 52 && (this.isPressed(17) || this.isPressed(18))) {
         switch(this.stage) {
         case 52:
            DialogScreen.activeIndex = (DialogScreen.activeIndex + 1) % BowlingScreen.playerCount;
            this.resetSequence();
            this.setStage(52);
         default:
         }
      }

      switch(this.stage) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
         // Input stays pending while the sequence has not reached its end.
         if(this.isAtEnd()) {
            BowlingCanvas.inputPending = false;
         } else {
            BowlingCanvas.inputPending = true;
         }
         break;
      case 28:
         // Items 30 and 31 are selectable only after unlocks 0 and 1. A locked item gets the -3
         // target and an unlocked one gets the select command. setValue is then called again so
         // that direction 21 uses the updated values[4].
         if(this.sequence.getCurrentValue() == 30 && !BowlingCanvas.instance.isUnlocked(0)) {
            this.sequence.setTarget(null, -3);
            this.setValue(this.sequence.values[4]);
         } else if(this.sequence.getCurrentValue() == 31 && !BowlingCanvas.instance.isUnlocked(1)) {
            this.sequence.setTarget(null, -3);
            this.setValue(this.sequence.values[4]);
         } else {
            this.sequence.setTarget(BowlingCanvas.instance.getSelectCommand(), -2);
            this.setValue(this.sequence.values[4]);
         }
         break;
      case 55:
         // A finished avatar animation is replaced, and stage 60's code below then advances the
         // replacement in the same tick.
         Animation avatarView = BowlingCanvas.instance.avatarView;
         if(avatarView != null && avatarView.done) {
            BowlingCanvas.instance.avatar = AnimationCache.createAnimation(176);
            BowlingCanvas.instance.avatarView = new Animation(BowlingCanvas.instance.avatar, 0, true);
         }
         // falls through
      case 56:
         Animation[] avatarViews = BowlingCanvas.instance.avatarViews;
         if(avatarViews != null) {
            for(int i = 0; i < avatarViews.length; ++i) {
               Animation view = avatarViews[i];
               if(view != null) {
                  view.update(deltaMs);
                  if(view.done) {
                     avatarViews[i] = BowlingCanvas.instance.createRandomSprite();
                  }
               }
            }
         }
         // falls through
      case 60:
         // Stages 55, 56 and 60 all reach this cast, so they require this object to be a
         // BowlingCanvas.
         BowlingCanvas canvas = (BowlingCanvas)this;
         canvas.gameLogic.players[0].advance(deltaMs, true);
         Animation canvasView = canvas.avatarView;
         if(canvasView != null) {
            canvasView.update(deltaMs);
         }
         break;
      default:
      }

      // On stages 57 and 58, keys 5 and 14 use direction 21 instead of the link table. Because
      // this branch comes first, key 14 does not reach advanceStage there.
      if((this.stage == 57 || this.stage == 58) && (this.isPressed(5) || this.isPressed(14))) {
         this.getPlayer(21);
      } else if(this.isPressed(14)) {
         this.advanceStage();
      } else if(this.isPressed(21)) {
         this.getPlayer(21);
      } else if(this.isPressed(22)) {
         this.getPlayer(22);
      } else if(this.stage == 57 && BowlingScreen.playerCount > 1 && (this.isPressed(17) || this.isPressed(18))) {
         this.getPlayer(21);
      } else if(this.stage == 58 && (this.isPressed(17) || this.isPressed(18))) {
         this.getPlayer(22);
      } else if(this.stage == 59) {
         if(!this.isPressed(17) && !this.isPressed(4)) {
            if(this.isPressed(18) || this.isPressed(6)) {
               char[][] lines = null;
               int step = this.isPressed(6)?10:1;
               int delta;
               switch(this.sequence.getCurrentValue()) {
               case 0:
                  // The raise is skipped if it would pass 256: at 250 with step 10, 250 <= 246 is
                  // false, so the value stays at 250.
                  if(Sprite.currentParams[0] <= 256 - step) {
                     Sprite.currentParams[0] += step;
                  }

                  lines = this.splitLines(("Angle mean: " + Sprite.currentParams[0]).toCharArray(), null);
                  break;
               case 1:
                  Sprite.currentParams[1] += step;
                  lines = this.splitLines(("Angle deviation: " + Sprite.currentParams[1]).toCharArray(), null);
                  break;
               case 2:
                  delta = step * 410;
                  if(Sprite.currentParams[2] <= 17377 - delta) {
                     Sprite.currentParams[2] += delta;
                  }

                  lines = this.splitLines(("Position mean: " + FixedFormat.formatFixed(Sprite.currentParams[2])).toCharArray(), null);
                  break;
               case 3:
                  Sprite.currentParams[3] += step * 205;
                  lines = this.splitLines(("Position deviation: " + FixedFormat.formatFixed(Sprite.currentParams[3])).toCharArray(), null);
                  break;
               case 4:
                  delta = step * 20480;
                  // Power mean is clamped to 384526 instead of being left unchanged.
                  if(Sprite.currentParams[4] <= 384526 - delta) {
                     Sprite.currentParams[4] += delta;
                  } else {
                     Sprite.currentParams[4] = 384526;
                  }

                  lines = this.splitLines(("Power mean: " + FixedFormat.formatFixed(Sprite.currentParams[4])).toCharArray(), null);
                  break;
               case 5:
                  Sprite.currentParams[5] += step << 12;
                  lines = this.splitLines(("Power deviation: " + FixedFormat.formatFixed(Sprite.currentParams[5])).toCharArray(), null);
                  break;
               case 6:
                  delta = step << 11;
                  if(Sprite.currentParams[6] <= 98304 - delta) {
                     Sprite.currentParams[6] += delta;
                  }

                  lines = this.splitLines(("Spin mean: " + FixedFormat.formatFixed(Sprite.currentParams[6])).toCharArray(), null);
                  break;
               case 7:
                  Sprite.currentParams[7] += step << 10;
                  lines = this.splitLines(("Spin deviation: " + FixedFormat.formatFixed(Sprite.currentParams[7])).toCharArray(), null);
                  break;
               case 8:
                  // Turning the copy mode on zeroes all four deviations. Their label pages, found
                  // through getEntry, are rewritten so the screen matches the new values.
                  Sprite.deterministic = !Sprite.deterministic;
                  if(Sprite.deterministic) {
                     Sprite.currentParams[3] = 0;
                     Sprite.currentParams[1] = 0;
                     Sprite.currentParams[5] = 0;
                     Sprite.currentParams[7] = 0;
                  }

                  lines = this.splitLines(("Shot copy: " + Sprite.deterministic).toCharArray(), null);
                  this.sequence.setPage(this.sequence.getEntry(3), this.splitLines(("Position deviation: " + FixedFormat.formatFixed(Sprite.currentParams[3])).toCharArray(), null), this.sequence.getEntry(3));
                  this.sequence.setPage(this.sequence.getEntry(1), this.splitLines(("Angle deviation: " + Sprite.currentParams[1]).toCharArray(), null), this.sequence.getEntry(1));
                  this.sequence.setPage(this.sequence.getEntry(5), this.splitLines(("Power deviation: " + FixedFormat.formatFixed(Sprite.currentParams[5])).toCharArray(), null), this.sequence.getEntry(5));
                  this.sequence.setPage(this.sequence.getEntry(7), this.splitLines(("Spin deviation: " + FixedFormat.formatFixed(Sprite.currentParams[7])).toCharArray(), null), this.sequence.getEntry(7));
                  break;
               default:
               }

               this.sequence.setPage(this.sequence.getCurrentValue(), lines, this.sequence.getCurrentValue());
            }
         } else {
            char[][] lines = null;
            int step = this.isPressed(4)?10:1;
            int delta;
            switch(this.sequence.getCurrentValue()) {
            case 0:
               // Mirrors the raise: the value is never lowered below -256.
               if(Sprite.currentParams[0] >= step - 256) {
                  Sprite.currentParams[0] -= step;
               }

               lines = this.splitLines(("Angle mean: " + Sprite.currentParams[0]).toCharArray(), null);
               break;
            case 1:
               // Each deviation stops at 0 instead of going negative.
               if(Sprite.currentParams[1] >= step) {
                  Sprite.currentParams[1] -= step;
               } else {
                  Sprite.currentParams[1] = 0;
               }

               lines = this.splitLines(("Angle deviation: " + Sprite.currentParams[1]).toCharArray(), null);
               break;
            case 2:
               delta = step * 410;
               if(Sprite.currentParams[2] >= delta - 17377) {
                  Sprite.currentParams[2] -= delta;
               }

               lines = this.splitLines(("Position mean: " + FixedFormat.formatFixed(Sprite.currentParams[2])).toCharArray(), null);
               break;
            case 3:
               delta = step * 205;
               if(Sprite.currentParams[3] >= delta) {
                  Sprite.currentParams[3] -= delta;
               } else {
                  Sprite.currentParams[3] = 0;
               }

               lines = this.splitLines(("Position deviation: " + FixedFormat.formatFixed(Sprite.currentParams[3])).toCharArray(), null);
               break;
            case 4:
               delta = step * 20480;
               // Power mean has a floor of 219730, so together with the raise it stays within
               // 219730 to 384526.
               if(Sprite.currentParams[4] >= delta + 219730) {
                  Sprite.currentParams[4] -= delta;
               } else {
                  Sprite.currentParams[4] = 219730;
               }

               lines = this.splitLines(("Power mean: " + FixedFormat.formatFixed(Sprite.currentParams[4])).toCharArray(), null);
               break;
            case 5:
               delta = step << 12;
               if(Sprite.currentParams[5] >= delta) {
                  Sprite.currentParams[5] -= delta;
               } else {
                  Sprite.currentParams[5] = 0;
               }

               lines = this.splitLines(("Power deviation: " + FixedFormat.formatFixed(Sprite.currentParams[5])).toCharArray(), null);
               break;
            case 6:
               delta = step << 11;
               if(Sprite.currentParams[6] >= delta - 98304) {
                  Sprite.currentParams[6] -= delta;
               }

               lines = this.splitLines(("Spin mean: " + FixedFormat.formatFixed(Sprite.currentParams[6])).toCharArray(), null);
               break;
            case 7:
               delta = step << 10;
               if(Sprite.currentParams[7] >= delta) {
                  Sprite.currentParams[7] -= delta;
               } else {
                  Sprite.currentParams[7] = 0;
               }

               lines = this.splitLines(("Spin deviation: " + FixedFormat.formatFixed(Sprite.currentParams[7])).toCharArray(), null);
               break;
            case 8:
               Sprite.deterministic = !Sprite.deterministic;
               if(Sprite.deterministic) {
                  Sprite.currentParams[3] = 0;
                  Sprite.currentParams[1] = 0;
                  Sprite.currentParams[5] = 0;
                  Sprite.currentParams[7] = 0;
               }

               lines = this.splitLines(("Shot copy: " + Sprite.deterministic).toCharArray(), null);
               this.sequence.setPage(this.sequence.getEntry(3), this.splitLines(("Position deviation: " + FixedFormat.formatFixed(Sprite.currentParams[3])).toCharArray(), null), this.sequence.getEntry(3));
               this.sequence.setPage(this.sequence.getEntry(1), this.splitLines(("Angle deviation: " + Sprite.currentParams[1]).toCharArray(), null), this.sequence.getEntry(1));
               this.sequence.setPage(this.sequence.getEntry(5), this.splitLines(("Power deviation: " + FixedFormat.formatFixed(Sprite.currentParams[5])).toCharArray(), null), this.sequence.getEntry(5));
               this.sequence.setPage(this.sequence.getEntry(7), this.splitLines(("Spin deviation: " + FixedFormat.formatFixed(Sprite.currentParams[7])).toCharArray(), null), this.sequence.getEntry(7));
               break;
            default:
            }

            this.sequence.setPage(this.sequence.getCurrentValue(), lines, this.sequence.getCurrentValue());
         }
      }

      this.tickCounter += deltaMs;
      this.periodTicks += deltaMs;
      // state[5] is the timeout in milliseconds and -1 turns it off; it is read from whichever
      // table is active in this tick.
      int timeout = ((int[])this.sequence.values[0])[5];
      if(timeout != -1 && this.tickCounter >= timeout) {
         this.onTimeout(this.stage);
         this.tickCounter = 0L;
      }

      int period = ((int[])this.sequence.values[0])[6];
      // At most one period callback per tick: with period 100 and 250 ms built up, it fires once,
      // leaves 150, and fires again on the next tick.
      if(period != -1 && this.periodTicks >= period) {
         this.periodTicks -= period;
         this.onPeriod(this.stage);
      }

   }

   /**
    * Follows the link table entry for the current index, as filled in by buildSequence.
    */
   private void advanceStage() {
      // -1: no linked stage, let the subclass handle it; -4: stay on the current stage
      int next = ((int[])this.sequence.values[3])[this.sequence.getIndex()];
      if(next == -1) {
         this.enterNode(this.sequence, this.stage);
      } else if(next != -4) {
         this.setStage(next);
      }

   }

   /**
    * Wraps text into lines; addSegment passes existing lines, while the stage-59 labels pass null.
    */
   public abstract char[][] splitLines(char[] text, char[][] lines);

   /**
    * Called by advanceStage when the current page has no link (-1).
    */
   public abstract void enterNode(AttributeTable table, int stage);

   /**
    * Called by getPlayer when findSlot returns -1 for the stored value.
    */
   public abstract void enterNodeWithValue(AttributeTable table, int stage, Object value);

   /**
    * Called from updateSequence once the stage's timeout has passed.
    */
   public abstract void onTimeout(int stage);

   /**
    * Called from updateSequence each time a full period has built up.
    */
   public abstract void onPeriod(int stage);

   /**
    * Supplies the table that setStage installs, given the new and previous stage.
    */
   public abstract AttributeTable loadSequence(int stage, int previousStage);

   /**
    * Draws the given table at the given offset.
    */
   public abstract void render(Graphics g, AttributeTable table, int offset);
}
