package com.drasatia.piano;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.tools.ToolProvider;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A JNI check of native-lib's songs until the MainStage classes compile: the natives bind to the
 * class name, so a class of that name declaring just the song natives is compiled here and loaded
 * apart from the program, with a copy of the library of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Class<?> stage;

  @Before
  public void loadSongs() throws Exception {
    Path dir = folder.getRoot().toPath();
    String libName = System.mapLibraryName("native-lib");
    Path lib = Files.copy(Paths.get(System.getProperty("java.library.path"), libName), dir.resolve(libName));
    Path source = Files.createDirectories(dir.resolve("com/bravodor/mypianophone")).resolve("MainStage.java");
    Files.writeString(source, "package com.bravodor.mypianophone;\n"
        + "public class MainStage {\n"
        + "  static { System.load(\"" + lib + "\"); }\n"
        + "  public static native void loadSong(Object assets, String name);\n"
        + "  public static native int getSongLength(int song);\n"
        + "  public static native int getSongData(int song, int pos);\n"
        + "  public static native int getSongStar(int song);\n"
        + "}\n");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
    stage = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null).loadClass("com.bravodor.mypianophone.MainStage");
    stage.getMethod("loadSong", Object.class, String.class)
        .invoke(null, RuntimeEnvironment.getApplication().getAssets(), "s.mpp");
  }

  private int call(String name, int... args) throws Exception {
    Method method = args.length == 1 ? stage.getMethod(name, int.class) : stage.getMethod(name, int.class, int.class);
    return (Integer) (args.length == 1 ? method.invoke(null, args[0]) : method.invoke(null, args[0], args[1]));
  }

  @Test
  public void furEliseAnswersItsLengthNotesTimesAndStars() throws Exception {
    int song = 2; // 致爱丽丝-Fur Elise, the song selected at start
    assertEquals(84, call("getSongLength", song));
    assertEquals(1500, call("getSongData", song, 1)); // the lead-in ends as the first chord starts
    assertEquals(52, call("getSongData", song, 2));
    assertEquals(1720, call("getSongData", song, 3));
    // A4 over A3: one chord, so both entries carry the time of the chord after it
    assertEquals(45, call("getSongData", song, 18));
    assertEquals(33, call("getSongData", song, 20));
    assertEquals(call("getSongData", song, 19), call("getSongData", song, 21));
    assertEquals(1500 + 48 * 220, call("getSongData", song, 83));
    assertEquals(3, call("getSongStar", song));
  }

  @Test
  public void aSongWithoutNotesAndPositionsOutsideASongAnswerZero() throws Exception {
    int empty = 1; // A Time For Us
    assertEquals(0, call("getSongLength", empty));
    // the end time the stages read for a song: its last value, here position -1
    assertEquals(0, call("getSongData", empty, -1));
    assertEquals(0, call("getSongStar", empty));
    assertEquals(0, call("getSongData", 2, 84));
  }
}
