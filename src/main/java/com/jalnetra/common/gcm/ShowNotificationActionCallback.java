package com.jalnetra.common.gcm;

public interface ShowNotificationActionCallback {
    void dataReceived(ShowNotificationActionData showNotificationActionData);
}
