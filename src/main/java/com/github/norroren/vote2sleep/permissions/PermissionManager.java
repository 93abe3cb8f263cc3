/*
 * Decides whether a player holds one of the plugin's permission nodes. The platform helper is
 * asked first and any non-null answer wins. Only when it has no answer do the fallbacks apply:
 * operators get the admin-type nodes, then the built-in default table decides. initialize must run
 * before the table has entries; until then every fallback lookup yields false.
 */
package com.github.norroren.vote2sleep.permissions;

import com.github.norroren.vote2sleep.Vote2Sleep;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    private final Map<String, Boolean> defaultPermissions;

    public PermissionManager() {
        this.defaultPermissions = new HashMap<>();
    }

    public void initialize() {
        defaultPermissions.put("vote2sleep.use", true);
        defaultPermissions.put("vote2sleep.status", true);
        defaultPermissions.put("vote2sleep.help", true);
        defaultPermissions.put("vote2sleep.admin", false);
        defaultPermissions.put("vote2sleep.reload", false);
        defaultPermissions.put("vote2sleep.exempt", false);
        defaultPermissions.put("vote2sleep.force", false);
        
        Vote2Sleep.getInstance().getLogger().info("Permission Manager initialized");
    }

    /**
     * Unknown nodes fall through to false.
     */
    public boolean hasPermission(Object player, String permission) {
        Boolean platformResult = Vote2Sleep.getInstance().getPlatformHelper().hasPermission(player, permission);
        if (platformResult != null) {
            return platformResult;
        }
        
        if (isAdminPermission(permission) && Vote2Sleep.getInstance().getPlatformHelper().isPlayerOp(player)) {
            return true;
        }
        
        return defaultPermissions.getOrDefault(permission, false);
    }

    /**
     * If the platform answers false for an admin-type node, hasPermission returns false, but this
     * still grants it to operators.
     */
    public boolean hasPermissionOrOp(Object player, String permission) {
        if (hasPermission(player, permission)) {
            return true;
        }
        
        return isAdminPermission(permission) && Vote2Sleep.getInstance().getPlatformHelper().isPlayerOp(player);
    }

    /**
     * Skips the operator and default-table fallbacks, so no platform answer means not exempt.
     */
    public boolean hasExemptPermission(Object player) {
        Boolean platformResult = Vote2Sleep.getInstance().getPlatformHelper().hasPermission(player, "vote2sleep.exempt");
        if (platformResult != null) {
            return platformResult;
        }
        
        return false;
    }

    /**
     * Exactly three nodes count as admin-type; "vote2sleep.exempt" does not, even though its
     * default is also false.
     */
    private boolean isAdminPermission(String permission) {
        return permission.equals("vote2sleep.admin") || 
               permission.equals("vote2sleep.reload") || 
               permission.equals("vote2sleep.force");
    }
}
