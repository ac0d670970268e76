package com.jalnetra.common.gcm;

import java.io.Serializable;

/**
 * A push message asking the app to show a notification.
 */
public class ShowNotificationActionData implements Serializable {
}
