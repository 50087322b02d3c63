// Stand-in for XiaAPI's TextUtils: MiniMessage text to an adventure Component.
package org.Ixbenex.xiaAPI.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class TextUtils {

    private TextUtils() {
    }

    public static Component parse(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }
}
