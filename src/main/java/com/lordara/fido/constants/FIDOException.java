/*
 * Checked exception for FIDO operations, offering shared message texts for a missing verify type,
 * operation or user ID.
 */
package com.lordara.fido.constants;

public class FIDOException extends Exception {
	/**
	 * Only the two-argument constructor sets these public fields; the other constructors leave
	 * them null, so read getMessage and getCause instead.
	 */
	public String message;
	public Throwable cause;

	public static String MSG_VERIFY_TYPE_NULL = "Verify type is null";
	public static String MSG_OPERATION_NULL = "Operation is null";
	public static String MSG_USER_ID_NULL = "UserID is null";

    public FIDOException() {
        super();
    }

	public FIDOException(String message) {
		super(message);
	}

	public FIDOException(Throwable cause) {
		super(cause);
	}

	public FIDOException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
		this.cause = cause;
	}
}
