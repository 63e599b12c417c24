/*
 * Renders MirrorImageEntity with MirrorAllyRenderer's player model, armor layer, arm poses and
 * default skin, adding nothing of its own.
 */
package com.elrolor.spd.client.renderer.mob;

import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class MirrorImageRenderer extends MirrorAllyRenderer<MirrorImageEntity> {

    public MirrorImageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
