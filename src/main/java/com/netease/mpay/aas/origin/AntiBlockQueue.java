/*
 * Holds back anti-addiction operations while a realname flow blocks the module, then replays them.
 * block records the first BlockSource. While a source is set, tryBlockOperation and
 * tryBlockRealName queue operations into pending and return true so the caller skips running them;
 * otherwise they return false and the caller runs the operation at once. revoke clears the source,
 * swaps in an empty list and replays the saved operations in queue order through the AntiAddiction
 * singleton. It drops the dialog, timeout and realname operations when a realname block ended in
 * failure. restore re-triggers a stalled realname flow after a one-second delay.
 */
package com.netease.mpay.aas.origin;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.util.ArrayList;

public class AntiBlockQueue {
    public enum RealNameMode {
        FORCE_REALNAME,
        GUIDE_REALNAME,
    }

    /**
     * Records why the module is blocked. The timestamp, taken at construction, identifies this
     * particular block, so restore can tell whether it is still the active one.
     */
    public static class BlockSource {
        RealNameMode mode;
        String source;
        long timestamp;

        public BlockSource(RealNameMode mode, String source) {
            this.mode = mode;
            this.source = source;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Both enum values pass, so this is false only for a null mode.
         */
        private boolean checkRealNameMode() {
            return RealNameMode.FORCE_REALNAME == mode || RealNameMode.GUIDE_REALNAME == mode;
        }

        private boolean isBlockingRealName() {
            return checkRealNameMode();
        }
    }

    public enum OperationType {
        ROLE_ENTER,
        ROLE_QUIT,
        SHOW_NO_TIME_LEFT,
        NOTIFY_GAME_TIMEOUT,
        FORCE_REAL_NAME,
    }

    /**
     * One held-back call. event is used by the role operations, realNameValue by FORCE_REAL_NAME,
     * and param by ROLE_QUIT; tryBlock and tryBlockWithEvent pass -1 for param.
     */
    private static class BlockedOperation {
        OperationType type;
        AasRoleInfo event;
        String realNameValue;
        int param;
    }

    private final Object lock = new Object();
    private ArrayList<BlockedOperation> pending = new ArrayList<BlockedOperation>();
    private BlockSource blockSource = null;

