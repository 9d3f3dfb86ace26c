// Stand-in for the RongCloud IM SDK's Conversation (io.rong.imlib.model): only the conversation types.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, APP_PUBLIC_SERVICE;

        /** The name used in conversation URIs, e.g. "PRIVATE" (callers lower-case it). */
        public String getName() {
            return name();
        }
    }
}
