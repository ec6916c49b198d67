package com.applovin.notifications;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;

public class AppLovinPictureNotificationMessage extends AppLovinNotificationMessage {

    protected List g;
    protected int h;

    public AppLovinPictureNotificationMessage(String s) {
        super(s);
        // Empty instead of null lets i() call g.size() safely.
        g = Collections.emptyList();
        // Starting at -1 makes i() return null until h is set within range.
        h = -1;

    }

    // Returns the bitmap at the current index, or null when the index is out of range
    public Bitmap i()
    {
        return (h < 0 || h >= g.size()) ? null : (Bitmap) g.get(h);
    }
}
