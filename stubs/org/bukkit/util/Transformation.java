// Stand-in for the game server API (org.bukkit.util): a display entity's translation, rotations and scale.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
	private final Vector3f translation;
	private final Quaternionf leftRotation;
	private final Vector3f scale;
	private final Quaternionf rightRotation;

	/**
	 * Unlike Bukkit, which rejects null arguments, this stub stores them unchecked, and a null
	 * part then makes equals and hashCode throw.
	 */
	public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
		this.translation = translation;
		this.leftRotation = leftRotation;
		this.scale = scale;
		this.rightRotation = rightRotation;
	}

	public Vector3f getTranslation() { return translation; }
	public Quaternionf getLeftRotation() { return leftRotation; }
	public Vector3f getScale() { return scale; }
	public Quaternionf getRightRotation() { return rightRotation; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Transformation t && t.translation.equals(translation) && t.leftRotation.equals(leftRotation)
				&& t.scale.equals(scale) && t.rightRotation.equals(rightRotation);
	}

	@Override
	public int hashCode() {
		return translation.hashCode() * 31 + scale.hashCode();
	}

	@Override
	public String toString() {
		return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + "}";
	}
}
