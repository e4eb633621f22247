// Stand-in for the game server's runtime: a player profile (id, name, skin) kept by head items.
package standin.inventory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class Profile implements PlayerProfile {

	private final UUID id;
	private final String name;
	private Textures textures = new Textures();
	/** The signed "textures" property as the game sends it (base64 text, kept as given). */
	private String texturesProperty;

	public Profile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public PlayerTextures getTextures() {
		return textures;
	}

	public void setTexturesProperty(String value) {
		this.texturesProperty = value;
	}

	@Override
	public Profile clone() {
		Profile p = new Profile(id, name);
		p.textures.skin = textures.skin;
		p.texturesProperty = texturesProperty;
		return p;
	}

	/** id, name and skin as plain values; read back by {@link #fromMap}. */
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<>();
		if (id != null) m.put("uuid", id.toString());
		if (name != null) m.put("name", name);
		if (textures.skin != null) m.put("skin", textures.skin.toString());
		if (texturesProperty != null) m.put("textures", texturesProperty);
		return m;
	}

	public static Profile fromMap(Map<?, ?> m) {
		Object id = m.get("uuid");
		Object name = m.get("name");
		Profile p = new Profile(id == null ? null : UUID.fromString(id.toString()), name == null ? null : name.toString());
		if (m.get("textures") != null) p.texturesProperty = m.get("textures").toString();
		Object skin = m.get("skin");
		if (skin != null) {
			try {
				p.textures.skin = new URL(skin.toString());
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("Bad skin address " + skin, e);
			}
		}
		return p;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Profile)) return false;
		Profile p = (Profile) o;
		return Objects.equals(id, p.id) && Objects.equals(name, p.name) && Objects.equals(texturesProperty, p.texturesProperty)
				&& Objects.equals(String.valueOf(textures.skin), String.valueOf(p.textures.skin));
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, texturesProperty, String.valueOf(textures.skin));
	}

	@Override
	public String toString() {
		return "Profile" + toMap();
	}

	private static final class Textures implements PlayerTextures {

		private URL skin;

		@Override
		public URL getSkin() {
			return skin;
		}

		@Override
		public void setSkin(URL skinUrl) {
			// Any URL is kept here without a check; CraftBukkit's textures reject a skin URL that
			// is not on the game's texture host with an IllegalArgumentException.
			this.skin = skinUrl;
		}

		@Override
		public boolean isEmpty() {
			return skin == null;
		}
	}
}
