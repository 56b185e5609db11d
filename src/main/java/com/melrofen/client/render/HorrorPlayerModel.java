/*
 * Package-private player model that reposes a ReplacementEntity after the standard setup,
 * according to its ReplacementState. In the three rush and attack states, body, arms and legs
 * swing from sines and cosines of animationProgress at unrelated frequencies. ATTACKING adds an
 * eased lean over its first 9 state ticks. In every state except VOICE_DETECTED the head spins by
 * angles that keep growing. Outer layer parts are recopied after each change so they stay aligned.
 */
package com.melrofen.client.render;

import com.melrofen.entity.ReplacementEntity;
import com.melrofen.entity.ReplacementState;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

final class HorrorPlayerModel extends PlayerModel<ReplacementEntity> {
	HorrorPlayerModel(ModelPart root, boolean slim) {
		super(root, slim);
	}

	@Override
	public void m_6973_(ReplacementEntity entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		// Runs first so the standard pose exists; the assignments below overwrite it.
		super.m_6973_(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);

		ReplacementState state = entity.getReplacementState();
		if (state == ReplacementState.FINAL_RUSH
				|| state == ReplacementState.ATTACKING
				|| state == ReplacementState.APPARITION_RUSH) {
			float frenzy = animationProgress;
			// Scales every swing: full size in ATTACKING and APPARITION_RUSH, 72% in FINAL_RUSH.
			// For example, the 1.72 arm amplitude becomes about 1.24.
			float attackBoost = state == ReplacementState.ATTACKING || state == ReplacementState.APPARITION_RUSH ? 1.0F : 0.72F;
			// These four oscillators are shared. The two arms, and likewise the two legs, use them
			// with swapped roles and flipped signs, so paired limbs move out of step.
			float armSnapA = (float) Math.sin(frenzy * 9.71F);
			float armSnapB = (float) Math.cos(frenzy * 13.37F);
			float legSnapA = (float) Math.sin(frenzy * 11.83F + 1.4F);
			float legSnapB = (float) Math.cos(frenzy * 15.19F - 0.8F);

			// Body
			f_102810_.f_104203_ = 0.22F + (float) Math.sin(frenzy * 7.31F) * 0.38F * attackBoost;
			f_102810_.f_104204_ = (float) Math.cos(frenzy * 10.43F) * 0.42F * attackBoost;
			f_102810_.f_104205_ = (float) Math.sin(frenzy * 12.89F) * 0.25F * attackBoost;

			// Right and left arm
			f_102811_.f_104203_ = -1.05F + armSnapA * 1.72F * attackBoost;
			f_102811_.f_104204_ = -0.28F + armSnapB * 1.18F * attackBoost;
			f_102811_.f_104205_ = armSnapA * armSnapB * 1.34F * attackBoost;
			f_102812_.f_104203_ = -0.82F - armSnapB * 1.88F * attackBoost;
			f_102812_.f_104204_ = 0.24F - armSnapA * 1.26F * attackBoost;
			f_102812_.f_104205_ = -armSnapA * armSnapB * 1.42F * attackBoost;

			// Right and left leg
			f_102813_.f_104203_ = legSnapA * 1.48F * attackBoost;
			f_102813_.f_104204_ = legSnapB * 0.68F * attackBoost;
			f_102813_.f_104205_ = legSnapA * legSnapB * 0.76F * attackBoost;
			f_102814_.f_104203_ = -legSnapB * 1.56F * attackBoost;
			f_102814_.f_104204_ = -legSnapA * 0.72F * attackBoost;
			f_102814_.f_104205_ = -legSnapA * legSnapB * 0.82F * attackBoost;

			// Outer layers follow their base parts
			f_103375_.m_104315_(f_102811_);
			// Without these copies the outer layers would keep the pose that super set.
			f_103374_.m_104315_(f_102812_);
			f_103377_.m_104315_(f_102813_);
			f_103376_.m_104315_(f_102814_);
			f_103378_.m_104315_(f_102810_);
		}

		if (state == ReplacementState.ATTACKING) {
			// Eases over 9 state ticks with smoothstep 3p² - 2p³. At 3 ticks, p = 0.333 and snap =
			// 0.259, so the body leans a further 0.135.
			float progress = Math.min(1.0F, entity.getClientStateTicks() / 9.0F);
			float snap = progress * progress * (3.0F - 2.0F * progress);
			f_102810_.f_104203_ += snap * 0.52F;
			f_102811_.f_104203_ -= snap * 0.78F;
			f_102812_.f_104203_ -= snap * 0.92F;
			// Recopied because the += changes come after the earlier copies; the legs are
			// unchanged here, so their layers are not recopied.
			f_103375_.m_104315_(f_102811_);
			f_103374_.m_104315_(f_102812_);
			f_103378_.m_104315_(f_102810_);
		}
		if (state != ReplacementState.VOICE_DETECTED) {
			// The angles are never wrapped and grow with animationProgress. At 10, yaw is 13.7
			// plus a sine wobble. In VOICE_DETECTED the head keeps the pose from super.
			float ghostTime = animationProgress;
			f_102808_.f_104204_ = ghostTime * 1.37F + (float) Math.sin(ghostTime * 4.91F) * 0.82F;
			f_102808_.f_104203_ = ghostTime * -1.11F + (float) Math.cos(ghostTime * 3.73F) * 1.06F;
			f_102808_.f_104205_ = ghostTime * 1.69F + (float) Math.sin(ghostTime * 6.17F) * 0.91F;
		}
		// Runs in every state, so this part matches the head after any override above.
		f_102809_.m_104315_(f_102808_);
	}
}
