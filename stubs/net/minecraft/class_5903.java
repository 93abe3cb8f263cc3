// Stand-in for Minecraft's SubtitleS2CPacket (class_5903).
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {
    public String describe() {
        return "subtitle: " + text.getString();
    }
}
