// Stand-in for the host platform (kd.bos): the request context of the user the host has logged in.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current;

    private final long userId;

    public RequestContext(long userId) {
        this.userId = userId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }
}
