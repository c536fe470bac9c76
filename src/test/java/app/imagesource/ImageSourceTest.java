package app.imagesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private static byte[] bytesOf(ImageSource source) throws Exception {
    return BuildersKt.<byte[]>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> source.getBytes(c));
  }

  private static byte[] utf8(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  @Test
  public void readsTheSourceTheSchemaNames() throws Exception {
    File file = folder.newFile("photo.png");
    Files.write(file.toPath(), utf8("file bytes"));
    ImageSource fromFile = ImageSource.FACTORY.create(Map.of("schema", 2, "source", file.getPath()), name -> null);
    assertArrayEquals(utf8("file bytes"), bytesOf(fromFile));
    assertEquals(".jpeg", fromFile.getSuffix());

    // an asset is a range of a larger file (the APK): only the range is read
    File apk = folder.newFile("app.apk");
    Files.write(apk.toPath(), utf8("HEADasset bytesTAIL"));
    List<String> looked = new ArrayList<>();
    ImageSource fromAsset = ImageSource.FACTORY.create(
        Map.of("schema", 1, "source", "flutter_assets/logo.png", "suffix", ".png"),
        name -> {
          looked.add(name);
          try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY), 4, 11);
          } catch (FileNotFoundException e) {
            throw new AssertionError(e);
          }
        });
    assertArrayEquals(utf8("asset bytes"), bytesOf(fromAsset));
    assertEquals(List.of("flutter_assets/logo.png"), looked);
    assertEquals(".png", fromAsset.getSuffix());

    byte[] raw = {1, 2, 3};
    assertArrayEquals(raw, bytesOf(ImageSource.FACTORY.create(Map.of("schema", 3, "source", raw), name -> null)));

    // no schema, or one the factory does not know, means a network image
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/image.jpeg", exchange -> {
      exchange.sendResponseHeaders(200, 10);
      exchange.getResponseBody().write(utf8("http bytes"));
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.jpeg";
      assertArrayEquals(utf8("http bytes"), bytesOf(ImageSource.FACTORY.create(Map.of("source", url), name -> null)));
      ImageSource unknown = ImageSource.FACTORY.create(Map.of("schema", 9, "source", url), name -> null);
      assertTrue(unknown instanceof StringImageSource);
      assertArrayEquals(utf8("http bytes"), bytesOf(unknown));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void failsOnASourceThatCannotBeRead() {
    File missing = new File(folder.getRoot(), "missing.png");
    assertThrows(FileNotFoundException.class,
        () -> bytesOf(ImageSource.FACTORY.create(Map.of("schema", 2, "source", missing.getPath()), name -> null)));
    assertThrows(IllegalArgumentException.class,
        () -> bytesOf(ImageSource.FACTORY.create(Map.of("source", "no url"), name -> null)));
  }
}
