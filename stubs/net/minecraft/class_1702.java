// Stand-in for Minecraft's HungerManager (class_1702): food level and saturation.
package net.minecraft;

public class class_1702 {
    volatile int foodLevel = 20;
    volatile float saturation = 5.0f;

    public void method_7585(int food, float saturation) {
        foodLevel = Math.max(0, Math.min(foodLevel + food, 20));
        this.saturation = Math.max(0.0f, Math.min(this.saturation + saturation, foodLevel));
    }
}
