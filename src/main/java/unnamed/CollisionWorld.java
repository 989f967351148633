/*
 * Runs rigid-body steps over bodies kept in two singly linked lists that reuse each body's parent
 * field as the next pointer: a moving list and a resting list, both rebuilt by setBodies. Until
 * setBodies runs, both lists are empty and step does nothing. step drops inactive moving bodies
 * and integrates position and angle, rebuilding each world-space shape in tableB from tableA. It
 * then resolves impulses between moving pairs and between each resting body and each moving one.
 * Last, it moves resting bodies that were set in motion onto the moving list. collides picks a
 * test from contactTable by the two shape types, and the scratch vectors are shared by every pair
 * handled.
 */
package unnamed;

public final class CollisionWorld {

    /**
     * Receive contact points from collides, then are reused for point velocities, their difference
     * and the impulse vector, so their contents only hold within one pair's handling.
     */
    private int[] scratchA = new int[2];
    private int[] scratchB = new int[2];
    /**
     * Contact axis from collides: for circle pairs it points from the second body passed in toward
     * the first; for planes it is the plane normal, negated when the plane was passed first.
     */
    private int[] axis = new int[2];
    /**
     * Lever arms from each centre to its contact point, turned to (-y, x) so that scaling by the
     * angular rate gives that point's spin velocity; they are reused for the impulse's torque.
     */
    private int[] scratchD = new int[2];
    private int[] scratchE = new int[2];

    /**
     * 3 by 3 table indexed by the lower and then the higher shape type (0 circle, 1 circle group,
     * 2 plane), holding the case number collides switches on; zero entries and case 6 report no
     * contact.
     */
    private int[][] contactTable;

    /**
     * Heads of the moving and resting lists; each list continues through parent and ends at null.
     */
    private RigidBody dynamicHead;
    private RigidBody staticHead;

    CollisionWorld() {
        contactTable = new int[3][];

        for (int i = 0; i < contactTable.length; i++) {
            contactTable[i] = new int[3];
        }

        // Collision case for each pair of shape types, lower type first
        contactTable[0][0] = 1;
        contactTable[0][1] = 2;
        contactTable[0][2] = 3;

        contactTable[1][2] = 4;
        contactTable[1][1] = 5;

        contactTable[2][2] = 6;
    }

    /**
     * Type 0 at index 0 and the radius at index 1; a circle's centre is the body's own position,
     * so transformShape leaves it alone.
     */
    public static int[] makeCircle(int radius) {
        int[] vec = new int[2];
        vec[0] = 0;
        vec[1] = radius;
        return vec;
    }

    /**
     * Copies vec into a new four-slot array and sets slot 3; vec must have at most four elements
     * or arraycopy throws, and slots it does not fill stay 0.
     */
    public static int[] appendValue(int[] vec, int append) {
        int[] newVec = new int[4];
        System.arraycopy(vec, 0, newVec, 0, vec.length);
        newVec[3] = append;
        return newVec;
    }

    /**
     * With two-element vectors the point lands in slots 1 and 2 and the normal in 4 and 5, the
     * slots collides reads; slot 0 holds type 2.
     */
    public static int[] makePlane(int[] point, int[] normal) {
        int[] newVec = new int[7];
        newVec[0] = 2;

        System.arraycopy(point, 0, newVec, 1, point.length);
        System.arraycopy(normal, 0, newVec, 4, normal.length);

        return newVec;
    }

