// Stand-in for Minecraft's BossBar (class_1259): title, progress, color and style.
package net.minecraft;

public abstract class class_1259 {
    protected volatile class_2561 name;
    protected volatile float percent = 1.0f;

    /**
     * Color and style are dropped, unlike Minecraft's BossBar, which keeps both.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
        changed();
    }

    public void method_5413(class_2561 name) {
        this.name = name;
        changed();
    }

    protected abstract void changed();

    public enum class_1260 {
        field_5780
    }

    public enum class_1261 {
        field_5795
    }
}
