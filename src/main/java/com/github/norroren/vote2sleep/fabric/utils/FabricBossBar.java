/*
 * Keeps a server boss bar with its own random UUID, built from a title and color and style names,
 * that goes inert once remove() runs. After the isRemoved flag is set, title, progress, visibility
 * and player add or remove calls are all skipped. Color and style names are matched to enum
 * constant names regardless of case, with a fixed fallback constant for each. Player and
 * visibility calls swallow any exception the superclass throws.
 */
package com.github.norroren.vote2sleep.fabric.utils;

import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;

public class FabricBossBar extends class_3213 {
    private final UUID id;
    private boolean isRemoved = false;

    public FabricBossBar(String title, String colorStr, String styleStr) {
        super(class_2561.method_43470(title), parseColor(colorStr), parseStyle(styleStr));
        this.id = UUID.randomUUID();
        // Every bar starts at progress 0, the same setter setProgress uses, and hidden, so a
        // caller must show it before anyone sees it.
        method_5408(0.0f);
        method_14091(false);
    }

    private static class_1259.class_1260 parseColor(String colorStr) {
        try {
            // For example "red" is upper-cased to "RED" before the lookup; a name with no matching
            // constant falls back to field_5780.
            return class_1259.class_1260.valueOf(colorStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            return class_1259.class_1260.field_5780;
        }
    }

    private static class_1259.class_1261 parseStyle(String styleStr) {
        try {
            return class_1259.class_1261.valueOf(styleStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            return class_1259.class_1261.field_5795;
        }
    }

    public UUID getId() {
        return this.id;
    }

    public void setTitle(String title) {
        if (!this.isRemoved) {
            method_5413(class_2561.method_43470(title));
        }
    }

    public void setProgress(double progress) {
        if (!this.isRemoved) {
            // Clamps into 0..1 before narrowing to float, so 1.7 becomes 1.0 and -0.2 becomes 0.0.
            method_5408((float) Math.max(0.0, Math.min(1.0, progress)));
        }
    }

    @Override
    public void method_14088(class_3222 player) {
        if (!this.isRemoved && player != null) {
            try {
                super.method_14088(player);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void method_14089(class_3222 player) {
        if (!this.isRemoved && player != null) {
            try {
                super.method_14089(player);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void method_14091(boolean visible) {
        if (!this.isRemoved) {
            try {
                super.method_14091(visible);
            } catch (Exception ignored) {}
        }
    }

    public void remove() {
        if (!this.isRemoved) {
            // The flag is set first, so a second remove() returns at once and every later setter
            // becomes a no-op.
            this.isRemoved = true;
            try {
                this.method_14091(false);
                this.method_14094();
            } catch (Exception ignored) {}
        }
    }

    public boolean isRemoved() {
        return this.isRemoved;
    }

    public int getPlayerCount() {
        // Counts the players the bar currently holds, the same collection removePlayerFromBossBar
        // walks.
        return this.method_14092().size();
    }
}
