// Stand-in for Minecraft's BedBlock (class_2244).
package net.minecraft;

public class class_2244 extends class_2248 {
}
