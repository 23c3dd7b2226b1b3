/*
 * Holds one role event with its identifiers; copy builds a new event of another type for the same
 * role.
 */
package com.netease.ntunisdk.aas;

/** One role event and the role it is about. */
public final class GameEvent {
    public EventType type;
    public String loginSN;
    public int aid;
    public String sdkUid;
    public String roleId;
    public int hostId;
    public String platform;
    public String udid;
    public String loginChannel;
    public String roleEnterSN;
    public boolean fromHistory;
    /** Seconds played since the last report (timing events). */
    public long onlineTime;
    /** Why the role quit (quit events). */
    public int quitReason;

    /**
     * Copies only the role's identifiers under the given type; fromHistory, onlineTime and
     * quitReason stay at false, 0 and 0, and must be set on the copy where the new event needs
     * them.
     */
    GameEvent copy(EventType type) {
        GameEvent event = new GameEvent();
        event.type = type;
        event.loginSN = loginSN;
        event.aid = aid;
        event.sdkUid = sdkUid;
        event.roleId = roleId;
        event.hostId = hostId;
        event.platform = platform;
        event.udid = udid;
        event.loginChannel = loginChannel;
        event.roleEnterSN = roleEnterSN;
        return event;
    }
}
