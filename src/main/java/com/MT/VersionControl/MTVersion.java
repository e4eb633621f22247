package com.MT.VersionControl;

import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;

/**
 * Gives the game constants whose names changed between server versions. Particles and entity
 * types were renamed in 1.20.5, when the scale attribute was also added, and attributes lost
 * their "GENERIC_" prefix in 1.21.3. On older servers the old names are looked up by reflection,
 * so this class never touches a constant the running server lacks.
 */
public class MTVersion {

	private boolean newParticleNames;
	private boolean newAttributeNames;
	private boolean hasScale;

	private MTVersion(boolean newParticleNames, boolean newAttributeNames, boolean hasScale) {
		this.newParticleNames = newParticleNames;
		this.newAttributeNames = newAttributeNames;
		this.hasScale = hasScale;
	}

	/**
	 * Reads the server version and stores the result in MineMain.version.
	 */
	public static MTVersion determineVersion() {
		boolean newParticleNames = !MineMain.isServerOlderThan(1, 20, 5);
		boolean newAttributeNames = !MineMain.isServerOlderThan(1, 21, 3);
		// hasScale reuses the particle flag because the scale attribute arrived in 1.20.5, the
		// same version as the particle names.
		MineMain.version = new MTVersion(newParticleNames, newAttributeNames, newParticleNames);
		return MineMain.version;
	}

	/**
	 * True when the server uses all current names, so nothing is replaced.
	 */
	public boolean isRecent() {
		// hasScale equals newParticleNames, so this check already covers it.
		return newParticleNames && newAttributeNames;
	}

	public Particle getDustParticle() {
		return newParticleNames ? Particle.DUST : oldConstant(Particle.class, "REDSTONE");
	}

	public Particle getDrippingLavaParticle() {
		return newParticleNames ? Particle.DRIPPING_LAVA : oldConstant(Particle.class, "DRIP_LAVA");
	}

	public Particle getExplosionParticle() {
		return newParticleNames ? Particle.EXPLOSION : oldConstant(Particle.class, "EXPLOSION_LARGE");
	}

	public Particle getSmokeParticle() {
		return newParticleNames ? Particle.SMOKE : oldConstant(Particle.class, "SMOKE_NORMAL");
	}

	public EntityType getItemEntityType() {
		// Entity types were renamed in 1.20.5 along with particles, so the particle flag picks the
		// name here too.
		return newParticleNames ? EntityType.ITEM : oldConstant(EntityType.class, "DROPPED_ITEM");
	}

	public EntityType getMinecartChestEntityType() {
		return newParticleNames ? EntityType.CHEST_MINECART : oldConstant(EntityType.class, "MINECART_CHEST");
	}

	public Attribute getMaxHealthAttribute() {
		return newAttributeNames ? Attribute.MAX_HEALTH : oldConstant(Attribute.class, "GENERIC_MAX_HEALTH");
	}

	public Attribute getAttackAttribute() {
		return newAttributeNames ? Attribute.ATTACK_DAMAGE : oldConstant(Attribute.class, "GENERIC_ATTACK_DAMAGE");
	}

	/**
	 * Null on servers without the scale attribute; check canModifyEntitySize first.
	 */
	public Attribute getScaleAttribute() {
		if (!hasScale) {
			return null;
		}
		// Before 1.21.3 the scale attribute still had the "GENERIC_" prefix.
		return newAttributeNames ? Attribute.SCALE : oldConstant(Attribute.class, "GENERIC_SCALE");
	}

	public boolean canModifyEntitySize() {
		return hasScale;
	}

	/**
	 * Reads a public static field by name, for constants that exist only on older servers.
	 * Returns null if the field is missing.
	 */
	private static <T> T oldConstant(Class<T> type, String name) {
		try {
			// getField sees only public fields, and get(null) reads a static one. A wrong name or
			// type gives null, not an exception.
			return type.cast(type.getField(name).get(null));
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
	}
}
