// Stand-in for the game server API (org.bukkit): a display entity showing text.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {

    /**
     * Bukkit also has LEFT and RIGHT.
     */
    enum TextAlignment {
        CENTER
    }

    String getText();

    void setText(String text);

    void setAlignment(TextAlignment alignment);

    void setDefaultBackground(boolean defaultBackground);

    void setBackgroundColor(Color color);
}
