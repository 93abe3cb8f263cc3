// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): the game mode.
package net.minecraft;

public class class_3225 {
    private volatile class_1934 gameMode = class_1934.SURVIVAL;

    public class_1934 method_14257() {
        return gameMode;
    }

    public void changeGameMode(class_1934 gameMode) {
        this.gameMode = gameMode;
    }
}
