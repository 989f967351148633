/*
 * Abstract full-screen canvas base that adds no members of its own.
 */
package unnamed;

public abstract class AbstractMenuScreen extends FullScreenCanvas {
}
