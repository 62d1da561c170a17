package ra.dbengine.exceptions;

/**
 * Raised when the opened database has another version than its config expects.
 */
public class DbIncorrectVersionException extends Exception {

	private static final long serialVersionUID = -3180946370672354011L;

	public DbIncorrectVersionException(String message) {
		super(message);
	}
}
