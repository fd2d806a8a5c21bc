package com.sylenix.codex;

/** Codex/UI palette. */
public final class CodexTheme {

	/**
	 * Colours are 0xAARRGGBB, and a 0xFF alpha byte is fully opaque.
	 */
	private CodexTheme() {
	}

	// ========= Cover (dark leather, brass accents) =========
	public static final int COVER_BG = 0xFF3A2918;
	public static final int COVER_TOP = 0xFF4A3422;
	public static final int COVER_BOT = 0xFF241608;
	public static final int COVER_EDGE = 0xFF140A04;
	public static final int COVER_SEAM = 0xFF8A6A3E;

	public static final int BRASS = 0xFFC8883E;
	public static final int BRASS_HI = 0xFFF0C878;
	public static final int BRASS_LO = 0xFF6A4418;

	// ========= Page (parchment + dark ink) =========
	public static final int PAPER = 0xFFF3E9D2;
	public static final int PAPER_EDGE = 0xFFE0CFA6;
	public static final int PAPER_SHADOW = 0xFFC4AC74;
	public static final int PAPER_FOLD = 0xFFD8C394;

	public static final int INK = 0xFF231510; // main text

	// Secondary ink levels.
	public static final int INK_MUTED = 0xFF7A6648;
	public static final int INK_LIGHT = 0xFFA89066;
	public static final int INK_DISABLED = 0xFF8B7E6A;

	public static final int HEADING = 0xFF1B1008;

	// Single warm accent.
	public static final int ACCENT = 0xFFB96A28;
	public static final int ACCENT_DIM = 0xFF8F4E18;
	public static final int ACCENT_WASH = 0xFFD98A4A;

	public static final int RED_INK = 0xFFA8281A;
	public static final int RED_INK_LT = 0xFFC44A2A;

	/**
	 * The same yellow at alpha 0x80 (about 50%) and 0x40 (about 25%) lets the text underneath show
	 * through.
	 */
	public static final int INK_HIGHLIGHT = 0x80FFD060;
	public static final int INK_HIGHLIGHT_DIM = 0x40FFD060;

	// ========= Rules and dividers =========
	public static final int RULE = 0xFFBFA672;
	public static final int RULE_SOFT = 0xFFD4C094;

	// ========= Sidebar (aged tan bookcase panel) =========
	public static final int SIDEBAR_BG = 0xFFEAD9B0;
	public static final int SIDEBAR_ACTIVE = 0xFFE0C88A;

	// ========= Top tabs (pocket-book strip) =========
	public static final int TAB_BG = 0xFFD4BC82;
	public static final int TAB_ACTIVE = 0xFFF3E9D2; // matches PAPER — reads as "open page"
	public static final int TAB_INK = 0xFF3A2918; // matches COVER_BG

	// ========= Research Map =========
	// Node fills: locked, ready to research, unlocked.
	public static final int MAP_NODE_LOCKED = 0xFFD4C098;
	public static final int MAP_NODE_READY = 0xFFD9A347;
	public static final int MAP_NODE_UNLOCKED = 0xFF2F7A66;

	// Translucent dependency edge between nodes.
	public static final int MAP_EDGE = 0x8C2B1D14;

	/**
	 * Order defines position: index 0 is "Foundation" and index 7 is "Nuclear". Inserting a name
	 * shifts every later index.
	 */
	public static final String[] TIER_NAMES = {"Foundation", "Copper", "Steel", "Rotational", "Electrical", "Chemistry", "Automation", "Nuclear"};
}
