// Stand-in for the Fabric loader's ModInitializer: the "main" entry point of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