    /**
     * Writes the world-space form of src into dest for a body at position turned by angle. Circles
     * need nothing, since the tests use the body position directly. For a group, the offset in
     * slots 1 and 2 and each child centre are rotated by the sine and cosine of angle and shifted
     * by position. Radii and counts are never written to dest, so it must already hold them.
     */
    public static void transformShape(int[] src, int[] dest, int angle, int[] position) {
        switch (src[0]) {
            case 0: {
                return;
            }

            case 1: {
                final int offsetX = src[1];
                final int offsetY = src[2];

                // Borrow a vector from the shared pool
                final int[] scratch = VecMath.frames[VecMath.top];

                scratch[0] = 0;
                scratch[1] = 0;
                // Popping lowers the pool top, and the vector is pushed back before the break
                // below; without that push the pool would lose one vector on every call.
                VecMath.top--;

                scratch[0] = offsetX;
                scratch[1] = offsetY;

                final int sin = FixedMath.sin(angle);
                final int cos = FixedMath.cos(angle);

                VecMath.vecRotate(scratch, cos, sin, scratch);
                VecMath.vecAdd(scratch, position, scratch);

                System.arraycopy(scratch, 0, dest, 1, scratch.length);

                // src[5] is the child count; child i starts at 6 + 4i, so child 2 starts at slot
                // 14, with x and y first and the radius in the fourth slot.
                for (int i = 0; i < src[5]; i++) {
                    final int base = 6 + (i << 2);

                    scratch[0] = src[base];
                    scratch[1] = src[base + 1];

                    VecMath.vecRotate(scratch, cos, sin, scratch);
                    VecMath.vecAdd(scratch, position, scratch);

                    System.arraycopy(scratch, 0, dest, base, scratch.length);
                }

                // Return the vector to the pool
                VecMath.top++;
                VecMath.frames[VecMath.top] = scratch;

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Rebuilds both lists in array order. Inactive bodies end with parent null and sit in neither
     * list, active moving ones join the moving list, and active resting ones join the resting
     * list. Clearing each parent as it is visited leaves every tail null-terminated.
     */
    public final void setBodies(final RigidBody[] bodies) {
        RigidBody lastDynamic;
        RigidBody lastStatic;

        lastDynamic = null;
        lastStatic = null;

        dynamicHead = null;
        staticHead = null;

        for (int i = 0; i < bodies.length; i++) {
            bodies[i].parent = null;

            if (bodies[i].isActive()) {
                if (!bodies[i].isAtRest()) {
                    if (dynamicHead == null) {
                        dynamicHead = bodies[i];
                        lastDynamic = dynamicHead;
                    } else {
                        lastDynamic.parent = bodies[i];
                        lastDynamic = bodies[i];
                    }
                } else {
                    if (staticHead == null) {
                        staticHead = bodies[i];
                        lastStatic = staticHead;
                    } else {
                        lastStatic.parent = bodies[i];
                        lastStatic = bodies[i];
                    }
                }
            }
        }
    }

    /**
     * Advances the world by step in five passes: unlink inactive moving bodies, integrate, resolve
     * moving pairs, resolve resting against moving, then promote resting bodies that gained
     * motion. lastDynamic must end as the moving list's tail, because the last pass appends after
     * it.
     */
    public final void step(final int step) {
        RigidBody lastDynamic = null;

        boolean requeue = false;

        // Iterate through the active list and unlink any objects flagged
        // as inactive
        lastDynamic = dynamicHead;

        RigidBody node = dynamicHead;

        while (node != null) {
            if (!node.isActive()) {
                if (node == dynamicHead) {
                    dynamicHead = node.parent;
                    lastDynamic = dynamicHead;
                } else {
                    // Bypasses the removed node while lastDynamic stays on the last kept one, so
                    // runs of inactive nodes are all skipped.
                    lastDynamic.parent = node.parent;
                }

                final RigidBody removed = node;

                node = node.parent;

                // The removed body leaves with no link, belonging to neither list.
                removed.parent = null;
            } else {
                lastDynamic = node;

                node = node.parent;
            }
        }

        node = dynamicHead;

        while (node != null) {
            final int deltaT = step;

            // Velocity from getAdjustedVelocity, scaled by the step, is added per axis;
            // pendingTorque serves as the angular rate here and in the impulse passes.
            node.position[0] += FixedMath.mulFixed(node.getAdjustedVelocity(0), deltaT);
            node.position[1] += FixedMath.mulFixed(node.getAdjustedVelocity(1), deltaT);

            final int deltaRot = FixedMath.mulFixed(node.pendingTorque, deltaT);

            // A grounded body of type 1 stops turning when it passes angle 6433 or 19300
            if (node.grounded && node.bodyType == 1 &&
                    ((node.angle < 6433 && node.angle + deltaRot > 6433) ||
                            (node.angle > 6433 && node.angle + deltaRot < 6433))) {
                // Snaps to the stop angle instead of crossing it and zeroes the spin; 6433 and
                // 19300 are about a quarter and three quarters of the 25735 full turn. For
                // example, angle 6000 plus deltaRot 500 would reach 6500, so the angle stops at
                // 6433.
                node.angle = 6433;

                node.pendingTorque = 0;
            } else if (node.grounded && node.bodyType == 1 &&
                    ((node.angle < 19300 && node.angle + deltaRot > 19300) ||
                            (node.angle > 19300 && node.angle + deltaRot < 19300))) {
                node.angle = 19300;

                node.pendingTorque = 0;
            } else {
                node.angle += deltaRot;
            }

            // Wrap the angle into the range of one full turn
            if (node.angle < 0) {
                // Java's % keeps the dividend's sign, so -100 becomes 25735 - 100 = 25635; exactly
                // -25735 becomes 25735, which the next check keeps since it is not greater.
                node.angle = 25735 + node.angle % 25735;
            }

            if (node.angle > 25735) {
                // For example 26000 becomes 265, while exactly 25735 stays as is.
                node.angle %= 25735;
            }

            // Transform table A into B
            transformShape(node.tableA, node.tableB, node.angle, node.position);

            // Records the tail for the promotion pass; if unlinking emptied the list, lastDynamic
            // is already null from the first pass.
            if (node.parent == null) {
                lastDynamic = node;
            }

            node = node.parent;
        }

        RigidBody a = dynamicHead;

        while (a != null) {
            // Starting b after a visits each unordered moving pair exactly once.
            RigidBody b = a.parent;

            while (b != null) {
                if (a != b && collides(a, b, scratchA, scratchB, axis)) {
                    // Pre-impact relative velocity

                    VecMath.vecSub(scratchA, a.position, scratchD);

                    // Turns a's lever arm to (-y, x); scaled by a's angular rate and added to a's
                    // velocity, it gives the velocity of a's contact point. b is treated the same
                    // way below.
                    int temp = -scratchD[1];
                    scratchD[1] = scratchD[0];
                    scratchD[0] = temp;

                    VecMath.vecScale(scratchD, a.pendingTorque, scratchA);
                    VecMath.vecAdd(scratchA, a.velocity, scratchA);

                    VecMath.vecSub(scratchB, b.position, scratchE);

                    temp = -scratchE[1];
                    scratchE[1] = scratchE[0];
                    scratchE[0] = temp;

                    VecMath.vecScale(scratchE, b.pendingTorque, scratchB);
                    VecMath.vecAdd(scratchB, b.velocity, scratchB);

                    // Relative velocity of a's contact point against b's.
                    VecMath.vecSub(scratchA, scratchB, scratchA);

                    // Check if bodies are approaching
                    final int closingSpeed = VecMath.vecDot(scratchA, axis);

                    // Only closing pairs get an impulse; pairs that separate or slide with zero
                    // speed along the axis are left alone.
                    if (closingSpeed < 0) {
                        final int torqueProjA = VecMath.vecDot(scratchD, axis);
                        final int torqueProjB = VecMath.vecDot(scratchE, axis);

                        // Impulse size: -6840 times the closing speed, divided by both inverse
                        // masses plus, for each body, its squared lever arm along the axis times
                        // its inverse inertia.
                        final int impulse = FixedMath.divFixed(FixedMath.mulFixed(-6840, closingSpeed), a.inverseMass + b.inverseMass + FixedMath.mulFixed(FixedMath.mulFixed(torqueProjA, torqueProjA), a.inverseInertia) + FixedMath.mulFixed(FixedMath.mulFixed(torqueProjB, torqueProjB), b.inverseInertia));

                        // A takes impulse
                        VecMath.vecScale(axis, impulse, scratchA);

                        // a receives the impulse vector J along the axis; its spin changes by its
                        // lever arm dotted with J times its inverse inertia.
                        final int torqueA = FixedMath.mulFixed(VecMath.vecDot(scratchD, scratchA), a.inverseInertia);

                        a.pendingTorque += torqueA;

                        // B takes inverse impulse

                        // Invert the axis
                        scratchB[0] = -scratchA[0];
                        scratchB[1] = -scratchA[1];

                        final int torqueB = FixedMath.mulFixed(VecMath.vecDot(scratchE, scratchB), b.inverseInertia);

                        b.pendingTorque += torqueB;


                        // b's spin used -J above, but its velocity is reduced by J, so scratchB is
                        // set back to +J.
                        scratchB[0] = scratchA[0];
                        scratchB[1] = scratchA[1];


                        VecMath.vecScale(scratchA, a.inverseMass, scratchA);
                        VecMath.vecAdd(a.velocity, scratchA, a.velocity);

                        VecMath.vecScale(scratchB, b.inverseMass, scratchB);
                        VecMath.vecSub(b.velocity, scratchB, b.velocity);

                        // Called on both bodies only after their velocity and spin have been
                        // updated.
                        a.onImpulse();
                        b.onImpulse();
                    }
                }

                b = b.parent;
            }

            a = a.parent;
        }

        // The resting body may itself receive velocity in this pass, which the promotion pass
        // later checks through isAtRest.
        RigidBody staticNode = staticHead;

        while (staticNode != null) {
            for (node = dynamicHead; node != null; node = node.parent) {
                // Guards against a body that appears in both lists.
                if (staticNode == node) {
                    continue;
                }

                if (collides(staticNode, node, scratchA, scratchB, axis)) {
                    // Pre-impact relative velocity

                    VecMath.vecSub(scratchA, staticNode.position, scratchD);

                    int temp = -scratchD[1];
                    scratchD[1] = scratchD[0];
                    scratchD[0] = temp;

                    VecMath.vecScale(scratchD, staticNode.pendingTorque, scratchA);
                    VecMath.vecAdd(scratchA, staticNode.velocity, scratchA);

                    VecMath.vecSub(scratchB, node.position, scratchE);

                    temp = -scratchE[1];
                    scratchE[1] = scratchE[0];
                    scratchE[0] = temp;

                    VecMath.vecScale(scratchE, node.pendingTorque, scratchB);
                    VecMath.vecAdd(scratchB, node.velocity, scratchB);


                    final boolean movingEast;

                    // Taken from the moving body's contact-point velocity before the subtraction,
                    // so the grounding check after the impulse can compare the direction of
                    // travel.
                    movingEast = scratchB[0] > 0;

                    VecMath.vecSub(scratchA, scratchB, scratchA);


                    // Same sign rule as in the moving pass: negative means closing.
                    final int closingImpulse = VecMath.vecDot(axis, scratchA);

                    // An airborne type 1 body closing on a type 3 resting body gets no impulse: it
                    // lands, or passes through the case below.
                    if (staticNode.bodyType == 3 &&
                            node.bodyType == 1 &&
                            !node.grounded &&
                            closingImpulse < 0) {

                        // When fast and with an angle of at most 1608 or at least 11259, a body in
                        // state 1 is grounded only if its angle lies strictly between 14475 and
                        // 24127. continue then moves to the next moving body, skipping the state
                        // change below.
                        if ((node.angle <= 1608 || node.angle >= 11259) &&
                                VecMath.lengthSquared(node.velocity) > 102400) {
                            if (node.state == 1) {
                                if (node.angle > 14475 && node.angle < 24127) {
                                    node.grounded = true;
                                }

                                continue;
                            }
                        }

                        // States 1 and 4 are kept; any other state is switched to 1 through
                        // nextState and applyPendingState.
                        if (node.state != 1 && node.state != 4) {
                            node.nextState = 1;
                            node.applyPendingState();
                        }

                        node.grounded = true;
                    } else if ((staticNode.bodyType == 3 &&
                            node.grounded) || (closingImpulse < 0 &&
                            !(node.bodyType == 0 && node.grounded && !staticNode.grounded))) {
                        // This branch takes any grounded body against a type 3 body, even when not
                        // closing, and any closing pair except a grounded type 0 body against a
                        // resting body that is not grounded. requeue makes the promotion pass run.
                        requeue = true;

                        // massA and massB are each body's effective inverse mass along the axis,
                        // which together share the impulse j.
                        final int j = FixedMath.mulFixed(-6840, closingImpulse);

                        final int torqueProjA = VecMath.vecDot(scratchD, axis);
                        final int torqueProjB = VecMath.vecDot(scratchE, axis);

                        final int massA = staticNode.inverseMass + FixedMath.mulFixed(FixedMath.mulFixed(torqueProjA, torqueProjA), staticNode.inverseInertia);
                        final int massB = node.inverseMass + FixedMath.mulFixed(FixedMath.mulFixed(torqueProjB, torqueProjB), node.inverseInertia);


                        // Project the impulse
                        int impulse = FixedMath.divFixed(j, massA + massB);

                        // The resting body's velocity gains axis times impulse times its inverse
                        // mass.
                        VecMath.vecScale(axis, FixedMath.mulFixed(impulse, staticNode.inverseMass), scratchA);

                        VecMath.vecAdd(staticNode.velocity, scratchA, staticNode.velocity);

                        // A takes impulse
                        VecMath.vecScale(axis, impulse, scratchA);

                        final int torqueA = FixedMath.mulFixed(VecMath.vecDot(scratchD, scratchA), staticNode.inverseInertia);

                        staticNode.pendingTorque += torqueA;

                        staticNode.onImpulse();

                        // A resting body of type 1 passes the impulse on as if only the other body's mass counted
                        if (staticNode.bodyType == 1 && staticNode.isAtRest()) {
                            // With a resting type 1 body, the moving body's share is recomputed
                            // from its own effective inverse mass alone, which gives a larger
                            // impulse whenever massA is positive.
                            impulse = FixedMath.divFixed(j, massB);
                        }

                        // The moving body loses axis times impulse times its inverse mass, and its
                        // spin change uses -axis times impulse.
                        VecMath.vecScale(axis, FixedMath.mulFixed(impulse, node.inverseMass), scratchA);

                        VecMath.vecSub(node.velocity, scratchA, node.velocity);

                        VecMath.vecScale(axis, -impulse, scratchA);

                        final int torqueB = FixedMath.mulFixed(VecMath.vecDot(scratchE, scratchA), node.inverseInertia);

                        node.pendingTorque += torqueB;

                        node.onImpulse();

                        // Against a type 3 body, the moving body is ungrounded when its x velocity
                        // after the impulse keeps the sign it had before; an x velocity of zero
                        // afterward leaves the flag as it was.
                        if (staticNode.bodyType == 3 &&
                                (movingEast && node.getAdjustedVelocity(0) > 0 || !movingEast && node.getAdjustedVelocity(0) < 0)) {
                            node.grounded = false;
                        }
                    }
                }
            }

            staticNode = staticNode.parent;
        }

        // Moves each resting body that is no longer at rest onto the moving list's tail in
        // resting-list order, keeping the rest linked.
        if (requeue) {
            // Move bodies that are no longer at rest into the active list

            RigidBody lastStatic = staticHead;

            staticNode = staticHead;

            while (staticNode != null) {
                if (!staticNode.isAtRest()) {
                    node = staticNode;

                    // Removing the head moves both staticHead and lastStatic forward, so a run of
                    // moving bodies at the front is unlinked one by one.
                    if (staticNode == staticHead) {
                        staticHead = staticNode.parent;
                        staticNode = staticHead;

                        lastStatic = staticHead;
                    } else {
                        lastStatic.parent = staticNode.parent;
                        staticNode = staticNode.parent;
                    }

                    // Cleared so the moved body becomes the new null-terminated tail.
                    node.parent = null;

                    // lastDynamic is null only when the moving list is empty, in which case the
                    // body becomes its head.
                    if (lastDynamic == null) {
                        dynamicHead = node;
                    } else {
                        lastDynamic.parent = node;
                    }

                    lastDynamic = node;
                } else {
                    lastStatic = staticNode;
                    staticNode = staticNode.parent;
                }
            }
        }
    }

    /**
     * On contact, writes a point on a into position, a point on b into target and the axis into
     * axis, then returns true. Only the first contact found, in child index order, is reported.
     * The plane cases write the point only for the lower-typed body.
     */
    private boolean collides(RigidBody a, RigidBody b, int[] position, int[] target, final int[] axis) {
        final int flip;

        final int typeA;
        final int typeB;

        // Order the pair so that the lower shape type comes first
        if (b.tableA[0] < a.tableA[0]) {
            // Swapping the output arrays with the bodies keeps position tied to the caller's a and
            // target to its b, and flip lets cases 2 to 4 adjust axis to the caller's order.
            flip = 1;


            final RigidBody temp = a;

            a = b;
            b = temp;


            final int[] temp2 = target;
            target = position;
            position = temp2;
        } else {
            flip = 0;
        }

        // Equal types are never swapped; types outside 0 to 2 make the table lookup throw.
        typeA = a.tableA[0];
        typeB = b.tableA[0];

        switch (contactTable[typeA][typeB]) {
            case 1: {
                // Circle - circle
                if (withinRadius(a.position, 0, a.tableA[1], b.position, 0, b.tableA[1], axis)) {
                    // Normalize the vector between the two centres
                    VecMath.vecNormalize(axis, axis);

                    // axis now points from b's centre to a's; a's point lies one radius back
                    // toward b and b's point one radius out toward a.
                    VecMath.vecScale(axis, a.tableA[1], position);
                    VecMath.vecSub(a.position, position, position);

                    VecMath.vecScale(axis, b.tableA[1], target);
                    VecMath.vecAdd(b.position, target, target);

                    return true;
                }

                break;
            }

            case 2: {
                // Circle - circle group
                if (withinRadius(b.tableB, 1, b.tableB[4], a.position, 0, a.tableA[1], axis)) {
                    // The bounding circle in slots 1, 2 and 4 of b's world table is tested first;
                    // only then are the children tried, and the first child touching the circle
                    // wins.
                    for (int i = 0; i < b.tableA[5]; i++) {
                        final int base = 6 + (i << 2);

                        if (withinRadius(b.tableB, base, b.tableB[base + 3], a.position, 0, a.tableA[1], axis)) {
                            VecMath.vecNormalize(axis, axis);

                            VecMath.vecScale(axis, b.tableB[base + 3], target);
                            target[0] = b.tableB[base] - target[0];
                            target[1] = b.tableB[base + 1] - target[1];

                            VecMath.vecScale(axis, a.tableA[1], position);
                            VecMath.vecAdd(a.position, position, position);

                            // withinRadius left axis pointing from the circle to the child; with
                            // no swap the group is the caller's b, so flipping makes it point from
                            // b toward a, as in the circle pair case.
                            if (flip == 0) {
                                axis[0] = -axis[0];
                                axis[1] = -axis[1];
                            }

                            return true;
                        }
                    }
                }

                break;
            }

            case 3: {
                // Circle - plane
                if (overlapsCircle(a.position, 0, a.tableA[1], b.tableA, 1, b.tableA, 4)) {
                    // The plane normal becomes the axis, and a's point is its centre moved one
                    // radius against the normal.
                    axis[0] = b.tableA[4];
                    axis[1] = b.tableA[5];

                    position[0] = a.position[0] - FixedMath.mulFixed(axis[0], a.tableA[1]);
                    position[1] = a.position[1] - FixedMath.mulFixed(axis[1], a.tableA[1]);

                    if (flip != 0) {
                        axis[0] = -axis[0];
                        axis[1] = -axis[1];
                    }

                    return true;
                }

                break;

            }

            case 4: {
                // Circle group - plane
                if (overlapsCircle(a.tableB, 1, a.tableB[4], b.tableA, 1, b.tableA, 4)) {
                    // Iterate through each child circle
                    for (int i = 0; i < a.tableA[5]; i++) {
                        final int base = 6 + (i << 2);

                        // Same plane test as for the bounding circle, per child; the first child
                        // close enough gives the contact.
                        if (overlapsCircle(a.tableB, base, a.tableB[base + 3], b.tableA, 1, b.tableA, 4)) {
                            axis[0] = b.tableA[4];
                            axis[1] = b.tableA[5];

                            position[0] = a.tableB[base] - FixedMath.mulFixed(axis[0], a.tableB[base + 3]);
                            position[1] = a.tableB[base + 1] - FixedMath.mulFixed(axis[1], a.tableB[base + 3]);

                            if (flip != 0) {
                                axis[0] = -axis[0];
                                axis[1] = -axis[1];
                            }

                            return true;
                        }
                    }
                }

                break;

            }

            case 5: {
                // Circle group - circle group
                if (withinRadius(a.tableB, 1, a.tableB[4], b.tableB, 1, b.tableB[4], axis)) {
                    // Every child of a is tried against every child of b, a's children in the
                    // outer loop; the first overlapping pair gives an axis from b's child to a's
                    // and a point one radius inward on each.
                    for (int i = 0; i < a.tableA[5]; i++) {
                        final int baseA = 6 + (i << 2);

                        for (int u = 0; u < b.tableA[5]; u++) {
                            final int baseB = 6 + (u << 2);

                            if (withinRadius(a.tableB, baseA, a.tableB[baseA + 3], b.tableB, baseB, b.tableB[baseB + 3], axis)) {
                                VecMath.vecNormalize(axis, axis);

                                VecMath.vecScale(axis, a.tableB[baseA + 3], position);

                                position[0] = a.tableB[baseA] - position[0];
                                position[1] = a.tableB[baseA + 1] - position[1];

                                VecMath.vecScale(axis, b.tableB[baseB + 3], target);

                                target[0] = b.tableB[baseB] + target[0];
                                target[1] = b.tableB[baseB + 1] + target[1];


                                return true;
                            }
                        }
                    }
                }

                break;

            }

            // Covers case 6, plane against plane, and the zero entries, none of which report
            // contact.
            default: {
                break;
            }
        }

        return false;
    }

    /**
     * Compares squared distances: the circles touch when the squared centre distance is at most
     * (ar + br) squared, so exact touching counts. collision always receives a minus b, hit or
     * not.
     */
    private static boolean withinRadius(final int[] a, final int ai, final int ar, final int[] b, final int bi, final int br, final int[] collision) {
        final int r = ar + br;
        final int r2 = FixedMath.mulFixed(r, r);

        collision[0] = a[ai] - b[bi];
        collision[1] = a[ai + 1] - b[bi + 1];

        final int d = FixedMath.mulFixed(collision[0], collision[0]) + FixedMath.mulFixed(collision[1], collision[1]);

        if (d <= r2) {
            return true;
        }

        return false;
    }

    // Distance of a[ai], a[ai + 1] from the plane through b[1], b[2] with normal b2[4], b2[5]
    private static boolean overlapsCircle(final int[] a, final int ai, final int ar, final int[] b, final int bi, final int[] b2, final int bui) {
        // abs makes a circle on either side of the plane count; a distance exactly equal to the
        // radius does not.
        final int d = FixedMath.mulFixed(a[ai] - b[1], b2[4]) + FixedMath.mulFixed(a[ai + 1] - b[2], b2[5]);

        if (Math.abs(d) < ar) {
            return true;
        }

        return false;
    }

}
