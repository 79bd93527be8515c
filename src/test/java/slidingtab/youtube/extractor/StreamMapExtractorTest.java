/*
 * Robolectric tests of the watch-page parsing chain on fixture files. page() reads a saved watch
 * page from the youtube fixture folder and parses it with WatchPageExtractor. StreamMapExtractor
 * turns the result into a VideoInfo with one MediaItem per itag. SignatureExtractor, given the
 * decryptor that PlayerUrlExtractor loads, builds each stream's final URL. SiteServer.serve is
 * called with the fixture folder once before the tests.
 */
package slidingtab.youtube.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import site.SiteServer;
import slidingtab.loader.LoaderConfig;
import slidingtab.signature.SignatureDecryptor;
import slidingtab.youtube.format.MediaItem;
import slidingtab.youtube.format.VideoInfo;

/** Stream-map parsing, the age gate and the signature paths, on the youtube fixture site. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamMapExtractorTest {
    /**
     * The relative path resolves against the working directory, so the tests must run from the
     * project root.
     */
    private static final File SITE = new File("src/test/resources/site/youtube");
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh LoaderConfig.
     */
    private final LoaderConfig config = new LoaderConfig();

    @BeforeClass
    public static void serve() throws Exception {
        SiteServer.serve(SITE);
    }

    private WatchPageExtractor.WatchPageResult page(String videoId) throws Exception {
        // The fixture file's name is the page's path and query, "watch?v=" included.
        File file = new File(SITE, "www.youtube.com/watch?v=" + videoId);
        return new WatchPageExtractor(config).parseWatchPage(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void streamMapGivesOneItemPerItagAndTheAgeGateIsTold() throws Exception {
        WatchPageExtractor.WatchPageResult page = page("clip1");
        assertTrue(page.parsed);
        assertFalse(page.ageGated);
        VideoInfo info = new StreamMapExtractor(config).extractFromWatchPage("clip1", page);
        assertEquals("Clip One", info.getTitle());
        assertEquals("https://www.youtube.com/yts/jsbin/player-clip1/base.js", info.getPlayerUrl());
        MediaItem hd = info.getStream("22");
        assertEquals("https://www.youtube.com/videoplayback?id=22", hd.getUrl());
        assertEquals("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", hd.getType());
        // Itag 22 carries a plain signature, while itag 18 has only an encrypted one and so no
        // plain signature until it is deciphered.
        assertEquals("PLAIN22", hd.getSignature());
        assertEquals("81GISqq", info.getStream("18").getEncryptedSignature());
        assertNull(info.getStream("18").getSignature());
        // The file namer uses the title plus ".mp4"; only the name is checked, not the folder.
        assertEquals("Clip One.mp4", info.getTitleFileNamer().resolveFile(new File("d"), hd).getName());

        // an entry without a url is no stream: a map of only such entries is unsupported
        WatchPageExtractor.WatchPageResult urlless = new WatchPageExtractor(config)
                .parseWatchPage("ytplayer.config = {\"args\":{\"url_encoded_fmt_stream_map\":\"itag=22&sig=X\"}};");
        assertTrue(urlless.parsed);
        // The page parses, but with no usable stream the extractor returns null.
        assertNull(new StreamMapExtractor(config).extractFromWatchPage("x", urlless));

        WatchPageExtractor.WatchPageResult aged = page("aged1");
        // The age-gated page is reported as gated and not parsed.
        assertFalse(aged.parsed);
        assertTrue(aged.ageGated);
    }

    @Test
    public void signatureIsPlainDecipheredOrMissing() throws Exception {
        VideoInfo info = new StreamMapExtractor(config).extractFromWatchPage("clip1", page("clip1"));
        SignatureDecryptor decryptor = new PlayerUrlExtractor(config).loadPlayerScript(info, null);
        SignatureExtractor signatures = new SignatureExtractor(config);
        // A plain signature is appended to the stream URL as "&signature=".
        assertEquals("https://www.youtube.com/videoplayback?id=22&signature=PLAIN22",
                signatures.extractSignature(decryptor, info, info.getStream("22")).url);
        // Itag 18's encrypted signature comes back deciphered as SIG18 on the fixture media URL.
        assertEquals("http://media.test/v18.mp4?id=18&signature=SIG18",
                signatures.extractSignature(decryptor, info, info.getStream("18")).url);

        MediaItem signed = new MediaItem("5", "http://media.test/v5?signature=OK", null, null, null);
        // A URL that already has signature= is returned unchanged, even with a null decryptor.
        assertEquals(signed.getUrl(), signatures.extractSignature(null, info, signed).url);
        MediaItem unsigned = new MediaItem("5", "http://media.test/v5?id=5", null, null, null);
        // With no signature of any kind, found is false.
        assertFalse(signatures.extractSignature(decryptor, info, unsigned).found);
    }
}
