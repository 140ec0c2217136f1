package com.huawei.controlcenter.broadcast.callback;

import com.huawei.controlcenter.broadcast.model.NotifiedMsg;

/**
 * Receives broadcast messages, each wrapped as a NotifiedMsg, one call per message.
 */
public interface BroadcastCallback {
    /**
     *
     * <li> Notify the broadcast message.
     *
     * @param notifiedMsg The notified message.
     *               {@link NotifiedMsg} Notified message object.
     */
    void notify(NotifiedMsg notifiedMsg);
}
