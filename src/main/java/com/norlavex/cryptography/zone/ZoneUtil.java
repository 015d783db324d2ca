package com.norlavex.cryptography.zone;

import com.norlavex.cryptography.encoder.DecoderException;

import java.util.HashMap;
import java.util.Map;

public class ZoneUtil {

	/**
	 * The zone map for test mode: there is no zone content in TEST_MODE, so it is empty.
	 */
	public static Map<String, Zone> initialize() throws DecoderException {
		// A new mutable map on each call, so callers may add zones to it.
		return new HashMap<String, Zone>();
	}
}
