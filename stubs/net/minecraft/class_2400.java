// Stand-in for Minecraft's SimpleParticleType (class_2400): a particle with no extra data.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> {
    private final String name;

    class_2400(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
