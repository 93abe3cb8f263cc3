// Stand-in for Minecraft's OverlayMessageS2CPacket (class_5894): the action bar.
package net.minecraft;

public record class_5894(class_2561 text) implements class_2596 {
    public String describe() {
        return "action bar: " + text.getString();
    }
}
