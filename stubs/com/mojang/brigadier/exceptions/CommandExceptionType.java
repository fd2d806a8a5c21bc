// Stand-in for the host's com.mojang.brigadier.exceptions.CommandExceptionType, written from this project's calls.
package com.mojang.brigadier.exceptions;

/** A kind of command error. */
public interface CommandExceptionType {
}
