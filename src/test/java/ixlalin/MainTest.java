/*
 * Checks that Main.copyAllNatives fills the natives folder under APPDATA from the /natives
 * resources, leaving a file that is already there alone. It empties the folder, plants one marker
 * file, runs the copy and then compares each copied file's size with its resource.
 */
package ixlalin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class MainTest {

	static final String[] NATIVES = { "jinput-dx8.dll", "jinput-dx8_64.dll", "jinput-raw_64.dll", "jinput-raw.dll",
			"lwjgl.dll", "lwjgl64.dll", "OpenAL32.dll", "OpenAL64.dll" };

	@Test
	public void copiesTheMissingNativesAndKeepsTheOnesThere() throws IOException {
		File dir = new File(System.getenv("APPDATA") + "/ixlalin/natives");
		dir.mkdirs();
		for (String name : NATIVES)
			new File(dir, name).delete();
		// lwjgl64.dll is seeded with marker text so the last assertion can tell whether the copy
		// overwrote it.
		Files.writeString(new File(dir, "lwjgl64.dll").toPath(), "kept");

		Main.copyAllNatives();

		for (String name : NATIVES) {
			if (!name.equals("lwjgl64.dll"))
				assertEquals(name, Main.class.getResourceAsStream("/natives/" + name).readAllBytes().length,
						new File(dir, name).length());
		}
		assertEquals("kept", Files.readString(new File(dir, "lwjgl64.dll").toPath()));
	}
}
