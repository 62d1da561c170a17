package ra.dbengine.exceptions;

/**
 * Raised when the database could not be opened.
 */
public class DbOpenErrorException extends Exception {

	private static final long serialVersionUID = 2319470418243467127L;

	public DbOpenErrorException(String message) {
		super(message);
	}
}
