// Stand-in for Minecraft's PlayerManager (class_3324): online players and operators.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Operators are a bare set of names; the game's check matches the whole profile.
 */
public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    public final Set<String> operators = ConcurrentHashMap.newKeySet();

    public boolean method_14569(GameProfile profile) {
        return operators.contains(profile.getName());
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public List<class_3222> method_14571() {
        return players;
    }
}
