// Stand-in for Minecraft's StatusEffects (class_1294): the effects the mod gives.
package net.minecraft;

public final class class_1294 {
    public static final class_2960 field_5924 = class_2960.method_12829("regeneration");
    public static final class_2960 field_5898 = class_2960.method_12829("absorption");
    public static final class_2960 field_5922 = class_2960.method_12829("saturation");

    private class_1294() {
    }
}
