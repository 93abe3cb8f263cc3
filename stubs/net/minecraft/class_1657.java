// Stand-in for Minecraft's PlayerEntity (class_1657): profile, hunger, and what the player receives.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    final class_1702 hunger = new class_1702();

    protected class_1657(GameProfile profile, class_3218 world) {
        super(profile.getId(), profile.getName(), world);
        this.profile = profile;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        receive((overlay ? "action bar: " : "chat: ") + message.getString());
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    /**
     * Prints on the server console what this player receives, after the player's name.
     */
    public void receive(String what) {
        MinecraftServer.print(profile.getName() + " " + what);
    }
}
