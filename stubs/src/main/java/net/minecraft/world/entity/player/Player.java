// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: inventory (its selected hotbar slot is the main hand), abilities, food, experience, stats,
 * attack charge, item use (Start/Tick/Finish/Stop events), block clicks (RightClickBlock, LeftClickBlock)
 * and melee attack (AttackEntityEvent, CriticalHitEvent, then a player-attack hit).
 */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    protected final StatsCounter stats = new StatsCounter();
    private final List<Component> receivedMessages = new ArrayList<>();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int attackStrengthTicks;
    private ItemStack usedItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int usedItemRemaining;
    private int lastUseTick = -1;
    public final InventoryMenu inventoryMenu = new InventoryMenu(this);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Component getName() { return Component.literal(gameProfile.name()); }

    public String getScoreboardName() { return gameProfile.name(); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean isSpectator() { return false; }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public FoodData getFoodData() { return foodData; }

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    /** Chat or action-bar message to this player (kept in order). */
    public void displayClientMessage(Component message, boolean overlay) { receivedMessages.add(message); }

    public void sendSystemMessage(Component message) { receivedMessages.add(message); }

    public List<Component> getReceivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void awardStat(Stat<?> stat, int amount) { stats.increment(stat, amount); }

    // Experience

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + points, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + f / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) { experienceProgress = 0.0F; totalExperience = 0; }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // Hands: the main hand is the selected hotbar slot

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.getNonEquipmentItems().set(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /** Ammo for a bow or crossbow: a held arrow first, then the inventory; creative players always have one. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem w)) return ItemStack.EMPTY;
        Predicate<ItemStack> ammo = w.getAllSupportedProjectiles();
        if (ammo.test(getItemInHand(InteractionHand.OFF_HAND))) return getItemInHand(InteractionHand.OFF_HAND);
        if (ammo.test(getItemInHand(InteractionHand.MAIN_HAND))) return getItemInHand(InteractionHand.MAIN_HAND);
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inventory.getItem(i);
            if (ammo.test(s)) return s;
        }
        return hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    // Attack charge

    public float getCurrentItemAttackStrengthDelay() {
        AttributeInstance speed = getAttribute(Attributes.ATTACK_SPEED);
        double value = speed == null ? 4.0 : speed.getValue();
        return (float) (1.0 / value * 20.0);
    }

    /** How charged the next swing is, 0-1: ticks since the last swing (plus partialTick) over the attack delay. */
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicks + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicks = 0; }

    /**
     * Melee attack as the game does it: AttackEntityEvent (cancel = no attack); damage from ATTACK_DAMAGE
     * scaled by the charge (0.2 + 0.8 x charge^2); CriticalHitEvent (vanilla critical:
     * full charge while falling, 1.5x); then the target is hurt with a player-attack source (the pre-swing charge
     * still reads during the hit), the charge is reset, and the player spends 0.1 exhaustion.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        AttributeInstance dmgAttr = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = dmgAttr == null ? 1.0F : (float) dmgAttr.getValue();
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        boolean vanillaCrit = strength > 0.9F && fallDistance > 0.0 && !onGround() && !isInWater()
                && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        CriticalHitEvent crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, 1.5F, vanillaCrit));
        if (crit.isCriticalHit()) damage *= crit.getDamageMultiplier();
        DamageSource source = damageSources().playerAttack(this);
        boolean hurt = target.hurtServer(server, source, damage);
        resetAttackStrengthTicker();
        if (hurt) {
            if (target instanceof LivingEntity living) setLastHurtMob(living);
            causeFoodExhaustion(0.1F);
        }
    }

    // Item use

    /**
     * Right-click with the item in the hand, as the server handles it: RightClickItem (cancel = nothing
     * happens), then the item's use; a result that replaced the stack is put back in the hand.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        return stack.use(level(), this, hand);
    }

    /** Right-click on an entity: EntityInteract (cancel = nothing), the entity's interact, then the item's interactLivingEntity. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (target instanceof LivingEntity living && !stack.isEmpty()) return stack.interactLivingEntity(this, living, hand);
        return InteractionResult.PASS;
    }

    /**
     * Right-click on a block, as the server handles it: RightClickBlock (cancel = nothing happens), then the
     * item's useOn (no block of the stand-in or the mod answers a click itself).
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    /**
     * Left-click on a block held until it breaks (the digging time is not counted): LeftClickBlock START
     * (cancel = nothing happens), then as the server breaks it: the block's playerWillDestroy, its removal
     * and, for a survival player, the block's playerDestroy with the held tool.
     */
    public boolean breakBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) return false;
        Level level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || (state.getDestroySpeed(level, pos) < 0.0F && !isCreative())) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, this);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !isCreative()) state.getBlock().playerDestroy(level, this, pos, state, blockEntity, getMainHandItem().copy());
        return removed;
    }

    /** Starts using the item in the hand: LivingEntityUseItemEvent.Start may cancel or change the duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Start(this, stack, hand, stack.getUseDuration(this)));
        if (start.isCanceled() || start.getDuration() < 0) return;
        usedItem = stack;
        usedHand = hand;
        usedItemRemaining = start.getDuration();
    }

    public boolean isUsingItem() { return !usedItem.isEmpty(); }

    public ItemStack getUseItem() { return usedItem; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getUseItemRemainingTicks() { return usedItemRemaining; }

    public int getTicksUsingItem() { return isUsingItem() ? usedItem.getUseDuration(this) - usedItemRemaining : 0; }

    public void stopUsingItem() {
        usedItem = ItemStack.EMPTY;
        usedItemRemaining = 0;
    }

    /** Letting go of use early (bow release): LivingEntityUseItemEvent.Stop (cancel = no release), then releaseUsing. */
    public void releaseUsingItem() {
        if (!usedItem.isEmpty()) {
            LivingEntityUseItemEvent.Stop stop = NeoForge.EVENT_BUS.post(
                    new LivingEntityUseItemEvent.Stop(this, usedItem, usedItemRemaining));
            if (!stop.isCanceled()) usedItem.releaseUsing(level(), this, usedItemRemaining);
        }
        stopUsingItem();
    }

    /**
     * One tick of use: LivingEntityUseItemEvent.Tick (its duration becomes the remaining ticks; cancel
     * stops), the item's onUseTick, and when the count reaches 0 completeUsingItem. Runs once per tick.
     */
    protected void updatingUsingItem() {
        if (tickCount == lastUseTick) return;
        lastUseTick = tickCount;
        if (usedItem.isEmpty()) return;
        if (!ItemStack.isSameItem(getItemInHand(usedHand), usedItem)) { stopUsingItem(); return; }
        usedItem = getItemInHand(usedHand);
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Tick(this, usedItem, usedItemRemaining));
        usedItemRemaining = tick.isCanceled() ? -1 : tick.getDuration();
        if (usedItemRemaining > 0) usedItem.onUseTick(level(), this, usedItemRemaining);
        if (--usedItemRemaining <= 0 && !level().isClientSide() && !(usedItem.getItem() instanceof net.minecraft.world.item.CrossbowItem))
            completeUsingItem();
    }

    /** The use ran its full duration: finishUsingItem, then LivingEntityUseItemEvent.Finish may swap the result put in the hand. */
    protected void completeUsingItem() {
        if (usedItem.isEmpty()) return;
        ItemStack original = usedItem.copy();
        InteractionHand hand = usedHand;
        ItemStack result = usedItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Finish(this, original, usedItemRemaining, result));
        result = finish.getResultStack();
        stopUsingItem();
        if (result != getItemInHand(hand)) setItemInHand(hand, result);
    }

    // Ticking

    public void tick() {
        attackStrengthTicks++;
        super.tick();
        updatingUsingItem();
        if (!level().isClientSide()) {
            foodData.tick(this);
            touchNearbyEntities();
        }
    }

    private void touchNearbyEntities() {
        AABB box = getBoundingBox().inflate(1.0, 0.5, 1.0);
        for (Entity e : level().getEntities(this, box, e -> !e.isRemoved())) e.playerTouch(this);
    }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public ItemStack getWeaponItem() { return getMainHandItem(); }
}
