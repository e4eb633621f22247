// Stand-in server runtime: a text display entity.
package standin.entity;

import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

public class TextDisplayImpl extends DisplayBase implements TextDisplay {

    private String text;
    private TextAlignment alignment = TextAlignment.CENTER;
    private boolean defaultBackground;
    private Color backgroundColor;

    public TextDisplayImpl(UUID uniqueId, Location location) {
        super(EntityType.TEXT_DISPLAY, uniqueId, location);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    @Override
    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    @Override
    public String describe() {
        return super.describe() + (text == null ? "" : " text=\"" + text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "").replace("\n", "\\n") + "\"");
    }
}
