/* Stand-in for the platform's ErrorCode: a code and its message; only the message is read. */
package kd.bos.exception;

public class ErrorCode {

    final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }
}
