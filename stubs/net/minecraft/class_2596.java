// Stand-in for Minecraft's Packet (class_2596): what a packet shows the player, for the console.
package net.minecraft;

public interface class_2596 {
    String describe();
}
