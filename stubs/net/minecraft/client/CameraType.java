// Stand-in for Minecraft's CameraType (net.minecraft.client): the perspectives the F5 key cycles through.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT
}
