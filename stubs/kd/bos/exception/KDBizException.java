/* Stand-in for the platform's KDBizException: an unchecked business error. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode code, Object... args) {
        super(code.message, cause);
    }
}
