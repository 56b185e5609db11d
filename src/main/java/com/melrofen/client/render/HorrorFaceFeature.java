/*
 * Draws a dark gray box around the head of a ReplacementEntity at full brightness. In the
 * ATTACKING or APPARITION_RUSH state it also draws a kill.png quad over the box's front. Nothing
 * is drawn when m_20145_ is true. The head part's transform is applied inside a push/pop pair, so
 * the box follows the head's rotation. face turns four corners into one quad through vertex.
 */
package com.melrofen.client.render;

import com.melrofen.entity.ReplacementEntity;
import com.melrofen.entity.ReplacementState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class HorrorFaceFeature extends RenderLayer<ReplacementEntity, PlayerModel<ReplacementEntity>> {
	/**
	 * Texture of the front quad, shown only in the two attack states.
	 */
	private static final ResourceLocation KILL_FACE = new ResourceLocation("melrofen", "textures/gui/kill.png");
	/**
	 * A plain white texture, so the vertex colour alone sets the box's colour.
	 */
	private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/misc/white.png");
	/**
	 * The box spans 0.572 units on every axis: x and z from -0.286 to 0.286, and y from -0.536 to
	 * 0.036. These are coordinates in the head's space after m_104299_ applies its transform.
	 */
	private static final float MIN = -0.286F;
	private static final float MAX = 0.286F;
	private static final float TOP = -0.536F;
	private static final float BOTTOM = 0.036F;

	public HorrorFaceFeature(RenderLayerParent<ReplacementEntity, PlayerModel<ReplacementEntity>> context) {
		super(context);
	}

	/**
	 * The early return comes before the push, so the pose stack stays balanced on both paths.
	 */
	@Override
	public void m_6494_(PoseStack matrices, MultiBufferSource providers, int light, ReplacementEntity entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
		if (entity.m_20145_()) {
			return;
		}
		// Pairs with the pop at the end; without it the head transform would carry into anything
		// drawn later with these matrices.
		matrices.m_85836_();
		m_117386_().f_102808_.m_104299_(matrices);
		PoseStack.Pose entry = matrices.m_85850_();
		Matrix4f position = entry.m_252922_();
		Matrix3f normal = entry.m_252943_();
		// Packed light with block and sky both at the maximum of 15 (0xF0 in each half), so world
		// lighting does not darken the box.
		int fullBright = 0xF000F0;

		// Gray box around the head
		VertexConsumer gray = providers.m_6299_(RenderType.m_110473_(WHITE));
		// Six faces, in order -z, +z, -x, +x, the TOP plane and the BOTTOM plane, each with its
		// outward normal. The colour 46, 47, 50 tints the white texture gray. MIN and -MAX are the
		// same value.
		face(gray, position, normal, MIN, TOP, MIN, MAX, TOP, MIN, MAX, BOTTOM, MIN, MIN, BOTTOM, MIN, 0.0F,0.0F,-1.0F, 46, 47, 50, fullBright);
		face(gray, position, normal, MAX, TOP, MAX, MIN, TOP, MAX, MIN, BOTTOM, MAX, MAX, BOTTOM, MAX, 0.0F,0.0F,1.0F, 46, 47, 50, fullBright);
		face(gray, position, normal, MIN, TOP, MAX, MIN, TOP, -MAX, MIN, BOTTOM, -MAX, MIN, BOTTOM, MAX, -1.0F,0.0F,0.0F, 46, 47, 50, fullBright);
		face(gray, position, normal, MAX, TOP, -MAX, MAX, TOP, MAX, MAX, BOTTOM, MAX, MAX, BOTTOM, -MAX, 1.0F,0.0F,0.0F, 46, 47, 50, fullBright);
		face(gray, position, normal, MIN, TOP, MAX, MAX, TOP, MAX, MAX, TOP, -MAX, MIN, TOP, -MAX, 0.0F,-1.0F,0.0F, 46, 47, 50, fullBright);
		face(gray, position, normal, MIN, BOTTOM, -MAX, MAX, BOTTOM, -MAX, MAX, BOTTOM, MAX, MIN, BOTTOM, MAX, 0.0F,1.0F,0.0F, 46, 47, 50, fullBright);

		if (entity.getReplacementState() == ReplacementState.ATTACKING || entity.getReplacementState() == ReplacementState.APPARITION_RUSH) {
			VertexConsumer expression = providers.m_6299_(RenderType.m_110473_(KILL_FACE));
			// Just in front of the box's front face
			float front = -0.289F;
			// A white vertex colour of 255, 255, 255 leaves the texture's own colours unchanged.
			face(expression, position, normal, MIN, TOP, front, MAX, TOP, front, MAX, BOTTOM, front, MIN, BOTTOM, front, 0.0F,0.0F,-1.0F, 255, 255, 255, fullBright);
		}
		matrices.m_85849_();
	}

	/**
	 * Emits the corners in the given order with UVs (0,0), (1,0), (1,1), (0,1). The first corner
	 * gets the texture's top-left, so the corner order sets the image's orientation.
	 */
	private static void face(
			VertexConsumer consumer,
			Matrix4f position,
			Matrix3f normal,
			float x1,
			float y1,
			float z1,
			float x2,
			float y2,
			float z2,
			float x3,
			float y3,
			float z3,
			float x4,
			float y4,
			float z4,
			float nx,
			float ny,
			float nz,
			int red,
			int green,
			int blue,
			int light
	) {
		vertex(consumer, position, normal, x1, y1, z1, 0.0F, 0.0F, nx, ny, nz, red, green, blue, light);
		vertex(consumer, position, normal, x2, y2, z2, 1.0F, 0.0F, nx, ny, nz, red, green, blue, light);
		vertex(consumer, position, normal, x3, y3, z3, 1.0F, 1.0F, nx, ny, nz, red, green, blue, light);
		vertex(consumer, position, normal, x4, y4, z4, 0.0F, 1.0F, nx, ny, nz, red, green, blue, light);
	}

	private static void vertex(
			VertexConsumer consumer,
			Matrix4f position,
			Matrix3f normal,
			float x,
			float y,
			float z,
			float u,
			float v,
			float nx,
			float ny,
			float nz,
			int red,
			int green,
			int blue,
			int light
	) {
		// The pose matrix transforms the position and the normal matrix transforms the normal.
		// Alpha is fixed at 255, and the chained calls follow the element order of the entity
		// vertex format.
		consumer
				.m_252986_(position, x, y, z)
				.m_6122_(red, green, blue, 255)
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light)
				.m_252939_(normal, nx, ny, nz)
				.m_5752_();
	}
}
