package com.sylenix.quest;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * A player's state for a quest.
 */
public enum QuestState implements StringRepresentable {
	/**
	 * LOCKED until prerequisites and any activator letter allow activation.
	 */
	LOCKED("locked"),
	/**
	 * AVAILABLE covers manual-accept side quests offered to the player and repeatable quests whose
	 * cooldown has elapsed.
	 */
	AVAILABLE("available"),
	ACTIVE("active"),
	/**
	 * Every objective met, awaiting the player's send press before the quest becomes
	 * {@link #COMPLETE}. Only quests using the ready-to-send flow enter this state.
	 */
	READY_TO_SEND("ready_to_send"),
	COMPLETE("complete");

	/**
	 * Encodes through the lowercase serialized names, not the constant names.
	 */
	public static final Codec<QuestState> CODEC = StringRepresentable.fromEnum(QuestState::values);

	private final String name;

	QuestState(String name) {
		this.name = name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	/** Active or waiting to be sent. */
	public boolean isInProgress() {
		return this == ACTIVE || this == READY_TO_SEND;
	}
}
