/*
 * Unchecked exception the robot throws when called after shutting down.
 */
package lanrefen;

public final class CMLRobotException extends RuntimeException {
	private static final long serialVersionUID = -8403706838445850319L;
	protected CMLRobotException (String text) {
		super(text);
	}
}
