package com.briverio.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/** What reached the libgame stand-in: one line a call, "Name arg...", in the file GAME_ENGINE_LOG names. */
public class EngineLog {
	static final Path FILE = Paths.get(System.getenv("GAME_ENGINE_LOG"));

	public static void clear() throws IOException {
		Files.write(FILE, new byte[0]);
	}

	public static List<String> lines() throws IOException {
		return Files.exists(FILE) ? Files.readAllLines(FILE) : List.of();
	}

	/** The calls whose name matches names, a pattern such as "Pause|Resume". */
	public static List<String> calls(String names) throws IOException {
		return lines().stream().filter(l -> l.split(" ")[0].matches(names)).collect(Collectors.toList());
	}
}
