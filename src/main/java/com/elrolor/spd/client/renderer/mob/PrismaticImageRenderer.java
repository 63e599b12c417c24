/*
 * Renders PrismaticImageEntity with MirrorAllyRenderer's player model, armor layer, arm poses and
 * default skin, adding nothing of its own.
 */
package com.elrolor.spd.client.renderer.mob;

import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class PrismaticImageRenderer extends MirrorAllyRenderer<PrismaticImageEntity> {

    public PrismaticImageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
