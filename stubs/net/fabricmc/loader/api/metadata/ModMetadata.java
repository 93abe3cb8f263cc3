// Stand-in for the Fabric loader's ModMetadata: what a fabric.mod.json says of its mod.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, String getName, Version getVersion) {
}
