// Stand-in for the Fabric loader's Version: a mod's version as written in its fabric.mod.json.
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {
    @Override
    public String toString() {
        return getFriendlyString;
    }
}
