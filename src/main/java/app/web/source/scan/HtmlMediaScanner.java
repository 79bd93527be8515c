/*
 * Finds downloadable media in a page by running an HtmlTagScanner on a new thread and filtering
 * what it reports. Anchors, iframes and embeds are kept when the MediaTypeResolver gives a kind
 * other than Unsupported; video tags are kept as MediaFile when their scheme is http or https;
 * image tags are dropped. Each kept item and the final onScanFinished are delivered on the
 * handler's looper, the main looper by default. stop only sets a flag that makes the scanner
 * callback ignore later tags.
 */
package app.web.source.scan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class HtmlMediaScanner {

    public interface ScanListener {
        void onScanFinished();
        void onMedia(MediaInfo media);
    }

    public interface MediaTypeResolver {
        MediaKind resolveKind(Uri uri);
    }

    private Handler handler;
    private HtmlTagScanner tagScanner;
    private boolean running;
    private ScanListener listener;
    /**
     * Volatile because stop writes it on the caller's thread while the scan thread reads it for
     * each tag.
     */
    private volatile boolean cancelled;
    private MediaTypeResolver typeResolver;

    public HtmlMediaScanner(Handler handler, HtmlTagScanner tagScanner, MediaTypeResolver typeResolver, ScanListener listener) {
        this.handler = handler;
        this.typeResolver = typeResolver;
        this.tagScanner = tagScanner;
        this.listener = listener;
    }

    public HtmlMediaScanner(HtmlTagScanner tagScanner, MediaTypeResolver typeResolver, ScanListener listener) {
        this(new Handler(Looper.getMainLooper()), tagScanner, typeResolver, listener);
    }

    static class ScannedMedia implements MediaInfo {
        private MediaKind kind;
        private Uri uri;
        private String label;

        public ScannedMedia(MediaKind kind, Uri uri, String label) {
            this.kind = kind;
            this.uri = uri;
            this.label = label;
        }

        @Override
        public MediaKind getKind() {
            return kind;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }

    /**
     * The MediaInfo is built on the scan thread; only the listener call moves to the handler.
     */
    private void emit(final MediaKind kind, final Uri uri, final String label, final Map<String, ?> attrs) {
        final MediaInfo info = new ScannedMedia(kind, uri, label);
        final ScanListener listener = this.listener;
        if(listener != null) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onMedia(info);
                }
            });
        }
    }

    private MediaKind resolveKind(Uri uri) {
        return typeResolver.resolveKind(uri);
    }

    /**
     * An anchor whose kind resolves to MediaPlayer is emitted with that kind; an Unsupported one
     * produces no callback.
     */
    private void dispatchUri(Uri uri, String label, Map<String, ?> attrs) {
        MediaKind kind = resolveKind(uri);
        switch(kind) {
            case Unsupported:
                break;
            default:
                emit(kind, uri, label, attrs);
                break;
        }
    }

    /**
     * Only a change does anything, and only a change to false calls onScanFinished, on whichever
     * thread calls this; onFinished routes it through the handler.
     */
    private void setRunning(boolean value) {
        if(running != value) {
            running = value;
            if(!running && listener != null) {
                listener.onScanFinished();
            }
        }
    }

    /**
     * Case-sensitive, so a scheme written as HTTP is rejected.
     */
    protected static boolean isHttpScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Same filtering as dispatchUri, applied to iframe and embed sources.
     */
    private void dispatchEmbed(Uri uri, String label, Map<String, ?> attrs) {
        MediaKind kind = resolveKind(uri);
        switch(kind) {
            case Unsupported:
                break;
            default:
                emit(kind, uri, label, attrs);
                break;
        }
    }

    /**
     * Video sources skip the type resolver and are treated as direct media files.
     */
    private void dispatchVideo(Uri uri, String label, Map<String, ?> attrs) {
        if(isHttpScheme(uri.getScheme())) {
            emit(MediaKind.MediaFile, uri, label, attrs);
        }
    }

    /**
     * Image tags match no case and are ignored; EOF never reaches here because start's listener
     * handles it.
     */
    protected void handleTag(Uri uri, HtmlTagScanner.TagType tag, String label, Map<String, ?> attrs) {
        switch(tag) {
            case Anchor:
                dispatchUri(uri, label, attrs);
                break;
            case IFrame:
            case Embed:
                dispatchEmbed(uri, label, attrs);
                break;
            case Video:
                dispatchVideo(uri, label, attrs);
                break;
        }
    }

    /**
     * Runs inline when already on the handler's thread, so a callback made there skips the queue.
     */
    protected void runOnHandler(Runnable task) {
        if(handler.getLooper().equals(Looper.myLooper())) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if(!isRunning()) {
            // Set before the thread starts, so another start in the meantime does nothing.
            setRunning(true);
            // The new tag listener replaces any earlier one on the scanner.
            tagScanner.setListener(new HtmlTagScanner.TagListener() {
                @Override
                public void onTag(HtmlTagScanner.TagType type, Uri uri, String label, Map<String, ?> attrs) {
                    // After stop every tag is dropped, EOF included.
                    if(!cancelled) {
                        switch (type) {
                            case EOF:
                                onFinished();
                                break;
                            default:
                                // The tag scanner sends a null URI only with EOF, so this skips
                                // nothing it reports.
                                if (uri != null) {
                                    handleTag(uri, type, label, attrs);
                                }
                                break;
                        }
                    }
                }
            });
            // scan parses and walks the whole page, so it runs off the calling thread, and its
            // callbacks arrive on this new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tagScanner.scan();
                }
            }).start();
        }
    }

    public void stop() {
        // cancel scanning
        markCancelled();
    }

    /**
     * Posting keeps onScanFinished after any onMedia already queued on the same handler.
     */
    protected void onFinished() {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                // set running to false
                setRunning(false);
            }
        });
    }

    protected void markCancelled() {
        cancelled = true;
    }
}
