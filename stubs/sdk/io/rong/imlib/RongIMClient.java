package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM SDK's RongIMClient: not the real SDK. The connection of the
 * in-process chat kept by io.rong.imkit.RongIM: it only knows the connected user's id.
 */
public class RongIMClient {

    /** Error codes reported to ConnectCallback.onError. */
    public enum ErrorCode {
        /** The token is null or empty. */
        PARAMETER_ERROR(33003, "parameter error"),
        /** Anything else. */
        UNKNOWN(-1, "unknown");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Result of RongIM.connect. */
    public abstract static class ConnectCallback {

        /** The token is invalid or expired: fetch a new one. */
        public abstract void onTokenIncorrect();

        /** Connected as the user with this id. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    private final String currentUserId;

    public RongIMClient(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
