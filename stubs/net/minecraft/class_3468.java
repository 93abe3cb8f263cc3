// Stand-in for Minecraft's Stats (class_3468): the custom statistics time_since_rest and time_since_death.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>();
    public static final class_2960 field_15429 = class_2960.method_12829("time_since_rest");
    public static final class_2960 field_15400 = class_2960.method_12829("time_since_death");

    private class_3468() {
    }
}
