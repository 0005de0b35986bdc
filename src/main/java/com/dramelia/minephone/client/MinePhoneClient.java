package com.dramelia.minephone.client;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entrypoint del cliente.
 */
public class MinePhoneClient implements ClientModInitializer {

	/**
	 * Public so other client classes can log under the same "dramelia_minephone" name.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger("dramelia_minephone");

	@Override
	public void onInitializeClient() {
		LOGGER.info("[MinePhone] Mod de cliente cargado (MC 26.2).");
	}
}
