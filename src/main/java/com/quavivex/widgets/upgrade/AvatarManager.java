/*
 * Contract for setting an avatar's shown state and releasing its resources.
 */
package com.quavivex.widgets.upgrade;

public interface AvatarManager {
    void setState(int pos, int level, boolean inUse);
    void dispose();
}
