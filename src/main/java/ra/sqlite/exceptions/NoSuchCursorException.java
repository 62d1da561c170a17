package ra.sqlite.exceptions;

/**
 * Exception raised when cursor couldn't be found.
 */
public class NoSuchCursorException extends RuntimeException {

	/** Serial version. */
	private static final long serialVersionUID = 6722371448063740354L;

	/**
	 * Creates the exception with no detail message.
	 */
	public NoSuchCursorException() {
		super();
	}

	public NoSuchCursorException(String message) {
		super(message);
	}

}