    /**
     * Callers hold lock before calling this. It keeps a single queued entry for the timeout,
     * no-time-left and forced-realname types.
     */
    private boolean containsOperation(OperationType type) {
        boolean contains = false;
        for (BlockedOperation p : pending) {
            if (null != p && p.type == type) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the event of the first queued ROLE_ENTER whose roleId equals roleSN, or null.
     * TextUtils.equals means two nulls also match.
     */
    public AasRoleInfo findRoleEvent(String roleSN) {
        synchronized (lock) {
            if (null != pending && pending.size() > 0) {
                for (BlockedOperation bo : pending) {
                    if (OperationType.ROLE_ENTER == bo.type && null != bo.event && TextUtils.equals(roleSN, bo.event.roleId)) {
                        return bo.event;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless a block with a realname mode is active. After one second it checks, by
     * timestamp, that the same block is still set. If so, it ends the block through AntiAddiction:
     * a status update for a forced block, or onRealName for a guided one. A revoke or a newer
     * block in between makes it skip. new Handler() binds to the calling thread's Looper, so the
     * caller's thread needs one.
     */
    public void restore() {
        Logger2.log("restore AntiBlockQueue");
        final BlockSource checkSource;
        synchronized (lock) {
            if (null == blockSource || !blockSource.checkRealNameMode()) {
                return;
            }
            checkSource = blockSource;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log("restore AntiBlockQueue, check current block source");
                if (null != blockSource && blockSource.timestamp == checkSource.timestamp) {
                    Logger2.log("restore AntiBlockQueue, revoke block source");
                    if (RealNameMode.FORCE_REALNAME == checkSource.mode) {
                        AntiAddiction.getInstance().updateRealnameStatus(null, null, "", true, true, false, true, 0);
                    } else {
                        AntiAddiction.getInstance().onRealName(false, checkSource.source, false);
                    }
                }
            }
        }, 1000);
    }

    /**
     * First block wins: while a source is set, later calls are ignored until revoke or reset
     * clears it.
     */
    public void block(BlockSource source) {
        Logger2.log("block the aas module caused by " + source.mode);
        synchronized (lock) {
            if (null == blockSource) {
                blockSource = source;
            }
        }
    }


    public void revoke(String role, boolean failed, boolean reconnect) {
        Logger2.log("revoke the aas module, stop");
        // Taken before blockSource is cleared below, since afterwards it would always read false.
        boolean showRealNameUI = null != blockSource && blockSource.isBlockingRealName();
        ArrayList<BlockedOperation> toExecute = pending;
        synchronized (lock) {
            // Flags are written only when the call reports failure or no reconnect, and only on
            // queued events whose roleId equals role.
            if (null != toExecute && (failed || !reconnect)) {
                for (BlockedOperation p : toExecute) {
                    if (null != p.event && TextUtils.equals(p.event.roleId, role)) {
                        if (failed) {
                            p.event.failed = true;
                        }
                        if (!reconnect) {
                            p.event.reconnect = false;
                        }
                    }
                }
            }

            blockSource = null;
            // Nothing was queued, so the method returns here with the block already cleared.
            if (null == pending || pending.size() <= 0) {
                return;
            }
            // The old list stays in toExecute and is replayed outside the lock. Operations queued
            // by the replayed calls therefore land in the new list rather than the one being
            // iterated.
            pending = new ArrayList<BlockedOperation>();
        }
        if (null == toExecute) {
            return;
        }
        for (BlockedOperation p : toExecute) {
            if (null == p) {
                continue;
            }
            switch (p.type) {
                case ROLE_ENTER:
                    AntiAddiction.getInstance().roleEnter(p.event);
                    break;
                case ROLE_QUIT:
                    AntiAddiction.getInstance().roleQuit(p.param);
                    break;
                case NOTIFY_GAME_TIMEOUT:
                    // Skipped only when the ended block was a realname one and the call reports
                    // failure; the same rule applies to the two cases below. Example: a failed
                    // realname block still replays ROLE_ENTER and ROLE_QUIT but drops this entry.
                    if (!showRealNameUI || !failed) {
                        AntiAddiction.getInstance().notifyGameTimeout();
                    }
                    break;
                case SHOW_NO_TIME_LEFT:
                    if (!showRealNameUI || !failed) {
                        AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                    }
                    break;
                case FORCE_REAL_NAME:
                    if (!showRealNameUI || !failed) {
                        AntiAddiction.getInstance().onRealName(true, p.realNameValue, true);
                    }
                    break;
            }
        }
    }

    /**
     * For all tryBlock methods, true means the operation was taken, either queued or dropped as a
     * duplicate, and the caller must not run it. False means no block is active.
     */
    public boolean tryBlock(OperationType type) {
        return tryBlockOperation(type, null, -1);
    }

    public boolean tryBlockWithEvent(OperationType type, AasRoleInfo event) {
        return tryBlockOperation(type, event, -1);
    }

    public boolean tryBlockOperation(OperationType type, AasRoleInfo event, int param) {
        Logger2.log("check the blocking state, if it's in blocking mode, hold on: " + type);
        synchronized (lock) {
            if (null == blockSource) {
                Logger2.log("do not need block, execute directly");
                return false;
            }

            // These three types are queued at most once; a repeat is dropped but still reported as
            // blocked. Role enter and quit are queued every time.
            switch (type) {
                case NOTIFY_GAME_TIMEOUT:
                case SHOW_NO_TIME_LEFT:
                case FORCE_REAL_NAME:
                    if (containsOperation(type)) {
                        Logger2.log("block the operation and drop it directly");
                        return true;
                    }
                    break;
            }
            BlockedOperation bo = new BlockedOperation();
            bo.type = type;
            bo.event = event;
            bo.param = param;
            pending.add(bo);
            Logger2.log("block the operation and add it to the blocking queue");
            return true;
        }
    }

    /**
     * Only a guided block queues a forced realname prompt, and only when forceAlert is set and
     * none is queued yet. Under a forced block the request is simply swallowed; both modes return
     * true while blocked.
     */
    public boolean tryBlockRealName(boolean forceAlert, String notice) {
        Logger2.log("check the blocking state, if it's in blocking mode, hold on real name");
        synchronized (lock) {
            if (null == blockSource) {
                Logger2.log("do not need block, execute it");
                return false;
            }
            switch (blockSource.mode) {
                case GUIDE_REALNAME:
                    OperationType type = OperationType.FORCE_REAL_NAME;
                    if (forceAlert && !containsOperation(type)) {
                        Logger2.log("add the force realname guide to blocking queue");
                        BlockedOperation bo = new BlockedOperation();
                        bo.type = type;
                        bo.realNameValue = notice;
                        pending.add(bo);
                    }
                    break;
                case FORCE_REALNAME:
                    break;
            }
            Logger2.log("block the operation");
            return true;
        }
    }

    /**
     * Drops the queue and the block without replaying anything, unlike revoke.
     */
    public void reset() {
        Logger2.log("revoke the aas module, reset");
        pending = new ArrayList<BlockedOperation>();
        blockSource = null;
    }
}
