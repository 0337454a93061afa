package com.pelvano.library.model.enums;

/**
 * Codes of the EventMessages the classroom posts on the event bus (compared with
 * EventMessage.getType()/getCode()).
 */
public class EventType {
    /** An IM message of the room arrived; data is the UserMessageInfo. */
    public static final String IM_MESSAGE = "IM_MESSAGE";
    /** The connection state changed; data is a UserMessageInfo whose command is a ConnectionState. */
    public static final String CONNECTION_STATE = "CONNECTION_STATE";
    /** The class service restarted and must be bound again. */
    public static final String SERVICE_RESTART = "SERVICE_RESTART";
    /** The board page changed. */
    public static final String PAGE_CHANGED = "PAGE_CHANGED";
    /** The board was reset. */
    public static final String BOARD_RESET = "BOARD_RESET";
    /** A synchronisation message. */
    public static final String SYNC = "SYNC";
    /** The server asks for the app's log. */
    public static final String UPLOAD_LOG = "UPLOAD_LOG";
}
