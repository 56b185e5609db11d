/*
 * Draws a ReplacementEntity as a player using HorrorPlayerModel and a HorrorFaceFeature layer,
 * with a 0.45 shadow radius. Before each render it swaps in the wide or slim model and resets pose
 * flags. The skin texture and the arm model both come from the local player when one exists.
 * Otherwise they come from the default skin for the owner UUID, or an all-zero UUID. The cull
 * check ignores the frustum and only hides the entity when m_20145_ is true.
 */
package com.melrofen.client.render;

import com.melrofen.entity.ReplacementEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class ReplacementRenderer extends MobRenderer<ReplacementEntity, PlayerModel<ReplacementEntity>> {
	private final PlayerModel<ReplacementEntity> normalModel;
	private final PlayerModel<ReplacementEntity> slimModel;

	public ReplacementRenderer(EntityRendererProvider.Context context) {
		super(context, new HorrorPlayerModel(context.m_174023_(ModelLayers.f_171162_), false), 0.45F);
		// f_115290_ holds the wide model passed to super; keeping it here lets later renders
		// switch back after using the slim one.
		normalModel = f_115290_;
		slimModel = new HorrorPlayerModel(context.m_174023_(ModelLayers.f_171166_), true);
		m_115326_(new HorrorFaceFeature(this));
	}

	@Override
	public void m_7392_(ReplacementEntity entity, float yaw, float tickDelta, PoseStack matrices, MultiBufferSource vertices, int light) {
		// Use the arm model matching the skin and clear pose flags
		f_115290_ = isSlim(entity) ? slimModel : normalModel;
		f_115290_.f_102817_ = false;
		f_115290_.f_102609_ = false;
		f_115290_.f_102608_ = 0.0F;
		super.m_7392_(entity, yaw, tickDelta, matrices, vertices, light);
	}

	@Override
	public ResourceLocation m_5478_(ReplacementEntity entity) {
		Minecraft client = Minecraft.m_91087_();
		if (client.f_91074_ != null) {
			// When a local player exists, every ReplacementEntity wears the viewing client's own
			// skin.
			return client.f_91074_.m_108560_();
		}
		UUID fallback = entity.getOwnerUuid().orElse(new UUID(0L, 0L));
		return DefaultPlayerSkin.m_118627_(fallback);
	}

	@Override
	public boolean m_5523_(ReplacementEntity entity, Frustum frustum, double x, double y, double z) {
		// Returns true even when the entity is outside the frustum, so visibility rests only on
		// m_20145_.
		return !entity.m_20145_();
	}

	private boolean isSlim(ReplacementEntity entity) {
		Minecraft client = Minecraft.m_91087_();
		if (client.f_91074_ != null) {
			// Comparing from the constant side means a null model name gives false, which selects
			// the wide model.
			return "slim".equals(client.f_91074_.m_108564_());
		}
		UUID fallback = entity.getOwnerUuid().orElse(new UUID(0L, 0L));
		return "slim".equals(DefaultPlayerSkin.m_118629_(fallback));
	}
}
