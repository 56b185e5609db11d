/*
 * Defines one method, onInitializeClient, for client-side setup code.
 */
package com.melrofen.forge.compat;

public interface ClientModInitializer {
	void onInitializeClient();
}
