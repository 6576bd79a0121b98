package de.brirarex.jskatforandroid;

/**
 * Code and reason text of a closed socket connection
 */
public class CloseReason {
    private final CloseCode closeCode;
    private final String reasonPhrase;

    public CloseReason(CloseCode closeCode, String reasonPhrase) {
        this.closeCode = closeCode;
        this.reasonPhrase = reasonPhrase;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * A close code as a number
     */
    public interface CloseCode {
        int getCode();
    }

    /**
     * The close codes of RFC 6455
     */
    public enum CloseCodes implements CloseCode {
        /**
         * Codes 1005, 1006 and 1015 are never sent in a close frame; they only report what
         * happened locally. Code 1004 is reserved and not listed.
         */
        NORMAL_CLOSURE(1000),
        GOING_AWAY(1001),
        PROTOCOL_ERROR(1002),
        CANNOT_ACCEPT(1003),
        NO_STATUS_CODE(1005),
        CLOSED_ABNORMALLY(1006),
        NOT_CONSISTENT(1007),
        VIOLATED_POLICY(1008),
        TOO_BIG(1009),
        NO_EXTENSION(1010),
        UNEXPECTED_CONDITION(1011),
        SERVICE_RESTART(1012),
        TRY_AGAIN_LATER(1013),
        TLS_HANDSHAKE_FAILURE(1015);

        private final int code;

        CloseCodes(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

        /**
         * Returns the constant for a listed code, any other code (e.g. an application's own 4000)
         * as it is.
         */
        public static CloseCode getCloseCode(final int code) {
            // Codes outside this list are not rejected.
            for (CloseCodes closeCode : values()) {
                if (closeCode.code == code) {
                    return closeCode;
                }
            }
            // A new object is made on every call, so unlisted codes must be compared by getCode,
            // never by identity.
            return new CloseCode() {
                @Override
                public int getCode() {
                    return code;
                }
            };
        }
    }
}
