/*
 * A plain test ring with no behaviour of its own. While it is held in the off hand, ProcPower
 * raises every proc chance of its holder to 1.0.
 */
package com.elrolor.spd.item;

import net.minecraft.world.item.Item;

public class RingTestItem extends Item {
    public RingTestItem(Properties props) {
        super(props.stacksTo(1));
    }
}
