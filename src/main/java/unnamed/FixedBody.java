/*
 * A RigidBody whose only change is setting bodyType to 2.
 */
package unnamed;

public final class FixedBody extends RigidBody {

    public FixedBody(int mass, int[] shape) {
        super(mass, shape);
        super.bodyType = 2;
    }
}
