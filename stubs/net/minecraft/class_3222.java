// Stand-in for Minecraft's ServerPlayerEntity (class_3222): game mode, connection and statistics.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Its tick advances only the two time statistics and effects, far less than the game's player
 * tick.
 */
public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public class_3244 field_13987 = new class_3244(this);
    private final class_3442 stats;
    public boolean sleeping;

    public class_3222(GameProfile profile, class_3218 world, class_3442 stats) {
        super(profile, world);
        this.stats = stats;
    }

    public class_3442 method_14248() {
        return stats;
    }

    public void tick() {
        stats.tick();
        tickEffects();
    }

    public String describe() {
        return method_7334().getName() + ": " + method_37908().method_27983().method_29177() + ", "
            + field_13974.method_14257().method_8381() + ", health " + health() + ", food " + hunger.foodLevel
            + ", effects " + effects + ", time_since_rest " + stats.get(class_3468.field_15429)
            + ", time_since_death " + stats.get(class_3468.field_15400) + (sleeping ? ", in bed" : "");
    }
}
