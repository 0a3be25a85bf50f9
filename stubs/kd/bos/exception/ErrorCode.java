// Stand-in for the host platform (kd.bos): the code of an error.
package kd.bos.exception;

public class ErrorCode {
    private final String code;

    public ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
