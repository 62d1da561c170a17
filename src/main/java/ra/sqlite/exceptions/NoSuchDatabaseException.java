package ra.sqlite.exceptions;

/**
 * Exception raised when database couldn't be found.
 */
public class NoSuchDatabaseException extends RuntimeException {

	/** Serial version. */
	private static final long serialVersionUID = -5430832038413106188L;

	/**
	 * Creates the exception with no detail message.
	 */
	public NoSuchDatabaseException() {
		super();
	}

	public NoSuchDatabaseException(String message) {
		super(message);
	}

}
