/*
 * Simulates one bowling pin as a rigid body with a circle collision shape and a state machine.
 * update damps motion and moves between states: 0 and 4 hold still, 5 wobbles for a time, 2 slides
 * until slow or past a y limit, and 1 lies and picks a rotation frame. onImpulse and setActive
 * only set nextState and apply it through applyPendingState, which swaps in the lying shape when
 * entering state 1. Wobble images, frames and IntTables are static and shared by every pin once
 * the first one is built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PinWobbleScreen extends RigidBody {
  /**
   * Fixed-point degrees per rotation frame: 360 over 24 frames is 15, held as 15 << 12.
   */
  private static int frameSpeed;
  private static int frameCount;
  int frameIndex;
  static Image wobbleImage;
  static SpriteImage[] frames;
  SpriteImage currentFrame;
  TileMap renderer;
  Animation animation;
  int timer;
  int level;
  int maxEnergy;

  public PinWobbleScreen() {
    super(0x1941, CollisionWorld.makeCircle(0xa66));

    // The shared shape tables are built by the first pin only.
    if (IntTables.intTableA == null) {
      IntTables.intTableA = new int[]{0, 0, 0};
      IntTables.intTableB = new int[3];
      IntTables.intTableC = new int[3];
      IntTables.intTableD = new int[]{0x2cf6, 0, 0};
    }

    inverseInertia = FixedMath.parseFixed("0.2020");

    int[] b = CollisionWorld.appendValue(IntTables.intTableB, 0xa66);
    int[] c = CollisionWorld.appendValue(IntTables.intTableC, 0x800);
    // c is copied from index 4, which fits only when b holds at least four values; with more, b's
    // tail is overwritten.
    int[] merged = new int[b.length + c.length];
    System.arraycopy(b, 0, merged, 0, b.length);
    System.arraycopy(c, 0, merged, 4, c.length);

    int[] a = IntTables.intTableA;
    int[] tail = merged;
    int[] head = a;
    // Layout: [0] = 1, [1..3] the three intTableA values, [4] the circle value 0xa66, [5]
    // tail.length / 4, then the tail; an 8-value tail gives 2.
    int[] result = new int[6 + tail.length];
    result[0] = 1;
    System.arraycopy(head, 0, result, 1, head.length);
    result[4] = 0xa66;
    result[5] = tail.length / 4;
    System.arraycopy(tail, 0, result, 6, tail.length);
    a = result;

    // Both setters receive the same array reference.
    setTableA(result);
    setTableB(a);

    if (wobbleImage == null) {
      wobbleImage = BowlingCanvas.instance.getImage(2);
    }

    if (frames == null) {
      frames = new SpriteImage[6];
      frames[0] = BowlingCanvas.instance.getResource(3);
      frames[1] = BowlingCanvas.instance.getResource(4);
      frames[2] = BowlingCanvas.instance.getResource(5);
      frames[3] = BowlingCanvas.instance.getResource(6);
      frames[4] = BowlingCanvas.instance.getResource(7);
      frames[5] = BowlingCanvas.instance.getResource(8);

      frameCount = 24;
      int totalAngle = 360;
      frameSpeed = FixedMath.divFixed(totalAngle << 12, frameCount << 12);
    }

    renderer = TileMap.load("/pinWobble01.uspac", "/pinWobble01.png,/pin_wobble02.png,/pin_wobble03.png,/pintop.png", null);
    animation = new Animation(renderer, 0, true);
    bodyType = 1;
  }

  /**
   * Each velocity component moves toward zero by dt times its value scaled by the fixed factor 0x8
   * (torque by 0x4); the max and min clamps stop the sign from flipping.
   */
  private void damp(int dt) {
    if (velocity[0] > 0) {
      velocity[0] = Math.max(0, velocity[0] - dt * FixedMath.mulFixed(0x8, velocity[0]));
    } else if (velocity[0] < 0) {
      velocity[0] = Math.min(0, velocity[0] - dt * FixedMath.mulFixed(0x8, velocity[0]));
    }

    if (velocity[1] > 0) {
      velocity[1] = Math.max(0, velocity[1] - dt * FixedMath.mulFixed(0x8, velocity[1]));
    } else if (velocity[1] < 0) {
      velocity[1] = Math.min(0, velocity[1] - dt * FixedMath.mulFixed(0x8, velocity[1]));
    }

    if (pendingTorque > 0) {
      pendingTorque = Math.max(0, pendingTorque - dt * FixedMath.mulFixed(0x4, pendingTorque));
    } else if (pendingTorque < 0) {
      pendingTorque = Math.min(0, pendingTorque - dt * FixedMath.mulFixed(0x4, pendingTorque));
    }
  }

  public final void update(int dt) {
    // the state at entry decides the frame selection below, even if it changes meanwhile
    int currentState = state;
    switch (currentState) {
      case 0:
        velocity[1] = 0;
        velocity[0] = 0;
        pendingTorque = 0;
        break;

      case 4:
        velocity[1] = 0;
        velocity[0] = 0;
        pendingTorque = 0;
        break;

      case 1:
        damp(dt);
        // Past this fixed y limit the pin goes to state 4.
        if (position[1] > 0xaccb4) {
          nextState = 4;
          applyPendingState();
        }
        break;

      case 2:
        damp(dt);
        if (position[1] > 0xaccb4) {
          nextState = 4;
          applyPendingState();
        } else if (VecMath.lengthSquared(velocity) < 0x15640000) {
          nextState = 1;
          applyPendingState();
        } else if (animation != null) {
          // Doubling dt plays the animation at twice the game speed.
          animation.update(dt << 1);
        }
        break;

      case 5:
        damp(dt);
        timer += dt;
        // level is set to 1000 by onImpulse, so the pin is held still until 1000 units of dt have
        // passed.
        if (timer < level) {
          velocity[0] = 0;
          velocity[1] = 0;
          pendingTorque = 0;
          if (animation != null) {
            animation.update(dt << 1);
          }
        } else if (maxEnergy << 1 >= 0x64000) {
          nextState = 1;
          applyPendingState();
        } else {
          velocity[0] = 0;
          velocity[1] = 0;
          pendingTorque = 0;
          nextState = 0;
          applyPendingState();
        }
    }

    // orientation in degrees (fixed-point factor 180/pi)
    int angle2 = FixedMath.mulFixed(angle, 0x394bc);

    if (currentState == 1) {
      // Adding half a step rounds to the nearest frame: 40 degrees gives (40 + 7.5) / 15 = 3.16,
      // so frame 3, frameIndex 0 and frames[3].
      int angle = FixedMath.divFixed(angle2 + (frameSpeed >> 1), frameSpeed);
      int frame = (angle >> 12) % frameCount;

      if (frame < 6) {
        frameIndex = 0;
      } else if (frame < 12) {
        frameIndex = 0x6;
      } else if (frame < 18) {
        frameIndex = 0x3;
      } else {
        frameIndex = 0x5;
      }

      // The 24 angle steps reuse the six frame images, four times around.
      currentFrame = frames[frame % 6];
    } else {
      currentFrame = null;
      frameIndex = 0;
    }
  }

  // a hit standing pin wobbles, a hard hit topples it at once; a wobbling pin keeps the hardest hit
  public final void onImpulse() {
    if (state == 0 || state == 5) {
      // Energy is half the squared speed.
      int energy = VecMath.lengthSquared(velocity) >> 1;
      if (state == 0) {
        timer = 0;
        level = 1000;
        maxEnergy = 0;
        nextState = 5;
      }
      maxEnergy = Math.max(maxEnergy, energy);
      // A hit this hard goes to state 2 even on its first impact.
      if (maxEnergy >= 0xc8000) {
        nextState = 2;
      }
      applyPendingState();
    }
  }

  // a pin that lies down takes the lying shape: the head circle moves out along the pin
  public final void applyPendingState() {
    if (nextState == 1 && state != 1) {
      // The lying shape data is copied into tableA from index 10, which needs room for three
      // values there.
      System.arraycopy(IntTables.intTableD, 0, tableA, 10, IntTables.intTableD.length);
      tableA[1] = IntTables.intTableD[0] >> 1;
      // 2662 equals the 0xa66 circle value passed to the constructor.
      tableA[4] = tableA[1] + 2662;
      tableB[4] = tableA[4];
      CollisionWorld.transformShape(tableA, tableB, angle, position);
    }
    // The superclass performs the state switch itself after the shape change.
    super.applyPendingState();
  }

  /**
   * Forces an end state: lying or sliding pins go to 4, and a wobbling pin returns to standing
   * only when not pressed and below the lie threshold. Any other state is left as it is.
   */
  public final void setActive(boolean pressed) {
    int next;

    switch (state) {
      case 1:
      case 2:
        next = 4;
        break;
      case 5:
        next = (!pressed && maxEnergy << 1 < 0x64000) ? 0 : 4;
        break;
      default:
        return;
    }

    nextState = next;
    applyPendingState();
  }
}
