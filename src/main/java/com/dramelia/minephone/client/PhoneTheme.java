/*
 * Lists six phone color themes, each with a label and four ARGB colors whose 0xFF alpha makes them
 * fully opaque. A theme is looked up by an integer id.
 */
package com.dramelia.minephone.client;

public enum PhoneTheme {
	OSCURO("Oscuro", 0xFF0A101C, 0xFF101C30, 0xFF2DD4A7, 0xFF7C4DFF),
	TEAL("Teal", 0xFF06201F, 0xFF0E3030, 0xFF14B8A6, 0xFF0EA5E9),
	COLORIDO("Colorido", 0xFF4A123E, 0xFF2C1A5E, 0xFFFF6FB5, 0xFFC084FC),
	OCEANO("Oceano", 0xFF071A2F, 0xFF0B2A4A, 0xFF38BDF8, 0xFF6366F1),
	ATARDECER("Atardecer", 0xFF2B0F1E, 0xFF4A1D2E, 0xFFFB923C, 0xFFF472B6),
	BOSQUE("Bosque", 0xFF0A1F14, 0xFF123524, 0xFF4ADE80, 0xFF14B8A6);

	private final String label;
	private final int backgroundTop;
	private final int backgroundBottom;
	private final int accent;
	private final int secondary;

	PhoneTheme(String label, int backgroundTop, int backgroundBottom, int accent, int secondary) {
		this.label = label;
		this.backgroundTop = backgroundTop;
		this.backgroundBottom = backgroundBottom;
		this.accent = accent;
		this.secondary = secondary;
	}

	public String label() { return label; }
	public int backgroundTop() { return backgroundTop; }
	public int backgroundBottom() { return backgroundBottom; }
	public int accent() { return accent; }
	public int secondary() { return secondary; }

	public static PhoneTheme byId(int id) {
		PhoneTheme[] themes = values();
		// floorMod wraps any id into range: 6 gives OSCURO, 7 gives TEAL, -1 gives BOSQUE. The
		// declaration order defines the ids, so reordering the constants changes which theme a
		// saved number selects.
		return themes[Math.floorMod(id, themes.length)];
	}
}
