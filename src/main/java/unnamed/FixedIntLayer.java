/*
 * Rigid body created with zero inverse inertia and body type 3.
 */
package unnamed;

public final class FixedIntLayer extends RigidBody {

    public FixedIntLayer( int[] bodyData) {
        super(6465, bodyData);
        super.inverseInertia = 0;
        super.bodyType = 3;
    }
}
