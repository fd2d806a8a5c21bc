// Stand-in for the host's net.minecraft.client.renderer.entity.state.EntityRenderState, written from this project's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

/** What an entity renderer extracts from an entity for one frame. */
public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public boolean isDiscrete;
    public boolean isPassenger;
    public boolean displayFireAnimation;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public Component nameTag;
}
