/*
 * Groups a list of child blocks into one block, tagged with a ContainerKind.
 */
package com.sylenix.codex.content;

import java.util.List;

public record BlockContainer(List<CodexBlock> children, ContainerKind kind) implements CodexBlock {}
