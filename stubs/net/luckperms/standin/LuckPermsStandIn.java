// Stand-in for the LuckPerms plugin: registers an implementation of the real LuckPerms API that
// answers from the grants the console word `perm NAME NODE true|false|undefined` sets. Only the
// calls of a permission check are answered: user manager, user, cached data, permission data,
// checkPermission, and the non-contextual query options.
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private static final Map<UUID, Map<String, Boolean>> GRANTS = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {
    }

    /**
     * Forgets all grants and registers the API with LuckPermsProvider, as the plugin does when it
     * enables.
     */
    public static void enable() throws ReflectiveOperationException {
        GRANTS.clear();
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api(LuckPerms.class, null));
    }

    /**
     * A null value takes the node away, so checks of it answer undefined.
     */
    public static void set(UUID player, String node, Boolean value) {
        Map<String, Boolean> nodes = GRANTS.computeIfAbsent(player, id -> new ConcurrentHashMap<>());
        if (value == null) {
            nodes.remove(node);
        } else {
            nodes.put(node, value);
        }
    }

    private static <T> T api(Class<T> type, UUID user) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
            switch (method.getName()) {
                case "getUserManager" -> api(UserManager.class, null);
                case "getUser" -> api(User.class, (UUID) args[0]);
                case "getCachedData" -> api(CachedDataManager.class, user);
                case "getPermissionData" -> api(CachedPermissionData.class, user);
                case "getQueryOptionsRegistry" -> api(QueryOptionsRegistry.class, null);
                case "defaultNonContextualOptions" -> api(QueryOptions.class, null);
                case "checkPermission" -> {
                    Boolean value = GRANTS.getOrDefault(user, Map.of()).get((String) args[0]);
                    yield value == null ? Tristate.UNDEFINED : Tristate.of(value);
                }
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                case "toString" -> type.getSimpleName() + (user == null ? "" : " of " + user);
                default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            }));
    }
}
