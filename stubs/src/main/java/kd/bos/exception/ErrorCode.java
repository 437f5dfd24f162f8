// Stand-in for the host platform's error code of an exception.
package kd.bos.exception;

public class ErrorCode {

    private final String message;

    public ErrorCode(String code, String message) {
        this.message = code == null || code.trim().isEmpty() ? message : code.trim() + ": " + message;
    }

    public String getMessage() {
        return message;
    }
}
