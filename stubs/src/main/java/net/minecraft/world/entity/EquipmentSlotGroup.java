// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

/** The slot groups an enchantment works in (the "slots" field of an enchantment file). */
public enum EquipmentSlotGroup {
    ANY("any"), MAINHAND("mainhand"), OFFHAND("offhand"), HAND("hand"), FEET("feet"), LEGS("legs"),
    CHEST("chest"), HEAD("head"), ARMOR("armor"), BODY("body");

    private final String name;

    EquipmentSlotGroup(String name) { this.name = name; }

    public String getSerializedName() { return name; }

    public static EquipmentSlotGroup bySerializedName(String name) {
        for (EquipmentSlotGroup g : values()) if (g.name.equals(name)) return g;
        throw new IllegalArgumentException("Unknown slot group: " + name);
    }

    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case MAINHAND -> slot == EquipmentSlot.MAINHAND;
            case OFFHAND -> slot == EquipmentSlot.OFFHAND;
            case HAND -> slot.getType() == EquipmentSlot.Type.HAND;
            case FEET -> slot == EquipmentSlot.FEET;
            case LEGS -> slot == EquipmentSlot.LEGS;
            case CHEST -> slot == EquipmentSlot.CHEST;
            case HEAD -> slot == EquipmentSlot.HEAD;
            case ARMOR -> slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
            case BODY -> slot == EquipmentSlot.BODY;
        };
    }
}
