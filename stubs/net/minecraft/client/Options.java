// Stand-in for Minecraft's Options (net.minecraft.client): the camera perspective; only the members the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import standin.HostOut;

public class Options {
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** Host glue: the key mappings of the controls list (the list RegisterKeyMappingsEvent adds to). */
    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    /** Sets the perspective; a change is printed as "[camera] <type>". */
    public void m_92157_(CameraType type) {
        if (type != cameraType) HostOut.line("[camera] " + type);
        cameraType = type;
    }
}
