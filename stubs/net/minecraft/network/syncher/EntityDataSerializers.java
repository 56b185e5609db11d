// Stand-in for Minecraft's EntityDataSerializers (net.minecraft.network.syncher): only the serializers the mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid");

    private EntityDataSerializers() {
    }
}
