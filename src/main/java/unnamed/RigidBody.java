package unnamed;

public class RigidBody {

    public int[] position = new int[3];
    public int[] velocity = new int[3];
    public int angle;
    public int pendingTorque;
    public int inverseMass;
    public int inverseInertia;
    public int bodyType;
    public boolean grounded;
    public int[] tableA;
    public int[] tableB;
    public RigidBody parent;
    public int state;
    /**
     * -1 means no state change is pending.
     */
    public int nextState = -1;
    /**
     * Starts at 1. onImpulse stops a body whose flags are 0.
     */
    public int flags = 1;

    public RigidBody(int mass, int[] shape) {
        // Mass 0 gives inverse mass 0 instead of a division by zero.
        inverseMass = mass == 0 ? 0 : FixedMath.divFixed(4096, mass);
        setTableA(shape);
        setTableB(shape);
    }

    public final void setTableA(int[] shape) {
        tableA = shape;
    }

    // transformShape rewrites positions only, so the world copy starts as a copy of the local shape
    public final void setTableB(int[] shape) {
        tableB = new int[shape.length];
        System.arraycopy(shape, 0, tableB, 0, shape.length);
    }

    /**
     * State 4 is the only inactive state.
     */
    public final boolean isActive() {
        return state != 4;
    }

    // walls, standing and wobbling pins stay in the static list
    public final boolean isAtRest() {
        return bodyType == 1 ? state == 0 || state == 5 : bodyType != 0;
    }

    // the ball's spin hooks it across the lane by the grip of the lane zone it is in
    public final int getAdjustedVelocity(int axis) {
        if (axis == 0 && bodyType == 0) {
            return velocity[0] + FixedMath.mulFixed(pendingTorque, BowlingScreen.gripAt(position[0], position[1]));
        }
        return velocity[axis];
    }

    // after an impulse: a fixed body (flags 0) keeps still
    public void onImpulse() {
        if (flags == 0) {
            velocity[0] = 0;
            velocity[1] = 0;
        }
    }

    /**
     * A pending state is applied once, then cleared.
     */
    public void applyPendingState() {
        if (nextState != -1) {
            state = nextState;
            nextState = -1;
        }
    }
}
